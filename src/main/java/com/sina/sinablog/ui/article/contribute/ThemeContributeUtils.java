/*
 * Sends the requests that contribute an article to a theme or edit an article's place in a theme,
 * keeping list items and rows in step. Each call first marks the item with state 110 so its row
 * shows progress. The result then sets the final status, or the earlier state is restored with
 * retAttentionState. After that the adapter row is refreshed and a ContributeStateEvent carries
 * the new status to other listeners. The two request objects are created lazily and shared by all
 * calls, and the status predicates name the values 0, 1, 2, 4 and 5 used by callers and adapters.
 */
package com.sina.sinablog.ui.article.contribute;

import android.content.Context;
import android.view.View;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.ProgressView;
import com.sina.sinablog.models.event.ContributeStateEvent;
import com.sina.sinablog.models.jsondata.topic.DataThemeBlogAdd;
import com.sina.sinablog.models.jsondata.topic.DataThemeBlogEdit;
import com.sina.sinablog.models.jsonui.topic.IContributeOption;
import com.sina.sinablog.models.jsonui.topic.ThemeAttentionInfo;
import com.sina.sinablog.models.jsonui.topic.ThemeBlogOption;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.theme.ThemeBlogAddApi;
import com.sina.sinablog.network.theme.ThemeBlogEditApi;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.utils.ToastUtils;

/**
 * Contribute article by action : <br/>
 * 1. add contribute <br/>
 * 2. cancel contribute <br/>
 * 3. set to first <br/>
 * 4. remove from theme <br/>
 */
public class ThemeContributeUtils {

    /**
     * Created on first use and then reused by every later call.
     */
    private static ThemeBlogAddApi contributeRequest;
    private static ThemeBlogEditApi themeEditRequest;

    /**
     * Compared with the option's add action type to pick the message shown for status 4.
     */
    public static final String TYPE_ONE = "1";

    public static final String TYPE_TWO = "2";

    public static boolean isTypeOne(String type) {
        return TYPE_ONE.equals(type);
    }

    public static boolean isTypeTwo(String type) {
        return TYPE_TWO.equals(type);
    }

