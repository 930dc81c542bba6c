/*
 * Serializable pair of type and data strings, with a fixed serialVersionUID that keeps the
 * serialized form stable.
 */
package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

public class SplashAdData implements Serializable{

    private static final long serialVersionUID = 201601081735L;

    public String type;
    public String data;
}
