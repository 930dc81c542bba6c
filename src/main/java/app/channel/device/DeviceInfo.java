/*
 * Declares string key constants and getters for device identity, platform and versions, plus
 * message-fetch parameters such as topic, order, size and per-dimension max message ids.
 * MessageChannel stores one implementation through configure or setDeviceInfo and hands it out
 * through getDeviceInfo.
 */
package app.channel.device;

/**
 * 设备信息接口
 */
public interface DeviceInfo {
    /**
     * This interface has no getter that matches this key.
     */
    String KEY_DEVICE_ID = "deviceId";   // 设备id
    // 平台标示
    String KEY_FROM = "from";          // 平台标识
    String KEY_APP_VERSION = "appVersion"; // 应用version
    String KEY_WEIBO_UID = "weiboUid";       // 微博UID
    String KEY_WEIBO_SUID = "weiboSuid";      // 微博SUID
    String KEY_LDID = "ldid";           // 统一设备id
    String KEY_IMEI = "imei";           // imei
    /**
     * There is no matching getter here either.
     */
    String KEY_OAID = "oaid";
    String KEY_OS_VERSION = "osVersion";   // 操作系统版本
    String KEY_DEVICE_MODEL = "deviceModel";// 设备型号
    String KEY_GROUP = "group";        // 灰度分组

    //以下是根据业务配置的数据
    String KEY_IS_DEBUG = "isDebug";   //是否是debug模式
    String KEY_TOPIC = "topic";        // 主题名称
    String KEY_DIRECTION = "direction";    // 信息流位置
    String KEY_ORDER = "order";          // 排序方式
    String KEY_SIZE = "size";           // 信息流数量
    String KEY_MSGID = "msgid";         //消息ID
    /**
     * Paired with getMsgId4DeviceId.
     */
    String KEY_MSGID_4_DEVICE_ID = "msgid4deviceId";
    String KEY_MSGID_4_WEIBO_UID = "msgid4weiboUid"; // weiboUid 维度的最大消息id
    String KEY_MSGID_4_AUTH_UID = "msgid4authUid";
    /**
     * KEY_APP through KEY_LOGIN_TYPE have no matching getter in this interface.
     */
    String KEY_APP = "app";
    String KEY_CHWM = "chwm";
    String KEY_CT = "ct";
    String KEY_CITY = "city";
    String KEY_LOGIN_TYPE = "loginType";

    /**
     * 判断是不是debug模式
     */
    boolean isDebug();

    /**
     * 对应终端应用
     */
    String getFrom();

    /**
     * 微博uid
     */
    String getWeiboUid();

    /**
     * 微博suid
     */
    String getWeiboSuid();
    /**
     * 统一设备ID
     */
    String getLdid();

    /**
     * Paired with KEY_IMEI.
     */
    String getImei();

    String getOsVersion();

    String getDeviceModel();

    /**
     * 灰度分组
     */
    String getGroup();

    /**
     * Paired with KEY_TOPIC.
     */
    String getTopic();

    /**
     * 获取应用版本
     */
    String getAppVersion();

    /**
     * 信息流位置
     */
    boolean isDirection();

    /**
     * 排序规则
     */
    String getOrder();

    /**
     * 需要获取的消息数量
     */
    String getSize();

    /**
     * 消息ID
     */
    String getMsgId();

    /**
     * 设备维度的最大消息id
     */
    String getMsgId4DeviceId();

    /**
     * 微博维度的最大消息id
     */
    String getMsgId4WeiboUid();

    /**
     * 登录用户维度的最大消息id
     */
    String getMsgId4AuthUid();
}
