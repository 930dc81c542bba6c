/*
 * Builds the list of report reasons as a single-choice list, in comment mode or blog mode as
 * chosen by the constructor flag. The flag selects between eight comment labels and seven blog
 * labels, and their row order is what the activity's click mapping relies on. setSelectedPosition
 * moves the check mark by redrawing the list. Theme colours are worked out once in the constructor
 * and applied only when a row view is first inflated.
 */
package com.sina.sinablog.ui.reader.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;

/**
 * @ClassName: ReportTypeAdapter
 * @Description: 举报类型列表
 */
public class ReportTypeAdapter extends BaseAdapter {

    private Context context;
    private boolean isComment;

    private int[] typeNames = new int[]{R.string.report_type_porn, R.string.report_type_politics,
            R.string.report_type_ads, R.string.report_type_gamble, R.string.report_type_swindle,
            R.string.report_type_attack, R.string.report_type_other};
    private int[] cmntTypeNames = new int[]{R.string.cmnt_report_type_1,
            R.string.cmnt_report_type_2, R.string.cmnt_report_type_3, R.string.cmnt_report_type_4,
            R.string.cmnt_report_type_5, R.string.cmnt_report_type_6, R.string.cmnt_report_type_7,
            R.string.cmnt_report_type_0};

    /**
     * Defaults to 0, so the first row is shown as selected until a tap changes it.
     */
    private int selectedPosition;

    private int textColor;
    private float iconAlpha;

    public ReportTypeAdapter(Context context, boolean isComment, int theme) {
        super();
        this.context = context;
        this.isComment = isComment;
        applyTheme(theme);
    }

    /**
     * Only 0 and 1 assign values; any other theme leaves the field defaults.
     */
    private void applyTheme(int theme) {
        switch (theme) {
            case 0:
                textColor = 0xFF333333;
                iconAlpha = 1;
                break;
            case 1:
                textColor = 0xFF808080;
                iconAlpha = 0.6f;
                break;
        }
    }

    /**
     * notifyDataSetChanged redraws the visible rows, so the old mark is cleared and the new one
     * drawn in one step.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (isComment) {
            return cmntTypeNames.length;
        } else {
            return typeNames.length;
        }
    }

    /**
     * Returns the boxed string resource id, not the label text.
     */
    @Override
    public Object getItem(int position) {
        if (isComment) {
            return cmntTypeNames[position];
        } else {
            return typeNames[position];
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The colour and alpha are set only on new rows; a reused row keeps the values from when
        // it was made, which match because the theme is fixed per adapter.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_list, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.report_item_type_tv);
            holder.titleView.setTextColor(textColor);
            holder.iconView = (ImageView) convertView.findViewById(R.id.report_item_select_iv);
            holder.iconView.setAlpha(iconAlpha);
            // The holder is stored under a resource key, so the view's plain tag stays free.
            convertView.setTag(R.id.report_list_view_tag_key, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.report_list_view_tag_key);
        }
        if (isComment) {
            holder.titleView.setText(context.getString(cmntTypeNames[position]));
        } else {
            holder.titleView.setText(context.getString(typeNames[position]));
        }
        // Every row sets its icon here, so a reused view never keeps a stale check mark.
        if (position == selectedPosition) {
            holder.iconView.setImageResource(R.mipmap.picture_selected);
        } else {
            holder.iconView.setImageResource(R.mipmap.icon_item_unselected);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
