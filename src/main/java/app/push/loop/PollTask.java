/*
 * Runs one poll: fetches topics and routes the result to the loop channel's success or failure
 * handling.
 */
package app.push.loop;

import com.sina.messagechannel.bean.MessageBean;

import app.push.PollCallback;
import message.post.MessagePostManager;

public class PollTask implements Runnable {

    @Override
    public void run() {
        TopicRequester.getInstance().fetchTopics(new PollCallback() {
            @Override
            public void onResult(MessageBean messageBean) {
                // A null bean, or one without data, is dropped without calling onError, so polling
                // carries on at its current period.
                if (messageBean != null && messageBean.getData() != null) {
                    // Errors while updating the schedule are caught, so the bean is still posted
                    // to MessagePostManager.
                    try {
                        //更新维护轮询参数
                        LoopChannel.getInstance().onSuccess(messageBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //触发响应
                    MessagePostManager.getInstance().postMessage(messageBean);
                }
            }

            @Override
            public void onFailure() {
                try {
                    LoopChannel.getInstance().onError(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
