/*
 * Base class that fixes the setup order for its subclasses. onCreateView inflates getLayoutId,
 * calls initView, then applyTheme with the theme from the activity intent; onActivityCreated later
 * calls initData, so views are bound before data code uses them. It also offers a reflective
 * helper for overflow menu icons and a touch listener that reports a double tap to onDoubleClick.
 */
package com.sina.sinablog.ui.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

/**
 * 支持主题的Fragment基类
 */

public abstract class ThemedFragment extends Fragment {

    protected int themeMode;//主题类型
    public static final String THEME_MODE_KEY = "app_theme_mode";

    /**
     * 只初始化数据
     *
     * @param bundle 外部传入的数据
     */
    protected abstract void initData(Bundle bundle);

    /**
     * 只初始化视图
     *
     * @param view 布局
     */
    protected abstract void initView(View view);

    protected abstract void applyTheme(int mode);

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        // Saved state takes precedence over the activity's intent extras. The fragment's own
        // arguments are not consulted, and initData may receive null.
        if (savedInstanceState != null) {
            initData(savedInstanceState);
        } else if (getActivity() != null && getActivity().getIntent() != null) {
            initData(getActivity().getIntent().getExtras());
        } else {
            initData(null);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null && getActivity().isFinishing()) {
            return null;
        }
        // A missing extra gives theme 0.
        themeMode = getActivity().getIntent().getIntExtra(THEME_MODE_KEY, 0);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        initView(viewGroup);
        applyTheme(themeMode);
        return viewGroup;
    }

    public static void setOverflowIconVisible(Menu menu) {
        // The simple-name check limits the reflective call to a MenuBuilder, whose hidden
        // setOptionalIconsVisible(true) makes icons appear in overflow menus; failures are printed
        // and ignored.
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(menu, Boolean.TRUE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于双击监听
     **/
    private int clickCount = 0;
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private int firstClickViewId;
    private int secondClickViewId;

    /**
     * 双击监听
     */
    protected View.OnTouchListener doubleClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN counts. The counter and times are fields shared by every view using
            // this listener, so presses on two different views pair up and then fail the id check.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                clickCount++;
                if (clickCount == 1) {
                    firstClickTime = System.currentTimeMillis();
                    firstClickViewId = view.getId();
                } else if (clickCount == 2) {
                    secondClickTime = System.currentTimeMillis();
                    secondClickViewId = view.getId();
                    // A double tap needs the second press within 1000 ms of the first, on the same
                    // view id; either way the state resets after each second press.
                    if (secondClickTime - firstClickTime < 1000 && firstClickViewId == secondClickViewId) {
                        onDoubleClick();
                    }
                    clickCount = 0;
                    firstClickTime = 0;
                    secondClickTime = 0;
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click and touch
            // handling still run.
            return false;
        }
    };

    /**
     * 双击触发的事件,可在子类中重写.
     * 注意, 仅当视图设置了doubleClickListener后此方法才有效
     */
    protected void onDoubleClick() {
    }
}
