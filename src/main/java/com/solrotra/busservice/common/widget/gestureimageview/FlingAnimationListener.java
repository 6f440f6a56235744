/*
 * Receives the offset of each fling frame and one signal when the fling stops.
 */
package com.solrotra.busservice.common.widget.gestureimageview;

public interface FlingAnimationListener {

	void onMove(float offsetX, float offsetY);
	
	void onComplete();
}
