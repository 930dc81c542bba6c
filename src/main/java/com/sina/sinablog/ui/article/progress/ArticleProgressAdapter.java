/*
 * Binds outbox articles to list rows and handles every row action. handlerViewHolder picks each
 * row's UI from the article's edit status. Posting rows show a progress bar, and failed or
 * cancelled rows show an icon and message. A successful upload shows its success label, then after
 * a one-second delay switches to a contribute/share panel. Tapping a failed row opens
 * ArticleProgressDialog, whose callbacks delete, edit or retry the article at clickedPosition.
 * Tapping share stores currentArticle and opens ShareDialog, whose onShareTargetSelected builds
 * the link and picks the image. Theme colors are fixed once at construction from displayType.
 */
package com.sina.sinablog.ui.article.progress;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.dialog.ArticleProgressDialog;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleID;
import com.sina.sinablog.models.jsonui.LoadStack;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.media.video.VideoItem;
import com.sina.sinablog.ui.media.video.uploadvideo.UploadVideoManager;
import com.sina.sinablog.ui.reader.share.ShareDialog;
import com.sina.sinablog.ui.reader.share.SharePlatformAdapter;
import com.sina.sinablog.util.ArticleEditorLauncher;
import com.sina.sinablog.util.DisplayUtil;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.util.ShareImageHelper;
import com.sina.sinablog.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ArticleProgressAdapter extends BaseRecyclerAdapter<ArticleProgressAdapter.ViewHolder, Article> implements
		BaseViewHolder.ViewHolderClickListener,
		ArticleProgressDialog.ClickCallbackListener, ShareDialog.ShareDialogListener {
    private Activity activity;
    private RequestManager glideManager;
    private Handler handler;
    /**
     * Theme mode: 0 selects day resources, 1 night resources. Any other value matches no case in
     * applyThemeColors, so the color fields keep their default zero.
     */
    private int displayType;
    /**
     * Row of the last plain row tap; the progress dialog callbacks read it later, so it is set
     * before showProgressDialog runs.
     */
    private int clickedPosition;

    private int textColor;
    private int accentColor;
    private int buttonBackground;
    private int dividerColor;
    private Drawable progressDrawable;
    private CommonDialog deleteDialog;
    private ArticleProgressDialog progressDialog;
    private ShareDialog shareDialog;
    /**
     * Article chosen by the last share tap; onShareTargetSelected returns early while it is null.
     */
    private Article currentArticle;
    /**
     * Poster path filled in by the background thread in loadShareImage; it is reset to null on
     * every share tap so one article's poster is not reused for another.
     */
    private String shareImageUrl;

    public ArticleProgressAdapter(Activity activity, int displayType) {
        this.activity = activity;
        this.glideManager = Glide.with(activity);
        this.handler = new Handler();
        this.displayType = displayType;
        applyThemeColors(displayType);
    }

    /**
     * Resolves text, accent and divider colors, the button background resource and the progress
     * drawable, which every bind then applies to recycled holders.
     */
    private void applyThemeColors(int themeMode) {
        switch (themeMode) {
            case 0:
                textColor = activity.getResources().getColor(R.color.c_333333);
                accentColor = activity.getResources().getColor(R.color.c_e87e57);
                buttonBackground = R.drawable.progress_btn_bg;
                progressDrawable = activity.getResources().getDrawable(R.drawable.article_upload_progressbar_style);
                dividerColor = activity.getResources().getColor(R.color.c_ededed);
                break;
            case 1:
                textColor = activity.getResources().getColor(R.color.color_text1_night);
                accentColor = activity.getResources().getColor(R.color.color_accent_night);
                buttonBackground = R.drawable.progress_btn_bg_night;
                progressDrawable = activity.getResources().getDrawable(R.drawable.article_upload_progressbar_style_night);
                dividerColor = activity.getResources().getColor(R.color.color_other_night3);
                break;
        }
    }

    /**
     * Decodes the article's cover file on a new thread and stores the saved poster path in the
     * field. If the user picks a target before the thread finishes, onShareTargetSelected still
     * sees null and falls back to the album image.
     */
    private void loadShareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                shareImageUrl = ShareImageHelper.saveSignPoster(activity, BitmapFactory.decodeFile(currentArticle.getArticle_picurl()));
            }
        }).start();
    }

    /**
     * The dialog is built once and reused. A new listener capturing this position is set on each
     * call, except while the dialog is already showing, when the call returns and the earlier
     * listener stays.
     */
    private void confirmDelete(final int position) {
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(activity, DataConfig2.getAppThemeMode());
            deleteDialog.setMessage(R.string.article_dialog_delete_msg);
        }
        if (deleteDialog.isShowing()) {
            return;
        }
        deleteDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
            @Override
            public void fromCancel(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void fromSure(CommonDialog dialog) {
                // The article is looked up again at confirm time; if the position no longer holds
                // one, nothing is reverted or removed and the dialog stays open.
                final Article article = getItem(position);
                if (article == null) {
                    return;
                }
                // Local edits are reverted in the table, the row is removed from the adapter data
                // and animated out, and then the deletion is announced on EventBus with a null
                // payload.
                ArticleTable.revertLocalChanges(article);
                dialog.dismiss();
                remove(position);
                notifyItemRemoved(position);
                EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_LOCAL_DEL, null));
            }
        });
        deleteDialog.show();
    }

    /**
     * Cancels every pending runnable, including the one-second success-to-panel switches posted in
     * handlerViewHolder, then releases the handler.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onShareTargetSelected(SharePlatformAdapter.ShareItem item) {
        // The local copy is typed as ArticleID but refers to currentArticle, so it guards against
        // a share target being picked with no article selected.
        ArticleID article = currentArticle;
        if (article == null) {
            return;
        }
        String articleId = article.getArticle_id();
        String shareUrl = activity.getString(R.string.share_format_url_article, articleId);

        // This local shadows the poster field. It starts empty, then takes the first
        // comma-separated album entry, e.g. "x.jpg,y.jpg" gives "x.jpg", and prepends the fixed
        // image host when the test below holds.
        String shareImageUrl = "";
        StringBuilder albums = currentArticle.getAlbums();
        if (albums != null && albums.length() > 0) {
            String[] albumUrls = albums.toString().split(",");
            if (albumUrls.length > 0) {
                String albumUrl = albumUrls[0];
                shareImageUrl = albumUrl;
                if (!albumUrl.endsWith("http")) {
                    shareImageUrl = "http://s1.sinaimg.cn//" + shareImageUrl;
                }
            }
        }

        // A finished poster overrides the album image. isPosterImage selects the image-based path
        // for the share_app_weibo entry and is passed on to ShareManager for other platforms.
        boolean isPosterImage = false;
        if (!TextUtils.isEmpty(this.shareImageUrl)) {
            shareImageUrl = this.shareImageUrl;
            isPosterImage = true;
        }

        String shareTitle = currentArticle.getRealTitle();
        String shareDesc = currentArticle.getRealBody();
        // SINA items are dispatched by their label resource: share_app_weibo, share_app_sinablog
        // (no action here), copying the link, or the system chooser. Every other media type goes
        // through the activity's ShareManager.
        if (item.media == SHARE_MEDIA.SINA) {
            switch (item.textResId) {
                case R.string.share_app_weibo: {
                    // shareContent is built from the nickname and blog uid and used only on the
                    // non-poster path.
                    String shareContent = DisplayUtil.getDisplayName(currentArticle.getUser_nick(),
                            currentArticle.getBlog_uid());
                    if (isPosterImage) {
                        String shareTitleFormat = activity.getResources().getString(R.string.weibo_share_article_template);
                        // The template receives the title and then the link, and the resulting
                        // text goes out with the poster image.
                        shareTitle = String.format(shareTitleFormat, shareTitle, shareUrl);
                        ShareImageHelper.shareToApp(5, shareImageUrl, activity, shareTitle);
                    } else {
                        ActivityNavigator.shareToWeibo(activity, articleId, shareTitle, shareContent, shareImageUrl, shareUrl);
                    }
                    break;
                }
                case R.string.share_app_sinablog: {
                    break;
                }
                case R.string.share_app_copy: {
                    // A clipboard failure is reported by a toast and logged rather than thrown.
                    try {
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(shareUrl);
                        ToastUtils.makeShortToast(activity, R.string.share_toast_copy);
                    } catch (Exception e) {
                        ToastUtils.makeShortToast(activity, R.string.share_toast_copy_error);
                        BlogApplication.sinaLogger.logError("ArticleProgressAdapter ClipboardManager error : " + e.getMessage());
                    }
                    break;
                }
                case R.string.share_app_more: {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                    // The title is wrapped in the corner brackets and followed directly by the
                    // link, e.g. title "Spring" gives 《Spring》 followed by the URL.
                    intent.putExtra(Intent.EXTRA_TEXT, "《" + shareTitle + "》" + shareUrl);
                    intent = Intent.createChooser(intent, activity.getString(R.string.common_share));
                    // NEW_TASK is added to the chooser intent, and the launch is skipped when the
                    // activity is null or finishing; any launch exception is only printed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            activity.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
            }
        } else {
            // Precondition: this branch requires the adapter to have been built with an
            // ArticleOutBoxActivity, otherwise the cast throws. prepareForPlatform runs before
            // shareLinkWithArticle.
            ArticleOutBoxActivity ArticleOutBoxActivity = (ArticleOutBoxActivity) activity;
            ArticleOutBoxActivity.shareManager.prepareForPlatform(activity, item);
            ArticleOutBoxActivity.shareManager.shareLinkWithArticle(activity, item.media, shareTitle, shareDesc, shareImageUrl, shareUrl, isPosterImage, currentArticle != null ? currentArticle.getArticle_id() : "");
        }
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        // Dispatches by the clicked view's id: the contribute button, the share button, or any
        // other id, which is treated as a row tap.
        final Article article = getItem(position);
        if (article == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_contribute_go:
                ActivityNavigator.startContributeArticleList(v.getContext(), article.getArticle_id(), null);
                BlogApplication.sinaLogger.onEvent("", "", "BS_OUTBOX_SUBMISSION_CLICK", null);
                break;
            case R.id.tv_share:
                // Share state is reset before the dialog opens. Poster generation starts only when
                // the article's tag contains the marker text checked below; getArticle_tag must be
                // non-null here.
                currentArticle = article;
                shareImageUrl = null;
                showShareDialog();
                if (article.getArticle_tag().contains("日签")) {
                    loadShareImage();
                }
                BlogApplication.sinaLogger.onEvent("", "", "BS_OUTBOX_ARTICLESHARE_CLICK", null);
                break;
            default:
                // Recorded before any dialog opens so the dialog callbacks act on this row.
                this.clickedPosition = position;
                final int editStatus = article.getEditStatus();
                // Failed and error rows open the action dialog. Successful rows with a server id
                // open the reader. Queued, posting, or successful rows without an id do nothing on
                // tap.
                if (editStatus == Article.STATUS_FAIL || editStatus == Article.STATUS_ERROR) {
                    showProgressDialog();
                } else if (editStatus == Article.STATUS_SUCC && !TextUtils.isEmpty(article.getArticle_id())) {
                    ActivityNavigator.startReaderPageWithNumber(activity, article.getArticle_id(), "", "", 0);
                }
                break;
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {
    }

    @Override
    public ViewHolder obtainViewHolder(View v, int viewType) {
        return new ViewHolder(v, this);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_article_progress_list;
    }

    @Override
    public void handlerViewHolder(final ViewHolder holder, final int position) {
        final Article article = getItem(position);
        if (article == null) {
            return;
        }
        holder.titleView.setText(article.getRealTitle());
        holder.titleView.setTextColor(textColor);

        // Cover fallback: without a picture URL, the first ';'-separated entry of the media
        // summary is cut at '@'. For example "/sd/a.jpg@320@240;/sd/b.mp4" gives "/sd/a.jpg". The
        // result is written back to the article, so later binds and loadShareImage use it.
        String coverURL = article.getArticle_picurl();
        if(TextUtils.isEmpty(coverURL)) {
            coverURL = article.getUploadMediaSummary();
            if(!TextUtils.isEmpty(coverURL)) {
                String mediaSummary[] = coverURL.split(";");
                if(mediaSummary.length > 0) {
                    String nodes[] = mediaSummary[0].split("@");
                    coverURL = nodes[0];
                    article.setArticle_picurl(coverURL);
                }
            }
        }
        if (!TextUtils.isEmpty(coverURL)) {
            holder.coverImageView.setVisibility(View.VISIBLE);
            this.glideManager.load(coverURL).placeholder(R.mipmap.default_icon_for_user_edit_bg).dontAnimate().into(holder.coverImageView);
        } else {
            holder.coverImageView.setVisibility(View.GONE);
        }

        final int status = article.getEditStatus();
        Logger.debug("ArticleProgressAdapter", "UI更新文章 <" + article.getRealTitle() + "> 状态：" + status + " 进度：" + article.mUploadProgress);
        holder.statusText.setTextColor(accentColor);
        boolean showCommanPanel = true; // 显示正常UI界面
        // default sits before POSTING and QUEUED but only catches the remaining statuses, such as
        // fail and error; Java switch order does not change matching.
        switch (status) {
            case Article.STATUS_SUCC:
                // Once the delayed switch has run, the status layout is hidden and the
                // contribute/share panel is shown instead.
                if (article.isProgressShouldShowUI()) {
                    // 显示操作面板
                    showCommanPanel = false;
                    // 更新成功状态
                    holder.uploadProgressBar.setProgress(100);
                    holder.uploadProgressBar.setVisibility(View.GONE);
                } else {
                    // 显示成功状态
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.mipmap.icon_article_upload_success);
                    holder.statusIcon.setAlpha(displayType != 0 ? 0.6f : 1f);
                    // 成功状态labal
                    holder.uploadProgressBar.setVisibility(View.VISIBLE);
                    holder.statusText.setText(R.string.upload_status_success);
                    // 更新成功状态
                    holder.uploadProgressBar.setProgress(100);
                    holder.uploadProgressBar.setVisibility(View.GONE);
                    // The flag is cleared before posting, so rebinds within that second do not
                    // queue duplicate runnables. After 1000 ms the article is marked to show the
                    // panel and the row rebinds into the branch above.
                    if (article.isProgressNeedChangeUI()) {
                        article.setProgressNeedChangeUI(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                article.setProgressShouldShowUI(true);
                                notifyItemChanged(position);
                            }
                        }, 1000);
                    }
                }
                break;
            default:
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.mipmap.icon_article_upload_failed);
                holder.statusIcon.setAlpha(displayType != 0 ? 0.6f : 1f);
                holder.uploadProgressBar.setVisibility(View.GONE);
                final String errorMsg = article.getUploadErrorMsg();
                if (!TextUtils.isEmpty(errorMsg)) {
                    holder.statusText.setText(errorMsg);
                } else {
                    holder.statusText.setText(R.string.upload_error_cancel);
                }
                break;
            case Article.STATUS_POSTING:
                holder.statusIcon.setVisibility(View.GONE);
                holder.uploadProgressBar.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.upload_status_posting);
                // Fractional progress becomes a percent with a floor of 1, so the bar is never
                // empty while posting: 0.57 gives 57, 0.004 gives 0 and is raised to 1.
                int progress = (int) (article.mUploadProgress * 100);
                if (progress < 1) {
                    progress = 1;
                }
                holder.uploadProgressBar.setProgress(progress);
                break;
            case Article.STATUS_QUEUED:
                holder.statusIcon.setVisibility(View.GONE);
                holder.uploadProgressBar.setVisibility(View.GONE);
                holder.statusText.setText(R.string.upload_status_queued);
                break;
        }
        // Theme styling is reapplied on every bind because holders are recycled.
        holder.contributeButton.setBackgroundResource(buttonBackground);
        holder.shareButton.setBackgroundResource(buttonBackground);
        holder.contributeButton.setTextColor(accentColor);
        holder.shareButton.setTextColor(accentColor);

        holder.dividerView.setBackgroundColor(dividerColor);
        holder.uploadProgressBar.setProgressDrawable(progressDrawable);
        // Exactly one of the status layout and the theme panel is visible for each row.
        holder.statusLayout.setVisibility(showCommanPanel ? View.VISIBLE : View.GONE);
        holder.themeLayout.setVisibility(showCommanPanel ? View.GONE : View.VISIBLE);
    }

    /**
     * The two panel buttons are looked up inside themeLayout, not directly in the item view, and
     * get this holder as their click listener.
     */
    public static class ViewHolder extends BaseViewHolder {
        private View containerView;
        private ImageView coverImageView;
        private TextView titleView;

        private View statusLayout;
        private ImageView statusIcon;
        private TextView statusText;
        private ProgressBar uploadProgressBar;
        private View themeLayout;
        private TextView contributeButton;
        private TextView shareButton;
        private View dividerView;

        public ViewHolder(View itemView, ViewHolderClickListener clickListener) {
            super(itemView, clickListener);
            containerView = itemView.findViewById(R.id.container);
            coverImageView = (ImageView) itemView.findViewById(R.id.item_article_progress_pic);
            titleView = (TextView) itemView.findViewById(R.id.item_article_progress_title);
            statusLayout = itemView.findViewById(R.id.item_article_progress_status_layout);
            statusIcon = (ImageView) itemView.findViewById(R.id.item_article_progress_status_icon);
            statusText = (TextView) itemView.findViewById(R.id.item_article_progress_status_tv);
            uploadProgressBar = (ProgressBar) itemView.findViewById(R.id.item_article_progress_upload_progress);
            themeLayout = itemView.findViewById(R.id.layout_theme);
            contributeButton = (TextView) themeLayout.findViewById(R.id.tv_contribute_go);
            shareButton = (TextView) themeLayout.findViewById(R.id.tv_share);
            dividerView = itemView.findViewById(R.id.divider);
            contributeButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
        }
    }

    /**
     * The dialog is created once and reused; its listener is rebound to this adapter on each show.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ArticleProgressDialog(activity, displayType);
        }
        progressDialog.setClickCallbackListener(this);
        progressDialog.show();
    }

    /**
     * The share dialog is reused. A call while it is already showing is ignored, and sharing is
     * re-enabled before each show.
     */
    protected void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity, displayType);
        }

        if (shareDialog.isShowing()) {
            return;
        }

        shareDialog.setShareDialogListener(this);
        shareDialog.setShareEnabled(true);
        shareDialog.show();
    }

    @Override
    public void onArticleDel(ArticleProgressDialog dialog) {
        dialog.dismiss();
        confirmDelete(clickedPosition);
    }

    @Override
    public void onArticleEdit(ArticleProgressDialog dialog) {
        // Edit opens the editor for the recorded row with the current theme; a missing article
        // just closes the dialog.
        final Article article = getItem(clickedPosition);
        if (article == null) {
            dialog.dismiss();
            return;
        }
        dialog.dismiss();
        ArticleEditorLauncher.openEditor(activity, article, displayType);
    }

    @Override
    public void onArticleRetryPost(ArticleProgressDialog dialog) {
        final Article article = getItem(clickedPosition);
        if (article == null) {
            dialog.dismiss();
            return;
        }

        // Retry branches on the stored error message. An expired-cookie message sends the user to
        // login and finishes the activity. Two result codes show a toast asking for a re-edit, and
        // two others only close the dialog. Any other message requeues the upload.
        if (activity.getString(R.string.upload_error_sina_cookie_expire).equals(article.getUploadErrorMsg())) {
            dialog.dismiss();
            ActivityNavigator.startLoginWithSource(activity, false, "FROM_ARTICLE_EDITOR");
            activity.finish();
        } else if (activity.getString(R.string.result_code_A00134).equals(article.getUploadErrorMsg()) ||
                activity.getString(R.string.result_code_A00135).equals(article.getUploadErrorMsg())) {
            ToastUtils.makeShortToast(activity, "博文含有敏感词，请重新编辑");
            dialog.dismiss();
        } else if (activity.getString(R.string.result_code_A00136).equals(article.getUploadErrorMsg()) ||
                activity.getString(R.string.result_code_A00137).equals(article.getUploadErrorMsg())) {
            dialog.dismiss();
        } else {
            // Status is set to queued and persisted, and the list is refreshed before the upload
            // restarts. With no failed videos the whole article is uploaded in the background;
            // otherwise only the failed videos are resent through UploadVideoManager.
            final List<VideoItem> uploadFailedVideos = ArticleUploadService.loadFailedVideoItems(article.getId());
            if (uploadFailedVideos == null || uploadFailedVideos.isEmpty()) {
                // 无视频，图片上传失败状况
                article.setEditStatus(Article.STATUS_QUEUED);
                ArticleTable.persistArticle(article);
                notifyDataSetChanged();
                ActivityNavigator.uploadArticleInBackground(activity, article);
            } else {
                // 仅视频失败重传
                article.setEditStatus(Article.STATUS_QUEUED);
                ArticleTable.persistArticle(article);
                notifyDataSetChanged();
                UploadVideoManager.getInstance().startUpLoad(new LoadStack(article, uploadFailedVideos));
            }
            dialog.dismiss();
        }
    }
}
