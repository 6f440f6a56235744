/*
 * One step of a view animation, given elapsed milliseconds.
 */
package com.solrotra.busservice.common.widget.gestureimageview;

public interface Animation {

	boolean update(GestureImageView view, long msDuration);
	
}
