package com.belvinor.ui.widget.gimageview;

public class FlingAnimation implements Animation {
	
	private float velocityX;
	private float velocityY;
	private float factor = 0.85f;
	private float threshold = 10.0f;

	private FlingAnimationListener listener;

	public boolean update(GestureImageView view, long dt) {
		// dt is in milliseconds, so 16 ms at 500 units per second gives a step of 8.
		float dtf = (float) dt / 1000.0f;

		float dx = velocityX * dtf;
		float dy = velocityY * dtf;

		// Decay is applied per call, not per second, so a higher frame rate ends the fling sooner.
		// At 0.85, about 20% of the speed is left after ten calls.
		velocityX *= factor;
		velocityY *= factor;

		// The fling continues while either axis stays above the threshold, so a mostly horizontal
		// or vertical fling glides on.
		boolean res = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
		
		if (this.listener != null) {
			this.listener.onMove(dx, dy);
			// On the last step onMove still fires before onComplete, so the final offset is
			// delivered.
			if (!res) this.listener.onComplete();
		}
		
		return res;
	}

	public void setVelocityX(float v) {
		velocityX = v;
	}

	public void setVelocityY(float v) {
		velocityY = v;
	}

	public void setFactor(float v) {
		factor = v;
	}
	
	public void setListener(FlingAnimationListener l) {
		this.listener = l;
	}

}
