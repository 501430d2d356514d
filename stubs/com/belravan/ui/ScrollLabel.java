/* Stand-in for the pen's runtime: a line of text on the screen. */
package com.belravan.ui;

public class ScrollLabel
{
    private String text = "";

    public void draw(String text, boolean scroll)
    {
        this.text = text;
    }

    public String toString()
    {
        return text;
    }
}
