/*
 * Shows one picture of a multi-image article as a pager page, with a sliding-up panel that holds
 * an "index/total" caption plus the description. Arguments from newInstance are copied into fields
 * by setArguments and restored from saved state in onActivityCreated. initView binds the views and
 * the host activity, and initData loads the image and then sizes the panel from the number of
 * lines the caption wraps to. Panel callbacks and setUserVisibleHint switch the host activity's
 * pull-back layout on when the panel is collapsed and off while it is dragged or expanded, so the
 * two vertical gestures don't compete.
 */
package com.sina.sinablog.ui.reader.picture;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.models.event.ArticleImageEvent;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseFragment;
import com.sina.sinablog.ui.reader.views.ReaderPhotoView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

public class QualityPictureFragment extends BaseFragment {
    private final static String TAG = QualityPictureFragment.class.getSimpleName();

    private String articleId;
    /**
     * Zero-based page index; the caption shows position + 1.
     */
    private int position;
    /**
     * Total number of pictures, shown after position in the caption.
     */
    private int totalCount;
    private String imageUrl;
    private String articleDesc;

    private ReaderPhotoView photoView;
    public SlidingUpPanelLayout slidingLayout;
    private TextView descText;
    private ScrollView descScroll;
    private TextView descTooLongText;

    private View transparentView;
    private ReaderPhotoView.PhotoViewListener photoViewListener;
    /**
     * Set in initView only when the host is a QualityReaderPictureActivity and null otherwise;
     * every use checks it for null and isFinishing first.
     */
    private QualityReaderPictureActivity hostActivity;

    /**
     * Y of the last ACTION_DOWN on the long-description scroll view, used to tell a downward drag
     * from an upward one.
     */
    private float touchStartY;

    /**
     * The keys written here must match those read in setArguments and onActivityCreated and
     * written in onSaveInstanceState; "num" carries totalCount.
     */
    public static QualityPictureFragment newInstance(String articleId, int position, int totalCount, String url, String articleDesc) {
        final Bundle bundle = new Bundle();
        final QualityPictureFragment fragment = new QualityPictureFragment();
        bundle.putString("article_id", articleId);
        bundle.putInt("position", position);
        bundle.putInt("num", totalCount);
        bundle.putString("url", url);
        bundle.putString("article_desc", articleDesc);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quality_reader_picture;
    }

    @Override
    protected void applyTheme(int themeCode) {
    }

