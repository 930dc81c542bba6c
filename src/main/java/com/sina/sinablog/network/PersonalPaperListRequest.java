/*
 * Fetches the private messages between the logged-in user and one other user. The login uid, the
 * other user's uid and a size join the common parameters, are signed and queued as a refresh, and
 * the reply is parsed as DataPrivateMsgList.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.config.BlogConfig;

import com.sina.sinablog.models.jsondata.DataPrivateMsgList;

import java.util.HashMap;

/**
 * 与一个用户的私信记录
 */
public class PersonalPaperListRequest extends ApiService {

    @Override
    protected String getApiUrl() {
        return BlogConfig.API_URL + "paper/get_paper_list_personal.php";
    }

    /** The latest size messages between the two users, oldest first; the caller asks for the whole conversation. */
    public void requestPersonalPaperList(PersonalPaperListCallback callback, String loginUid, String targetUid, int size) {
        HashMap<String, String> params = createCommonParams();
        params.put("login_uid", loginUid);
        // The other user's uid travels under the key blog_uid.
        params.put("blog_uid", targetUid);
        // size travels as decimal text, so 20 is sent as "20". No mark or action key is sent.
        params.put("size", String.valueOf(size));
        callback.setParams(params);
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    public static abstract class PersonalPaperListCallback extends RequestCallback<DataPrivateMsgList> {
        public PersonalPaperListCallback(Object tag) {
            super(tag);
        }

        @Override
        public Class<DataPrivateMsgList> getClassForJsonData() {
            return DataPrivateMsgList.class;
        }
    }
}
