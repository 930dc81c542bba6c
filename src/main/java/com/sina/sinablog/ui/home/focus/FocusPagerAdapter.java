/*
 * Supplies the pages of the home focus pager; each page shows a focus item's picture and title and
 * opens its link when tapped. setData resizes a pool of inflated layout_focus views to one per
 * item and swaps in the new list. instantiateItem binds the item at a position onto the pooled
 * view at that position and returns that view as the page key. Text colour and image alpha follow
 * displayMode, and the image loader follows nightImageLoad. The list is shown as given; this
 * adapter adds no pages of its own.
 */
package com.sina.sinablog.ui.home.focus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.SinaThumbnailLoader;
import com.sina.sinablog.models.jsonui.FocusInfo;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 首页的焦点图Adapter
 *
 */
public class FocusPagerAdapter extends PagerAdapter {

    /**
     * Holds one view per focus item, indexed like focusList; setData keeps the two sizes equal.
     */
    private List<View> viewPool = new ArrayList<>();
    private List<FocusInfo> focusList;
    private Context context;
    private LayoutInflater inflater;
    private int displayMode;
    private RequestManager glideManager;
    private CropCircleTransformation blurTransformation;
    private SinaThumbnailLoader imageConfig;
    private boolean nightImageLoad;

    /**
     * @param displayMode 显示模式，1 为夜间模式
     */
    public FocusPagerAdapter(Context context, int displayMode) {
        this.context = context;
        this.displayMode = displayMode;
        this.inflater = LayoutInflater.from(context);
        this.glideManager = Glide.with(context);
        this.blurTransformation = new CropCircleTransformation(Glide.get(context).getBitmapPool());
        this.imageConfig = new SinaThumbnailLoader(context);
        // Set once when the adapter is built, so later network changes do not switch the loader.
        this.nightImageLoad = NetworkUtils.isWifi(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, because instantiateItem returns it.
        return (view == object);
    }

    @Override
    public int getCount() {
        return focusList == null ? 0 : focusList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView(viewPool.get(position));
        } catch (Exception e) {
            // ignoring the error
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FocusInfo item;
        try {
            // Positions past the end reuse the last item; if the lookup still fails, the first
            // item is used.
            item = position >= focusList.size() ? focusList.get(focusList.size() - 1) : focusList.get(position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            item = focusList.get(0);
        }

        View view;
        try {
            view = position >= viewPool.size() ? viewPool.get(viewPool.size() - 1) : viewPool.get(position);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            view = viewPool.get(0);
        }
        // The tag carries the bound item so the click listener reads whatever item the view shows
        // now, since pooled views are rebound.
        view.setTag(item);
        container.addView(view, 0);

        ImageView imageView = (ImageView) view.findViewById(R.id.focus_image);
        TextView textView = (TextView) view.findViewById(R.id.focus_title);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof FocusInfo) {
                    FocusInfo tagFocusInfo = (FocusInfo) v.getTag();
                    String linkUrl = tagFocusInfo.getLink().getUrl();
                    // When displayMode is 1, a link containing this one page path gets "night"
                    // appended before it is opened and logged.
                    if (linkUrl.contains("http://portal.example/dpool/blog/newblog/mblog/controllers/activityweekly")
                            && displayMode == 1) {
                        linkUrl += "night";
                    }
                    int linktype = tagFocusInfo.getLinktype();
                    // Linktype 0 opens the link as a URL and 1 as a JS bridge page; other values
                    // open nothing, but the click is still logged.
                    switch (linktype) {
                        case 0:
                            ActivityNavigator.openUrl(context, linkUrl);
                            break;
                        case 1:
                            ActivityNavigator.startJsBridgePage(context, linkUrl);
                            break;
                    }
                    BlogApplication.sinaLogger.logEvent("", "", "BS_FOCUS_CLICK", new String[][]{{"linkurl", linkUrl}});
                }
            }
        });

        textView.setText(item != null ? item.getLink().getTitle() : "");
        if (displayMode == 1) {
            textView.setTextColor(0xffc2c2c2);
            imageView.setAlpha(0.6652174f);
        } else {
            textView.setTextColor(0xffffffff);
            imageView.setAlpha(1.0f);
        }

        if (item != null) {
            // With nightImageLoad set, the picture loads as a plain bitmap; otherwise it goes
            // through the imageConfig model loader. Both use the placeholder and skip the fade-in.
            if (nightImageLoad) {
                glideManager.load(item.getPic()).asBitmap().placeholder(R.mipmap.default_icon_for_feed_focus).dontAnimate().into(imageView);
            } else {
                glideManager.using(imageConfig)
                        .load(item.getPic()).placeholder(R.mipmap.default_icon_for_feed_focus).dontAnimate().into(imageView);
            }
        }
        return view;
    }

    public void setData(List<FocusInfo> focuses, int displayMode) {
        this.displayMode = displayMode;
        if (focuses != null && focuses.size() != viewPool.size()) {
            int focusSize = focuses.size();
            int poolSize = viewPool.size();
            // Growing inflates new views at the end, and shrinking drops views from the front; a
            // null list leaves the pool as it is.
            if (focusSize > poolSize) {
                for (int i = 0; i < focusSize - poolSize; i++) {
                    View view = inflater.inflate(R.layout.layout_focus, null);
                    viewPool.add(view);
                }
            } else if (focusSize < poolSize) {
                for (int i = 0; i < poolSize - focusSize; i++) {
                    viewPool.remove(0);
                }
            }
        }

        // The previous list is cleared after the swap and notify, so a caller must not keep using
        // a list it handed in earlier.
        List oldList = this.focusList;
        this.focusList = focuses;
        notifyDataSetChanged();
        if (oldList != null) {
            oldList.clear();
        }
    }

}
