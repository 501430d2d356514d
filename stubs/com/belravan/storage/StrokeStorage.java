/* Stand-in for the pen's runtime: the strokes written on a page, with the character each one was. */
package com.belravan.storage;

import com.belravan.afp.PageInstance;
import com.belravan.geom.Rectangle;

import java.util.Hashtable;

public class StrokeStorage
{
    /** Page address to a table of stroke time to { bounding box, character }. */
    private static final Hashtable pages = new Hashtable();

    private final Hashtable        strokes;

    public StrokeStorage(PageInstance page)
    {
        strokes = strokesOf(page);
    }

    private static synchronized Hashtable strokesOf(PageInstance page)
    {
        Integer key = Integer.valueOf(page.getPageAddress());
        Hashtable table = (Hashtable)pages.get(key);
        if(table == null)
        {
            table = new Hashtable();
            pages.put(key, table);
        }
        return table;
    }

    /** The pen records a stroke; the host's pen driver calls this. */
    public static void addStroke(PageInstance page, long time, Rectangle box, char c)
    {
        strokesOf(page).put(Long.valueOf(time), new Object[] { box, String.valueOf(c) });
    }

    public Rectangle getStrokeBoundingBox(long time)
    {
        Object[] stroke = (Object[])strokes.get(Long.valueOf(time));
        return stroke == null ? null : (Rectangle)stroke[0];
    }

    /** What the stand-in recognizer reads the stroke as. */
    public String getCharacter(long time)
    {
        Object[] stroke = (Object[])strokes.get(Long.valueOf(time));
        return stroke == null ? "" : (String)stroke[1];
    }
}
