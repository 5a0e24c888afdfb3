/*
 * A step of a frame-driven animation; update returns true while it should keep running.
 */
package com.belvinor.ui.widget.gimageview;

public interface Animation {
    public boolean update(GestureImageView view, long dt);
}
