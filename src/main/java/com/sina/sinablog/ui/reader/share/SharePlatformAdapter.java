/*
 * Backs the share grid with a list of ShareItem entries whose contents depend on fullPlatformList,
 * fixed at construction: true gives the Weibo, WeChat, WeChat friends and QQ entries, false gives
 * blog-side entries such as copy and more. The rebuild methods clear and refill the list for the
 * current mode, then notify the grid, while applyTheme and setSinaBlogDisabled only set fields
 * that getView reads later. getView picks each icon from the themed fields by the entry's text
 * resource, so applyTheme should run before the grid first draws; until then every icon field and
 * the text color are 0.
 */
package com.sina.sinablog.ui.reader.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.util.ShareImageHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class SharePlatformAdapter extends BaseAdapter {

    private List<ShareItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Boxed, so a null value throws on unboxing in the constructor and in every rebuild method.
     */
    private Boolean fullPlatformList;//是微博分享还是渠道分享
    /**
     * Read only by getView for the sina blog entry; setting it does not notify the grid, so the
     * change shows on the next rebind.
     */
    private boolean sinaBlogDisabled;

    public SharePlatformAdapter(Context context, Boolean fullPlatformList) {
        this.context = context;
        this.fullPlatformList = fullPlatformList;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        // Non-full mode tags all its entries with SINA, so callers must tell them apart by
        // textResId rather than media.
        if (fullPlatformList) {
            items.add(new ShareItem(R.string.share_app_weibo, R.drawable.thirdpart_icon_weibo_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_weixin, R.drawable.thirdpart_icon_wechat_selector, SHARE_MEDIA.WEIXIN));
            items.add(new ShareItem(R.string.share_app_wxf, R.drawable.thirdpart_icon_wxfriends_selector, SHARE_MEDIA.WEIXIN_CIRCLE));
            items.add(new ShareItem(R.string.share_app_qq, R.drawable.thirdpart_icon_qq_selector, SHARE_MEDIA.QQ));
        } else {
            items.add(new ShareItem(R.string.share_app_sinablog, R.drawable.thirdpart_icon_sinablog_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_copy, R.drawable.thirdpart_icon_copy_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_more, R.drawable.thirdpart_icon_more_selector, SHARE_MEDIA.SINA));
        }
    }

    /**
     * Themed icon and color fields, filled by applyTheme and read by getView.
     */
    private int sinaBlogIcon;
    private int sinaBlogDisabledIcon;
    private int circleIcon;
    private int weiboIcon;
    private int wechatIcon;
    private int wxFriendsIcon;
    private int qqIcon;
    private int copyIcon;
    private int screenCaptureIcon;
    private int moreIcon;
    private int textColor;

    /**
     * 按主题设置图标和文字颜色，0为日间，1为夜间
     */
    public void applyTheme(int theme) {
        // 0 selects day resources and 1 night ones; any other value leaves the previous fields as
        // they were.
        switch (theme) {
            case 0:
                sinaBlogIcon = R.drawable.thirdpart_icon_sinablog_selector;
                sinaBlogDisabledIcon = R.mipmap.thirdpart_icon_sinablog_disable;
                circleIcon = R.drawable.thirdpart_icon_circle_selector;
                weiboIcon = R.drawable.thirdpart_icon_weibo_selector;
                wechatIcon = R.drawable.thirdpart_icon_wechat_selector;
                wxFriendsIcon = R.drawable.thirdpart_icon_wxfriends_selector;
                // The QQ icon switches to its disabled form when ShareImageHelper.isQqInstalled
                // reports false, checked again on every applyTheme call.
                if (!ShareImageHelper.isQqInstalled(context)) {
                    qqIcon = R.mipmap.thirdpart_icon_qq_disable;
                } else {
                    qqIcon = R.drawable.thirdpart_icon_qq_selector;
                }
                copyIcon = R.drawable.thirdpart_icon_copy_selector;
                screenCaptureIcon = R.drawable.thirdpart_icon_screen_capture_selector;
                moreIcon = R.drawable.thirdpart_icon_more_selector;
                // Reaches only labels inflated after this call, since getView sets color on
                // inflation alone.
                textColor = context.getResources().getColor(R.color.c_333333);
                break;
            case 1:
                sinaBlogIcon = R.drawable.thirdpart_icon_sinablog_selector_night;
                sinaBlogDisabledIcon = R.mipmap.thirdpart_icon_sinablog_disable_night;
                circleIcon = R.drawable.thirdpart_icon_circle_selector_night;
                weiboIcon = R.drawable.thirdpart_icon_weibo_selector_night;
                wechatIcon = R.drawable.thirdpart_icon_wechat_selector_night;
                wxFriendsIcon = R.drawable.thirdpart_icon_wxfriends_selector_night;
                if (!ShareImageHelper.isQqInstalled(context)) {
                    qqIcon = R.mipmap.thirdpart_icon_qq_disable_night;
                } else {
                    qqIcon = R.drawable.thirdpart_icon_qq_selector_night;
                }
                copyIcon = R.drawable.thirdpart_icon_copy_selector_night;
                screenCaptureIcon = R.drawable.thirdpart_icon_screen_capture_selector_night;
                moreIcon = R.drawable.thirdpart_icon_more_selector_night;
                textColor = context.getResources().getColor(R.color.color_text1_night);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds for the current mode; in non-full mode isManager adds a screen capture entry
     * between copy and more, giving four entries (sina blog, copy, screen capture, more) instead
     * of three.
     */
    public void refreshItems(boolean isManager) {
        items.clear();
        if (fullPlatformList) {
            items.add(new ShareItem(R.string.share_app_weibo, R.drawable.thirdpart_icon_weibo_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_weixin, R.drawable.thirdpart_icon_wechat_selector, SHARE_MEDIA.WEIXIN));
            items.add(new ShareItem(R.string.share_app_wxf, R.drawable.thirdpart_icon_wxfriends_selector, SHARE_MEDIA.WEIXIN_CIRCLE));
            items.add(new ShareItem(R.string.share_app_qq, R.drawable.thirdpart_icon_qq_selector, SHARE_MEDIA.QQ));
        } else {
            items.add(new ShareItem(R.string.share_app_sinablog, R.drawable.thirdpart_icon_sinablog_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_copy, R.drawable.thirdpart_icon_copy_selector, SHARE_MEDIA.SINA));
            if (isManager) {
                items.add(new ShareItem(R.string.share_app_screen_capture, R.drawable.thirdpart_icon_screen_capture_selector, SHARE_MEDIA.SINA));
            }
            items.add(new ShareItem(R.string.share_app_more, R.drawable.thirdpart_icon_more_selector, SHARE_MEDIA.SINA));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it reach the grid only after
     * notifyDataSetChanged.
     */
    public List<ShareItem> getItems() {
        return items;
    }

    /**
     * Inserts at index 0 without notifying the grid or checking for an existing circle entry, so
     * each call adds another and a later notify or rebuild is needed for it to show.
     */
    public void addCircleItem() {
        if (fullPlatformList) {//在头部加入圈子项
            items.add(0, new ShareItem(R.string.share_app_circle, R.drawable.thirdpart_icon_circle_selector, SHARE_MEDIA.SINA));
        }
    }

    /**
     * Like refreshItems(false) except non-full mode drops the sina blog entry, leaving copy and
     * more.
     */
    public void resetItems() {
        items.clear();
        if (fullPlatformList) {
            items.add(new ShareItem(R.string.share_app_weibo, R.drawable.thirdpart_icon_weibo_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_weixin, R.drawable.thirdpart_icon_wechat_selector, SHARE_MEDIA.WEIXIN));
            items.add(new ShareItem(R.string.share_app_wxf, R.drawable.thirdpart_icon_wxfriends_selector, SHARE_MEDIA.WEIXIN_CIRCLE));
            items.add(new ShareItem(R.string.share_app_qq, R.drawable.thirdpart_icon_qq_selector, SHARE_MEDIA.QQ));
        } else {
            items.add(new ShareItem(R.string.share_app_copy, R.drawable.thirdpart_icon_copy_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_more, R.drawable.thirdpart_icon_more_selector, SHARE_MEDIA.SINA));
        }
        notifyDataSetChanged();
    }

    public void setSinaBlogDisabled(boolean disabled) {
        sinaBlogDisabled = disabled;
    }

    /**
     * 非平台列表时只保留“更多”一项
     */
    public void setMoreOnly() {
        // In full mode this restores the four platform entries; only non-full mode is reduced to
        // one.
        items.clear();
        if (fullPlatformList) {
            items.add(new ShareItem(R.string.share_app_weibo, R.drawable.thirdpart_icon_weibo_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_weixin, R.drawable.thirdpart_icon_wechat_selector, SHARE_MEDIA.WEIXIN));
            items.add(new ShareItem(R.string.share_app_wxf, R.drawable.thirdpart_icon_wxfriends_selector, SHARE_MEDIA.WEIXIN_CIRCLE));
            items.add(new ShareItem(R.string.share_app_qq, R.drawable.thirdpart_icon_qq_selector, SHARE_MEDIA.QQ));
        } else {
            // The null media makes ShareManager.prepareForPlatform return early for this entry.
            items.add(new ShareItem(R.string.share_app_more, R.drawable.thirdpart_icon_more_selector, null));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells reuse the holder cached in their tag, skipping findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied against the grid.
            convertView = inflater.inflate(R.layout.item_grid_shareplatform, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.info_share_gridview_item_app_icon);
            holder.label = (TextView) convertView.findViewById(R.id.info_share_gridview_item_text);
            // Label color is set only when a cell is first inflated; a recycled cell keeps the
            // color it got then.
            holder.label.setTextColor(textColor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShareItem item = items.get(position);
        holder.label.setText(item.textResId);
        // The icon comes from the themed fields keyed by text resource, not from item.iconResId;
        // an unmatched text id leaves whatever image a recycled cell already showed.
        switch (item.textResId) {
            case R.string.share_app_weibo:
                holder.icon.setImageResource(weiboIcon);
                break;
            case R.string.share_app_weixin:
                holder.icon.setImageResource(wechatIcon);
                break;
            case R.string.share_app_wxf:
                holder.icon.setImageResource(wxFriendsIcon);
                break;
            case R.string.share_app_qq:
                holder.icon.setImageResource(qqIcon);
                break;
            case R.string.share_app_sinablog:
                // The disabled flag swaps only this entry's icon; the entry itself stays in the
                // list.
                holder.icon.setImageResource(sinaBlogDisabled ? sinaBlogDisabledIcon : sinaBlogIcon);
                break;
            case R.string.share_app_copy:
                holder.icon.setImageResource(copyIcon);
                break;
            case R.string.share_app_more:
                holder.icon.setImageResource(moreIcon);
                break;
            case R.string.share_app_screen_capture:
                holder.icon.setImageResource(screenCaptureIcon);
                break;
            case R.string.share_app_circle:
                holder.icon.setImageResource(circleIcon);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holds a cell's icon and label views, stored in the cell's tag.
     */
    private class ViewHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * One grid entry: textResId labels it and also keys getView's icon choice, while media names
     * the share target or is null.
     */
    public static class ShareItem {
        public int textResId;
        public int iconResId;
        public int altIconResId;
        public SHARE_MEDIA media;

        public ShareItem(int textResId, int iconResId, SHARE_MEDIA media) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.media = media;
        }

        /**
         * Same as the three-argument form plus a second icon id; the three-argument form leaves
         * altIconResId at 0.
         */
        public ShareItem(int textResId, int iconResId, int altIconResId, SHARE_MEDIA media) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.altIconResId = altIconResId;
            this.media = media;
        }
    }

    /**
     * 只在平台列表时重新加载全部分享平台
     */
    public void setFullPlatforms() {
        // In non-full mode this leaves the list empty and the grid blank.
        items.clear();
        if (fullPlatformList) {
            items.add(new ShareItem(R.string.share_app_weibo, R.drawable.thirdpart_icon_weibo_selector, SHARE_MEDIA.SINA));
            items.add(new ShareItem(R.string.share_app_weixin, R.drawable.thirdpart_icon_wechat_selector, SHARE_MEDIA.WEIXIN));
            items.add(new ShareItem(R.string.share_app_wxf, R.drawable.thirdpart_icon_wxfriends_selector, SHARE_MEDIA.WEIXIN_CIRCLE));
            items.add(new ShareItem(R.string.share_app_qq, R.drawable.thirdpart_icon_qq_selector, SHARE_MEDIA.QQ));
        }
        notifyDataSetChanged();
    }
}
