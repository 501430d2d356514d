/* Stand-in for the pen's runtime: an area of paper that belongs to a penlet. */
package com.belravan.penlet;

public class Region
{
    private final int areaId;
    private final int value;

    public Region(int areaId, int value, boolean occluding, boolean localOnly)
    {
        this.areaId = areaId;
        this.value = value;
    }

    public int getAreaId()
    {
        return areaId;
    }

    public String toString()
    {
        return "area " + areaId + " value " + value;
    }
}
