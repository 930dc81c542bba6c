/*
 * Binds a list of UserSerial records to RecyclerView rows and turns row clicks into network
 * requests that add an article to a serial, take it out again, or edit a serial. How each row
 * looks depends on the adapter-wide classId. When it is empty, a row shows only the serial's
 * finished or auditing status; otherwise each record's is_include flag picks between a status
 * label with a menu icon and an action button. The button and the popup menu entry call
 * contributeArticle or applySerial, whose callbacks change the record and rebind that row; after a
 * contribution they also rewrite classId and post it on EventBus. Any other click opens the
 * serial's detail page.
 */
package com.sina.sinablog.ui.account.serial;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.event.ArticleSerialChangeEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialAddArticle;
import com.sina.sinablog.models.jsondata.serial.DataSerialApply;
import com.sina.sinablog.models.jsonui.serial.UserSerial;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialArticleAddRequest;
import com.sina.sinablog.network.serial.SerialEditRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.utils.ToastUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Passed as the click listener to every ItemViewHolder it creates, so row clicks arrive in
 * holderOnClickListener.
 */
public class MySerialAdapter extends BaseRecyclerAdapter<BaseViewHolder, UserSerial> implements BaseViewHolder.ViewHolderClickListener {
    private static final String TAG = "a";

    private com.bumptech.glide.RequestManager glideManager;
    private Activity activity;
    /**
     * Shared by all rows: empty selects status-only rows, "0" makes every row show the action
     * button, and a successful contribution overwrites it.
     */
    private String classId;
    /**
     * Article sent with every add request; only the constructor and updateParams set it.
     */
    private String articleId;
    private RoundedCornersTransformation cornerTransform;

    /**
     * Holds the most recently shown popup so the menu entry's listener can dismiss it; each
     * showPopupMenu call replaces it.
     */
    private PopupWindow popupWindow;

    /**
     * Both requests are created on first use and then reused for later clicks.
     */
    private SerialArticleAddRequest addArticleRequest;
    private SerialEditRequest applyRequest;

    public MySerialAdapter(Activity context, int mode, String classId, String articleId) {
        super(context, mode);
        activity = context;
        this.classId = classId;
        this.articleId = articleId;
        glideManager = com.bumptech.glide.Glide.with(context);
        // One rounded-corner transformation (radius 20, margin 0, all corners) that draws from
        // Glide's bitmap pool is built here and reused for every row's cover image.
        cornerTransform = new RoundedCornersTransformation(com.bumptech.glide.Glide.get(context).getBitmapPool(), 20, 0,
                RoundedCornersTransformation.CornerType.ALL);
    }

    @Override
    public BaseViewHolder obtainViewHolder(View view, int viewType) {
        return new ItemViewHolder(view, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_my_serial;
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            final UserSerial data = getItem(position);
            if (data == null) {
                return;
            }

            int id = v.getId();
            switch (id) {
                case R.id.tv_contribute_go:
                    // A serial whose serial_is_finished is "1" takes the contribution path; any
                    // other value, null included, goes to applySerial instead.
                    if ("1".equals(data.getSerial_is_finished())) {
                        contributeArticle(itemHolder, data, position);
                    } else {
                        applySerial(itemHolder, data, position);
                    }
                    break;
                case R.id.layout_status:
                    // The icon is only made visible for rows bound with flag 1, so the menu only
                    // opens on rows that show the included status.
                    if (itemHolder.statusIcon.getVisibility() == View.VISIBLE) {
                        showPopupMenu(itemHolder, data, position, themeMode);
                    }
                    break;

                default:
                    // Any other view id opens the serial detail page with the blog uid and the
                    // class id as a string.
                    ActivityNavigator.startSerialDetail(activity, data.getBlog_uid(), String.valueOf(data.getClass_id()));
                    break;
            }
        }
    }

    /**
     * Builds the one-entry popup menu. Its entry relabels the row's button, runs contributeArticle
     * for the same record and position, then dismisses whichever window popupWindow holds at that
     * moment.
     */
    private View createPopupView(ItemViewHolder holder, final UserSerial data, final int position, int mode) {
        View popup = LayoutInflater.from(activity).inflate(R.layout.popup_reader_contribute_more, null);
        TextView deleteView = (TextView) popup.findViewById(R.id.delete_theme_article);
        // Mode 1 selects the night background and text color; any other mode uses the day ones.
        if (mode == 1) {
            deleteView.setBackgroundResource(R.mipmap.ab_common_menu_item_night);
            deleteView.setTextColor(activity.getResources().getColor(R.color.c_333333_night));
        } else {
            deleteView.setBackgroundResource(R.mipmap.ab_common_menu_item);
            deleteView.setTextColor(activity.getResources().getColor(R.color.c_333333));
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    holder.contributeButton.setText(R.string.contribute_included);
                    contributeArticle(holder, data, position);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        };
        popup.findViewById(R.id.delete_theme_article).setOnClickListener(listener);
        return popup;
    }

