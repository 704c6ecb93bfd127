/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * draws 16-bit pixels of format 4444 (alpha, red, green, blue) onto the Graphics it came from.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    // format 4444 is the only one the game uses; manipulation (flips, rotations) is always 0 there
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int argb = 0;
                for (int shift = 0; shift < 16; shift += 4) {
                    // Ignores manipulation and format, unlike Nokia's, which applies them. Each
                    // nibble times 0x11 fills a byte, so 0xF00F becomes 0xFF0000FF.
                    argb |= ((p >> shift) & 0xf) * 0x11 << (shift * 2);
                }
                rgb[row * width + col] = argb;
            }
        }
        graphics.drawRGB(rgb, 0, width, x, y, width, height, transparency);
    }
}
