/*
 * Checks whether a phone number maps to an existing account. checkPhoneUid sends user_phone and
 * login_uid on top of the common parameters to getApiUrl's endpoint and queues the task with
 * enqueueRefresh. PhoneUidCheckTask parses the reply as DataPhoneUidCheck.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataPhoneUidCheck;

import java.util.HashMap;

public class PhoneUidCheckApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "user/phone_uid_check.php";
    }

    /**
     * 手机号对应UID存在性检查接口
     * @param task 执行相关任务的回调等
     * @param user_phone 手机号
     * @param login_uid 登陆用户 uid **/
    public void checkPhoneUid(PhoneUidCheckTask task, String user_phone, String login_uid) {
        HashMap<String, String> params = createCommonParams();
        // The number goes under the key user_phone, whereas the SMS call sends it as phone.
        params.put("user_phone", user_phone);
        params.put("login_uid", login_uid);
        task.setUrl(getApiUrl());
        task.setRequestTime(System.currentTimeMillis());
        task.setParams(params);
        enqueueRefresh(task);
    }

    public static abstract class PhoneUidCheckTask extends ApiRequest<DataPhoneUidCheck> {
        public PhoneUidCheckTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataPhoneUidCheck> getClassForJsonData() {
            return DataPhoneUidCheck.class;
        }
    }
}
