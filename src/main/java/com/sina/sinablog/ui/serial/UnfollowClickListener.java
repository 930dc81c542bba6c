/*
 * Handles the tap on the unfollow dialog's delete text. It sends a delete request for the serial
 * at the long-pressed position through the adapter's shared SerialFollowRequest, and
 * UnfollowCallback handles the reply.
 */
package com.sina.sinablog.ui.serial;

import android.app.AlertDialog;
import android.view.View;

import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.network.serial.SerialFollowRequest;

class UnfollowClickListener implements View.OnClickListener{
    final SerialAttentionAdapter adapter;
    final int position;
    final AlertDialog dialog;

    UnfollowClickListener(SerialAttentionAdapter adapter, int position, AlertDialog dialog){
        this.adapter = adapter;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SerialAttention attention = adapter.getItem(position);
        if(attention != null) {
            if (adapter.unfollowRequest == null) {
                adapter.unfollowRequest = new SerialFollowRequest();
            }
            adapter.unfollowRequest.addDelAttentionSerial(new UnfollowCallback(this, SerialAttentionAdapter.getTag(), attention), attention.getBlog_uid(), attention.getClass_id(), adapter.requestType);
        }
        // The dialog closes right away, whether or not a request was sent, and before any reply
        // arrives.
        dialog.dismiss();
    }
}
