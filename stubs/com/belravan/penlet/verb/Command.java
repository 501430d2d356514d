/* Stand-in for the pen's runtime: a command that a penlet runs. */
package com.belravan.penlet.verb;

import com.belravan.penlet.PenletContext;

public abstract class Command
{
    private boolean       ackAudio = true;

    private PenletContext context;

    protected abstract void perform();

    public void setAckAudio(boolean ackAudio)
    {
        this.ackAudio = ackAudio;
    }

    public boolean getAckAudio()
    {
        return ackAudio;
    }

    /** Runs the command in the given context. */
    public final void execute(PenletContext context)
    {
        this.context = context;
        perform();
    }

    protected PenletContext getContext()
    {
        return context;
    }
}
