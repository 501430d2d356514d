/* Stand-in for the pen's runtime: a titled list on the screen. */
package com.belravan.display;

import java.util.Vector;

public class BrowseList
{
    private final Vector model;
    private final Title  title;
    private Insets       insets = Insets.DEFAULT;
    private boolean      flickScrub = true;

    public BrowseList(Vector model, Title title)
    {
        this.model = model;
        this.title = title;
    }

    public void enableFlickScrub(boolean enable)
    {
        flickScrub = enable;
    }

    public void setInsets(Insets insets)
    {
        this.insets = insets;
    }

    public String toString()
    {
        return title.text;
    }

    public static class Title
    {
        public static final Image DEFAULT_TITLE_ICON = new Image(new byte[0]);

        final String              text;
        final Image               icon;

        public Title(String text, Image icon)
        {
            this.text = text;
            this.icon = icon;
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
