/*
 * A contract for models that fill their own fields by hand from an org.json JSONObject rather than
 * through reflection.
 */
package com.sina.sinablog.models.jsondata;

import org.json.JSONObject;

public interface Parseable {

    void parse(JSONObject jsonObject);
}
