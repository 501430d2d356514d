/* Stand-in for the pen's runtime: plays the host's part. It loads a penlet by class name, hands it
 * the stand-in context and turns each line of standard input into a pen event:
 *   activate | launch N | line | write TEXT | tap AREA | hold AREA | page N
 *   menu left|right|up|down | request OP [ARGS] | wait MS | deactivate
 * At the end of input it lets pending timers finish, then deactivates and destroys the penlet. */
package com.belravan.runtime;

import com.belravan.afp.PageInstance;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.RequestListener;
import com.belravan.event.StrokeListener;
import com.belravan.geom.LineSegment;
import com.belravan.geom.Rectangle;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.penlet.Region;
import com.belravan.penlet.RegionCollection;
import com.belravan.storage.StrokeStorage;
import com.belravan.util.Timer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class PenletRunner
{
    /** Launch lines are drawn here, and their regions start at this offset. */
    private static final int LINE_X1 = 100, LINE_X2 = 600, LINE_Y = 400, LINE_OFFSET = 0x100;

    private static final int CHAR_WIDTH = 30, CHAR_HEIGHT = 50, CHAR_STEP = 40;

    private final Penlet      penlet;
    private final HostContext context;
    private PageInstance      page  = new PageInstance(1);
    private int               penX  = LINE_X1;
    private int               penY  = 200;
    private long              clock = 0;

    public PenletRunner(Penlet penlet) throws PenletStateChangeException
    {
        this.penlet = penlet;
        context = new HostContext(penlet);
        penlet.setContext(context);
        penlet.initApp();
    }

    public static void main(String[] args) throws Exception
    {
        Penlet penlet = (Penlet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
        new PenletRunner(penlet).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public void run(BufferedReader in) throws IOException, InterruptedException, PenletStateChangeException
    {
        for(String line = in.readLine(); line != null; line = in.readLine())
        {
            try
            {
                event(line.trim());
            }
            catch(RuntimeException e)
            {
                e.printStackTrace(System.out);
            }
        }
        Timer.awaitIdle();
        penlet.deactivateApp(0);
        penlet.destroyApp();
    }

    /** Pen events come in order, each later than the last. */
    private long now()
    {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private void event(String line) throws IOException, InterruptedException
    {
        StringTokenizer words = new StringTokenizer(line);
        String event = words.hasMoreTokens() ? words.nextToken() : "";
        String rest = line.substring(event.length()).trim();
        if(event.equals("activate"))
        {
            context.active = true;
            penlet.activateApp(2, new Object[0]);
        }
        else if(event.equals("launch"))
        {
            context.active = true;
            penlet.activateApp(2, new Object[] { "launch", Integer.valueOf(rest) });
        }
        else if(event.equals("line"))
        {
            context.active = true;
            penX = LINE_X1;
            penY = LINE_Y - 10;
            penlet.activateApp(2, new Object[] { new RegionCollection("line"), Integer.valueOf(LINE_OFFSET),
                    new LineSegment(LINE_X1, LINE_Y, LINE_X2, LINE_Y), page });
        }
        else if(event.equals("write"))
            write(rest);
        else if(event.equals("tap") || event.equals("hold"))
        {
            context.active = true;
            Region region = new Region(Integer.decode(rest).intValue(), 0, false, false);
            long when = now();
            Object[] listeners = context.penTipListeners.toArray();
            for(int i = 0; i < listeners.length; i++)
                ((PenTipListener)listeners[i]).penDown(when, region, page);
            if(event.equals("hold"))
                Thread.sleep(1100);
            for(int i = 0; i < listeners.length; i++)
                ((PenTipListener)listeners[i]).penUp(now(), region, page);
            stroke(when, region);
        }
        else if(event.equals("page"))
        {
            page = new PageInstance(Integer.parseInt(rest));
            penX = LINE_X1;
            penY = 200;
            Object[] listeners = context.paperListeners.toArray();
            for(int i = 0; i < listeners.length; i++)
                ((PaperListener)listeners[i]).onNewPage(page);
        }
        else if(event.equals("menu"))
        {
            String[] keys = { "left", "right", "up", "down" };
            int[] ids = { MenuEvent.LEFT, MenuEvent.RIGHT, MenuEvent.UP, MenuEvent.DOWN };
            for(int i = 0; i < keys.length; i++)
            {
                if(keys[i].equals(rest))
                {
                    boolean handled = ((MenuEventListener)penlet).handleMenuEvent(new MenuEvent(ids[i]));
                    System.out.println("[menu] " + rest + (handled ? " handled" : " not handled"));
                }
            }
        }
        else if(event.equals("request"))
            request(new StringTokenizer(rest));
        else if(event.equals("wait"))
            Thread.sleep(Long.parseLong(rest));
        else if(event.equals("deactivate"))
        {
            context.active = false;
            penlet.deactivateApp(0);
        }
        else if(event.length() > 0)
            System.out.println("[runner] unknown event: " + line);
    }

    /** One stroke a character, on open paper, while the penlet takes them. */
    private void write(String text)
    {
        for(int i = 0; i < text.length(); i++)
        {
            if(!context.active)
            {
                System.out.println("[state] no active penlet: writing dropped");
                return;
            }
            if(!penlet.canProcessOpenPaperEvents())
            {
                context.active = false;
                penlet.deactivateApp(0);
                System.out.println("[state] penlet refused open paper: deactivated");
                return;
            }
            long when = now();
            StrokeStorage.addStroke(page, when, new Rectangle(penX, penY - CHAR_HEIGHT, CHAR_WIDTH, CHAR_HEIGHT), text.charAt(i));
            penX += CHAR_STEP;
            stroke(when, new Region(0, 0, false, false));
        }
        penX += CHAR_STEP;
    }

    private void stroke(long when, Region region)
    {
        Object[] listeners = context.strokeListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((StrokeListener)listeners[i]).strokeCreated(when, region, page);
    }

    /** Numbers go as ints and words as UTF strings; the reply is printed decoded. */
    private void request(StringTokenizer words) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String operation = words.nextToken();
        out.writeUTF(operation);
        while(words.hasMoreTokens())
        {
            String word = words.nextToken();
            try
            {
                out.writeInt(Integer.decode(word).intValue());
            }
            catch(NumberFormatException e)
            {
                out.writeUTF(word);
            }
        }
        byte[] reply = ((RequestListener)penlet).onRequest(bytes.toByteArray());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
        StringBuffer text = new StringBuffer();
        if(reply.length == 0)
            text.append("(empty)");
        else if(operation.equals("cmdlist"))
        {
            int count = in.readInt();
            text.append(count);
            for(int i = 0; i < count; i++)
                text.append(i == 0 ? ": " : ", ").append(in.readUTF());
        }
        else
            text.append('"').append(in.readUTF()).append('"');
        System.out.println("[reply] " + operation + " " + text);
    }
}
