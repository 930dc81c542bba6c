/*
 * Fetches the MQTT broker description over HTTP. On success it stores the broker in MqttChannel
 * and tells MessageChannel a broker is ready. Each failure is reported through notifyMessageStored
 * and retried, counted by an atomic counter shared across attempts.
 */
package app.push.mqtt;

import com.sina.messagechannel.bean.BrokerBean;
import com.sina.simplehttp.http.common.HttpCallback;
import com.sina.simplehttp.http.common.HttpMethod;
import com.sina.simplehttp.http.common.params.RequestParams;

import app.channel.MessageChannel;
import app.core.net.http.HttpFactory;
import app.core.net.http.NetworkClient;

import java.util.concurrent.atomic.AtomicInteger;

class BrokerRequester {

    private static BrokerRequester instance;

    private static final int MAX_RETRY = 3;

    private NetworkClient httpClient;
    private RequestParams requestParams;
    /**
     * Consecutive failures in the current fetch; reset to zero on success or after the last retry.
     */
    private AtomicInteger retryCount;

    private BrokerRequester() {
        httpClient = HttpFactory.getClient();
        requestParams = new RequestParams(MessageChannel.getInstance().getUid());
        requestParams.addParameter("app", MessageChannel.getInstance().getDeviceInfo().getMsgId4WeiboUid());
        retryCount = new AtomicInteger();
    }

    public static BrokerRequester getInstance() {
        if (instance == null) {
            synchronized (BrokerRequester.class) {
                if (instance == null) {
                    instance = new BrokerRequester();
                }
            }
        }
        return instance;
    }

    public void fetchBroker() {
        try {
            final long startTime = System.currentTimeMillis();
            httpClient.request(HttpMethod.GET, requestParams, new HttpCallback<BrokerBean>() {
                @Override
                public void onError(Throwable e1, boolean e2) {
                    MessageChannel.getInstance().notifyMessageStored(startTime, System.currentTimeMillis(), 1, e1 == null ? null : e1.toString(), retryCount
                            .get());

                    // Retries at once, with no delay. Failures seen at counts 0 and 1 trigger
                    // refetches, and the third failure brings the count to 3, which stops and
                    // resets it. So one fetchBroker call sends at most three requests.
                    if (retryCount.incrementAndGet() < MAX_RETRY) {
                        fetchBroker();
                    } else {
                        retryCount.set(0);
                    }
                }

                @Override
                public void onSuccess(final BrokerBean data) {
                    // An empty response counts as a failure and takes the same retry path.
                    if (data == null || data.getData() == null) {
                        onError(null, false);
                        return;
                    }

                    // The broker is stored before notifyBrokerReady, so anyone reacting to that
                    // notification sees hasBroker() as true.
                    MqttChannel.getInstance().setBroker(data);
                    MessageChannel.getInstance().notifyMessageStored(startTime, System.currentTimeMillis(), 0, data.getData().getBroker(), 0);
                    retryCount.set(0);
                    MessageChannel.getInstance().notifyBrokerReady();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
