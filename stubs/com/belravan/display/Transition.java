/* Stand-in for the pen's runtime: how the screen changes to the next displayable. */
package com.belravan.display;

public class Transition
{
    public static final Transition DEFAULT = new Transition();
}
