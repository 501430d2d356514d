/* Stand-in for the pen's runtime: calls handleTick once the pen has been held for the given time. */
package com.belravan.util;

public abstract class TapAndHoldGesture
{
    private final Timer      timer = new Timer();

    private volatile boolean active;

    /** Returns true when the gesture is done. */
    protected abstract boolean handleTick(long elapsed);

    public boolean isActive()
    {
        return active;
    }

    public void activate(final long holdTime)
    {
        active = true;
        timer.schedule(new Runnable()
        {
            public void run()
            {
                if(handleTick(holdTime))
                    active = false;
            }
        }, holdTime);
    }

    public void deactivate()
    {
        active = false;
        timer.cancel();
    }
}
