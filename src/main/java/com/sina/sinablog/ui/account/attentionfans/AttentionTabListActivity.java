/*
 * Shows the follow lists for a blog uid in three ViewPager tabs: users, themes and serials. Each
 * tab is backed by its own list fragment, created lazily by TabPagerAdapter. Tab titles start as
 * bare names and take the form name(N) once counts are known. Count-change events whose loginUID
 * matches blogUid adjust N, clamped at zero, and write it straight into the tab strip. The tab
 * index and the parsed counts survive recreation through the saved-state bundle. On back, the
 * result is RESULT_OK only when the user tab's fragment reports changed data.
 */
package com.sina.sinablog.ui.account.attentionfans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.vpheaderscroll.widget.SlidingTabLayout;
import com.sina.sinablog.models.event.AttentionSerialCountChange;
import com.sina.sinablog.models.event.AttentionThemeCountChange;
import com.sina.sinablog.models.event.AttentionUserCountChange;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRefreshListFragment;

/**
 * 我关注的 页面入口
 */

public class AttentionTabListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    static String TAG = AttentionTabListActivity.class.getSimpleName();

    private static final String TAB_INDEX_KEY = "tab_index";

    /**
     * Updated by onPageSelected and saved across recreation; the title tap uses it to scroll the
     * visible tab's list.
     */
    private int tabIndex;
    /**
     * Public because AttentionListAdapter compares it with the logged-in uid to choose its
     * analytics tag; it also filters incoming count events.
     */
    public String blogUid;
    private String tabTitleFmt = "%s(%s)";
    /**
     * The three title fields are reassigned with counts and read by getPageTitle, so they must
     * keep the name(N) shape that getTitleCount parses.
     */
    private String userTabTitle = "博主";
    private String themeTabTitle = "主题";
    private String serialTabTitle = "连载";
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabLayout;
    private View tabLayoutView;
    private View toolbarShade;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the final selected page is tracked; the scroll callbacks are unused.
        tabIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attention_tab_list;
    }

    @Override
    protected void applyTheme(int themeResId) {
        super.applyTheme(themeResId);
        // themeResId 1 selects the night color resources; any other value selects the day set.
        if (themeResId != 1) {
            tabLayoutView.setBackgroundColor(0xffffffff);
            toolbarShade.setBackgroundColor(0xfff7f7f7);
            updateDividerLine(1, R.color.divider_line);
            slidingTabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter));
            slidingTabLayout.setSelectedIndicatorColors(0xFFFF7043);
        } else {
            tabLayoutView.setBackgroundColor(0xff191919);
            toolbarShade.setBackgroundColor(0xff1D1D1D);
            updateDividerLine(1, R.color.divider_line_night);
            slidingTabLayout.setTabTextColor(getResources().getColorStateList(R.color.title_tab_txt_selecter_night));
            slidingTabLayout.setSelectedIndicatorColors(0xFFA34424);
        }
    }

    @Override
    protected void findViewById() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 2 on three pages keeps every tab instantiated from any position. For example,
        // from page 0 both pages 1 and 2 are within two, so getCachedFragment usually finds a
        // fragment.
        viewPager.setOffscreenPageLimit(2);
        tabLayoutView = findViewById(R.id.attention_tab_layout);
        toolbarShade = findViewById(R.id.toolbar_shade);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.attention_tabs);
        slidingTabLayout.setCustomTabView(R.layout.fragment_attention_tab_item, R.id.tab_item_text);
        slidingTabLayout.setTabBackgroundColor(0x00000000);
        slidingTabLayout.setTabLineColor(Color.TRANSPARENT);
    }

    @Override
    protected void initToolbar(androidx.appcompat.widget.Toolbar toolbar) {
        // The toolbar's own title is blanked because the page title is shown in the centered title
        // view instead.
        mToolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView titleView) {
        titleView.setText(R.string.uc_attention_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the centered title acts on whichever tab is current.
                scrollCurrentTabToTop();
            }
        });
    }

    private void scrollCurrentTabToTop() {
        if (pagerAdapter != null) {
            // Returns null when the fragment for that tab is not instantiated, in which case the
            // tap does nothing.
            BaseRefreshListFragment listFragment = pagerAdapter.getCachedFragment(tabIndex);
            if (listFragment != null) {
                listFragment.scroll2TopOr2Refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity. Without an adapter, the
        // result is RESULT_CANCELED.
        setResult((pagerAdapter != null) ? pagerAdapter.getResultCode() : Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On a fresh start the uid comes from the intent extra and the titles stay bare names, so
        // their counts read as 0 until an event arrives.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            blogUid = intent.getStringExtra("blog_uid");
            tabIndex = 0;
        } else {
            tabIndex = savedInstanceState.getInt(TAB_INDEX_KEY);
            blogUid = savedInstanceState.getString("blog_uid");

            int countOfUser = savedInstanceState.getInt("attention_user_count");
            int countOfTheme = savedInstanceState.getInt("attention_theme_count");
            int countOfSerial = savedInstanceState.getInt("attention_serial_count");

            // Negative saved counts are clamped to 0 before being put back into the titles.
            countOfUser = countOfUser > 0 ? countOfUser : 0;
            countOfTheme = countOfTheme > 0 ? countOfTheme : 0;
            countOfSerial = countOfSerial > 0 ? countOfSerial : 0;

            // After recreation, titles always carry a count, even "(0)", because they are rebuilt
            // from the saved values.
            userTabTitle = String.format(tabTitleFmt, userTabTitle, countOfUser);
            themeTabTitle = String.format(tabTitleFmt, themeTabTitle, countOfTheme);
            serialTabTitle = String.format(tabTitleFmt, serialTabTitle, countOfSerial);
        }
        // The adapter is created only once and captures blogUid at that moment, so blogUid must
        // already be set above.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(blogUid, getSupportFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The tab strip is attached after the adapter is set, so it can read the titles from
        // getPageTitle.
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Counts are saved as integers parsed back out of the current titles, not as the title
        // strings.
        outState.putString("blog_uid", blogUid);
        outState.putInt(TAB_INDEX_KEY, tabIndex);
        outState.putInt("attention_user_count", getTitleCount(userTabTitle));
        outState.putInt("attention_theme_count", getTitleCount(themeTabTitle));
        outState.putInt("attention_serial_count", getTitleCount(serialTabTitle));
        super.onSaveInstanceState(outState);
    }

    /**
     * A bare two-character name returns 0; otherwise Integer.valueOf throws NumberFormatException
     * if the text between the brackets is not an integer.
     */
    private int getTitleCount(String title) {
        // A bare name without "(N)" has no count yet.
        if (title.length() <= 3) {
            return 0;
        }
        return Integer.valueOf(title.substring(3, title.length() - 1));
    }

    public void onEventMainThread(AttentionUserCountChange countChange) {
        // Events for other uids are ignored. The adapter posts the logged-in uid, so following
        // from someone else's list leaves these titles unchanged.
        if (countChange != null && TextUtils.equals(blogUid, countChange.loginUID)) {
            // A title without a count counts as 0; otherwise it has the form name(N). Index 3 skips the
            // two-character name plus "(", and length - 1 drops ")". Example: "博主(12)" has length
            // 6, so substring(3, 5) gives "12".
            int temp = getTitleCount(userTabTitle) + countChange.countChange;
            temp = temp > 0 ? temp : 0;// 人再多，也不能为负啊 -.-
            // The title is rebuilt from the literal name rather than the old title, so the count
            // is not nested. For example, "博主(1)" with a change of -1 gives "博主(0)", and a further
            // -1 stays at 0.
            String title = String.format(tabTitleFmt, "博主", temp);
            this.userTabTitle = title;
            // setTabText updates the visible tab directly, while the field keeps getPageTitle and
            // the saved state in step.
            slidingTabLayout.setTabText(TabPagerAdapter.INDEX_USER, title);
        }
    }

    public void onEventMainThread(AttentionThemeCountChange countChange) {
        if (countChange != null && TextUtils.equals(blogUid, countChange.loginUID)) {
            // Same parse, add and clamp as the user tab, applied to the theme title.
            int temp = getTitleCount(themeTabTitle) + countChange.countChange;
            temp = temp > 0 ? temp : 0;
            String title = String.format(tabTitleFmt, "主题", temp);
            this.themeTabTitle = title;
            slidingTabLayout.setTabText(TabPagerAdapter.INDEX_THEME, title);
        }
    }

    public void onEventMainThread(AttentionSerialCountChange countChange) {
        if (countChange != null && TextUtils.equals(blogUid, countChange.loginUID)) {
            // Same parse, add and clamp again, applied to the serial tab.
            int temp = getTitleCount(serialTabTitle) + countChange.countChange;
            temp = temp > 0 ? temp : 0;
            String title = String.format(tabTitleFmt, "连载", temp);
            this.serialTabTitle = title;
            slidingTabLayout.setTabText(TabPagerAdapter.INDEX_SERIAL, title);
        }
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * These indices are the page positions and the keys of fragmentCache; PAGE_COUNT is also
         * getCount.
         */
        static final int INDEX_USER = 0; // 博主
        static final int INDEX_THEME = 1; // 主题
        static final int INDEX_SERIAL = 2;// 连载
        static final int PAGE_COUNT = 3;
        /**
         * Holds only the fragments currently instantiated, keyed by position: filled in
         * instantiateItem and emptied in destroyItem.
         */
        private final SparseArray<BaseRefreshListFragment> fragmentCache = new SparseArray<>(PAGE_COUNT);
        private String blogUid;

        public TabPagerAdapter(String blogUid, FragmentManager fm) {
            super(fm);
            this.blogUid = blogUid;
        }

        public boolean isValidPosition(int position) {
            return position >= 0 && position < getCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cache entry is removed before the parent destroys the fragment, so
            // getCachedFragment never returns a destroyed page.
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = "";
            switch (position) {
                case INDEX_USER:
                    title = userTabTitle;
                    break;
                case INDEX_THEME:
                    title = themeTabTitle;
                    break;
                case INDEX_SERIAL:
                    title = serialTabTitle;
                    break;
            }
            return title;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The parent may return a fragment restored from saved state instead of calling
            // getItem, so caching here covers both new and restored pages.
            final Object obj = super.instantiateItem(container, position);
            // Only BaseRefreshListFragment results are cached; any other object is returned without
            // being cached.
            if (obj instanceof BaseRefreshListFragment) {
                fragmentCache.put(position, (BaseRefreshListFragment) obj);
            }
            return obj;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader loader) {
            try {
                // Any exception while restoring the pager's saved fragment state is printed and
                // not rethrown.
                super.restoreState(parcelable, loader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public BaseRefreshListFragment getCachedFragment(int position) {
            // Positions outside 0 to 2 return null instead of reading the cache.
            if (isValidPosition(position)) {
                return fragmentCache.get(position);
            }
            return null;
        }


        @Override
        public BaseRefreshListFragment getItem(int position) {
            BaseRefreshListFragment listFragment = null;
            // Each call builds a new fragment; positions other than the three indices return null,
            // but getCount limits requests to 0 to 2.
            switch (position) {
                case INDEX_USER:
                    listFragment = new AttentionFansListFragment();
                    break;
                case INDEX_THEME:
                    listFragment = new ThemeAttentionFragment();
                    break;
                case INDEX_SERIAL:
                    listFragment = new SerialAttentionFragment();
                    break;
            }
            return listFragment;
        }

        protected int getResultCode() {
            // The user tab is cast to AttentionFansListFragment. If it is not cached, or reports
            // no data change, the result is RESULT_CANCELED.
            AttentionFansListFragment fansListView = (AttentionFansListFragment) getCachedFragment(INDEX_USER);
            return fansListView != null && fansListView.isDataChanged() ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
