/* Stand-in for the pen's runtime: receives navigation key presses. */
package com.belravan.event;

public interface MenuEventListener
{
    boolean handleMenuEvent(MenuEvent event);
}
