/*
 * Receives each per-frame offset of a decaying fling, then a completion call.
 */
package com.belvinor.ui.widget.gimageview;

public interface FlingAnimationListener {

    public void onMove(float dx, float dy);
    public void onComplete();

}
