/*
 * Dispatches quick commands written or tapped on paper. Localised built-in verbs and commands
 * published by other penlets are registered by name, and printed regions carry numeric area IDs
 * that decode back to a command. Pen-down, pen-up, stroke and request events resolve an area ID
 * through translateAreaID and getCommand(int), and launch swaps in a new Session that shows the
 * name and runs the command. Named penlet commands become saved commands, persisted to a main file
 * and a backup file, while shortcut buttons map to area IDs stored in a property file. initApp
 * builds the verb tables, UI and tap-and-hold handler that the event methods read, and it
 * registers the listeners after building most of them.
 */
package com.belravan.activeverb;

import com.belravan.activeverb.command.AudioCommand;
import com.belravan.activeverb.command.BatteryCommand;
import com.belravan.activeverb.command.CalcCommand;
import com.belravan.activeverb.command.DateCommand;
import com.belravan.activeverb.command.PlayCommand;
import com.belravan.activeverb.command.StorageCommand;
import com.belravan.activeverb.command.TimeCommand;
import com.belravan.activeverb.command.VersionCommand;
import com.belravan.afp.Document;
import com.belravan.afp.PageInstance;
import com.belravan.afp.PropertyCollection;
import com.belravan.configuration.SystemConfig;
import com.belravan.display.BrowseList;
import com.belravan.display.Display;
import com.belravan.display.Image;
import com.belravan.display.Transition;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.RequestListener;
import com.belravan.event.StrokeListener;
import com.belravan.ext.util.Log;
import com.belravan.geom.LineSegment;
import com.belravan.geom.Point;
import com.belravan.geom.Polygon;
import com.belravan.geom.Rectangle;
import com.belravan.geom.Shape;
import com.belravan.i18n.Locale;
import com.belravan.i18n.ResourceBundle;
import com.belravan.i18n.TextResource;
import com.belravan.icr.ICRContext;
import com.belravan.net.TransportService;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletContext;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.penlet.Region;
import com.belravan.penlet.RegionCollection;
import com.belravan.penlet.verb.Command;
import com.belravan.quickcommand.CommandRef;
import com.belravan.quickcommand.QuickCommandContext;
import com.belravan.storage.PenletStorage;
import com.belravan.storage.StrokeStorage;
import com.belravan.ui.MediaPlayer;
import com.belravan.ui.ScrollLabel;
import com.belravan.util.TapAndHoldGesture;
import com.belravan.util.Timer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ActiveVerb (QuickCommands) Penlet.
 */
