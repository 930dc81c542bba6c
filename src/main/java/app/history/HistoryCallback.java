package app.history;

import com.sina.messagechannel.bean.MessageHistoryBean;
import com.sina.messagechannel.history.exception.ProtocolException;

/**
 * 历史消息回调
 */
public interface HistoryCallback {
    /**
     * 加载完成
     *
     * @param messageHistoryBean 消息实体，可能为空
     */
    void onHistoryLoaded(MessageHistoryBean messageHistoryBean);

    /**
     * 加载失败处理
     */
    void onProtocolError() throws ProtocolException;
}
