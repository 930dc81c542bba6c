package app.history.config;

/**
 * 推送消息的优先级
 */
public interface PushLevel {
    /**
     * 低
     */
    int LEVEL_LOW = 0;
    /**
     * 中
     */
    int LEVEL_MID = 1;
    /**
     * 高
     */
    int LEVEL_HIGH = 2;
}