    /**
     * Does nothing until the fragment is added, the URL is non-empty and a live host activity
     * exists. The host serves as context, and photoViewListener, which may be null, receives the
     * view's callbacks.
     */
    private void loadImage() {
        if (!isAdded() || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        photoView.setImageUrl(hostActivity, articleId, imageUrl, photoViewListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadImage();
        if (getContext() == null) {
            return;
        }
        final int dpi = getContext().getResources().getDisplayMetrics().densityDpi;
        // The caption resource is formatted with position + 1, totalCount and the description,
        // then parsed as HTML; for example, position 2 of 9 passes 3 and 9.
        descText.setText(Html.fromHtml(getContext().getString(R.string.quality_pic_index, position + 1, totalCount, articleDesc)));
        // The scroll view starts hidden and is shown only when the caption wraps past 17 lines.
        descScroll.setVisibility(View.GONE);
        //判断图片描述内容占用行数
        descText.postDelayed(new Runnable() {
            // The 100 ms delay gives the text view a chance to be laid out, so getLineCount
            // reflects the wrapped lines; before layout it reports 0, which falls into the default
            // branch.
            @Override public void run() {
                // Up to four lines: the panel is fixed, and its height is scaled by
                // densityDpi/480, so each constant is a pixel height at 480 dpi. For example, 2
                // lines at 320 dpi gives 320*200/480 = 133 px, with integer division truncating.
                if (descText.getLineCount() <= 4) {
                    //禁止拖动
                    slidingLayout.setEnabled(false);
                    final int lineCount = descText.getLineCount();
                    switch (lineCount) {
                        case 1:
                            slidingLayout.setPanelHeight(dpi * 130 / 480);
                            break;
                        case 2:
                            slidingLayout.setPanelHeight(dpi * 200 / 480);
                            break;
                        case 3:
                            slidingLayout.setPanelHeight(dpi * 270 / 480);
                            break;
                        // Covers four lines and also a count of 0 from an unlaid-out view; both
                        // get the largest fixed height.
                        default:
                            slidingLayout.setPanelHeight(dpi * 325 / 480);
                            break;
                    }
                } else {
                    // More than four lines: the panel keeps the 325 height when collapsed (216 px
                    // at 320 dpi) and can be dragged up to reveal the rest.
                    slidingLayout.setEnabled(true);
                    slidingLayout.setPanelHeight(dpi * 325 / 480);
                    //超过17行，显示滚动文本
                    if (descText.getLineCount() > 17) {
                        // Beyond 17 lines, the caption moves into the scroll view; descText is
                        // hidden and the same formatted text goes into descTooLongText.
                        descScroll.setVisibility(View.VISIBLE);
                        descText.setVisibility(View.GONE);
                        descTooLongText.setText(Html.fromHtml(getContext().getString(R.string.quality_pic_index, position + 1, totalCount, articleDesc)));
                        //监听触摸事件，返回true即该view处理该触摸事件
                        descScroll.setOnTouchListener(new View.OnTouchListener() {
                            // Returning true skips the scroll view's own handling. While the panel
                            // is collapsed, every touch is swallowed so the text can't scroll. At
                            // the top (scrollY 0), a downward move is swallowed so the scroll view
                            // doesn't take that gesture; all other events return false and scroll
                            // normally.
                            @Override public boolean onTouch(View v, MotionEvent event) {
                                if (slidingLayout.getPanelState().equals(PanelState.COLLAPSED)) {
                                    return true;
                                }
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_MOVE:
                                        if (event.getY() > touchStartY && descScroll.getScrollY() == 0) {
                                            return true;
                                        }
                                        break;
                                    case MotionEvent.ACTION_DOWN:
                                        touchStartY = event.getY();
                                        break;
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        }, 100);
    }

    @Override
    protected void initView(View view) {
        slidingLayout = view.findViewById(R.id.sliding_layout);
        photoView = view.findViewById(R.id.photo_view);
        descText = view.findViewById(R.id.tv_desc);
        // Lets descText scroll its own content when it is taller than its bounds.
        descText.setMovementMethod(ScrollingMovementMethod.getInstance());
        descScroll = view.findViewById(R.id.sv_too_long);
        descTooLongText = view.findViewById(R.id.tv_desc_too_long);
        transparentView = view.findViewById(R.id.iv_tranparent);
        // Other host activities leave hostActivity null, so the overlay click, panel sync and
        // image load all become no-ops.
        if (getActivity() != null && (getActivity() instanceof QualityReaderPictureActivity)) {
            hostActivity = (QualityReaderPictureActivity) getActivity();
        }
        // Tapping the transparent overlay opens the plain picture viewer at this position with the
        // host's full URL list; nothing happens if the list is null.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }
                final ArrayList<String> pictureUrls = hostActivity.getPictureUrls();
                if (pictureUrls == null) {
                    return;
                }
                ActivityNavigator.startReaderPicture(hostActivity, articleId, position, pictureUrls);
            }
        });
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override public void onPanelSlide(View panel, float slideOffset) {
                // An offset of 0 or less means the panel is collapsed; the remembered offset is
                // reset and the host's pull-back slide is re-enabled.
                if (slideOffset <= 0.0F) {
                    lastPanelOffset = 0.0F;
                    //下拉关闭控件允许滑动
                    if (hostActivity == null || hostActivity.isFinishing()) {
                        return;
                    }
                    hostActivity.pullBackLayout.setVerticalSlideEnabled(true);
                    return;
                }
                //下拉关闭控件禁止滑动
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.pullBackLayout.setVerticalSlideEnabled(false);
                }
                // An offset of exactly 1 is full expansion; it is remembered so the next slide can
                // be checked against it.
                if (slideOffset == 1) {
                    lastPanelOffset = slideOffset;
                    return;
                }
                // If the panel starts leaving full expansion while the long text is scrolled down,
                // it is forced back to EXPANDED. A drag inside scrolled text then doesn't pull the
                // panel down; only at scrollY 0 may the panel collapse.
                if (lastPanelOffset == 1 && null != descScroll
                        && descScroll.getVisibility() == View.VISIBLE && descScroll.getScrollY() != 0) {
                    //拖动时取消拖动
                    slidingLayout.setPanelState(PanelState.EXPANDED);
                }
            }

            // EXPANDED and DRAGGING turn pull-back sliding off and COLLAPSED turns it on; other
            // states leave the setting unchanged.
            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                //根据面板状态设置下拉关闭控件是否可滑动
                if (newState == PanelState.EXPANDED || newState == PanelState.DRAGGING) {
                    if (hostActivity != null && !hostActivity.isFinishing()) {
                        hostActivity.pullBackLayout.setVerticalSlideEnabled(false);
                    }
                } else if (newState == PanelState.COLLAPSED){
                    if (hostActivity != null && !hostActivity.isFinishing()) {
                        hostActivity.pullBackLayout.setVerticalSlideEnabled(true);
                    }
                }
            }
        });
        // A tap on the faded area collapses the panel and clears lastPanelOffset first, so the
        // expanded-scroll check in onPanelSlide doesn't snap this collapse back open.
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                lastPanelOffset = 0.0F;
                slidingLayout.setPanelState(PanelState.COLLAPSED);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values replace the ones copied from arguments, using the same keys.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString("article_id");
            position = savedInstanceState.getInt("position");
            totalCount = savedInstanceState.getInt("num");
            imageUrl = savedInstanceState.getString("url");
            articleDesc = savedInstanceState.getString("article_desc");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements it; otherwise null is later passed
        // to setImageUrl.
        if (activity instanceof ReaderPhotoView.PhotoViewListener) {
            photoViewListener = (ReaderPhotoView.PhotoViewListener) activity;
        }
    }

    /**
     * 接收图片加载成功回调，加载图片
     *
     * @param event 图片加载状态对象
     */
    public void onEventMainThread(ArticleImageEvent event) {
        // Reloads only for an event naming this fragment's URL, and uses the event's article id
        // rather than the field.
        if (event == null || hostActivity == null || hostActivity.isFinishing()
                || !TextUtils.equals(event.image_url, imageUrl)) {
            return;
        }

        photoView.setImageUrl(hostActivity, event.article_id, event.image_url, photoViewListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("article_id", articleId);
        outState.putInt("position", position);
        outState.putInt("num", totalCount);
        outState.putString("url", imageUrl);
        outState.putString("article_desc", articleDesc);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setArguments(Bundle args) {
        // Fields are filled as soon as arguments are set, so they exist before any lifecycle
        // callback. Null arguments leave the fields unchanged.
        if (args != null) {
            articleId = args.getString("article_id");
            position = args.getInt("position");
            totalCount = args.getInt("num");
            imageUrl = args.getString("url");
            articleDesc = args.getString("article_desc");
        }
        super.setArguments(args);
    }

    /**
     * Holds 1 after the panel reached full expansion and 0 after a collapse or fade-area tap; only
     * onPanelSlide reads it.
     */
    private float lastPanelOffset = 0.0F;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the view exists, when slidingLayout is still null.
        if (!isVisibleToUser || slidingLayout == null) {
            return;
        }
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        // The pull-back layout belongs to the host and is shared by all pages, so the page that
        // becomes visible resets it from its own panel state.
        PanelState panelState = slidingLayout.getPanelState();
        if (panelState == PanelState.COLLAPSED) {
            hostActivity.pullBackLayout.setVerticalSlideEnabled(true);
        } else {
            hostActivity.pullBackLayout.setVerticalSlideEnabled(false);
        }
    }
}
