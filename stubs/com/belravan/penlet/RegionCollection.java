/* Stand-in for the pen's runtime: the regions of a page or of a launch line. */
package com.belravan.penlet;

import com.belravan.geom.Shape;

public class RegionCollection
{
    private final String name;

    public RegionCollection(String name)
    {
        this.name = name;
    }

    public void addRegion(Shape shape, Region region, boolean replace)
    {
        System.out.println("[region] " + name + ": " + region + " shape " + shape);
    }
}
