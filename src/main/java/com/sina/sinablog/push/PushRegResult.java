/*
 * Holds the parsed reply of a push registration request, and serves as its own UI model.
 */
package com.sina.sinablog.push;

import com.sina.sinablog.models.jsondata.BaseJsonData;

public class PushRegResult extends BaseJsonData {
    public String status;
    public String data;
    public int retcode;
    public String error;


    @Override
    public PushRegResult obtainUIModel() {
        // No conversion is needed, so the data object itself is returned as its UI model.
        return this;
    }
}
