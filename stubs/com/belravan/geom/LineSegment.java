/* Stand-in for the pen's runtime: a straight line drawn on paper. */
package com.belravan.geom;

public class LineSegment extends Shape
{
    public LineSegment(int x1, int y1, int x2, int y2)
    {
        setVertexArray(new int[] { x1 | y1 << 16, x2 | y2 << 16 });
    }
}
