/*
 * Draws an opaque grey layer over a TextView's text and lets the user erase it by dragging a
 * finger. onSizeChanged creates the off-screen layer bitmap, onTouchEvent clears round strokes in
 * it along the finger path, and onDraw paints it above the text. When the finger lifts, the share
 * of cleared pixels is sampled; at half or more the layer is dropped for good and onRevealed runs,
 * while onScratch fires on every move.
 */
package com.solrolor.eservice.common.cusview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 刮刮卡：文字上盖一层灰色涂层，手指刮开；刮开过半后整层揭开并回调onRevealed
 */
public class ScratchTextView extends TextView {

	public interface IRevealListener {
		void onRevealed(ScratchTextView tv);

		void onScratch();
	}

	/** 刮开面积达到该比例即全部揭开 */
	private static final float REVEAL_PERCENT = 0.5f;

	private IRevealListener revealListener;
	private Bitmap scratchBitmap;
	private Canvas scratchCanvas;
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path erasePath = new Path();
	private float lastX;
	private float lastY;
	private boolean revealed;

	public ScratchTextView(Context context) {
		this(context, null);
	}

	public ScratchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CLEAR mode makes every stroke drawn with this paint set pixels fully transparent, which
		// is what scratchedPercent counts.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		// The stroke is 30 dp wide, for example 90 pixels at density 3.
		erasePaint.setStrokeWidth(30 * context.getResources().getDisplayMetrics().density);
	}

	public void setRevealListener(IRevealListener listener) {
		this.revealListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The layer is rebuilt fully grey on every size change before reveal, so any scratching
		// done at the old size is lost.
		if (w > 0 && h > 0 && !revealed) {
			scratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			scratchCanvas = new Canvas(scratchBitmap);
			scratchCanvas.drawColor(Color.rgb(0xc0, 0xc0, 0xc0));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!revealed && scratchBitmap != null) {
			canvas.drawBitmap(scratchBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once revealed, or before a size is known, touches get the normal TextView handling.
		if (revealed || scratchCanvas == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			erasePath.reset();
			erasePath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves to the midpoint between the previous and current point, using the previous
			// point as control, to smooth the stroke; the whole path since touch-down is redrawn
			// on each move.
			erasePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			scratchCanvas.drawPath(erasePath, erasePaint);
			if (revealListener != null) {
				revealListener.onScratch();
			}
			break;
		case MotionEvent.ACTION_UP:
			scratchCanvas.drawPath(erasePath, erasePaint);
			if (scratchedPercent() >= REVEAL_PERCENT) {
				reveal();
			}
			break;
		default:
			break;
		}
		// The stored point is the start of the next move's curve.
		lastX = x;
		lastY = y;
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * 已刮开（透明）的像素比例，隔点采样
	 */
	private float scratchedPercent() {
		int w = scratchBitmap.getWidth();
		int h = scratchBitmap.getHeight();
		// Samples every fourth pixel in each direction: a 100 by 60 view checks 25 times 15, or
		// 375 pixels.
		int step = 4;
		int total = 0;
		int cleared = 0;
		for (int x = 0; x < w; x += step) {
			for (int y = 0; y < h; y += step) {
				total++;
				if (Color.alpha(scratchBitmap.getPixel(x, y)) == 0) {
					cleared++;
				}
			}
		}
		return total == 0 ? 0 : cleared / (float) total;
	}

	private void reveal() {
		// From here onDraw skips the layer, onSizeChanged no longer recreates it and touches fall
		// through to TextView.
		revealed = true;
		invalidate();
		if (revealListener != null) {
			revealListener.onRevealed(this);
		}
	}
}
