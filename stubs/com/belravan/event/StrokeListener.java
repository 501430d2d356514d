/* Stand-in for the pen's runtime: told of each stroke written. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface StrokeListener
{
    void strokeCreated(long time, Region region, PageInstance page);
}
