/*
 * Renders a quality-topic detail page as one vertical list: a header, an introduction, one row per
 * content module, an optional views row, an optional vote row and a bottom bar with subscribe and
 * share. setDetail splits a QualityDetail into the fields that getItemCount and getItemViewType
 * turn into positions. Each module row hosts its own nested adapter, cached per outer position in
 * holderAdapters, so a page appended later can be announced as an insertion. Colors and drawables
 * are picked once by applyTheme and read by every bind. Taps become network requests, navigation
 * calls or EventBus events; the subscribe and vote flows run through separate listener and
 * callback classes that read and write this adapter's package-visible fields.
 */
package com.sina.sinablog.ui.quality;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.database.QualityDetailDao;
import com.sina.sinablog.models.event.DoLoginEvent;
import com.sina.sinablog.models.event.QualityDataLoadEvent;
import com.sina.sinablog.models.event.QualityShareEvent;
import com.sina.sinablog.models.jsondata.quality.DataDoViews;
import com.sina.sinablog.models.jsonui.quality.QualityDetail;
import com.sina.sinablog.models.jsonui.quality.QualityDetailIntroduction;
import com.sina.sinablog.models.jsonui.quality.QualityDetailModule;
import com.sina.sinablog.models.jsonui.quality.QualityDetailViews;
import com.sina.sinablog.models.jsonui.quality.QualityDetailVote;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.quality.ChannelSubscribeRequest;
import com.sina.sinablog.network.quality.FocusPointRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.guide2.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions follow a fixed order: 0 is the header, 1 the introduction, then one row per module,
 * then the views row, the vote row and the bottom bar for whichever of those exist.
 */
