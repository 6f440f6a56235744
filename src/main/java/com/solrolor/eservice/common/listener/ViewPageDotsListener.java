/*
 * Paints a dot indicator for a ViewPager and can advance it automatically. Each page selection
 * marks the dot at position modulo the dot count as selected and every other dot as unselected, so
 * a pager with more pages than dots cycles through them. timeStart schedules a TimerTask on a
 * timer thread, and each run posts a message to a Handler that moves the pager one page forward.
 * timeStop cancels the timer, and isRun makes repeated starts or stops do nothing.
 */
package com.solrolor.eservice.common.listener;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.utils.L;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPageDotsListener implements ViewPager.OnPageChangeListener {

	/** 装点的集合 */
	private List<ImageView> dots = null;

	private ViewPager viewPager = null;
	private int curPosition = 0;
	/** 当前定时器 */
	private Timer timer = null;

	private List<String> titles;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The next page is computed from the pager's current item, not from curPosition.
			int index = viewPager.getCurrentItem();
			viewPager.setCurrentItem(index + 1, true);
			if(titleTV!=null&&titles!=null){
			}
		};
	};
	/** 上一个页面的位置 */
	private int oldPosition = 0;
	private TextView titleTV;

	public ViewPageDotsListener(List<ImageView> dots, ViewPager viewPager,
			TextView titleTV, List<String> titles) {
		this.dots = dots;
		this.viewPager = viewPager;
		this.titles = titles;
		this.titleTV = titleTV;
	}

	// 当页面跳转
	@Override
	public void onPageSelected(int position) {
		curPosition = position;
		// For example, with 3 dots at position 7, 7 % 3 = 1, so the second dot is selected; the
		// dot list must not be empty.
		int selPosition = position % dots.size();
		for (int i = 0; i < dots.size(); i++) {
			if (i == selPosition) {
				dots.get(i).setBackgroundResource(R.drawable.uapp_icon_dot_sel);
			} else {
				dots.get(i)
						.setBackgroundResource(R.drawable.uapp_icon_dot_unsel);
			}
		}
		oldPosition = position;
	}

	// 当页面滚动时
	@Override
	public void onPageScrolled(int position, float positionoffset, int positionOffsetPixels) {
	}

	// 当页面滑动状态改变时
	@Override
	public void onPageScrollStateChanged(int i) {
	}

	public boolean isRun = false;

	// 开始运行定时器
	public void timeStart() {
		/** 当只有一个的时候就不运行定时器了 */
		if (!(dots.size() == 1) && !isRun) {
			isRun = true;
			// A new Timer is made on each start because a cancelled Timer cannot schedule tasks
			// again.
			timer = new Timer();
			// The first tick comes after 6000 ms, and later ticks come every 6000 ms.
			timer.schedule(new Task(), 6000, 6000);
		}
	}

	// 停止定时器
	public void timeStop() {
		if (isRun) {
			timer.cancel();
			isRun = false;
			L.i("timeStop");
		}
	}

	public class Task extends TimerTask {
		@Override
		public void run() {
			synchronized (viewPager) {
				curPosition++;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

}
