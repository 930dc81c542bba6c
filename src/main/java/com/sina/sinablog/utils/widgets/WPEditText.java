/*
 * Extends EditText to pass two events to optional listeners: each selection change, and the
 * release of the Back key seen before the input method handles it, along with the current text.
 * Each setter replaces the one stored listener, and null turns that event off.
 */
package com.sina.sinablog.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class WPEditText extends EditText {
	
	private OnEditTextImeBackListener imeBackListener;
	private OnSelectionChangedListener selectionListener;

	public WPEditText(Context context) {
		super(context);
	}
	
	public WPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WPEditText(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (selectionListener != null) {
			selectionListener.onSelectionChanged();
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	    // Only ACTION_UP is reported, so one Back press fires onImeBack once rather than for both
	    // key down and key up. The event still goes on to super, so the default pre-IME handling
	    // is kept.
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
	    	if (imeBackListener != null) {
	    		imeBackListener.onImeBack(this, getText().toString());
	    	}
	    }
	    return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
		imeBackListener = listener;
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		selectionListener = listener;
	}
	
	public interface OnEditTextImeBackListener {
	    public abstract void onImeBack(WPEditText ctrl, String text);
	}
	
	public interface OnSelectionChangedListener {
		public abstract void onSelectionChanged();
	}
}
