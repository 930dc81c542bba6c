/*
 * Process-wide picker state kept in static lists of file paths, plus two small view helpers. The
 * lists are shared by every screen that uses the class, so entries stay until a caller clears
 * them. clearAll empties the preview, picked and selected paths but leaves the camera and edited
 * paths.
 */
package com.sina.sinablog.ui.media.photo;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectionManager {
    /**
     * The cap of 99 is exposed only through getMaxCount and getRemainingCount; PhotoAdapter uses
     * its own selectLimit.
     */
    public static final int MAX_SELECT = 99;

    public static final ArrayList<String> pickedPaths = new ArrayList<>();
    public static final ArrayList<String> selectedPaths = new ArrayList<>();
    public static final ArrayList<String> cameraPaths = new ArrayList<>();
    public static final ArrayList<String> previewPaths = new ArrayList<>();
    public static ArrayList<String> editedPaths = new ArrayList<>();


    /**
     * Replaces the contents and keeps duplicates; a null array leaves the list empty.
     */
    public static void setPreviewPaths(String...paths) {
        previewPaths.clear();
        if (paths != null) {
            previewPaths.addAll(Arrays.asList(paths));
        }
    }

    public static void setEditedPaths(String...paths) {
        editedPaths.clear();
        if (paths != null) {
            editedPaths.addAll(Arrays.asList(paths));
        }
    }

    public static void clearPreviewPaths() {
        if (previewPaths != null) {
            previewPaths.clear();
        }
    }

    public static void clearAll() {
        if (previewPaths != null) {
            previewPaths.clear();
        }
        if (pickedPaths != null) {
            pickedPaths.clear();
        }
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
    }

    public static void clearSelectedPaths() {
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
    }

    public static void clearEditedPaths() {
        if (editedPaths != null) {
            editedPaths.clear();
        }
    }

    public static int getMaxCount() {
        return MAX_SELECT;
    }

    public static int getRemainingCount() {
        // Counts against pickedPaths, not selectedPaths: 5 picked gives 94, and more than 99
        // picked gives a negative result.
        return MAX_SELECT - pickedPaths.size();
    }

    /**
     * Fades the view in or out. Clearing the previous animation first stops a running fade from
     * applying its end action over this one. The view turns visible when a fade-in starts and
     * invisible, still keeping its layout space, when a fade-out ends.
     */
    public static void animateVisibility(Activity activity, final View view, final boolean visible) {
        if (activity == null || view == null) {
            return;
        }
        view.clearAnimation();
        final Animation animation = AnimationUtils.loadAnimation(activity,
                visible ? android.R.anim.fade_in : android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Marks the view selected, and it takes the activity as click listener only while selectable
     * and only if the activity implements OnClickListener; otherwise the listener is removed.
     */
    public static void setSelectableView(Activity activity, View view, boolean selectable) {
        if (activity == null || view == null) {
            return;
        }
        view.setSelected(selectable);
        View.OnClickListener listener;
        if (activity instanceof View.OnClickListener) {
            listener = (View.OnClickListener) activity;
        } else {
            listener = null;
        }
        view.setOnClickListener(selectable ? listener : null);
    }
}
