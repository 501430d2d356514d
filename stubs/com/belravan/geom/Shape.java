/* Stand-in for the pen's runtime: a shape on paper, as vertices packed x | y << 16. */
package com.belravan.geom;

public abstract class Shape
{
    private int[] vertices = new int[0];

    public void setVertexArray(int[] vertices)
    {
        this.vertices = vertices;
    }

    public int getX(int index)
    {
        return vertices[index] & 0xffff;
    }

    public int getY(int index)
    {
        return vertices[index] >>> 16;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < vertices.length; i++)
            buf.append(i == 0 ? "" : " ").append('(').append(getX(i)).append(',').append(getY(i)).append(')');
        return buf.toString();
    }
}
