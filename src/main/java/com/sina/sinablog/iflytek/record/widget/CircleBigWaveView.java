/*
 * Draws one stroked circle, centred in the view, that grows from the minimum radius to half the
 * shorter side and then starts again, fading as it grows. A background thread started by startWave
 * advances the shared radius and requests redraws through postInvalidate, while onDraw reads that
 * radius on the UI thread. initPaint derives the centre and maximum radius from the current size
 * and resets the radius, so it runs again on measure and when window focus returns. Losing focus
 * or detaching ends the thread.
 */
package com.sina.sinablog.iflytek.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sina.sinablog.iflytek.R;

/**
 * 波纹
 */
public class CircleBigWaveView extends View {
	private static final String TAG = CircleBigWaveView.class.getSimpleName();
	// 波纹线程是否运行
	private volatile boolean running = false;

	private float centerX;
	private float centerY;
	private float radius;

	private float viewWidth;
	private float viewHeight;
	/**
	 * Stays -1 until initPaint computes it from the view size.
	 */
	private float maxRadius = -1;
	private float minRadius = -1;// 半径
	private int roundColor;// 圆圈颜色
	private float roundWidth;// 圆圈宽度
	private int period;// 周期(毫秒)

	private Runnable waveRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass adds 4 to the radius and then sleeps period milliseconds, so with the
			// default 20 ms the ring grows about 200 pixels per second. The loop ends only once
			// running is cleared.
			while (running) {
				radius += 4;

				if (radius > maxRadius) {
					radius = minRadius;
					postInvalidate();
				}
				postInvalidate();
				try {
					Thread.sleep(period);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	public CircleBigWaveView(Context context) {
		this(context, null);
	}

	public CircleBigWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private Paint paint = new Paint();


	public CircleBigWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleWaveView);
		// 获取自定义属性和默认值
		roundColor = ta.getColor(R.styleable.CircleWaveView_roundColor, Color.RED);
		roundWidth = ta.getDimension(R.styleable.CircleWaveView_roundWidth, 5);
		minRadius = ta.getDimension(R.styleable.CircleWaveView_minRadius, 20);

		period = ta.getInt(R.styleable.CircleWaveView_peroid , 20);

		ta.recycle();

		initPaint();
	}




	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int r = (int) radius;
		// Alpha falls linearly as the radius grows: r 30 against maxRadius 60 gives pro 0.5 and
		// alpha 127, so the ring is fully transparent at its outer limit.
		float pro = r / maxRadius;

		int alpha = (int) ((1 - pro) * 255);
		paint.setAlpha(alpha);
		canvas.drawCircle(centerX, centerY, r, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		initPaint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		log("onWindowFocusChanged hasf " + hasWindowFocus);
		if (hasWindowFocus) {
			initPaint();
		} else {
			stopWave();
		}

	}

	private static void log(String msg) {
	}

	private void initPaint() {
		viewWidth = getWidth();
		viewHeight = getHeight();

		log("init w h " + viewWidth + " ' " + viewHeight);

		centerX = viewWidth / 2;
		centerY = viewHeight / 2;

		if (viewWidth >= viewHeight) {
			maxRadius = viewHeight / 2;
		} else {
			maxRadius = viewWidth / 2;
		}

		this.radius = minRadius;

		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
	}

	public void startWave() {

		// The flag check stops a second call from starting another thread while one is still
		// running.
		if (!running) {
			running = true;
			new Thread(waveRunnable).start();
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
}
