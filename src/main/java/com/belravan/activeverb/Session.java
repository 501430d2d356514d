package com.belravan.activeverb;

import com.belravan.afp.PageInstance;
import com.belravan.event.MenuEvent;
import com.belravan.event.StrokeListener;
import com.belravan.geom.Rectangle;
import com.belravan.i18n.Locale;
import com.belravan.icr.ICRContext;
import com.belravan.penlet.Region;
import com.belravan.penlet.verb.Command;
import com.belravan.quickcommand.QuickCommandContext;
import com.belravan.storage.StrokeStorage;
import com.belravan.util.Timer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One round of writing a verb, or one run of a command.
 */
class Session implements StrokeListener, ICRContext.Listener
{
    private static final String    ACK_AUDIO      = "/audio/SL_Select.wav";
    private static final String    NA_AUDIO       = "/audio/SL_NA.wav";

    private final ActiveVerbPenlet penlet;

    private final Locale           locale;

    /**
     * The launch line written on, if any.
     */
    LaunchLine                     launchLine     = null;

    /**
     * If true, the next open-paper stroke, the tap that dismisses a result, is taken and dropped.
     */
    boolean                        eatNextStroke  = false;

    private volatile boolean       closed         = false;

    /**
     * Set while writing.
     */
    private ICRContext             icr            = null;

    /**
     * Ends the session when nothing is written for the penlet's commandWaitTime.
     */
    private final Timer            waitTimer      = new Timer();

    /**
     * The shortcut button being set up, or -1.
     */
    private int                    buttonId       = -1;

    /**
     * Times of the strokes written so far, and their page.
     */
    private final Vector           strokes        = new Vector();
    private PageInstance           page           = null;

    /**
     * The completion shown for a partial verb, or "".
     */
    private String                 hint           = "";

    /**
     * True once a verb was registered on the launch line.
     */
    private boolean                registered     = false;

    Session(ActiveVerbPenlet penlet, Locale locale)
    {
        this.penlet = penlet;
        this.locale = locale;
    }

    /**
     * Run cmd, or with no cmd read a verb: on launch line ll if not null, or for shortcut button
     * buttonId if it is not -1.
     */
    synchronized void start(Command cmd, LaunchLine ll, int buttonId)
    {
        if(cmd != null)
        {
            run(cmd);
            return;
        }

        launchLine = ll;
        this.buttonId = buttonId;
        // Shortcut setup keeps its prompt on screen.
        if(buttonId < 0)
            penlet.showReadyUI();

        icr = new ICRContext(locale, penlet.commandTETime, this);
        penlet.getContext().addStrokeListener(this);
        restartWaitTimer();
    }

    private void run(Command cmd)
    {
        if(cmd.getAckAudio())
            penlet.mediaPlayerUI.play(ACK_AUDIO);

        cmd.execute(penlet.getContext());
        close();
        eatNextStroke = true;
    }

    private void restartWaitTimer()
    {
        waitTimer.cancel();
        waitTimer.schedule(new Runnable()
        {
            public void run()
            {
                leave();
            }
        }, penlet.commandWaitTime);
    }

    /**
     * Stop writing and go back to the main menu.
     */
    private synchronized void leave()
    {
        if(closed)
            return;

        stop();
        ((QuickCommandContext)penlet.getContext()).makeMainMenuActive(true);
    }

    /**
     * @see com.belravan.event.StrokeListener#strokeCreated(long, Region, PageInstance)
     */
    public synchronized void strokeCreated(long time, Region region, PageInstance pageInstance)
    {
        // Only open paper is writing; strokes on regions are taps.
        if(closed || region.getAreaId() != 0)
            return;

        page = pageInstance;
        strokes.addElement(Long.valueOf(time));
        restartWaitTimer();
        icr.addStroke(pageInstance, time);
    }

    /**
     * @see com.belravan.icr.ICRContext.Listener#hwrResult(String)
     */
    public synchronized void hwrResult(String text)
    {
        if(closed)
            return;

        String[] words = { text, "" };
        hint = penlet.getMatch(words) == ActiveVerbPenlet.PARTIAL_MATCH ? words[1] : "";
        displayText(hint.length() > 0 ? hint : text, false);
    }

