/* Stand-in for the pen's runtime: the context that the host hands a penlet. Installed penlets' commands
 * are read from the file named by the system property pen.commands (stubs/penlets.txt), one a line:
 * class, command, then its args; a command's id is its position there. */
package com.belravan.runtime;

import com.belravan.afp.PageInstance;
import com.belravan.configuration.SystemConfig;
import com.belravan.display.Display;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.StrokeListener;
import com.belravan.i18n.Locale;
import com.belravan.i18n.ResourceBundle;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.RegionCollection;
import com.belravan.quickcommand.CommandRef;
import com.belravan.quickcommand.QuickCommandContext;
import com.belravan.storage.PenletStorage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostContext implements QuickCommandContext
{
    private final Penlet        penlet;
    private final Display       display         = new Display();
    private final PenletStorage storage         = new PenletStorage(SystemConfig.getInstance().getStorageFolder());
    private final Hashtable     pageRegions     = new Hashtable();
    private Vector              commands        = readCommands();

    final Vector                penTipListeners = new Vector();
    final Vector                paperListeners  = new Vector();
    final Vector                strokeListeners = new Vector();

    /** Whether the penlet is the active one, which gets open-paper strokes. */
    volatile boolean            active          = false;

    HostContext(Penlet penlet)
    {
        this.penlet = penlet;
    }

    private static Vector readCommands()
    {
        Vector refs = new Vector();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(System.getProperty("pen.commands", "stubs/penlets.txt")));
            for(String line = in.readLine(); line != null; line = in.readLine())
            {
                StringTokenizer words = new StringTokenizer(line);
                if(words.countTokens() < 2 || line.trim().startsWith("#"))
                    continue;
                String className = words.nextToken();
                String commandName = words.nextToken();
                String[] args = new String[words.countTokens()];
                for(int i = 0; i < args.length; i++)
                    args[i] = words.nextToken();
                refs.addElement(new CommandRef(className, commandName, args));
            }
            in.close();
        }
        catch(IOException e)
        {
            System.out.println("[runner] no installed commands: " + e.getMessage());
        }
        return refs;
    }

    public void notifyStateChange(boolean active)
    {
        this.active = active;
        System.out.println("[state] " + (active ? "active" : "inactive"));
    }

    public PenletStorage getInternalPenletStorage()
    {
        return storage;
    }

    public ResourceBundle getResourceBundle(Locale locale)
    {
        return new ResourceBundle(penlet.getClass(), locale);
    }

    public Display getDisplay()
    {
        return display;
    }

    public void addPenTipListener(PenTipListener listener)
    {
        penTipListeners.addElement(listener);
    }

    public void addPaperListener(PaperListener listener)
    {
        paperListeners.addElement(listener);
    }

    public void addStrokeListener(StrokeListener listener)
    {
        strokeListeners.addElement(listener);
    }

    public void removeStrokeListener(StrokeListener listener)
    {
        strokeListeners.removeElement(listener);
    }

    public synchronized RegionCollection getRegionCollection(PageInstance page)
    {
        Integer address = Integer.valueOf(page.getPageAddress());
        RegionCollection regions = (RegionCollection)pageRegions.get(address);
        if(regions == null)
        {
            regions = new RegionCollection("page " + address);
            pageRegions.put(address, regions);
        }
        return regions;
    }

    /** No other penlet runs here: the request is printed. */
    public void sendServiceRequest(String className, byte[] request)
    {
        String operation = "";
        try
        {
            operation = new DataInputStream(new ByteArrayInputStream(request)).readUTF();
        }
        catch(IOException e)
        {}
        System.out.println("[service] " + className + " " + operation);
    }

    public CommandRef[] getAllPenletCommands(Locale locale, String[] builtinVerbs, String[] builtinParents)
    {
        commands = readCommands();
        CommandRef[] refs = new CommandRef[commands.size()];
        commands.copyInto(refs);
        return refs;
    }

    public CommandRef getCommand(String className, String commandName)
    {
        for(int i = 0; i < commands.size(); i++)
        {
            CommandRef ref = (CommandRef)commands.elementAt(i);
            if(ref.getClassName().equals(className) && ref.getCommandName().equals(commandName))
                return ref;
        }
        return null;
    }

    public int getCommandRefId(CommandRef ref)
    {
        return commands.indexOf(ref);
    }

    public String[] getCommandRefArgs(CommandRef ref)
    {
        return ref.getArgs();
    }

    public void addTapAround(int commandRefId)
    {
        System.out.println("[tap-around] " + commandRefId);
    }

    /** The system's main menu takes over from the penlet. */
    public void makeMainMenuActive(boolean active)
    {
        this.active = false;
        System.out.println("[menu] main menu active");
    }

    public String getMainMenuText()
    {
        return "Main Menu";
    }

    public void cancelSnapbackJob()
    {
        System.out.println("[snapback] cancelled");
    }
}
