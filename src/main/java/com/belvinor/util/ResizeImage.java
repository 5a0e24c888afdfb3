package com.belvinor.util;

import android.graphics.Bitmap;

/**
 * The Class ResizeImage.
 */
public class ResizeImage {

    /**
     * The maxwidth.
     */
    public static int MAXWIDTH = 160;

    /**
     * The maxheight.
     */
    public static int MAXHEIGHT = 120;

    /**
     * Bitmap resize.
     *
     * @param Src the src
     * @return the bitmap
     */
    public static Bitmap BitmapResize(Bitmap Src) {
        // The default box is MAXWIDTH by MAXHEIGHT, 160 by 120 unless those public fields are
        // changed.
        return BitmapResize(Src, MAXWIDTH, MAXHEIGHT);
    }

    /**
     * Bitmap resize.
     *
     * @param Src       the src
     * @param maxWidth  the max width
     * @param maxHeight the max height
     * @return the bitmap
     */
    public static Bitmap BitmapResize(Bitmap Src, int maxWidth, int maxHeight) {
        if (Src == null)
            return null;
        int ReW = 0, ReH = 0;
        int width = Src.getWidth();
        int hight = Src.getHeight();
        // Each side scaled by the box's other side, used only when both sides are over the box or
        // both are under it: the larger one is the side whose ratio to the box limits the fit.
        int gapw = width * maxHeight;
        int gaph = hight * maxWidth;
        if (width == maxWidth) {
            if (hight <= maxHeight) {
                ReW = width;
                ReH = hight;
            }
            else {
                // Integer division truncates; for example, 160x240 into 160x120 gives width
                // 160*120/240 = 80 and height 120.
                ReW = width * maxHeight / hight;
                ReH = maxHeight;
            }
        } else if (hight == maxHeight) {
            if (width < maxWidth) {
                ReW = width;
                ReH = hight;
            }
            else {
                ReH = hight * maxWidth / width;
                ReW = maxWidth;
            }
        } else if ((hight > maxHeight) && (width < maxWidth)) {
            ReW = width * maxHeight / hight;
            ReH = maxHeight;
        } else if ((hight < maxHeight) && (width > maxWidth)) {
            ReH = hight * maxWidth / width;
            ReW = maxWidth;
        } else if ((hight > maxHeight) && (width > maxWidth)) {
            // When both sides are too large, the side that is further over in ratio is fitted. For
            // example, 400x150 into 160x120 gives gapw 48000 and gaph 24000, so the result is 160
            // wide and 150*160/400 = 60 high; 1000x900 gives 120000 and 144000, so 133x120.
            if (gapw > gaph) {
                ReH = hight * maxWidth / width;
                ReW = maxWidth;
            } else {
                ReW = width * maxHeight / hight;
                ReH = maxHeight;
            }
        } else if ((hight < maxHeight) && (width < maxWidth)) {
            // When both sides are smaller, the image is enlarged until the side nearer in ratio
            // fits. For example, 100x100 into 160x120 gives gapw 12000 and gaph 16000, so it
            // becomes 120x120; 150x110 gives 18000 and 17600, so 160x117.
            if (gapw > gaph) {
                ReH = hight * maxWidth / width;
                ReW = maxWidth;
            } else {
                ReW = width * maxHeight / hight;
                ReH = maxHeight;
            }
        }
        // The branches above cover every width and height combination, so ReW and ReH are always
        // assigned before scaling.
        return Bitmap.createScaledBitmap(Src, ReW, ReH, true);
    }
}