    /**
     * @see com.belravan.icr.ICRContext.Listener#hwrUserPause(String)
     */
    public synchronized void hwrUserPause(String text)
    {
        if(closed)
            return;

        String[] words = { text, "" };
        byte match = penlet.getMatch(words);
        if(match == ActiveVerbPenlet.COMPLETE_MATCH)
        {
            accept(text);
        }
        else if(match == ActiveVerbPenlet.NO_MATCH)
        {
            // Unknown word: say so and read the next writing afresh.
            penlet.mediaPlayerUI.play(NA_AUDIO);
            displayText(text, false);
            strokes.removeAllElements();
            icr.clearStrokes();
        }
        // A partial match keeps its hint on screen.
    }

    /**
     * Take verb as written: save it for the shortcut button, or register it where it was written
     * and run its command.
     */
    private void accept(String verb)
    {
        if(buttonId >= 0)
        {
            penlet.saveShortcut(buttonId, verb);
            displayText(ActiveVerbPenlet.SHORTCUT_ASSIGNED_CONFIRM, true);
            close();
            eatNextStroke = true;
            return;
        }

        StrokeStorage ss = launchLine != null ? launchLine.ss : new StrokeStorage(page);
        Hashtable heightMap = new Hashtable();
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
        for(int i = 0; i < strokes.size(); i++)
        {
            Rectangle box = ss.getStrokeBoundingBox(((Long)strokes.elementAt(i)).longValue());
            left = Math.min(left, box.getX(0));
            top = Math.min(top, box.getY(0));
            right = Math.max(right, box.getX(1));
            bottom = Math.max(bottom, box.getY(1));

            // Each column the stroke covers, with some room around it, keeps its highest ink.
            if(launchLine == null)
                continue;
            int first = (box.getX(0) - ActiveVerbPenlet.HEIGHT_MAP_LEFT_BUFFER) >> ActiveVerbPenlet.HEIGHT_MAP_SHIFT;
            int last = (box.getX(1) + ActiveVerbPenlet.HEIGHT_MAP_RIGHT_BUFFER) >> ActiveVerbPenlet.HEIGHT_MAP_SHIFT;
            int y = box.getY(0) - ActiveVerbPenlet.HEIGHT_MAP_TOP_BUFFER;
            for(int column = first; column <= last; column++)
            {
                Integer height = (Integer)heightMap.get(Integer.valueOf(column));
                if(height == null || y < height.intValue())
                    heightMap.put(Integer.valueOf(column), Integer.valueOf(y));
            }
        }

        penlet.registerArea(page, verb, new Rectangle(left, top, right - left, bottom - top), launchLine, heightMap);
        registered = true;
        run(penlet.getCommand(verb));
    }

    /**
     * While writing, left leaves to the main menu and right takes the shown hint as written.
     */
    synchronized boolean handleMenuEvent(MenuEvent evt)
    {
        if(closed)
            return false;

        if(evt.getId() == MenuEvent.LEFT)
        {
            leave();
            return true;
        }

        if(evt.getId() == MenuEvent.RIGHT && hint.length() > 0)
        {
            accept(hint);
            return true;
        }

        return false;
    }

    /**
     * Show text on the penlet's output label.
     */
    void displayText(String text, boolean scroll)
    {
        penlet.textOutputUI.draw(text, scroll);
        penlet.display.setCurrent(penlet.textOutputUI);
    }

    /**
     * Close, and give up a launch line that got nothing.
     */
    synchronized void stop()
    {
        if(!closed && launchLine != null && !registered)
            launchLine.cancel();

        close();
    }

    synchronized void close()
    {
        closed = true;
        penlet.getContext().removeStrokeListener(this);
        waitTimer.cancel();
        if(icr != null)
            icr.dispose();
    }

    boolean isClosed()
    {
        return closed;
    }
}
