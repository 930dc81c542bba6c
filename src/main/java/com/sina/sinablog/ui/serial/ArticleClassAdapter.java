/*
 * Lists the user's blog article classes for a column application, with one header row at position
 * 0 and one row per class after it, so a class's data index is its adapter position minus one.
 * Binding shows a status label for classes whose serial status is "1" and a check mark on the
 * selected class. A click on a class row keeps a single selection. It refuses status "1" classes
 * and classes with fewer than ten articles, clears every selected flag, marks the tapped class and
 * stores it in selectedClass for ArticleClassFragment to read. The header's help icon opens the
 * application-share page with the current theme mode.
 */
package com.sina.sinablog.ui.serial;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.utils.ToastUtils;

import java.util.List;

/**
 * @describe 申请专栏时的博文分类适配器
 */


public class ArticleClassAdapter extends BaseRecyclerAdapter<BaseViewHolder, ArticleClass>
        implements BaseViewHolder.ViewHolderClickListener {

    private Context context;

    public ArticleClassAdapter(Context context, int mode) {
        super(context, mode);
        this.context = context;
    }

    private static final int TYPE_HEADER = 2;

    /**
     * The class chosen by the last accepted click, or null until then. It is the same object whose
     * selected flag is set, so it always matches the checked row.
     */
    public ArticleClass selectedClass = null;

    @Override
    public int getDataSize() {
        // Reserves one extra slot for the header row. With 5 classes the list reports 6 items, and
        // positions 1 to 5 map to data indexes 0 to 4.
        return getRealDataSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Every other position falls back to the base type, which
        // obtainViewHolder and getItemLayoutId treat as a class row.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder initHolder, int position) {
        if (initHolder instanceof ArticleClassHolder) {
            ArticleClassHolder holder = (ArticleClassHolder) initHolder;
            // Shifts the position by one to skip the header, so position 1 reads data index 0.
            ArticleClass model = getItem(position - 1);
            if (model == null) {
                return;
            }
            holder.nameText.setText(model.getClass_name());
            holder.dividerView.setBackgroundColor(dividerColor);
            String serialStatus = model.getSerial_status();
            //状态为1时显示状态文字
            if ("1".equals(serialStatus)) {
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(textColor4);
            } else {
                // The label is hidden explicitly here because a recycled holder may still show it
                // from an earlier status "1" row.
                holder.statusText.setVisibility(View.GONE);
            }
            // Both branches set the text color and the icon visibility, so a recycled holder never
            // keeps the accent color or check mark of a previously selected row.
            if (model.isSelected()) {
                holder.nameText.setTextColor(accentColor);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setAlpha(viewAlpha);
            } else {
                holder.nameText.setTextColor(textColor1);
                holder.checkIcon.setVisibility(View.GONE);
            }
        } else if (initHolder instanceof HeaderHolder) {
            HeaderHolder holder = (HeaderHolder) initHolder;
            holder.applyView.setTextColor(textColor1);
            holder.classifyText.setTextColor(textColor1);
            holder.spaceView.setBackgroundColor(dividerColor2);
            holder.dividerView.setBackgroundColor(dividerColor);
            // Theme mode 0 uses icon_help, and any other mode uses the _night resource.
            holder.whyIcon.setImageResource(themeMode == 0 ? R.mipmap.icon_help : R.mipmap.icon_help_night);
        }
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder initHolder, int position) {
        if (initHolder instanceof ArticleClassHolder) {
            ArticleClassHolder holder = (ArticleClassHolder) initHolder;
            int index = position - 1;
            ArticleClass model = getItem(index);
            if (model == null) {
                return;
            }
            if ("1".equals(model.getSerial_status())) {
                //状态为1的分类不可选
                return;
            }
            // A class with 9 articles shows the toast and stays unselected; a class with 10
            // articles passes.
            if (model.getArticle_count() < 10) {
                ToastUtils.makeShortToast(context, "该博文分类文章数不足十篇哦，请重新选择");
                return;
            }
            holder.checkIcon.setVisibility(View.VISIBLE);
            List<ArticleClass> list = getData();
            // Clearing every flag before setting the new one keeps at most one class selected.
            // notifyDataSetChanged then rebinds all rows so the old check mark disappears.
            for (ArticleClass articleClass : list) {
                articleClass.setSelected(false);
            }
            selectedClass = getData().get(index);
            getData().get(index).setSelected(true);
            notifyDataSetChanged();
        } else if (initHolder instanceof HeaderHolder) {

            // In the header only the help icon is given this listener, so its id is the single
            // case handled.
            switch (view.getId()) {
                case R.id.iv_why_serial:
                    ActivityNavigator.shareSerialApplication(context, themeMode);
                    break;
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(itemView, this);
        }
        return new ArticleClassHolder(itemView, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_HEADER) {
            return R.layout.item_serial_class_header;
        }
        return R.layout.item_serial_class;
    }

    static class ArticleClassHolder extends BaseViewHolder {

        RelativeLayout layout;
        TextView nameText;
        TextView statusText;
        ImageView checkIcon;
        View dividerView;

        ArticleClassHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            layout = itemView.findViewById(R.id.article_class_layout);
            nameText = itemView.findViewById(R.id.tv_class_name);
            statusText = itemView.findViewById(R.id.tv_class_status);
            checkIcon = itemView.findViewById(R.id.iv_class_gou);
            dividerView = itemView.findViewById(R.id.class_divider_line);
            layout.setOnClickListener(this);
        }
    }

    static class HeaderHolder extends BaseViewHolder {

        TextView applyView;
        TextView classifyText;

        ImageView whyIcon;
        View spaceView;
        View dividerView;

        public HeaderHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            applyView = itemView.findViewById(R.id.tv_serial_apply);
            whyIcon = itemView.findViewById(R.id.iv_why_serial);
            spaceView = itemView.findViewById(R.id.divider_space);
            classifyText = itemView.findViewById(R.id.tv_article_classify);
            dividerView = itemView.findViewById(R.id.divider_line);
            whyIcon.setOnClickListener(this);
        }
    }
}
