/*
 * A frame layout whose every click asks the shared dictation manager to start listening when idle
 * or to stop when recording; both constructors attach the same click handler.
 */
package org.wordpress.android.editor.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.wordpress.android.editor.record.RecognizeManager;

/**
 * 录音启动按钮
 */

public class RecordButton extends FrameLayout {

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false never forces a stop; the manager's recording flag alone picks
                // start or stop.
                RecognizeManager.getInstance().startOrStopRecognize(false);
            }
        });
    }
}
