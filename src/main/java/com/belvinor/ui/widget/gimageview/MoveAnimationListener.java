/*
 * Receives the x and y offset of each step of a move animation.
 */
package com.belvinor.ui.widget.gimageview;

public interface MoveAnimationListener {

    public void onMove(float dx, float dy);

}
