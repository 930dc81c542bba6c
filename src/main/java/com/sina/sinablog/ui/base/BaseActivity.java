/*
 * Base screen for the app's activities. It wraps each subclass layout in a shared frame that holds
 * a status-bar placeholder, toolbar, divider, close icon and top notification strip, then colours
 * that frame for day or night. onCreate drives a fixed sequence of hooks that subclasses fill in:
 * getLayoutId, findViewById, initToolbar, afterSetSupportActionBar, initData, initCenterTitle.
 * Layout exceptions are chosen by instanceof checks on concrete screens. Each instance stays
 * registered on the default EventBus for its lifetime, re-theming on AppTheme events and reporting
 * article publish results, but only while its class is the last one resumed.
 */
package com.sina.sinablog.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.SlideBackLayout;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.event.AppTheme;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.MainActivity;
import com.sina.sinablog.ui.account.UserCenterActivity;
import com.sina.sinablog.ui.article.progress.ArticleOutBoxActivity;
import com.sina.sinablog.ui.editor.EditorActivity;
import com.sina.sinablog.ui.editor.TagsEditActivity;
import com.sina.sinablog.ui.message.MsgThemeActivity;
import com.sina.sinablog.ui.quality.QualityDetailActivity;
import com.sina.sinablog.ui.reader.QualityReaderPageActivity;
import com.sina.sinablog.ui.reader.ReaderPageActivity;
import com.sina.sinablog.ui.reader.picture.QualityReaderPictureActivity;
import com.sina.sinablog.ui.reader.picture.ReaderPictureActivity;
import com.sina.sinablog.ui.serial.SerialDetailActivity;
import com.sina.sinablog.ui.topic.info.ThemeInfoActivity;
import com.sina.sinablog.util.statusbar.RomUtils;
import com.sina.sinablog.util.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity {

    public Toolbar mToolbar;
    protected View extendDivider;
    protected TextView mTvCenterTitle;
    protected ImageView functionIcon;
    public TextView topNotifier;
    /**
     * Colour last given to the status bar and placeholder by applyTheme. QualityDetailActivity
     * reuses it for its toolbar, so both stay transparent together.
     */
    public int statusBarColor;
    private CommonDialog publishFailDialog;
    protected FrameLayout mContentLayout;
    protected ActionBar actionBar;
    protected View toolbar_line;
    protected SlideBackLayout slideBackLayout;
    /**
     * statusBar placeHolder
     */
    public View statusBarPlaceHolder;
    /**
     * True on KitKat and later, where the window draws under the status bar and the placeholder
     * stands in for it. setStatusBarPlaceHolderVisibility ignores calls while this is false.
     */
    public boolean statusBarPHAccessible;

    /**
     * Background colours for the success and failure notices, reset by each applyTheme call for
     * modes 0 and 1.
     */
    protected int publishTipSuccessBG;
    private int publishTipFailBG;
    /**
     * Local class name of the most recently resumed activity, shared by all instances.
     * showNotifier and showPublishFailDialog act only when it equals this activity's own name.
     */
    private static String className;
    /**
     * Current theme mode: applyTheme treats 0 as day and 1 as night, and sets no colours for other
     * values.
     */
    protected int themeMode;
    protected int toolbarColor;
    /** The name this screen is reported under in the statistics. */
    protected String pageName = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(this, true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The base layout is set first and the subclass layout goes inside its content frame, so
        // the lookups below find the shared views by id.
        setContentView(R.layout.activity_layout_base);
        slideBackLayout = (SlideBackLayout) findViewById(R.id.slide_back_layout);
        // The main screen cannot be closed by sliding back.
        if (this instanceof MainActivity) {
            slideBackLayout.setSlideEnabled(false);
        }
        mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
        extendDivider = findViewById(R.id.extend_divider);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // No parent is passed, so the root's layout_ attributes from the XML are not applied
            // and FrameLayout gives the view default parameters. A layout id of 0 leaves the frame
            // empty.
            mContentLayout.addView(LayoutInflater.from(this).inflate(layoutId, null));
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        statusBarPlaceHolder = findViewById(R.id.status_bar_place_holder);
        topNotifier = (TextView) findViewById(R.id.top_notifier);
        int statusBarHeight = 0;
        // From KitKat on, the window content extends under the status bar: on M and later through
        // layout flags plus a transparent bar colour, before M through the translucent-status
        // flag. The placeholder then takes the system status_bar_height, so the toolbar anchored
        // below it is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarPHAccessible = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
            // The three full-bleed reader screens get a zero-height placeholder, so their content
            // reaches the top edge.
            statusBarPlaceHolder.getLayoutParams().height = this instanceof ReaderPictureActivity ||
                    this instanceof QualityReaderPageActivity ||
                    this instanceof QualityReaderPictureActivity ? 0 : statusBarHeight;
            // The notifier strip is given the status bar's height, and showNotifier slides it by
            // that height.
            topNotifier.getLayoutParams().height = statusBarHeight;
            ((RelativeLayout.LayoutParams) mToolbar.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.status_bar_place_holder);
        } else {
            // Before KitKat the system bar is left alone and the placeholder is removed from
            // layout.
            statusBarPHAccessible = false;
            statusBarPlaceHolder.setVisibility(View.GONE);
        }

        // QualityDetailActivity hides the toolbar. UserCenterActivity and ThemeInfoActivity leave
        // their content unanchored, so it starts at the top of the frame rather than below the
        // toolbar; reLayout can anchor it later. Every other screen puts its content below the
        // toolbar.
        if (this instanceof SerialDetailActivity) {
            //专栏需要拓展一条分隔线
            extendDivider.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) extendDivider.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar);
        } else if (this instanceof QualityDetailActivity) {
            extendDivider.setVisibility(View.GONE);
            mToolbar.setVisibility(View.GONE);
        } else {
            extendDivider.setVisibility(View.GONE);
            if (!(this instanceof UserCenterActivity) && !(this instanceof ThemeInfoActivity)) {
                ((RelativeLayout.LayoutParams) mContentLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar);
            }
        }
        mTvCenterTitle = findViewById(R.id.tv_center_title);
        functionIcon = (ImageView) findViewById(R.id.function_icon);
        ((RelativeLayout.LayoutParams) functionIcon.getLayoutParams()).topMargin = statusBarPHAccessible ? statusBarHeight : 0;
        toolbar_line = findViewById(R.id.divider_line);
        if (this instanceof QualityDetailActivity ||
                this instanceof MsgThemeActivity ||
                this instanceof EditorActivity ||
                this instanceof TagsEditActivity) {
            toolbar_line.setVisibility(View.GONE);
        }
        // The close icon finishes the activity, the same as the home item in
        // onOptionsItemSelected.
        functionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters here. Subclasses look up their views, then configure the toolbar before it
        // becomes the support action bar. actionBar must be assigned before applyTheme reads it to
        // set the back indicator.
        findViewById();
        initToolbar(mToolbar);
        setSupportActionBar(mToolbar);
        afterSetSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The theme is applied before initData, so data-loading code sees themed views and a set
        // themeMode. Saved state takes priority over the launch intent's extras, which may be
        // null.
        themeMode = DataConfig2.getAppThemeMode();
        applyTheme(themeMode);
        if (savedInstanceState != null) {
            initData(savedInstanceState);
        } else {
            initData(getIntent().getExtras());
        }
        // Runs last, after initData, so subclasses can fill the title from loaded data.
        initCenterTitle(mTvCenterTitle);
    }

    /**
     * Recolours the frame for a theme mode. Modes 1 and 0 set the content, placeholder, notifier,
     * toolbar, title, dividers, back and close icons, plus both notice colours. Any other mode
     * matches no case, so only the final status bar call runs, using the colour from the last
     * handled mode, or 0 before any.
     */
    protected void applyTheme(int mode) {
        switch (mode) {
            // night
            case 1: {
                // ReaderPageActivity keeps its own content background.
                if (!(this instanceof ReaderPageActivity)) {
                    mContentLayout.setBackgroundColor(0xFF191919);
                }
                // QualityDetailActivity gets a transparent status bar, and its toolbar below takes
                // the same colour.
                statusBarColor = this instanceof QualityDetailActivity ? Color.TRANSPARENT : 0xFF191919;
                statusBarPlaceHolder.setBackgroundColor(statusBarColor);
                topNotifier.setTextColor(Color.WHITE);
                int topNotifierBG = 0xFF007936;
                topNotifier.setBackgroundColor(topNotifierBG);
                if (mToolbar != null) {
                    toolbarColor = this instanceof QualityDetailActivity ? statusBarColor : getResources().getColor(R.color.color_primary_night);
                    mToolbar.setBackgroundColor(toolbarColor);
                }
                if (mTvCenterTitle != null) {
                    mTvCenterTitle.setTextColor(getResources().getColor(R.color.c_333333_night));
                }

                // The extended divider is coloured only when onCreate made it visible, which
                // happens only for SerialDetailActivity.
                if (extendDivider != null && extendDivider.getVisibility() == View.VISIBLE) {
                    extendDivider.setBackgroundColor(0xFF1D1D1D);
                }

                if (toolbar_line != null) {
                    toolbar_line.setBackgroundColor(0xFF1D1D1D);
                }
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(R.drawable.common_back_dark_night);
                }
                functionIcon.setImageResource(R.drawable.common_close_night);
                // Success notices reuse the strip's theme background; failures get a separate
                // colour.
                publishTipSuccessBG = topNotifierBG;
                publishTipFailBG = 0xFFA41919;
                break;
            }
            // day
            case 0: {
                if (!(this instanceof ReaderPageActivity)) {
                    mContentLayout.setBackgroundColor(Color.WHITE);
                }
                // Example: in day mode, a non-QualityDetail screen on a ROM that RomUtils.isOppo
                // reports gets 0xFF999999 instead of white; QualityDetailActivity stays
                // transparent either way.
                statusBarColor = this instanceof QualityDetailActivity ? Color.TRANSPARENT :
                        ((RomUtils.isOppo()) ? 0xFF999999 : Color.WHITE);
                statusBarPlaceHolder.setBackgroundColor(statusBarColor);
                topNotifier.setTextColor(Color.WHITE);
                int topNotifierBG = 0xFF02B14F;
                topNotifier.setBackgroundColor(topNotifierBG);
                if (mToolbar != null) {
                    toolbarColor = this instanceof QualityDetailActivity ? statusBarColor : getResources().getColor(R.color.color_primary);
                    mToolbar.setBackgroundColor(toolbarColor);
                }
                if (mTvCenterTitle != null) {
                    mTvCenterTitle.setTextColor(getResources().getColor(R.color.c_333333));
                }
                if (extendDivider != null && extendDivider.getVisibility() == View.VISIBLE) {
                    extendDivider.setBackgroundColor(0xFFF7F7F7);
                }

                if (toolbar_line != null) {
                    toolbar_line.setBackgroundColor(0xFFF7F7F7);
                }
                if (actionBar != null) {
                    actionBar.setHomeAsUpIndicator(R.drawable.common_back_dark);
                }
                functionIcon.setImageResource(R.drawable.common_close);
                publishTipSuccessBG = topNotifierBG;
                publishTipFailBG = 0xFFFF4848;
                break;
            }
        }
        // Runs for every mode, including ones no case handles.
        StatusBarUtils.setStatusBarColor(this, statusBarColor);
    }

    /**
     * Called in onCreate after findViewById and before the toolbar becomes the support action bar.
     */
    protected abstract void initToolbar(Toolbar toolbar);

    /**
     * Replaces the statistics page name, which otherwise stays the simple class name.
     */
    public void setPage_name(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Returns null when the toolbar is missing or not VISIBLE, as on QualityDetailActivity or
     * after hideToolBarLayout(true).
     */
    public TextView getVisibleCenterTitle() {
        if (mToolbar != null && mToolbar.getVisibility() == View.VISIBLE){
            return mTvCenterTitle;
        }
        return null;
    }

    /**
     * Called last in onCreate; empty by default.
     */
    protected void initCenterTitle(TextView tvCenterTitle) {
    }

    /**
     * Runs right after setSupportActionBar and before getSupportActionBar is read; empty by
     * default.
     */
    protected void afterSetSupportActionBar(Toolbar toolbar) {

    }

    /**
     * Layout inflated into the content frame; 0 means none.
     */
    protected abstract int getLayoutId();

    protected abstract void findViewById();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate, and selecting it finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the title's click listener and undoes the EventBus registration made in onCreate,
        // so a destroyed activity stops receiving events.
        if (mTvCenterTitle != null) mTvCenterTitle.setOnClickListener(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this class as the one in front; see className.
        className = getLocalClassName();
    }

    /**
     * Uses the shared content frame as the container.
     */
    protected void replaceFragment(Fragment fragment) {
        replaceFragment(R.id.layout_content, fragment);
    }

    protected void replaceFragment(int layoutId, Fragment fragment) {
        // A commit after the activity's state is saved throws IllegalStateException. Both catch
        // blocks log and swallow the error, so the fragment is then not replaced and the caller is
        // not told.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(layoutId, fragment);
            transaction.commit();
        } catch (IllegalStateException e) {
            BlogApplication.sinaLogger.logError(this + " replaceFragment [" + fragment + "] IllegalStateException error = " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            BlogApplication.sinaLogger.logError(this + " replaceFragment [" + fragment + "] Exception error = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Commit failures are logged and swallowed in the same way as in replaceFragment.
     */
    protected void hideFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        } catch (IllegalStateException e) {
            BlogApplication.sinaLogger.logError(this + " hideFragment [" + fragment + "] IllegalStateException error = " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            BlogApplication.sinaLogger.logError(this + " hideFragment [" + fragment + "] Exception error = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Anchors the content below the toolbar, the rule onCreate skips for UserCenterActivity and
     * ThemeInfoActivity.
     */
    public void reLayout() {
        ((RelativeLayout.LayoutParams) mContentLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar);
    }

    /**
     * Ignored before KitKat, where the placeholder is already GONE.
     */
    public void setStatusBarPlaceHolderVisibility(int visibility) {
        if (statusBarPHAccessible && statusBarPlaceHolder != null) {
            statusBarPlaceHolder.setVisibility(visibility);
        }
    }

    /**
     * true hides the toolbar and divider line with GONE; false makes both visible.
     */
    protected void hideToolBarLayout(boolean flag) {
        int visivility = flag ? View.GONE : View.VISIBLE;
        if (mToolbar != null)
            mToolbar.setVisibility(visivility);
        View dividerView = findViewById(R.id.divider_line);
        if (dividerView != null) {
            dividerView.setVisibility(visivility);
        }
    }

    /**
     * Shows text in the top strip. It slides down from one strip height above over 1000 ms,
     * becoming visible as it starts. When that ends, the hide animation waits 3000 ms, slides back
     * up over 1000 ms and makes the strip invisible, about 5 s in all. It does nothing unless this
     * class is the last one resumed, because every registered activity receives the same events.
     */
    protected void showNotifier(String notifier, final int topNotifierBG) {
        if (!TextUtils.equals(className, getLocalClassName())) {
            return;
        }
        topNotifier.setText(notifier);
        topNotifier.setBackgroundColor(topNotifierBG);
        // Heights are read now; if the strip has not been laid out yet, its height is 0 and
        // neither animation moves it.
        final ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(topNotifier, "translationY", 0, -topNotifier.getHeight()).setDuration(1000);
        hideAnimator.setStartDelay(3000);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                topNotifier.setVisibility(View.INVISIBLE);
            }
        });
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(topNotifier, "translationY", -topNotifier.getHeight(), 0).setDuration(1000);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                topNotifier.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideAnimator.start();
            }
        });
        showAnimator.start();
    }


    /**
     * The dialog is built once per activity and then reused. Confirming opens the article outbox;
     * either button dismisses the dialog and logs an event with the choice made.
     */
    private void showPublishFailDialog() {
        if (!TextUtils.equals(className, getLocalClassName())) {
            return;
        }
        if (publishFailDialog == null) {
            publishFailDialog = new CommonDialog(this, themeMode);
            publishFailDialog.setMessage("您有文章发布异常，请前往发件箱处理");
            publishFailDialog.setLeftButtonText("取消");
            publishFailDialog.setRightButtonText("确定");
            publishFailDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {

                @Override
                public void fromSure(CommonDialog mlDialog) {
                    ActivityNavigator.startArticleOutbox(BaseActivity.this);
                    publishFailDialog.dismiss();
                    BlogApplication.sinaLogger.logEvent("fwsbdialog", "", "Dispose", null);
                }

                @Override
                public void fromCancel(CommonDialog mlDialog) {
                    publishFailDialog.dismiss();
                    BlogApplication.sinaLogger.logEvent("fwsbdialog", "", "Cancel", null);
                }
            });
        }
        publishFailDialog.show();

    }

    /**
     * EventBus calls this on the main thread for each posted ArticleEvent.
     */
    public void onEventMainThread(final ArticleEvent event) {
        switch (event.eventType) {
            case TYPE_ARTICLE_PUBLISH_SUCC: {
                showNotifier("文章发布成功", publishTipSuccessBG);
                break;
            }
            case TYPE_ARTICLE_PUBLISH_FAIL: {
                if (event.data != null) {
                    boolean article = event.data instanceof Article;
                }
                // No failure report appears inside the outbox screen itself. If the failure dialog
                // is already open, a further failure shows a notice strip instead of reopening the
                // dialog.
                if (!(this instanceof ArticleOutBoxActivity)) {
                    if (publishFailDialog != null && publishFailDialog.isShowing()) {
                        showNotifier("文章发布失败，请前往发件箱处理", publishTipFailBG);
                    } else {
                        showPublishFailDialog();
                    }
                }
                break;
            }
        }

    }

    /**
     * Stores the new mode before applying it, so a failure dialog built afterwards is created with
     * it.
     */
    public void onEventMainThread(AppTheme appTheme) {
        applyTheme(themeMode = appTheme.theme);
    }

    /**
     * Reads Toolbar's private mMenuView by reflection. getDeclaredField searches only the runtime
     * class, so for a Toolbar subclass, or when the field is absent, the exception is printed and
     * null is returned. Null also comes back while the field itself is unset.
     */
    public static View findToolbarMenuView(Toolbar toolbar) {
        Class<?> clazz = toolbar.getClass();
        try {
            Field field = clazz.getDeclaredField("mMenuView");
            field.setAccessible(true);
            return (View) field.get(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same reflective lookup for the private mNavButtonView field, with the same null results.
     */
    public static View findToolbarNavButtonView(Toolbar toolbar) {
        Class<?> clazz = toolbar.getClass();
        try {
            Field field = clazz.getDeclaredField("mNavButtonView");
            field.setAccessible(true);
            return (View) field.get(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the divider line's height and, when res is positive, its background resource; a res of
     * 0 keeps the current background.
     */
    protected void updateDividerLine(int height, int res) {
        View dividerView = findViewById(R.id.divider_line);
        if (dividerView != null) {
            ViewGroup.LayoutParams lp = dividerView.getLayoutParams();
            if (lp != null) {
                lp.height = height;
            }
            if (res > 0) {
                dividerView.setBackgroundResource(res);
            }
        }
    }
}
