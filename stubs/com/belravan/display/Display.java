/* Stand-in for the pen's runtime: the pen's screen. What it shows is printed. */
package com.belravan.display;

public class Display
{
    private Object current;

    public Object getCurrent()
    {
        return current;
    }

    public void setCurrent(Object displayable)
    {
        current = displayable;
        System.out.println("[display] " + displayable);
    }

    /** Printed screens change at once. */
    public void setTransition(Transition transition)
    {
    }

    public void showDefaultScreen()
    {
        current = null;
        System.out.println("[display] default screen");
    }
}
