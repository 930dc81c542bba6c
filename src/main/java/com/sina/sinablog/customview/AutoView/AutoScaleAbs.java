/*
 * A vertical module item that stacks four children in a fixed order: a move handle, a top add bar,
 * the content inflated from the subclass layout, and a bottom add bar. onLayout records the
 * tallest content height seen while no animation runs, and onMeasure sets a 70dp minimum.
 * onMoveStart and onMoveEnd use those two heights to scale the content down to a collapsed strip
 * and back. The two move animators exclude each other: starting one cancels the other, and
 * isLoading stays true until the running one reaches its final frame. Clicks on the add bars go to
 * one OnClickAddListener, split into top and bottom by which click listener the button carries.
 */
package com.sina.sinablog.customview.AutoView;

import android.content.Context;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.ModuleContainerView;
import com.sina.sinablog.utils.DensityUtils;
import com.sina.sinablog.writemodule.views.ModuleViewLayout;

public abstract class AutoScaleAbs extends LinearLayout {


    private ModuleViewLayout mViewContent;
    private View mViewAddTop;
    private View mViewAddBottom;
    /**
     * Day and night variants of the move handle. Only the one held in mViewMove is attached, but
     * both always get the same visibility, so a swap through setMoveViewLayoutId keeps the current
     * state.
     */
    private View mViewMoveDay, mViewMoveNight;
    /**
     * Child currently at index 0; setMoveViewLayoutId relies on that index to replace it.
     */
    private View mViewMove;
    /**
     * The collapse animator while it runs; its end listener clears it, and onMoveEnd cancels it.
     */
    private ValueAnimator mAnimationStar;
    /**
     * The expand animator while it runs; its end listener clears it, and onMoveStart cancels it.
     */
    private ValueAnimator mAnimationEnd;
    /**
     * Length in milliseconds of both the collapse and the expand animation. It is read when each
     * animator is created, so setDuration affects only later moves.
     */
    private long mDuration = 300;
    /**
     * True from the start of either move animation until its last frame. While it is set, onLayout
     * does not update mOriginalHeight.
     */
    private boolean isLoading = false;


    public View addTextTop;
    public View addPictureTop;
    public View addTextBottom;
    public View addPictureBottom;
    //    top
    public ImageView ivAddWriteTop;
    public ImageView ivAddPictureTop;
    public TextView tvAddWriteTop;
    public TextView tvAddPictureTop;
    //    bottom
    public ImageView ivAddWriteBottom;
    public ImageView ivAddPictureBottom;
    public TextView tvAddWriteBottom;
    public TextView tvAddPictureBottom;

    private OnClickAddListener mOnClickAddListener;


    /**
     * Largest content height seen in a changed layout outside an animation. It only grows, and it
     * is the full-size reference for the collapsed scale.
     */
    private int mOriginalHeight;
    /**
     * Collapsed content height: 70dp converted to pixels, refreshed on every measure.
     */
    private int mMinHeight;


    public AutoScaleAbs(Context context) {
        this(context, null);
    }

    public AutoScaleAbs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleAbs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Inflates each child without attaching it, so that addView can place each one at a fixed
     * index. getContentLayoutId runs here during the superclass constructor, so overrides must not
     * depend on subclass fields.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        mViewMove = mViewMoveDay=inflater.inflate(R.layout.layout_move, this, false);
        mViewMoveNight= inflater.inflate(R.layout.layout_move_night, this, false);
        mViewAddTop = inflater.inflate(R.layout.item_module_add, this, false);
        mViewAddBottom = inflater.inflate(R.layout.item_module_add, this, false);
        // The subclass layout needs a ModuleViewLayout root, or this cast throws
        // ClassCastException.
        mViewContent = (ModuleViewLayout) inflater.inflate(getContentLayoutId(), this, false);

        ivAddWriteTop = (ImageView) mViewAddTop.findViewById(R.id.iv_moduleadd_text);
        ivAddPictureTop = (ImageView) mViewAddTop.findViewById(R.id.iv_moduleadd_media);
        tvAddWriteTop = (TextView) mViewAddTop.findViewById(R.id.tv_module_add_text);
        tvAddPictureTop = (TextView) mViewAddTop.findViewById(R.id.tv_module_add_media);


        // Both bars come from the same layout, so the same ids are looked up in each bar to get
        // separate top and bottom views.
        ivAddWriteBottom = (ImageView) mViewAddBottom.findViewById(R.id.iv_moduleadd_text);
        ivAddPictureBottom = (ImageView) mViewAddBottom.findViewById(R.id.iv_moduleadd_media);
        tvAddWriteBottom = (TextView) mViewAddBottom.findViewById(R.id.tv_module_add_text);
        tvAddPictureBottom = (TextView) mViewAddBottom.findViewById(R.id.tv_module_add_media);


