package com.sina.sinablog.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsonui.topic.AdminInfo;
import com.sina.sinablog.models.jsonui.topic.UserSimpleInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.DisplayUtil;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Row order is: admin header, admins, then the invite/remove button slots, member header, members.
 * Headers appear only when their section is not empty.
 */
public class ThemeMembersAdapter extends BaseRecyclerAdapter<BaseViewHolder, UserSimpleInfo> implements BaseViewHolder.ViewHolderClickListener {
    protected static final int adminHeaderType = 2;
    protected static final int memberHeaderType = 3;
    private Context context;
    private RequestManager imageLoader;
    private CropCircleTransformation imageTransform;
    private ArrayList<AdminInfo> admins;
    private int creatorIcon, tobeAdminIcon;
    private boolean showAddButton;
    private String channelId;

    public ThemeMembersAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
        imageLoader = Glide.with(context);
        imageTransform = new CropCircleTransformation(Glide.get(context).getBitmapPool());
        // Mode 1 selects the night icon set; every other mode uses the day icons.
        if (themeMode != 1) {
            creatorIcon = R.mipmap.theme_member_creator;
            tobeAdminIcon = R.mipmap.theme_member_tobe_admin;
        } else {
            creatorIcon = R.mipmap.theme_member_creator_night;
            tobeAdminIcon = R.mipmap.theme_member_tobe_admin_night;
        }
    }

    private int adminHeaderCount() {
        return adminCount() > 0 ? 1 : 0;
    }

    private int memberHeaderCount() {
        return getRealDataSize() > 0 ? 1 : 0;
    }

    private int adminSectionSize() {
        return adminHeaderCount() + adminCount();
    }

    private int headerSize() {
        return adminHeaderCount() + adminCount() + memberHeaderCount();
    }

    private int adminCount() {
        // With showAddButton, button slots are appended after the admins. There are two (invite
        // and remove) for 2 to 5 admins, otherwise one. For example, 3 admins gives 5, 1 admin
        // gives 2 (invite only), and 6 admins gives 7 (remove only).
        int size = admins == null ? 0 : showAddButton ? admins.size() + (admins.size() > 1 && admins.size() < 6 ? 2 : 1) : admins.size();
        return size;
    }

    public ThemeMembersAdapter(Context context, int mode, boolean showAddButton, String channelId) {
        this(context, mode);
        this.showAddButton = showAddButton;
        this.channelId = channelId;
    }

    @Override
    public int getDataSize() {
        return headerSize() + getRealDataSize();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return adminHeaderType;
        // The member header sits right after the admin section. For example, with 3 admins and
        // buttons, the section is 6 rows, so the member header is at position 6.
        if (position == adminSectionSize()) return memberHeaderType;
        return super.getItemViewType(position);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof UserHolder) {
            UserHolder holder = (UserHolder) baseViewHolder;
            UserSimpleInfo userSimpleInfo = getUserAt(position);
            holder.nameView.setTextColor(textColor1);
            if (userSimpleInfo != null) {
                String name = userSimpleInfo.getUser_nick();
                holder.nameView.setText(name);
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP. Recycled holders may come from a 12sp
                // button row, so name rows reset to 16sp.
                holder.nameView.setTextSize(2, 16);
                boolean showStatus = false;
                //只有第一个是创建者
                if (position == 1) {
                    holder.statusView.setImageResource(creatorIcon);
                    showStatus = true;
                } else if (userSimpleInfo instanceof AdminInfo) {
                    AdminInfo adminInfo = (AdminInfo) userSimpleInfo;
                    // The pending icon is always set on admin rows but shown only for invited
                    // admins.
                    showStatus = adminInfo.isAdminInvite();
                    //还没加入的则设置待同意
                    holder.statusView.setImageResource(tobeAdminIcon);
                }
                holder.statusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
                holder.avatarView.setAlpha(imgAlpha);
                // The placeholder avatar follows the theme: mode 0 uses the day icon, any other
                // mode the night one.
                DisplayUtil.loadAvatar(imageLoader, imageTransform, holder.avatarView,
                        userSimpleInfo.getUser_id(), userSimpleInfo.getUser_pic(),
                        themeMode == 0 ?
                                R.mipmap.default_icon_for_user_avatar_small :
                                R.mipmap.default_icon_for_user_avatar_small_night);
            } else {
                // A null user in the admin section is a button slot. With 1 admin the only slot is
                // invite, with 6 it is remove, and otherwise the last two rows are invite then
                // remove.
                if (admins.size() == 1) {
                    bindInviteButton(holder);
                } else if (admins.size() == 6) {
                    bindRemoveButton(holder);
                } else {
                    //只剩添加和移除按钮
                    if (position == adminSectionSize() - 2) {
                        bindInviteButton(holder);
                    } else if (position == adminSectionSize() - 1) {
                        bindRemoveButton(holder);
                    }
                }
            }
        } else if (baseViewHolder instanceof MemberHeaderHolder) {
            MemberHeaderHolder holder = (MemberHeaderHolder) baseViewHolder;
            holder.dividerLine.setBackgroundColor(dividerColor);
            holder.memberHeaderText.setTextColor(textColor2);
        } else if (baseViewHolder instanceof AdminHeaderHolder) {
            AdminHeaderHolder holder = (AdminHeaderHolder) baseViewHolder;
            holder.adminHeaderText.setTextColor(textColor2);
        }
    }

    private void bindInviteButton(UserHolder holder) {
        holder.nameView.setText("邀请管理员");
        holder.nameView.setTextSize(2, 12);
        holder.avatarView.setImageResource(themeMode == 0 ? R.mipmap.admin_invite_day : R.mipmap.admin_invite_night);
        // Recycled holders may carry a user row's imgAlpha and status icon, so both are reset
        // here.
        holder.avatarView.setAlpha(1.f);
        holder.statusView.setVisibility(View.GONE);
    }

    private void bindRemoveButton(UserHolder holder) {
        holder.nameView.setText("移除管理员");
        holder.nameView.setTextSize(2, 12);
        holder.avatarView.setImageResource(themeMode == 0 ? R.mipmap.admin_remove_day : R.mipmap.admin_remove_night);
        holder.avatarView.setAlpha(1.f);
        holder.statusView.setVisibility(View.GONE);
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof UserHolder) {
            String userId;
            UserSimpleInfo userSimpleInfo = getUserAt(position);
            if (userSimpleInfo != null) {
                userId = userSimpleInfo.getUser_id();
                switch (view.getId()) {
                    case R.id.user_pic:
                    case R.id.user_name:
                        ActivityNavigator.startUserCenter(view.getContext(), userId);
                        break;
                    default:
                        // un handler
                }
            } else {
                //邀请、移除管理员的按钮
                if (admins.size() == 1) {
                    //邀请管理员
                    startAddAdminActivity();
                } else if (admins.size() == 6) {
                    startAllAdminActivity();
                } else {
                    if (position == adminSectionSize() - 2) {
                        //邀请管理
                        startAddAdminActivity();
                    } else if (position == adminSectionSize() - 1) {
                        //移除管理
                        startAllAdminActivity();
                    }
                }
            }
        }
    }

    private void startAddAdminActivity() {
        Intent intent = new Intent(context, ThemeAddAdminActivity.class);
        // context must be a BaseActivity, because the adapter casts it to start the screen for a
        // result. Request codes 0 and 1 tell the two screens' results apart.
        intent.putExtra("CHANNEL_ID", channelId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ADMININFO_LIST", adminInfoList);
        // The flag is true exactly when no adminInfoList has been set, or the set one is empty.
        bundle.putBoolean("NEED_REQUEST_ADMIN",adminInfoList.size() == 0);
        intent.putExtras(bundle);
        intent.putStringArrayListExtra("ADMINID_LIST",adminIds);
        ((BaseActivity) context).startActivityForResult(intent, 0);
    }


    private void startAllAdminActivity() {
        Intent intent = new Intent(context, ThemeAllAdminActivity.class);
        //要知道admins 的第一个是创建者
        if(adminInfoList.size()==0) {
            //也要考虑adminInfoList为空的情况
            ArrayList<AdminInfo> list = new ArrayList<>();
            list.addAll(admins);
            list.remove(0);
            intent.putExtra("admininfo_list", list);
        }else{
            intent.putExtra("admininfo_list", adminInfoList);
        }
        ((BaseActivity) context).startActivityForResult(intent, 1);
    }


    /**
     * Status "1" entries are inserted at index 1, behind the first entry, so later ones land
     * before earlier ones. For example, [A, B(1), C, D(1)] becomes [A, D, B, C]. admins is always
     * a fresh list, so clearing the old one never touches the caller's list.
     */
    public void setAdminList(ArrayList<AdminInfo> adminInfos) {
        ArrayList<AdminInfo> infos = new ArrayList<>();
        for (AdminInfo info : adminInfos) {
            if (TextUtils.equals("1", info.getStatus())) {
                infos.add(1, info);
            } else {
                infos.add(info);
            }
        }
        if (admins != null) {
            admins.clear();
        }
        admins = infos;
        notifyDataSetChanged();

    }

    public void setAdminInfoList(ArrayList<AdminInfo> adminInfoList){
        this.adminInfoList =adminInfoList;
    }

    private UserSimpleInfo getUserAt(int position) {
        // In the admin section, the index is the position minus the header. An index past
        // admins.size() is a button slot and returns null. Members start after headerSize(). For
        // example, with 3 admins and buttons, positions 1-3 are admins, 4-5 are buttons, 6 is the
        // member header, and 7 is getItem(0).
        return position < adminSectionSize() ? position - adminHeaderCount() < admins.size() ? admins.get(position - adminHeaderCount()) : null : getItem(position - headerSize());
    }

    private ArrayList<String> adminIds = new ArrayList<>();
    public void setAdminIds(ArrayList<String> adminIds){
        this.adminIds = adminIds;
    }

    private ArrayList<AdminInfo> adminInfoList = new ArrayList<>();

    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder baseViewHolder, int position) {

    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        // Every holder gets this listener, but clicks are handled only for UserHolder.
        BaseViewHolder holder;
        if (viewType == adminHeaderType) {
            holder = new AdminHeaderHolder(itemView, this);
        } else if (viewType == memberHeaderType) {
            holder = new MemberHeaderHolder(itemView, this);
        } else {
            holder = new UserHolder(itemView, this);
        }
        return holder;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int layoutId;
        switch (viewType) {
            case adminHeaderType:
                layoutId = R.layout.item_theme_admin_header;
                break;
            case memberHeaderType:
                layoutId = R.layout.item_theme_member_header;
                break;
            default:
                layoutId = R.layout.item_theme_member;
        }
        return layoutId;
    }

    private class AdminHeaderHolder extends BaseViewHolder {
        private TextView adminHeaderText;

        private AdminHeaderHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            adminHeaderText = (TextView) itemView.findViewById(R.id.admin_header);
        }
    }

    private class MemberHeaderHolder extends BaseViewHolder {
        private TextView memberHeaderText;
        private View dividerLine;

        private MemberHeaderHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            memberHeaderText = (TextView) itemView.findViewById(R.id.member_header);
            dividerLine = itemView.findViewById(R.id.divider_line);
        }
    }

    private class UserHolder extends BaseViewHolder {
        private ImageView avatarView, statusView;
        private TextView nameView;

        private UserHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            avatarView = (ImageView) itemView.findViewById(R.id.user_pic);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            statusView = (ImageView) itemView.findViewById(R.id.user_pic_status);
            // Only the avatar and the name register clicks in a user row.
            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }
    }

}
