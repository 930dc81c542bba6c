package app.history.config;

/**
 * 接口的通用常量
 */
public interface HistoryConstants {
    /**
     * 从后往前面拉取
     */
    String FORWARD_DIRECTION = "forward";
    /**
     * 从前往后面拉取
     */
    String BACKWARD_DIRECTION = "backward";
    /**
     * 降序
     */
    String DESC_ORDER = "desc";
    /**
     * 升序
     */
    String ASC_ORDER = "asc";
    /**
     * 单页返回的数据长度
     */
    int PAGE_SIZE = 200;
    /**
     * 默认游标，表示没有游标
     */
    String NO_CURSOR = "-1";
    /**
     * priType = 0
     */
    String PRITYPE_NORMAL = "0";
    /**
     * priType = 1
     */
    String PRITYPE_DEVICE = "1";
    /**
     * priType = 2
     */
    String PRITYPE_WEIBO = "2";
    /**
     * priType =3
     */
    String PRITYPE_AUTHOR = "3";
}
