/*
 * Sends one GET for a history page and passes the outcome to a HistoryCallback. buildRequest fills
 * the instance's client and request parameters from MessageChannel's device info and the cursor
 * fields of MessageHistoryParams. requestHistory then sends the request, maps onSuccess to
 * onHistoryLoaded, and maps onError to onProtocolError followed by a timing report. Since the
 * client and request are fields, one instance serves one request at a time.
 */
package app.history;

import app.channel.MessageChannel;
import com.sina.messagechannel.bean.MessageHistoryBean;
import com.sina.messagechannel.bean.MessageHistoryParams;
import com.sina.messagechannel.history.exception.ProtocolException;
import com.sina.simplehttp.http.common.HttpMethod;

import app.core.net.http.HttpFactory;
import app.core.net.http.NetworkClient;

/**
 * 历史消息具体请求数据和回调
 */

public class HistoryRequest {
    private NetworkClient mNetworkClient;
    private com.sina.simplehttp.http.common.params.RequestParams mRequestBuilder;

    /**
     * Exceptions are only printed. If getting the client fails, mNetworkClient stays null, so
     * requestHistory's call throws into its own catch and neither callback runs.
     */
    private void buildRequest(MessageHistoryParams params) {
        try {
            mNetworkClient = HttpFactory.getClient();
            mRequestBuilder = new com.sina.simplehttp.http.common.params.RequestParams(MessageChannel.getInstance().getDeviceTag());
            mRequestBuilder.addParameter("deviceId", MessageChannel.getInstance().getDeviceInfo().getDeviceModel());
            mRequestBuilder.addParameter("ldid", MessageChannel.getInstance().getDeviceInfo().getGroup());
            mRequestBuilder.addParameter("weiboUid", MessageChannel.getInstance().getDeviceInfo().getSize());
            mRequestBuilder.addParameter("direction", params.getDirection());
            mRequestBuilder.addParameter("order", params.getOrder());
            mRequestBuilder.addParameter("size", params.getSize());
            mRequestBuilder.addParameter("topic", params.getTopic());
            mRequestBuilder.addParameter("msgid4deviceId", params.getMsgid4deviceId());
            mRequestBuilder.addParameter("msgid4weiboUid", params.getMsgid4weiboUid());
            mRequestBuilder.addParameter("msgid4authUid", params.getMsgid4authUid());
            mRequestBuilder.addParameter("app", MessageChannel.getInstance().getDeviceInfo().getMsgId4WeiboUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestHistory(HistoryCallback historyCallback, MessageHistoryParams messageHistoryParams) {
        try {
            buildRequest(messageHistoryParams);
            // The start time is taken before sending, so the error report covers the whole round
            // trip.
            final long startTime = System.currentTimeMillis();

            mNetworkClient.request(HttpMethod.GET, mRequestBuilder, new com.sina.simplehttp.http.common.HttpCallback<MessageHistoryBean>() {
                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    if (historyCallback != null) {
                        try {
                            // The timing report runs only if onProtocolError does not throw a
                            // ProtocolException; the success path sends no report.
                            historyCallback.onProtocolError();
                            MessageChannel.getInstance().notifyHistoryLoaded(startTime, System.currentTimeMillis(), throwable == null ? null : throwable.toString());
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess(MessageHistoryBean messageHistoryBean) {
                    // A null bean is passed on as is; HistoryManager treats it as the end of
                    // history.
                    if (historyCallback != null)
                        historyCallback.onHistoryLoaded(messageHistoryBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
