/*
 * Stand-in for Nokia's UI API interface com.nokia.mid.ui.DirectGraphics, which no package registry
 * serves. Written from its callers only; DirectUtils.getDirectGraphics hands out the
 * implementation, which works on MicroEmulator's graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** 16-bit pixels, 5 bits red, 6 green, 5 blue. */
    int TYPE_USHORT_565_RGB = 565;

    /** 32-bit pixels, 8 bits each of alpha, red, green and blue. */
    int TYPE_INT_8888_ARGB = 8888;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);

    void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format);

    void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format);

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
            int argbColor);
}
