package app.push;

/**
 * 通道类型
 */

public interface ChannelType {


    //0 轮询 1 MQTT 2 兜底
    int LOOP = 0;
    int MQTT = 1;
    int FALLBACK = 2;
    /**
     * NONE marks that no channel is usable; ChannelUtils maps it to a null name.
     */
    int NONE = -1;
}
