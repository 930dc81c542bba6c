/*
 * Receives a poll outcome: a parsed message bean, or failure.
 */
package app.push;

import com.sina.messagechannel.bean.MessageBean;

public interface PollCallback {

    void onResult(MessageBean messageBean);

    void onFailure();
}