    /**
     * @param isForward   true is from article to theme, false is from theme to article.
     * @param themeId     id paired with the option's id in the request.
     * @param attentionOption contribute model.
     * @param sourceView  the view from which one to send request.
     * @param context     used for the request tag and toasts.
     * @param adapter     used for refresh item in list.
     * @param refreshPos  position of item in list.
     */
    private static void requestAddContribute(final boolean isForward, final String themeId, final IContributeOption attentionOption, final View sourceView, final Context context, final BaseRecyclerAdapter adapter, final int refreshPos) {
        // ThemeAttentionInfo keeps its contribute state apart from its attention state, so it is
        // marked there; other options use the attention state. 110 is the in-progress value that
        // adapters check.
        if (attentionOption instanceof ThemeAttentionInfo) {
            ((ThemeAttentionInfo) attentionOption).setContributeState(110);
        } else {
            attentionOption.setAttentionState(110);
        }
        // The source view is disabled and shows progress before the request, which blocks repeat
        // taps while it runs.
        sourceView.setEnabled(false);
        if (sourceView instanceof ProgressView) {
            ((ProgressView) sourceView).showProgress(true);
        }
        String articleId;
        String themeBlogId;
        final String optionId = attentionOption.getAttentionOptionId();
        // themeId is the article id going forward and the theme id in reverse. addContribute with
        // "A1" on option "T9", and addContributeReverse with "T9" on option "A1", both send
        // article A1 and theme T9.
        if (isForward) {
            articleId = themeId;
            themeBlogId = optionId;
        } else {
            articleId = optionId;
            themeBlogId = themeId;
        }
        final String actionType = attentionOption.getAddActionType();
        if (contributeRequest == null) {
            contributeRequest = new ThemeBlogAddApi();
        }
        // The tag combines "contribute" with the option id, plus the context's class name.
        contributeRequest.addThemeBlog(new ThemeBlogAddApi.ThemeBlogAddCallback("contribute" + optionId, context.getClass().getName()) {

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataThemeBlogAdd) {
                    DataThemeBlogAdd result = (DataThemeBlogAdd) object;
                    if (result.isSucc()) {
                        ThemeBlogOption themeBlogOption = result.getData();

                        // If the response carries no data, the status is taken as 2, which is
                        // reviewing.
                        int status = 2;
                        if (themeBlogOption != null) {
                            status = themeBlogOption.getStatus();
                        }
                        if (attentionOption instanceof ThemeAttentionInfo) {
                            ((ThemeAttentionInfo) attentionOption).setContributeState(status);
                        } else {
                            attentionOption.setAttentionState(status);
                        }
                        // Post the new contribute state to other views.
                        de.greenrobot.event.EventBus.getDefault().post(new ContributeStateEvent(getParams(), status));
                        if (context != null) {
                            // Status 1 gives contribute_add_1, and 2 or any unlisted status gives
                            // contribute_add_2. Status 4 depends on whether the action type is
                            // "1", and 5 depends on the direction.
                            int msg = R.string.contribute_add_2;
                            if (isStatusAdded(status)) {
                                msg = R.string.contribute_add_1;
                            } else if (isStatusReviewing(status)) {
                                msg = R.string.contribute_add_2;
                            } else if (isStatusAddedToOther(status)) {
                                if (isTypeOne(actionType)) {
                                    msg = R.string.contribute_add_1_4;
                                } else {
                                    msg = R.string.contribute_add_2_4;
                                }
                            } else if (isStatusRejected(status)) {
                                if (isForward) {
                                    msg = R.string.contribute_add_5;
                                } else {
                                    msg = R.string.contribute_theme_5;
                                }
                            }
                            ToastUtils.makeShortToast(context, msg);

                            // The row is only rebound when a context is present, so the item shows
                            // the new status on its next bind.
                            adapter.notifyItemChanged(refreshPos);
                        }
                    } else {
                        if (context != null) {
                            // Special codes are handled only when the context is a BaseActivity;
                            // otherwise the server message is toasted. In both cases the item's
                            // previous state is restored.
                            if (context instanceof BaseActivity && CommentErrorHandler.isSpecialCode(result.getCode())) {
                                CommentErrorHandler.handleSpecialCodeError((BaseActivity) context, DataConfig2.getAppThemeMode(), result.getCode());
                            } else {
                                ToastUtils.makeShortToastMessage(context, result.getMsg());
                            }
                        }
                        attentionOption.retAttentionState();
                        if (context != null) {
                            adapter.notifyItemChanged(refreshPos);
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataThemeBlogAdd> result) {
                // On a network failure, the item state is restored and the row refreshed, with no
                // toast.
                attentionOption.retAttentionState();
                if (context != null) {
                    adapter.notifyItemChanged(refreshPos);
                }
            }
        }, actionType, themeBlogId, articleId);
    }

    public static void addContribute(String articleId, IContributeOption attentionOption, View targetView, Context context, BaseRecyclerAdapter adapter, int refreshPos) {
        requestAddContribute(true, articleId, attentionOption, targetView, context, adapter, refreshPos);
    }

    public static void addContributeReverse(String themId, IContributeOption attentionOption, View targetView, Context context, BaseRecyclerAdapter adapter, int refreshPos) {
        requestAddContribute(false, themId, attentionOption, targetView, context, adapter, refreshPos);
    }

    /**
     * edit theme blog
     */
    public static void showEditProgress(final int action,
                                        final String articleId,
                                        final IContributeOption option,
                                        View contributeButton,
                                        View progressView,
                                        final Context context,
                                        final BaseRecyclerAdapter adapter,
                                        final int refreshPos) {
        if (option instanceof ThemeAttentionInfo) {
            ((ThemeAttentionInfo) option).setContributeState(110);
        } else {
            option.setAttentionState(110);
        }
        // The caller's button is hidden and the progress view is shown disabled in its place until
        // the edit result arrives.
        contributeButton.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        progressView.setEnabled(false);
        if (progressView instanceof ProgressView) {
            ((ProgressView) progressView).showProgress(true);// active progress
        }
        // articleId goes into the request's themeId slot, and the option's own id becomes the
        // theme blog id.
        editThemeBlog(action, articleId, option.getAttentionOptionId(), option, context, adapter, refreshPos);
    }

    public static void editThemeBlog(final int action, String themeId, String themeBlogId,
                                     final IContributeOption option, final Context context,
                                     final BaseRecyclerAdapter adapter, final int refreshPos) {
        if (themeEditRequest == null) {
            themeEditRequest = new ThemeBlogEditApi();
        }
        themeEditRequest.editThemeBlog(new ThemeBlogEditApi.ThemeBlogEditCallback("themeBlogEdit:" + themeBlogId) {
            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataThemeBlogEdit) {
                    DataThemeBlogEdit result = (DataThemeBlogEdit) object;
                    if (result.isSucc()) {
                        if (context != null) {
                            // With an option, success resets its status to 0 and posts the change,
                            // with a toast only for action 8. Without one, action 8 removes the
                            // row and action 9 moves it to the top.
                            if (option != null) {
                                de.greenrobot.event.EventBus.getDefault().post(new ContributeStateEvent(getParams(), 0));
                                if (option instanceof ThemeAttentionInfo) {
                                    ((ThemeAttentionInfo) option).setContributeState(0);
                                } else {
                                    option.setAttentionState(0);
                                }
                                adapter.notifyItemChanged(refreshPos);
                                if (action == 8) {
                                    ToastUtils.makeShortToast(context, R.string.cancel_contribute_1_1);
                                }
                            } else {
                                if (action == 8) {
                                    ToastUtils.makeShortToast(context, R.string.remove_from_theme_succ);
                                    // remove item data and notify remove.
                                    if (refreshPos < adapter.getData().size()) {
                                        adapter.getData().remove(refreshPos);
                                        if (adapter.getData().isEmpty()) {
                                            // the rows after the data (e.g. a footer) may go with the last one
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            adapter.notifyItemRemoved(refreshPos);
                                            // Rows from the removed position to the end are
                                            // rebound. With 5 items and refreshPos 1, 4 remain,
                                            // and rows 1 to 3 are refreshed.
                                            adapter.notifyItemRangeChanged(refreshPos, adapter.getRealDataSize() - refreshPos);
                                        }
                                    }
                                } else if (action == 9) {// change to first article
                                    ToastUtils.makeShortToast(context, R.string.change_to_first_succ);
                                    // The item is inserted at 0 first, which shifts the original
                                    // to refreshPos + 1, and that copy is then removed. For
                                    // example, [a,b,c] with refreshPos 2 becomes [c,a,b,c] and
                                    // then [c,a,b].
                                    adapter.getData().add(0, adapter.getData().get(refreshPos));
                                    adapter.notifyItemInserted(0);
                                    adapter.getData().remove(refreshPos + 1);
                                    adapter.notifyItemRemoved(refreshPos + 1);
                                    adapter.notifyItemRangeChanged(0, adapter.getRealDataSize());
                                }
                            }
                        }

                    } else {
                        // Special codes need a BaseActivity, and S10003 is dropped silently; other
                        // failures toast the server message. The option state is only restored
                        // when an option was given.
                        if (CommentErrorHandler.isSpecialCode(result.getCode()) && context instanceof BaseActivity) {
                            CommentErrorHandler.handleSpecialCodeError((BaseActivity) context, DataConfig2.getAppThemeMode(), result.getCode());
                        } else if (!"S10003".equals(result.getCode())) {
                            if (context != null) {
                                ToastUtils.makeShortToastMessage(context, result.getMsg());
                            }
                        }
                        if (context != null && option != null) {
                            option.retAttentionState();
                            adapter.notifyItemChanged(refreshPos);
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataThemeBlogEdit> result) {
                // On a network failure, with a context present, the option state is restored if
                // there is one, and the result's tag is toasted.
                if (context != null) {
                    if (option != null) {
                        option.retAttentionState();
                        adapter.notifyItemChanged(refreshPos);
                    }
                    ToastUtils.makeShortToastMessage(context, result.getTag());
                }
            }
        }, action, themeId, themeBlogId);
    }

    /**
     * 0 none, 1 added, 2 reviewing, 4 added to another theme and 5 rejected; no predicate covers
     * 3.
     */
    public static boolean isStatusNone(int status) {
        return 0 == status;
    }

    public static boolean isStatusAdded(int status) {
        return 1 == status;
    }

    public static boolean isStatusReviewing(int status) {
        return 2 == status;
    }

    public static boolean isStatusAddedToOther(int status) {
        return 4 == status;
    }

    public static boolean isStatusRejected(int status) {
        return 5 == status;
    }
}
