/*
 * Holds the list's rows and adds a load-more footer after them while canLoadMore and needLoadMore
 * both hold. Row views come from getItemLayoutId and obtainViewHolder and are bound through
 * handlerViewHolder, while the footer's view comes from getMoreViewLayoutId. Binding the footer,
 * or scrolling to the last item when getScrollListener is attached, tells the
 * OnLastItemVisibleListener to fetch the next page. Data changes go through setData, addMoreData
 * and addTopData, which notify the view; the remove methods do not.
 */
package com.sina.sinablog.ui.base.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the app's lists. Rows come from getDataSize (the data, plus whatever rows a subclass
 * adds); while more can be loaded, one load-more footer follows them, and binding that footer tells
 * the OnLastItemVisibleListener (the list fragment) to load the next page. Theme colours for the
 * rows are set by initThemeMode, which the constructor and setThemeMode call.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * View type of every ordinary row unless a subclass returns its own types from
     * getItemViewType.
     */
    public static final int TYPE_ITEM = 0;
    /**
     * A negative value, out of the way of the non-negative types a subclass gives its own rows.
     */
    public static final int TYPE_LOAD_MORE = -100;

    protected Context context;
    protected int themeMode;
    private List<T> data = new ArrayList<>();
    /**
     * False until the fragment learns from an answer that another page exists, so a new list shows
     * no footer.
     */
    private boolean canLoadMore;
    /**
     * A list-level switch: even when canLoadMore is true, the footer shows only while this is also
     * true.
     */
    private boolean needLoadMore = true;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    /** For lists that page by scrolling rather than by the footer: tells the listener at the end. */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Fires only when the list moves right or down (dx or dy above 0) and the last row
            // counted by getItemCount, the footer when it shows, is on screen. A LayoutManager
            // that is not a LinearLayoutManager never fires.
            if (onLastItemVisibleListener != null && manager instanceof LinearLayoutManager && (dx > 0 || dy > 0)
                    && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == getItemCount() - 1) {
                onLastItemVisibleListener.onLastItemVisible();
            }
        }
    };

    /** Rows of the block that the last automatic refresh put on top, and the sum of such blocks. */
    public int listTopDataCount;
    /**
     * Only addTopData raises these; setData sets both to 0.
     */
    public int listTopDataTotalCount;

    protected int textColor1, textColor2, textColor3, textColor4, textColor5, textColor6, textColor7;
    protected int textColorRead;
    protected int dividerColor, dividerColor2;
    protected int groundColor, backgroundColor, secondaryBackgroundColor, accentColor;
    protected float imgAlpha, viewAlpha;
    protected int attentionResId, attentionTextColor, attentionAddIcon, roundCornerResId, arrowRightResId;
    protected ColorStateList attentionTextColorList;

    /** For adapters that keep their own context and colours. */
    public BaseRecyclerAdapter() {
    }

    /**
     * context must not be null, since initThemeMode reads colours from its resources.
     */
    public BaseRecyclerAdapter(Context context, int themeMode) {
        this.context = context;
        this.themeMode = themeMode;
        initThemeMode(context, themeMode);
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract VH obtainViewHolder(View itemView, int viewType);

    /** Binds a row; adapters that bind in onBindViewHolder themselves leave this empty. */
    public void handlerViewHolder(VH holder, int position) {
    }

    /** The footer shown while more can be loaded. */
    protected int getMoreViewLayoutId() {
        return R.layout.ab_common_load_more;
    }

    /** Whether the list tells the user that the end is reached when a load-more finds no more. */
    public boolean needShowLastToast() {
        return true;
    }

    /** Mode 1 is night, any other value day. */
    public void initThemeMode(Context context, int themeMode) {
        // Each field gets its night or day resource; several night entries share one colour, such
        // as c_555555 for textColor2 to textColor5.
        boolean night = themeMode == 1;
        textColor1 = color(context, night ? R.color.c_333333_night : R.color.c_333333);
        textColor2 = color(context, night ? R.color.c_555555 : R.color.c_999999);
        textColor3 = color(context, night ? R.color.c_555555 : R.color.c_666666);
        textColor4 = color(context, night ? R.color.c_555555 : R.color.c_999999);
        textColor5 = color(context, night ? R.color.c_555555 : R.color.c_b3b3b3);
        textColor6 = color(context, night ? R.color.c_666666 : R.color.c_666666);
        textColor7 = color(context, night ? R.color.c_666666 : R.color.c_333333);
        textColorRead = color(context, night ? R.color.c_555555 : R.color.c_b3b3b3);
        dividerColor = color(context, night ? R.color.divider_line_night : R.color.divider_line);
        dividerColor2 = color(context, night ? R.color.divider_line_night : R.color.c_ededed);
        groundColor = color(context, night ? R.color.white_night : R.color.white);
        // Aliases are copied from fields set just above, so the order of these assignments
        // matters.
        backgroundColor = groundColor;
        secondaryBackgroundColor = color(context, night ? R.color.c_1d1d1d : R.color.c_f7f7f7);
        accentColor = color(context, night ? R.color.color_accent_night : R.color.color_accent);
        attentionTextColor = accentColor;
        attentionTextColorList = ColorStateList.valueOf(accentColor);
        // Images and views are drawn at half opacity at night.
        imgAlpha = night ? 0.5f : 1f;
        viewAlpha = imgAlpha;
        attentionResId = night ? R.drawable.round_text_empty_bg_night : R.drawable.round_text_empty_bg;
        roundCornerResId = attentionResId;
        attentionAddIcon = night ? R.mipmap.icon_attention_add_night : R.mipmap.icon_attention_add;
        arrowRightResId = night ? R.mipmap.icon_arrow_right_night : R.mipmap.icon_arrow_right;
    }

    private static int color(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * Reuses the context from the constructor, so an adapter made with the no-argument constructor
     * must set context first. All rows are rebound with the new colours.
     */
    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        initThemeMode(context, themeMode);
        notifyDataSetChanged();
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /** With false the list never shows the load-more footer. */
    public void setNeedLoadMore(boolean needLoadMore) {
        this.needLoadMore = needLoadMore;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> list) {
        // Copies the list, so later changes to the caller's list do not reach the adapter. A new
        // data set also resets the top-block counts.
        data = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        listTopDataCount = 0;
        listTopDataTotalCount = 0;
        notifyDataSetChanged();
    }

    /** Lets a subclass drop rows of a new page before they are appended (e.g. ones already shown). */
    protected void beforeAddData(List<T> list) {
    }

    public void addMoreData(List<T> list) {
        if (list != null) {
            // The hook gets the caller's list itself and may remove entries from it before they
            // are appended.
            beforeAddData(list);
            data.addAll(list);
        }
        // Notifies even for a null page, for example so that a changed footer state is drawn.
        notifyDataSetChanged();
    }

    /**
     * Puts a page of newer rows above the current ones. With markTop, the rows are counted as the
     * top block that the list shows a refresh tip under.
     */
    public void addTopData(List<T> list, boolean markTop) {
        // An empty or null page leaves the list and the counts untouched.
        if (list == null || list.isEmpty()) {
            return;
        }
        data.addAll(0, list);
        if (markTop) {
            listTopDataCount = list.size();
            // listTopDataCount holds only the latest block, listTopDataTotalCount adds them up:
            // blocks of 5 and then 3 rows give 3 and 8.
            listTopDataTotalCount += list.size();
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Removes the row equal to item, true if there was one; the caller refreshes the list. */
    public boolean remove(Object item) {
        // Matched by equals. The view is not notified, so the caller calls notifyDataSetChanged or
        // a finer notify.
        int index = data.indexOf(item);
        if (index >= 0) {
            data.remove(index);
        }
        return index >= 0;
    }

    /**
     * An index out of range is ignored, and the view is not notified.
     */
    public void remove(int index) {
        if (index >= 0 && index < data.size()) {
            data.remove(index);
        }
    }

    public boolean isEmpty() {
        // Counts data rows only, so rows a subclass adds through getDataSize do not make the list
        // count as non-empty.
        return getRealDataSize() == 0;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public int getRealDataSize() {
        return data.size();
    }

    /** Rows before the footer; subclasses add their header and footer rows here. */
    public int getDataSize() {
        return getRealDataSize();
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        notifyDataSetChanged();
    }

    private boolean showFooter() {
        return needLoadMore && canLoadMore;
    }

    @Override
    public int getItemCount() {
        // For example, 10 data rows with the footer showing give 11 items, and the footer sits at
        // position 10.
        return getDataSize() + (showFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the single position just after the last data row; every other
        // position, including a subclass's own header rows, is TYPE_ITEM unless a subclass
        // overrides this method.
        return showFooter() && position == getDataSize() ? TYPE_LOAD_MORE : TYPE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            // The footer holder has no listener, so tapping it does nothing.
            return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(getMoreViewLayoutId(), parent, false));
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        return obtainViewHolder(itemView, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Binding the footer, which happens when it scrolls into view, is what asks for the next
        // page; the listener decides whether a request really starts.
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            if (onLastItemVisibleListener != null) {
                onLastItemVisibleListener.onLastItemVisible();
            }
            return;
        }
        // Unchecked cast: every non-footer holder comes from obtainViewHolder, so it is a VH.
        handlerViewHolder((VH) holder, position);
    }
}
