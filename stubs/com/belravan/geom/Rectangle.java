/* Stand-in for the pen's runtime: a box, kept as its top-left and bottom-right corners. */
package com.belravan.geom;

public class Rectangle extends Shape
{
    public Rectangle(int x, int y, int width, int height)
    {
        setVertexArray(new int[] { x | y << 16, (x + width) | (y + height) << 16 });
    }

    public int getX()
    {
        return getX(0);
    }

    public int getWidth()
    {
        return getX(1) - getX(0);
    }
}
