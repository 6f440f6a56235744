/*
 * Stacks a head text view, the content child and a foot text view vertically and shifts the whole
 * stack by the current pull distance. dispatchTouchEvent turns finger movement into pullDownY or
 * pullUpY at half the finger's travel and moves through the states below; a release past the head
 * height calls onRefresh or onLoadMore and holds the head or foot in view. The caller ends that
 * with refreshFinish or loadmoreFinish, which show a result and after a second animate the stack
 * back. Pulling only starts when a child implements Pullable.
 */
package com.solrolor.eservice.common.pullableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局：包住一个实现了Pullable的子控件（如PullableListView）。
 * 下拉超过头部高度后松开：onRefresh，调用方请求结束后调用refreshFinish(结果)；
 * 上拉超过底部高度后松开：onLoadMore，结束后调用loadmoreFinish(结果)。
 * 结果：SUCCEED 成功，FAIL 失败，loadmoreFinish还可为NO_MORE 没有更多数据（此后不能上拉，列表底部显示"没有更多了"，
 * 直到调用方重新setPullUp(true)、showNoMoreView(false)）；结果文字显示片刻后收起。
 */
public class PullToRefreshLayout extends ViewGroup {

	/**
	 * Result codes for refreshFinish and loadmoreFinish; refreshFinish treats anything other than
	 * SUCCEED as failure.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	public static final int NO_MORE = 2;

	/**
	 * INIT is idle or pulled short of the threshold, RELEASE_TO_REFRESH and RELEASE_TO_LOAD are
	 * past it, REFRESHING and LOADING wait for the caller, and DONE shows a result until hideLater
	 * resets to INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 结果文字停留的时间 */
	private static final long RESULT_SHOW_MILLIS = 1000;
	/** 手指移动距离与拉动距离之比 */
	private static final float PULL_RATIO = 2f;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	/** 内容滚到底部时松手即加载，无需上拉超过底部高度 */
	private boolean autoLoadMore;
	private int state = INIT;

