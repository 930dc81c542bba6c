/*
 * Supplies the pages of a channel pager: four fixed pages (recommend, blog book, topic, serial)
 * come first, then one ProgramFragment for each channel tag, so titles and fragments for tag pages
 * are indexed as position minus 4. setChannelTags must run before the pager asks for items,
 * because it builds the fragment array that getItem reads and then notifies the pager. The adapter
 * also records which list fragment is shown so the host can act on it, and it swallows some
 * exceptions that the base class raises during page updates and state restore.
 */
package com.sina.sinablog.ui.home.channel;

import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.topic.ChannelTag;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;
import com.sina.sinablog.ui.find.HotThemeFragment;
import com.sina.sinablog.ui.quality.QualityFragment;
import com.sina.sinablog.ui.serial.SerialHomeFragment;

import java.util.List;

class HomeChannelAdapter extends FragmentStatePagerAdapter {
    /**
     * Caller-supplied tag list that backs pages 4 and up; when it is null, only the four fixed
     * pages exist.
     */
    private List<ChannelTag> channelTags;//其他
    private Fragment[] fragments;//所有的列表数据
    //推荐，博客书，主题，连载，其他频道
    static final int TAB_RECOMMEND = 0, TAB_BLOG_BOOK = 1, TAB_TOPIC = 2, TAB_SERIAL = 3, TAB_FIND = 4;
    /**
     * Set by setPrimaryItem; stays null until a BaseRefreshListFragment is shown, and keeps its
     * previous value while the shown page is some other kind of fragment.
     */
    public BaseRefreshListFragment currentFragment;   //当前正在显示的fragment

    public HomeChannelAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void finishUpdate(ViewGroup container) {

        // A NullPointerException thrown by the base class while it commits fragment transactions
        // is swallowed, so the pager update does not crash.
        try{
            super.finishUpdate(container);
        }catch (NullPointerException e){
            // 忽略空指针异常
        }
    }

    @Override
    public int getCount() {
        // Four fixed pages plus one per tag: 3 tags give 7 pages, and a null list gives 4.
        return 4 + (channelTags == null ? 0 : channelTags.size());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String name = null;
        // 0 到 3 是固定的
        if(position == HomeChannelAdapter.TAB_RECOMMEND){
            name = "推荐";
        }else if(position == HomeChannelAdapter.TAB_BLOG_BOOK){
            name = "博客书";
        }
        else if(position == HomeChannelAdapter.TAB_TOPIC){
            name = "主题";
        }else if(position == HomeChannelAdapter.TAB_SERIAL){
            name = "连载";
        }
        else if (channelTags != null) {
            name = channelTags.get(position - 4).getTag_name();
        }

        // Tag names are parsed as HTML; if parsing throws, the failure is logged with the position
        // and the raw name is shown instead.
        try {
            return TextUtils.isEmpty(name) ? "" : Html.fromHtml(name);
        } catch (Exception e) {
            BlogApplication.sinaLogger.logError("HomeChannelAdapter getPageTitle position = " + position + " , name = " + name);
            return name;
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // An IllegalStateException during restore is printed and ignored, and the adapter keeps
        // whatever state the base class had set before it threw.
        try {
            super.restoreState(state, loader);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof BaseRefreshListFragment) {
            currentFragment = (BaseRefreshListFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Reads the array built by setChannelTags; before the first call the array is null.
        return fragments[position];
    }

    public void setChannelTags(List<ChannelTag> channelTags) {
        // The previous list is emptied before it is replaced, so passing the very same list object
        // again would clear it before it is read below.
        if (this.channelTags != null) {
            this.channelTags.clear();
            this.channelTags = null;
        }
        this.channelTags = channelTags;

        // Sized after the new list is stored so that getCount includes the tag pages; with 2 tags
        // there are 6 slots, where slot 4 gets tag 0 and slot 5 gets tag 1, each built as
        // ProgramFragment.newInstance(i - 4, id, name).
        fragments = new Fragment[getCount()];
        for (int i = 0; i < fragments.length; i++) {
            if (i == TAB_RECOMMEND) {
                fragments[i] = ProgramFragment.newInstance(TAB_RECOMMEND, "11", "推荐");
            } else if (i == TAB_BLOG_BOOK) {
                fragments[i] = new QualityFragment();
            }else if (i == TAB_TOPIC) {
                fragments[i] = new HotThemeFragment();
            }else if (i == TAB_SERIAL) {
                fragments[i] = new SerialHomeFragment();
            }
            else {
                String tagId = "";
                String tagName = "";
                if (channelTags != null) {
                    ChannelTag tag = channelTags.get(i - 4);  // 4 为固定标签的偏移量
                    tagId = tag.getTag_id();
                    tagName = tag.getTag_name();
                }

                fragments[i] = ProgramFragment.newInstance(i - 4, tagId, tagName); //4 为固定标签的偏移量
            }
        }
        // Every call creates new fragment instances for all pages and then tells the pager that
        // the count and items changed.
        notifyDataSetChanged();
    }

}
