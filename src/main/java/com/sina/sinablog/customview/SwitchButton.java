/*
 * A CheckBox drawn as a sliding switch from five bitmaps, with the knob's centre x position
 * driving what is drawn. Touch drags the knob between the off and on limits. On release, a short
 * still touch posts performClick, while a drag or long press animates toward the side that
 * mTurningOn chose. Animation steps run through a static Handler once per frame until a limit is
 * reached, then setCheckedDelayed commits the state, which fires both listeners. The state lives
 * in mChecked, which isChecked, toggle and setChecked all use in place of the CheckBox's own
 * state.
 */
package com.sina.sinablog.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.sina.sinablog.R;

public class SwitchButton extends CheckBox {
    private static final int MAX_ALPHA = 255;
    /**
     * Alpha of the layer drawn in onDraw: 255 when enabled and 127 when disabled.
     */
    private int mAlpha = MAX_ALPHA;
    private float mExtendOffsetY;
    /**
     * Padding above and below the mask, in dp; initView converts it to pixels.
     */
    private static final float EXTENDED_OFFSET_Y = 15;//扩大上下
    private float mHeightofMask;
    private PerformClick mPerformClick;
    private Bitmap mBitmapBottom, mBitmapFrame, mBitmapMask, mBitmapNormal, mBitmapPressed,mBitmapCurrent;
    /**
     * Set while listeners are being notified, so a listener that calls setChecked updates the
     * state without triggering a nested round of callbacks.
     */
    private boolean mBroadcasting;
    private float mWidthofMask;
    private boolean mChecked = false;
    /**
     * A touch that lasts at least this many milliseconds is treated as a drag rather than a tap.
     */
    private int mClickTimeout;

    private OnCheckedChangeListener mOnCheckedChangeWidgetListener;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * 按钮起始位置
     */
    private float mInitPositionofButton;

