/*
 * Image button that, when touched while enabled, draws a growing and fading circle over its image,
 * one step per frame. onTouchEvent starts the ripple, and draw advances it and keeps requesting
 * redraws until it ends.
 */
package com.sina.sinablog.writemodule.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.sina.sinablog.writemodule.R;

/**
 * 触摸时绘制扩散波纹的 ImageButton
 */
public class RippleImageButton extends ImageButton {

    /**
     * The ripple ends once rippleStep * RIPPLE_STEP reaches RIPPLE_DURATION, so it lasts 25 drawn
     * frames. The two alphas are the starting opacities.
     */
    private static final int RIPPLE_STEP = 10;
    private static final int RIPPLE_DURATION = 250;
    private static final int FILL_ALPHA = 200;
    private static final int STROKE_ALPHA = 255;

    private float rippleRadius;
    private Paint fillPaint;
    private Paint strokePaint;

    private boolean rippling = false;
    private int rippleStep = 0;

    public RippleImageButton(Context context) {
        super(context);
        init();
    }

    public RippleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Paints are built only outside the layout editor.
        if (!isInEditMode()) {
            int color = getResources().getColor(R.color.format_bar_ripple_animation);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(color);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAlpha(FILL_ALPHA);

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(color);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(2);
            strokePaint.setAlpha(STROKE_ALPHA);

            // Makes sure draw runs so the ripple can be painted.
            setWillNotDraw(false);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        // percent = rippleStep * 10 / 250, so at step 5 it is 0.2: the radius is a fifth of
        // rippleRadius, fill alpha is 160 and stroke alpha is 204. The circle is centred at
        // (rippleRadius, rippleRadius). invalidate is called on every frame while rippling,
        // including the frame that resets it.
        if (rippling) {
            if (RIPPLE_DURATION <= rippleStep * RIPPLE_STEP){
                rippling = false;
                rippleStep = 0;
            } else {
                float percent = (rippleStep * RIPPLE_STEP)/(float)RIPPLE_DURATION;
                fillPaint.setAlpha((int) (FILL_ALPHA * (1 - percent)));
                strokePaint.setAlpha((int) (STROKE_ALPHA * (1 - percent)));
                canvas.drawCircle(rippleRadius, rippleRadius, rippleRadius * percent, fillPaint);
                canvas.drawCircle(rippleRadius, rippleRadius, rippleRadius * percent, strokePaint);
                rippleStep++;
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Called for every touch event, but startRipple ignores it while a ripple is running or
        // the button is disabled. The super result is returned unchanged.
        startRipple();
        return super.onTouchEvent(event);
    }

    private void startRipple() {
        if(isEnabled() && !rippling){
            // Half the measured width, taken once at the start of each ripple.
            rippleRadius = getMeasuredWidth()/2;
            rippling = true;
            invalidate();
        }
    }
}
