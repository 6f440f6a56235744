package com.solrotra.busservice.common.widget.gestureimageview;

/**
 * ZoomAnimationListener is interface listen to the zoom animation.
 */
public interface ZoomAnimationListener {
	/**
	 * Receives the scale and origin for each zoom step, then a completion call.
	 */
	void onZoom(float scale, float originX, float originY);
	void onComplete();
}
