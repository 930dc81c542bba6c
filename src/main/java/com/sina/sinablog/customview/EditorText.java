/*
 * An edit field that hands pastes and backspace to a parent EditorView set by setParentEditorView.
 * On paste it posts an EditorPasteEvent on the default EventBus, then either gives multi-line
 * clipboard text to the parent and cancels its own paste, or rewrites the clipboard as plain text
 * and lets the normal paste run. Its input connection turns a one-character delete from the
 * keyboard into DEL key events, so the registered delete listener can consume backspace.
 */
package com.sina.sinablog.customview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.sina.sinablog.models.event.EditorPasteEvent;

import de.greenrobot.event.EventBus;

public class EditorText extends AppCompatEditText {
    private EditorView editorView;
    private OnDelKeyEventListener onDelKeyEventListener;

    public interface OnDelKeyEventListener {
        /**
         * Returning true consumes the key press; false lets the deletion go on.
         */
        boolean onDelete(View v);
    }

    public void setParentEditorView(EditorView editorView) {
        this.editorView = editorView;
    }

    /**
     * Returns true when the paste must not run here: the first item with a line break goes to
     * editorView.setLineBreaksPaste. Other items replace the clipboard with their plain text;
     * without a parent view, text with line breaks is flattened the same way and keeps its line
     * breaks.
     */
    private boolean onInterceptClipDataToPlainText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            int count = clip.getItemCount();
            for (int i = 0; i < count; i++) {
                ClipData.Item item = clip.getItemAt(i);
                CharSequence clipText = item.coerceToText(getContext());
                boolean isHtml = clipText instanceof Spanned;
                String text = clipText.toString();
                if (text != null) {
                    if (text.contains("\n") && editorView != null) {
                        editorView.setLineBreaksPaste(text);
                        return true;
                    } else {
                        ClipData clip2 = ClipData.newPlainText("rebase_copy", text);
                        clipboard.setPrimaryClip(clip2);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            // Posted for every paste, including those cancelled just below.
            EventBus.getDefault().post(new EditorPasteEvent());
            boolean needPostponePaste = onInterceptClipDataToPlainText();
            if (needPostponePaste) {
                // Skips the base paste, leaving insertion to setLineBreaksPaste.
                return false;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public EditorText(Context context) {
        super(context);
    }

    public EditorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the base connection so delete requests and key events pass through
        // ZanyInputConnection first.
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs),
                true);
    }

    public void setOnDelKeyEventListener(OnDelKeyEventListener listener) {
        this.onDelKeyEventListener = listener;
    }

    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A one-character delete before the caret is replayed as DEL down and up, so it
            // reaches sendKeyEvent and the listener; the result is true only if both sends
            // succeed.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {

            // Only a DEL key-down is offered to the listener; key-ups and other keys always go to
            // the wrapped connection.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (onDelKeyEventListener != null) {
                        if (onDelKeyEventListener.onDelete(EditorText.this)) {
                            return true;
                        }
                    }
                }
            }

            return super.sendKeyEvent(event);
        }
    }
}
