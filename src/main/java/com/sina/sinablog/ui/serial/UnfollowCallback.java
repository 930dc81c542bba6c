/*
 * Finishes an unfollow started by UnfollowClickListener. On a confirmed success it logs the
 * action, deletes the serial from SerialAttentionDb, removes the row at the listener's stored
 * position and posts AttentionStateSerialEvent. On failure it only shows a toast.
 */
package com.sina.sinablog.ui.serial;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.AttentionStateSerialEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialFollow;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialFollowRequest;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

class UnfollowCallback extends SerialFollowRequest.SerialFollowCallback {
    final UnfollowClickListener listener;
    final SerialAttention attention;

    UnfollowCallback(UnfollowClickListener listener, Object o, SerialAttention attention) {
        super(o);
        this.listener = listener;
        this.attention = attention;
    }

    @Override
    public void onRequestFail(ResponseResult<DataSerialFollow> response) {
        // The toast text is the response tag, shown with the adapter's context.
        ToastUtils.makeShortToast(listener.adapter.context, response.getTag());
    }

    @Override
    public void onRequestSucc(Object o) {
        if(o instanceof DataSerialFollow){
            // Replies that are not DataSerialFollow, or that report isSucc false, change nothing.
            if(((DataSerialFollow) o).isSucc() == true){
                String customString = attention.getBlog_uid() + "_" + attention.getClass_id();
                BlogApplication.sinaLogger.logEvent("fx_lz_my","", "BS_ATT_SERL_CNL_CLK", new String[][]{{"class_id", customString}});
                SerialAttentionDb.deleteAttention(attention.getBlog_uid(), attention.getClass_id());
                listener.adapter.getData().remove(listener.position);
                // getDataSize is read after the removal and includes the footer. For example, 3
                // serials with no further page leave 2 + 1 = 3 rows, so the row is animated out
                // and the rows from that position on are rebound to their new indexes. At one row
                // or fewer, isEmpty is set and the whole list is redrawn.
                if (listener.adapter.getDataSize() > 1) {
                    listener.adapter.isEmpty = false;
                    listener.adapter.notifyItemRemoved(listener.position);
                    listener.adapter.notifyItemRangeChanged(listener.position, listener.adapter.getDataSize() - listener.position);
                } else {
                    listener.adapter.isEmpty = true;
                    listener.adapter.notifyDataSetChanged();
                }
                EventBus.getDefault().post(new AttentionStateSerialEvent(BlogApplication.getInstance().getLoginUid(), -1));
            }
        }
    }
}
