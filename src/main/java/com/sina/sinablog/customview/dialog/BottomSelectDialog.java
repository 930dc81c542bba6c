/*
 * Shows a bottom sheet with a report row, a cancel row and an optional remove row. obtainView
 * inflates the layout, stores the rows, their labels and two dividers, and routes the three rows'
 * clicks to onClick. onClick calls the reportClickListener for report or remove and dismisses the
 * dialog for cancel. Whether remove is visible depends on showRemove, which the three-argument
 * constructor sets only after the parent constructor returns.
 */
package com.sina.sinablog.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinablog.R;

public class BottomSelectDialog extends AnimationDialog implements View.OnClickListener {

    private LinearLayout layout_report;
    private LinearLayout layout_cancel;
    private LinearLayout layout_remove;

    private TextView tv_cancel;
    private TextView tv_remove;
    private TextView tv_report;

    private View divider_line;
    private View divider_line1;

    /**
     * Read by obtainView. If obtainView runs inside the parent constructor, it sees false here
     * because this field is assigned only after super returns.
     */
    private boolean showRemove = false;

    public BottomSelectDialog(Activity context, int theme, boolean showRemove) {
        super(context, theme);
        this.showRemove = showRemove;
        // Re-applies the flag to a view that may already exist. When obtainView ran during super,
        // the remove row was set GONE, so this makes it VISIBLE; the null check covers the case
        // where the view has not been built yet.
        if (layout_remove != null && showRemove)
            layout_remove.setVisibility(View.VISIBLE);
    }

    public BottomSelectDialog(Activity context, int theme) {
        super(context, theme);
    }

    /**
     * Both callbacks leave the dialog open; the listener receives the dialog so it can close it.
     */
    public interface reportClickListener {
        void fromReport(BottomSelectDialog dialog);

        void fromRemove(BottomSelectDialog dialog);
    }

    private reportClickListener mCallbackListener;

    protected void fromReport() {
        if (mCallbackListener != null) {
            mCallbackListener.fromReport(BottomSelectDialog.this);
        }
    }

    protected void fromRemove() {
        if (mCallbackListener != null) {
            mCallbackListener.fromRemove(BottomSelectDialog.this);
        }
    }

    @Override
    public void applyTheme(int mode) {
        // Every mode other than 0 falls through to the night colors, so mode 2, for example, is
        // styled as night.
        switch (mode) {
            case 0: // day

                layout_report.setBackgroundColor(Color.WHITE);
                layout_cancel.setBackgroundColor(Color.WHITE);
                layout_remove.setBackgroundColor(Color.WHITE);
                tv_report.setTextColor(0xFF333333);
                tv_remove.setTextColor(0xFF333333);
                divider_line.setBackgroundColor(0xFFEDEDED);
                divider_line1.setBackgroundColor(0xFFEDEDED);
                break;

            default: // night

                layout_report.setBackgroundColor(0xFF191919);
                layout_cancel.setBackgroundColor(0xFF191919);
                layout_remove.setBackgroundColor(0xFF191919);

                tv_report.setTextColor(0xFF808080);
                tv_remove.setTextColor(0xFF808080);
                divider_line.setBackgroundColor(0xFF262626);
                divider_line1.setBackgroundColor(0xFF262626);


                break;
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }

    @Override
    public void destroy() {
        mCallbackListener = null;
        super.destroy();
    }

    @Override
    protected View obtainView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_select_layout, null);

        layout_report = (LinearLayout) v.findViewById(R.id.layout_report);
        layout_cancel = (LinearLayout) v.findViewById(R.id.layout_cancel);
        layout_remove = (LinearLayout) v.findViewById(R.id.layout_remove);

        tv_report = (TextView) v.findViewById(R.id.tv_report);
        tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        tv_remove = (TextView) v.findViewById(R.id.tv_remove);
        divider_line = v.findViewById(R.id.divider_line);
        divider_line1 = v.findViewById(R.id.divider_line1);


        // Clicks are taken on the whole rows, not on the labels, so onClick matches the layout
        // ids.
        layout_report.setOnClickListener(BottomSelectDialog.this);
        layout_cancel.setOnClickListener(BottomSelectDialog.this);
        layout_remove.setOnClickListener(BottomSelectDialog.this);

        // With the two-argument constructor showRemove stays false, so the remove row is always
        // GONE.
        layout_remove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        return v;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_report:
                fromReport();
                break;
            case R.id.layout_cancel:
                cancel();
                break;
            case R.id.layout_remove:
                fromRemove();
                break;
        }
    }

    public void setClickCallbackListener(reportClickListener listener) {
        mCallbackListener = listener;
    }

}
