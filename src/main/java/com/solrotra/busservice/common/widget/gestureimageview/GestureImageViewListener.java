package com.solrotra.busservice.common.widget.gestureimageview;

/**
 * GestureImageViewListener is interface which monitor the GestureImageView
 * position, scale and touch.
 */
public interface GestureImageViewListener {
	/**
	 * Reports changes to the view's scale, centre position and touch point.
	 */
	void onScale(float scale);

	void onPosition(float focusX, float focusY);
	
	void onTouch(float x, float y);
}
