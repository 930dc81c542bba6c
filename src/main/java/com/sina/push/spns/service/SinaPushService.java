/*
 * Runs the push service. When the settings hold an app id, an app key and the enabled flag, it
 * builds its own Master service info, registers broadcast receivers, starts the message and
 * command dispatchers and the master search, and hands bound clients the connection manager's
 * messenger. Command intents arrive through onStart, and incoming push messages are checked
 * against a message store and queued. onDestroy tears everything down and broadcasts a restart
 * action. Most fields stay null when the settings check fails, so later methods test them before
 * use.
 */
package com.sina.push.spns.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;

import com.sina.push.spns.LangChangeReceiver;
import com.sina.push.spns.connection.PushConnectionManager;
import com.sina.push.spns.event.EventManager;
import com.sina.push.spns.net.NetworkState;
import com.sina.push.spns.net.NetworkState.NetworkChangedReceiver;
import com.sina.push.spns.net.NetworkType;
import com.sina.push.spns.packetprocess.PacketProcessor;
import com.sina.push.spns.packetprocess.ShowDialogBroadcastReceiver;
import com.sina.push.spns.parser.PushDataParser;
import com.sina.push.spns.response.PushDataPacket;
import com.sina.push.spns.response.PushMsgPacket;
import com.sina.push.spns.utils.MessageStore;
import com.sina.push.spns.utils.PushConfig;
import com.sina.push.spns.utils.PushLog;
import com.sina.push.spns.utils.StatLogger;

import java.util.HashSet;
import java.util.Set;

public class SinaPushService extends Service
{
    private final String serviceVersion = "100";
    private EventManager eventDispatcher;
    private PacketProcessor packetProcessor;
    private ServiceInfoReceiver dynamicReceiver;
    private ServiceConnectionManager connectionManager;
    private MasterSearcher keepAliveTask;
    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver langReceiver;
    private BroadcastReceiver dialogReceiver;
    private ClickReceiver notificationReceiver;

    /**
     * Cleared by resetSession and onDestroy, and read through getPendingInfo.
     */
    PushServiceInfo pendingInfo;
    /**
     * This service's own description; the socket task is started only while its role is Master.
     */
    PushServiceInfo masterInfo;
    AlarmScheduler scheduler;
    long startTime;
    PushConnectionManager socketConnection = null;
    PushConfig prefs = null;
    private MessageDispatcher messageQueue = null;
    private MessageSendDispatcher commandHandler = null;
    Set pushTargets = new HashSet();
    /**
     * Set once a stop command arrives and never cleared; isStopping reports it.
     */
    private boolean selfStopping = false;

    private Context context;
    /**
     * Created when the service object is built, so posted work runs on the main thread.
     */
    private Handler mainHandler = new Handler();

    private void stopConnection(String box_id) {
        if (socketConnection != null) {
            socketConnection.reconnect();
        }
    }

    /**
     * Disconnects all clients and marks the service as stopping at once, but posts stopSelf 1000
     * ms later on the main handler; isStopping returns true in between.
     */
    private void stopServiceGracefully() {
        // 13: service stop log type
        statLogger.log(String.valueOf(13),
                "Receive CMD_STOPSELF");
        if (connectionManager != null) {
            PushLog.info("CMD_STOPSELF disconnectAll");
            connectionManager.disconnectAll();
        }
        selfStopping = true;
        PushLog.info("SinaPushService::delay 1S,  stopSelf()");
        mainHandler.postDelayed(new StopSelfRunnable(this), 1000);
    }

