/*
 * Receives each zoom step's scale and x, y point, then a completion call.
 */
package com.belvinor.ui.widget.gimageview;

public interface ZoomAnimationListener {
	
	public void onZoom(float scale, float x, float y);
	public void onComplete();

}
