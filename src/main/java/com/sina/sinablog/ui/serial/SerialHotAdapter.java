/*
 * Renders a ranked list of serials: one header row sits at adapter position 0, and every later
 * position p shows data item p-1 with a "TOP.p" badge. initThemeMode stores per-theme icons,
 * colors and backgrounds in fields, and handlerViewHolder applies them together with color fields
 * from the base adapter. Clicks from the holders come back to holderOnClickListener. It opens a
 * user page, a tag category or the serial detail. For the follow button it sends a follow or
 * unfollow request through toggleAttention. A successful response flips the item's is_attention
 * flag in place, posts an AttentionStateSerialEvent on the default EventBus and rebinds the row.
 */
package com.sina.sinablog.ui.serial;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.event.AttentionStateSerialEvent;
import com.sina.sinablog.models.jsondata.serial.DataSerialFollow;
import com.sina.sinablog.models.jsonui.serial.SerialHot;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialFollowRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.TimeFormatUtils;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Implements the holder click listener so that every HotViewHolder and HotHeaderViewHolder reports
 * its clicks back to this adapter.
 */
public class SerialHotAdapter extends BaseRecyclerAdapter<BaseViewHolder,SerialHot> implements BaseViewHolder
        .ViewHolderClickListener {
    
    /**
     * The same tag is passed to every follow callback this adapter creates.
     */
    private static final String requestTag = "m";
    /**
     * Returned only for position 0; every other position keeps the base adapter's view type and
     * gets a HotViewHolder.
     */
    private static final int TYPE_HEADER = 2;
    /**
     * Created on the first follow click and reused for every later request.
     */
    private SerialFollowRequest attentionRequest;
    private Context context;
    protected RequestManager glideManager;
    protected Transformation roundedTransform;
    /**
     * Only themeMode 0 and 1 assign the fields from here to roundFrameRes; any other mode leaves
     * their previous values, which are 0 if never set.
     */
    private int authorIconRes;
    private int readIconRes;
    private int tagIconRes;
    private int avatarPlaceholderRes;
    private int descTextColor;
    private int topTextColor;
    private int topBgRes;
    private int topBgRes2;
    private int roundFrameRes;


    public SerialHotAdapter(Context context, int themeMode) {
        super(context, themeMode);
        this.context = context;
        // Image loads go through a manager bound to this context, so they follow its lifecycle.
        glideManager = Glide.with(context);
        // A single rounded-corner transformation (radius 8, margin 0) is shared by every cover
        // load.
        roundedTransform = new RoundedCornersTransformation(context, 8, 0);
    }
    
    
    /**
     * The header row only needs its divider, which is recolored on each bind.
     */
    static class HotHeaderViewHolder extends BaseViewHolder {
        View dividerLine;

        public HotHeaderViewHolder(View itemView, ViewHolderClickListener viewHolderClickListener) {
            super(itemView, viewHolderClickListener);
            dividerLine = itemView.findViewById(R.id.divider_line);
        }
    }
    
    /**
     * Holds every view of a ranked row, so a bind only sets values and does no lookups.
     */
    static class HotViewHolder extends BaseViewHolder {
        ImageView cover;
        View coverFrame;
        ImageView authorIcon;
        ImageView readIcon;
        ImageView tagIcon;
        TextView topNum;
        TextView titleText;
        TextView tagText;
        TextView authorText;
        TextView descText;
        TextView readNumText;
        View dividerLine;
        ProgressView attentionView;

        public HotViewHolder(View itemView, ViewHolderClickListener viewHolderClickListener) {
            super(itemView, viewHolderClickListener);
            cover = (ImageView) itemView.findViewById(R.id.iv_serial_pic);
            coverFrame = itemView.findViewById(R.id.round_corner_frame);
            authorIcon = (ImageView) itemView.findViewById(R.id.iv_serial_author);
            readIcon = (ImageView) itemView.findViewById(R.id.iv_read_num);
            tagIcon = (ImageView) itemView.findViewById(R.id.iv_serial_tag);
            topNum = (TextView) itemView.findViewById(R.id.tv_top_num);
            titleText = (TextView) itemView.findViewById(R.id.tv_serial_title);
            tagText = (TextView) itemView.findViewById(R.id.tv_serial_tag);
            authorText = (TextView) itemView.findViewById(R.id.tv_serial_author);
            descText = (TextView) itemView.findViewById(R.id.tv_serial_desc);
            readNumText = (TextView) itemView.findViewById(R.id.tv_read_num);
            dividerLine = itemView.findViewById(R.id.divider_line);
            attentionView = (ProgressView) itemView.findViewById(R.id.attention_operation);
            

            // The icon and the text are both registered, so a tap on either one reaches the same
            // case in holderOnClickListener.
            authorIcon.setOnClickListener(this);
            authorText.setOnClickListener(this);

            tagIcon.setOnClickListener(this);
            tagText.setOnClickListener(this);
            
            attentionView.setOnClickListener(this);
            
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View holderView, int viewType) {
        // The view type comes from getItemViewType, so only the header type gets the header holder
        // and every other type gets a HotViewHolder.
        if (viewType == TYPE_HEADER) {
            return new HotHeaderViewHolder(holderView, this);
        }
        return new HotViewHolder(holderView, this);
    }

    @Override
    public int getDataSize() {
        // The extra slot is the header. For example, 10 serials give 11 rows, and the header is at
        // position 0.
        return getRealDataSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == TYPE_HEADER) {
            return R.layout.item_serial_hot_header;
        }
        return R.layout.item_serial_hot;
    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {

        if (holder instanceof HotViewHolder) {
            HotViewHolder viewHolder = (HotViewHolder) holder;
            // The header shifts data by one, so position 1 reads item 0. On a null item the holder
            // keeps whatever it showed before.
            SerialHot serialItem = getItem(position - 1);
            if (serialItem == null) {
                return;
            }
            
            // Because the header takes position 0, the adapter position is the rank itself:
            // position 1 shows "TOP.1".
            viewHolder.topNum.setText("TOP." + String.valueOf(position));
            viewHolder.topNum.setTextColor(topTextColor);
            // Ranks 1 to 3 get the first badge background, and rank 4 and below get the second.
            viewHolder.topNum.setBackgroundResource(position <= 3 ? topBgRes : topBgRes2);
            viewHolder.titleText.setText(serialItem.getSerial_title());
            viewHolder.titleText.setTextColor(textColor1);
            viewHolder.descText.setText(serialItem.getSerial_description());
            viewHolder.descText.setTextColor(descTextColor);
            int readNum = serialItem.getSerial_readers_number();
            // A reader count of 0 is shown as 1; any other count is formatted as it is.
            viewHolder.readNumText.setText(TimeFormatUtils.formatCount(readNum == 0 ? 1 : readNum));
            viewHolder.readNumText.setTextColor(textColor4);
            
            //没有标签则隐藏
            if (TextUtils.isEmpty(serialItem.getTag_name()) || "49".equals(serialItem.getTag_id())) {
                // The tag icon and text are hidden together when the tag name is empty or the tag
                // id is "49". Holders are recycled, so the else branch must make both visible
                // again.
                viewHolder.tagText.setVisibility(View.GONE);
                viewHolder.tagIcon.setVisibility(View.GONE);
                
            } else {
                viewHolder.tagText.setVisibility(View.VISIBLE);
                viewHolder.tagIcon.setVisibility(View.VISIBLE);
                viewHolder.tagText.setText(serialItem.getTag_name());
                viewHolder.tagText.setTextColor(textColor4);
                viewHolder.tagIcon.setImageResource(tagIconRes);
            }
            
            viewHolder.authorText.setText(serialItem.getSerial_author_nick());
            viewHolder.authorText.setTextColor(textColor4);
            viewHolder.authorIcon.setImageResource(authorIconRes);
            viewHolder.readIcon.setImageResource(readIconRes);
            
            // No fade animation is used, and the placeholder shows until the rounded cover is
            // ready.
            glideManager.load(serialItem.getSerial_pic())
                    .placeholder(avatarPlaceholderRes)
                    .bitmapTransform(roundedTransform)
                    .dontAnimate()
                    .into(viewHolder.cover);
            // Alpha and frame are reapplied on every bind, because a recycled holder may still
            // carry another theme's values.
            viewHolder.cover.setAlpha(imgAlpha);
            viewHolder.coverFrame.setBackgroundResource(roundFrameRes);
            viewHolder.dividerLine.setBackgroundColor(dividerColor);

            //关注组件
            viewHolder.attentionView.setTextOn(context.getString(R.string.add_attention));
            viewHolder.attentionView.setTextOff(context.getString(R.string.allready_attention));
            // Only is_attention == 1 counts as followed; 2 is the value toggleAttention stores on
            // unfollow. The first argument is false here and true while a request is in flight.
            viewHolder.attentionView.updateUI(false, serialItem.getIs_attention() == 1);
            viewHolder.attentionView.setmIconAdd(attentionAddIcon);
            viewHolder.attentionView.setTextOnColor(attentionTextColor);
            viewHolder.attentionView.setTextOffColor(R.color.c_666666);
            viewHolder.attentionView.setBackgroundResource(attentionResId);
            
        } else if (holder instanceof HotHeaderViewHolder) {
            ((HotHeaderViewHolder) holder).dividerLine.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void initThemeMode(Context context, int themeMode) {
        super.initThemeMode(context, themeMode);

        // Mode 0 selects the *_day resources and mode 1 the *_night ones.
        switch (themeMode) {
            case 0: {
                authorIconRes = R.mipmap.serial_item_author_day;
                readIconRes = R.mipmap.serial_item_read_day;
                tagIconRes = R.mipmap.serial_item_tag_day;
                avatarPlaceholderRes = R.mipmap.default_icon_for_theme_avatar_big;
                // These copy the base fields' current values. Later changes to textColor1 or
                // groundColor are not picked up until this method runs again.
                descTextColor = textColor1;
                topTextColor = groundColor;
                topBgRes = R.drawable.text_serial_top_bg;
                topBgRes2 = R.drawable.text_serial_top_bg2;
                roundFrameRes = R.drawable.round_corners_frame;
                break;
            }
            case 1: {
                authorIconRes = R.mipmap.serial_item_author_night;
                readIconRes = R.mipmap.serial_item_read_night;
                tagIconRes = R.mipmap.serial_item_tag_night;
                avatarPlaceholderRes = R.mipmap.default_icon_for_theme_avatar_big_night;
                descTextColor = textColor2;
                // The night badge text uses a fixed color instead of a base theme field.
                topTextColor = 0xff999999;
                topBgRes = R.drawable.text_serial_top_bg_night;
                topBgRes2 = R.drawable.text_serial_top_bg_night2;
                roundFrameRes = R.drawable.round_corners_frame_night;
                break;
            }
        }
    }

    @Override
    public void holderOnClickListener(View view, BaseViewHolder holder, int position) {
        if (holder instanceof HotViewHolder) {
            final HotViewHolder hotViewHolder = (HotViewHolder) holder;
            // Same header offset as in binding: position p maps to item p-1.
            final SerialHot serialItem = getItem(position - 1);
            if (serialItem == null) {
                return;
            }
            int id = view.getId();
            // Only the author, tag and follow views are matched by id; every other view id that
            // reaches here falls to the default case.
            switch (id) {
                case R.id.iv_serial_author:
                case R.id.tv_serial_author:
                    ActivityNavigator.startUserCenter(context, serialItem.getBlog_uid());
                    break;

                case R.id.iv_serial_tag:
                case R.id.tv_serial_tag:
                    ActivityNavigator.startSerialClassified(context, serialItem.getTag_id(), serialItem.getTag_name());
                    break;

                case R.id.attention_operation:

                    // Guests are sent to login, tagged with this list as the source, and no
                    // request is made.
                    if (LoginManager.getInstance().isGuest()) {
                        ActivityNavigator.startLoginWithSource(context, false,
                                "FROM_SERIAL_HOTLIST_ADAPTER");
                        return;
                    }
                    
                    // The event is chosen by the state before the toggle. Its class_id parameter
                    // joins uid and class id, for example uid 12 and class 5 give "12_5".
                    if (serialItem.getIs_attention() != 1) {
                        BlogApplication.sinaLogger.logEvent("", "", "BS_DISCOVERY_SERIAL_RANK_ATTENTION_CLICK", null);
                        BlogApplication.sinaLogger.logEvent("fx_lz_ph", "", "BS_SERIAL_ATTENTION_ALL_CLICK", new String[][]{
                                {"class_id", serialItem.getBlog_uid() + "_" + serialItem.getClass_id()}});
                    } else {
                        BlogApplication.sinaLogger.logEvent("fx_lz_ph", "", "BS_ATT_SERL_CNL_CLK", new String[][]{
                                {"class_id", serialItem.getBlog_uid() + "_" + serialItem.getClass_id()}});
                    }
                    
                    toggleAttention(hotViewHolder, serialItem, position);

                    break;
                default:
                    // Any other clicked view opens the serial detail.
                    ActivityNavigator.startSerialDetail(context, serialItem.getBlog_uid(), serialItem.getClass_id());
                    break;

            }
        }
    }

    /**
     * Long clicks are ignored.
     */
    @Override
    public void holderOnLongClickListener(View view, BaseViewHolder holder, int position) {
    }
    
    /**
     * 关注或取消关注
     */
    private void toggleAttention(final HotViewHolder holder, final SerialHot item, final int position) {
        // A followed item (is_attention == 1) sends type 2; any other value, including 2 or 0,
        // sends type 1.
        boolean isAttention = item.getIs_attention() == 1;
        int type;
        if (isAttention) {
            type = 2;
        } else {
            type = 1;
        }
        // Switches the button to its in-progress state until one of the callbacks restores it.
        holder.attentionView.updateUI(true, true);

        if (attentionRequest == null) {
            attentionRequest = new SerialFollowRequest();
        }

        // The callback captures this holder, item and position, and the request is made with the
        // item's blog uid, class id and type.
        attentionRequest.addDelAttentionSerial(new SerialFollowRequest.SerialFollowCallback(requestTag) {

            @Override
            public void onRequestSucc(Object o) {

                // Only a DataSerialFollow that reports success changes state. Anything else only
                // restores the button from the unchanged flag.
                if (o instanceof DataSerialFollow && ((DataSerialFollow) o).isSucc()) {

                    // The flip reads the item's value when the response arrives: 1 becomes 2 and
                    // the local follow record is deleted, and any other value becomes 1.
                    if (item.getIs_attention() == 1) {
                        item.setIs_attention(2);
                        
                        SerialAttentionDb.deleteAttention(item.getBlog_uid(), item.getClass_id());

                    } else {
                        item.setIs_attention(1);
                    }
                    // Posts +1 for a new follow and -1 for an unfollow, tagged with the logged-in
                    // uid.
                    EventBus.getDefault().post(new AttentionStateSerialEvent(BlogApplication.getInstance().getLoginUid(),
                            item.getIs_attention() == 1 ? 1 : -1));

                    holder.attentionView.updateUI(false, item.getIs_attention() == 1);

                    // Rebinds the row so that every view reflects the new flag.
                    notifyItemChanged(position);
                } else {
                    holder.attentionView.updateUI(false, item.getIs_attention() == 1);
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataSerialFollow> apiResponse) {
                // On failure the button returns to the unchanged state, and the response tag is
                // shown as a toast.
                holder.attentionView.updateUI(false, item.getIs_attention() == 1);
                ToastUtils.makeShortToast(context, apiResponse.getTag());
            }
        }, item.getBlog_uid(), item.getClass_id(), type);

    }
}
