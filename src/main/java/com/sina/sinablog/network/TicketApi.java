/*
 * Fetches a login ticket into DataTicket. Every query value is fixed in the endpoint returned by
 * getApiUrl, so callers supply no parameters.
 */
package com.sina.sinablog.network;

import com.sina.sinablog.models.jsondata.DataTicket;

public class TicketApi extends ApiService {
    /**
     * Unlike the other APIs, setParams is never called here, so not even the common parameters are
     * attached.
     */
    public void loadTicket(TicketRequest callback) {
        callback.setUrl(getApiUrl());
        callback.setRequestTime(System.currentTimeMillis());
        enqueueRefresh(callback);
    }

    @Override
    protected String getApiUrl() {
        return "http://login.sina.com.cn/sso/getst.php?entry=blog&service=tupian&cnt=1";
    }

    public static abstract class TicketRequest
            extends RequestCallback<DataTicket> {

        /**
         * Only a two-tag constructor exists, so every TicketRequest must supply both tags.
         */
        public TicketRequest(Object tag, String tag1) {
            super(tag, tag1);
        }

        @Override
        public Class<DataTicket> getClassForJsonData() {
            return DataTicket.class;
        }
    }
}
