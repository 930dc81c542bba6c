/*
 * A popup menu half the screen wide, with ten reader actions, that passes each row tap to a
 * readerMenuClickListener and then closes. The constructor inflates the layout and looks up every
 * row, icon, label and divider. It registers this object as the click handler of the ten rows,
 * then sizes the window and applies the day or night look that themeMode picks. onClick maps the
 * tapped row's id to one listener method. showAtBottom places the popup beside an anchor view, and
 * backgroundAlpha changes the alpha of a given activity's window.
 */
package com.sina.sinablog.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.sinablog.R;

public class ReaderMenuPopWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout container;
    /**
     * Row views are public so code outside the class can reach them directly. Each one has this
     * popup as its click listener, set in initialize.
     */
    public View ll_menu_fav, ll_menu_size, ll_menu_serial_include, ll_menu_include, ll_menu_to_serial;
    public View ll_menu_edit, ll_menu_del, ll_menu_report, ll_menu_share, ll_menu_delivery;
    /**
     * Nine divider views between rows. setDividerLineColor gives all of them the same background
     * for the current theme.
     */
    private View menu_divider1, menu_divider2, menu_divider3, menu_divider4, menu_divider5,
            menu_divider6, menu_divider7, menu_divider8, menu_divider9;
    /**
     * Row icons, also public. applyTheme overwrites every one of them, so an icon set from outside
     * is replaced if applyTheme runs afterwards.
     */
    public ImageView iv_menu_include, iv_menu_fav, iv_menu_size, iv_menu_serial_include,
            iv_menu_to_serial, iv_menu_edit, iv_menu_del, iv_menu_report, iv_menu_share,
            iv_menu_delivery;
    private TextView tv_menu_fav,tv_menu_size,tv_menu_include,tv_menu_serial_include,tv_menu_to_serial,
                    tv_menu_delivery,tv_menu_edit,tv_menu_del,tv_menu_report, tv_menu_share;
    private Context context;
    /**
     * Null until setMenuClickListener is called. onClick checks it before each call, so with no
     * listener a tap only dismisses the popup.
     */
    private readerMenuClickListener mListener;
    /**
     * 0 selects the day resources in applyTheme, and any other value the night ones. The field is
     * private and assigned only in the constructor, so the theme cannot change after construction.
     */
    private int themeMode;

    public ReaderMenuPopWindow(Context context, int themeMode) {
        super(context);
        // context and themeMode must be stored before initialize runs, because initialize reaches
        // applyTheme through initWindow and both read these fields.
        this.context = context;
        this.themeMode = themeMode;
        initialize();
    }

    /**
     * The listener can be replaced at any time. Passing null stops forwarding, and row taps then
     * only dismiss the popup.
     */
    public void setMenuClickListener(readerMenuClickListener listener) {
        this.mListener = listener;
    }
    /**
     * One method per menu row. onClick calls the matching one just before it dismisses the popup.
     */
    public interface readerMenuClickListener {
        void clickInclude();
        void clickFav();
        void clickSize();
        void clickSerialInclude();
        void clickToSerial();
        void clickDelivery();
        void clickEdit();
        void clickDel();
        void clickReport();
        void clickShare();
    }


    /**
     * 初始化控件
     */
    private void initialize() {
        // Inflated with a null parent, so the root's layout parameters are not applied. The size
        // set in initWindow decides how big the popup is.
        View contentView = LayoutInflater.from(context).inflate(R.layout.reader_menu_popwindow, null);
        // container receives the day or night background drawable in applyTheme.
        container = (LinearLayout) contentView.findViewById(R.id.container);
        ll_menu_fav = contentView.findViewById(R.id.ll_menu_fav);
        ll_menu_size = contentView.findViewById(R.id.ll_menu_size);
        ll_menu_include = contentView.findViewById(R.id.ll_menu_include);
        ll_menu_serial_include = contentView.findViewById(R.id.ll_menu_serial_include);
        ll_menu_to_serial = contentView.findViewById(R.id.ll_menu_to_serial);
        ll_menu_delivery = contentView.findViewById(R.id.ll_menu_delivery);
        ll_menu_edit = contentView.findViewById(R.id.ll_menu_edit);
        ll_menu_del = contentView.findViewById(R.id.ll_menu_del);
        ll_menu_report = contentView.findViewById(R.id.ll_menu_report);
        ll_menu_share = contentView.findViewById(R.id.ll_menu_share);

        menu_divider1 = contentView.findViewById(R.id.menu_divider1);
        menu_divider2 = contentView.findViewById(R.id.menu_divider2);
        menu_divider3 = contentView.findViewById(R.id.menu_divider3);
        menu_divider4 = contentView.findViewById(R.id.menu_divider4);
        menu_divider5 = contentView.findViewById(R.id.menu_divider5);
        menu_divider6 = contentView.findViewById(R.id.menu_divider6);
        menu_divider7 = contentView.findViewById(R.id.menu_divider7);
        menu_divider8 = contentView.findViewById(R.id.menu_divider8);
        menu_divider9 = contentView.findViewById(R.id.menu_divider9);

        tv_menu_fav = (TextView) contentView.findViewById(R.id.tv_menu_fav);
        tv_menu_size = (TextView) contentView.findViewById(R.id.tv_menu_size);
        tv_menu_include = (TextView) contentView.findViewById(R.id.tv_menu_include);
        tv_menu_serial_include = (TextView) contentView.findViewById(R.id.tv_menu_serial_include);
        tv_menu_to_serial = (TextView) contentView.findViewById(R.id.tv_menu_to_serial);
        tv_menu_delivery = (TextView) contentView.findViewById(R.id.tv_menu_delivery);
        tv_menu_edit = (TextView) contentView.findViewById(R.id.tv_menu_edit);
        tv_menu_del = (TextView) contentView.findViewById(R.id.tv_menu_del);
        tv_menu_report = (TextView) contentView.findViewById(R.id.tv_menu_report);
        tv_menu_share = (TextView) contentView.findViewById(R.id.tv_menu_share);

        iv_menu_fav = (ImageView) contentView.findViewById(R.id.iv_menu_fav);
        iv_menu_size = (ImageView) contentView.findViewById(R.id.iv_menu_size);
        iv_menu_include = (ImageView) contentView.findViewById(R.id.iv_menu_include);
        iv_menu_serial_include = (ImageView) contentView.findViewById(R.id.iv_menu_serial_include);
        iv_menu_to_serial = (ImageView) contentView.findViewById(R.id.iv_menu_to_serial);
        iv_menu_delivery = (ImageView) contentView.findViewById(R.id.iv_menu_delivery);
        iv_menu_edit = (ImageView) contentView.findViewById(R.id.iv_menu_edit);
        iv_menu_del = (ImageView) contentView.findViewById(R.id.iv_menu_del);
        iv_menu_report = (ImageView) contentView.findViewById(R.id.iv_menu_report);
        iv_menu_share = (ImageView) contentView.findViewById(R.id.iv_menu_share);

        // Only the ten rows are registered, so onClick only ever sees these ten ids.
        ll_menu_fav.setOnClickListener(this);
        ll_menu_size.setOnClickListener(this);
        ll_menu_include.setOnClickListener(this);
        ll_menu_serial_include.setOnClickListener(this);
        ll_menu_to_serial.setOnClickListener(this);
        ll_menu_delivery.setOnClickListener(this);
        ll_menu_edit.setOnClickListener(this);
        ll_menu_del.setOnClickListener(this);
        ll_menu_report.setOnClickListener(this);
        ll_menu_share.setOnClickListener(this);

        // Sizing and theming run last, after every view field that applyTheme touches has been
        // assigned.
        setContentView(contentView);
        initWindow();
    }


    /**
     * 设置主题
     *
     */
    public void applyTheme() {
        // Text colour starts as the day value and the else branch replaces it with the night
        // value. It is resolved to a colour int here because setTextColor takes a colour, not a
        // resource id.
        int color = context.getResources().getColor(R.color.c_333333);
        // Only themeMode 0 gets the day set. Every other value, not just 1, falls into the night
        // branch.
        if (themeMode == 0) {
            container.setBackgroundResource(R.drawable.reader_menu_shade);
            iv_menu_fav.setImageResource(R.mipmap.reader_menu_fav);
            iv_menu_size.setImageResource(R.mipmap.reader_menu_size);
            iv_menu_include.setImageResource(R.mipmap.reader_menu_included);
            iv_menu_serial_include.setImageResource(R.mipmap.reader_menu_serial_include);
            iv_menu_to_serial.setImageResource(R.mipmap.reader_menu_to_serial);
            iv_menu_delivery.setImageResource(R.mipmap.reader_menu_delivery);
            iv_menu_edit.setImageResource(R.mipmap.reader_menu_edit);
            iv_menu_del.setImageResource(R.mipmap.reader_menu_del);
            iv_menu_report.setImageResource(R.mipmap.reader_menu_report);
            iv_menu_share.setImageResource(R.mipmap.menu_share);
            // Passes a colour resource id, which setDividerLineColor hands to
            // setBackgroundResource.
            setDividerLineColor(R.color.c_ededed);
        } else {
            color = context.getResources().getColor(R.color.c_333333_night);
            container.setBackgroundResource(R.drawable.reader_menu_shade_night);
            iv_menu_fav.setImageResource(R.mipmap.reader_menu_fav_night);
            iv_menu_size.setImageResource(R.mipmap.reader_menu_size_night);
            iv_menu_include.setImageResource(R.mipmap.reader_menu_included_night);
            iv_menu_serial_include.setImageResource(R.mipmap.reader_menu_serial_include_night);
            iv_menu_to_serial.setImageResource(R.mipmap.reader_menu_to_serial_night);
            iv_menu_delivery.setImageResource(R.mipmap.reader_menu_delivery_night);
            iv_menu_edit.setImageResource(R.mipmap.reader_menu_edit_night);
            iv_menu_del.setImageResource(R.mipmap.reader_menu_del_night);
            iv_menu_report.setImageResource(R.mipmap.reader_menu_report_night);
            iv_menu_share.setImageResource(R.mipmap.menu_share_night);
            setDividerLineColor(R.color.divider_line_night);
        }
        // Both branches share these calls, so all ten labels always get the same colour.
        tv_menu_fav.setTextColor(color);
        tv_menu_size.setTextColor(color);
        tv_menu_include.setTextColor(color);
        tv_menu_serial_include.setTextColor(color);
        tv_menu_to_serial.setTextColor(color);
        tv_menu_delivery.setTextColor(color);
        tv_menu_edit.setTextColor(color);
        tv_menu_del.setTextColor(color);
        tv_menu_report.setTextColor(color);
        tv_menu_share.setTextColor(color);
    }


    /**
     * 初始化window
     */
    private void initWindow() {
        /*
         * 获取手机屏幕的宽度
         */
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width in pixels of the display described by the context's resources. For a
        // 1080-pixel-wide screen the popup below becomes 540 pixels wide.
        int screenWidth = dm.widthPixels;
        /*
         * 设置pw宽度为手机屏幕宽度的一半
         */
        setWidth((int) (screenWidth * 0.5D));
        // Height follows the content, so showing or hiding rows changes how tall the popup is.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        /*
         * 允许在pw内点击
         */
        setFocusable(true);
        // Focusable lets the popup take key events such as Back. Outside touchable lets it receive
        // touches outside its bounds.
        setOutsideTouchable(true);
        update();
        /*
         * 设置pw背景为透明
         */
        setBackgroundDrawable(new ColorDrawable(0));
        // The theme is applied here at construction. applyTheme is public and can run again, but
        // it always uses the themeMode given to the constructor.
        applyTheme();
    }


    /**
     * 设置分割线颜色
     *
     */
    private void setDividerLineColor(int color) {
        //设置分割线颜色
        menu_divider1.setBackgroundResource(color);
        menu_divider2.setBackgroundResource(color);
        menu_divider3.setBackgroundResource(color);
        menu_divider4.setBackgroundResource(color);
        menu_divider5.setBackgroundResource(color);
        menu_divider6.setBackgroundResource(color);
        menu_divider7.setBackgroundResource(color);
        menu_divider8.setBackgroundResource(color);
        menu_divider9.setBackgroundResource(color);
    }


    /**
     * 显示菜单，默认显示在底部
     */
    public void showAtBottom(View view) {
        // showAsDropDown places the popup below the anchor's bottom-left corner, and these offsets
        // shift it. It moves right by the anchor's width plus the popup's width plus 20 pixels,
        // and up by 60. For a 100-pixel anchor and a 540-pixel popup, xoff is 100 + 540 + 20 =
        // 660. getWidth returns the width set in initWindow.
        showAsDropDown(view, view.getWidth() + getWidth() + 20, -60);
    }


    /**
     * 设置屏幕的背景透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Uses the Activity passed in, not the stored context, and changes that activity's whole
        // window. bgAlpha 1.0 is fully opaque and lower values fade the window.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // FLAG_DIM_BEHIND is added but never cleared in this class. The new alpha takes effect
        // only once setAttributes is called on the next line.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View view) {
        // Each case calls the listener only if one is set, then dismisses either way, so any row
        // tap closes the popup. Ids not registered in initialize fall to default and do nothing.
        switch (view.getId()) {
            case R.id.ll_menu_fav:
                if (mListener != null) {
                    mListener.clickFav();
                }
                dismiss();
                break;
            case R.id.ll_menu_size:
                if (mListener != null) {
                    mListener.clickSize();
                }
                dismiss();
                break;
            case R.id.ll_menu_include:
                if (mListener != null) {
                    mListener.clickInclude();
                }
                dismiss();
                break;
            case R.id.ll_menu_serial_include:
                if (mListener != null) {
                    mListener.clickSerialInclude();
                }
                dismiss();
                break;
            case R.id.ll_menu_to_serial:
                if (mListener != null) {
                    mListener.clickToSerial();
                }
                dismiss();
                break;
            case R.id.ll_menu_delivery:
                if (mListener != null) {
                    mListener.clickDelivery();
                }
                dismiss();
                break;
            case R.id.ll_menu_edit:
                if (mListener != null) {
                    mListener.clickEdit();
                }
                dismiss();
                break;
            case R.id.ll_menu_del:
                if (mListener != null) {
                    mListener.clickDel();
                }
                dismiss();
                break;
            case R.id.ll_menu_report:
                if (mListener != null) {
                    mListener.clickReport();
                }
                dismiss();
                break;
            case R.id.ll_menu_share:
                if (mListener != null) {
                    mListener.clickShare();
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
