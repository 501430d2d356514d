package com.belravan.activeverb;

import com.belravan.afp.PageInstance;
import com.belravan.geom.LineSegment;
import com.belravan.geom.Rectangle;
import com.belravan.geom.Shape;
import com.belravan.penlet.RegionCollection;
import com.belravan.storage.StrokeStorage;

/**
 * A line drawn on paper to launch commands from. Verbs written on it are registered there.
 */
public class LaunchLine
{
    /**
     * Told when a launch line is given up with nothing registered on it.
     */
    public interface CancelHandler
    {
        void cancelLaunchLine();
    }

    /**
     * The line's own regions, for other penlets' commands.
     */
    RegionCollection     regionCollection;

    /**
     * Added to a saved command's index to give its area ID on this line.
     */
    int                  instanceOffset;

    PageInstance         pageInstance;

    /**
     * The strokes of the line's page.
     */
    StrokeStorage        ss;

    /**
     * The line's bounding box. getY(1) is its bottom, where verb outlines are closed.
     */
    Shape                lineBB;

    private CancelHandler handler;

    public LaunchLine(LineSegment line, CancelHandler handler)
    {
        this.handler = handler;

        int x = Math.min(line.getX(0), line.getX(1));
        int y = Math.min(line.getY(0), line.getY(1));
        lineBB = new Rectangle(x, y, Math.abs(line.getX(1) - line.getX(0)), Math.abs(line.getY(1) - line.getY(0)));
    }

    /**
     * Give up the line.
     */
    void cancel()
    {
        handler.cancelLaunchLine();
    }
}
