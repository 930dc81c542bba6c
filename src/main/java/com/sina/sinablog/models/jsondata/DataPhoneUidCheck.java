/*
 * Response wrapper for a phone and uid check; data carries the uid, phone fields, an is_use flag
 * and sms_code.
 */
package com.sina.sinablog.models.jsondata;

public class DataPhoneUidCheck extends BaseJsonData<DataPhoneUidCheck> {

    public PhoneUidCheck data;

    public class PhoneUidCheck {
        public String msg;
        public String uid;
        public int is_use;
        public String user_phone;
        public String long_phone;
        public String sms_code;
    }

    @Override
    public DataPhoneUidCheck obtainUIModel() {
        return this;
    }
}
