/*
 * Renders a searchable list of followed users for picking theme admins: a header row at position
 * 0, then one row per user with either a status label or an add button. The adapter keeps two
 * parallel lists, adminIds and admins, where the id at index i belongs to the AdminInfo at index
 * i. ThemeAddAdminFragment passes its own list objects in through the setters, so entries recorded
 * here are also seen by the fragment. Binding a row records users whose status is "1" or "2".
 * Tapping add records the user with status "2", but only while fewer than five entries have a
 * status other than "4".
 */
package com.sina.sinablog.ui.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.AttentionFans;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.search.HighlightHelper;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AdminSearchAdapter extends BaseRecyclerAdapter<BaseViewHolder, AttentionFans> implements BaseViewHolder.ViewHolderClickListener {

    /**
     * View type for the single header row that sits above the user rows.
     */
    private static final int ADMIN_VIEW_TYPE_HEADER = 2;
    /**
     * Parallel to admins: adminIds.indexOf(uid) is used as an index into admins, so both lists
     * must always be appended together.
     */
    public ArrayList<String> adminIds = new ArrayList<>();
    public ArrayList<AdminInfo> admins = new ArrayList<>();

    private Context context;
    private RequestManager glideManager;
    private Transformation avatarTransformation;
    private String keyword = "";

    private static final String TAG = "a";

    public AdminSearchAdapter(Context context, int color) {
        super(context, color);
        this.context = context;
        glideManager = Glide.with(context);
        avatarTransformation = new CropCircleTransformation(Glide.get(context).getBitmapPool());
    }

    /**
     * Picks the day accent when the theme mode is 0 and the night accent for any other mode, then
     * highlights the key inside the name.
     */
    private void highlightName(TextView nameText, String key, String name, int color) {
        if (color == 0) {
            HighlightHelper.highlightKeyword(nameText, context.getResources().getColor(R.color.color_accent), key, name, true);
        } else {
            HighlightHelper.highlightKeyword(nameText, context.getResources().getColor(R.color.color_accent_night), key, name, true);
        }
    }

    /**
     * Returns 1 when there is at least one real item, giving the header's row offset; with no data
     * there is no header either.
     */
    private int hasKeyword() {
        return getRealDataSize() > 0 ? 1 : 0;
    }

    /**
     * Counts recorded entries whose status is not "4" and allows another add while that count is
     * below five. For example, five entries with one at "4" count as 4, so the add is allowed.
     */
    private boolean canAddMoreAdmins() {
        int count = 0;
        for (AdminInfo admin : admins) {
            if (!TextUtils.equals(admin.getStatus(), "4")) {
                count += 1;
            }
        }
        return count < 5;
    }

    /**
     * Adds the header row to the item count. Example: 3 users give 4 rows, and 0 users give 0 rows
     * with no header.
     */
    @Override
    public int getDataSize() {
        return getRealDataSize() + hasKeyword();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the header; it is only shown when getDataSize counted it.
        if (position == 0) {
            return ADMIN_VIEW_TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    public void addAdminFromFans(ArrayList<AdminInfo> admins, AttentionFans fans) {
        AdminInfo admin = new AdminInfo();
        admin.setUser_id(fans.getBlog_uid());
        admin.setUser_nick(fans.getUser_nick());
        admin.setUser_pic(fans.getUser_pic());
        admin.setStatus(fans.getAdmin_status());
        admins.add(admin);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof AdminItemViewHolder) {
            // Shifts the row index past the header. Example: with the header present, row 2 shows
            // item 1.
            final AttentionFans fans = getItem(position - hasKeyword());
            final AdminItemViewHolder itemHolder = (AdminItemViewHolder) holder;
            itemHolder.addLayout.setBackgroundColor(groundColor);
            itemHolder.divider.setBackgroundColor(dividerColor);
            if (fans != null) {
                String status;
                // A status recorded in this adapter, such as an invite just made by tapping add,
                // overrides the status carried by the user object, so a recycled row keeps its new
                // look.
                if (adminIds.contains(fans.getBlog_uid())) {
                    status = admins.get(adminIds.indexOf(fans.getBlog_uid())).getStatus();
                } else {
                    status = fans.getAdmin_status();
                }
                switch (status) {
                    case "1":
                        itemHolder.statusText.setTextColor(textColor4);
                        itemHolder.statusText.setVisibility(View.VISIBLE);
                        itemHolder.statusText.setText(R.string.already_add);
                        itemHolder.addButton.setVisibility(View.GONE);
                        // Binding a row whose status is "1" also records the user, so
                        // canAddMoreAdmins counts admins that were only seen in the list.
                        if (!adminIds.contains(fans.getBlog_uid())) {
                            adminIds.add(fans.getBlog_uid());
                            addAdminFromFans(admins, fans);
                        }
                        break;
                    case "2":
                        itemHolder.statusText.setTextColor(textColor4);
                        itemHolder.statusText.setVisibility(View.VISIBLE);
                        itemHolder.statusText.setText(R.string.already_invite_no_answer);
                        itemHolder.addButton.setVisibility(View.GONE);
                        if (!adminIds.contains(fans.getBlog_uid())) {
                            adminIds.add(fans.getBlog_uid());
                            addAdminFromFans(admins, fans);
                        }
                        break;
                    // Every other status shows the add button and hides the status label.
                    default:
                        itemHolder.addButton.setBackgroundResource(attentionResId);
                        itemHolder.addButton.setTextColor(accentColor);
                        itemHolder.addButton.setVisibility(View.VISIBLE);
                        itemHolder.addButton.setText(R.string.add);
                        itemHolder.statusText.setVisibility(View.GONE);
                        break;
                }
                itemHolder.nameText.setTextColor(textColor1);
                // With no search keyword the nickname is shown plainly; otherwise the matching
                // part is highlighted.
                if (TextUtils.isEmpty(keyword)) {
                    itemHolder.nameText.setText(fans.getUser_nick());
                } else {
                    highlightName(itemHolder.nameText, keyword, fans.getUser_nick(), themeMode);
                }
                itemHolder.avatarView.setAlpha(imgAlpha);
                // The avatar is cropped to a circle with the shared transformation, and the
                // placeholder follows the theme mode; dontAnimate skips the fade when the image
                // loads.
                glideManager.load(fans.getPic())
                        .placeholder(themeMode == 0 ? R.mipmap.default_icon_for_user_avatar_small : R.mipmap.default_icon_for_user_avatar_small_night)
                        .bitmapTransform(avatarTransformation)
                        .dontAnimate()
                        .into(itemHolder.avatarView);
                // A new listener is set on every bind, so it always acts on the user currently
                // bound to this holder.
                itemHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On success the row is switched to the invited look right away, without a
                        // rebind; the user is recorded only once even if tapped again.
                        if (canAddMoreAdmins()) {
                            itemHolder.statusText.setVisibility(View.VISIBLE);
                            itemHolder.statusText.setText(R.string.already_invite_no_answer);
                            itemHolder.statusText.setTextColor(textColor4);
                            itemHolder.addButton.setVisibility(View.GONE);
                            if (!adminIds.contains(fans.getBlog_uid())) {
                                adminIds.add(fans.getBlog_uid());
                                // Marks the user object as invited as well, so the status carried
                                // by the user matches the recorded entry.
                                fans.setAdmin_status("2");
                                addAdminFromFans(admins, fans);
                            }
                        } else {
                            ToastUtils.makeShortToast(context, R.string.admin_upper_limit);
                        }
                    }
                });
            }
        } else if (holder instanceof AdminHeaderViewHolder) {
            AdminHeaderViewHolder headerViewHolder = (AdminHeaderViewHolder) holder;
            headerViewHolder.headerLayout.setBackgroundColor(groundColor);
            headerViewHolder.headerText.setTextColor(textColor2);
        }
    }

    /**
     * Fills the entry at position only when it has no user id yet, so entries that are already
     * filled are never overwritten. The position must be a valid index in the list.
     */
    public void fillAdminFromFans(int position, ArrayList<AdminInfo> admins, AttentionFans fans) {
        if (admins.get(position).getUser_id() == null) {
            admins.get(position).setUser_id(fans.getBlog_uid());
            admins.get(position).setUser_nick(fans.getUser_nick());
            admins.get(position).setUser_pic(fans.getUser_pic());
            admins.get(position).setStatus(fans.getAdmin_status());
        }
    }

    /**
     * Stores the caller's list itself, so later additions here change the caller's list too.
     */
    public void setAdmins(ArrayList<AdminInfo> admins) {
        this.admins = admins;
    }

    public void setAdminIds(ArrayList<String> adminIds) {
        this.adminIds = adminIds;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        if (viewType == ADMIN_VIEW_TYPE_HEADER) {
            return new AdminHeaderViewHolder(view, this);
        }
        return new AdminItemViewHolder(view, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == ADMIN_VIEW_TYPE_HEADER) {
            return R.layout.item_theme_add_admin_header;
        }
        return R.layout.item_theme_add_admin;
    }

    /**
     * Taps on a whole row do nothing; only the add button set in handlerViewHolder reacts.
     */
    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {

    }

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {

    }

    private class AdminHeaderViewHolder extends BaseViewHolder {
        private View headerLayout;
        private TextView headerText;

        private AdminHeaderViewHolder(View view, ViewHolderClickListener clickListener) {
            super(view, clickListener);
            headerLayout = view.findViewById(R.id.admin_header_layout);
            headerText = (TextView) view.findViewById(R.id.theme_add_admin_header);
        }
    }

    /**
     * Holds the views of one user row, looked up once when the holder is created.
     */
    private class AdminItemViewHolder extends BaseViewHolder {
        private View addLayout;
        private View divider;
        private ImageView avatarView;
        private TextView nameText;
        private TextView addButton;
        private TextView statusText;

        private AdminItemViewHolder(View view, ViewHolderClickListener clickListener) {
            super(view, clickListener);
            addLayout = view.findViewById(R.id.add_admin_layout);
            divider = view.findViewById(R.id.divider);
            avatarView = (ImageView) view.findViewById(R.id.user_pic);
            nameText = (TextView) view.findViewById(R.id.user_name);
            addButton = (TextView) view.findViewById(R.id.admin_add);
            statusText = (TextView) view.findViewById(R.id.admin_status);
        }
    }
}
