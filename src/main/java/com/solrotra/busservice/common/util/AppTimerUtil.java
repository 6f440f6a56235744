/*
 * Runs registered callbacks once a second from one shared timer. self() lazily creates the single
 * instance, start() schedules a tick every 1000 ms beginning at once, and calcel() stops it. On
 * each tick, every registered task gets its own new thread and receives the current tick count.
 * Tasks can be added before or after start(), but they only run while the timer is active.
 */
package com.solrotra.busservice.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppTimerUtil {
	static AppTimerUtil instance = null;
	Timer mTimer = null;
	List<AppTimerTask> taskList=new ArrayList<AppTimerTask>();
	int mAppTickCount=0;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppTimerUtil self() {
		if( instance == null ) 		
			instance = new AppTimerUtil();
		
		return instance;
	}
	
	private AppTimerUtil() {
		
	}
	
	public synchronized void start() {
		// Only creates a Timer when none exists, so calling start() twice never schedules two
		// ticks per second.
		if( mTimer == null ) {
			mTimer = new Timer();
			mTimer.schedule(new Task(), 0, 1000);
		}
	}
	
	/**
	 * A cancelled java.util.Timer can't be reused, so the field is reset to null and the next
	 * start() builds a fresh one.
	 */
	public synchronized void calcel() {
		if( mTimer != null ) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public synchronized void addTask( AppTimerTask task ) {
		taskList.add( task );
	}
	
	public synchronized void removeTask( AppTimerTask task ) {
		taskList.remove( task );
	}
	
	public int getTickCount() {
		return mAppTickCount;
	}
	
	public interface AppTimerTask {
		public void onTimer( int tickCount );
	};
	
	private class Task extends TimerTask {

		@Override
		public void run() {
			// Iterates a copy of taskList taken under the lock, so tasks may be added or
			// removed during a tick.
			List<AppTimerTask> tasks;
			synchronized (AppTimerUtil.this) {
				tasks = new ArrayList<AppTimerTask>(taskList);
			}
			for(AppTimerTask task:tasks){
				System.out.println("定时任务执行");
				// Each task runs on its own thread, so a slow or blocking callback doesn't delay
				// the other tasks or the next tick.
				new TimerThread(task, mAppTickCount).start();
			}			
		}
		
	}
	
	private class TimerThread extends Thread {
		AppTimerTask task = null;
		int appTickCount = 0;
		public TimerThread( AppTimerTask task, int appTickCount ) {
			this.task = task;
			this.appTickCount = appTickCount;
		}
		@Override
		public void run() {
			if( task != null ) {
				// Exceptions are caught and logged here, so one failing callback ends only its own
				// thread.
				try {
					task.onTimer(appTickCount);					
				} catch (Exception e) {
					LogUtil.logAndReport(e);
				}				
			}
		}
	}
	
}