        mViewMoveDay.setVisibility(GONE);
        mViewMoveNight.setVisibility(GONE);
        mViewAddTop.setVisibility(GONE);
        mViewAddBottom.setVisibility(GONE);
        // The text and media buttons of the top bar share mOnTopClick, and those of the bottom bar
        // share mOnBottomClick. Each listener tells text from media by view id.
        addTextTop = mViewAddTop.findViewById(R.id.module_add_text);
        addTextTop.setOnClickListener(mOnTopClick);
        addPictureTop = mViewAddTop.findViewById(R.id.module_add_media);
        addPictureTop.setOnClickListener(mOnTopClick);
        addTextBottom = mViewAddBottom.findViewById(R.id.module_add_text);
        addTextBottom.setOnClickListener(mOnBottomClick);
        addPictureBottom = mViewAddBottom.findViewById(R.id.module_add_media);
        addPictureBottom.setOnClickListener(mOnBottomClick);


        // Fixes the order as handle, top bar, content, bottom bar. Only the content starts
        // visible.
        addView(mViewMove, 0);
        addView(mViewAddTop, 1);
        addView(mViewContent, 2);
        addView(mViewAddBottom, 3);
    }


    /**
     * Any id other than R.layout.layout_move selects the night handle. The old handle is removed
     * from index 0 and the chosen one is inserted there, so the other children keep their
     * positions.
     */
    public void setMoveViewLayoutId(int layoutId){
        if(layoutId==R.layout.layout_move){
            mViewMove =mViewMoveDay;
        }else {
            mViewMove =mViewMoveNight;
        }
        removeViewAt(0);
        addView(mViewMove,0);
    }

    protected abstract int getContentLayoutId();

    public ModuleViewLayout getViewContent() {
        return mViewContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on each measure so it follows the current display density; for example, at
        // density 3 it is 210 px.
        mMinHeight = DensityUtils.dp2px(getContext(), 70);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Records the height only from a changed layout with laid-out content and no animation
        // running. The collapsed state, where the content is GONE, therefore never lowers the
        // full-size reference.
        if (changed && !isLoading && mViewContent.getHeight() > 0) {
            if (mViewContent.getHeight() > mOriginalHeight) {
                mOriginalHeight = mViewContent.getHeight();
            }
        }
        if (changed && !isLoading && mViewMove.getHeight() > 0) {
        }

    }

    public void doAnimationByScaleY(float scale) {
        // With the pivot at the top edge, scaling keeps the top of the content fixed and shrinks
        // it upward.
        mViewContent.setPivotY(0);
        mViewContent.setScaleY(scale);

    }

    /**
     * Unlike scaling, this changes the content's real layout height, so its siblings shift as
     * well.
     */
    public void doAnimationByLayoutHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mViewContent.getLayoutParams();
        layoutParams.height = height;
        mViewContent.setLayoutParams(layoutParams);
    }

    /**
     * Collapses the content for a drag. Over mDuration the content scale goes from 1 to
     * mMinHeight/mOriginalHeight; afterwards the content is hidden and only the move handle shows.
     */
    public void onMoveStart() {
        final ViewGroup viewGroup = this;
        isLoading = true;
        // Cancelling the expand animator first stops two animators from driving scaleY at once.
        // The cancel also runs its end listener, and the start listener below then overrides those
        // visibility changes.
        if (mAnimationEnd != null) {
            mAnimationEnd.cancel();
            mAnimationEnd = null;
        }

        ValueAnimator animationStar = ValueAnimator.ofFloat(0f, 1f);
        mAnimationStar = animationStar;
        animationStar.setDuration(mDuration);
        animationStar.setTarget(viewGroup);
        animationStar.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Hides the handle and both add bars and restores full scale before the shrinking
                // begins.
                mViewMoveDay.setVisibility(GONE);
                mViewMoveNight.setVisibility(GONE);
                mViewAddTop.setVisibility(GONE);
                mViewAddBottom.setVisibility(GONE);
                mViewContent.setVisibility(VISIBLE);
                doAnimationByScaleY(1f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnimationStar = null;
                // With the content GONE, the item shows only the handle; both handle variants are
                // set, so whichever one is attached becomes visible.
                mViewMoveDay.setVisibility(VISIBLE);
                mViewMoveNight.setVisibility(VISIBLE);
                mViewAddTop.setVisibility(GONE);
                mViewAddBottom.setVisibility(GONE);
                mViewContent.setVisibility(GONE);
                //动画完成后重新布局一遍
                requestLayout();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animationStar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This fraction is inverted, running from 1 at the start to 0 at the end, so the
                // scale shrinks. Example: mMinHeight 210 and mOriginalHeight 600 give sourceY
                // 0.35; halfway, y is 0.35 + 0.65 × 0.5 = 0.675.
                float animatedFraction = 1 - animation.getAnimatedFraction();
                float sourceY = (float) mMinHeight / mOriginalHeight;
                float y = sourceY + (1 - sourceY) * animatedFraction;
                doAnimationByScaleY(y);
                if (getParent() instanceof ModuleContainerView) {
                    float to = getTop() + getDownY();
                    float translationY = (1 - animatedFraction) * getDownY();
                }
                // The last frame clears isLoading, so onLayout resumes tracking mOriginalHeight.
                if (animatedFraction <= 0) {
                    isLoading = false;
                }
            }
        });
        animationStar.start();
    }


    /**
     * 获取按下的位置
     */
    public float getDownY() {
        if (mViewContent == null) {
            return 0;
        }
        // Delegates to the content view's own recorded touch position.
        return mViewContent.getDownY();

    }

    /**
     * Expands the item after a drag. The top add bar and the content show at once, and the content
     * scale grows from mMinHeight/mOriginalHeight back to 1. Unlike before the drag, the top add
     * bar stays visible afterwards and the handle stays hidden.
     */
    public void onMoveEnd() {
        final ViewGroup viewGroup = AutoScaleAbs.this;
        isLoading = true;
        // Stops a collapse that is still in progress, mirroring the cancel in onMoveStart.
        if (mAnimationStar != null) {
            mAnimationStar.cancel();
            mAnimationStar = null;
        }
        ValueAnimator animationEnd = ValueAnimator.ofFloat(0f, 1f);
        mAnimationEnd = animationEnd;
        animationEnd.setDuration(mDuration);
        animationEnd.setTarget(viewGroup);
        animationEnd.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mViewMoveDay.setVisibility(GONE);
                mViewMoveNight.setVisibility(GONE);
                mViewAddTop.setVisibility(VISIBLE);
                mViewAddBottom.setVisibility(GONE);
                mViewContent.setVisibility(VISIBLE);
                // Starts from the collapsed scale, so the first frame matches where the collapse
                // finished.
                AutoScaleAbs.this.doAnimationByScaleY((float) mMinHeight / mOriginalHeight);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAnimationEnd = null;
                mViewMoveDay.setVisibility(GONE);
                mViewMoveNight.setVisibility(GONE);
                mViewAddTop.setVisibility(VISIBLE);
                mViewAddBottom.setVisibility(GONE);
                mViewContent.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animationEnd.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This fraction runs forward, so y goes from sourceY to 1. With sourceY 0.35, a
                // fraction of 0.2 gives 0.35 + 0.65 × 0.2 = 0.48.
                float animatedFraction = animation.getAnimatedFraction();
                float sourceY = (float) mMinHeight / mOriginalHeight;
                float y = sourceY + (1 - sourceY) * animatedFraction;
                doAnimationByScaleY(y);
                if (animatedFraction >= 1) {
                    isLoading = false;
                }
            }
        });
        animationEnd.start();
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public View getViewAddTop() {
        return mViewAddTop;
    }

    public View getViewAddBottom() {
        return mViewAddBottom;
    }

    public void setOnClickAddListener(OnClickAddListener onClickAddListener) {
        mOnClickAddListener = onClickAddListener;
    }

    /**
     * Receives clicks from the add bars, with one method per bar and button kind; the view passed
     * in is the clicked button.
     */
    public interface OnClickAddListener {
        void onAddTopText(View view);

        void onAddTopMedia(View view);

        void onAddBottomText(View view);

        void onAddBottomMedia(View view);
    }

    /**
     * Handles both buttons of the top bar; clicks are ignored while no OnClickAddListener is set.
     */
    private OnClickListener mOnTopClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.module_add_text) {
                if (mOnClickAddListener != null) {
                    mOnClickAddListener.onAddTopText(v);
                }
            } else if (v.getId() == R.id.module_add_media) {
                if (mOnClickAddListener != null) {
                    mOnClickAddListener.onAddTopMedia(v);
                }
            }


        }
    };
    /**
     * Bottom-bar counterpart of mOnTopClick, routing to the onAddBottom methods.
     */
    private OnClickListener mOnBottomClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.module_add_text) {
                if (mOnClickAddListener != null) {
                    mOnClickAddListener.onAddBottomText(v);
                }
            } else if (v.getId() == R.id.module_add_media) {
                if (mOnClickAddListener != null) {
                    mOnClickAddListener.onAddBottomMedia(v);
                }
            }
        }
    };
}
