/*
 * Shows one list of drafts with the drafts stored on the device first and the drafts loaded from
 * the server after them, so every position-based method converts positions through the local
 * count. Tapping a local draft opens the editor on its stored edit id. Tapping a server draft
 * first downloads the full article, stores it as a local edit copy and then opens the editor. A
 * long press asks for confirmation and then deletes the draft locally or through the server.
 * Deletions are broadcast as ArticleEvent posts on the default EventBus, and the hosting list
 * reacts to them by reloading or removing rows.
 */
package com.sina.sinablog.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.SinaThumbnailLoader;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.customview.dialog.SinaProgressDialog;
import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.database.ArticleSampleTable;
import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleSample;
import com.sina.sinablog.models.jsonui.UserInfo;
import com.sina.sinablog.network.ArticleInfoRequest;
import com.sina.sinablog.network.ArticleRequest;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.account.UserInfoSP;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.base.BaseViewHolder;
import com.sina.sinablog.ui.base.list.BaseRecyclerAdapter;
import com.sina.sinablog.ui.home.FeedViewHolders;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;

import java.util.ArrayList;

public class DraftListAdapter extends BaseRecyclerAdapter<BaseViewHolder, ArticleSample> implements BaseViewHolder.ViewHolderClickListener<BaseViewHolder> {

    /**
     * Used as the request tag, and prefixed to the article id as the request key, when article
     * details are fetched.
     */
    private static final String TAG = "a";
    // view type of drafts that exist only on the device
    private static final int ITEM_TYPE_LOCAL = 4;
    private Activity activity;
    /**
     * Drafts read from EditArticleTable; they fill positions 0 to size-1, and null counts as zero
     * entries.
     */
    private ArrayList<Article> localDrafts;
    /**
     * Told about server rows removed through removeById, always with -1.
     */
    private OnCountChangedListener countListener;
    private RequestManager glideManager;
    private jp.wasabeef.glide.transformations.CropCircleTransformation imageTransform;
    /**
     * Loader used through glideManager to fetch article thumbnails.
     */
    private SinaThumbnailLoader roundTransform;
    /**
     * Read once in the constructor; when it is null, bound rows hide the author picture and leave
     * the author name untouched.
     */
    private UserInfo currentUser;
    /**
     * Created on the first server delete, together with progressDialog, so progressDialog is
     * non-null whenever this is.
     */
    private ArticleRequest deleteClient;
    private CommonDialog deleteDialog;
    /**
     * Created lazily on the first tap on a server draft and then reused for later fetches.
     */
    private ArticleInfoRequest articleClient;
    private SinaProgressDialog progressDialog;
    private int themeMode;

    @Override
    public int getItemLayoutId(int viewType) {

        // Local rows use their own layout, which contains the draft status text and divider that
        // DraftViewHolder looks up.
        if (viewType != ITEM_TYPE_LOCAL) {
            return R.layout.item_feed_list;
        } else {
            return R.layout.item_feed_list_local_draft;
        }
    }

    @Override
    public BaseViewHolder obtainViewHolder(View itemView, int viewType) {
        // DraftViewHolder extends the feed holder, so both branches satisfy the
        // ArticleFeedViewHolder checks in the bind and click handlers.
        if (viewType != ITEM_TYPE_LOCAL) {
            return new FeedViewHolders.ArticleFeedViewHolder(itemView, this, true, false);
        } else {
            return new DraftViewHolder(itemView, this, true, false);
        }
    }

    @Override
    public int getDataSize() {
        // Total row count is the server items plus the local drafts, for example 3 server items
        // and 2 local drafts give 5 rows.
        return super.getDataSize() +getLocalCount();
    }


    @Override
    public int getItemViewType(int position) {
        int local = getLocalCount();
        // Positions below the local count are local drafts; everything after them keeps the base
        // adapter's view type.
        if (local > 0 && position < local) {
            return ITEM_TYPE_LOCAL;
        }
        return super.getItemViewType(position);
    }