public class ActiveVerbPenlet extends Penlet implements PenTipListener, MenuEventListener, StrokeListener, PaperListener, RequestListener,
        LaunchLine.CancelHandler
{

    /**
     * Target of the stoprecord service request that HomeButtonCommand sends.
     */
    private static final String PAPER_REPLAY_CLASSNAME           = "com.belravan.paperreplay.PaperReplay";
    /**
     * Class whose sync command becomes the default for shortcut button 1 when nothing is assigned
     * to it.
     */
    private static final String SYSTEMPENLET_CLASSNAME           = "com.belravan.runtime.SystemPenlet";
    /**
     * Class whose pairing command becomes the default for shortcut button 3 when nothing is
     * assigned to it.
     */
    private static final String PADPENPENLET_CLASSNAME           = "padpen.belravan.com.PadPen";

    /**
     * Command names looked up for the default shortcut commands; the pairing name is also passed
     * as that command's only argument.
     */
    private static final String SYNC_COMMANDNAME                 = "sync";
    private static final String PAIR_COMMANDNAME                 = "pairing";

    /*
     * Resource keys of the built-in commands
     */

    private static final String VERB_CALC                        = "qc.command.calc";
    /**
     * initApp reads each of these keys from the resource bundle, and reads the same key with
     * ".parent" appended for the verb's parent menu. No name is read for the play command, which
     * keeps index 8 empty.
     */
    private static final String VERB_POWER                       = "qc.command.battery";
    private static final String VERB_MEMORY                      = "qc.command.storage";
    private static final String VERB_DATE                        = "qc.command.date";
    private static final String VERB_TIME                        = "qc.command.time";
    private static final String VERB_VERSION                     = "qc.command.version";
    private static final String VERB_AUDIO                       = "qc.command.audio";
    private static final String VERB_PLAY                        = "qc.command.play";

    /**
     * Built-in verb names, localised in initApp. The array index is the verb's area ID, so the
     * order must match DEFAULT_BUILT_IN_VERBS_CLASS and the builtinParents slots. Index 5 is an empty
     * placeholder that is never registered. Index 8 has no name, so its command can be reached by
     * area ID but never by writing.
     */
    private static String[]     DEFAULT_BUILT_IN_VERBS           = null;

    private static final String BUILT_IN_VERBS_PACKAGE           = "com.belravan.activeverb.command.";

    /**
     * Title icon for the ready list, and the clip played when a held shortcut button starts setup.
     */
    private static final String TITLE_IMAGE                      = "/images/SL_MainMenu_Title.arw";
    private static final String SELECT_AUDIO                     = "/audio/SL_Select.wav";

    /**
     * Each height-map column covers 1 << 5 = 32 units of width; registerArea shifts column indexes
     * left by this amount to get x coordinates.
     */
    public static final int     HEIGHT_MAP_SHIFT                 = 5;
    public static final int     HEIGHT_MAP_LEFT_BUFFER           = 26;
    public static final int     HEIGHT_MAP_TOP_BUFFER            = 26;
    public static final int     HEIGHT_MAP_RIGHT_BUFFER          = 26;

    /* all commands beyond the built ins */
    private static final int    MAX_DEFAULT_VERBS                = 1000;

    /**
     * Area IDs with this bit set name a saved command, whose index in savedCommands is the low 14
     * bits (mask 0x3fff, so up to 16383). IDs 0 to 8 index the built-in commands, and IDs from
     * MAX_DEFAULT_VERBS (1000) up to this bit are 1000 plus a penlet command reference ID.
     */
    private static final int    SAVED_COMMAND_FLAG               = 0x8000;
    private static final int    SAVED_COMMAND_MASK               = 0x3fff;

    /**
     * Shortcut IDs set both top bits, so they also pass the saved-bit test; getCommand(int) and
     * launch check for this full pattern before treating an ID as saved. The low 14 bits are the
     * button number.
     */
    private static final int    SHORTCUT_COMMAND_FLAG            = 0xc000;
    private static final int    SHORTCUT_COMMAND_MASK            = 0x3fff;

    /**
     * Button 0 is the home button, which penDown handles with single and double taps instead of
     * tap and hold.
     */
    private static final int    HOME_BUTTON_ID                   = SHORTCUT_COMMAND_FLAG;

    /**
     * Buttons 1 to 3 are the shortcut buttons; penDown starts tap and hold for any shortcut ID at
     * or above button 1.
     */
    private static final int    SHORTCUT1_BUTTON_ID              = SHORTCUT_COMMAND_FLAG + 1;

    private static final int    SHORTCUT2_BUTTON_ID              = SHORTCUT_COMMAND_FLAG + 2;
    private static final int    SHORTCUT3_BUTTON_ID              = SHORTCUT_COMMAND_FLAG + 3;

    /**
     * Name of Saved Commands File.
     */
    private static final String SAVED_COMMAND_FILE               = "saved.bin";

    /**
     * Name of Backup Saved Commands File.
     */
    private static final String SAVED_COMMAND_FILE_BACKUP        = "saved.backup.bin";

    /**
     * Saved Command File file magic.
     */
    private static final int    SAVED_COMMAND_FILE_MAGIC         = 0x67452301;

    /**
     * Saved Command File current version number.
     */
    private static final int    SAVED_COMMAND_FILE_VERSION       = 1;

    /**
     * Loaded from resources in initApp and shown by the tap-and-hold tick when a held shortcut
     * button starts setup.
     */
    static String               SETUP_SHORTCUT_TEXT              = null;

    /**
     * Shown by ShortcutButtonCommand when a shortcut button with no assigned command is launched.
     */
    static String               SHORTCUT_ASSIGN_PROMPT           = null;

    /**
     * Loaded from resources in initApp together with the two prompts above.
     */
    static String               SHORTCUT_ASSIGNED_CONFIRM        = null;

    /**
     * The current session
     */
    private Session           session                          = null;
    
    /**
     * The shortcut setup session if any
     */
    Session setupSession = null;

    /**
     * The error/response output label
     */
    ScrollLabel                 textOutputUI                     = null;

    /**
     * The error/response speech output player.
     */
    MediaPlayer                 mediaPlayerUI                    = null;

    /**
     * The penlet display
     */
    Display display;

    /**
     * Maps verbs to commands.
     */
    Hashtable commandMap;

    /**
     * Available verbs
     */
    Vector verbList;

    /**
     * User added verbs
     */
    Vector dynamicVerbs;

    /**
     * Command Wait Time in milliseconds
     */
    long                        commandWaitTime                  = 5000;

    /**
     * The Time-Elapsed Time in milliseconds
     */
    long                        commandTETime                    = 2000;

    /**
     * The Ready UI.
     */
    BrowseList                  readyUI;

    /**
     * The Ready UI model.
     */
    Vector                      readyModel;

    /**
     * If true, then play the number audio when writing the number.
     */
    boolean                     playAudioForNumber               = false;

    /**
     * Passed to every Session and to the penlet command lookup in loadVerbs, so all recognised
     * writing and names share one language.
     */
    Locale                      locale                           = null;

    /**
     * The current Penlet pageInstance.
     */
    PageInstance                pageInstance                     = null;

    /**
     * The Mutex for doing tap & hold.
     */
    private final Object        tapAndHoldMutex                  = new Object();

    /**
     * Handles tap & hold for the shortcut buttons.
     */
    TapAndHoldGesture           tapAndHold;

    /**
     * If true, then the next stroke should be considered to be a double tap.
     */
    boolean                     readyForDoubleTap                = false;

    /**
     * True when penDown thread is sleeping.
     */
    boolean                     penDowning                       = false;

    /**
     * Guards penDowning, so that a pen-down arriving while a launch is scheduled is dropped rather
     * than scheduling a second launch.
     */
    Object                      penDowningMutex                  = new Object();

    /**
     * True while a quick command is being processed.
     */
    boolean                     processingQC                     = false;

    /*
     * Saved Commands. The saved commands that can be called up by writing the
     * command name.
     */
    Vector                      savedCommands                    = new Vector();

    /*
     * Match states
     */
    static final byte           NO_TEXT                          = 0;
    /**
     * Results of getMatch: NO_TEXT for an empty string, COMPLETE_MATCH for a known verb,
     * PARTIAL_MATCH when some verb starts with the text, NO_MATCH otherwise.
     */
    static final byte           NO_MATCH                         = 1;
    static final byte           PARTIAL_MATCH                    = 2;
    static final byte           COMPLETE_MATCH                   = 3;

    /**
     * builtin is DEFAULT_BUILT_IN_VERBS without the index 5 placeholder. builtinParents holds the
     * parent menu name for each built-in verb.
     */
    private static String[]     builtin                          = null;
    /**
     * Filled in initApp with one parent menu name per index: the .parent resource if present,
     * otherwise QuickCalc for index 0 and Status for the rest.
     */
    private static String[]     builtinParents                   = null;
    /**
     * Command objects indexed by area ID 0 to 8; getCommand(int) returns them directly. Index 5 is
     * null, and index 8 holds the play command.
     */
    private static Command[]    DEFAULT_BUILT_IN_VERBS_CLASS     = null;

    /**
     * Pen Tip down timestamp.
     */
    long                        prePenDownTime                   = 0;

    /**
     * @see com.belravan.event.RequestListener#onRequest(byte[])
     */
    public byte[] onRequest(byte[] request)
    {
        // A request is a UTF operation name followed by its arguments. A reply is either empty, a
        // raw stream (cmdlist), or one UTF string wrapped at the end. A request that throws or
        // leaves result null gets an empty array.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        String result = null;
        try
        {
            String operation = in.readUTF();

            if(operation.equals("lookup"))
            {
                String commandName = in.readUTF();
                int areaID = in.readInt();
                // A lookup from a launch line names a saved-command index, so the saved bit is
                // added and translateAreaID passes it through unchanged; other lookups pass an
                // encoded or plain area ID.
                if(commandName.equals("launchline"))
                    areaID |= SAVED_COMMAND_FLAG;

                Command cmd = getCommand(translateAreaID(areaID));
                if(cmd != null)
                {
                    // Penlet commands answer with their command reference ID as text and other
                    // commands with "-1"; an unknown area leaves result null, so the caller gets
                    // an empty array.
                    if(cmd instanceof AppCommand)
                    {
                        result = String.valueOf(((QuickCommandContext)context).getCommandRefId(((AppCommand)cmd).ref));
                    }
                    else
                        result = "-1";
                }
            }
            else if(operation.equals("group"))
            {
                int id = in.readInt();
                StringBuffer buf = new StringBuffer();
                // Collects the savedCommands indexes whose command reference ID equals id, comma
                // separated: matches at 0 and 3 give "0,3". No match still replies with a
                // UTF-encoded empty string, unlike the empty array returned for a null result.
                for(int i = 0; i < savedCommands.size(); i++)
                {
                    if(((SavedCommand)savedCommands.elementAt(i)).instanceId == id)
                    {
                        if(buf.length() != 0)
                            buf.append(",");
                        buf.append(i);
                    }
                }

                result = buf.toString();
            }
            else if(operation.equals("launch"))
            {
                // The integer is a saved-command index; the saved bit makes translateAreaID pass
                // it through, and the reply is empty.
                launch(translateAreaID(in.readInt() | SAVED_COMMAND_FLAG));
            }
            else if(operation.equals("reload"))
            {
                System.out.println("Reloading Quick Launch list");

                try
                {
                    // clean out all cache files
                    PenletStorage storage = context.getInternalPenletStorage();
                    // Every *.cache file found is deleted; any failure while listing or deleting
                    // is swallowed so the verb reload below still runs.
                    Enumeration e = storage.list("", "*.cache", true);
                    while(e.hasMoreElements())
                    {
                        String filename = (String)e.nextElement();
                        storage.delete(filename);
                        System.out.println("  QC: Deleted " + filename);
                    }
                }
                catch(Exception ex)
                {}

                // Rebuilds commandMap, verbList and dynamicVerbs from scratch but leaves
                // savedCommands untouched, so existing saved indexes keep their meaning.
                loadVerbs();
            }
            else if(operation.equals("cmdlist"))
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bos);
                
                // Reply layout is an int count followed by one UTF string per verb in verbList
                // order, returned directly instead of through the UTF wrapper at the end.
                out.writeInt(verbList.size());

                for(int i = 0; i < verbList.size(); i++)
                {
                    out.writeUTF((String)verbList.elementAt(i));                       
                }
                out.flush();
                return bos.toByteArray();
            }
            else if(operation.equals("assign"))
            {
                // The arguments are a button ID and a verb name; saveShortcut may append a saved
                // command as a side effect.
                saveShortcut(in.readInt(), in.readUTF());
                
                return new byte[0];
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        if(result == null)
        {
            return new byte[0];
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try
        {
            // The reply is the result string with DataOutputStream's two-byte length prefix.
            dos.writeUTF(result);
        }
        catch(Exception e)
        {}

        return out.toByteArray();
    }

    /**
     * @see LaunchLine.CancelHandler#cancelLaunchLine()
     */
    public void cancelLaunchLine()
    {
        // Reached through the CancelHandler interface; activateApp passes this penlet to each
        // LaunchLine it creates.
        context.notifyStateChange(false);

    }

    /**
     * Create the ActiveVerbPenlet.
     */
    public ActiveVerbPenlet()
    {
        // Routes the static Log helper to this penlet's logger before anything else logs.
        Log.setLogger(this.logger);

        // The tables start empty here; initApp fills them through loadVerbs.
        commandMap = new Hashtable();
        verbList = new Vector();
        dynamicVerbs = new Vector();
    }

    /**
     * Register a verb <tt>verb</tt> for Command <tt>command</tt>.
     */
    public void registerVerb(String verb, Command command)
    {
        // Empty names and null commands are dropped silently, which keeps the empty built-in slots
        // out of the map.
        if(verb == null || verb.length() == 0)
            return;

        if(command == null)
        {
            return;
        }

        // The first registration of a name, in any letter case, wins. Built-ins are registered
        // before penlet commands, so a penlet command with the same name as a built-in is ignored.
        // Map keys are lower-cased so that lookups ignore case.
        if(!commandMap.containsKey(verb.toLowerCase()))
        {
            commandMap.put(verb.toLowerCase(), command);

            verbList.addElement(verb);
        }
    }

    /**
     * @see #destroyApp
     */
    public synchronized void activateApp(int mode, Object args[])
    {
        // Only mode 2 starts anything, but every mode clears the page and the processing flag
        // first.
        Log.info("activateApp");

        pageInstance = null;
        processingQC = false;

        if(mode == 2)
        {
            // A two-element launch request carries a saved-command index and launches it at once,
            // without a waiting session.
            if(args.length == 2 && args[0].equals("launch") && args[1] instanceof Integer)
            {
                int index = ((Integer)args[1]).intValue();
                launch(translateAreaID(index | SAVED_COMMAND_FLAG));
            }
            else
            {
                session = new Session(this, locale);

                LaunchLine ll = null;

                // Exactly four arguments of these types describe a launch line: its region
                // collection, an instance offset that registerArea adds to saved indexes, the line
                // segment and the page. Anything else starts a plain session with no launch line.
                if(args.length == 4 && args[0] instanceof RegionCollection && args[1] instanceof Integer && args[2] instanceof LineSegment
                        && args[3] instanceof PageInstance)
                {
                    TransportService.postMetric("type=LAUNCH_LINE\naction=create");
                    ll = new LaunchLine((LineSegment)args[2], this);
                    ll.regionCollection = (RegionCollection)args[0];
                    ll.instanceOffset = ((Integer)args[1]).intValue();
                    ll.pageInstance = (PageInstance)args[3];
                    ll.ss = new StrokeStorage(ll.pageInstance);

                    mediaPlayerUI.play("/audio/SL_Num.wav");
                }
                // A null command with -1 starts a session that waits for input, on the launch line
                // when one was built.
                session.start(null, ll, -1);
            }

        }

    }

    /**
     * @see #initApp
     */
    public synchronized void deactivateApp(int mode)
    {
        Log.info("deactivateApp");

        // Stops any open session and drops it, so canProcessOpenPaperEvents reports false until a
        // new session starts.
        if(session != null && !session.isClosed())
            session.stop();
        session = null;
        processingQC = false;
    }

    /**
     * @see #initApp
     */
    public void destroyApp() throws PenletStateChangeException
    {
    }

    /**
     * The menu event handler.
     */
    public boolean handleMenuEvent(MenuEvent evt)
    {
        // With no session, menu events are reported as not handled.
        return session != null ? session.handleMenuEvent(evt) : false;
    }

    /**
     * Rebuilds all verb tables, so it needs DEFAULT_BUILT_IN_VERBS, builtinParents and
     * DEFAULT_BUILT_IN_VERBS_CLASS already set by initApp. The nine built-in slots give builtin
     * and parents eight entries each.
     */
    private void loadVerbs()
    {
        commandMap = new Hashtable();
        verbList = new Vector();
        dynamicVerbs = new Vector();

        builtin = new String[DEFAULT_BUILT_IN_VERBS.length - 1];
        String[] parents = new String[builtin.length];

        
        int j = 0;
        for(int i = 0; i < DEFAULT_BUILT_IN_VERBS.length; i++)
        {
            // Both loops skip index 5 so that j walks builtin and parents while i walks the full
            // arrays. builtin[j], parents[j] and DEFAULT_BUILT_IN_VERBS_CLASS[i] then refer to the
            // same verb.
            if(i == 5)
                continue;
            parents[j] = builtinParents[i];
            builtin[j++] = DEFAULT_BUILT_IN_VERBS[i];
        }

        // Now get available commands, and their parents
        CommandRef drefs[] = ((QuickCommandContext)context).getAllPenletCommands(locale, builtin, parents);

        
        // Built-ins register before the penlet commands returned by the context, so built-in names
        // win any clash in registerVerb. builtin[7] holds the empty index 8 name, which
        // registerVerb drops, so the play command gets no map entry.
        j = 0;
        
        for(int i = 0; i < DEFAULT_BUILT_IN_VERBS.length; i++)
        {
            if(i == 5)
                continue;
            registerVerb(builtin[j++], DEFAULT_BUILT_IN_VERBS_CLASS[i]);
        }

        for(int i = 0; i < drefs.length; i++)
        {
            registerVerb(drefs[i].getCommandName(), new AppCommand(drefs[i], null));
            // Every penlet command name is recorded here, including names that registerVerb
            // dropped as duplicates.
            dynamicVerbs.addElement(drefs[i].getCommandName());
        }

    }

    /**
     * Set up the locale, built-in verbs, UI and listeners.
     */
    public void initApp() throws PenletStateChangeException
    {
        // The locale falls back to US English when handwriting recognition does not support the
        // system locale, so the bundle below and every later session use a supported one.
        if(ICRContext.isLocaleSupported(SystemConfig.getInstance().getLocale()))
            locale = SystemConfig.getInstance().getLocale();
        else
            locale = Locale.EN_US;

        
        ResourceBundle bundle = context.getResourceBundle(locale);
        try
        {
            // If any getTextResource call here yields null, getText throws NullPointerException
            // and the whole array falls back to English names. Slots 5 and 8 stay empty in both
            // arrays.
            DEFAULT_BUILT_IN_VERBS = new String[] {
                    bundle.getTextResource(VERB_CALC).getText(),
                    bundle.getTextResource(VERB_DATE).getText(),
                    bundle.getTextResource(VERB_TIME).getText(),
                    bundle.getTextResource(VERB_POWER).getText(),
                    bundle.getTextResource(VERB_MEMORY).getText(),
                    "",
                    bundle.getTextResource(VERB_VERSION).getText(),
                    bundle.getTextResource(VERB_AUDIO).getText(),
                    ""
            };
        }
        catch(NullPointerException npe)
        {
            DEFAULT_BUILT_IN_VERBS = new String[] {
                    "Calc",
                    "date",
                    "time",
                    "battery",
                    "storage",
                    "",
                    "version",
                    "audio",
                    ""
            };
            Log.error("Built in commands were not all defined for locale: " + locale);
        }
        
        // Parents default to QuickCalc for the calculator and Status for the rest; each .parent
        // resource that exists then overrides its slot, and slots 5 and 8 keep Status.
        builtinParents = new String[DEFAULT_BUILT_IN_VERBS.length];
        builtinParents[0] = "QuickCalc";
        for(int i = 1; i < builtinParents.length; i++)
        {
            builtinParents[i] = "Status";
        }

        TextResource parentResource = bundle.getTextResource(VERB_CALC + ".parent");
        if(parentResource != null)
        {
            builtinParents[0] = parentResource.getText();
        }

        parentResource = bundle.getTextResource(VERB_DATE + ".parent");
        if(parentResource != null)
        {
            builtinParents[1] = parentResource.getText();
        }

        parentResource = bundle.getTextResource(VERB_TIME + ".parent");
        if(parentResource != null)
        {
            builtinParents[2] = parentResource.getText();
        }

        parentResource = bundle.getTextResource(VERB_POWER + ".parent");
        if(parentResource != null)
        {
            builtinParents[3] = parentResource.getText();
        }

        parentResource = bundle.getTextResource(VERB_MEMORY + ".parent");
        if(parentResource != null)
        {
            builtinParents[4] = parentResource.getText();
        }

        parentResource = bundle.getTextResource(VERB_VERSION + ".parent");
        if(parentResource != null)
        {
            builtinParents[6] = parentResource.getText();
        }

        parentResource = bundle.getTextResource(VERB_AUDIO + ".parent");
        if(parentResource != null)
        {
            builtinParents[7] = parentResource.getText();
        }

        QuickCommandContext qcCtx = (QuickCommandContext)context;
        // The order matches DEFAULT_BUILT_IN_VERBS, so each index doubles as the area ID. Index 5
        // is null, and the calculator and play commands receive the quick-command context.
        DEFAULT_BUILT_IN_VERBS_CLASS = new Command[] {
                new CalcCommand(qcCtx),
                new DateCommand(),
                new TimeCommand(),
                new BatteryCommand(),
                new StorageCommand(),
                null,
                new VersionCommand(),
                new AudioCommand(),
                new PlayCommand(qcCtx)
        };
        
        // These three resources must exist: with no null guard, a missing one throws out of
        // initApp.
        SETUP_SHORTCUT_TEXT     = bundle.getTextResource("qc.setup.shortcut.text").getText();
        SHORTCUT_ASSIGN_PROMPT  = bundle.getTextResource("qc.assign.shortcut.prompt").getText();
        SHORTCUT_ASSIGNED_CONFIRM = bundle.getTextResource("qc.shortcut.assigned.confirm").getText();
        
        // The ready list shows one blank row; its title carries the text, the main menu label
        // followed by an asterisk.
        readyModel = new Vector(1);
        readyModel.addElement(" ");
        Image titleImage = BrowseList.Title.DEFAULT_TITLE_ICON;
        try
        {
            // A missing or unreadable title image keeps the default title icon.
            titleImage = Image.createImage(getClass().getResourceAsStream(TITLE_IMAGE));
        }
        catch(IOException ioe)
        {
            // forget about it
        }
        String mainMenuLabel = ((QuickCommandContext)context).getMainMenuText();
        
        BrowseList.Title title = new BrowseList.Title(mainMenuLabel + "     *", titleImage);
        readyUI = new QCBrowseList(this, readyModel, title);
        readyUI.enableFlickScrub(false);
        
        display = getContext().getDisplay();
        textOutputUI = new ScrollLabel();
        mediaPlayerUI = MediaPlayer.newInstance(this);

        // The verb tables are built before the listeners below are registered, so pen events that
        // resolve commands find them in place.
        loadVerbs();

        playAudioForNumber = false;

        // Add tipListener
        context.addPenTipListener(this);

        // Add paperListener
        context.addPaperListener(this);

        // Register for stroke events
        context.addStrokeListener(this);

        // Load saved commands, if available
        loadSavedCommands();

        // The tick fires while a shortcut button is still held after penDown activated the
        // gesture. It shows the setup prompt and creates setupSession, which penUp then starts for
        // that button.
        tapAndHold = new TapAndHoldGesture()
        {
            protected boolean handleTick(long elapsed)
            {
                if(isActive())
                {
                    try
                    {
                        ScrollLabel textUI = new ScrollLabel();
                        textUI.draw(SETUP_SHORTCUT_TEXT, true);
                        ActiveVerbPenlet.this.getContext().getDisplay().setCurrent(textUI);
                        setupSession = new Session(ActiveVerbPenlet.this, locale);
                        mediaPlayerUI.play(SELECT_AUDIO);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        };
    }

    /**
     * Show the ready UI.
     */
    void showReadyUI()
    {
        // Sets the ready list only when another screen is current, so repeated calls don't reset
        // it.
        if(display.getCurrent() != readyUI)
        {
            display.setCurrent(readyUI);
        }

    }

    /**
     * Return the match or hint for the words 'words'.
     */
    byte getMatch(String[] words)
    {
        // words is used both ways: words[0] holds the written text and words[1] receives the hint,
        // so the array needs at least two entries. Example: with "Date" registered, "Da" is
        // lower-cased to "da", misses the exact lookup, matches by prefix, and returns
        // PARTIAL_MATCH with words[1] = "Date" in its registered case.
        String cmd = words[0];
        words[1] = "";

        if(cmd.length() == 0)
            return NO_TEXT;

        // See if we have an exact match
        cmd = cmd.toLowerCase();

        Command found = getCommand(cmd);
        if(found != null)
            return COMPLETE_MATCH;

        // Otherwise the first verb in verbList order that starts with the text is the hint.
        for(int i = 0; i < verbList.size(); i++)
        {
            // Scanning follows registration order, so a built-in is hinted before a penlet command
            // that shares the prefix.
            String verb = (String)verbList.elementAt(i);
            String lverb = verb.toLowerCase();

            if(lverb.equals(cmd))
                return COMPLETE_MATCH;

            if(lverb.startsWith(cmd))
            {
                if(words.length > 0)
                    words[1] = verb;

                return PARTIAL_MATCH;
            }
        }

        // Nothing matched.
        return NO_MATCH;
    }

    /**
     * Return the Command associated with name 'name'. If not found, return
     * null.
     */
    Command getCommand(String name)
    {
        // Keys were lower-cased in registerVerb, so the lookup ignores case; a null name throws
        // NullPointerException.
        return (Command)commandMap.get(name.toLowerCase());
    }

    /**
     * Null and empty arrays count as equal, so a saved command stored with no arguments, which
     * reads back as an empty array, still matches a reference whose arguments are null. Otherwise
     * the lengths must match and each element must match with equals.
     */
    boolean equal(String[] m, String[] args)
    {
        if(m == null || m.length == 0)
            m = null;

        if(args == null || args.length == 0)
            args = null;

        if(m == null && args == null)
            return true;

        if(m == null)
            return false;
        if(args == null)
            return false;
        if(m.length != args.length)
            return false;

        for(int i = 0; i < m.length; i++)
        {
            if(!m[i].equals(args[i]))
                return false;
        }

        return true;
    }

    /**
     * Appends to savedCommands rather than replacing it, and returns true only when the file
     * exists and every entry was read. A bad magic is only logged, and the version is read but the
     * version 1 layout is used regardless. On an exception the entries already read stay in the
     * list.
     */
    boolean internalLoadSavedCommands(String filename)
    {
        PenletStorage storage = context.getInternalPenletStorage();
        InputStream in = null;
        try
        {
            if(storage.exists(filename))
            {
                in = storage.openInputStream(filename);
                DataInputStream dataIn = new DataInputStream(in);
    
                // Register Saved Commands
                int magic = dataIn.readInt();
                if(magic != SAVED_COMMAND_FILE_MAGIC)
                    Log.error("Saved Command file has bad magic: " + magic);
    
                int version = dataIn.readInt();
    
                int count = dataIn.readInt();
    
                for(int i = 0; i < count; i++)
                {
                    SavedCommand cmd = SavedCommand.loadVersion1(dataIn);
                    savedCommands.addElement(cmd);
                }
    
                // Closing the data stream also closes in; the catch below closes in only on
                // failure.
                dataIn.close();
    
                return true;
            }
            else
            {
                Log.info("Could not find Saved Commands: " + filename);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            try
            {
                if(in != null)
                    in.close();
            }
            catch(IOException ioe)
            {}
        }

        return false;
    }

    /**
     * Button IDs key the entries in shortcuts.xml. A missing or non-numeric value returns -1,
     * which getCommand(int) replaces with a default command for buttons 1 and 3.
     */
    int loadShortcut(long buttonId)
    {
        PropertyCollection props = PropertyCollection.getInstance(context, "shortcuts.xml", true);
        int areaId = -1;
        try
        {
            areaId = Integer.parseInt(props.getProperty(buttonId));
        }
        catch(Exception e)
        {}

        return areaId;
    }

    /**
     * Stores the name's area ID as text, turning the calculator's 999 back into its index 0, so
     * stored IDs are plain built-in indexes or saved IDs. A penlet command name may append a new
     * saved command, and an unknown name stores -1.
     */
    void saveShortcut(long buttonId, String name)
    {
        PropertyCollection props = PropertyCollection.getInstance(context, "shortcuts.xml", true);

        int areaId = getAreaID(name);

        if(areaId == 999)
            areaId = 0;

        props.setProperty(buttonId, "" + areaId);
    }

    /**
     * If the main file is missing or unreadable, the backup is tried, and a backup that loads is
     * written back over the main file. If neither file exists, the list stays empty.
     */
    void loadSavedCommands()
    {
        long start = SystemConfig.getInternalTime();
        if(!internalLoadSavedCommands(SAVED_COMMAND_FILE))
        {
            // Fall back to back up file. Entries read before the main file failed are dropped, so
            // the backup's keep their indexes.
            Log.info("Loading back up Saved Commands");
            savedCommands.removeAllElements();
            if(internalLoadSavedCommands(SAVED_COMMAND_FILE_BACKUP))
            {
                internalStoreSavedCommands(SAVED_COMMAND_FILE);
            }
        }

        Log.info("Loaded " + savedCommands.size() + " Saved Commands in " + (SystemConfig.getInternalTime() - start) + "ms");
    }

    /**
     * File layout is the magic, version and count as ints, then for each entry the command
     * reference ID, the argument count and each argument as UTF. Failures are printed and
     * swallowed, so callers get no signal.
     */
    void internalStoreSavedCommands(String filename)
    {

        PenletStorage storage = context.getInternalPenletStorage();
        OutputStream stream = null;

        try
        {
            stream = storage.openOutputStream(filename);
            DataOutputStream out = new DataOutputStream(stream);

            out.writeInt(SAVED_COMMAND_FILE_MAGIC);
            out.writeInt(SAVED_COMMAND_FILE_VERSION);
            out.writeInt(savedCommands.size());

            for(int i = 0; i < savedCommands.size(); i++)
            {
                SavedCommand cmd = (SavedCommand)savedCommands.elementAt(i);
                cmd.saveVersion1(out);
            }

            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            try
            {
                if(stream != null)
                    stream.close();
            }
            catch(IOException ioe)
            {}
        }

    }

    /**
     * Writes the same list to the main file and then the backup file, which gives
     * loadSavedCommands a second copy to fall back on.
     */
    void storeSavedCommands()
    {
        long start = SystemConfig.getInternalTime();

        // Store out Saved Commands
        internalStoreSavedCommands(SAVED_COMMAND_FILE);

        // Keep a back up copy.
        internalStoreSavedCommands(SAVED_COMMAND_FILE_BACKUP);

        Log.info("Stored " + savedCommands.size() + " Saved Commands in " + (SystemConfig.getInternalTime() - start) + "ms");
    }

    /**
     * Persists at once, so the new index is on disk before the caller encodes it into an area ID.
     * Example: with three entries the new one gets index 3, and getAreaID returns 3 | 0x8000 =
     * 32771.
     */
    int addSavedCommand(int cmdId, String[] args)
    {
        savedCommands.addElement(new SavedCommand(cmdId, args));
        storeSavedCommands();

        return savedCommands.size() - 1;
    }

    /**
     * Joins with commas and no spaces: {"a","b"} gives "a,b", an empty array gives "", and null
     * gives "null".
     */
    String toString(String[] args)
    {
        if(args == null)
            return "null";

        StringBuffer str = new StringBuffer();
        for(int i = 0; i < args.length; i++)
        {
            if(i != 0)
                str.append(',');
            str.append(args[i]);
        }

        return str.toString();
    }

    /*
     * Translate from a (possibly old) numeric index to a correct AreaID, or leave alone if AreaID
     */
    int translateAreaID(int id)
    {
        // IDs without the saved bit are decoded. A nonzero low nibble is taken as a plain index (3
        // stays 3). Otherwise the ID is a registerArea value shifted left by 4: 16 gives 1, and
        // 15984 gives 999, the calculator's encoded ID, which maps to 0. Saved and shortcut IDs
        // pass unchanged, and so does -1, since it has every bit set.
        int areaId = id;
        if((id & SAVED_COMMAND_FLAG) == 0)
        {                
            areaId = (id & 0x0f);
            if(areaId == 0)
            {
                areaId = (id >> 4);
                if(areaId == 999)
                    areaId = 0;
            }
        }
        
        return areaId;
    }

    /**
     * Get the Command for area ID
     */
    Command getCommand(int areaId)
    {
        // Area IDs 0 to 8 return the built-in command directly; index 5 returns null without
        // logging.
        if(areaId >= 0 && areaId < DEFAULT_BUILT_IN_VERBS_CLASS.length)
        {
            return DEFAULT_BUILT_IN_VERBS_CLASS[areaId];
        }

        // Below the saved bit, IDs from 1000 name a penlet command as 1000 plus its reference ID,
        // found by scanning every map entry, so 1042 looks for reference ID 42. IDs 9 to 999 and
        // negative IDs fall through to the error log.
        if(areaId < SAVED_COMMAND_FLAG)
        {
            int id = areaId - MAX_DEFAULT_VERBS;
            if(id >= 0)
            {
                // See if it's a dynamic verb
                Enumeration e = commandMap.elements();

                while(e.hasMoreElements())
                {
                    Command cmd = (Command)e.nextElement();

                    if(cmd instanceof AppCommand)
                    {
                        if(((QuickCommandContext)context).getCommandRefId(((AppCommand)cmd).ref) == id)
                        {
                            return cmd;
                        }
                    }
                }
            }
        }
        else
        {
            // Shortcut IDs resolve through shortcuts.xml, and the stored ID is resolved again by
            // this method. The result is wrapped even when null, so launch can show the assign
            // prompt for an unassigned button.
            if((areaId & SHORTCUT_COMMAND_FLAG) == SHORTCUT_COMMAND_FLAG)
            {
                int buttonId = (areaId & SHORTCUT_COMMAND_MASK);
                int id = loadShortcut(buttonId);

                // An unassigned button 1 defaults to the system penlet's sync command and button 3
                // to the pairing command. These AppCommand objects are created on each call and
                // are not in commandMap.
                if(buttonId == 1 && id == -1)
                {
                    CommandRef ref = ((QuickCommandContext)context).getCommand(SYSTEMPENLET_CLASSNAME, SYNC_COMMANDNAME);
                    Command cmd = new AppCommand(ref, null);
                    return new ShortcutButtonCommand(this, cmd);
                }
                
                if(buttonId == 3 && id == -1)
                {
                    CommandRef ref = ((QuickCommandContext)context).getCommand(PADPENPENLET_CLASSNAME, PAIR_COMMANDNAME);
                    Command cmd = new AppCommand(ref, new Object[] { PAIR_COMMANDNAME });
                    return new ShortcutButtonCommand(this, cmd);
                }
                
                Command cmd = getCommand(id);
                
                return new ShortcutButtonCommand(this, cmd);
            }
            else
            {
                // A saved ID resolves to the registered penlet command with the same reference ID
                // and equal arguments; an index in range with no such command falls through to the
                // error log.
                int id = areaId & SAVED_COMMAND_MASK;

                if(id < savedCommands.size())
                {
                    SavedCommand cmd = (SavedCommand)savedCommands.elementAt(id);

                    Enumeration e = commandMap.elements();

                    while(e.hasMoreElements())
                    {
                        Command obj = (Command)e.nextElement();
                        if(obj instanceof AppCommand)
                        {
                            int objId = ((QuickCommandContext)context).getCommandRefId(((AppCommand)obj).ref);
                            String objArgs[] = ((QuickCommandContext)context).getCommandRefArgs(((AppCommand)obj).ref);

                            if(objId == cmd.instanceId && equal(objArgs, cmd.args))
                            {
                                return obj;
                            }
                        }
                    }
                }
                else
                {
                    Log.error("Saved command index (" + id + ") does not exist");
                }
            }
        }

        Log.error("Could not find areaId (" + areaId + ")");
        return null;
    }

    /**
     * Get the id for name.
     */
    int getAreaID(String name)
    {
        // Encodes a verb name as an area ID. Built-in names match case-insensitively by index, and
        // the calculator's 0 becomes 999 so it stays nonzero: penDown ignores area 0, and
        // translateAreaID and saveShortcut map 999 back to 0. Empty slots 5 and 8 match only an
        // empty name.
        for(int i = 0; i < DEFAULT_BUILT_IN_VERBS.length; i++)
        {
            if(DEFAULT_BUILT_IN_VERBS[i].equalsIgnoreCase(name))
            {
                if(i == 0)
                    i = 999;
                return i;
            }
        }

        // A penlet command is identified by its reference ID plus arguments. An existing saved
        // command with both is reused; otherwise one is appended and persisted, so a new entry at
        // index 2 yields 2 | 0x8000 = 32770. Other commands, and negative reference IDs, give -1.
        Command c = (Command)commandMap.get(name.toLowerCase());
        if(c instanceof AppCommand)
        {
            int id = ((QuickCommandContext)context).getCommandRefId(((AppCommand)c).ref);
            String args[] = ((QuickCommandContext)context).getCommandRefArgs(((AppCommand)c).ref);

            if(id >= 0)
            {
                for(int i = 0; i < savedCommands.size(); i++)
                {
                    SavedCommand cmd = (SavedCommand)savedCommands.elementAt(i);
                    if(cmd.instanceId == id && equal(args, cmd.args))
                    {
                        // We've already saved this command, use the same saved
                        // area id.
                        return i | SAVED_COMMAND_FLAG;
                    }
                }

                return addSavedCommand(id, args) | SAVED_COMMAND_FLAG;
            }
        }

        return -1;
    }

    /**
     * @see com.belravan.event.PaperListener#onNewPage(PageInstance)
     */
    public void onNewPage(PageInstance pageInstance)
    {
        // Kept so canProcessOpenPaperEvents can tell when writing moves off the launch line's
        // page; activateApp resets it to null.
        this.pageInstance = pageInstance;
    }

    /**
     * @see com.belravan.event.PaperListener#onNewDocument(Document, int)
     */
    public void onNewDocument(Document document, int pageAddress)
    {
        // Do Nothing.

    }

    /**
     * Bubble sort of Integer elements into ascending order in place; after pass i, the i largest
     * values sit at the end. Example: [3, 1, 2] becomes [1, 2, 3] in the first pass, which carries
     * 3 to the end.
     */
    void sortInteger(Vector v)
    {
        for(int i = 1; i < v.size(); i++)
        {
            for(int j = 0; j < v.size() - i; j++)
            {
                if(((Integer)v.elementAt(j)).intValue() > ((Integer)v.elementAt(j + 1)).intValue())
                {
                    Object tmp = v.elementAt(j);
                    v.setElementAt(v.elementAt(j + 1), j);
                    v.setElementAt(tmp, j + 1);
                }

            }

        }
    }

    /**
     * Register an area for verb.
     */
    void registerArea(PageInstance pageInstance, String verb, Rectangle rect, LaunchLine ll, Hashtable heightMap)
    {
        // getAreaID yields built-in IDs below 1000, saved IDs carrying the 0x8000 bit, or -1.
        int areaId = getAreaID(verb);

        RegionCollection regionCollection = null;

        // On a launch line, saved commands register as their index plus the line's instance
        // offset, with no flag bit, in the line's own region collection: index 2 with offset 50
        // becomes 52. The calculator's 999 is below 1000, so it takes the page branch even then.
        if(ll != null && areaId >= MAX_DEFAULT_VERBS)
        {
            areaId = (SAVED_COMMAND_MASK & areaId) + ll.instanceOffset;
            regionCollection = ll.regionCollection;
        }
        else
        {
            regionCollection = context.getRegionCollection(pageInstance);

            // Page regions shift plain built-in IDs left by 4 so that translateAreaID can decode
            // them: date's 1 becomes 16 and the calculator's 999 becomes 15984. -1 has the saved
            // bit set, so it is not shifted and fails the check further down.
            if((areaId & SAVED_COMMAND_FLAG) == 0)
                areaId <<= 4;
        }

        if(ll != null)
        {
            Shape launchableLineBB = ll.lineBB;
            Shape lineShape = new Polygon();

            int GRID_DIST = 1 << HEIGHT_MAP_SHIFT;

            Vector v = new Vector();

            Enumeration eVal = heightMap.keys();

            int verbWidth = rect.getWidth() >> HEIGHT_MAP_SHIFT;

            int prevX = 0;

            Vector sortedKeys = new Vector();

            // heightMap maps a column index to a height. Its keys are copied and sorted so the
            // outline runs left to right, and it needs at least one entry, because the corner
            // steps below read the first and last points.
            while(eVal.hasMoreElements())
            {
                sortedKeys.addElement(eVal.nextElement());
            }

            sortInteger(sortedKeys);

            Enumeration sortEVal = sortedKeys.elements();

            while(sortEVal.hasMoreElements())
            {
                Integer column = (Integer)sortEVal.nextElement();

                Integer height = (Integer)heightMap.get(column);

                if(height != null)
                {
                    // Each column adds a point at its right edge, x = column * 32 + 32. From the
                    // second column on, it also adds a point at the previous right edge with the
                    // new height, which gives a stepped outline. Example: columns 2 and 3 with
                    // heights 100 and 120 give (96,100), (96,120), (128,120).
                    int x = column.intValue() << HEIGHT_MAP_SHIFT;

                    x += GRID_DIST;

                    int y = height.intValue();

                    if(prevX != 0)
                        v.addElement(new Point(prevX, y));

                    v.addElement(new Point(x, y));

                    prevX = x;
                }

            }

            // Now simplify the list
            for(int i = 1; i + 1 < v.size(); i++)
            {
                // Removes the middle one of any three consecutive points with the same y and steps
                // i back so the new neighbour is checked, leaving only the two ends of each flat
                // run.
                Point p0 = (Point)v.elementAt(i - 1);
                Point p1 = (Point)v.elementAt(i);
                Point p2 = (Point)v.elementAt(i + 1);

                if(p0.getY() == p1.getY() && p1.getY() == p2.getY())
                {
                    v.removeElementAt(i);
                    i--;
                }

            }

            // bottom right
            v.addElement(new Point(((Point)v.elementAt(v.size() - 1)).getX(), launchableLineBB.getY(1)));
            // bottom left
            v.insertElementAt(new Point(((Point)v.elementAt(0)).getX(), launchableLineBB.getY(1)), 0);
            // close the polygon
            v.addElement(new Point(((Point)v.elementAt(0)).getX(), launchableLineBB.getY(1)));

            // Before packing, points at y B (the line box's getY(1)) are placed under the last and
            // first points, and a copy of the first closes the shape. The example above ends as
            // (96,B), (96,100), (96,120), (128,120), (128,B), (96,B). Each vertex packs x into the
            // low 16 bits and y into the high 16.
            int[] vertexArray = new int[v.size()];

            for(int i = 0; i < vertexArray.length; i++)
            {
                Point p = (Point)v.elementAt(i);

                vertexArray[i] = p.getX() | (p.getY() << 16);
            }

            lineShape.setVertexArray(vertexArray);

            // The region's x value is the horizontal centre of the verb's rectangle, the same in
            // the polygon and rectangle cases.
            int x = rect.getX() + (rect.getWidth() >> 1);

            System.out.println("ActiveVerbPenlet.registerArea areaId=" + areaId);
            regionCollection.addRegion(lineShape, new Region(areaId, x, true, false), false);
            return;
        }

        int x = rect.getX() + (rect.getWidth() >> 1);
 
        // A negative ID, from a name that is neither a built-in nor a penlet command, is logged
        // and not registered.
        if(areaId >= 0)
        {
            System.out.println("ActiveVerbPenlet.registerArea areaId=" + areaId);   
            regionCollection.addRegion(rect, new Region(areaId, x, true, false), false);
        }
        else
        {
            Log.error("Failed to register verb: areaId=" + areaId + " for " + verb);
        }

    }

    /**
     * Launch the command for area ID, with acknowledge audio.
     */
    final void launch(int areaId)
    {
        // Used for taps, requests and activation; only the double-tap path calls the two-argument
        // form with false, to launch without acknowledge audio.
        launch(areaId, true);
    }

    private void launch(int areaId, boolean ackAudio)
    {
        Command cmd = getCommand(areaId);
        
        // A shortcut with a command is unwrapped, and areaId becomes the stored ID so the name
        // display below works; the sync and pairing defaults get -1 here. An unassigned shortcut
        // stays wrapped, and its perform shows the assign prompt.
        if(cmd instanceof ShortcutButtonCommand)
        {
            ShortcutButtonCommand scb = (ShortcutButtonCommand)cmd;
            
            if(scb.getCmd() != null)
            {
                cmd = scb.getCmd();
                areaId = loadShortcut(areaId & SHORTCUT_COMMAND_MASK);
            }
        }
        
        if(cmd != null)
            cmd.setAckAudio(ackAudio);

        if(cmd != null)
        {
            Session launched;
            // Launches run on a timer thread, so the session is stopped and replaced under the
            // same lock as activateApp and deactivateApp.
            synchronized(this)
            {
                if(session != null && !session.isClosed())
                    session.stop();

                launched = session = new Session(this, locale);
            }

            display.setTransition(Transition.DEFAULT);

            if(cmd instanceof AppCommand)
            {
                // Finds the display name for an AppCommand: the map key whose value is this same
                // object, then the verbList entry for that key in its original case. Commands
                // built outside commandMap, such as the shortcut defaults, get no name and skip
                // the tap-around record and the pause.
                Enumeration e = commandMap.keys();
                String name = null;

                while(name == null && e.hasMoreElements())
                {
                    String key = (String)e.nextElement();
                    Command obj = (Command)commandMap.get(key);

                    if(obj == cmd)
                    {
                        for(int i = 0; i < verbList.size(); i++)
                        {
                            if(((String)verbList.elementAt(i)).toLowerCase().equals(key))
                            {
                                name = (String)verbList.elementAt(i);
                                break;
                            }
                        }
                    }
                }

                if(name != null)
                {
                    if(cmd instanceof AppCommand)
                    {
                        int commandRefId = ((QuickCommandContext)context).getCommandRefId(((AppCommand)cmd).ref);
                        if(commandRefId >= 0)
                            ((QuickCommandContext)context).addTapAround(commandRefId);
                    }

                    // The name stays on the new session for 500 ms before the command starts.
                    launched.displayText(name, false);
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch(java.lang.InterruptedException e2)
                    {}
                }
            }
            else if(areaId >= 0 && areaId < DEFAULT_BUILT_IN_VERBS.length)
            {
                // Built-ins show their localised name; the play command at index 8 has an empty
                // one.
                launched.displayText(DEFAULT_BUILT_IN_VERBS[areaId], false);

                try
                {
                    Thread.sleep(500);
                }
                catch(java.lang.InterruptedException e2)
                {}
            }
            else if((areaId & SHORTCUT_COMMAND_FLAG) == SHORTCUT_COMMAND_FLAG && !(cmd instanceof ShortcutButtonCommand))
            {                
            }

            // Starts the command on the session created above, which is still the one held in
            // session unless another launch has replaced it since.
            launched.start(cmd, null, -1);
        }
        else
        {
            // An unknown area is logged, and the context is asked to make the main menu active.
            Log.error("Could not find verblet for " + areaId);

            ((QuickCommandContext)context).makeMainMenuActive(true);
        }
    }

    /**
     * @see com.belravan.event.PenTipListener#penDown(long, Region,
     *      PageInstance)
     */
    public void penDown(final long when, Region region, PageInstance pageInstance)
    {
        Log.info("penDown: " + region);

        // Pen-downs whose when values are less than 1000 apart count as a double tap. The time is
        // recorded on every call, so a third quick tap also counts as one.
        final int area = region.getAreaId();

        final boolean doubleTap = when - prePenDownTime < 1000;

        prePenDownTime = when;

        processingQC = true;
        // Any tap on a command region ends the current session at once; area 0 leaves it running.
        if(area != 0)
        {
            if(session != null && !session.isClosed())
                session.stop();

            session = null;
        }

        // Schedule tap & hold command, if applicable.
        synchronized(tapAndHoldMutex)
        {
            // Is a shortcut button
            if((area & SHORTCUT_COMMAND_FLAG) == SHORTCUT_COMMAND_FLAG && area >= SHORTCUT1_BUTTON_ID)
            {
                // A shortcut button press waits: if the pen lifts before the gesture ticks, penUp
                // launches the button, while a tick instead begins shortcut setup.
                tapAndHold.activate(1050);
                return;
            }
            else if(tapAndHold.isActive()) // Not shortcut but is active
            {
                // Any other press cancels a pending hold.
                tapAndHold.deactivate();
            }
        }

        if(area == 0)
            return;

        // A single tap on the home button runs the home command. A double tap only arms
        // readyForDoubleTap, and the next stroke launches the home button's stored shortcut.
        if(area == HOME_BUTTON_ID)
        {
            if(doubleTap)
                prepareDoubleTap();
            else
                doSingleTap(region);
            return;
        }
        else
        {
            // Block leaking penDowns
            synchronized(penDowningMutex)
            {
                // Only one launch can be pending; pen-downs during the 500 delay are dropped until
                // the timer task clears the flag.
                if(penDowning)
                    return;

                penDowning = true;
            }

            scheduleLaunching(translateAreaID(area));
        }
    }

    void scheduleLaunching(final int area)
    {
        // Each launch gets a new timer and runs off the event thread after the delay, which is why
        // launch replaces the session under the penlet's lock.
        Timer timer = new Timer();
        timer.schedule(new Runnable()
        {
            public void run()
            {
                launch(area);
                synchronized(penDowningMutex)
                {
                    penDowning = false;
                }
            }
        }, 500);
    }

    /**
     * @see com.belravan.event.PenTipListener#penUp(long, Region, PageInstance)
     */
    public void penUp(long when, Region region, PageInstance pageInstance)
    {
        final int areaId = region.getAreaId();
        synchronized(tapAndHoldMutex)
        {
            // Still active means the pen lifted before the hold tick, so this is a short tap, and
            // the area under the pen is launched.
            if(tapAndHold.isActive())
            {
                tapAndHold.deactivate();
                launch(translateAreaID(areaId));
            }
        }
        
        // After a hold has started setup, the waiting setupSession replaces the current session
        // and starts with the button number, for example 2 for ID 0xc002.
        if(setupSession != null)
        {
            if(session != null)
                session.stop();
            
            session = setupSession;
            setupSession = null;
            session.start(null, null, areaId & SHORTCUT_COMMAND_MASK);
        }
    }

    public void onNewDocument(Document document)
    {
        // Do Nothing.

    };

    /**
     * @see com.belravan.event.PenTipListener#doubleTap(long, int, int)
     */
    public void doubleTap(long pressTime, int x, int y)
    {
        // Do Nothing.

    }

    /**
     * @see com.belravan.event.PenTipListener#singleTap(long, int, int)
     */
    public void singleTap(long pressTime, int x, int y)
    {
        // Do Nothing.

    }

    void doSingleTap(Region region)
    {
        // penDown has already dropped the session for this nonzero area, so the close matters only
        // if a session has been set since. The home command shows the default screen, cancels the
        // snapback job and stops paper replay recording.
        int areaId = region.getAreaId();

        if(session != null)
            session.close();
        session = new Session(this, locale);

        HomeButtonCommand hbc = new HomeButtonCommand(context, areaId);
        display.setTransition(Transition.DEFAULT);
        session.start(hbc, null, -1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belravan.event.StrokeListener#strokeCreated(long,
     *      com.belravan.penlet.Region,
     *      com.belravan.afp.PageInstance)
     */
    public void strokeCreated(long timeStamp, Region region, PageInstance pageInstance)
    {
        // A home double tap arms this flag; the next stroke consumes it and launches the home
        // button's stored shortcut, whatever region the stroke is in.
        if(readyForDoubleTap)
        {
            readyForDoubleTap = false;
            doDoubleTap(region);
        }
    }

    void prepareDoubleTap()
    {
        // Waits for the following stroke instead of launching here.
        readyForDoubleTap = true;

    }

    void doDoubleTap(Region region)
    {
        // Resolves the button's stored command only to check that it exists. launch then resolves
        // it again through the shortcut ID and runs it without acknowledge audio, and an
        // unassigned button does nothing.
        int areaId = region.getAreaId();
        Command cmd = getCommand(loadShortcut(areaId & SHORTCUT_COMMAND_MASK));

        if(cmd != null)
            launch(translateAreaID(areaId), false);
    }

    /**
     * Whether open paper events should be processed by this penlet.
     */
    public boolean canProcessOpenPaperEvents()
    {
        // With no session, after deactivation or a tap on a region, there is nothing to write to.
        if(session == null)
            return false;

        // A launch line is tied to one page, so writing seen on another page stops paper events
        // for the session.
        if(session.launchLine != null && pageInstance != null && pageInstance.getPageAddress() != session.launchLine.pageInstance.getPageAddress())
        {
            System.out.println("Launch Line does not support changes pages.  Launch Line will now exit.");

            return false;
        }

        // A session can ask for one stroke to be taken even when it is closed; the flag is
        // cleared, so only the next call is affected.
        if(session.eatNextStroke)
        {
            session.eatNextStroke = false;
            return true;
        }

        return !session.isClosed();
    }

    /**
     * Ready-screen list shown by showReadyUI; its constructor replaces one of the default insets
     * with 0.
     */
    static class QCBrowseList extends BrowseList
    {
        private final ActiveVerbPenlet penlet;

        QCBrowseList(ActiveVerbPenlet penlet, Vector model, BrowseList.Title title)
        {
            super(model, title);

            this.penlet = penlet;

            // Adjust the default insets for the ready UI.
            setInsets(new BrowseList.Insets(BrowseList.Insets.DEFAULT.left, 0, BrowseList.Insets.DEFAULT.top, BrowseList.Insets.DEFAULT.bottom));
        }

    }

    /*
     * Handle appropriate pop-up when assigning shortcut commands.
     */
    static class ShortcutButtonCommand extends Command
    {
        /**
         * cmd is the button's resolved command, or null when nothing is assigned. launch unwraps a
         * non-null cmd, so perform runs for an unassigned button: it plays the clip and shows the
         * assign prompt.
         */
        ActiveVerbPenlet activeVerbPenlet;
        Command cmd;

        public ShortcutButtonCommand(ActiveVerbPenlet av, Command cmd)
        {
            this.activeVerbPenlet = av;
            this.cmd = cmd;
        }

        public Command getCmd()
        {
            return cmd;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.belravan.penlet.verb.Command#perform()
         */
        protected void perform()
        {
            activeVerbPenlet.mediaPlayerUI.play("/audio/SL_NA.wav");
            ScrollLabel textUI = new ScrollLabel();
            textUI.draw(SHORTCUT_ASSIGN_PROMPT, true);
            activeVerbPenlet.getContext().getDisplay().setCurrent(textUI);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            if(cmd != null)
                return "ShortcutButtonCommand [" + cmd.toString() + "]";
            else
                return "ShortcutButtonCommand [No Cmd]";
        }
    }

    /*
     * Handle the Home button.
     */
    static class HomeButtonCommand extends Command
    {

        PenletContext ctx;
        int areaId;

        public HomeButtonCommand(PenletContext ctx, int areaId)
        {
            this.ctx = ctx;
            this.areaId = areaId;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.belravan.penlet.verb.Command#perform()
         */
        protected void perform()
        {
            // The stoprecord request is a single UTF string; a failure while building it is only
            // printed, after the screen and snapback steps have already run.
            ctx.getDisplay().showDefaultScreen();

            // cancel the snapback
            ((QuickCommandContext)ctx).cancelSnapbackJob();

            try
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(baos);
                out.writeUTF("stoprecord");

                ctx.sendServiceRequest(PAPER_REPLAY_CLASSNAME, baos.toByteArray());
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return "HomeButtonCommand [" + areaId + "]";
        }
    }

    /**
     * Handle apps that are in external penlets.
     */
    static class AppCommand extends Command
    {

        /**
         * ref is the penlet command to run, and args are handed to it unchanged: null for commands
         * from loadVerbs, and the command name for the pairing default.
         */
        CommandRef ref;
        Object[] args;

        public AppCommand(CommandRef ref, Object args[])
        {
            this.ref = ref;
            this.args = args;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.belravan.penlet.verb.Command#perform()
         */
        protected void perform()
        {
            ref.execute(args);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        public String toString()
        {
            return "AppCommand [" + ref.getCommandName() + "]";
        }
    }

    /*
     * Implements a Saved Command. Save and retrieves the command from the
     * device.
     */
    static private class SavedCommand
    {

        /**
         * instanceId is a command reference ID and args are its arguments; together they pick out
         * the penlet command in getCommand(int) and getAreaID.
         */
        int instanceId;
        String[] args;

        public SavedCommand(int instanceId, String[] args)
        {
            this.instanceId = instanceId;
            this.args = args;
        }

        void saveVersion1(DataOutputStream out) throws IOException
        {
            // Null args are written as count 0 and read back by loadVersion1 as an empty array,
            // which equal() treats the same as null.
            out.writeInt(instanceId);
            if (args == null)
            {
                out.writeInt(0);
            }
            else
            {
                out.writeInt(args.length);
                for (int i = 0; i < args.length; i ++)
                {
                    out.writeUTF(args[i]);
                }
            }
        }

        static SavedCommand loadVersion1(DataInputStream in) throws IOException
        {
            int id = in.readInt();
            // The count is read straight from the file; a negative value throws
            // NegativeArraySizeException, which ends the load in internalLoadSavedCommands' catch.
            int length = in.readInt();
            String[] args = new String[length];

            for(int j = 0; j < length; j++)
            {
                args[j] = in.readUTF();
            }

            return new SavedCommand(id, args);
        }

    }
}