	private final TextView headView;
	private final TextView footView;
	/**
	 * Head and foot are both this tall, and it is also the pull needed to trigger and the distance
	 * held open while busy.
	 */
	private final int headHeight;
	/**
	 * Bound to the main looper so the delayed reset runs on the UI thread, where the view changes
	 * must happen.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 下拉距离（>=0）与上拉距离（<=0） */
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * Previous touch y, used to turn each move into a delta.
	 */
	private float lastY;
	/**
	 * True once this layout has taken the gesture as a pull; the content then gets a cancel
	 * instead of the moves.
	 */
	private boolean pulling;
	/**
	 * The animation that settles the pull distance; cancelled when a new one starts or, while
	 * idle, when a finger touches down.
	 */
	private ValueAnimator backAnimator;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 60 dp, for example 180 px at density 3.
		headHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headView = createStateView(context);
		footView = createStateView(context);
		// Head and foot become the first two children, so the content from the layout file comes
		// after them; getContentView finds it by skipping these two.
		addView(headView);
		addView(footView);
		showHeadText();
		showFootText();
	}

	private TextView createStateView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		tv.setTextSize(14);
		return tv;
	}

	/**
	 * @param autoLoadMore 内容已在底部时松手即加载更多
	 */
	public void setOnRefreshListener(OnRefreshListener listener, boolean autoLoadMore) {
		this.listener = listener;
		this.autoLoadMore = autoLoadMore;
	}

	/**
	 * 刷新结束：SUCCEED 或 FAIL
	 */
	public void refreshFinish(int refreshResult) {
		// A call that arrives when no refresh is running, such as a repeat, is ignored.
		if (state != REFRESHING) {
			return;
		}
		state = DONE;
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		hideLater();
	}

	/**
	 * 加载结束：SUCCEED、FAIL 或 NO_MORE
	 */
	public void loadmoreFinish(int loadResult) {
		// This runs before the state check, so NO_MORE turns off pulling up and shows the list's
		// footer line even when no load is in progress.
		if (loadResult == NO_MORE) {
			Pullable pullable = getPullable();
			if (pullable != null) {
				pullable.setPullUp(false);
			}
			if (pullable instanceof PullableListView) {
				((PullableListView) pullable).showNoMoreView(true);
			}
		}
		if (state != LOADING) {
			return;
		}
		state = DONE;
		if (loadResult == SUCCEED) {
			footView.setText("加载成功");
		} else if (loadResult == NO_MORE) {
			footView.setText("没有更多数据了");
		} else {
			footView.setText("加载失败");
		}
		hideLater();
	}

	private void hideLater() {
		// After RESULT_SHOW_MILLIS the state returns to INIT, both texts go back to their prompts
		// and the stack slides to offset 0; until then DONE makes moves and releases do nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				state = INIT;
				showHeadText();
				showFootText();
				animateBack(0);
			}
		}, RESULT_SHOW_MILLIS);
	}

	private void showHeadText() {
		headView.setText(state == RELEASE_TO_REFRESH ? "松开立即刷新" : state == REFRESHING ? "正在刷新…" : "下拉刷新");
	}

	private void showFootText() {
		footView.setText(state == RELEASE_TO_LOAD ? "松开立即加载" : state == LOADING ? "正在加载…" : "上拉加载更多");
	}

	private Pullable getPullable() {
		// The first child implementing Pullable, or null, which disables pulling.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Pullable) {
				return (Pullable) child;
			}
		}
		return null;
	}

	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first child that is neither head nor foot; this is the view laid out at full
			// height.
			if (child != headView && child != footView) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Pullable pullable = getPullable();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch resets the move baseline and stops a settle animation so the finger
			// takes over from wherever the stack is, except while refreshing or loading, when the
			// stack must reach its held position.
			lastY = ev.getY();
			pulling = false;
			if (backAnimator != null && state != REFRESHING && state != LOADING) {
				backAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Divided by PULL_RATIO, so a 120 px finger move pulls 60 px; lastY is updated even
			// when the move goes unused, so later deltas stay small.
			float dy = (ev.getY() - lastY) / PULL_RATIO;
			lastY = ev.getY();
			if (pullable == null || state == DONE) {
				break;
			}
			// Pulls down only with no pull up in effect and no load running, and only when already
			// pulled or moving down with content at its top; clamped to 0 through own height. With
			// a 180 px head, 200 gives RELEASE_TO_REFRESH and dropping back to 150 gives INIT
			// again.
			if (pullUpY == 0 && state != LOADING && (pullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
				pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
				pulling = true;
				// During a refresh the user may still drag, but the state stays REFRESHING.
				if (state != REFRESHING) {
					state = pullDownY >= headHeight ? RELEASE_TO_REFRESH : INIT;
					showHeadText();
				}
			} else if (pullDownY == 0 && state != REFRESHING && (pullUpY < 0 || (dy < 0 && pullable.canPullUp()))) {
				// Mirror of pulling down: pullUpY is negative, clamped to minus own height, and
				// its size is compared with the head height.
				pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
				pulling = true;
				if (state != LOADING) {
					state = -pullUpY >= headHeight ? RELEASE_TO_LOAD : INIT;
					showFootText();
				}
			}
			if (pulling) {
				requestLayout();
				// A copy of the move marked ACTION_CANCEL tells the children to stop their own
				// scrolling or pressing while the stack moves, and the real move is consumed; the
				// copy is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The stack then animates to exactly headHeight and stays there until refreshFinish.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				showHeadText();
				animateBack(headHeight);
				if (listener != null)
					listener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD
					|| (autoLoadMore && state == INIT && pullable != null && pullDownY == 0 && pullable.canPullUp() && !pulling
							&& ev.getActionMasked() == MotionEvent.ACTION_UP && hasScrollableContent())) {
				// Reached by releasing past the foot threshold or, with autoLoadMore, by a plain
				// finger lift with no pull while the content is at its bottom and can scroll back
				// up; the stack moves up by headHeight to show the foot while loading.
				state = LOADING;
				showFootText();
				animateBack(-headHeight);
				if (listener != null)
					listener.onLoadMore(this);
			} else if (state == REFRESHING) {
				// Releasing during a refresh or load still running snaps back to the held
				// position.
				animateBack(headHeight);
			} else if (state == LOADING) {
				animateBack(-headHeight);
			} else if (state != DONE) {
				// Anything short of a threshold springs back to 0; DONE is left for hideLater to
				// reset.
				animateBack(0);
			}
			if (pulling) {
				pulling = false;
				// The lift is replaced by a cancel and consumed so the content does not treat the
				// end of a pull as a tap.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 内容比本布局高（滚到过底部）时才自动加载
	 */
	private boolean hasScrollableContent() {
		View content = getContentView();
		return content != null && content.canScrollVertically(-1);
	}

	/**
	 * 拉动距离回到target（>0 露出头部，<0 露出底部，0 全部收起）
	 */
	private void animateBack(final float target) {
		if (backAnimator != null) {
			backAnimator.cancel();
		}
		// At most one of the two distances is non-zero, so their sum is the current offset; each
		// animated value is split back, positive into pullDownY and negative into pullUpY, e.g.
		// 200 down to 180 over 200 ms after releasing a refresh.
		final float start = pullDownY + pullUpY;
		backAnimator = ValueAnimator.ofFloat(start, target);
		backAnimator.setDuration(200);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = (Float) animation.getAnimatedValue();
				pullDownY = Math.max(0, v);
				pullUpY = Math.min(0, v);
				// Each frame requests a layout, and onLayout reads the two distances to place the
				// views.
				requestLayout();
			}
		});
		backAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Head and foot get headHeight and the content gets the layout's full height, so it
			// fills the view when nothing is pulled.
			int h = (child == headView || child == footView) ? headHeight : height;
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example with height 1000 and head 180: pulled down 100 puts the head at -80 to 100 and
		// the content at 100 to 1100; pulled up -180 puts the content at -180 to 820 and the foot
		// at 820 to 1000.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		int height = b - t;
		headView.layout(0, offset - headHeight, width, offset);
		View content = getContentView();
		if (content != null) {
			content.layout(0, offset, width, offset + height);
		}
		footView.layout(0, offset + height, width, offset + height + headHeight);
	}
}
