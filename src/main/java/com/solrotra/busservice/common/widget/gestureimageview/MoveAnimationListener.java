/*
 * Receives the horizontal and vertical offset of each move step.
 */
package com.solrotra.busservice.common.widget.gestureimageview;

public interface MoveAnimationListener {

	void onMove(float offsetX, float offsetY);
}
