package app.history;

import app.channel.MessageChannel;
import com.sina.messagechannel.bean.MessageHistoryBean;
import com.sina.messagechannel.bean.MessageHistoryParams;
import com.sina.messagechannel.history.exception.ProtocolException;
import com.sina.simplehttp.http.common.HttpMethod;

import app.sdk.http.client.HttpFactory;
import app.sdk.http.client.NetworkClient;

/**
 * 历史消息具体请求数据和回调
 */

public class HistoryRequest {
    /**
     * Fields are per instance; fetchHistory builds a new HistoryRequest for each call, so separate
     * requests never share them.
     */
    private NetworkClient mNetworkClient;
    private com.sina.simplehttp.http.common.d.b mRequestBuilder;

    /**
     * Adds device identity and the paging params to a fresh builder. Any exception is only
     * printed, leaving the fields as they stood when it was thrown.
     */
    private void buildRequest(MessageHistoryParams params) {
        try {
            mNetworkClient = HttpFactory.getClient();
            mRequestBuilder = new com.sina.simplehttp.http.common.d.b(MessageChannel.getInstance().getDeviceTag());
            mRequestBuilder.f("deviceId", MessageChannel.getInstance().getDeviceInfo().getDeviceId());
            mRequestBuilder.f("ldid", MessageChannel.getInstance().getDeviceInfo().getLdid());
            mRequestBuilder.f("weiboUid", MessageChannel.getInstance().getDeviceInfo().getWeiboUid());
            mRequestBuilder.f("direction", params.getDirection());
            mRequestBuilder.f("order", params.getOrder());
            mRequestBuilder.f("size", params.getSize());
            mRequestBuilder.f("topic", params.getTopic());
            mRequestBuilder.f("msgid4deviceId", params.getMsgid4deviceId());
            mRequestBuilder.f("msgid4weiboUid", params.getMsgid4weiboUid());
            mRequestBuilder.f("msgid4authUid", params.getMsgid4authUid());
            mRequestBuilder.f("app", MessageChannel.getInstance().getDeviceInfo().getApp());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestHistory(HistoryCallback historyCallback, MessageHistoryParams messageHistoryParams) {
        try {
            buildRequest(messageHistoryParams);
            // Taken before the request so the reported duration covers the whole round trip.
            final long startTime = System.currentTimeMillis();

            mNetworkClient.request(HttpMethod.GET, mRequestBuilder, new com.sina.simplehttp.http.common.c<MessageHistoryBean>() {
                @Override
                public void e(Throwable throwable, boolean isOnCallback) {
                    // onProtocolError runs before the timing report; if it throws
                    // ProtocolException the report is skipped. A null throwable is reported as
                    // null text.
                    if (historyCallback != null) {
                        try {
                            historyCallback.onProtocolError();
                            MessageChannel.getInstance().notifyHistoryLoaded(startTime, System.currentTimeMillis(), throwable == null ? null : throwable.toString());
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSuccess(MessageHistoryBean messageHistoryBean) {
                    // Success reports no timing. The bean may be null and is passed on as is.
                    if (historyCallback != null)
                        historyCallback.onHistoryLoaded(messageHistoryBean);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
