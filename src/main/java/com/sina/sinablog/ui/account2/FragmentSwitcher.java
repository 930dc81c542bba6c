/*
 * Switches which fragment is visible in one container as the user checks radio buttons in a
 * RadioGroup. The radio at child index i selects fragments.get(i). The constructor adds only the
 * first fragment, and onCheckedChanged adds each other fragment the first time its tab is checked.
 * showFragment then shows that fragment, hides the rest and records currentIndex. The slide
 * direction is chosen by comparing the new index with currentIndex, so it has to be picked before
 * showFragment updates that field.
 */
package com.sina.sinablog.ui.account2;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sina.sinablog.R;

import java.util.List;

/**
 * 备注：用于Fragment切换
 */
public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {

    /**
     * Kept in the same order as the radio buttons; it must hold at least one fragment because the
     * constructor shows index 0.
     */
    private List<Fragment> fragments;

    private RadioGroup radioGroup;

    /**
     * Starts at 0 to match the fragment added in the constructor.
     */
    private int currentIndex;

    private FragmentActivity activity;

    private int containerId;

    private OnTabChangedListener listener;

    public FragmentSwitcher(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {

        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.activity = activity;
        this.containerId = containerId;

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // 默认选中第一个
        transaction.add(containerId, fragments.get(0));
        transaction.commit();

        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 返回一个带动画的FragmentTransaction对象
     *
     * @param index 选项卡的位置
     * @return Transaction对象
     */
    private FragmentTransaction createAnimatedTransaction(int index) {

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        // Moving to a higher index slides left, otherwise right; e.g. going from tab 0 to tab 2
        // uses slide_left_in and slide_left_out.
        if (index > currentIndex) {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }

        return transaction;
    }

    /**
     * 该方法用于显示指定Fragment
     *
     * @param index 选项卡的位置
     */
    private void showFragment(int index) {

        // Each fragment gets its own transaction, all with the same animation, because
        // currentIndex only changes after the loop.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction transaction = createAnimatedTransaction(index);
            if (index == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        currentIndex = index;
    }

    public Fragment getCurrentFragment() {

        return fragments.get(currentIndex);
    }

    public int getCurrentIndex() {

        return currentIndex;
    }

    public OnTabChangedListener getListener() {

        return this.listener;
    }

    public void setListener(OnTabChangedListener listener) {

        this.listener = listener;
    }

    @Override

    public void onCheckedChanged(RadioGroup group, int checkId) {

        // 用于监听RadioGroup的改变，checkId 为被选中的radio

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // Matching by child position means the radio order in the layout must follow the
            // fragment list order.
            if (radioGroup.getChildAt(i).getId() == checkId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction transaction = createAnimatedTransaction(i);
                getCurrentFragment().onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    // Added only once; later visits find isAdded() true and just resume and show
                    // it.
                    transaction.add(containerId, fragment);
                }
                showFragment(i);
                transaction.commit();

                if (null != listener) {
                    listener.onTabSelected(group, checkId, i);
                }
            }
        }
    }
    /***
     * 类描述：选项卡监听类
     */
    static class OnTabChangedListener {

        public void onTabSelected(RadioGroup group, int checkId, int index) {

        }

    }

}