public class QualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; MODULE1
     * to MODULE4 match module type strings "0", "1", "5" and "6" in that order.
     */
    private static final int VIEW_TYPE_TOP = 0;

    private static final int VIEW_TYPE_INTRODUCTION = 1;

    private static final int VIEW_TYPE_MODULE1 = 2;

    private static final int VIEW_TYPE_MODULE2 = 3;

    private static final int VIEW_TYPE_MODULE3 = 4;

    private static final int VIEW_TYPE_MODULE4 = 5;

    private static final int VIEW_TYPE_VIEWS = 6;

    private static final int VIEW_TYPE_VOTE = 7;

    private static final int VIEW_TYPE_BOTTOM = 8;

    /**
     * Article type for which a module item opens the picture reader instead of the page reader.
     */
    private static final String ARTICLE_TYPE_SPECIAL = "3";

    /**
     * 主题 0：白天模式 1：夜间模式
     */
    private int theme;

    /**
     * This and the color and drawable fields below are filled only by applyTheme, and theme is set
     * only in the constructor, so they stay fixed for the adapter's life.
     */
    private int backgroundColor;

    private int introBackground;

    private int primaryTextColor;

    private int secondaryTextColor;

    private int titleTextColor;

    private int countTextColor;

    private int hintTextColor;

    private int voteButtonTextColor;

    private int subtitleColor;

    /**
     * Package-visible because VoteCallback greys the vote button with it after a vote is
     * submitted.
     */
    int disabledTextColor;

    private int dividerColor;

    /**
     * Alpha for every cover image: 1 in the day theme and below 1 in the night theme, so pictures
     * appear dimmer.
     */
    private float imageAlpha;

    /**
     * roundCornerFrame goes on Module1 and Module2 items, roundCornerFrame2 on Module3 items.
     */
    private int roundCornerFrame;

    private int roundCornerFrame2;

    private int separatorDecor;

    private int bottomIconSelector;

    private int subscribeBackground;

    private int linkIcon;

    private int commentIcon;

    private int voteItemBackground;

    private int voteButtonBackground;

    private int moreBackground;

    private int moduleDot;

    private int moduleDotStroke;

    private int likeIcon;

    private int dislikeIcon;

    /**
     * Package-visible so SubscribeClickListener can read the introduction id from it.
     */
    QualityDetail detail;

    /**
     * Package-visible because the subscribe callbacks flip its subscribed flag; the bottom bar
     * reads that flag on its next bind.
     */
    QualityDetailIntroduction introduction;

    /**
     * Replaced wholesale by setDetail; getItemCount calls size() on it unconditionally, so the
     * detail must supply a non-null list.
     */
    private List<QualityDetailModule> modules = new ArrayList<>();

    private QualityDetailViews views;

    /**
     * Built on the first bind of the views row and kept; later binds feed it the current views
     * object and redraw it entirely.
     */
    private ViewsAdapter viewsAdapter;

    /**
     * Package-visible: VoteClickListener reads the survey id from it, and VoteCallback writes
     * vote_code and option counts back so a later bind shows the submitted state.
     */
    QualityDetailVote vote;

    /**
     * Nested adapters keyed by outer position. A module row bound again at the same position gets
     * the same adapter back, which lets onBindViewHolder announce a newly loaded page as an
     * insertion instead of rebuilding the list.
     */
    private Map<Integer, ModuleAdapter> holderAdapters = new HashMap<>();

    /**
     * Circle-crop transformation from the glide-transformations library, built on Glide's bitmap
     * pool and shared by every avatar in the views list.
     */
    private com.bumptech.glide.load.Transformation roundTransform;

    /**
     * One request object serves every like and dislike tap in the views list.
     */
    private FocusPointRequest viewRequest;

    /**
     * Tag handed to every request callback created here and in SubscribeClickListener.
     */
    static final String REQUEST_TAG = "a";

    /**
     * Created lazily by SubscribeClickListener on its first tap by a logged-in user, then reused.
     */
    ChannelSubscribeRequest subscribeRequest;

    /**
     * Used for inflation, image loading and navigation; the subscribe callbacks cast it to
     * QualityDetailActivity, so it has to be that activity.
     */
    Context context;

    /**
     * detail must not be null, since setDetail reads its parts directly; setDetail runs first so
     * the row counts exist before anything else is set up.
     */
    public QualityAdapter(Context context, int theme, QualityDetail detail) {
        this.context = context;
        this.theme = theme;
        setDetail(detail);
        applyTheme();
        roundTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(context).getBitmapPool());
        viewRequest = new FocusPointRequest();
    }

    /**
     * Theme 0 selects day colors and drawables, theme 1 night ones. Any other value leaves every
     * field at its Java default, so colors and resource ids are 0 and imageAlpha is 0.
     */
    private void applyTheme() {
        switch (theme) {
            case 0:
                backgroundColor = 0xffffffff;
                introBackground = R.drawable.quality_detail_introduction_bg;
                primaryTextColor = 0xff333333;
                secondaryTextColor = 0xff999999;
                titleTextColor = 0xffffffff;
                countTextColor = 0xff666666;
                hintTextColor = 0xffff7043;
                voteButtonTextColor = 0xffffffff;
                subtitleColor = 0xff999999;
                disabledTextColor = 0xffffffff;
                dividerColor = 0xffededed;
                imageAlpha = 1f;
                roundCornerFrame = R.drawable.round_corners_frame;
                roundCornerFrame2 = R.drawable.round_corners_frame2;
                separatorDecor = R.drawable.quality_detail_introduction_separator_decor;
                bottomIconSelector = R.drawable.quality_detail_bottom_icon_selector;
                subscribeBackground = R.drawable.quality_detail_subscribe_bg;
                linkIcon = R.mipmap.quality_detail_link;
                commentIcon = R.mipmap.quality_detail_module_cmt;
                voteItemBackground = R.drawable.quality_detail_vote_item_bg;
                voteButtonBackground = R.drawable.quality_detail_vote_button_bg;
                moreBackground = R.drawable.quality_detail_more_bg;
                moduleDot = R.drawable.quality_detail_module_dot;
                moduleDotStroke = R.drawable.quality_detail_module_dot_stroke;
                likeIcon = R.drawable.quality_detail_like;
                dislikeIcon = R.drawable.quality_detail_dislike;
                break;
            case 1:
                backgroundColor = 0xff191919;
                introBackground = R.drawable.quality_detail_introduction_bg_night;
                primaryTextColor = 0xff808080;
                secondaryTextColor = 0xff555555;
                titleTextColor = 0xff999999;
                countTextColor = 0xff666666;
                hintTextColor = 0xffa34424;
                voteButtonTextColor = 0xff999999;
                subtitleColor = 0xff999999;
                disabledTextColor = 0xff555555;
                dividerColor = 0xff262626;
                imageAlpha = 0.6652174f;
                roundCornerFrame = R.drawable.round_corners_frame_night;
                roundCornerFrame2 = R.drawable.round_corners_frame2_night;
                separatorDecor = R.drawable.quality_detail_introduction_separator_decor_night;
                bottomIconSelector = R.drawable.quality_detail_bottom_icon_selector_night;
                subscribeBackground = R.drawable.quality_detail_subscribe_bg_night;
                linkIcon = R.mipmap.quality_detail_link_night;
                commentIcon = R.mipmap.quality_detail_module_cmt_night;
                voteItemBackground = R.drawable.quality_detail_vote_item_bg_night;
                voteButtonBackground = R.drawable.quality_detail_vote_button_bg_night;
                moreBackground = R.drawable.quality_detail_more_bg_night;
                moduleDot = R.drawable.quality_detail_module_dot_night;
                moduleDotStroke = R.drawable.quality_detail_module_dot_stroke_night;
                likeIcon = R.drawable.quality_detail_like_night;
                dislikeIcon = R.drawable.quality_detail_dislike_night;
                break;
            default:
                break;
        }
    }

    /**
     * Only copies references. The caller still has to notify the adapter, and nested module
     * adapters in holderAdapters keep their old module until a rebind hands them the new one
     * through setModule.
     */
    public synchronized void setDetail(QualityDetail detail) {
        this.detail = detail;
        this.introduction = detail.getIntroduction();
        this.modules = detail.getModules();
        this.views = detail.getViews();
        this.vote = detail.getVote();
    }

    /**
     * Counts the two fixed rows (header and introduction), one row per module, one each for views
     * and vote when present, and the bottom bar only when at least one of those sections exists.
     * Example: 3 modules with views and no vote gives 3 + 2 + 1 + 0 + 1 = 7; with no modules,
     * views or vote the list has only the 2 fixed rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count += modules.size() + 2;
        if (views != null) {
            count += 1;
        }
        if (vote != null) {
            count += 1;
        }
        if (modules.size() > 0 || views != null || vote != null) {
            count += 1;
        }
        return count;
    }

    /**
     * Has to mirror the order counted in getItemCount; a position that matches nothing falls
     * through to the header type, which binds no data.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_TOP;
        }
        if (position == 1) {
            return VIEW_TYPE_INTRODUCTION;
        }
        // Positions 2 through 2 + modules.size() - 1 are modules, mapped by the module's type
        // string. Any other type string gets the header type, so that module row shows no data.
        if (modules.size() > 0 && position - 2 < modules.size()) {
            switch (modules.get(position - 2).getType()) {
                case "0":
                    return VIEW_TYPE_MODULE1;
                case "1":
                    return VIEW_TYPE_MODULE2;
                case "5":
                    return VIEW_TYPE_MODULE3;
                case "6":
                    return VIEW_TYPE_MODULE4;
                default:
                    return VIEW_TYPE_TOP;
            }
        } else {
            // After the modules each optional section shifts the next offset by one. Example with
            // 3 modules, views and vote: views at 5, vote at 6, bottom at 7; without views, vote
            // moves to 5 and bottom to 6.
            if (views != null && position == 2 + modules.size()) {
                return VIEW_TYPE_VIEWS;
            }
            if (vote != null && position == 2 + modules.size() + (views != null ? 1 : 0)) {
                return VIEW_TYPE_VOTE;
            }
            if ((modules.size() > 0 || vote != null || views != null) && position == 2 + modules.size() + (views != null ? 1 : 0) + (vote == null ? 0 : 1)) {
                return VIEW_TYPE_BOTTOM;
            }
        }
        return VIEW_TYPE_TOP;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopViewHolder) {
            // 头部不需要绑定数据
        } else if (holder instanceof IntroductionViewHolder) {
            // Without an introduction the row keeps its inflated state and no theme is applied to
            // it.
            if (introduction == null) {
                return;
            }
            IntroductionViewHolder introductionHolder = (IntroductionViewHolder) holder;
            introductionHolder.rootView.setBackgroundResource(introBackground);
            introductionHolder.titleText.setTextColor(primaryTextColor);
            introductionHolder.descText.setTextColor(primaryTextColor);
            introductionHolder.separatorDecor.setBackgroundResource(separatorDecor);
            introductionHolder.titleText.setText(introduction.getTitle());
            introductionHolder.descText.setText(introduction.getSummary());
        } else if (holder instanceof ViewsViewHolder) {
            // This branch is tested before the ModuleViewHolder one because ViewsViewHolder
            // extends ModuleViewHolder; in the reverse order a views row would be bound as a
            // module.
            ViewsViewHolder viewsHolder = (ViewsViewHolder) holder;
            viewsHolder.rootView.setBackgroundColor(backgroundColor);
            viewsHolder.titleText.setTextColor(primaryTextColor);
            // Only one views row exists, so one nested adapter is enough; it is attached on the
            // first bind only.
            if (viewsAdapter == null) {
                viewsAdapter = new ViewsAdapter(views);
                viewsHolder.recyclerView.setAdapter(viewsAdapter);
            } else {
                viewsAdapter.updateViews(views);
                viewsAdapter.notifyDataSetChanged();
            }
            viewsHolder.titleText.setText("各方观点");
        } else if (holder instanceof ModuleViewHolder) {
            ModuleViewHolder moduleViewHolder = (ModuleViewHolder) holder;
            moduleViewHolder.rootView.setBackgroundColor(backgroundColor);
            moduleViewHolder.titleText.setTextColor(primaryTextColor);
            // The module index is the position minus the two fixed rows; example: position 4 binds
            // modules.get(2).
            QualityDetailModule module = modules.get(position - 2);
            // The lookup uses the outer position, not a module id.
            ModuleAdapter adapter = holderAdapters.get(position);
            // First bind at this position: the adapter class follows the holder subclass. Module1
            // and Module4 also receive the position for their load-more guard.
            if (adapter == null) {
                if (moduleViewHolder instanceof Module1ViewHolder) {
                    adapter = new Module1Adapter(module, position);
                } else if (moduleViewHolder instanceof Module2ViewHolder) {
                    adapter = new Module2Adapter(module);
                } else if (moduleViewHolder instanceof Module3ViewHolder) {
                    adapter = new Module3Adapter(module);
                } else if (moduleViewHolder instanceof Module4ViewHolder) {
                    adapter = new Module4Adapter(module, position);
                }
                moduleViewHolder.recyclerView.setAdapter(adapter);
                holderAdapters.put(position, adapter);
            } else {
                if (adapter instanceof Module1Adapter) {

                } else if (adapter instanceof Module4Adapter) {

                }
                // A repeated bind assumes the module list grew by one page of at most 5 items, the
                // page size the load-more taps request. The remainder of size / 5 gives the length
                // of the last page, and a remainder of 0 means a full page. Example: 8 items gives
                // 8 % 5 = 3, so 3 rows are inserted from index 5; 10 items gives 5 rows from index
                // 5.
                int count = module.getList().size() % 5;
                // 最近一次加载追加的条数
                int visualCount = count == 0 ? 5 : count;
                // Hands the adapter the current module before any notify call, so the notify sees
                // the grown list.
                adapter.setModule(module);
                // A recycled holder may show another row's adapter, so the cached one is attached.
                // In Module4Adapter each item's lines and dot depend on which item is last, so the
                // whole list is redrawn when it grows.
                if (moduleViewHolder.recyclerView.getAdapter() != adapter) {
                    moduleViewHolder.recyclerView.setAdapter(adapter);
                } else if (adapter instanceof Module4Adapter) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Clamped at 0 for short lists. Example: an empty list gives 0 % 5 = 0, so
                    // visualCount is 5, start is -5, and the insertion starts at 0.
                    int start = module.getList().size() - visualCount;
                    adapter.notifyItemRangeInserted(start < 0 ? 0 : start, visualCount);
                }
            }
            moduleViewHolder.titleText.setText(module != null ? module.getTitle() : "");
        } else if (holder instanceof VoteViewHolder) {
            VoteViewHolder voteHolder = (VoteViewHolder) holder;
            voteHolder.rootView.setBackgroundColor(backgroundColor);
            voteHolder.titleText.setText("投票");
            // The row shows the first question's description, so the vote content must hold at
            // least one question.
            voteHolder.descText.setText(vote.getContent().getQuestion().get(0).getDescription());
            voteHolder.titleText.setTextColor(primaryTextColor);
            voteHolder.descText.setTextColor(primaryTextColor);
            voteHolder.actionButton.setTextColor(titleTextColor);
            // Options accept taps only while vote_code is 0 or -1. VoteCallback sets it to 106
            // after a submission, and this bind then shows a greyed 已提交 button.
            boolean canSelect = vote.getVote_code() == 0 || vote.getVote_code() == -1;
            // Status "0" and "2" close the vote and "1" opens it. Any other status leaves the
            // button text and enabled state as the layout or an earlier bind left them.
            switch (vote.getSurvey().getStatus()) {
                case "0":
                case "2":
                    voteHolder.actionButton.setText("投票关闭");
                    voteHolder.actionButton.setEnabled(false);
                    voteHolder.actionButton.setTextColor(disabledTextColor);
                    break;
                case "1":
                    voteHolder.actionButton.setText(vote.getVote_code() == 106 ? "已提交" : "投票");
                    voteHolder.actionButton.setTextColor(vote.getVote_code() == 106 ? disabledTextColor : titleTextColor);
                    voteHolder.actionButton.setEnabled(canSelect);
                    break;
            }
            // Option views are rebuilt on every bind, so the old ones are removed first and the
            // holder's lists and running total start over.
            if (voteHolder.optionLayout.getChildCount() > 0) {
                voteHolder.optionLayout.removeAllViews();
            }
            final List<QualityDetailVote.ContentBean.AnswerBean> answerList = vote.getAnswerList();
            voteHolder.optionHolders.clear();
            // The total and the choice are counted again with the options rebuilt below.
            voteHolder.selectedViews.clear();
            voteHolder.selectedCount = 0;
            // Answer i is paired with getAnswerPercentList().get(i), so the percent list must be
            // at least as long as the answer list.
            for (int i = 0; i < answerList.size(); i ++) {
                View optionView = View.inflate(context, R.layout.item_quality_detail_module_vote_item, null);
                final VoteOptionHolder holder1 = new VoteOptionHolder(optionView);

                // With status "1" the percentages stay hidden while the user can still choose, and
                // show once choosing is no longer allowed.
                switch (vote.getSurvey().getStatus()) {
                    case "0":
                        holder1.optionLayout.setEnabled(false);
                        holder1.optionLayout.setClickable(false);
                        holder1.percentText.setVisibility(View.GONE);
                        break;
                    case "1":
                        holder1.optionLayout.setEnabled(canSelect);
                        holder1.optionLayout.setClickable(canSelect);
                        holder1.percentText.setVisibility(canSelect ? View.GONE:View.VISIBLE);
                        break;
                    case "2":
                        holder1.optionLayout.setEnabled(false);
                        holder1.optionLayout.setClickable(false);
                        holder1.percentText.setVisibility(View.VISIBLE);
                        break;
                }

                holder1.optionLayout.setBackgroundResource(voteItemBackground);
                holder1.optionText.setTextColor(countTextColor);
                holder1.percentText.setTextColor(hintTextColor);

                // Tags carry data to the click handler, buildAnswerJson and VoteCallback:
                // tag_first holds the answer id, tag_second its text and tag_third its current
                // vote count.
                holder1.optionLayout.setTag(R.id.tag_first, answerList.get(i).getId());
                holder1.optionLayout.setTag(R.id.tag_second, answerList.get(i).getDescription());
                // The count comes from a string, and selectedCount ends up as the sum of all
                // option counts, which VoteCallback uses as the denominator for local percentages.
                // Example: counts 3 and 1 give 4.
                int count = Integer.valueOf(vote.getAnswerPercentList().get(i).getNumber());
                voteHolder.selectedCount += count;
                holder1.optionLayout.setTag(R.id.tag_third, count);
                holder1.optionText.setText(answerList.get(i).getDescription());
                // The #.## pattern drops trailing zeros: 25.0 prints as 25% and 33.333 as 33.33%.
                holder1.percentText.setText(new DecimalFormat("#.##").format(vote.getAnswerPercentList().get(i).getPercent()) + "%");

                // Question type "1" forces single choice by writing 1 into checkbox_num_most on
                // the shared vote data; this runs once per option but always writes the same
                // value.
                if(TextUtils.equals(vote.getContent().getQuestion().get(0).getOthers().getQuestion_type(),"1")){
                    vote.getContent().getQuestion().get(0).getOthers().setCheckbox_num_most(1);
                }

                // Deselecting takes one vote out of the option's tag count and out of the total,
                // and selecting adds one to each, so the counts already include the user's own
                // picks when VoteCallback computes percentages. Example: counts 3 and 1 with total
                // 4; selecting the first option gives 4 and 1 with total 5.
                holder1.optionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.isSelected()) {
                            v.setSelected(false);
                            if (voteHolder.selectedViews.contains(v)) {
                                voteHolder.selectedViews.remove(v);
                            }
                            holder1.optionLayout.setTag(
                                    R.id.tag_third, Integer.valueOf(holder1.optionLayout.getTag(R.id.tag_third).toString()) - 1);
                            voteHolder.selectedCount--;
                        } else {
                            // Single choice: the option currently selected, if any, is released
                            // first, so the new pick fits under the limit of 1.
                            if (vote.getContent().getQuestion().get(0).getOthers().getCheckbox_num_most() == 1) {
                                for (VoteOptionHolder holder : voteHolder.optionHolders) {
                                    if (holder.optionLayout.isSelected()) {
                                        holder.optionLayout.setSelected(false);
                                        if (voteHolder.selectedViews.contains(holder.optionLayout)) {
                                            voteHolder.selectedViews.remove(holder.optionLayout);
                                        }
                                        holder.optionLayout.setTag(
                                                R.id.tag_third, Integer.valueOf(holder.optionLayout.getTag(R.id.tag_third).toString()) - 1);
                                        voteHolder.selectedCount--;
                                        break;
                                    }
                                }
                            }
                            // In multiple choice a tap beyond checkbox_num_most picks is ignored.
                            // Example: with a limit of 2 and two options chosen, a third tap
                            // changes nothing.
                            if (voteHolder.selectedViews.size() < vote.getContent().getQuestion().get(0).getOthers().getCheckbox_num_most()) {
                                v.setSelected(true);
                                if (!voteHolder.selectedViews.contains(v)) {
                                    voteHolder.selectedViews.add(v);
                                }
                                holder1.optionLayout.setTag(
                                        R.id.tag_third, Integer.valueOf(holder1.optionLayout.getTag(R.id.tag_third).toString()) + 1);
                                voteHolder.selectedCount++;
                            }
                        }
                    }
                });
                // optionHolders keeps answer order, which VoteCallback relies on when it indexes
                // it next to the answer percent list.
                voteHolder.optionHolders.add(holder1);
                voteHolder.optionLayout.addView(holder1.rootView);
            }
            // This runs after the status switch and replaces the text color set there, so the
            // button ends up with voteButtonTextColor in every status.
            voteHolder.actionButton.setTextColor(voteButtonTextColor);
            voteHolder.actionButton.setBackgroundResource(voteButtonBackground);
            // A new listener is made on each bind and captures this holder and answer list, so
            // VoteCallback updates the option views built here.
            VoteClickListener btnClickListener = new VoteClickListener(this, voteHolder, answerList);
            voteHolder.actionButton.setOnClickListener(btnClickListener);
        } else if (holder instanceof BottomViewHolder) {
            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
            bottomViewHolder.rootView.setBackgroundColor(backgroundColor);
            bottomViewHolder.subscribeText.setTextColor(primaryTextColor);
            bottomViewHolder.shareText.setTextColor(primaryTextColor);
            bottomViewHolder.subscribeIcon.setImageResource(subscribeBackground);
            bottomViewHolder.bottomLineLeft.setBackgroundColor(dividerColor);
            bottomViewHolder.bottomLineRight.setBackgroundColor(dividerColor);
            bottomViewHolder.subscribeLayout.setBackgroundResource(bottomIconSelector);
            bottomViewHolder.shareLayout.setBackgroundResource(bottomIconSelector);
            // isSubscribed is a Boolean that may be null, in which case the icon and text keep
            // their previous state. introduction itself has to be non-null here.
            if (introduction.isSubscribed() != null) {
                bottomViewHolder.subscribeIcon.setSelected(introduction.isSubscribed());
                bottomViewHolder.subscribeText.setText(introduction.isSubscribed() ? "已订阅" : "订阅");
            }
            // A fresh listener on each bind ties the subscribe flow to this holder, which the
            // callbacks update when the request finishes.
            bottomViewHolder.subscribeLayout.setOnClickListener(new SubscribeClickListener(QualityAdapter.this, bottomViewHolder));
            bottomViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // What sharing does is left to whatever handles QualityShareEvent.
                    EventBus.getDefault().post(new QualityShareEvent());
                }
            });
        }
    }

    /**
     * Each view type maps to its own layout. An unknown type returns null, so getItemViewType must
     * return only the codes handled here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TOP:
                return new TopViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module_top, parent, false));
            case VIEW_TYPE_INTRODUCTION:
                return new IntroductionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_introduction, parent, false));
            case VIEW_TYPE_MODULE1:
                return new Module1ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module1, parent, false));
            case VIEW_TYPE_MODULE2:
                return new Module2ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module2, parent, false));
            case VIEW_TYPE_MODULE3:
                return new Module3ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module3, parent, false));
            case VIEW_TYPE_MODULE4:
                return new Module4ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module4, parent, false));
            case VIEW_TYPE_VIEWS:
                return new ViewsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module_views, parent, false));
            case VIEW_TYPE_VOTE:
                return new VoteViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module_vote, parent, false));
            case VIEW_TYPE_BOTTOM:
                return new BottomViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_quality_detail_module_bottom, parent, false));
        }
        return null;
    }

    /**
     * 头
     */
    private class TopViewHolder extends RecyclerView.ViewHolder {

        public TopViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 简介
     */
    private class IntroductionViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView titleText;

        TextView descText;

        View separatorDecor;

        public IntroductionViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.quality_detail_title);
            descText = (TextView) itemView.findViewById(R.id.quality_detail_desc);
            separatorDecor = itemView.findViewById(R.id.quality_detail_separator_decor);
        }
    }

    /**
     * 各方观点
     */
    private class ViewsViewHolder extends ModuleViewHolder {

        /**
         * Reuses the title and nested recycler lookups of ModuleViewHolder, which is why the views
         * row passes instanceof ModuleViewHolder.
         */
        public ViewsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lists the entries of the views section, each with an avatar, source, verified reason,
     * summary, an optional link and like and dislike counters.
     */
    private class ViewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private QualityDetailViews views;

        public ViewsAdapter(QualityDetailViews views) {
            this.views = views;
        }

        /**
         * Only swaps the reference; the caller sends the notify.
         */
        public void updateViews(QualityDetailViews views) {
            this.views = views;
        }

        @Override
        public int getItemCount() {
            // A null views object shows no rows; otherwise views.getList() must be non-null.
            return views != null ? views.getList().size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ModuleItemViewHolder itemHolder = (ModuleItemViewHolder) holder;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemHolder.childContainer.getLayoutParams();
            // The first entry sits 16dp from the top and later ones 24dp below the previous one;
            // both cases are set, so a recycled view never keeps the wrong margin.
            params.topMargin = DisplayUtils.dpToPx(context, position == 0 ? 16 : 24);
            itemHolder.coverImage.setAlpha(imageAlpha);
            itemHolder.titleText.setTextColor(primaryTextColor);
            itemHolder.subTitleText.setTextColor(secondaryTextColor);
            itemHolder.descText.setTextColor(primaryTextColor);
            itemHolder.likeIcon.setImageResource(likeIcon);
            itemHolder.dislikeIcon.setImageResource(dislikeIcon);
            itemHolder.likeLayout.setBackgroundResource(bottomIconSelector);
            itemHolder.dislikeLayout.setBackgroundResource(bottomIconSelector);
            itemHolder.likeCountText.setTextColor(countTextColor);
            itemHolder.dislikeCountText.setTextColor(countTextColor);
            itemHolder.divider.setBackgroundColor(dividerColor);

            final QualityDetailViews.ListBean listBean = views.getList().get(position);
            // Avatars load circle-cropped with no fade, showing the article placeholder until the
            // image arrives.
            Glide
                    .with(context)
                    .load(listBean.getSourcepic())
                    .placeholder(theme == 0 ? R.mipmap.default_icon_for_article: R.mipmap.default_icon_for_article)
                    .bitmapTransform(roundTransform)
                    .dontAnimate()
                    .into(itemHolder.coverImage);
            itemHolder.titleText.setText(listBean.getSource());
            itemHolder.subTitleText.setText(listBean.getVerified_reason());
            // Without a URL the summary is plain text and the tap listener is cleared, so a
            // recycled holder cannot keep a link tap from another entry.
            if (TextUtils.isEmpty(listBean.getUrl())) {
                itemHolder.descText.setText(listBean.getSummary());
                itemHolder.itemContainer.setOnClickListener(null);
            } else {
                // The link icon replaces the trailing "#" of summary + " #" through an ImageSpan
                // over the last character. Example: summary "abc" becomes "abc #" of length 5, and
                // the span covers index 4 to 5.
                SpannableString string = new SpannableString(listBean.getSummary() + " #");
                Drawable img = context.getResources().getDrawable(linkIcon);
                img.setBounds(0, 0, DisplayUtils.dpToPx(context, 13), DisplayUtils.dpToPx(context, 13));
                ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);
                string.setSpan(span, string.toString().length() - 1, string.toString().length(), 1);
                itemHolder.descText.setText(string);
                itemHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.shareHyperLinkWithLogin(context, "", listBean.getUrl(), "", listBean.getUrl());
                    }
                });
            }
            // Counts are shown through string concatenation, so 0 shows as "0".
            itemHolder.likeCountText.setText("" + listBean.getZan());
            itemHolder.dislikeCountText.setText("" + listBean.getCai());

            // The key combines the views id and the entry id, and is sent with the kind "zan" or
            // "cai" to FocusPointRequest.
            final String key = "bks_" + views.getId() + "_" + listBean.getId();
            // An entry already liked or disliked shows its chosen icon and takes no more taps.
            // Otherwise both icons reset and both buttons are wired, which also clears state left
            // by a recycled holder.
            if (listBean.isViewLikeDone() || listBean.isViewDislikeDone()) {
                itemHolder.likeIcon.setSelected(listBean.isViewLikeDone());
                itemHolder.dislikeIcon.setSelected(listBean.isViewDislikeDone());
                itemHolder.likeLayout.setOnClickListener(null);
                itemHolder.dislikeLayout.setOnClickListener(null);
            } else {
                itemHolder.likeIcon.setSelected(false);
                itemHolder.dislikeIcon.setSelected(false);
                itemHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guests are sent to login and a DoLoginEvent is posted instead of sending
                        // a request.
                        if (LoginManager.getInstance().isGuest()) {
                            ActivityNavigator.startLoginOrMain(context, false);
                            EventBus.getDefault().post(new DoLoginEvent());
                            return;
                        }
                        // The entry changes only on success: its count goes up by one, it is
                        // marked done so later binds lock it, both buttons lose their listeners,
                        // and the choice is recorded through QualityDetailDao with true meaning
                        // like. A failed request leaves both buttons active for another tap.
                        viewRequest.addFocusCount(new FocusPointRequest.AddFocusCountCallback(REQUEST_TAG) {
                            @Override
                            public void onRequestSucc(Object data) {
                                itemHolder.likeIcon.setSelected(true);
                                listBean.setZan(listBean.getZan() + 1);
                                itemHolder.likeCountText.setText("" + listBean.getZan());
                                listBean.setViewLikeDone(true);
                                itemHolder.likeLayout.setOnClickListener(null);
                                itemHolder.dislikeLayout.setOnClickListener(null);
                                QualityDetailDao.recordView(BlogApplication.getInstance().getLoginUid(), introduction.getId(), views.getId(), listBean.getId(), true);
                            }

                            @Override
                            public void onRequestFail(ResponseResult<DataDoViews> response) {
                            }
                        }, key, "zan");
                    }
                });
                // Same flow as the like button, with "cai", the dislike count and false passed to
                // recordView.
                itemHolder.dislikeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.getInstance().isGuest()) {
                            ActivityNavigator.startLoginOrMain(context, false);
                            EventBus.getDefault().post(new DoLoginEvent());
                            return;
                        }
                        viewRequest.addFocusCount(new FocusPointRequest.AddFocusCountCallback(REQUEST_TAG) {
                            @Override
                            public void onRequestSucc(Object data) {
                                itemHolder.dislikeIcon.setSelected(true);
                                listBean.setCai(listBean.getCai() + 1);
                                itemHolder.dislikeCountText.setText("" + listBean.getCai());
                                listBean.setViewDislikeDone(true);
                                itemHolder.likeLayout.setOnClickListener(null);
                                itemHolder.dislikeLayout.setOnClickListener(null);
                                QualityDetailDao.recordView(BlogApplication.getInstance().getLoginUid(), introduction.getId(), views.getId(), listBean.getId(), false);
                            }

                            @Override
                            public void onRequestFail(ResponseResult<DataDoViews> response) {
                            }
                        }, key, "cai");
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModuleItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_quality_detail_module_views_item, parent, false));
        }
    }

    /**
     * 投票
     */
    class VoteViewHolder extends RecyclerView.ViewHolder {

        /**
         * selectedViews holds the option layouts chosen now, in tap order; optionHolders holds one
         * holder per answer, in answer order.
         */
        List<View> selectedViews = new ArrayList<>();
        List<VoteOptionHolder> optionHolders = new ArrayList<>();

        View rootView;

        TextView titleText;

        TextView descText;

        LinearLayout optionLayout;

        TextView actionButton;

        /**
         * Sum of all option counts including the user's current picks; VoteCallback divides each
         * option's count by it.
         */
        int selectedCount = 0;

        public VoteViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.quality_detail_module_title);
            descText = (TextView) itemView.findViewById(R.id.quality_detail_module_desc);
            optionLayout = (LinearLayout) itemView.findViewById(R.id.quality_detail_vote_item_layout);
            actionButton = (TextView) itemView.findViewById(R.id.quality_detail_vote_action);
        }

        /**
         * Builds a one-element array for the first question, with entries in tap order. Example
         * with only answer "7" / "Yes" picked:
         * [{"question_id":…,"answer_data":[{"text":[{"7":"Yes"}]}],"answer_ids":["7"]}].
         */
        public String buildAnswerJson() {
            JsonArray array = new JsonArray();

            JsonObject rootObject = new JsonObject();
            rootObject.addProperty("question_id", vote.getContent().getQuestion().get(0).getId());

            JsonArray ids = new JsonArray();
            JsonArray textArray = new JsonArray();
            JsonObject textObject = new JsonObject();
            JsonArray tmpArray = new JsonArray();

            // Each pick contributes an {id: text} object to answer_data and its id to answer_ids,
            // both read from the tags set during binding.
            for (View view : selectedViews) {
                JsonObject o = new JsonObject();
                o.addProperty(view.getTag(R.id.tag_first).toString(), view.getTag(R.id.tag_second).toString());
                tmpArray.add(o);
                ids.add(view.getTag(R.id.tag_first).toString());
            }
            textObject.add("text", tmpArray);
            textArray.add(textObject);

            rootObject.add("answer_data",textArray);
            rootObject.add("answer_ids",ids);
            array.add(rootObject);
            return array.toString();
        }
    }

    /**
     * 底栏
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        FrameLayout subscribeLayout;

        FrameLayout shareLayout;

        ImageView subscribeIcon;

        ImageView shareIcon;

        TextView subscribeText;

        TextView shareText;

        View bottomLineLeft;

        View bottomLineRight;

        public BottomViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            subscribeLayout = (FrameLayout) itemView.findViewById(R.id.quality_detail_module_subscribe_icon_layout);
            shareLayout = (FrameLayout) itemView.findViewById(R.id.quality_detail_module_share_icon_layout);
            subscribeIcon = (ImageView) itemView.findViewById(R.id.quality_detail_module_subscribe_icon);
            shareIcon = (ImageView) itemView.findViewById(R.id.quality_detail_module_share_icon);
            subscribeText = (TextView) itemView.findViewById(R.id.quality_detail_module_subscribe_text);
            shareText = (TextView) itemView.findViewById(R.id.quality_detail_module_share_text);
            bottomLineLeft = itemView.findViewById(R.id.quality_detail_bottom_line_left);
            bottomLineRight = itemView.findViewById(R.id.quality_detail_bottom_line_right);
        }
    }

    /**
     * A plain holder rather than a RecyclerView one, because option rows are added straight into
     * the vote row's LinearLayout.
     */
    class VoteOptionHolder {

        View rootView;

        RelativeLayout optionLayout;

        TextView optionText;

        TextView percentText;

        public VoteOptionHolder(View itemView) {
            rootView = itemView;
            optionLayout = (RelativeLayout) itemView.findViewById(R.id.quality_detail_vote_layout);
            optionText = (TextView) itemView.findViewById(R.id.quality_detail_vote_option);
            percentText = (TextView) itemView.findViewById(R.id.quality_detail_vote_option1_percent);
        }
    }

    /* 模块 */
    private abstract class ModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Lets QualityAdapter hand a rebound module row its updated data before notifying.
         * Module2Adapter and Module3Adapter replace only their list and keep the original module
         * for its id.
         */
        public abstract void setModule(QualityDetailModule module);
    }

    /**
     * Base for every module row and for the views row: a title plus a nested RecyclerView that
     * receives a per-row adapter.
     */
    private class ModuleViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView titleText;

        RecyclerView recyclerView;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.quality_detail_module_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.quality_detail_module_recycler);
        }
    }

    private class Module1ViewHolder extends ModuleViewHolder {

        public Module1ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class Module2ViewHolder extends ModuleViewHolder {

        public Module2ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class Module3ViewHolder extends ModuleViewHolder {

        public Module3ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class Module4ViewHolder extends ModuleViewHolder {

        public Module4ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Vertical article list with a trailing load-more row while the loaded list is shorter than
     * the module's total.
     */
    private class Module1Adapter extends ModuleAdapter {

        private static final int TYPE_ITEM = 0;

        private static final int TYPE_MORE = 1;

        private QualityDetailModule module;

        /**
         * Parsed once in the constructor from the module's total string, and never updated by
         * setModule, so the more row goes away only when the list size equals it.
         */
        private int total;

        /**
         * Outer row position, read by the load-more guard.
         */
        private int position;

        public Module1Adapter(QualityDetailModule module, int position) {
            this.module = module;
            total = Integer.valueOf(module.getTotal());
            this.position = position;
        }

        @Override
        public void setModule(QualityDetailModule module) {
            this.module = module;
        }

        /**
         * Example: total 12 with 5 loaded gives 6 rows, the last being the more row; with all 12
         * loaded it gives 12 rows.
         */
        @Override
        public int getItemCount() {
            if (total == module.getList().size()) {
                return module.getList().size();
            } else {
                return module.getList().size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < module.getList().size()) {
                return TYPE_ITEM;
            } else {
                return TYPE_MORE;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ModuleItemViewHolder) {
                final ModuleItemViewHolder itemHolder = (ModuleItemViewHolder) holder;
                final QualityDetailModule.ListBean listBean = module.getList().get(position);
                Glide
                        .with(context)
                        .load(listBean.getPic())
                        .placeholder(theme == 0 ? R.mipmap.default_icon_for_article: R.mipmap.default_icon_for_article)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemHolder.coverImage);
                itemHolder.titleText.setText(listBean.getTitle());
                itemHolder.countText.setText(listBean.getComment_count() != 0 ? "" + listBean.getComment_count() : "");
                itemHolder.tagText.setText(listBean.getSource());
                itemHolder.divider.setVisibility(position == module.getList().size() ? View.GONE : View.VISIBLE);
                itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The special article type opens the picture reader; any other type opens
                        // the page reader with the introduction's field, or an empty string when
                        // there is no introduction.
                        if (TextUtils.equals(listBean.getArticle_type(), ARTICLE_TYPE_SPECIAL)) {
                            ActivityNavigator.startQualityReaderPicture(context, listBean.getUrl(), listBean.getCh(), listBean.getSummary());
                        } else {
                            ActivityNavigator.startQualityReaderPage(context, listBean.getUrl(), listBean.getCh(), listBean.getSummary(), introduction == null ? "" : introduction.getField());
                        }
                        // Each tap is logged with the article id and the module id.
                        BlogApplication.sinaLogger.logEvent(
                                "bksx",
                                "ToWzx",
                                "C",
                                new String[][]{{"aid", listBean.getAid()},{"cid", module.getId()}});
                    }
                });
                itemHolder.titleText.setTextColor(primaryTextColor);
                itemHolder.tagText.setTextColor(secondaryTextColor);
                itemHolder.countText.setTextColor(secondaryTextColor);
                itemHolder.countText.setCompoundDrawablesWithIntrinsicBounds(0, 0, commentIcon, 0);
                itemHolder.divider.setBackgroundColor(dividerColor);
                itemHolder.coverImage.setAlpha(imageAlpha);
                itemHolder.roundCornerFrame.setBackgroundResource(roundCornerFrame);
                // Only the last article gets a 16dp bottom margin; setting 0 for the others
                // removes a margin left on a recycled view.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemHolder.itemContainer.getLayoutParams();
                params.bottomMargin = position == module.getList().size() - 1 ? DisplayUtils.dpToPx(context, 16) : 0;
            } else if (holder instanceof MoreViewHolder) {
                final MoreViewHolder moreHolder = (MoreViewHolder) holder;
                moreHolder.moreText.setTextColor(secondaryTextColor);
                // Re-enabled on every bind, because a tap disables it to stop duplicate loads
                // until the next page arrives and the row is rebound.
                moreHolder.moreText.setClickable(true);
                moreHolder.moreText.setBackgroundResource(moreBackground);
                moreHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is ignored when there is neither a views row nor a vote row and
                        // this module is the row just before the bottom bar, that is, the last
                        // module.
                        if (vote == null && views == null && Module1Adapter.this.position == QualityAdapter.this.getItemCount() - 2) {
                            return;
                        }
                        moreHolder.moreText.setClickable(false);
                        // Asks for the next page of 5 items. current_page is parsed from a string,
                        // so a non-numeric value throws NumberFormatException.
                        EventBus.getDefault().post(new QualityDataLoadEvent(introduction.getId(), module.getId(),
                                Integer.valueOf(module.getCurrent_page()).intValue() + 1, 5));
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_ITEM:
                    return new ModuleItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_quality_detail_module1_item, parent, false));
                case TYPE_MORE:
                    return new MoreViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_quality_detail_module_more, parent, false));
            }
            return null;
        }
    }

    /**
     * Item list with no paging and no more row; the last item gets a 20dp right margin and the
     * others 0.
     */
    private class Module2Adapter extends ModuleAdapter {

        private QualityDetailModule module;

        private List<QualityDetailModule.ListBean> listItems;

        public Module2Adapter(QualityDetailModule module) {
            this.module = module;
            listItems = module.getList();
        }

        @Override
        public void setModule(QualityDetailModule module) {
            this.listItems = module.getList();
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ModuleItemViewHolder itemHolder = (ModuleItemViewHolder) holder;
            final QualityDetailModule.ListBean listBean = listItems.get(position);
            Glide
                    .with(context)
                    .load(listBean.getPic())
                    .placeholder(theme == 0 ? R.mipmap.default_icon_for_article: R.mipmap.default_icon_for_article)
                    .dontAnimate()
                    .into(itemHolder.coverImage);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemHolder.itemContainer.getLayoutParams();
            params.rightMargin = position == getItemCount() - 1 ? DisplayUtils.dpToPx(context, 20) : 0;
            itemHolder.titleText.setText(listBean.getTitle());
            itemHolder.descText.setText(listBean.getSummary());
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(listBean.getArticle_type(), ARTICLE_TYPE_SPECIAL)) {
                        ActivityNavigator.startQualityReaderPicture(context, listBean.getUrl(), listBean.getCh(), listBean.getSummary());
                    } else {
                        ActivityNavigator.startQualityReaderPage(context, listBean.getUrl(), listBean.getCh(), listBean.getSummary(), introduction == null ? "" : introduction.getField());
                    }
                    BlogApplication.sinaLogger.logEvent(
                            "bksx",
                            "ToWzx",
                            "C",
                            new String[][]{{"aid", listBean.getAid()},{"cid", module.getId()}});
                }
            });
            itemHolder.titleText.setTextColor(primaryTextColor);
            itemHolder.descText.setTextColor(primaryTextColor);
            itemHolder.coverImage.setAlpha(imageAlpha);
            itemHolder.roundCornerFrame.setBackgroundResource(roundCornerFrame);
            itemHolder.childContainer.setBackgroundColor(backgroundColor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModuleItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_quality_detail_module2_item, parent, false));
        }
    }

    /**
     * Grid-like list of square cells showing only a title over each picture, with no paging.
     */
    private class Module3Adapter extends ModuleAdapter {

        private QualityDetailModule module;

        private List<QualityDetailModule.ListBean> listItems;

        public Module3Adapter(QualityDetailModule module) {
            this.module = module;
            listItems = module.getList();
        }

        @Override
        public void setModule(QualityDetailModule module) {
            this.listItems = module.getList();
        }

        @Override
        public int getItemCount() {
            return listItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ModuleItemViewHolder itemHolder = (ModuleItemViewHolder) holder;
            final QualityDetailModule.ListBean listBean = listItems.get(position);
            Glide
                    .with(context)
                    .load(listBean.getPic())
                    .placeholder(theme == 0 ? R.mipmap.default_icon_for_article: R.mipmap.default_icon_for_article)
                    .dontAnimate()
                    .into(itemHolder.coverImage);
            // Three square cells fill the screen width after 60dp of spacing. Example: a 1080px
            // screen at 3x density gives (1080 - 180) / 3 = 300px squares.
            int width = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 60)) / 3;
            itemHolder.itemContainer.getLayoutParams().width = width;
            itemHolder.itemContainer.getLayoutParams().height = width;
            itemHolder.tagText.setText(listBean.getTitle());
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(listBean.getArticle_type(), ARTICLE_TYPE_SPECIAL)) {
                        ActivityNavigator.startQualityReaderPicture(context, listBean.getUrl(), listBean.getCh(), listBean.getSummary());
                    } else {
                        ActivityNavigator.startQualityReaderPage(context, listBean.getUrl(), listBean.getCh(), listBean.getSummary(), introduction == null ? "" : introduction.getField());
                    }
                    BlogApplication.sinaLogger.logEvent(
                            "bksx",
                            "ToWzx",
                            "C",
                            new String[][]{{"aid", listBean.getAid()},{"cid", module.getId()}});
                }
            });
            itemHolder.tagText.setTextColor(titleTextColor);
            itemHolder.coverImage.setAlpha(imageAlpha);
            itemHolder.roundCornerFrame.setBackgroundResource(roundCornerFrame2);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModuleItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_quality_detail_module3_item, parent, false));
        }
    }

    /**
     * Timeline list with connecting lines and dots, using the same load-more paging and guard as
     * Module1Adapter.
     */
    private class Module4Adapter extends ModuleAdapter {

        private static final int TYPE_ITEM = 0;

        private static final int TYPE_MORE = 1;

        private QualityDetailModule module;

        private int total;

        private int position;

        public Module4Adapter(QualityDetailModule module, int position) {
            this.module = module;
            total = Integer.valueOf(module.getTotal());
            this.position = position;
        }

        @Override
        public void setModule(QualityDetailModule module) {
            this.module = module;
        }

        @Override
        public int getItemCount() {
            if (total == module.getList().size()) {
                return module.getList().size();
            } else {
                return module.getList().size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < module.getList().size()) {
                return TYPE_ITEM;
            } else {
                return TYPE_MORE;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ModuleItemViewHolder) {
                final ModuleItemViewHolder itemHolder = (ModuleItemViewHolder) holder;
                final QualityDetailModule.ListBean listBean = module.getList().get(position);
                // Without a URL the summary is plain and the tap is cleared; with one, the summary
                // ends in the link icon span, built the same way as in the views list.
                if (TextUtils.isEmpty(listBean.getUrl())) {
                    itemHolder.descText.setText(listBean.getSummary());
                    itemHolder.rootView.setOnClickListener(null);
                } else {
                    SpannableString string = new SpannableString(listBean.getSummary() + " #");
                    Drawable img = context.getResources().getDrawable(linkIcon);
                    img.setBounds(0, 0, DisplayUtils.dpToPx(context, 13), DisplayUtils.dpToPx(context, 13));
                    ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);
                    string.setSpan(span, string.toString().length() - 1, string.toString().length(), 1);
                    itemHolder.descText.setText(string);
                    itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Channels "mp" and "blog" open in the reader page; any other channel
                            // opens the URL through shareHyperLinkWithLogin. getCh() must be
                            // non-null, because a string switch on null throws.
                            switch (listBean.getCh()) {
                                case "mp":
                                case "blog":
                                    ActivityNavigator.startQualityReaderPage(context, listBean.getUrl(), listBean.getCh(), listBean.getSummary(), introduction != null ? introduction.getField() : "");
                                    break;
                                default:
                                    ActivityNavigator.shareHyperLinkWithLogin(context, "", listBean.getUrl(), "", listBean.getUrl());
                                    break;
                            }
                        }
                    });
                }
                itemHolder.titleText.setText(listBean.getTitle());
                itemHolder.titleText.setTextColor(countTextColor);
                itemHolder.descText.setTextColor(primaryTextColor);
                // The first item hides its upper line and uses the stroked dot, and the last hides
                // its lower line. A single item hides both lines and keeps the stroked dot; middle
                // items show both lines with the filled dot.
                if (position <= 0 || position >= module.getList().size() - 1) {
                    itemHolder.line1.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                    itemHolder.line2.setVisibility(position == module.getList().size() - 1 ? View.INVISIBLE : View.VISIBLE);
                    itemHolder.dot.setBackgroundResource(position == 0 ? moduleDotStroke: moduleDot);
                } else {
                    itemHolder.line1.setVisibility(View.VISIBLE);
                    itemHolder.line2.setVisibility(View.VISIBLE);
                    itemHolder.dot.setBackgroundResource(moduleDot);
                }
                itemHolder.line1.setBackgroundColor(dividerColor);
                itemHolder.line2.setBackgroundColor(dividerColor);
                // The first item sits 16dp from the top and the rest 14dp; both cases are set, so
                // recycled views get the right margin.
                if (position == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.childContainer.getLayoutParams();
                    params.topMargin = DisplayUtils.dpToPx(context, 16);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.childContainer.getLayoutParams();
                    params.topMargin = DisplayUtils.dpToPx(context, 14);
                }
            } else if (holder instanceof MoreViewHolder) {
                final MoreViewHolder moreHolder = (MoreViewHolder) holder;
                moreHolder.moreText.setTextColor(secondaryTextColor);
                moreHolder.moreText.setClickable(true);
                moreHolder.moreText.setBackgroundResource(moreBackground);
                moreHolder.moreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same guard and request as Module1Adapter: ignored for the last module
                        // when no views or vote row follows, otherwise it asks for the next page
                        // of 5.
                        if (vote == null && views == null && Module4Adapter.this.position == QualityAdapter.this.getItemCount() - 2) {
                            return;
                        }
                        moreHolder.moreText.setClickable(false);
                        EventBus.getDefault().post(new QualityDataLoadEvent(introduction.getId(), module.getId(),
                                Integer.valueOf(module.getCurrent_page()).intValue() + 1, 5));
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_ITEM:
                    return new ModuleItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_quality_detail_module4_item, parent, false));
                case TYPE_MORE:
                    return new MoreViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_quality_detail_module_more, parent, false));
            }
            return null;
        }
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder {

        TextView moreText;

        public MoreViewHolder(View itemView) {
            super(itemView);
            moreText = (TextView) itemView.findViewById(R.id.quality_detail_more);
        }
    }

    /**
     * One holder type serves every nested item layout. Views a layout lacks come back null from
     * findViewById, so each adapter touches only the fields its own layout has.
     */
    private class ModuleItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView coverImage;

        TextView titleText;

        TextView descText;

        TextView tagText;

        TextView countText;

        ViewGroup itemContainer;

        ViewGroup childContainer;

        TextView subTitleText;

        ImageView likeIcon;

        ImageView dislikeIcon;

        TextView likeCountText;

        TextView dislikeCountText;

        FrameLayout likeLayout;

        FrameLayout dislikeLayout;

        View divider;

        View roundCornerFrame;

        View dot;

        View line1;

        View line2;

        public ModuleItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.quality_detail_module_item_title);
            coverImage = (ImageView) itemView.findViewById(R.id.quality_detail_module_item_cover);
            roundCornerFrame = itemView.findViewById(R.id.quality_detail_module_item_round_corner_frame);
            tagText = (TextView) itemView.findViewById(R.id.quality_detail_module_item_tag);
            countText = (TextView) itemView.findViewById(R.id.quality_detail_module_item_count);
            descText = (TextView) itemView.findViewById(R.id.quality_detail_module_item_desc);
            itemContainer = (ViewGroup) itemView.findViewById(R.id.item_container);
            childContainer = (ViewGroup) itemView.findViewById(R.id.child_item_container);
            subTitleText = (TextView) itemView.findViewById(R.id.quality_detail_module_item_sub_title);
            likeIcon = (ImageView) itemView.findViewById(R.id.quality_detail_module_item_like);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.quality_detail_module_item_dislike);
            likeCountText = (TextView) itemView.findViewById(R.id.quality_detail_module_item_like_count);
            dislikeCountText = (TextView) itemView.findViewById(R.id.quality_detail_module_item_dislike_count);
            likeLayout = (FrameLayout) itemView.findViewById(R.id.quality_detail_module_item_like_layout);
            dislikeLayout = (FrameLayout) itemView.findViewById(R.id.quality_detail_module_item_dislike_layout);
            divider = itemView.findViewById(R.id.quality_detail_module_item_divider);
            dot = itemView.findViewById(R.id.quality_detail_module_item_dot);
            line1 = itemView.findViewById(R.id.quality_detail_module_item_line1);
            line2 = itemView.findViewById(R.id.quality_detail_module_item_line2);
        }
    }
}
