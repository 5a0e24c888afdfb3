/*
 * Receives touch and position coordinates and a scale factor from the gesture image view.
 */
package com.belvinor.ui.widget.gimageview;

public interface GestureImageViewListener {
	
	void onTouch(float x, float y);
	
	void onPosition(float x, float y);
	
	void onScale(float factor);
	
}
