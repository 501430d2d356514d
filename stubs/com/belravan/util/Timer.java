/* Stand-in for the pen's runtime: runs tasks later, one at a time, on the runtime's timer thread. */
package com.belravan.util;

import java.util.TimerTask;
import java.util.Vector;

public class Timer
{
    private static final java.util.Timer thread  = new java.util.Timer(true);

    /** Tasks scheduled and neither run nor cancelled. */
    private static int                   pending = 0;

    private final Vector                 tasks   = new Vector();

    public void schedule(final Runnable task, long delay)
    {
        TimerTask timerTask = new TimerTask()
        {
            public void run()
            {
                try
                {
                    task.run();
                }
                finally
                {
                    done(this);
                }
            }
        };
        synchronized(Timer.class)
        {
            pending++;
        }
        tasks.addElement(timerTask);
        thread.schedule(timerTask, delay);
    }

    /** Cancels the tasks of this timer that have not run. */
    public void cancel()
    {
        Object[] waiting = tasks.toArray();
        for(int i = 0; i < waiting.length; i++)
        {
            if(((TimerTask)waiting[i]).cancel())
                done((TimerTask)waiting[i]);
        }
    }

    private void done(TimerTask task)
    {
        if(tasks.removeElement(task))
        {
            synchronized(Timer.class)
            {
                pending--;
                Timer.class.notifyAll();
            }
        }
    }

    /** Waits until no task is pending. */
    public static void awaitIdle() throws InterruptedException
    {
        synchronized(Timer.class)
        {
            while(pending > 0)
                Timer.class.wait();
        }
    }
}
