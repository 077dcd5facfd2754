/*
 * Stand-in for Nokia's UI API interface com.nokia.mid.ui.DirectGraphics, which no registry
 * serves: only the member the MIDlet calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
    void fillPolygon (int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
