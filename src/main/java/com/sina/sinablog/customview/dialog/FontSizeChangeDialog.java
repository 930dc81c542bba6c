/*
 * A dialog that sets the reading font size and switches night mode. obtainView wires the
 * FontSizeSelectView to this dialog and sets the switch from the stored theme mode. show(boolean,
 * int) can fill the size labels before showing, and each selection is passed on to a
 * FontSizeClickListener. Toggling the switch logs the change, posts an AppTheme event, stores the
 * mode in DataConfig2 and recolors the dialog at once.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.FontSizeSelectView;
import com.sina.sinablog.models.event.AppTheme;

import de.greenrobot.event.EventBus;

public class FontSizeChangeDialog extends AnimationDialog implements View.OnClickListener, FontSizeSelectView.onSelectListener,CompoundButton.OnCheckedChangeListener  {

    private FontSizeClickListener mCallbackListener;

    private FontSizeSelectView font_size_view;

    private SwitchButton night_mode_switch_btn;
    private RelativeLayout setting_night_mode_layout;
    private TextView setting_night_mode;
    private View parent;
    private View divider;
    private Context mContext;
    private View divider1;
    /**
     * The activity is kept as mContext until destroy clears it.
     */
    public FontSizeChangeDialog(Activity activity,int themeMode){
        super(activity,themeMode);
        mContext = activity;
    }

    public interface FontSizeClickListener {
        void onSelect(FontSizeChangeDialog dialog, int fontSize);
    }

    /**
     * Needs the views found by obtainView. Mode 1 also dims the size selector to 40% opacity, and
     * values other than 0 and 1 change nothing.
     */
    @Override
    public void applyTheme(int themeMode) {
        switch (themeMode){
            case 0:
                parent.setBackgroundColor(0xffffffff);
                setting_night_mode_layout.setBackgroundColor(0xffffffff);
                setting_night_mode.setTextColor(0xff333333);
                night_mode_switch_btn.setThumbColor(getContext().getResources().getColorStateList(R.color.white));
                night_mode_switch_btn.setBackColor(getContext().getResources().getColorStateList(R.color.c_ededed));
                divider.setBackgroundColor(0xffeeeeee);
                divider1.setBackgroundColor(0xffeeeeee);
                font_size_view.setAlpha(1);
                break;
            case 1:
                parent.setBackgroundColor(0xff191919);
                setting_night_mode_layout.setBackgroundColor(0xff191919);
                setting_night_mode.setTextColor(0xff808080);
                night_mode_switch_btn.setThumbColor(getContext().getResources().getColorStateList(R.color.divider_line_night));
                night_mode_switch_btn.setBackColor(getContext().getResources().getColorStateList(R.color.color_accent_night));
                divider.setBackgroundColor(0xff262626);
                divider1.setBackgroundColor(0xff262626);
                font_size_view.setAlpha(0.4f);
                break;
        }
    }

    @Override
    protected View obtainView(Context context) {
        parent = LayoutInflater.from(context).inflate(R.layout.dialog_layout_font_size, null);
        font_size_view= (FontSizeSelectView) parent.findViewById(R.id.font_size_view);
        night_mode_switch_btn = parent.findViewById(R.id.night_mode_switch_btn);
        font_size_view.setOnSelectListener(FontSizeChangeDialog.this);
        divider = parent.findViewById(R.id.divider);
        divider1 = parent.findViewById(R.id.divider1);

        night_mode_switch_btn.setOnCheckedChangeListener(FontSizeChangeDialog.this);
        // Sets the starting state without firing onCheckedChanged, so opening the dialog neither
        // logs nor changes the theme.
        night_mode_switch_btn.setCheckedImmediatelyNoEvent(DataConfig2.getAppThemeMode() == 1);
        setting_night_mode_layout = parent.findViewById(R.id.setting_night_mode_layout);
        setting_night_mode = parent.findViewById(R.id.setting_night_mode);
        parent.findViewById(R.id.cancel).setOnClickListener(this);

        return parent;
    }


    /**
     * Without a listener, onSelect drops each selection.
     */
    public void setClickCallbackListener(FontSizeClickListener callbackListener) {
        mCallbackListener = callbackListener;
    }


    /**
     * @param ismodifiedcontent 为true的话，说明要修改字体的内容，为false，不修改内容
     * @param fontSize          表示当前的字体大小
     */
    public void show(boolean ismodifiedcontent, int fontSize) {
        // When the selector does not exist yet, the labels and listener are skipped and show() is
        // still called.
        if (font_size_view != null) {
            if (ismodifiedcontent) {
                // Four labels from small to extra big, passed to setString together with fontSize.
                String[] sizeAry = new String[]{
                        font_size_view.getContext().getResources().getString(R.string.text_size_small),
                        font_size_view.getContext().getResources().getString(R.string.text_size_normal),
                        font_size_view.getContext().getResources().getString(R.string.text_size_big),
                        font_size_view.getContext().getResources().getString(R.string.text_size_xbig)
                };
                font_size_view.setString(sizeAry, fontSize);
            }
            // Re-attaches this dialog as the selector's listener, which destroy clears.
            font_size_view.setOnSelectListener(FontSizeChangeDialog.this);
        }
        show();
    }

    /**
     * The cancel button and any cancel() call both end in dismiss().
     */
    @Override
    public void cancel() {
        dismiss();
    }

    /**
     * Detaches the selector's listener and drops the context and callback before the base cleanup.
     * show re-attaches the selector listener, but the callback must be set again.
     */
    @Override
    public void destroy() {
        if (font_size_view != null) {
            font_size_view.setOnSelectListener(null);
        }
        mContext = null;
        mCallbackListener = null;
        super.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
        }
    }

    @Override
    public void onSelect(int size) {
        if (mCallbackListener == null) {
            return;
        }
        mCallbackListener.onSelect(FontSizeChangeDialog.this, size);
    }

    /**
     * Only the night mode switch is handled, with checked mapping to mode 1 and unchecked to mode
     * 0. The steps run in order: log, post on the default EventBus, store the mode, then recolor.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.night_mode_switch_btn) {
            BlogApplication.sinaLogger.logEvent("", "", "dark",
                    new String[][]{{"night", "" + (isChecked?1:0)}});
            EventBus.getDefault().post(new AppTheme(isChecked ? 1 : 0));
            DataConfig2.setAppThemeMode(isChecked ? 1 : 0);
            applyTheme(isChecked ? 1 : 0);
        }
    }
}
