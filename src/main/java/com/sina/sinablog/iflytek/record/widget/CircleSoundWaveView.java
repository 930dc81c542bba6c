/*
 * Draws a filled circle whose radius follows the sound volume passed to setVolume, between a
 * minimum radius taken from attributes and half the shorter side of the view. Measuring resolves a
 * default size of 110 dp against the parent's spec and passes the result to setSize. setSize
 * recomputes the centre and maximum radius and resets the radius to the minimum. startWave only
 * raises the running flag; setVolume always updates the radius but repaints only while that flag
 * is set, and stopWave clears it and redraws at the minimum radius. Losing window focus or
 * detaching stops the wave.
 */
package com.sina.sinablog.iflytek.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sina.sinablog.iflytek.R;

/**
 * 波纹
 */
public class CircleSoundWaveView extends View {
	private static final String TAG = CircleSoundWaveView.class.getSimpleName();
	// 是否正在显示波纹
	private volatile boolean running = false;

	private float centerX;
	private float centerY;

	private float radius;

	private float width;
	private float height;
	private float maxRadius = -1;
	private float minRadius = -1;// 半径

	/**
	 * Size in dp used when the parent does not force an exact size.
	 */
	private static final int DEFAULT_SIZE = 110;

	private Context context;

	public CircleSoundWaveView(Context context) {
		this(context, null);
	}

	public CircleSoundWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Paint paint;

	public CircleSoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.record_btn_sound_color));
		paint.setAntiAlias(true);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleWaveView);
		minRadius = ta.getDimension(R.styleable.CircleWaveView_minRadius, 20);
		ta.recycle();

		log("CircleSoundWaveView");
		refreshSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int r = (int) radius;
		canvas.drawCircle(centerX, centerY, r, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		log("onLayout");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		log("onMeasure heightMeasureSpec " + heightMeasureSpec);

		// The measured values go straight to setSize because getWidth and getHeight do not hold
		// the new size until layout.
		int mWidth = measureDimension(dpToPx(context, DEFAULT_SIZE), widthMeasureSpec);
		int mHeight = measureDimension(dpToPx(context, DEFAULT_SIZE), heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
		setSize(mWidth, mHeight);

	}

	/**
	 * Determines a dimension of this view from its measure spec
	 *
	 * @param defaultSize the size used when the spec imposes no exact size
	 * @param measureSpec A measureSpec packed into an int
	 * @return The resolved size
	 */
	private int measureDimension(int defaultSize, int measureSpec) {
		// Example with defaultSize 330: EXACTLY 500 gives 500, AT_MOST 200 gives 200, AT_MOST 500
		// gives 330, and UNSPECIFIED gives 330.
		int result = defaultSize;

		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == View.MeasureSpec.AT_MOST) {
			// The child can be as large as it wants up to the specified size.
			result = Math.min(defaultSize, specSize);
		} else {
			// The parent has not imposed any constraint on the child.
			result = defaultSize;
		}
		log("measureDimension specMode specSize " + specMode + " - " + specSize);
		return result;
	}

	public static int dpToPx(Context context, int dp) {
		return ((int) context.getResources().getDisplayMetrics().density) * dp;
	}

	private static void log(String msg) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		log("onWindowFocusChanged hasWindowFocus " + hasWindowFocus);
		if (hasWindowFocus) {
			// When focus returns, the laid-out size is read again, which also resets the radius to
			// the minimum.
			refreshSize();
		} else {
			stopWave();
		}

	}

	private void refreshSize() {
		setSize(getWidth(), getHeight());
	}

	private void setSize(int mWidth, int mHeight) {

		this.width = mWidth;
		this.height = mHeight;

		log("init mWidth " + width + ";mHeight = " + height);

		centerX = width / 2;
		centerY = height / 2;

		if (width >= height) {
			maxRadius = height / 2;
		} else {
			maxRadius = width / 2;
		}

		this.radius = minRadius;

	}

	/**
	 * No thread is started here; the circle only changes when setVolume is called.
	 */
	public void startWave() {
		if (!running) {
			running = true;
		}

	}

	public void stopWave() {
		running = false;
		resetRadius();
	}

	private void resetRadius() {
		this.radius = minRadius;
		postInvalidate();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopWave();
	}

	public void setVolume(int volume) {
		// A volume of 25 or more fills the view. With minRadius 20 and maxRadius 55, a volume of
		// 10 gives ratio 0.4 and radius 20 + 35 × 0.4 = 34.
		float ratio = (float) volume / 25;
		if (ratio > 1) {
			ratio = 1;
		}
		this.radius = minRadius + (maxRadius - minRadius) * ratio;
		// A negative volume gives a negative ratio and a radius below the minimum, which this
		// check clamps back.
		if (this.radius < minRadius) {
			this.radius = minRadius;
		}
		log("ratio = " + ratio + "; maxRadius = " + maxRadius + ";floatRadius = " + radius);
		// The radius is kept even while stopped; only the repaint is skipped.
		if (running) {
			postInvalidate();
		}
	}

}
