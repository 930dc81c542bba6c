/*
 * Holds a response whose data carries one boolean isbind flag; the instance is its own UI model.
 */
package com.sina.sinablog.models.jsondata;

public class DataIsBindPhone extends BaseJsonData<DataIsBindPhone> {

    public IsBindPhoneData data;

    @Override
    public DataIsBindPhone obtainUIModel() {

        return this;
    }

    public class IsBindPhoneData {
        public boolean isbind;
    }
}
