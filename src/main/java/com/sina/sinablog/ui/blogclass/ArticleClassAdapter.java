/*
 * Lists a user's article categories in a swipe-menu list, marks serial categories with status
 * labels, and lets each row be picked, edited or deleted. Adapter positions run one ahead of data
 * indexes, so every handler subtracts one before calling getItem, and adapter positions 0 and 1
 * get neither the swipe menu nor the long-press dialog. A tap stores the chosen data index in
 * selectedPosition and finishes the hosting activity. Edit and delete come from either the swipe
 * menu or the long-press dialog. Delete goes through a confirmation dialog and then a network
 * request; on success it posts a BlogEvent and clears the class id from local article storage.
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
import com.sina.sinablog.models.jsondata.serial.DataSerialDetail;
import com.sina.sinablog.models.jsonui.ArticleClass;
import com.sina.sinablog.models.jsonui.serial.SerialDetail;
import com.sina.sinablog.network.ArticleClassApi;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.serial.SerialDetailRequest;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.utils.ToastUtils;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.config.DataConfig2;

import de.greenrobot.event.EventBus;

/**
 * Acts as its own swipe-menu listener, swipe-item click handler and view-holder click listener, so
 * each ClassViewHolder created here reports taps back to holderOnClickListener and
 * holderOnLongClickListener.
 */
