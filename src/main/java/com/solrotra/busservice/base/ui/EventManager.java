/*
 * Keeps a list of listeners and delivers an integer event with an optional object to each of them
 * in registration order. Delivery happens directly on the caller's thread, through a Handler, or
 * on a new thread.
 */
package com.solrotra.busservice.base.ui;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
	private List<OnEventListener> listenerList = new ArrayList<OnEventListener>();
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates this manager, so
	 * postEvent delivers on that thread.
	 */
	Handler mHandler = new Handler();

	public interface OnEventListener {
		public void onEvent(int event, Object object);
	}

	/**
	 * Null is ignored; adding the same listener twice delivers each event to it twice, and one
	 * remove drops one copy.
	 */
	public void addListener(OnEventListener listener) {
		if (listener != null) {
			listenerList.add(listener);
		}
	}

	public void removeListener(OnEventListener listener) {
		if (listener != null) {
			listenerList.remove(listener);
		}
	}

	public void sendEvent(int event, Object object) {
		for (int i = 0; i < listenerList.size(); i++) {
			OnEventListener listener = listenerList.get(i);
			listener.onEvent(event, object);
		}
	}

	public void postEvent(final int event, final Object object) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				sendEvent(event, object);
			}
		});
	}

	/**
	 * Starts a new thread per event, so listeners run off the creating thread.
	 */
	public void postEventInWorkingThread(final int event, final Object object) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				sendEvent(event, object);
			}
		}).start();
	}

	public static void main(String[] args) {
		class MyOnEventListener implements OnEventListener
		{

			@Override
			public void onEvent(int event, Object object) {
				System.out.println("MyOnEventListener");
			}
		}
		MyOnEventListener l0 = new MyOnEventListener();
		EventManager em = new EventManager();
		em.addListener(new OnEventListener() {

			@Override
			public void onEvent(int event, Object object) {
				System.out.println("new OnEventListener");
			}
		});
		em.sendEvent(0,null);
		// l0 was never added, so this removal leaves the list unchanged.
		em.removeListener(l0);
		em.postEvent(0, null);
	}
}
