/*
 * Builds the sheet from flags that the setters store and that onCreate reads once. Every setter
 * must therefore be called before the dialog is first shown. onCreate fills two
 * SharePlatformAdapter instances and picks the action list by a fixed order of flags. It hides the
 * action grid and the divider when they should not appear. Clicks on either grid go through
 * ItemClick, which dismisses the dialog and passes the chosen item to the one listener.
 */
package com.sina.sinablog.ui.reader.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.sinablog.R;

/**
 * Bottom share sheet: the platform grid (Weibo, WeChat, Moments, QQ) and, as the caller enables
 * it, a grid of in-app actions (repost to one's blog, copy link, screen capture, more). A chosen
 * item is handed to the listener; themeMode 0 is day, 1 night.
 */
public class ShareDialog extends Dialog {

    public interface ShareDialogListener {
        void onShareTargetSelected(SharePlatformAdapter.ShareItem item);
    }

    private final int themeMode;
    private ShareDialogListener listener;
    private SharePlatformAdapter platformAdapter;
    private SharePlatformAdapter actionAdapter;

    private boolean platformsOnly;
    private boolean moreOnly;
    private boolean shareItems;
    private boolean circleItem;
    private boolean ownArticle;
    private boolean repostHidden;
    private boolean extraItems;
    /**
     * The only flag that defaults to true, so "more" stays unless it is turned off.
     */
    private boolean moreItems = true;
    private boolean linkItems;

    public ShareDialog(Context context, int themeMode) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.themeMode = themeMode;
        setCanceledOnTouchOutside(true);
    }

    /**
     * This setter and the next two write the same field, so the last call wins.
     */
    public void setShareDialogListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public void setShareListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Platforms only. Without init, prepare or another choice the actions are repost, copy link,
     * screen capture and more.
     */
    public void init() {
        // init and prepare set the same flag.
        platformsOnly = true;
    }

    /** Platforms only. */
    public void prepare() {
        platformsOnly = true;
    }

    /** Platforms and a "more" item that hands on to the system chooser. */
    public void initShareItems() {
        moreOnly = true;
    }

    /** Circle among the platforms; repost, copy link and more (with screen capture for one's own article). */
    public void setShareItemsEnabled(boolean enabled) {
        // Unlike setShareEnabled, this also adds the circle item to the platform grid.
        shareItems = enabled;
        circleItem = enabled;
    }

    public void setShareEnabled(boolean enabled) {
        shareItems = enabled;
    }

    public void setOwnArticle() {
        ownArticle = true;
    }

    /** The repost item shows disabled and does nothing. */
    public void setRepostHidden(boolean hidden) {
        repostHidden = hidden;
    }

    /** Repost, copy link, screen capture and more. */
    public void setExtraItemsEnabled(boolean enabled) {
        extraItems = enabled;
    }

    /** False leaves out the "more" item (the last action). */
    public void setMoreItemsEnabled(boolean enabled) {
        moreItems = enabled;
    }

    /** Copy link and more. */
    public void setLinkShare(boolean linkShare) {
        // setLinkShare, setShowMore and setShareFromTheme all write linkItems, so the last call
        // decides it.
        linkItems = linkShare;
    }

    public void setShowMore(boolean showMore) {
        linkItems = showMore;
    }

    public void setShareFromTheme(boolean fromTheme) {
        linkItems = fromTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        View root = findViewById(R.id.share_dialog_layout);
        // Only 1 picks the night colour. Any other mode, such as 2, gets the day background.
        root.setBackgroundResource(themeMode == 1 ? R.color.white_night : R.color.white);

        platformAdapter = new SharePlatformAdapter(getContext(), true);
        platformAdapter.applyTheme(themeMode);
        if (circleItem) {
            platformAdapter.addCircleItem();
        }
        actionAdapter = new SharePlatformAdapter(getContext(), false);
        actionAdapter.applyTheme(themeMode);
        actionAdapter.setSinaBlogDisabled(repostHidden);
        // The first set flag wins, in the order extraItems, shareItems, linkItems, moreOnly. For
        // example, setShareEnabled(true) together with setLinkShare(true) takes the shareItems
        // branch, which calls refreshItems(ownArticle).
        if (extraItems) {
            actionAdapter.refreshItems(true);
        } else if (shareItems) {
            actionAdapter.refreshItems(ownArticle);
        } else if (linkItems) {
            actionAdapter.resetItems();
        } else if (moreOnly) {
            actionAdapter.setMoreOnly();
        } else {
            actionAdapter.refreshItems(true);
        }
        if (!moreItems) {
            // Removes whichever item is last in the list chosen above.
            actionAdapter.getItems().remove(actionAdapter.getItems().size() - 1);
        }

        GridView platformGrid = (GridView) findViewById(R.id.share_platform_grid);
        GridView actionGrid = (GridView) findViewById(R.id.share_action_grid);
        platformGrid.setAdapter(platformAdapter);
        platformGrid.setOnItemClickListener(new ItemClick(platformAdapter));
        // After init or prepare, the action grid stays hidden even when it has items.
        if (!platformsOnly && !actionAdapter.getItems().isEmpty()) {
            actionGrid.setAdapter(actionAdapter);
            actionGrid.setOnItemClickListener(new ItemClick(actionAdapter));
        } else {
            actionGrid.setVisibility(View.GONE);
            findViewById(R.id.share_divider).setVisibility(View.GONE);
        }
        TextView cancel = (TextView) findViewById(R.id.share_cancel);
        cancel.setTextColor(getContext().getResources().getColor(themeMode == 1 ? R.color.color_text1_night : R.color.c_333333));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Looks up items by click position in the adapter of the grid it is attached to.
     */
    private class ItemClick implements AdapterView.OnItemClickListener {
        private final SharePlatformAdapter adapter;

        ItemClick(SharePlatformAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SharePlatformAdapter.ShareItem item = adapter.getItems().get(position);
            // A click on the disabled repost item returns early, so the dialog stays open and the
            // listener is not called.
            if (repostHidden && item.textResId == R.string.share_app_sinablog) {
                return;
            }
            // The dialog is dismissed before the listener is called. Without a listener, it still
            // closes.
            dismiss();
            if (listener != null) {
                listener.onShareTargetSelected(item);
            }
        }
    }
}
