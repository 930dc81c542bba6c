/*
 * Envelope whose data is one string; obtainUIModel returns the reply itself, never null.
 */
package com.sina.sinablog.models.jsondata;

/**
 * A reply whose data is a plain string.
 */
public class DataString extends BaseJsonData<DataString> {

    public String data;

    @Override
    public DataString obtainUIModel() {
        return this;
    }
}