    /**
     * Sends the article to the serial with the opposite is_include value and, on success, flips
     * the record and updates classId. Example: with is_include 1 the request sends 2; on success
     * classId becomes "0", the event carries "0", is_include becomes 2 and the row rebinds. With
     * is_include 2 the request sends 1 and classId becomes the serial's class id.
     */
    private void contributeArticle(final ItemViewHolder holder, final UserSerial data, final int position) {
        // Called with true before the request; the callbacks call it with false when a failure or
        // a DataSerialAddArticle response arrives.
        holder.contributeButton.updateUI(true, true);
        if (addArticleRequest == null) {
            addArticleRequest = new SerialArticleAddRequest();
        }
        // is_include 1 means the article is already in this serial; the request toggles it
        addArticleRequest.addArticleToSerial(new SerialArticleAddRequest.SerialArticleAddCallback(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataSerialAddArticle) {
                    DataSerialAddArticle dataResponse = (DataSerialAddArticle) result;
                    holder.contributeButton.updateUI(false, true);
                    if (dataResponse.isSucc()) {
                        // is_include is read here before it is flipped below, so classId reflects
                        // the state the request was sent for.
                        if (data.getIs_include() == 1) {
                            classId = "0";
                        } else {
                            classId = String.valueOf(data.getClass_id());
                        }
                        // Posted after classId changes, so subscribers such as the list fragment
                        // receive the new id.
                        de.greenrobot.event.EventBus.getDefault().post(new ArticleSerialChangeEvent(classId));
                        if (data.getIs_include() == 1) {
                            data.setIs_include(2);
                            // Only this position is rebound, but classId is adapter-wide, so other
                            // rows pick up the new value only when they are bound again.
                            notifyItemChanged(position);
                        } else {
                            data.setIs_include(1);
                            notifyItemChanged(position);
                        }
                    } else {
                        // An unsuccessful response leaves the record and classId as they were and
                        // shows the server message.
                        ToastUtils.show(activity, dataResponse.getMsg());
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataSerialAddArticle> response) {
                holder.contributeButton.updateUI(false, true);
                ToastUtils.show(activity, response.getTag());
            }
        }, String.valueOf(data.getClass_id()), articleId, data.getIs_include() == 1 ? 2 : 1);
    }

    /**
     * Requests an edit of the serial and, when the server reports success, sets serial_is_finished
     * to "1", so the next button click on that row takes the contribution path.
     */
    private void applySerial(final ItemViewHolder holder, final UserSerial data, final int position) {
        holder.contributeButton.updateUI(true, true);
        if (applyRequest == null) {
            applyRequest = new SerialEditRequest();
        }
        // Only the class id and the two trailing "1" values are filled in; the four other text
        // fields are sent as empty strings.
        applyRequest.requestEdit(new SerialEditRequest.SerialEditCallback(TAG) {
            @Override
            public void onRequestSucc(Object result) {
                if (result instanceof DataSerialApply && ((DataSerialApply) result).isSucc()) {
                    data.setSerial_is_finished("1");
                    notifyItemChanged(position);
                }
                // Runs on every success callback, whether or not the edit succeeded, so
                // updateUI(false, true) follows every response.
                holder.contributeButton.updateUI(false, true);
            }

            @Override
            public void onRequestFail(ResponseResult<DataSerialApply> response) {
                holder.contributeButton.updateUI(false, true);
                ToastUtils.show(activity, response.getTag());
            }
        }, String.valueOf(data.getClass_id()), "", "", "", "", "1", "1");
    }


