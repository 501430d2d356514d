/* Stand-in for the pen's runtime: a titled list on the screen. */
package com.belravan.display;

import java.util.Vector;

public class BrowseList
{
    private final Title title;

    public BrowseList(Vector model, Title title)
    {
        this.title = title;
    }

    /** The stand-in's screen is printed as text, so scrubbing and insets change nothing. */
    public void enableFlickScrub(boolean enable)
    {
    }

    public void setInsets(Insets insets)
    {
    }

    public String toString()
    {
        return title.text;
    }

    public static class Title
    {
        public static final Image DEFAULT_TITLE_ICON = new Image();

        final String              text;

        public Title(String text, Image icon)
        {
            this.text = text;
        }
    }

    public static class Insets
    {
        public static final Insets DEFAULT = new Insets(2, 2, 2, 2);

        public final int           left;
        public final int           right;
        public final int           top;
        public final int           bottom;

        public Insets(int left, int right, int top, int bottom)
        {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
