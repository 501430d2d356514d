/* Stand-in for the pen's runtime: the handwriting recognizer. It reads each stroke as the character
 * that the stand-in pen recorded for it, and reports a pause once no stroke came for its pause time. */
package com.belravan.icr;

import com.belravan.afp.PageInstance;
import com.belravan.i18n.Locale;
import com.belravan.storage.StrokeStorage;
import com.belravan.util.Timer;

public class ICRContext
{
    public interface Listener
    {
        /** The text read so far. */
        void hwrResult(String text);

        /** The writer paused after text. */
        void hwrUserPause(String text);
    }

    private final long     pauseTime;
    private final Listener listener;
    private final Timer    pauseTimer = new Timer();
    private StringBuffer   text       = new StringBuffer();

    /** The stand-in reads recorded characters, so the locale changes nothing. */
    public ICRContext(Locale locale, long pauseTime, Listener listener)
    {
        this.pauseTime = pauseTime;
        this.listener = listener;
    }

    public static boolean isLocaleSupported(Locale locale)
    {
        return Locale.EN_US.toString().equals(locale.toString());
    }

    public void addStroke(PageInstance page, long time)
    {
        pauseTimer.cancel();
        final String read;
        synchronized(this)
        {
            read = text.append(new StrokeStorage(page).getCharacter(time)).toString();
        }
        listener.hwrResult(read);
        pauseTimer.schedule(new Runnable()
        {
            public void run()
            {
                listener.hwrUserPause(read);
            }
        }, pauseTime);
    }

    /** Forgets the strokes read so far. */
    public synchronized void clearStrokes()
    {
        text = new StringBuffer();
    }

    public void dispose()
    {
        pauseTimer.cancel();
        clearStrokes();
    }
}
