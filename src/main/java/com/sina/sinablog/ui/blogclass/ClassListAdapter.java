/*
 * Backs a list of article classes from which one is picked: tapping an entry stores its class id
 * in selectedClassId and finishes the hosting Activity, and the host then reads the choice through
 * getSelectedClassId. Adapter positions are one ahead of the item list, so every handler looks
 * items up with getItem(position - 1). Swipe-menu actions and a long-press dialog lead to editing
 * or deleting a class. Deletion passes through a confirmation CommonDialog and then
 * ArticleClassApi; on success it posts a BlogEvent and strips the class id from local article
 * storage. Serial classes are labelled from their status strings, and a finished serial can be
 * reopened through SerialEditRequest.
 */
package com.sina.sinablog.ui.blogclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.swipemenu.SwipeMenu;
import com.sina.sinablog.customview.swipemenu.SwipeMenuRecyclerView;
import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.BlogEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataClass;
import com.sina.sinablog.models.jsondata.serial.DataSerialApply;
import com.sina.sinablog.models.jsondata.serial.DataSerialDetail;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.serial.SerialDetail;
import com.sina.sinablog.network.ArticleClassApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialDetailRequest;
import com.sina.sinablog.network.serial.SerialEditRequest;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class ClassListAdapter extends BlogClassAdapter<ArticleClass>
        implements SwipeMenuRecyclerView.OnMenuItemClickListener, SwipeMenuRecyclerView.SwipeMenuItemClick,
        BaseViewHolder.ViewHolderClickListener {

    /**
     * Passed as the tag to each request callback created in this adapter.
     */
    private static final String TAG = "d";
    private String contextName;
    /**
     * The constructor replaces this with a string resource; it is shown when a delete fails and
     * the server sends no message.
     */
    private String deleteErrorMsg = "删除分类失败";
    /**
     * Created on the first delete and reused for later ones.
     */
    private ArticleClassApi deleteRequest;
    private CommonDialog deleteDialog;
    /**
     * Text colour for the two actions in the long-press dialog, fixed from the theme at
     * construction.
     */
    private int selectedTextColor;
    /**
     * Class id of the highlighted entry; 0 is the initial value, and it is reset to 0 when the
     * selected class is deleted.
     */
    private int selectedClassId = 0;
    private Activity activity;

    public ClassListAdapter(Context context, SwipeMenuRecyclerView recyclerView, int currentTheme) {
        super(context, recyclerView, currentTheme);
        // The cast requires the context to be an Activity, otherwise construction throws
        // ClassCastException; the field is later used to check isFinishing before delete-error
        // toasts.
        activity = (Activity) context;
        // The context's simple class name, passed to every delete request.
        contextName = context.getClass().getSimpleName();
        deleteErrorMsg = context.getString(R.string.class_tip_err_delete);
        // Theme 0 gets the darker grey; any other theme value gets the lighter one.
        selectedTextColor = currentTheme == 0 ? 0xFF333333 : 0xFF808080;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_article_class;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        ClassViewHolder classHolder = (ClassViewHolder) holder;
        // Position 0 holds no class, so adapter position 1 maps to list index 0.
        ArticleClass articleClass = getItem(position - 1);
        if (articleClass != null) {
            // Selection is matched by class id rather than position; a match shows the check image
            // and puts the name into the selected state.
            boolean selected = articleClass.getClass_id() == selectedClassId;
            classHolder.selectImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            classHolder.nameText.setSelected(selected);
            // Reset on every bind because holders are reused; only the finished and auditing
            // branches make the label visible again.
            classHolder.auditText.setVisibility(View.GONE);
            // The finished flag is tested before the status, so a finished serial whose status is
            // "1" shows the finished label, not the auditing one. Concatenating the Spanned with
            // the prefix turns it into a plain String, so the prefixed branches keep the decoded
            // text but lose any styling.
            if ("2".equals(articleClass.getSerial_is_finished())) {// 已完结
                classHolder.nameText.setText("[连载]" + Html.fromHtml(articleClass.getClass_name()));
                classHolder.auditText.setVisibility(View.VISIBLE);
                classHolder.auditText.setText(R.string.finished);
            } else if ("1".equals(articleClass.getSerial_status()) || "3".equals(articleClass.getSerial_status())) {// 审核中
                classHolder.nameText.setText("[连载]" + Html.fromHtml(articleClass.getClass_name()));
                classHolder.auditText.setVisibility(View.VISIBLE);
                classHolder.auditText.setText(R.string.auditing);
            } else if ("2".equals(articleClass.getSerial_status()) || "6".equals(articleClass.getSerial_status())) { // 连载中
                classHolder.nameText.setText("[连载]" + Html.fromHtml(articleClass.getClass_name()));
            } else {
                // Any other status, including null, is treated as a plain class: no prefix, and
                // the Spanned is set with its styling intact.
                classHolder.nameText.setText(Html.fromHtml(articleClass.getClass_name()));
            }
            classHolder.dividerLine.setVisibility(View.VISIBLE);
            // Theme 1 selects the night palette; every other value falls to the day palette below.
            if (currentTheme == 1) {
                classHolder.auditText.setTextColor(context.getResources().getColor(R.color.c_666666));
                classHolder.dividerLine.setBackgroundColor(context.getResources().getColor(R.color.divider_line_night));
                classHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white_night));
                if (selected) {
                    classHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_accent_night));
                } else {
                    classHolder.nameText.setTextColor(context.getResources().getColor(R.color.c_333333_night));
                }
            } else {
                classHolder.auditText.setTextColor(context.getResources().getColor(R.color.c_999999));
                classHolder.dividerLine.setBackgroundColor(context.getResources().getColor(R.color.divider_line));
                classHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                if (selected) {
                    classHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_accent));
                } else {
                    classHolder.nameText.setTextColor(context.getResources().getColor(R.color.c_333333));
                }
            }
        }

    }

    @Override
    protected void onItemClicked(BaseViewHolder holder, int position) {
        // Opens the create-class screen whatever position was clicked.
        ActivityNavigator.startEditClassForCreate(context);
    }

    @Override
    protected BaseViewHolder createItemHolder(View itemView, int viewType) {
        return new ClassViewHolder(itemView, this);
    }

    @Override
    public boolean canOpenMenu(int position) {
        // Positions 0 and 1 never open a swipe menu; long press excludes the same two positions by
        // requiring position > 1.
        return position != 0 && position != 1;
    }

    public static class ClassViewHolder extends BaseViewHolder {

        ImageView selectImage;
        TextView nameText;
        View dividerLine;
        RelativeLayout itemLayout;
        TextView auditText;

        public ClassViewHolder(View view, BaseViewHolder.ViewHolderClickListener listener) {
            super(view, listener);
            selectImage = (ImageView) view.findViewById(R.id.class_select);
            nameText = (TextView) view.findViewById(R.id.class_name);
            auditText = (TextView) view.findViewById(R.id.tv_audit);
            dividerLine = view.findViewById(R.id.class_last_line);
            itemLayout = (RelativeLayout) view.findViewById(R.id.article_class_layout);
        }
    }

    @Override
    public void holderOnClickListener(View itemView, BaseViewHolder holder, int position) {
        // Returns without action when the index has no item or the holder is not a class row.
        ArticleClass articleClass = getItem(position - 1);
        if (articleClass == null || !(holder instanceof ClassViewHolder)) {
            return;
        }
        final ClassViewHolder classHolder = (ClassViewHolder) holder;
        // A finished serial cannot be chosen directly; tapping it offers to reopen it instead.
        if ("2".equals(articleClass.getSerial_is_finished())) {// 已完结状态，点击显示申请连载弹出框
            showRestartDialog(classHolder, articleClass, position);
        } else {
            // The hosting Activity finishes right after the choice, so the host must read
            // getSelectedClassId afterwards.
            selectedClassId = articleClass.getClass_id();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

    }

    @Override
    public void holderOnLongClickListener(View itemView, BaseViewHolder holder, int position) {
        if ((holder instanceof ClassViewHolder) && position > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = View.inflate(context, R.layout.alert_dialog_serial_class, null);
            LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.layout_alert);
            // Dialog background and divider colours depend only on whether the theme is 0.
            int bgColor = currentTheme == 0 ? -1 : -15132391;
            layout.setBackgroundColor(bgColor);
            TextView delete = (TextView) dialogView.findViewById(R.id.tv_serial_delete);
            delete.setTextColor(selectedTextColor);
            TextView edit = (TextView) dialogView.findViewById(R.id.tv_serial_edit);
            edit.setTextColor(selectedTextColor);
            View dividerLine = dialogView.findViewById(R.id.divider_line);
            dividerLine.setBackgroundColor(currentTheme == 0 ? -1118482 : -14277082);
            // Final so both click listeners capture the same item; if it is null, neither action
            // does anything and the dialog stays open.
            final ArticleClass item = getItem(position - 1);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        int classId = item.getClass_id();
                        // Whether the class is currently selected is worked out now, so a
                        // successful delete knows whether to reset selectedClassId.
                        showDeleteDialog(classId, classId == selectedClassId, item.getSerial_status());
                        dialog.dismiss();
                    }
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // Statuses "1" and "3" block editing; the toast says finished or auditing
                        // according to the finished flag.
                        if ("1".equals(item.getSerial_status()) || "3".equals(item.getSerial_status())) {
                            // 1,3 审核中
                            if("2".equals(item.getSerial_is_finished())){
                                ToastUtils.makeShortToast(context,R.string.serial_is_finished);
                            } else {
                                ToastUtils.makeShortToast(context, R.string.serial_is_auditing);
                            }
                        } else if ("2".equals(item.getSerial_status()) || "6".equals(item.getSerial_status())) {
                            // 2,6 连载中
                            loadSerialDetail(BlogApplication.getInstance().getLoginUid(),
                                    String.valueOf(item.getClass_id()));
                        } else {
                            // Every other status edits the class as a plain one, by id and name.
                            int classId = item.getClass_id();
                            String className = item.getClass_name();
                            ActivityNavigator.startEditClassForEdit(context, classId, className);
                        }
                        dialog.dismiss();
                    }
                }

            });
            dialog.show();

        }

    }

    /**
     * Asynchronous; on success the detail opens the serial-apply screen, on failure the server
     * message is toasted, and a null payload or null data does nothing.
     */
    private void loadSerialDetail(String uid, String classId) {
        SerialDetailRequest serialDetailRequest = new SerialDetailRequest();
        serialDetailRequest.requestSerialDetail(new SerialDetailRequest.SerialDetailCallback(TAG) {

            @Override
            public void onRequestFail(ResponseResult<DataSerialDetail> responseResult) {
                ToastUtils.makeShortToast(context, responseResult.getMessage());
            }

            @Override
            public void onRequestSucc(Object object) {
                DataSerialDetail dataSerialDetail = (DataSerialDetail) object;
                if (dataSerialDetail != null) {
                    SerialDetail detail = dataSerialDetail.data;
                    if (detail != null) {
                        ActivityNavigator.startSerialApplyWithDetail(context, detail);
                    }
                }

            }
        }, uid, classId);
    }

    @Override
    public void onItemClick(int position) {
        // If the index has no item the selection is unchanged, but the Activity is still finished
        // below.
        ArticleClass articleClass = getItem(position - 1);
        if (articleClass != null) {
            selectedClassId = articleClass.getClass_id();
        }

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }

    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int direction) {
        // Direction 0 edits and direction 1 deletes; others are ignored. Returning false is the
        // result for every direction.
        switch (direction) {
            case 0:// 编辑分类
                if (getItem(position - 1) != null) {
                    int itemIndex = getItem(position - 1).getClass_id();
                    String itemName = getItem(position - 1).getClass_name();
                    ActivityNavigator.startEditClassForEdit(context, itemIndex, itemName);
                }
                break;
            case 1:// 删除分类
                if (getItem(position - 1) != null) {
                    int itemIndex = getItem(position - 1).getClass_id();
                    showDeleteDialog(itemIndex, itemIndex == selectedClassId, getItem(position - 1).getSerial_status());
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * A null or empty serialStatus gets the plain-class message, any other value the serial
     * wording. The dialog takes its theme from DataConfig2 rather than currentTheme, and each call
     * replaces the deleteDialog field.
     */
    private void showDeleteDialog(final int classId, final boolean selected, final String serialStatus) {
        deleteDialog = new CommonDialog(context, DataConfig2.getAppThemeMode());
        if (TextUtils.isEmpty(serialStatus)) {
            deleteDialog.setMessage(R.string.class_tip_delete);
        } else {
            deleteDialog.setMessage(R.string.serial_tip_delete);
        }
        deleteDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {

            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();

            }

            @Override
            public void fromSure(CommonDialog dialog) {
                // Only starts the asynchronous request; the dialog closes without waiting for the
                // result.
                deleteClass(classId, selected);
                dialog.dismiss();

            }
        });
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * Confirming closes the dialog and calls applySerial with the tapped holder and item, so a
     * success can update that row in place.
     */
    private void showRestartDialog(final ClassViewHolder holder, final ArticleClass item,final int position) {
        final CommonDialog dialog = new CommonDialog(context, currentTheme);
        dialog.setMessage("连载已完结，重新开启才能收录哦，确定重新开启吗？");
        dialog.setLeftButtonText(R.string.common_cancel);
        dialog.setRightButtonText(R.string.common_ok);
        if (dialog.isShowing()) {
            return;
        }
        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {

            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                dialog.dismiss();
                applySerial(holder, item,position);
            }
        });
        dialog.show();
    }

    /**
     * On success, drops the selection if it pointed at this class, announces the deletion and
     * clears the class id from local article records; failures are reported only while the
     * Activity is alive.
     */
    private void deleteClass(final int classId, final boolean selected) {
        if (deleteRequest == null) {
            deleteRequest = new ArticleClassApi();
        }
        ArticleClassApi.ArticleClassRequest request = new ArticleClassApi.ArticleClassRequest(TAG, contextName) {
            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataClass) {
                    DataClass response = (DataClass) object;
                    if (response.isSucc()) {
                        // Resetting to 0 stops a deleted class id from being returned by
                        // getSelectedClassId.
                        if (selected) {
                            selectedClassId = 0;
                        }
                        // The event carries the response data to subscribers; the two storage
                        // calls that follow clear this class id from ArticleTable and
                        // ArticleContentDao.
                        EventBus.getDefault().post(new BlogEvent(EventType.TYPE_CLASS_DELETE, response.data));
                        ArticleTable.clearClassId(classId);
                        ArticleContentDao.clearClass(classId);
                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            // Special codes go to CommentErrorHandler, "S10003" shows nothing, and
                            // anything else toasts the server message with every "id" substring
                            // removed, or the default text; for example "class id missing" becomes
                            // "class  missing".
                            if (CommentErrorHandler.isSpecialCode(response.getCode())) {
                                CommentErrorHandler.handleSpecialCodeError(activity, currentTheme, response.getCode());
                            } else if (!"S10003".equals(response.getCode())) {
                                String errorMsg = deleteErrorMsg;
                                if (!TextUtils.isEmpty(response.getMsg())) {
                                    errorMsg = response.getMsg().replace("id", "");
                                }
                                ToastUtils.makeShortToast(context, errorMsg);
                            }

                        }
                    }

                }

            }

            @Override
            public void onRequestFail(ResponseResult<DataClass> responseResult) {
                // A request failure always shows the generic text, never a server message.
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.makeShortToast(context, deleteErrorMsg);
                }

            }
        };
        // The class id travels as a decimal string, e.g. 42 becomes "42".
        deleteRequest.deleteClass(request, String.valueOf(classId));
    }

    /**
     * Sends the class id with empty strings for the middle arguments and "1" for the last two. On
     * success the item's finished flag becomes "1", which no longer matches "2" in bindItem, and
     * the row's label is set directly without a rebind.
     */
    private void applySerial(final ClassViewHolder holder, final ArticleClass item,final int position){
        SerialEditRequest serialEditRequest = new SerialEditRequest();
        serialEditRequest.requestEdit(new SerialEditRequest.SerialEditCallback(TAG) {

            @Override
            public void onRequestSucc(Object object) {
                if (object instanceof DataSerialApply) {
                    DataSerialApply dataSerialApply = (DataSerialApply) object;
                    if (dataSerialApply.isSucc()) {
                        item.setSerial_is_finished("1");
                        holder.auditText.setText(R.string.serializing);
                    }
                }
            }

            @Override
            public void onRequestFail(ResponseResult<DataSerialApply> errorResponse) {
                // Failure leaves the item and its label unchanged and only toasts the server
                // message.
                ToastUtils.makeShortToast(context, errorResponse.getMessage());
            }
        }, String.valueOf(item.getClass_id()), "", "", "", "", "1", "1");

    }
    /**
     * Read by the host after a tap has finished the Activity; 0 unless something was chosen or
     * set.
     */
    public int getSelectedClassId() {
        return selectedClassId;
    }

    /**
     * Changes the highlight only for rows bound afterwards, since this method does not notify the
     * adapter itself.
     */
    public void setSelectedClassId(int classId) {
        this.selectedClassId = classId;
    }
}