public class ArticleClassAdapter extends BlogClassAdapter<ArticleClass> implements SwipeMenuRecyclerView.OnMenuItemClickListener,
        SwipeMenuRecyclerView.SwipeMenuItemClick, BaseViewHolder.ViewHolderClickListener {
    /**
     * Passed as the tag of both the delete request and the serial-detail request.
     */
    private static final String TAG = "e";
    /**
     * Data index (adapter position minus one) of the last tapped row; stays -1 until a row is
     * tapped or setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Colour of the long-press dialog's delete and edit labels, fixed at construction from the
     * theme.
     */
    private int textColor;
    /**
     * Default failure toast; the constructor replaces this literal with the localized string
     * resource.
     */
    private String deleteFailTip = "删除分类失败";
    /**
     * Created on the first delete and reused for later ones.
     */
    private ArticleClassApi deleteRequest;
    private String contextName;
    /**
     * Replaced by a new dialog on each showDeleteDialog call.
     */
    private CommonDialog deleteDialog;
    /**
     * Checked before toasts and error handling so nothing is shown once the activity is finishing.
     */
    private Activity activity;

    /**
     * Looks up the row views once per inflated row, so bindItem only sets text, colours and
     * visibility.
     */
    public static class ClassViewHolder extends BaseViewHolder {
        TextView countText;
        TextView nameText;
        TextView auditText;
        ImageView selectImage;
        View dividerLine;
        LinearLayout itemLayout;

        public ClassViewHolder(View convertView, ViewHolderClickListener listener) {
            super(convertView, listener);
            selectImage = convertView.findViewById(R.id.class_select);
            nameText = convertView.findViewById(R.id.class_name);
            auditText = convertView.findViewById(R.id.tv_audit);
            countText = convertView.findViewById(R.id.class_number);
            itemLayout = convertView.findViewById(R.id.public_class_layout);
            dividerLine = convertView.findViewById(R.id.divider_line);
        }
    }


    public ArticleClassAdapter(Context context, SwipeMenuRecyclerView listView, int theme) {
        super(context, listView, theme);
        // The cast requires an Activity; any other Context throws ClassCastException here.
        activity = (Activity) context;
        // Simple class name of the host, sent with the delete request alongside TAG.
        contextName = context.getClass().getSimpleName();
        deleteFailTip = context.getString(R.string.class_tip_err_delete);
        // Theme 0 gives dark grey labels (0xff333333); any other theme gives the lighter
        // 0xff808080.
        textColor = theme == 0 ? 0xff333333 : 0xff808080;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_public_class;
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, final int position) {
        ClassViewHolder holder = (ClassViewHolder) viewHolder;
        // Adapter position 1 maps to data index 0; when getItem returns null the row is left
        // unbound.
        ArticleClass articleClass = getItem(position - 1);
        int pos = position - 1;

        if (articleClass != null) {
            // Hidden first because rows are recycled; only the serial branches below show it
            // again, so a plain category never keeps another row's label.
            holder.auditText.setVisibility(View.GONE);
            // 连载分类
            if ("1".equals(articleClass.getSerial_status()) || "3".equals(articleClass.getSerial_status())) {
                // Concatenating the Spanned from Html.fromHtml turns it into a plain string, so
                // entities in the name are decoded but no styling survives.
                holder.nameText.setText("[连载]" + Html.fromHtml(articleClass.getClass_name()));
                holder.auditText.setVisibility(View.VISIBLE);
                holder.auditText.setText(R.string.auditing);
            } else if ("2".equals(articleClass.getSerial_status()) || "6".equals(articleClass.getSerial_status())) {
                holder.nameText.setText("[连载]" + Html.fromHtml(articleClass.getClass_name()));
                if ("2".equals(articleClass.getSerial_is_finished())) {
                    holder.auditText.setVisibility(View.VISIBLE);
                    holder.auditText.setText(R.string.finished);
                }
            } else {
                holder.nameText.setText(Html.fromHtml(articleClass.getClass_name()));
            }
            holder.countText.setText(String.valueOf(articleClass.getArticle_count()));
            // Theme 1 selects the night palette; every other value uses the day colours.
            if (currentTheme == 1) {
                holder.auditText.setTextColor(context.getResources().getColor(R.color.c_666666));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.c_333333_night));
                holder.countText.setTextColor(context.getResources().getColor(R.color.c_666666));
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white_night));
                holder.dividerLine.setBackgroundColor(context.getResources().getColor(R.color.divider_line_night));
            } else {
                holder.auditText.setTextColor(context.getResources().getColor(R.color.c_999999));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.c_333333));
                holder.countText.setTextColor(context.getResources().getColor(R.color.c_8c8c8c));
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.dividerLine.setBackgroundColor(context.getResources().getColor(R.color.divider_line));
            }
            // Only the first data item (adapter position 1) shows the check mark, dimmed to alpha
            // 0.4 in the night theme.
            if (pos == 0) {
                holder.selectImage.setVisibility(View.VISIBLE);
                if (currentTheme == 1) {
                    holder.selectImage.setAlpha(0.4f);
                }
            } else {
                holder.selectImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    protected void onItemClicked(BaseViewHolder holder, int position) {
        // Whatever the position, this hook opens the create-category screen.
        ActivityNavigator.startEditClassForCreate(context);
    }

    @Override
    protected BaseViewHolder createItemHolder(View itemView, int position) {
        return new ClassViewHolder(itemView, this);
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        // Shifts the adapter position to a data index, e.g. tapping adapter position 3 stores 2;
        // the index stays readable through getSelectedPosition after the activity finishes.
        position -= 1;
        ArticleClass articleClass = getItem(position);
        selectedPosition = position;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {
        if (holder instanceof ClassViewHolder) {
            // Positions 0 and 1 get no dialog, matching canOpenMenu, so the first data item can be
            // neither edited nor deleted by long press.
            if (position > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View layout = View.inflate(context, R.layout.alert_dialog_serial_class, null);
                LinearLayout dialogLayout = layout.findViewById(R.id.layout_alert);
                // Dialog colours come from currentTheme: white background and light divider for
                // theme 0, dark ones for any other theme.
                dialogLayout.setBackgroundColor(currentTheme == 0 ? 0xffffffff : 0xff191919);

                TextView textDelete = layout.findViewById(R.id.tv_serial_delete);
                textDelete.setTextColor(textColor);
                TextView textEdit = layout.findViewById(R.id.tv_serial_edit);
                textEdit.setTextColor(textColor);
                View dividerLine = layout.findViewById(R.id.divider_line);
                dividerLine.setBackgroundColor(currentTheme == 0 ? 0xffeeeeee : 0xff262626);
                // Looked up once and captured by both listeners; adapter position 2 maps to data
                // index 1.
                final ArticleClass item = getItem(position - 1);
                builder.setView(layout);
                final AlertDialog dialog = builder.create();
                textDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item != null) {
                            int classId = item.getClass_id();
                            // The choice dialog closes only when the item was non-null; otherwise
                            // the tap does nothing.
                            showDeleteDialog(classId, item.getSerial_status());
                            dialog.dismiss();
                        }
                    }
                });
                textEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item != null) {
                            // Auditing serials only toast; live serials fetch their detail and
                            // open the serial apply screen; plain categories go straight to the
                            // edit screen with id and name.
                            if ("1".equals(item.getSerial_status()) || "3".equals(item.getSerial_status())) {
                                ToastUtils.makeShortToast(context, R.string.serial_is_auditing);
                            } else if ("2".equals(item.getSerial_status()) || "6".equals(item.getSerial_status())) {
                                // The logged-in uid is passed as the userName argument.
                                openSerialDetail(BlogApplication.getInstance().getLoginUid(), String.valueOf(item.getClass_id()));
                            } else {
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
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onItemClick(int position) {
        // Same shift and finish as holderOnClickListener, for taps reported by the swipe-menu
        // list.
        position -= 1;
        ArticleClass item = getItem(position);
        selectedPosition = position;
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public boolean canOpenMenu(int position) {
        // Adapter positions 0 and 1 cannot be swiped open; position 2 and above can.
        return !(position == 0 || position == 1);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int menuPosition) {
        // Menu button 0 edits and button 1 deletes; any other index is ignored, and the method
        // returns false on every path.
        switch (menuPosition) {
            case 0:
                position -= 1;
                // Returns early when getItem yields null for the shifted index.
                if (getItem(position) == null) {
                    return false;
                }
                int classId = getItem(position).getClass_id();
                String className = getItem(position).getClass_name();
                ActivityNavigator.startEditClassForEdit(context, classId, className);
                break;
            case 1:
                position -= 1;
                if (getItem(position) == null) {
                    return false;
                }
                int id = getItem(position).getClass_id();
                showDeleteDialog(id, getItem(position).getSerial_status());
                break;
        }
        return false;
    }

    private void showDeleteDialog(final int classId, String status) {
        deleteDialog = new CommonDialog(context, DataConfig2.getAppThemeMode());
        // An empty or null serial status picks the plain-category warning; anything else picks the
        // serial warning.
        if (TextUtils.isEmpty(status)) {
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
                // The request is sent before the dialog closes; the adapter does not remove the
                // row itself, and the BlogEvent posted on success is its only notification.
                deleteClass(classId);
                dialog.dismiss();
            }
        });
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private void deleteClass(final int classId) {
        // Built lazily on first use.
        if (deleteRequest == null) {
            deleteRequest = new ArticleClassApi();
        }

        deleteRequest.deleteClass(new ArticleClassApi.ArticleClassRequest(TAG, contextName) {

            @Override
            public void onRequestFail(ResponseResult<DataClass> result) {
                // Toasts only while the activity is alive, since the response can arrive after the
                // screen has closed.
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.makeShortToast(context, deleteFailTip);
                }
            }

            @Override
            public void onRequestSucc(Object baseBlogData) {
                // Responses that are not DataClass are ignored.
                if (baseBlogData instanceof DataClass) {
                    DataClass data = (DataClass) baseBlogData;
                    if (data.isSucc()) {
                        // On success the deletion is broadcast with the server's payload, then
                        // stored articles and article content are detached from the deleted class
                        // id.
                        BlogEvent event = new BlogEvent(EventType.TYPE_CLASS_DELETE, data.data);
                        EventBus.getDefault().post(event);
                        ArticleTable.clearClassId(classId);
                        ArticleContentDao.clearClass(classId);
                    } else {
                        if (activity != null && !activity.isFinishing()) {
                            String code = data.getCode();
                            // Special codes go to the shared handler; code S10003 shows nothing;
                            // any other failure toasts the server message with every "id"
                            // substring removed, or the default tip when the message is empty,
                            // e.g. "id not found" becomes " not found".
                            if (CommentErrorHandler.isSpecialCode(code)) {
                                CommentErrorHandler.handleSpecialCodeError(activity, currentTheme, data.getCode());
                            } else if (!"S10003".equals(data.getCode())) {
                                String tip = deleteFailTip;
                                if (!TextUtils.isEmpty(data.getMsg())) {
                                    tip = data.getMsg().replace("id", "");
                                }
                                ToastUtils.makeShortToast(context, tip);
                            }
                        }
                    }
                }
            }
        }, String.valueOf(classId));
    }

    private void openSerialDetail(String userName, String classId) {
        new SerialDetailRequest().requestSerialDetail(new SerialDetailRequest.SerialDetailCallback(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataSerialDetail> dataResult) {
                // The result tag is shown as the error text.
                ToastUtils.makeShortToast(context, dataResult.getTag());
            }

            @Override
            public void onRequestSucc(Object data) {
                // The cast assumes the success payload is DataSerialDetail; a null payload or null
                // detail opens nothing.
                DataSerialDetail serialData = (DataSerialDetail) data;
                if (serialData != null) {
                    SerialDetail serialDetail = serialData.data;
                    if (serialDetail != null) {
                        ActivityNavigator.startSerialApplyWithDetail(context, serialDetail);
                    }
                }
            }
        }, userName, classId);
    }


}
