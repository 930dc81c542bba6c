/*
 * Shows the signing categories for a column application as a grid of group titles with icons and
 * selectable category chips, and returns the tapped category to the calling screen.
 * getItemViewType sorts items into three row kinds: title items, the item with id "49", and
 * ordinary chips. obtainViewHolder and getItemLayoutId map each kind to its own holder and layout.
 * Binding highlights the chip whose id equals the selectedId given at construction. A click on a
 * chip or on the id-49 row puts that category's id and name into a result intent, sets RESULT_OK
 * and finishes the activity.
 */
package com.sina.sinablog.ui.serial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.serial.SerialClassification;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;

/**
 * @describe 专栏申请时的签约分类adapter
 */


public class SerialClassificationAdapter extends BaseRecyclerAdapter<BaseViewHolder, SerialClassification>
        implements BaseViewHolder.ViewHolderClickListener {

    /**
     * Protected so SerialClassificationFragment can give title rows and the id-49 row a full grid
     * row.
     */
    protected static final int TYPE_TITLE = 2;
    protected static final int TYPE_OTHER = 3;

    /**
     * Theme-dependent drawables, colors and icon resource ids, all filled by initThemeMode.
     */
    private int bgResId;
    private int bgSelectedResId;
    private int textColor;
    private int selectedTextColor;

    private int iconLiterature;
    private int iconNovel;
    private int iconLife;
    private int iconCulture;
    private int iconHistory;
    private int iconEntertainment;
    private int iconSociety;
    private int iconOther;

    private Activity activity;
    /**
     * Id of the category to highlight. A null or empty value highlights nothing.
     */
    private String selectedId;

    public SerialClassificationAdapter(Activity activity, int mode, String selectedId) {
        super(activity, mode);
        this.activity = activity;
        this.selectedId = selectedId;
    }

    @Override
    public int getItemViewType(int position) {
        SerialClassification model = getItem(position);
        // The title test comes first, so a title item whose id is "49" is still drawn as a title.
        // A null item keeps the base type.
        if (model != null && model.getIs_title()) {
            return TYPE_TITLE;
        } else if (model != null && "49".equals(model.getId())) {
            return TYPE_OTHER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder initHolder, int position) {
        SerialClassification model = getItem(position);
        // SignIconHolder is tested before the final else because it extends SignHolder and would
        // otherwise be bound as a plain chip.
        if (initHolder instanceof SignIconHolder) {
            SignIconHolder holder = (SignIconHolder) initHolder;
            // The title color is applied before the null check, so even a row without data gets
            // the theme color.
            holder.signText.setTextColor(textColor1);
            if (model == null) {
                return;
            }
            holder.signText.setText(model.getName());

            // Icons are chosen by exact display name, and any name outside the seven listed ones
            // gets iconOther.
            switch (model.getName()) {
                case "文学":
                    holder.iconView.setImageResource(iconLiterature);
                    break;
                case "小说":
                    holder.iconView.setImageResource(iconNovel);
                    break;
                case "生活":
                    holder.iconView.setImageResource(iconLife);
                    break;
                case "人文":
                    holder.iconView.setImageResource(iconCulture);
                    break;
                case "历史":
                    holder.iconView.setImageResource(iconHistory);
                    break;
                case "娱乐":
                    holder.iconView.setImageResource(iconEntertainment);
                    break;
                case "社会":
                    holder.iconView.setImageResource(iconSociety);
                    break;
                default:
                    holder.iconView.setImageResource(iconOther);
                    break;
            }

        } else if (initHolder instanceof SignOtherHolder) {
            SignOtherHolder holder = (SignOtherHolder) initHolder;
            holder.dividerView.setBackgroundColor(dividerColor);
            if (model == null) {
                return;
            }
            holder.signText.setText(model.getName());
            // The default text color and background are set on every bind, so a recycled holder
            // loses any earlier highlight. The id match below then overrides them.
            holder.signText.setTextColor(textColor);
            holder.signText.setBackgroundResource(bgResId);

            // For example, with selectedId "12", only the row whose id is "12" gets the selected
            // drawable and text color.
            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(model.getId())) {
                holder.signText.setBackgroundResource(bgSelectedResId);
                holder.signText.setTextColor(selectedTextColor);
            }

        } else {
            // Every remaining holder is a SignHolder, because obtainViewHolder creates no other
            // type.
            SignHolder holder = (SignHolder) initHolder;
            if (model == null) {
                return;
            }
            holder.signText.setText(model.getName());
            holder.signText.setTextColor(textColor);
            holder.signText.setBackgroundResource(bgResId);

            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(model.getId())) {
                holder.signText.setBackgroundResource(bgSelectedResId);
                holder.signText.setTextColor(selectedTextColor);
            }
        }
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder initHolder, int position) {
        // Clicks from chip rows and the id-49 row end the screen; title rows are built with a null
        // listener.
        if (initHolder instanceof SignHolder || initHolder instanceof SignOtherHolder) {
            SerialClassification model = getItem(position);
            if (model == null) {
                return;
            }

            String id = model.getId();
            String name = model.getName();
            // The result intent names SerialApplyActivity as its component. The BUNDLE_SIGN_ID and
            // BUNDLE_SIGN_NAME extras carry the choice back through setResult.
            Intent intent = new Intent(activity, SerialApplyActivity.class);
            intent.putExtra("BUNDLE_SIGN_ID", id);
            intent.putExtra("BUNDLE_SIGN_NAME", name);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }

    @Override
    public void initThemeMode(Context context, int mode) {
        super.initThemeMode(context, mode);
        // Only modes 0 and 1 set resources. Any other mode leaves them at their previous values,
        // which are 0 at first.
        switch (mode) {
            case 0:
                bgResId = R.drawable.serial_classification_name_bg_selector_day;
                bgSelectedResId = R.drawable.serial_classification_name_bg_selected;
                selectedTextColor = 0xffffffff;
                textColor = 0xff9e7d64;

                iconLiterature = R.mipmap.serial_classification_literature_day;
                iconNovel = R.mipmap.serial_classification_novel_day;
                iconLife = R.mipmap.serial_classification_life_day;
                iconCulture = R.mipmap.serial_classification_culture_day;
                iconHistory = R.mipmap.serial_classification_history_day;
                iconEntertainment = R.mipmap.serial_classification_entertainment_day;
                iconSociety = R.mipmap.serial_classification_society_day;
                iconOther = R.mipmap.serial_classification_other_day;
                break;
            case 1:
                bgResId = R.drawable.serial_classification_name_bg_selector_night;
                bgSelectedResId = R.drawable.serial_classification_name_bg_selected_night;
                selectedTextColor = 0xff666666;
                textColor = 0xff574437;

                iconLiterature = R.mipmap.serial_classification_literature_night;
                iconNovel = R.mipmap.serial_classification_novel_night;
                iconLife = R.mipmap.serial_classification_life_night;
                iconCulture = R.mipmap.serial_classification_culture_night;
                iconHistory = R.mipmap.serial_classification_history_night;
                iconEntertainment = R.mipmap.serial_classification_entertainment_night;
                iconSociety = R.mipmap.serial_classification_society_night;
                iconOther = R.mipmap.serial_classification_other_night;
                break;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        if (viewType == TYPE_TITLE) {
            // Title rows get a null listener, unlike the two chip kinds.
            return new SignIconHolder(itemView, null);
        } else if (viewType == TYPE_OTHER) {
            return new SignOtherHolder(itemView, this);
        }
        return new SignHolder(itemView, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_TITLE) {
            return R.layout.item_serial_sign_title;
        } else if (viewType == TYPE_OTHER) {
            return R.layout.item_serial_sign_other;
        }
        return R.layout.item_serial_sign;
    }

    static class SignHolder extends BaseViewHolder {
        TextView signText;

        public SignHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            signText = itemView.findViewById(R.id.tv_serial_sign);
            signText.setOnClickListener(this);
        }
    }

    static class SignOtherHolder extends BaseViewHolder {
        TextView signText;
        View dividerView;

        public SignOtherHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            dividerView = itemView.findViewById(R.id.divider_line);
            signText = itemView.findViewById(R.id.tv_serial_sign);
            signText.setOnClickListener(this);
        }
    }

    /**
     * Extends SignHolder so title rows reuse the tv_serial_sign text view and add an icon to it.
     */
    static class SignIconHolder extends SignHolder {
        ImageView iconView;

        public SignIconHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            iconView = itemView.findViewById(R.id.iv_serial_sign);
        }
    }
}
