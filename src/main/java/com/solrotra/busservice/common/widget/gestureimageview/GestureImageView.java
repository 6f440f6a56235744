/*
 * Keeps the image's state as one scale, in view pixels per image pixel, and the position of the
 * image center in view coordinates; each zoom, drag or fling step changes these and then
 * applyMatrix clamps them and rebuilds the image matrix. Touches feed a ScaleGestureDetector for
 * pinch zoom and a GestureDetector for down, drag, fling and tap, and a fling runs frame by frame
 * through the animation loop, which moves the image through moveBy. reset recomputes the fit when
 * setImageDrawable is called or the view size changes.
 */
package com.solrotra.busservice.common.widget.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可手势操作的图片：双指缩放、单指拖动、快速滑动后惯性移动（FlingAnimation），单击触发 OnClickListener。
 * 图片初始按整图适配视图居中显示，缩放范围为适配比例的 1 到 5 倍，拖动不越出图片边界。
 */
public class GestureImageView extends ImageView {

    private static final float MAX_SCALE_FACTOR = 5f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scale at which the whole image fits inside the view; it is the lower bound for mScale.
     */
    private float mFitScale = 1f;
    private float mScale = 1f;
    private float mX;   // 图片中心在视图中的位置
    private float mY;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private GestureImageViewListener mGestureImageViewListener;

    private Animation mAnimation;
    private long mLastAnimationTime;
    private final FlingAnimation mFlingAnimation = new FlingAnimation();

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes ImageView draw with the matrix set in applyMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAt(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling.
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch the scale detector is in progress, so panning is skipped and two
                // fingers only zoom.
                if (!mScaleDetector.isInProgress()) {
                    moveBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mFlingAnimation.setVelocityX(velocityX);
                mFlingAnimation.setVelocityY(velocityY);
                animationStart(mFlingAnimation);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onTouchEvent never passes events to the ImageView handler, so clicks are raised
                // here; a confirmed tap waits until a double tap is ruled out.
                performClick();
                return true;
            }
        });
        mFlingAnimation.setListener(new FlingAnimationListener() {
            @Override
            public void onMove(float offsetX, float offsetY) {
                moveBy(offsetX, offsetY);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        mGestureImageViewListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /**
     * 回到整图居中显示
     */
    private void reset() {
        Drawable d = getDrawable();
        // During construction the width is still 0, so the first real fit happens in
        // onSizeChanged.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // For a 1080x1920 view and a 2000x1000 image the ratios are 0.54 and 1.92, so the image
        // shows at 1080x540, centered.
        mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mScale = mFitScale;
        mX = getWidth() / 2f;
        mY = getHeight() / 2f;
        applyMatrix();
    }

    private void zoomAt(float scale, float focusX, float focusY) {
        // The scale stays between the fit scale and five times it.
        float newScale = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_SCALE_FACTOR));
        float ratio = newScale / mScale;
        // Moves the center so the image point under the focus stays put: focus (100,100), center
        // (300,300) and ratio 2 give center (500,500).
        mX = focusX + (mX - focusX) * ratio;
        mY = focusY + (mY - focusY) * ratio;
        mScale = newScale;
        applyMatrix();
        if (mGestureImageViewListener != null) {
            mGestureImageViewListener.onScale(mScale);
        }
    }

    private void moveBy(float dx, float dy) {
        mX += dx;
        mY += dy;
        applyMatrix();
        if (mGestureImageViewListener != null) {
            mGestureImageViewListener.onPosition(mX, mY);
        }
    }

    /**
     * 按当前缩放与位置设置绘制矩阵；图片比视图小的方向居中，比视图大的方向不留空边
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float halfW = d.getIntrinsicWidth() * mScale / 2f;
        float halfH = d.getIntrinsicHeight() * mScale / 2f;
        // Clamping here means onScale and onPosition report clamped values whenever a drawable is
        // set.
        mX = clamp(mX, halfW, getWidth());
        mY = clamp(mY, halfH, getHeight());
        mMatrix.reset();
        mMatrix.postScale(mScale, mScale);
        // Scaling about the origin and then translating puts the image's top-left at the center
        // minus half its scaled size.
        mMatrix.postTranslate(mX - halfW, mY - halfH);
        setImageMatrix(mMatrix);
    }

    private static float clamp(float center, float half, int size) {
        // A dimension that fits is centered; otherwise the center stays within [size - half, half]
        // so neither edge leaves a gap, e.g. size 1080 with half 1000 keeps it between 80 and
        // 1000.
        if (half * 2 <= size) {
            return size / 2f;
        }
        return Math.max(size - half, Math.min(center, half));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureImageViewListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureImageViewListener.onTouch(event.getX(), event.getY());
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, and both detectors see every event.
        return true;
    }

    /**
     * 开始一段动画：每帧以距上一帧的毫秒数调用 animation.update，直到它返回 false
     */
    public void animationStart(Animation animation) {
        mAnimation = animation;
        // The first frame measures elapsed time from this start.
        mLastAnimationTime = SystemClock.uptimeMillis();
        postOnAnimation(mAnimationStep);
    }

    private void stopAnimation() {
        mAnimation = null;
        removeCallbacks(mAnimationStep);
    }

    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            // A local copy plus the identity checks keep a frame from reposting or clearing an
            // animation that was stopped or replaced during update.
            Animation animation = mAnimation;
            if (animation == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            boolean more = animation.update(GestureImageView.this, now - mLastAnimationTime);
            mLastAnimationTime = now;
            if (more && mAnimation == animation) {
                postOnAnimation(this);
            } else if (mAnimation == animation) {
                mAnimation = null;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending frame so no callback runs after detach.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