    /**
     * Shows the popup as a focusable window placed relative to the row's status layout;
     * popupWindow is replaced on each call.
     */
    private void showPopupMenu(final ItemViewHolder holder, final UserSerial data, final int position, int mode) {
        View parent = holder.statusLayout;
        View popupView = createPopupView(holder, data, position, mode);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older platform versions a PopupWindow only closes on outside touches when it has a
        // background, hence the empty ColorDrawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // Shifts the position 200 pixels left and 80 pixels up from the status layout's top-left
        // corner in window coordinates; a layout at (900, 500) puts the popup at (700, 420).
        location[0] -= 200;
        location[1] -= 80;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {
        UserSerial data = getItem(position);
        if (data == null) {
            return;
        }
        int flag = data.getIs_include();
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Without a class id only the serial's own status is shown
            if (TextUtils.isEmpty(classId)) {
                itemHolder.contributeButton.setVisibility(View.GONE);
                itemHolder.statusText.setText("");
                // When both conditions hold, the auditing text set below wins because it is
                // applied last.
                if ("2".equals(data.getSerial_is_finished())) {
                    itemHolder.statusText.setText(R.string.finished);
                    itemHolder.statusText.setTextColor(textColor4);
                }
                if ("3".equals(data.getSerial_check_status())) {
                    itemHolder.statusText.setText(R.string.auditing);
                    itemHolder.statusText.setTextColor(textColor4);
                }
                itemHolder.statusIcon.setVisibility(View.GONE);
                itemHolder.statusLayout.setVisibility(View.VISIBLE);
            } else {
                // Class id "0" forces flag 2, so every row shows the button whatever its
                // is_include. For example, after a removal posts "0", a row with is_include 1
                // rebinds with the button.
                if ("0".equals(classId)) {
                    flag = 2;
                }
                // Flag 1 shows the included status with the menu icon, and that icon is what makes
                // the status layout clickable.
                if (flag == 1) {
                    itemHolder.contributeButton.setVisibility(View.GONE);
                    itemHolder.statusLayout.setVisibility(View.VISIBLE);
                    itemHolder.statusIcon.setVisibility(View.VISIBLE);
                    itemHolder.statusText.setText(R.string.contribute_status_1);
                    itemHolder.statusText.setTextColor(textColor2);
                    itemHolder.statusIcon.setImageResource(themeMode == 0
                            ? R.mipmap.reader_more_default : R.mipmap.reader_more_default_night);
                } else if (flag == 2) {
                    itemHolder.contributeButton.setVisibility(View.VISIBLE);
                    itemHolder.statusLayout.setVisibility(View.GONE);
                    itemHolder.contributeButton.setTextOnColor(attentionTextColor);
                    itemHolder.contributeButton.setBackgroundResource(
                            themeMode == 0 ?
                                    R.drawable.attention_bg_select : R.drawable.attention_bg_select_night);

                    // The label follows the same serial_is_finished check as the click handler:
                    // "1" gets the contribution label, anything else the reopen string.
                    if ("1".equals(data.getSerial_is_finished())) {
                        itemHolder.contributeButton.setText(R.string.contribute_included);
                    } else {
                        itemHolder.contributeButton.setText(R.string.reopen);
                    }
                }
            }

            itemHolder.myThemeLayout.setBackgroundColor(groundColor);
            itemHolder.dividerLine.setBackgroundColor(dividerColor);
            itemHolder.titleView.setText(data.getSerial_title());
            itemHolder.titleView.setTextColor(textColor1);
            itemHolder.contentText.setText(Html.fromHtml(data.getContent(activity)));

            // The cover loads through Glide with a placeholder matching the theme and the shared
            // rounded-corner transformation; dontAnimate skips the fade when the image arrives.
            glideManager.load(data.getSerial_pic())
                    .placeholder(themeMode == 0 ?
                            R.mipmap.default_icon_for_theme_avatar_small
                            : R.mipmap.default_icon_for_theme_avatar_small_night)
                    .bitmapTransform(cornerTransform)
                    .dontAnimate()
                    .into(itemHolder.avatarView);

            // In night mode the cover is dimmed with the inherited imgAlpha.
            if (themeMode == 1) {
                itemHolder.avatarView.setAlpha(imgAlpha);
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {

    }

    /**
     * Calls initThemeMode before notifyDataSetChanged, so every row rebinds with the colors and
     * images of the new mode.
     */
    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        initThemeMode(activity, themeMode);
        notifyDataSetChanged();
    }

    /**
     * Only replaces the ids; rows keep their current look until they are bound again.
     */
    public void updateParams(String classId, String articleId) {
        this.classId = classId;
        this.articleId = articleId;
    }

    /**
     * Looks up the row's views once per holder, so binding does no repeated lookups.
     */
    static class ItemViewHolder extends BaseViewHolder {
        private View myThemeLayout;
        private View dividerLine;
        private ImageView avatarView;
        private TextView statusText;
        private ImageView statusIcon;
        private View statusLayout;
        private ProgressView contributeButton;
        private TextView titleView;
        private TextView contentText;

        public ItemViewHolder(View itemView, ViewHolderClickListener listener) {
            super(itemView, listener);
            myThemeLayout = itemView.findViewById(R.id.my_theme_layout);
            dividerLine = itemView.findViewById(R.id.divider_line);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            statusIcon = (ImageView) itemView.findViewById(R.id.img_status);
            statusLayout = itemView.findViewById(R.id.layout_status);
            contributeButton = (ProgressView) itemView.findViewById(R.id.tv_contribute_go);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);

            // The button and the status layout report clicks to this holder, and
            // holderOnClickListener switches on their ids.
            contributeButton.setOnClickListener(this);
            statusLayout.setOnClickListener(this);

        }
    }
}
