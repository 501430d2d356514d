/* Stand-in for the pen's runtime: told when the pen tip touches or leaves a region. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface PenTipListener
{
    void penDown(long when, Region region, PageInstance page);

    void penUp(long when, Region region, PageInstance page);

    void singleTap(long when, int x, int y);

    void doubleTap(long when, int x, int y);
}
