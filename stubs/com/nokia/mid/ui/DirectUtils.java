/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.DirectUtils, which no package registry
 * serves. Written from its callers only. It does the pixel work on MicroEmulator's own classes:
 * a Graphics there is a J2SEDisplayGraphics over a J2SEMutableImage, whose AWT image holds the
 * pixels.
 */
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    /** A mutable image filled with the ARGB colour; alpha 0 leaves it transparent. */
    public static Image createImage(int width, int height, int argb) {
        return new ArgbImage(width, height, argb);
    }

    /** MicroEmulator's mutable images have no alpha, so this one keeps its own ARGB pixels. */
    static class ArgbImage extends J2SEMutableImage {
        private final BufferedImage argbImage;

        ArgbImage(int width, int height, int argb) {
            super(width, height);
            argbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    argbImage.setRGB(x, y, argb);
                }
            }
        }

        public java.awt.Image getImage() {
            return argbImage;
        }

        public Graphics getGraphics() {
            Graphics2D g = argbImage.createGraphics();
            g.setClip(0, 0, getWidth(), getHeight());
            return new J2SEDisplayGraphics(g, this);
        }
    }

    static class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            // The manipulation argument is ignored here, so no flips or rotations are drawn,
            // unlike Nokia's DirectGraphics, which applies them.
            g.drawImage(img, x, y, anchor);
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                int x, int y, int width, int height, int manipulation, int format) {
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int p = pixels[offset + row * scanlength + col] & 0xffff;
                    int r = (p >> 11) & 0x1f, gr = (p >> 5) & 0x3f, b = p & 0x1f;
                    rgb[row * width + col] = 0xff000000 | (r << 3 | r >> 2) << 16
                            | (gr << 2 | gr >> 4) << 8 | (b << 3 | b >> 2);
                }
            }
            // transparency, manipulation and format are ignored here, and pixels are always read
            // as opaque 565, unlike Nokia's class, which honours each of them.
            g.drawRGB(rgb, 0, width, x, y, width, height, false);
        }

        public void getPixels(short[] pixels, int offset, int scanlength, int x, int y,
                int width, int height, int format) {
            int[] argb = new int[width * height];
            // format is ignored here and the result is always packed as 565, whereas Nokia's
            // getPixels packs by the requested format.
            read(argb, 0, width, x, y, width, height);
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int p = argb[row * width + col];
                    pixels[offset + row * scanlength + col] = (short) ((p >> 8 & 0xf800)
                            | (p >> 5 & 0x07e0) | (p >> 3 & 0x001f));
                }
            }
        }

        public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width,
                int height, int format) {
            read(pixels, offset, scanlength, x, y, width, height);
        }

        /** Reads ARGB pixels of the destination image; those outside it are left as they are. */
        private void read(int[] pixels, int offset, int scanlength, int x, int y, int width,
                int height) {
            BufferedImage img = (BufferedImage) ((J2SEMutableImage) ((DisplayGraphics) g).getImage())
                    .getImage();
            x += g.getTranslateX();
            y += g.getTranslateY();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    if (x + col >= 0 && y + row >= 0 && x + col < img.getWidth()
                            && y + row < img.getHeight()) {
                        pixels[offset + row * scanlength + col] = img.getRGB(x + col, y + row);
                    }
                }
            }
        }

        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                int nPoints, int argbColor) {
            Polygon polygon = new Polygon();
            for (int i = 0; i < nPoints; i++) {
                polygon.addPoint(xPoints[xOffset + i], yPoints[yOffset + i]);
            }
            Graphics2D awt = ((J2SEDisplayGraphics) g).getGraphics();
            Color old = awt.getColor();
            awt.setColor(new Color(argbColor, true));
            awt.fillPolygon(polygon);
            awt.setColor(old);
        }
    }
}
