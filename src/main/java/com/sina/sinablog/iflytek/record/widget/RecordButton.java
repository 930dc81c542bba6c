/*
 * A frame layout used as the record button. Both constructors install a click listener that
 * forwards each click on the frame to the shared RecordManager instance by calling
 * onRecordButtonClick with false. The button holds no state of its own.
 */
package com.sina.sinablog.iflytek.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.sinablog.iflytek.record.RecordManager;

public class RecordButton extends FrameLayout {

    public RecordButton(Context context) {
        super(context);
        initClickListener();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
                   RecordManager.getInstance().onRecordButtonClick(false);
           }
        });
    }

}
