/*
 * Asks the server to send an SMS verification code. sendSmsCode puts phone and login_uid into the
 * common parameters, aims the task at getApiUrl's phonesend endpoint and runs it with
 * executeRefresh. PhoneSmsTask parses the reply as DataString.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataString;

import java.util.HashMap;

public class PhoneSmsApi extends ApiService {
    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "othersite/sms/phonesend.php";
    }

    /**
     * 发送短信验证码接口
     * @param task 执行相关任务的回调等
     * @param phone 手机号
     * @param login_uid 登陆用户 uid **/
    public void sendSmsCode(PhoneSmsTask task, String phone, String login_uid) {
        HashMap<String, String> params = createCommonParams();
        // Neither value is checked here; the phone number is sent exactly as passed.
        params.put("phone", phone);
        params.put("login_uid", login_uid);
        task.setUrl(getApiUrl());
        task.setRequestTime(System.currentTimeMillis());
        task.setParams(params);
        executeRefresh(task);
    }

    public static abstract class PhoneSmsTask extends ApiRequest<DataString> {
        public PhoneSmsTask(Object cancelTag) {
            super(cancelTag);
        }

        @Override
        public Class<DataString> getClassForJsonData() {
            return DataString.class;
        }

    }

}
