/*
 * Describes the broker-lookup reply as a Serializable bean marked with @HttpResponse. Its fields
 * have getters and no setters.
 */
package com.sina.messagechannel.bean;

import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.DefaultResponseParser;

import java.io.Serializable;

/**
 * The broker request's answer: {code, msg, data: {broker ("host:port"), protocol ("ws" when
 * empty), keepAliveInterval (seconds as text, "0" for the default)}}.
 */
@HttpResponse(parser = DefaultResponseParser.class)
public class BrokerBean implements Serializable {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Nested and Serializable as well, so a serialized BrokerBean carries its data with it.
     */
    public static class DataBean implements Serializable {
        private String broker;
        private String protocol;
        /**
         * Starts as "0", which stays whenever nothing overwrites it.
         */
        private String keepAliveInterval = "0";

        public String getBroker() {
            return broker;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getKeepAliveInterval() {
            return keepAliveInterval;
        }
    }
}
