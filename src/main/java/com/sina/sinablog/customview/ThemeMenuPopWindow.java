/*
 * A popup menu with edit and share entries, styled for day or night. The constructor inflates the
 * layout and wires both entries to this click listener. initWindow then sizes the window and
 * applies the theme. Clicks are forwarded to an optional IMenuClickListener and then close the
 * popup.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.sinablog.R;

/**
 * <p>日夜间PopupWindow</p>
 */

public class ThemeMenuPopWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Public, so callers can reach the entry rows and icons directly.
     */
    public View ll_menu_edit, ll_menu_share;
    public ImageView iv_menu_edit, iv_menu_share;
    private View menu_divider;
    private TextView tv_menu_edit, tv_menu_share;
    private Context context;
    private IMenuClickListener mListener;

    /**
     * 日夜间模式，0为日间模式
     */
    private int themeMode;
    private LinearLayout container;

    /**
     * 点击事件回调接口
     */
    public interface IMenuClickListener {
        void clickEdit();

        void clickShare();
    }

    public ThemeMenuPopWindow(Context context, int themeMode) {
        super(context);
        this.context = context;
        this.themeMode = themeMode;
        initialize();
    }

    private void initWindow() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The popup is 45% of the screen width, for example 486 px on a 1080 px screen.
        setWidth((int) (width * 0.45));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent drawable, so only the container's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        applyTheme();
    }

    private void initialize() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.theme_menu_popwindow, null);
        container = (LinearLayout) inflate.findViewById(R.id.container);

        ll_menu_edit = inflate.findViewById(R.id.ll_menu_edit);
        ll_menu_share = inflate.findViewById(R.id.ll_menu_share);

        menu_divider = inflate.findViewById(R.id.menu_divider);

        tv_menu_edit = (TextView) inflate.findViewById(R.id.tv_menu_edit);
        tv_menu_share = (TextView) inflate.findViewById(R.id.tv_menu_share);

        iv_menu_edit = (ImageView) inflate.findViewById(R.id.iv_menu_edit);
        iv_menu_share = (ImageView) inflate.findViewById(R.id.iv_menu_share);


        ll_menu_edit.setOnClickListener(this);
        ll_menu_share.setOnClickListener(this);

        // The views are looked up before initWindow runs, because applyTheme styles them.
        setContentView(inflate);
        initWindow();
    }

    /**
     * 应用主题
     */
    public void applyTheme() {
        int textColor = context.getResources().getColor(R.color.c_333333);
        // Mode 0 selects the day resources, and any other value selects the night ones. The text
        // colour follows the same choice.
        if (themeMode == 0) {
            container.setBackgroundResource(R.drawable.reader_menu_shade);
            iv_menu_edit.setImageResource(R.mipmap.reader_menu_edit);
            iv_menu_share.setImageResource(R.mipmap.menu_share);
            menu_divider.setBackgroundResource(R.color.c_ededed);
        } else {
            textColor = context.getResources().getColor(R.color.c_333333_night);
            container.setBackgroundResource(R.drawable.reader_menu_shade_night);
            iv_menu_edit.setImageResource(R.mipmap.reader_menu_edit_night);
            iv_menu_share.setImageResource(R.mipmap.menu_share_night);
            menu_divider.setBackgroundResource(R.color.divider_line_night);
        }
        tv_menu_edit.setTextColor(textColor);
        tv_menu_share.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        // Both entries notify the listener if one is set, then dismiss the popup either way.
        switch (v.getId()) {
            case R.id.ll_menu_edit:
                if (mListener != null) {
                    mListener.clickEdit();
                }
                dismiss();
                break;
            case R.id.ll_menu_share:
                if (mListener != null) {
                    mListener.clickShare();
                }
                dismiss();
                break;
        }
    }

    /**
     * 设置菜单点击事件监听器
     */
    public void setMenuClickListener(IMenuClickListener listener) {
        this.mListener = listener;
    }

    public void showAtBottom(View v) {
        // Offsets the popup from the anchor's bottom-left corner by the anchor width plus the
        // popup width plus 20 px to the right, and 100 px up.
        showAsDropDown(v, v.getWidth() + getWidth() + 20, -100);
    }
}
