/*
 * Base adapter for a category list whose first row is a fixed "add category" entry and whose
 * remaining rows are swipeable items with a side menu. getItemCount adds one row for that entry,
 * getItemViewType marks position 0 with type 1, and obtainViewHolder builds either an
 * AddClassViewHolder or a swipe layout wrapping the subclass row. Menu contents come from the
 * recycler view's SwipeMenuCreator. Menu taps arrive in onItemClick and are forwarded to the
 * recycler view's menu listener. Subclasses supply the row layout, the holder, binding and the
 * click action for the add entry.
 */
package com.sina.sinablog.ui.blogclass;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.swipemenu.SwipeMenu;
import com.sina.sinablog.customview.swipemenu.SwipeMenuCreator;
import com.sina.sinablog.customview.swipemenu.SwipeMenuLayout;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerView;
import com.sina.sinablog.customview.swipemenu.SwipeMenuView;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;

public abstract class BlogClassAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder, T>
         implements SwipeMenuView.OnSwipeItemClickListener {

    /**
     * Kept here as well as passed to the superclass, because theme colours and swipe menus are
     * built from these in this class.
     */
    protected Context context;
    protected SwipeMenuRecyclerView recyclerView;
    protected int currentTheme;

    /**
     * Also the type returned for the add row at position 0; swipe rows use 0.
     */
    public  static final int TYPE_ADD_ITEM    = 1;
    private static final int TYPE_MENU_ITEM   = 0;
    private static final int TYPE_ADD_HEADER  = 1;

    public BlogClassAdapter(Context context, SwipeMenuRecyclerView recyclerView, int currentTheme) {
        super(context, currentTheme);
        this.context = context;
        this.recyclerView = recyclerView;
        this.currentTheme = currentTheme;
    }

    /**
     * 获取子类条目的布局id
     */
    protected abstract int getItemLayout();

    /**
     * 绑定子类侧滑条目的数据
     *
     * @param holder
     * @param position
     */
    protected abstract void bindItem(BaseViewHolder holder, int position);

    /**
     * 条目整体的点击事件
     *
     * @param holder
     * @param position
     */
    protected abstract void onItemClicked(BaseViewHolder holder, int position);

    /**
     * 获取条目类型
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is reserved for the add entry, so every data row is shifted down by one
        // position.
        if (position == 0) {
            return TYPE_ADD_ITEM;
        } else {
            return TYPE_MENU_ITEM;
        }
    }

    /**
     * With no creator set on the recycler view, the menu stays empty and the row has nothing to
     * reveal.
     */
    private void createMenu(SwipeMenu menu) {
        SwipeMenuCreator menuCreator = recyclerView.getMenuCreator();
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
    }

    /**
     * Item类型+1
     */
    @Override
    public int getItemCount() {
        // One extra row for the add entry; an empty data set still shows that row.
        return super.getItemCount() + 1;
    }

    /**
     * 获取条目布局id
     */
    @Override
    public int getItemLayoutId(int position) {
        // Maps 0 to the subclass swipe layout and 1 to the add layout, matching the view types
        // used in obtainViewHolder; any other value yields 0.
        switch (position) {
            case 0:
                return getItemLayout();//子类实现侧滑的条目
            case 1:
                return R.layout.item_add_blogclass;//添加的分类条目，固定为第一个
            default:
                return 0;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        BaseViewHolder holder  = null;
        switch (viewType) {
            // Swipe rows: a fresh menu is filled by the creator, the inflated row is wrapped in a
            // SwipeMenuLayout, and that wrapper, not the raw row, becomes the holder's itemView.
            case 0:
                SwipeMenu menu = new SwipeMenu(context);
                menu.setViewType(viewType);
                createMenu(menu);
                SwipeMenuView menuView = new SwipeMenuView(menu);
                menuView.setOnSwipeItemClickListener(this);
                SwipeMenuLayout swipeMenuLayout = new SwipeMenuLayout(itemView,menuView,null,null);
                holder = createItemHolder(swipeMenuLayout,viewType);
                break;
            case 1:
                holder = new AddClassViewHolder(itemView);
                break;
            // Unknown view types fall through and return a null holder.
            default:
        }
        return holder;
    }

    protected abstract BaseViewHolder createItemHolder(View itemView, int viewType);

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        // Stays false when no menu listener is registered, so the open menu is then closed.
        boolean flag = false;
        SwipeMenuRecyclerView.OnMenuItemClickListener menuItemClickListener = recyclerView.getOnMenuItemClickListener();
        if (menuItemClickListener != null) {
            // The listener gets the clicked row's adapter position, which counts the add row at 0,
            // plus the menu item index.
            flag = menuItemClickListener.onMenuItemClick(view.getPosition().getAdapterPosition(), menu, index);
        }
        //如果是删除，不将Item关闭；因为会弹出提示框，关闭后提示框会出现lay out的bug
        SwipeMenuLayout touchView = recyclerView.getTouchView();
        if (touchView != null && !flag) {
            touchView.smoothCloseMenu();
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder,final int position) {
        //共用条目的侧滑处理
        //侧滑的内容需要在持有者对象中获取
        if (holder instanceof AddClassViewHolder) {
            //具体选项
            if(currentTheme == 1){
                ((AddClassViewHolder) holder).addLayout.setBackgroundColor(context.getResources().getColor(R.color.white_night));
                ((AddClassViewHolder) holder).dividerTop.setBackgroundColor(context.getResources().getColor(R.color.divider_line_night));
                ((AddClassViewHolder) holder).dividerBottom.setBackgroundColor(context.getResources().getColor(R.color.divider_line_night));
                ((AddClassViewHolder) holder).iconView.setAlpha(0.6f);
                ((AddClassViewHolder) holder).titleView.setTextColor(context.getResources().getColor(R.color.c_333333_night));
            }else {
                ((AddClassViewHolder) holder).addLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                ((AddClassViewHolder) holder).dividerTop.setBackgroundColor(context.getResources().getColor(R.color.divider_line));
                ((AddClassViewHolder) holder).dividerBottom.setBackgroundColor(context.getResources().getColor(R.color.divider_line));
                ((AddClassViewHolder) holder).iconView.setAlpha(1f);
                ((AddClassViewHolder) holder).titleView.setTextColor(context.getResources().getColor(R.color.c_333333));
            }
            // The captured position is the one at bind time; the add row is always at 0.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(holder, position);
                }
            });
        } else {
            // The cast relies on obtainViewHolder having wrapped every non-add row in a
            // SwipeMenuLayout.
            SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.itemView;
            // A recycled layout may still have its menu open from a previous row, so it is closed
            // before rebinding.
            swipeLayout.closeMenu();
            // Hands the holder to the layout; onItemClick later reads the row's adapter position
            // through the menu view's getPosition().
            swipeLayout.setPosition(holder);
            // The subclass receives the adapter position, in which 0 is the add row.
            bindItem(holder, position);
        }

    }

    /**
     * 添加分类ViewHolder
     */
    public static class AddClassViewHolder extends BaseViewHolder {

        public RelativeLayout addLayout;
        public View dividerTop;
        public View dividerBottom;
        public ImageView iconView;
        public TextView titleView;
        public ImageView arrowView;

        public AddClassViewHolder(View itemView) {
            // No click listener is given to the base holder; clicks for this row are set in
            // onBindViewHolder.
            super(itemView, null);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.add_blogclass_layout);
            dividerTop = itemView.findViewById(R.id.divider_line1);
            dividerBottom = itemView.findViewById(R.id.divider_line2);
            iconView = (ImageView) itemView.findViewById(R.id.item_add_class_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_add_class);
            arrowView = (ImageView) itemView.findViewById(R.id.right_arrow1);
        }
    }

}
