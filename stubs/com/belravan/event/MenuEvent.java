/* Stand-in for the pen's runtime: a press of the pen's navigation keys. */
package com.belravan.event;

public class MenuEvent
{
    public static final int LEFT  = 1;
    public static final int RIGHT = 2;
    public static final int UP    = 3;
    public static final int DOWN  = 4;

    private final int       id;

    public MenuEvent(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }
}
