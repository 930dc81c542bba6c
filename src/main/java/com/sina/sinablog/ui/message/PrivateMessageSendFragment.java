/*
 * A private-message conversation with one other user: it loads the thread, lets the user compose
 * in a CommentReplyDialog and send, and offers report and blacklist actions from a toolbar menu.
 * initView finds the views and sets the listeners. initOtherData reads targetUid, nickName,
 * paperId and needEmpty from the bundle, under the same keys onSaveInstanceState writes. refresh
 * calls loadMessages, which passes the response to the base list through mainThread, rebuilds the
 * menu and sets the blacklist items from the server's is_black value. The dialog's hideKeyboard
 * callback copies the draft into commentText and enables sendButton, and a successful send appends
 * a local message instead of reloading. blacklistState is shared by the load and the menu actions:
 * 1 means blacklisted, 2 means not.
 */
package com.sina.sinablog.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.models.jsondata.DataPrivateMsgList;
import com.sina.sinablog.models.jsondata.DataString;
import com.sina.sinablog.models.jsonui.PrivateMessage;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.BlacklistEditApi;
import com.sina.sinablog.network.EmptyUnreadApi;
import com.sina.sinablog.network.PersonalPaperListRequest;
import com.sina.sinablog.network.SendMessageRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.comments.CommentReplyDialog;
import com.sina.sinablog.ui.base.list.BaseListFragment;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PrivateMessageSendFragment extends BaseListFragment<PrivateMessageAdapter, DataPrivateMsgList>
        implements CommentReplyDialog.CommentReplyListener, ActionMenuView.OnMenuItemClickListener {
    private static final String TAG = PrivateMessageSendFragment.class.getSimpleName();
    private String targetUid;
    private String nickName;
    private String paperId;

    private PersonalPaperListRequest messageListRequest;
    private SendMessageRequest sendRequest;
    private EmptyUnreadApi deleteRequest;
    private BlacklistEditApi blacklistRequest;

    /**
     * Taken from the IS_NEED_EMPTY bundle flag; while true, every successful load also calls
     * clearNote on deleteRequest.
     */
    private boolean needEmpty = false;

    private View titleBar;
    private View divider;
    private TextView titleView;
    private ImageButton backButton;
    private ActionMenuView toolbarMenuView;
    private Menu menu;

    private View commentWriteLayout;
    private TextView commentText;
    private TextView sendButton;
    private LinearLayout commentTextLayout;
    private CommentReplyDialog commentDialog;
    private int pageSize = 50;
    /**
     * 1 shows the remove-from-blacklist item and 2 shows the add item. It starts at 2 and is
     * overwritten by each load's is_black value and by each successful blacklist edit. Any other
     * value leaves both items as inflated.
     */
    private int blacklistState = 2;

    private CommonDialog commonDialog;

    /**
     * Requests the conversation between the logged-in uid and targetUid. A response that is not
     * succ shows either CommentErrorHandler's special handling or the server msg, but processing
     * still goes on. is_black is read when data is present, the menu is rebuilt, and the response
     * is handed to mainThread for the base list to display.
     */
    private void loadMessages(int page) {
        messageListRequest.requestPersonalPaperList(new PersonalPaperListRequest.PersonalPaperListCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataPrivateMsgList> response) {
                // Failures go straight to the base list handling, with no toast here.
                mainThread(response);
            }

            @Override
            public void onRequestSucc(Object data) {
                if (data instanceof DataPrivateMsgList) {
                    DataPrivateMsgList dataPrivateMsgList = (DataPrivateMsgList) data;
                    if (!dataPrivateMsgList.isSucc()) {
                        // The callback can arrive after the fragment has left its activity; the
                        // error display is then skipped, but the rest of the handling below still
                        // runs.
                        if (getActivity() != null) {
                            if (CommentErrorHandler.isSpecialCode(dataPrivateMsgList.getCode())) {
                                CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, dataPrivateMsgList.getCode());
                            } else {
                                ToastUtils.makeShortToast(getActivity(), dataPrivateMsgList.getMsg());
                            }
                        }
                    } else {
                        // clearNote is sent only after a successful load, and once per such load
                        // while needEmpty is set.
                        if (needEmpty) {
                            deleteRequest.clearNote();
                        }
                    }

                    DataPrivateMsgList.PrivateMsgData tempData = dataPrivateMsgList.data;
                    if (tempData != null) {
                        blacklistState = tempData.getIs_black();
                    }
                    // refreshMenu must come first: it re-inflates the menu and resets item
                    // visibility, and updateBlacklistItems then adjusts items in the new menu. In
                    // the other order, the re-inflate would undo the visibility just set.
                    refreshMenu();
                    updateBlacklistItems(blacklistState);
                    mainThread(dataPrivateMsgList);
                    // Scrolls to the last index so the newest message shows; for example, 12
                    // messages scroll to index 11.
                    getRecyclerView().scrollToPosition(getRecyclerAdapter().getDataSize() - 1);
                }
            }
        }, BlogApplication.getInstance().getLoginUid(), targetUid, page);
    }

    /**
     * Builds a PrivateMessage from the current account's avatar, the local clock formatted as
     * yyyy-MM-dd HH:mm:ss, the sent content and type "1". It adds the message at the end of the
     * adapter list, so the sent text appears without a reload. isIgnored sets is_black on it,
     * which is used for the refused-recipient reply. Afterwards it resets the composer: it clears
     * the dialog draft and commentText, restores the hint, and disables sendButton until
     * hideKeyboard enables it again.
     */
    private void appendLocalMessage(String content, boolean isIgnored) {
        String avatar = LoginManager.getInstance().getAccount().avatarUrl;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = formatter.format(System.currentTimeMillis());
        PrivateMessage tempMessage = new PrivateMessage();
        tempMessage.setTime(time);
        tempMessage.setFrom_image(avatar);
        tempMessage.setContent(content);
        tempMessage.setType("1");
        if (isIgnored) {
            tempMessage.setIs_black(true);
        }

        if (getRecyclerAdapter() != null) {
            // index equals the current size, so the new item lands after the last one; for
            // example, size 5 inserts at 5.
            int index = getRecyclerAdapter().getDataSize();
            // With no list yet, a one-item list is created and installed. Otherwise the item is
            // added to the existing list and announced as an insert at index.
            if (getRecyclerAdapter().getData() == null) {
                List<PrivateMessage> tempList = new ArrayList<>();
                tempList.add(tempMessage);
                getRecyclerAdapter().setData(tempList);
                getRecyclerAdapter().notifyItemChanged(index);
            } else {
                getRecyclerAdapter().getData().add(index, tempMessage);
                getRecyclerAdapter().notifyItemInserted(index);
            }
            getRecyclerView().scrollToPosition(getRecyclerAdapter().getDataSize() - 1);
        }

        if (commentDialog != null) {
            commentDialog.setDraftText("");
        }
        commentText.setText("");
        commentText.setHint(R.string.add_text_here);
        sendButton.setEnabled(false);
    }

    /**
     * Clears the toolbar menu and inflates menu_private_message into it again, and stores the
     * result in the menu field that updateBlacklistItems reads. Without an activity, the menu is
     * left empty.
     */
    private void refreshMenu() {
        menu = toolbarMenuView.getMenu();
        if (menu != null) {
            menu.clear();
            if (getActivity() != null) {
                new SupportMenuInflater(getActivity()).inflate(R.menu.menu_private_message, menu);
            }
        }
    }

    /**
     * The report item is visible only when a paperId came in the bundle. State 1 and state 2
     * switch between the add and remove blacklist items. Each found item is null-checked, so a
     * menu lacking an item skips it.
     */
    private void updateBlacklistItems(int state) {
        if (menu != null) {
            MenuItem messageReport = menu.findItem(R.id.message_report);
            MenuItem blacklist = menu.findItem(R.id.add_to_blacklist);
            MenuItem removeBlacklist = menu.findItem(R.id.remove_from_blacklist);
            if (!TextUtils.isEmpty(paperId)) {
                if (messageReport != null) {
                    messageReport.setVisible(true);
                }
            } else {
                if (messageReport != null) {
                    messageReport.setVisible(false);
                }
            }
            if (state == 1) {
                if (blacklist != null) {
                    blacklist.setVisible(false);
                }
                if (removeBlacklist != null) {
                    removeBlacklist.setVisible(true);
                }
            } else if (state == 2) {
                if (blacklist != null) {
                    blacklist.setVisible(true);
                }
                if (removeBlacklist != null) {
                    removeBlacklist.setVisible(false);
                }
            }
        }
    }

    @Override
    protected List getData(DataPrivateMsgList data) {
        if (data != null && data.data != null && data.data.getPaper_list() != null) {
            return data.data.getPaper_list();
        }
        return null;
    }

    @Override
    protected PrivateMessageAdapter obtainLoadMoreAdapter() {
        return new PrivateMessageAdapter(getActivity(), themeMode);
    }

    @Override
    protected boolean getCanLoadMore(DataPrivateMsgList data, boolean refresh) {
        return false;
    }

    @Override
    protected void refresh(boolean isManuRefresh) {
        super.refresh(isManuRefresh);
        // Each refresh asks for the latest pageSize (50) messages.
        loadMessages(pageSize);
    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void loadDataFail(boolean refresh, DataPrivateMsgList data) {
    }

    /**
     * The base theming runs first. Then mode 0 applies the light colors and drawables and mode 1
     * applies the _night ones; any other value changes only what the base does. The views used
     * here must already be set by initView.
     */
    @Override
    protected void applyTheme(int mode) {
        super.applyTheme(mode);
        if (mode == 0) {
            titleView.setTextColor(0xff000000);
            divider.setBackgroundColor(0xffededed);
            commentTextLayout.setBackgroundResource(R.drawable.shape_find_search);
            sendButton.setBackgroundResource(R.drawable.comment_submit_selector);
            sendButton.setTextColor(getResources().getColor(R.color.c_ffffff));
            toolbarMenuView.setPopupTheme(R.style.ToolbarPopStyle);
            commentText.setHintTextColor(0xffc2c2c2);
            backButton.setImageResource(R.drawable.common_back_dark);
        } else if (mode == 1) {
            titleView.setTextColor(0xff808080);
            divider.setBackgroundColor(0xff262626);
            commentTextLayout.setBackgroundResource(R.drawable.shape_find_search_night);
            sendButton.setBackgroundResource(R.drawable.comment_submit_selector_night);
            sendButton.setTextColor(getResources().getColor(R.color.c_999999));
            toolbarMenuView.setPopupTheme(R.style.ToolbarPopStyleNight);
            commentText.setHintTextColor(0xff333333);
            backButton.setImageResource(R.drawable.common_back_dark_night);
        }
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initOtherData(Bundle bundle) {
        // Only these two requests are created up front; sendRequest and blacklistRequest are
        // created on first use.
        messageListRequest = new PersonalPaperListRequest();
        deleteRequest = new EmptyUnreadApi();

        // The keys match those in onSaveInstanceState, so a restored bundle reopens the same
        // conversation. titleView must already have been found by initView.
        if (bundle != null) {
            targetUid = bundle.getString("BUNDLE_UID");
            nickName = bundle.getString("BUNDLE_NICK");
            paperId = bundle.getString("BUNDLE_PAPER_ID");
            needEmpty = bundle.getBoolean("IS_NEED_EMPTY");
            titleView.setText(nickName);
        }
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        titleBar = rootView.findViewById(R.id.titleBar);
        divider = rootView.findViewById(R.id.divider);
        titleView = titleBar.findViewById(R.id.title);
        backButton = titleBar.findViewById(R.id.btn_back);
        toolbarMenuView = titleBar.findViewById(R.id.actionMenuView);
        // The popup theme and the click listener are set only when the title bar contains the menu
        // view.
        if (toolbarMenuView != null) {
            toolbarMenuView.setPopupTheme(R.style.BlogToolbarOverflowMenuStyle);
            toolbarMenuView.setOnMenuItemClickListener(this);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        commentWriteLayout = rootView.findViewById(R.id.comment_list_write_layout);
        commentText = rootView.findViewById(R.id.comment_text);
        commentTextLayout = rootView.findViewById(R.id.comment_text_layout);
        sendButton = rootView.findViewById(R.id.tv_send);
        // Send stays disabled until hideKeyboard finds non-empty dialog text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // An empty field sends nothing even if the button is enabled.
                if (!TextUtils.isEmpty(commentText.getText())) {
                    submitComment(commentText.getText().toString());
                }
            }
        });
        // Tapping the write area opens the reply dialog. It is created once and reused, so its
        // draft and reply mode carry over between openings.
        commentWriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentDialog == null) {
                    commentDialog = new CommentReplyDialog(getActivity(), PrivateMessageSendFragment.this, themeMode);
                    commentDialog.setReplyMode(true);
                }
                commentDialog.show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_send;
    }


    @Override
    public void hideKeyboard() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(commentWriteLayout.getWindowToken(), 0);
        }
        if (commentDialog != null) {
            if (!TextUtils.isEmpty(commentDialog.getInputText())) {
                commentText.setText(commentDialog.getInputText());
                commentText.setTextColor(this.themeMode == 0 ? 0xff333333 : 0xff808080);
                sendButton.setEnabled(true);
            } else {
                commentText.setText("");
                commentText.setHint(R.string.add_text_here);
                sendButton.setEnabled(false);
            }
        }
    }

    @Override
    public void submitComment(final String content) {
        if (!TextUtils.isEmpty(content)) {
            if (sendRequest == null) {
                sendRequest = new SendMessageRequest();
            }
            sendRequest.sendMessage(new SendMessageRequest.SendMessageCallback(TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataString> response) {
                }

                @Override
                public void onRequestSucc(Object data) {
                    if (data != null && data instanceof DataString) {
                        DataString tempData = (DataString) data;
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (tempData.isSucc()) {
                                appendLocalMessage(content, false);
                            } else if (tempData.getCode().equals("E_55006")) {
                                ToastUtils.makeShortToast(getActivity(), R.string.level_too_low);
                            } else if (tempData.getCode().equals("E_55008")) {
                                // the recipient refuses messages; the message is still shown locally
                                appendLocalMessage(content, true);
                                ToastUtils.makeShortToast(getActivity(), R.string.message_refuse_receive);
                            } else if (tempData.getCode().equals("E_95012")) {
                                ToastUtils.makeShortToast(getActivity(), R.string.conten_too_long);
                            } else if (tempData.getCode().equals("E_55007")) {
                                ToastUtils.makeShortToast(getActivity(), R.string.error_key_word);
                            } else if (tempData.getCode().equals("E_55014")) {
                                ToastUtils.makeShortToast(getActivity(), R.string.error_system_problem);
                            } else if (tempData.getCode().equals("E_55009")) {
                                ToastUtils.makeShortToast(getActivity(), R.string.error_not_accept);
                            } else if (tempData.getCode().equals("E_55010")) {
                                ToastUtils.makeShortToast(getActivity(), R.string.error_not_friend);
                            } else if (tempData.getCode().equals("E_55011")) {
                                ToastUtils.makeShortToast(getActivity(), R.string.error_taiwan_user);
                            } else {
                                if (CommentErrorHandler.isSpecialCode(tempData.getCode())) {
                                    CommentErrorHandler.handleSpecialCodeError(getActivity(), themeMode, tempData.getCode());
                                } else {
                                    ToastUtils.makeShortToast(getActivity(), tempData.getMsg());
                                }
                            }
                        }
                    }
                }
            }, BlogApplication.getInstance().getLoginUid(), targetUid, content);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.message_report:
                ActivityNavigator.startBlogReportForPaper(getContext(), targetUid, nickName, paperId);
                break;
            case R.id.add_to_blacklist:
                if (commonDialog == null) {
                    commonDialog = new CommonDialog(getContext(), themeMode);
                }
                commonDialog.setMessage(R.string.is_sure_to_blacklist);
                // The listener is replaced on each open, so the reused dialog always acts on the
                // latest tap.
                commonDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
                    @Override
                    public void fromCancel(CommonDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void fromSure(CommonDialog dialog) {
                        dialog.dismiss();
                        if (blacklistRequest == null) {
                            blacklistRequest = new BlacklistEditApi();
                        }
                        // "1" adds the user to the blacklist
                        blacklistRequest.doBlacklist(new BlacklistEditApi.BlacklistTask(TAG) {
                            @Override
                            public void onRequestFail(ResponseResult<DataString> response) {
                            }

                            @Override
                            public void onRequestSucc(Object data) {
                                if (data instanceof DataString) {
                                    DataString result = (DataString) data;
                                    if (result.isSucc()) {
                                        ToastUtils.makeShortToast(getContext(), R.string.to_blacklist_succ);
                                        blacklistState = 1;
                                        updateBlacklistItems(blacklistState);
                                    } else {
                                        ToastUtils.makeShortToast(getContext(), result.getMsg());
                                    }
                                }
                            }
                        }, BlogApplication.getInstance().getLoginUid(), targetUid, "1");
                    }
                });
                commonDialog.show();
                break;
            case R.id.remove_from_blacklist:
                if (blacklistRequest == null) {
                    blacklistRequest = new BlacklistEditApi();
                }
                // "2" removes the user from the blacklist
                blacklistRequest.doBlacklist(new BlacklistEditApi.BlacklistTask(TAG) {
                    @Override
                    public void onRequestFail(ResponseResult<DataString> response) {
                    }

                    @Override
                    public void onRequestSucc(Object data) {
                        if (data instanceof DataString) {
                            DataString result = (DataString)data;
                            if (result.isSucc()) {
                                ToastUtils.makeShortToast(getContext(), R.string.remove_blacklist_succ);
                                blacklistState = 2;
                                updateBlacklistItems(blacklistState);
                            } else {
                                ToastUtils.makeShortToast(getContext(), result.getMsg());
                            }
                        }
                    }
                }, BlogApplication.getInstance().getLoginUid(), targetUid, "2");
                break;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("BUNDLE_UID", targetUid);
        outState.putString("BUNDLE_NICK", nickName);
        outState.putString("BUNDLE_PAPER_ID", paperId);
        outState.putBoolean("IS_NEED_EMPTY", needEmpty);
        super.onSaveInstanceState(outState);
    }
}
