/*
 * Serializable holder for one public string identifier.
 */
package com.sina.sinablog.models.jsonui;

import java.io.Serializable;

public class DataID implements Serializable {
    public String dataID;
}
