/* Stand-in for the pen's runtime: the base class that every penlet extends. */
package com.belravan.penlet;

public abstract class Penlet
{
    /** Set by the host before initApp. */
    protected PenletContext context;

    protected Logger        logger = new Logger(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));

    public final PenletContext getContext()
    {
        return context;
    }

    /** Called by the host that loads the penlet. */
    public final void setContext(PenletContext context)
    {
        this.context = context;
    }

    public abstract void initApp() throws PenletStateChangeException;

    public abstract void activateApp(int mode, Object args[]);

    public abstract void deactivateApp(int mode);

    public abstract void destroyApp() throws PenletStateChangeException;

    public abstract boolean canProcessOpenPaperEvents();
}