    /**
     * The dispatchers start before the master search, which starts last, after the search-answer
     * receiver is registered.
     */
    private void initService() {
        PushLog.log(String.valueOf(prefs.getAppId()));
        PushLog.info("Service init....");

        masterInfo = new PushServiceInfo();
        masterInfo.setRole(ServiceRole.Master);
        masterInfo.setAppId(String.valueOf(prefs.getAppId()));
        masterInfo.setKey(prefs.getKey());
        masterInfo.setHost(prefs.getServiceAction());
        masterInfo.setStartTime(System.currentTimeMillis());
        eventDispatcher = new EventManager(this);
        packetProcessor = new PacketProcessor(this);
        networkReceiver = new NetworkChangedReceiver();
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        langReceiver = new LangChangeReceiver();
        registerReceiver(langReceiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        dialogReceiver = new ShowDialogBroadcastReceiver();
        // The action ends in the app id, so with app id 42 this receiver hears only the dialog
        // action ending in .42, and other apps' dialog broadcasts pass it by.
        registerReceiver(dialogReceiver, new IntentFilter(
                "com.sina.showdialog.action." + prefs.getAppId()));
        notificationReceiver = new ClickReceiver(SinaPushService.this);
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("com.sina.notification.click.action"+"." + prefs.getAppId());
        registerReceiver(notificationReceiver, notificationFilter);

        startTime = System.currentTimeMillis();
        keepAliveTask = new MasterSearcher(this);
        scheduler = new AlarmScheduler(this);
        socketConnection = new PushConnectionManager(this);
        connectionManager = new ServiceConnectionManager(this);
        messageQueue = new MessageDispatcher(this);
        messageQueue.startDispatch();

        commandHandler = new MessageSendDispatcher(this);
        commandHandler.startDispatch();
        // Other apps' push services answer the master search through this receiver.
        dynamicReceiver = new ServiceInfoReceiver();
        dynamicReceiver.service = this;
        // The permission argument means only senders that hold the push permission named here can
        // reach this receiver.
        registerReceiver(dynamicReceiver, new IntentFilter("com.sina.detect.master.action"),
                "com.sina.permission.SINA_PUSH", null);
        keepAliveTask.start();

        String info = prefs.getAppId() + "|" + prefs.getAppKey() + "|" + prefs.isEnabled() +"|" +prefs.getDebugInfo();
        // 12: service start log type
        statLogger.log(String.valueOf(12),
                "SinaPushService.init success",info);
    }

    private StatLogger statLogger;

    /**
     * Clients get a binder only after initService has run; otherwise null is returned and they
     * receive none.
     */
    public IBinder onBind(Intent intent) {
        if (connectionManager != null) {
            Messenger messenger = connectionManager.getMessenger();
            if (messenger != null) {
                return messenger.getBinder();
            }
        }
        return null;
    }

    public void onCreate() {
        context = getApplicationContext();
        prefs = PushConfig.getInstance(context);
        // prefs and statLogger are set before the settings check, so onStart and onDestroy can use
        // them even when the service stops itself here.
        statLogger = StatLogger.getInstance(context);
        String info = "SinaPushService.onCreate|"+prefs.getAppId() + "|" + prefs.getAppKey() + "|" + prefs.isEnabled() +"|" +prefs.getDebugInfo();
        PushLog.info(info);
        if (prefs.getAppId() == null
                || TextUtils.isEmpty(prefs.getAppKey())
                || !prefs.isEnabled()) {
            statLogger.log(String.valueOf(13),info);
            stopSelf();
            return;
        }
        initService();
    }


    /**
     * Each part is torn down only if it was created, since onCreate may have stopped before
     * initService. The socket is paused and dropped first, then the search, the master binding,
     * the receivers and the alarms.
     */
    public void onDestroy() {
    	PushLog.info("onDestroy! appid="+prefs.getAppId());
        statLogger.log(String.valueOf(13),prefs.getAppId());
        if (socketConnection != null) {
            socketConnection.pauseSocketTask();
            socketConnection = null;
        }
        if (keepAliveTask != null) {
            keepAliveTask.stop();
        }
        if (connectionManager != null) {
            connectionManager.unbindMaster();
        }
        if (dynamicReceiver != null) {
            unregisterReceiver(dynamicReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (langReceiver != null) {
            unregisterReceiver(langReceiver);
        }
        if (dialogReceiver != null) {
            unregisterReceiver(dialogReceiver);
        }
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }

        if (scheduler != null) {
            scheduler.unregisterReceiver();
            scheduler.cancelAll();
        }

        pendingInfo = null;

        // The restart broadcast goes out on every destroy, including one after a failed settings
        // check.
        sendBroadcast(new Intent("com.sina.restart.action."+prefs.getAppId()));
        PushLog.info("onDestroy send action:com.sina.restart.action."+prefs.getAppId());
        super.onDestroy();
    }


    /**
     * Needs initService to have run, since connectionManager is used without a null check.
     */
    final void reconnectAll() {
        connectionManager.bindMaster();
    }

    /**
     * Starts a fresh session: it forgets the pending info, restarts the clock, cancels alarm 1,
     * and replaces the master search with a new task after stopping the old one.
     */
    void resetSession() {
        pendingInfo = null;
        startTime = System.currentTimeMillis();
        scheduler.cancelAlarm(1);
        keepAliveTask.stop();
        keepAliveTask = new MasterSearcher(this);
        keepAliveTask.start();
    }

    /**
     * Sends this service's info under key.service.info, using the same action the search-answer
     * receiver listens for; only receivers holding the permission get it.
     */
    void broadcastServiceInfo() {
        Intent intent = new Intent("com.sina.detect.master.action");
        intent.putExtra("key.service.info", masterInfo);
        sendBroadcast(intent, "com.sina.permission.SINA_PUSH");
    }

    void disconnect() {
        PushLog.info("disConnect....");
        connectionManager.disconnectClients();
    }

    /**
     * Parse failures are printed and the message is dropped; otherwise the packet's own app id
     * labels the message before insertMessage.
     */
    public void handlePushMsg(PushMsgPacket pushMsgPacket) {
        PushLog.info("---RECV A\u3000PUSH\u3000MSG---");
        try {
            PushDataPacket pushData = PushDataParser.parse(pushMsgPacket.getMsgID(), pushMsgPacket.getMsgData());
            PushDataMessage pushDataMessage = new PushDataMessage();
            pushDataMessage.setAppId(String.valueOf(pushData.getAppID()));
            pushDataMessage.setPayload(pushData);
            insertMessage(pushDataMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the queue does not exist or msg is null. Only push data addressed to this
     * app id is deduplicated: a message id already in the store ends the call, and a new one is
     * saved with its source JSON and then queued. Example: id 7 arriving twice is stored and
     * queued once, and the second copy only logs msg exist. Other messages are queued unchecked.
     */
    public void insertMessage(PushMessage msg)
    {
        PushLog.info("--SinaPushService-insertMessage---");
        try {
            if (messageQueue != null && msg != null) {
                if (msg instanceof PushDataMessage) {
                    PushDataMessage pushMsg = (PushDataMessage) msg;
                    PushDataPacket packet = pushMsg.getPayload();
                    // only messages of this app are checked and stored
                    if (prefs.getAppId().equals(String.valueOf(packet.getAppID()))) {
                        MessageStore store = MessageStore.getInstance(this.context);
                        if (store.contains(packet.getMsgID())) {
                            PushLog.info("msg exist " + packet.getMsgID());
                            return;
                        }
                        PushMsgPacket msgPacket = new PushMsgPacket();
                        msgPacket.setMsgID(packet.getMsgID());
                        msgPacket.setMsgData(packet.getSrcJson());
                        store.save(msgPacket);
                    }

                }
                messageQueue.insertMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before initService, and starts the socket task only for the Master role.
     */
    public void checkNetworkAndConnect() {
        if (socketConnection != null && masterInfo != null) {
            PushLog.info("netStatus:"+NetworkState.networkType + "  mServiceInfo:"+masterInfo.getRole());
            if (masterInfo.getRole() == ServiceRole.Master) {
                socketConnection.startSocketTask();
            }
        }
    }

    public ServiceConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public PushServiceInfo getServiceInfo() {
        return masterInfo;
    }

    EventManager getEventDispatcher() {
        return eventDispatcher;
    }

    PacketProcessor getPacketProcessor() {
        return packetProcessor;
    }

    public PushServiceInfo getPendingInfo() {
        return pendingInfo;
    }

    public PushConnectionManager getSocketConnection() {
        return socketConnection;
    }

    /**
     * The connection manager hears the socket task's state: a connect, and each retry after a
     * network failure, which turns the HTTP pull on and then runs it.
     */
    public PushConnectionManager getStateListener() {
        return socketConnection;
    }

    public AlarmScheduler getScheduler() {
        return scheduler;
    }

    public PushConfig getPrefs() {
        return prefs;
    }

    public StatLogger getStatLogger() {
        return statLogger;
    }


    public boolean isStopping() {
        return selfStopping;
    }

    /**
     * The command comes from key.command, 0 when absent, and every command is logged. Commands 1,
     * 5 and 2 return once handled; command 3, 0 and unknown codes fall through to a connect
     * attempt that runs only when the network type is known. A null intent gets only the default
     * handling.
     */
    public void onStart(Intent intent, int startId) {
        PushLog.info("Service onStart...");
        if (intent != null){
            PushLog.info("Service onStart action:" + intent.getAction());
            int cmdCode = intent.getIntExtra("key.command", 0);
            PushLog.info("onStart cmdCode:" + cmdCode);
            statLogger.log(String.valueOf(12),
                    "SinaPushService.onStart", intent.getAction(),
                    String.valueOf(cmdCode));
            switch (cmdCode) {
                // stop self
                case 1:
                    stopServiceGracefully();
                    super.onStart(intent, startId);
                    return;
                // check network and connect
                case 5:
                    checkNetworkAndConnect();
                    super.onStart(intent, startId);
                    return;
                // stop connection
                case 2:
                    String gdid = intent.getStringExtra("key.gdid");
                    // Only a non-empty id triggers the socket reconnect.
                    if ((gdid != null) && (gdid.length() > 0)) {
                        stopConnection(gdid);
                    }
                    super.onStart(intent, startId);
                    return;
                // send command bytes
                case 3: {
                    // The bytes are wrapped with this app's id and queued for sending; without the
                    // command dispatcher they are dropped.
                    byte[] bData = intent.getByteArrayExtra("key.command.params");
                    BytesServicePacket bytePkt = new BytesServicePacket();
                    bytePkt.setAppId(prefs.getAppId());
                    bytePkt.setData(bData);
                    if (commandHandler != null) {
                        commandHandler.insertMessage(bytePkt);
                    }
                }
            }

            if (NetworkState.networkType != NetworkType.UNKNOW) {
                checkNetworkAndConnect();
            }
        }
        super.onStart(intent, startId);
    }


    /**
     * Logs whether a stop is pending and keeps the default unbind result.
     */
    public boolean onUnbind(Intent intent) {
        PushLog.info("SinaPushService onUnbind, shutDown = " + selfStopping);
        return super.onUnbind(intent);
    }

}
