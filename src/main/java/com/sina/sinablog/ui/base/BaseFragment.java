/*
 * Base fragment that keeps its inflated root view across view recreation, so a returning fragment
 * reuses its views instead of rebuilding them. On the first call, onCreateView inflates the layout
 * and calls initView, applyTheme and initData. On later calls it only detaches the cached root,
 * re-themes it and calls cachedViewUsed. The fragment stays registered on the default EventBus
 * from its first onViewCreated until onDestroy, re-theming on AppTheme events. It also provides a
 * shared double-tap touch listener, reflection and status-bar helpers, and a helper that saves and
 * restores the hidden flag.
 */
package com.sina.sinablog.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.event.AppTheme;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

public abstract class BaseFragment extends Fragment {
    /**
     * Cached root, kept in the field after the view is destroyed and reused by onCreateView for as
     * long as this fragment instance lives.
     */
    private ViewGroup rootView;
    protected int themeMode;
    protected abstract void applyTheme(int mode);

    private String pagename;
    /**
     * Tap counter plus the times and view ids of the first and second taps, shared by every view
     * that uses onDoubleClick.
     */
    private int count;
    private long firstClick;
    private long secondClick;
    private int viewId1;
    private int viewId2;

    public BaseFragment() {
        pagename = getClass().getSimpleName();
    }

    /**
     * Makes menu item icons show in the overflow list by calling the hidden
     * setOptionalIconsVisible(true) on a menu whose class simple name is MenuBuilder. Other menus,
     * null, or a failed reflective call leave the menu unchanged.
     */
    public static void setOverflowIconVisible(Menu menu) {
        if (menu == null) {
            return;
        }
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the status bar height used and applies it to the bar view's height and the content's
     * top margin, which must be MarginLayoutParams. The app dimen statusbar_view_height acts as a
     * switch: if it is 0 or less, that value is returned and neither view changes. Otherwise it is
     * replaced by the system status_bar_height, and the app value is kept if that lookup throws.
     */
    protected int updateStatusHeight(View statusBarV, View contentL) {
        int sbHeight;
        sbHeight = getResources().getDimensionPixelSize(R.dimen.statusbar_view_height);
        System.out.println(" updateStatusHeight 1 statusbar_view_height = " + sbHeight);
        if (sbHeight > 0) {
            try {
                int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                sbHeight = getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (statusBarV != null) {
                ViewGroup.LayoutParams lp = statusBarV.getLayoutParams();
                lp.height = sbHeight;
            }
            if (contentL != null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentL.getLayoutParams();
                mlp.topMargin = sbHeight;
                contentL.setLayoutParams(mlp);
            }
        }
        System.out.println(" updateStatusHeight 2 statusbar_view_height = " + sbHeight);
        return sbHeight;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view while the host activity is finishing.
        if (getActivity() != null && getActivity().isFinishing()) return null;
        themeMode = DataConfig2.getAppThemeMode();
        // Reuse path: the cached root is detached from its old parent, since a view can have only
        // one parent. It is re-themed because the mode may have changed while it was off screen;
        // initView and initData are not run again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            applyTheme(themeMode);
            cachedViewUsed();
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        applyTheme(themeMode);
        // Data comes from saved state first, then the activity's intent extras, then null.
        if (savedInstanceState != null) {
            initData(savedInstanceState);
        } else if (getActivity() != null && getActivity().getIntent() != null) {
            initData(getActivity().getIntent().getExtras());
        } else {
            initData(null);
        }
        return rootView;
    }

    protected void cachedViewUsed() {

    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData(Bundle savedInstanceState);

    public void smoothScrollTop() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens here and lasts until onDestroy, so this check prevents a second
        // registration each time the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onEventMainThread(AppTheme event) {
        themeMode = event.theme;
        applyTheme(themeMode);
    }

    /**
     * Counts ACTION_DOWN events in pairs: two downs on the same view id within 1000 ms call
     * onDoubleClick. Example: downs at 0 and 600 ms fire it, while downs at 0 and 1200 ms do not.
     * Either way the pair is reset, so a third tap starts a new pair. Returns false so the touch
     * still reaches the view's other handling.
     */
    protected View.OnTouchListener onDoubleClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                    viewId1 = v.getId();
                } else if (count == 2) {
                    secondClick = System.currentTimeMillis();
                    viewId2 = v.getId();
                    if (secondClick - firstClick < 1000 && viewId1 == viewId2) {
                        //双击事件
                        onDoubleClick();
                    }
                    count = 0;
                    firstClick = 0;
                    secondClick = 0;
                }
            }
            return false;
        }
    };

    protected void onDoubleClick() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static class FragmentHiddenState {
        private static final String HIDDEN_KEY = "STATE_SAVE_IS_HIDDEN";

        /**
         * Stores the fragment's hidden flag in the bundle, which must not be null.
         */
        public static void saveHiddenState(Bundle savedInstanceState, BaseFragment fragment) {

            savedInstanceState.putBoolean(HIDDEN_KEY,
                    fragment.isHidden());

        }

        /**
         * Reapplies the saved flag with commitAllowingStateLoss, so the commit does not throw
         * after state is saved. A missing key reads as false, so the fragment is shown. A null
         * bundle is ignored, and other errors are printed.
         */
        public static void restoreHiddenState(Bundle savedInstanceState, FragmentManager fm, BaseFragment fragment) {

            if (savedInstanceState == null) {
                return;
            }
            boolean isHidden = savedInstanceState.getBoolean(HIDDEN_KEY);
            try {

                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                if (isHidden) {
                    fragmentTransaction.hide(fragment);
                } else {
                    fragmentTransaction.show(fragment);
                }

                fragmentTransaction.commitAllowingStateLoss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