    public DraftListAdapter(Activity activity, int themeMode) {
        super(activity, themeMode);
        this.activity = activity;
        glideManager = Glide.with(activity);
        imageTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(activity).getBitmapPool());
        roundTransform = new SinaThumbnailLoader(activity);
        currentUser = UserInfoSP.getInstance().loadUserInfo();
        // Reads the local drafts from the table before the first layout, which gives getLocalCount
        // its value. themeMode is assigned only after this call.
        reloadLocalDrafts();
        this.themeMode = themeMode;
    }

    // local drafts are listed before the drafts loaded from the server
    private ArticleSample getSampleAt(int position) {
        int local = getLocalCount();
        if (local > 0 && position < local) {
            return localDrafts.get(position);
        }
        return getItem(position - getLocalCount());

    }

    @Override
    public void handlerViewHolder(BaseViewHolder holder, int position) {

        // Covers both holder types, because DraftViewHolder is a subclass of the feed holder.
        if (holder instanceof FeedViewHolders.ArticleFeedViewHolder) {
            ArticleSample articleSample = getSampleAt(position);
            FeedViewHolders.ArticleFeedViewHolder articleViewHolder = (FeedViewHolders.ArticleFeedViewHolder) holder;
            if (articleSample == null) {
                return;
            }
            if (articleViewHolder.dividerView != null) {
                articleViewHolder.dividerView.setBackgroundColor(dividerColor);
            }

            if (TextUtils.isEmpty(articleSample.getArticle_picurl())) {
                articleViewHolder.articlePicView.setVisibility(View.GONE);
            } else {
                articleViewHolder.articlePicView.setVisibility(View.VISIBLE);
                // The placeholder icon is the day version when themeMode is 0 and the night
                // version for any other value.
                glideManager.using(roundTransform).load((articleSample.getArticle_picurl())).asBitmap().placeholder(themeMode == 0 ? R.mipmap.default_icon_for_article : R.mipmap.default_icon_for_article_night).into(articleViewHolder.articlePicView);
            }
            articleViewHolder.articlePicView.setAlpha(imgAlpha);
            if (articleSample instanceof Article) {
                Article sample = (Article) articleSample;
                if (articleViewHolder instanceof DraftViewHolder) {
                    DraftViewHolder vholder = (DraftViewHolder) articleViewHolder;
                    // A draft whose status resolves to the default status string shows the "not
                    // synced" text instead.
                    int textId = sample.getArticleStatusRes();
                    if (textId == R.string.article_status_default) {
                        vholder.draftNoSyncText.setText(R.string.draft_no_sync);
                    } else {
                        vholder.draftNoSyncText.setText(textId);
                    }
                    vholder.draftNoSyncText.setAlpha(viewAlpha);
                    vholder.feedDivideLine.setBackgroundColor(dividerColor);
                }
            }
            String articleTitle = articleSample.getArticle_title();
            String articleDesc = articleSample.getContent();
            if (TextUtils.isEmpty(articleTitle)) {
                articleViewHolder.articleTitleView.setText("");
            } else {
                // Titles may contain HTML, so they are rendered through Html.fromHtml rather than
                // shown as raw text.
                articleViewHolder.articleTitleView.setText(Html.fromHtml(articleTitle));
            }
            articleViewHolder.articleTitleView.setTextColor(textColor1);
            if (articleViewHolder.articleDescView != null) {
                if (TextUtils.isEmpty(articleDesc)) {
                    articleViewHolder.articleDescView.setVisibility(View.GONE);
                } else {
                    articleViewHolder.articleDescView.setVisibility(View.VISIBLE);
                    // The description is rendered from HTML to plain text, and full-width spaces
                    // are then stripped before display.
                    articleViewHolder.articleDescView.setText(Html.fromHtml(articleDesc).toString().replace("　", ""));
                }
                articleViewHolder.articleDescView.setTextColor(textColor2);
            }

            // Every row shows the signed-in user's avatar icon and nickname, because drafts belong
            // to the current user.
            if (currentUser == null) {
                if (articleViewHolder.userPicView != null) {
                    articleViewHolder.userPicView.setVisibility(View.GONE);
                }
            } else {
                //用户头像，昵称
                if (articleViewHolder.userPicView != null) {
                    articleViewHolder.userPicView.setVisibility(View.VISIBLE);
                    articleViewHolder.userPicView.setImageResource(themeMode == 0 ? R.mipmap.feed_item_author : R.mipmap.feed_item_author_night);
                }
                if (articleViewHolder.userNameView != null) {
                    articleViewHolder.userNameView.setTextColor(textColor5);
                    articleViewHolder.userNameView.setText(currentUser.getUser_nick());
                }
            }
        }
    }

    @Override
    public void holderOnClickListener(View v, BaseViewHolder holder, int position) {
        if (holder instanceof FeedViewHolders.ArticleFeedViewHolder) {
            ArticleSample articleSample = getSampleAt(position);
            if (articleSample == null) {
                return;
            }
            // Local drafts already have a stored edit copy, so the editor is opened directly on
            // its edit id.
            if (articleSample instanceof Article) {
                Intent intent = new Intent(activity, EditorActivity.class);
                intent.putExtra("edit_id", articleSample.getEditId());
                activity.startActivity(intent);
            } else {
                // Server drafts without an article id ignore the tap.
                if (!TextUtils.isEmpty(articleSample.getArticle_id())) {
                    final String articleId = articleSample.getArticle_id();
                    if (articleClient == null) {
                        articleClient = new ArticleInfoRequest();
                    }
                    // The callback key is the tag followed by the article id, so each article's
                    // request gets its own key.
                    ArticleInfoRequest.ArticleInfoCallback callback = new ArticleInfoRequest.ArticleInfoCallback(TAG + articleId, TAG) {
                        @Override
                        public void onRequestFail(final ResponseResult<DataArticle> response) {
                            // Failures show the response tag as a toast on the UI thread, unless
                            // the activity is gone or finishing.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.makeShortToast(activity, response.getTag());
                                }
                            });
                        }

                        @Override
                        public void onRequestSucc(Object response) {
                            if (response instanceof DataArticle) {
                                final DataArticle article = (DataArticle) response;
                                Article articleView = article.data;
                                if (article.isSucc() && articleView != null) {
                                    // Any older local copy of this article is dropped first, so
                                    // EditArticleTable ends up with one copy, the freshly fetched
                                    // one.
                                    Article localArticle = EditArticleTable.queryByArticleId(articleId);
                                    if (localArticle != null) {
                                        EditArticleTable.deleteByArticleId(articleId);
                                    }
                                    // Setting the edit id to 0 before saving marks the fetched
                                    // article as a new row in EditArticleTable. The editor is then
                                    // opened by article id rather than edit id.
                                    articleView.setEditId(0);
                                    EditArticleTable.save(articleView);
                                    Intent intent = new Intent(activity, EditorActivity.class);
                                    intent.putExtra("article_id", articleId);
                                    intent.putExtra("page_from", 10);
                                    activity.startActivity(intent);
                                } else {
                                    if (activity == null || activity.isFinishing()) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.makeShortToast(activity, article.getMsg());
                                        }
                                    });
                                }
                            }
                        }
                    };
                    articleClient.fetchArticleInfo(callback, articleId, BlogApplication.getInstance().getLoginUid(), 0);
                }
            }
        }
    }

    @Override
    public void holderOnLongClickListener(View v, BaseViewHolder holder, int position) {
        if (holder instanceof FeedViewHolders.ArticleFeedViewHolder) {
            ArticleSample articleSample = getSampleAt(position);
            if (articleSample != null) {
                showDeleteConfirm(position, articleSample);
            }
        }
    }

    /**
     * The dialog is created once and reused. Its message is updated on every long press, but the
     * confirm callback is installed only while the dialog is not already showing.
     */
    private void showDeleteConfirm(final int position, final ArticleSample sample) {
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(activity, themeMode);
        }
        // Local drafts are Article instances and are deleted from the device only; any other
        // sample is a server draft and is deleted through ArticleRequest.
        final boolean isArticle = sample instanceof Article;
        deleteDialog.setMessage(isArticle ? R.string.article_list_local_delete_msg : R.string.article_drag_delete_msg);
        if (!deleteDialog.isShowing()) {
            deleteDialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener() {
                @Override
                public void fromCancel(CommonDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void fromSure(CommonDialog dialog) {
                    dialog.dismiss();
                    // Logs the delete with type 1 for local drafts and 2 for server drafts, and
                    // uses "00" as the article id when the sample has none.
                    BlogApplication.sinaLogger.logEvent("cgx", "", "DeleteC", new String[][]{{"type", isArticle?"1":"2"},{"aid", TextUtils.isEmpty(sample.getArticle_id())?"00":sample.getArticle_id()}});
                    if (isArticle) {
                        EditArticleTable.deleteById(sample.getEditId());
                        dialog.dismiss();
                        if (localDrafts != null) {
                            try {
                                // The adapter position equals the index in localDrafts, because
                                // local drafts occupy the first rows. Any exception from remove is
                                // swallowed, so the row notification and the event below still
                                // run.
                                localDrafts.remove(position);
                            } catch (Exception e) {
                            }
                        }

                        notifyItemRemoved(position);
                        // The hosting fragment handles TYPE_ARTICLE_LOCAL_DEL by rereading
                        // localDrafts from the table.
                        de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_LOCAL_DEL, null));
                    } else {
                        // Without a network connection the confirm does nothing further, and the
                        // dialog is already dismissed.
                        if (!NetworkUtils.checkNetwork(activity)) {
                            return;
                        }
                        if (deleteClient == null) {
                            deleteClient = new ArticleRequest();
                            progressDialog = SinaProgressDialog.create(activity,
                                    activity.getString(R.string.loading_msg_wait), false, null);
                        }
                        progressDialog.show();
                        final String article_id = sample.getArticle_id();
                        ArticleRequest.ArticleCallback callback = new ArticleRequest.ArticleCallback("Delete_" + article_id, TAG) {
                            @Override
                            public void onRequestFail(ResponseResult<DataArticleID> response) {
                                onDeleteResult(false, response.getDetail(), sample);
                            }

                            @Override
                            public void onRequestSucc(Object response) {
                                if (response instanceof DataArticleID) {
                                    DataArticleID result = (DataArticleID) response;
                                    boolean isSuccess;
                                    // Success requires that the server echoes the same article id;
                                    // a failed response still counts as deleted when its code is
                                    // A00038.
                                    if (result.isSucc() && result.data!=null) {
                                        String articleId = result.data.getArticle_id();
                                        isSuccess = article_id.equals(articleId);
                                    } else {
                                        isSuccess = "A00038".equals(result.getCode());
                                    }
                                    onDeleteResult(isSuccess,result.getCode(), sample);
                                }
                            }

                        };
                        deleteClient.deleteArticle(callback, article_id);
                    }
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * Called from the request callbacks. It closes the progress dialog, then on success clears the
     * article from the local sample and content stores and posts TYPE_ARTICLE_DEL_SUCC. The
     * fragment turns that event into removeById.
     */
    private void onDeleteResult(boolean success, String code, ArticleSample sample) {
        if (progressDialog != null && progressDialog.isShowing() && activity != null) {
            progressDialog.dismiss();
        }
        if (success) {
            if (activity != null)
                ToastUtils.makeShortToast(activity, R.string.common_del_ok);
            String article_id = sample.getArticle_id();
            ArticleSampleTable.deleteByArticleId(article_id);
            ArticleContentDao.deleteArticle(article_id);
            de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_DEL_SUCC, sample));
        } else {
            // Codes that CommentErrorHandler treats as special are handled by it, but only when
            // the host is a BaseActivity. Otherwise every code except S10003 shows a generic
            // failure toast.
            if (CommentErrorHandler.isSpecialCode(code) && activity instanceof BaseActivity) {
                CommentErrorHandler.handleSpecialCodeError((BaseActivity) activity, themeMode, code);
            } else {
                if (!"S10003".equals(code)) {
                    ToastUtils.makeShortToast(activity, R.string.common_del_failed);
                }
            }
        }
    }

    /**
     * The probe item carries only the article id, so whether a row is removed depends on how the
     * base adapter's remove compares items. The count listener is notified only when something was
     * removed.
     */
    public void removeById(String id) {
        ArticleSample item = new ArticleSample();
        item.setArticle_id(id);
        if (remove(item)) {
            notifyDataSetChanged();
            if (countListener != null) {
                countListener.onCountChanged(-1);
            }
        }
    }

    /**
     * Replaces the whole local list with a fresh query and redraws everything. The old list is
     * cleared first.
     */
    public void reloadLocalDrafts() {
        if (localDrafts != null) {
            localDrafts.clear();
        }
        localDrafts = EditArticleTable.queryAll();
        notifyDataSetChanged();
    }

    public interface OnCountChangedListener {
        void onCountChanged(int num);
    }

    public OnCountChangedListener getListener() {
        return countListener;
    }

    public void setListener(OnCountChangedListener listener) {
        this.countListener = listener;
    }

    public int getLocalCount() {
        return localDrafts == null ? 0 : localDrafts.size();
    }

    /**
     * Holder for local draft rows; it adds the sync status text and the divider line from the
     * local draft layout.
     */
    static class DraftViewHolder extends FeedViewHolders.ArticleFeedViewHolder {
        TextView draftNoSyncText;
        View feedDivideLine;

        public DraftViewHolder(View itemView, BaseViewHolder.ViewHolderClickListener itemListener, boolean enableClick, boolean enableLongClick) {
            super(itemView, itemListener, enableClick, enableLongClick);
            draftNoSyncText = (TextView) itemView.findViewById(R.id.draft_no_sync);
            feedDivideLine = itemView.findViewById(R.id.feedlist_divide_line);

        }
    }
}
