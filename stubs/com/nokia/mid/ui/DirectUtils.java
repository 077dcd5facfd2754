/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.DirectUtils, which no registry serves.
 * Its DirectGraphics fills a polygon with an ARGB colour, blended by the alpha byte, through
 * MIDP's Graphics: the covered pixels go into a translucent image that is drawn on top.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics (final Graphics g)
    {
        return new DirectGraphics ()
        {
            public void fillPolygon (int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor)
            {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i ++)
                {
                    left = Math.min (left, xPoints[i]);
                    right = Math.max (right, xPoints[i]);
                    top = Math.min (top, yPoints[i]);
                    bottom = Math.max (bottom, yPoints[i]);
                }
                int w = right - left, h = bottom - top;
                if (w <= 0 || h <= 0) return;

                // A pixel is inside when its centre is, by the even-odd rule. The offsets only move
                // the filled image.
                int[] rgb = new int[w * h];
                for (int y = 0; y < h; y ++)
                {
                    double cy = top + y + 0.5;
                    for (int x = 0; x < w; x ++)
                    {
                        double cx = left + x + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i ++)
                        {
                            double xi = xPoints[i], yi = yPoints[i], xj = xPoints[j], yj = yPoints[j];
                            if ((yi > cy) != (yj > cy) && cx < xi + (cy - yi) * (xj - xi) / (yj - yi)) inside = !inside;
                        }
                        if (inside) rgb[y * w + x] = argbColor;
                    }
                }
                g.drawImage (Image.createRGBImage (rgb, w, h, true), left + xOffset, top + yOffset, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
