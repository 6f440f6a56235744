/*
 * Decays a fling velocity one frame at a time. Each frame's offset goes to a listener, which is
 * told once when the fling stops.
 */
package com.solrotra.busservice.common.widget.gestureimageview;

public class FlingAnimation implements Animation {
	
	private float factor = 0.95f;

	private float threshold = 1f * 10;

	private float velocityX, velocityY;
	
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long msDuration) {
		float sDuration = msDuration / 1000f;
		// The offset uses the velocity from before this frame's decay. For example, 1000 per
		// second over 16 ms gives an offset of 16.
		float offsetX = velocityX * sDuration;
		float offsetY = velocityY * sDuration;
		velocityX *= factor;
		velocityY *= factor;
		// Motion stops as soon as either axis reaches 10 or below. With velocities of 200 and 5,
		// the fling stops on the first frame.
		boolean moving = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		
		if (listener != null) {
			listener.onMove(offsetX, offsetY);
			// Completion is reported in the same frame as the last move.
			if(!moving){
				listener.onComplete();
			}
		}

		return moving;
	}
	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