    private float mFirstDownX, mFirstDownY;
    /**
     * Centre x of the knob in mask coordinates, kept between mOffPositionofButton and
     * mOnPositionofButton.
     */
    private float mPositionofButton;
    private float mOffPositionofButton;
    private float mOnPositionofButton;
    private Paint mPaint;
    private PorterDuffXfermode mXfermode;
    private RectF mSaveLayerRectF;
    private boolean mAnimatingStarted;
    private static final int VELOCITY = 350;
    private float mVelocity;
    private float mAnimatedVelocity;
    private float mAnimationPosition;
    private boolean mTurningOn;
    private float mWidthofButton;
    /**
     * Left edge of the knob, used as its draw x.
     */
    private float mRealPositionofButton;
    private ViewParent mParent;
    private int mTouchSlop;
    public SwitchButton(Context context) {
        this(context, null, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        final Resources res = context.getResources();//拿资源对象
        // Sum of the pressed-state duration and the tap timeout, in milliseconds.
        mClickTimeout = ViewConfiguration.getPressedStateDuration()
                + ViewConfiguration.getTapTimeout();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mBitmapBottom = BitmapFactory.decodeResource(res, R.mipmap.switchbutton_bottom);
        mBitmapPressed = BitmapFactory.decodeResource(res, R.mipmap.switchbutton_pressed);
        mBitmapNormal = BitmapFactory.decodeResource(res, R.mipmap.switchbutton_unpressed);
        mBitmapFrame = BitmapFactory.decodeResource(res, R.mipmap.switchbutton_frame);
        mBitmapMask = BitmapFactory.decodeResource(res, R.mipmap.switchbutton_mask);
        mBitmapCurrent = mBitmapNormal;
        // Example: with a 100 px mask and a 40 px knob, off is 20 and on is 80, giving left edges
        // of 0 and 60, so the knob touches each edge of the mask.
        mWidthofButton = mBitmapPressed.getWidth();
        mWidthofMask = mBitmapMask.getWidth();
        mHeightofMask = mBitmapMask.getHeight();
        mOffPositionofButton = mWidthofButton / 2;
        mOnPositionofButton = mWidthofMask - mWidthofButton / 2;
        // mChecked is still false here, so the knob starts at the off position.
        mPositionofButton = mChecked ? mOnPositionofButton : mOffPositionofButton;
        mRealPositionofButton = getRealPos(mPositionofButton);

        // 按屏幕密度换算动画速度与上下扩展位，并确定绘制图层的范围
        final float density = getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel; at density 2 this gives 700 px per second and a 30 px
        // offset.
        mVelocity = (int) (VELOCITY * density + 0.5f);
        mExtendOffsetY = (int) (EXTENDED_OFFSET_Y * density + 0.5f);
        // The layer covers only the mask, shifted down by the same offset that every drawBitmap
        // call uses.
        mSaveLayerRectF = new RectF(0, mExtendOffsetY, mBitmapMask.getWidth(), mBitmapMask.getHeight() + mExtendOffsetY);

        // SRC_IN：只在遮罩不透明的区域显示后画的图形
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void setEnabled(boolean enabled){
        // Integer arithmetic: 255 * 127 / 255 = 127, roughly half opacity.
        mAlpha = enabled ? MAX_ALPHA : MAX_ALPHA * 127/255;
        super.setEnabled(enabled);
    }
    @Override
    public boolean isChecked() {
        // Returns this class's own field, not the CompoundButton state.
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /** 根据中间位置获取button真实位置 */
    private float getRealPos(float pos){
        // Example: a centre of 20 with a 40 px knob gives a left edge of 0.
        return pos - mWidthofButton / 2;
    }

    /**
     * Defers the commit by 10 ms on the view's queue, so setChecked and its callbacks run after
     * the current animation step has called moveView.
     */
    private void setCheckedDelayed(final boolean checked) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setChecked(checked);
            }
        }, 10);
    }


    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Stored here and not passed to the superclass; it is notified only from this class's
        // setChecked.
        mOnCheckedChangeListener = listener;
    }

    /**
     * A package-private second listener, notified after the public one.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeWidgetListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged, so repeated values fire no callbacks.
        if (mChecked != checked) {
            mChecked = checked;
            // Snaps the knob to the end for the new state without animating, so a direct call
            // jumps the knob there.
            mPositionofButton = mChecked ? mOnPositionofButton : mOffPositionofButton;
            mRealPositionofButton = getRealPos(mPositionofButton);
            invalidate();
            if (!mBroadcasting) {
                mBroadcasting = true;
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(SwitchButton.this, mChecked);
                }
                if (mOnCheckedChangeWidgetListener != null) {
                    mOnCheckedChangeWidgetListener.onCheckedChanged(SwitchButton.this, mChecked);
                }
                mBroadcasting = false;
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction() ;
        final float curX = event.getX();
        final float curY = event.getY();
        // Distances from the last down point; on ACTION_DOWN they still refer to the previous
        // gesture and are not used.
        final float deltaX = Math.abs(curX - mFirstDownX);
        final float deltaY = Math.abs(curY - mFirstDownY);

        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Asks ancestors not to intercept, so a scrolling parent does not take over the
                // horizontal drag.
                attemptClaimDrag();
                mFirstDownX = curX;
                mFirstDownY = curY;
                mBitmapCurrent = mBitmapPressed;
                // A drag starts from the knob's resting end for the current state.
                mInitPositionofButton = mChecked ? mOnPositionofButton : mOffPositionofButton;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBitmapCurrent = mBitmapNormal;
                float eventDuration = event.getEventTime() - event.getDownTime();
                // Movement at or past the touch slop on either axis, or a long press, counts as a
                // drag and animates toward mTurningOn as last set by ACTION_MOVE. Anything else is
                // a tap that posts a click.
                if(deltaY >= mTouchSlop || deltaX >= mTouchSlop || eventDuration >= mClickTimeout){
                    startAnimation(mTurningOn);
                }else{
                    if(mPerformClick == null){
                        mPerformClick = new PerformClick();
                    }
                    // If post returns false, the click runs immediately instead.
                    if(!post(mPerformClick))
                        performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The new centre is the start position plus the finger's travel, clamped to the
                // off and on limits.
                mPositionofButton = mInitPositionofButton + event.getX() - mFirstDownX;
                if (mPositionofButton <= mOffPositionofButton) {
                    mPositionofButton = mOffPositionofButton;
                }
                if (mPositionofButton >= mOnPositionofButton) {
                    mPositionofButton = mOnPositionofButton;
                }
                // The midpoint is (on + off) / 2; with off 20 and on 80 it is 50, so a knob past
                // 50 means turning on.
                mTurningOn = (mPositionofButton > (mOnPositionofButton + (mOffPositionofButton - mOnPositionofButton) / 2)) ? true : false;
                mRealPositionofButton = getRealPos(mPositionofButton);
                break;
        }
        invalidate();
        // Events are consumed only when the view is enabled, although the knob and bitmap updates
        // above still happen while disabled.
        return isEnabled();
    }


    @Override
    public boolean performClick() {
        // Animates toward the opposite state; mChecked flips only when the animation reaches an
        // end. super.performClick is not called.
        startAnimation(!mChecked);
        return true;
    }

    /**
     * Lets a tap run performClick from the message queue after the up event has been handled.
     */
    private final class PerformClick implements Runnable {
        public void run() {
            performClick();
        }
    }

    private void attemptClaimDrag() {
        mParent = getParent();
        if (mParent != null)
            mParent.requestDisallowInterceptTouchEvent(true);
    }

    protected void onDraw(Canvas canvas) {
        // 1).创建 Layer，layer的大小就是SaveLayerRec指定的矩形，所有的绘制会在offset Layer上进行，
        // 最终得到结果Bitmap，显示出来的只是SaveLayerRec指定的大小
        canvas.saveLayerAlpha(mSaveLayerRectF, mAlpha, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // 2).先画出遮罩，作为DST图形
        canvas.drawBitmap(mBitmapMask, 0, mExtendOffsetY, mPaint);

        // 3).然后使用paint画出底图作为SRC图形，此时会根据SRC和DST的 Xfermode进行作用
        mPaint.setXfermode(mXfermode);
        // The bottom bitmap slides with the knob, and SRC_IN clips it to the opaque area of the
        // mask.
        canvas.drawBitmap(mBitmapBottom, mRealPositionofButton, mExtendOffsetY, mPaint);
        // Cleared so the frame and knob draw with normal blending.
        mPaint.setXfermode(null);

        // 4).画出layer上的frame点的图形
        canvas.drawBitmap(mBitmapFrame, 0, mExtendOffsetY, mPaint);

        // 5).画出当前状态的按钮
        canvas.drawBitmap(mBitmapCurrent, mRealPositionofButton, mExtendOffsetY, mPaint);
        // restore composites the layer onto the canvas at mAlpha.
        canvas.restore();
    }



    /**
     * Ignores the measure specs; for example, a 100x40 mask with a 30 px offset always measures
     * 100x100.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* 2倍的上下扩展位 + 按钮自己的高度 */
        setMeasuredDimension((int) mWidthofMask, (int) (mHeightofMask + 2 * mExtendOffsetY));
    }

    /**
     * Starts from wherever the knob is now. The first step runs synchronously and later steps run
     * once per frame.
     */
    private void startAnimation(boolean turnOn) {
        mAnimatingStarted = true;
        // The sign sets the direction: positive moves toward on, negative toward off.
        mAnimatedVelocity = turnOn ? mVelocity : -mVelocity;
        mAnimationPosition = mPositionofButton;
        new SwitchAnimation().run();
    }

    private void stopAnimation() {
        mAnimatingStarted = false;
    }

    private void doAnimation() {
        // ANIMATION_FRAME_DURATION is 16 after integer division, so 700 px per second moves 700 *
        // 16 / 1000 = 11.2 px per step.
        mAnimationPosition += mAnimatedVelocity * FrameAnimationController.ANIMATION_FRAME_DURATION / 1000;
        // Reaching either limit stops the loop, clamps the position and schedules the matching
        // state commit.
        if (mAnimationPosition >= mOnPositionofButton) {
            stopAnimation();
            mAnimationPosition = mOnPositionofButton;
            setCheckedDelayed(true);
        } else if (mAnimationPosition <= mOffPositionofButton) {
            stopAnimation();
            mAnimationPosition = mOffPositionofButton;
            setCheckedDelayed(false);
        }
        moveView(mAnimationPosition);
    }

    /**
     * 移动button到指定位置
     */
    private void moveView(float position) {
        mPositionofButton = position;
        mRealPositionofButton = getRealPos(mPositionofButton);
        invalidate();
    }

    /**
     * A single static Handler shared by every instance, which runs the Runnable carried in each
     * message.
     */
    public static class FrameAnimationController {

        /**
         * The no-argument Handler binds to the Looper of the thread on which this class is
         * initialised, and that thread needs a Looper.
         */
        private static final Handler mHandler = new AnimationHandler();
        private static final int MSG_ANIMATE = 1000;
        private FrameAnimationController() {
            /* cannot be instantiated */
            throw new UnsupportedOperationException();
        }
        /**
         * 1000 / 60 truncates to 16 ms.
         */
        public static final int ANIMATION_FRAME_DURATION = 1000 / 60;
        private static class AnimationHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_ANIMATE:
                        // Only messages that carry a Runnable in obj do any work.
                        if (msg.obj != null) {
                            ((Runnable) msg.obj).run();
                        }
                        break;
                    default:
                        break;
                }
            }

        }

        /**
         * Runs the Runnable one frame (16 ms) later.
         */
        public static void requestAnimationFrame(Runnable runnable) {
            Message msg = new Message();
            msg.what = MSG_ANIMATE;
            msg.obj = runnable;
            mHandler.sendMessageDelayed(msg, ANIMATION_FRAME_DURATION);
        }

        /**
         * delay is in milliseconds.
         */
        public static void requestAnimationDelay(Runnable run, long delay){
        	Message msg = new Message();
        	msg.what = MSG_ANIMATE;
        	msg.obj = run;
        	mHandler.sendMessageDelayed(msg, delay);
        }
    }

    private final class SwitchAnimation implements Runnable {
        public void run() {
            // Each run performs one step and then reschedules itself. Once stopAnimation clears
            // the flag, the next scheduled run does nothing and the chain ends.
            if (mAnimatingStarted) {
                doAnimation();
                FrameAnimationController.requestAnimationFrame(this);
            }
        }
    }
}
