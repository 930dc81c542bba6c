/*
 * Runs the polling channel: a two-thread scheduler fires PollTask at a fixed rate, and each poll
 * result comes back through onSuccess or onError. A successful result carries the next poll
 * interval, which restarts polling when it changes. It also carries a socket interval, after which
 * FallbackTask stops polling and hands over to MQTT. The static interval, the running flag and the
 * two futures are the state shared between these calls.
 */
package app.push.loop;

import com.sina.messagechannel.bean.MessageBean;

import app.channel.MessageChannel;
import app.push.Channel;
import app.push.mqtt.MqttChannel;
import util.thread.MessageChannelThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoopChannel implements Channel {

    private static volatile LoopChannel instance;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, new MessageChannelThreadFactory("LoopChannelManager"));
    private final Runnable pollTask = new PollTask();
    private final FallbackTask socketTask = new FallbackTask();
    private Future pollFuture;
    private Future socketFuture;
    /**
     * Polling period in milliseconds, 30 seconds by default; it is public and static, so a
     * server-sent interval changes it for every reader.
     */
    public static long pollIntervalMillis = 30 * 1000L;

    /**
     * Starts true; set true after a successful poll and false after a failed one, and returned by
     * isActive.
     */
    private boolean running = true;

    private LoopChannel() {
    }

    /**
     * Schedules the MQTT hand-over once, after intervalMillis, unless loop connection mode is set
     * or MQTT is already active. A finished future is only cleared here, so the hand-over can only
     * be scheduled again by a later successful poll.
     */
    private void scheduleSocket(long intervalMillis) {
        if (MessageChannel.getInstance().isLoopConnection()) {
            return;
        }
        if (MqttChannel.getInstance().isActive()) {
            return;
        }
        if (socketFuture == null) {
            socketFuture = scheduler.schedule(socketTask, intervalMillis, TimeUnit.MILLISECONDS);
        } else if (socketFuture.isDone()) {
            socketFuture = null;
        }
    }


    public static LoopChannel getInstance() {
        if (instance == null) {
            synchronized (LoopChannel.class) {
                if (instance == null) {
                    instance = new LoopChannel();
                }
            }
        }
        return instance;
    }


    /**
     * On first use it adopts a positive interval and starts polling at once. After that, only a
     * positive interval that differs from the current one cancels the schedule and restarts it,
     * with that period as the initial delay. Example: at 30000 ms a server value of 60 s gives
     * 60000, so the next poll runs 60 s later.
     */
    private void schedulePolling(long pollInterval) {
        if (pollFuture == null) {
            //首次启动轮询时改变轮询间隔
            if (pollInterval > 0) {
                pollIntervalMillis = pollInterval;
            }
            start();
        } else {
            if (pollInterval <= 0) {
                return;
            }
            if (pollIntervalMillis == pollInterval) {
                return;
            }
            pollIntervalMillis = pollInterval;
            stop();
            pollFuture = scheduler.scheduleAtFixedRate(pollTask, pollIntervalMillis, pollIntervalMillis, TimeUnit.MILLISECONDS);
        }
    }


    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public void onError(Object actionData) {
        // A failed poll passes the current period, so if polling is already scheduled nothing
        // changes.
        running = false;
        schedulePolling(pollIntervalMillis);
    }

    @Override
    public void reconnect() {
        stop();
        //启动MQTT
        if (MqttChannel.getInstance().hasBroker()) {
            MqttChannel.getInstance().start();
        } else {
            //启动轮询
            schedulePolling(pollIntervalMillis);
        }
    }

    @Override
    public void onSuccess(Object actionData) {

        running = true;
        MessageBean bean = (MessageBean) actionData;
        // Server intervals arrive as strings in seconds; a non-numeric value throws
        // NumberFormatException before the socket timer is scheduled.
        schedulePolling(Long.parseLong(bean.getData().getNextPollingInterval()) * 1000L);
        scheduleSocket(Long.parseLong(bean.getData().getNextSocketInterval()) * 1000L);

    }

    @Override
    public boolean start() {
        try {
            MessageChannel.getInstance().notifyTopicUnsubscribed("mqtt loop", "start");
            MessageChannel.getInstance().setChannelType("LOOP");
            if (pollFuture == null) {
                pollFuture = scheduler.scheduleAtFixedRate(pollTask, 0, pollIntervalMillis, TimeUnit.MILLISECONDS);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean stop() {
        try {
            if (pollFuture == null) {
                return true;
            }
            pollFuture.cancel(true);
            pollFuture = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
