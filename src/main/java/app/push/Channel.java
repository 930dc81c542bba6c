package app.push;

/**
 * Lifecycle shared by the polling and MQTT transports; start and stop report their result as a
 * boolean.
 */
public interface Channel {

    /**
     * 当前链接是否可用
     */
    boolean isActive();

    /**
     * 通道连接失败时的处理
     */
    void onError(Object actionData);

    /**
     * 重连时的处理
     */
    void reconnect();

    /**
     * 通道连接成功后的处理,根据不同的通道实现不同的处理逻辑
     */
    void onSuccess(Object actionData);

    /**
     * 启动通道
     *
     * @return 是否启动成功
     */
    boolean start();

    /**
     * 停止通道
     *
     * @return 是否停止成功
     */
    boolean stop();

}
