/*
 * Drives the penlet through PenletRunner with short text scripts of pen actions and checks the
 * tagged lines it prints. Each test gets its own empty storage directory through the pen.storage
 * property. For each script, run sends System.out and System.err to one buffer while a new penlet
 * works through it. assertInOrder then looks for the expected fragments in sequence, so a test can
 * check a series of events without matching the whole output. Saved files stay in the storage
 * directory between runs in the same test, so a later run can check what an earlier one left
 * behind.
 */
package com.belravan.activeverb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belravan.runtime.PenletRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test drives the penlet through the stand-in host's runner, as a pen user would, and
 * reads the tagged lines it prints.
 */
class ActiveVerbPenletTest
{
    /**
     * These are every system property the tests set. They are all cleared after each test, so one
     * test's settings never reach the next.
     */
    private static final String[] SETTINGS = { "pen.storage", "pen.commands", "pen.battery", "pen.volume", "pen.version" };

    /**
     * JUnit makes a new empty directory for each test, so saved commands and shortcuts never carry
     * over from another test.
     */
    @TempDir
    Path storage;

    @BeforeEach
    void useTempStorage()
    {
        // This is set before any run, so every penlet in the test reads and writes the same
        // directory.
        System.setProperty("pen.storage", storage.toString());
    }

    @AfterEach
    void clearSettings()
    {
        for(int i = 0; i < SETTINGS.length; i++)
            System.clearProperty(SETTINGS[i]);
    }

    /** Runs script on a new penlet whose writing pause and wait times are shortened; output and errors are returned. */
    private static String run(String script) throws Exception
    {
        // The original streams are kept so the finally block restores them even when the runner
        // throws.
        PrintStream console = System.out, errors = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // Errors go to the same buffer, so a test can find "Exception" in the returned text.
        System.setErr(System.out);
        try
        {
            ActiveVerbPenlet penlet = new ActiveVerbPenlet();
            PenletRunner runner = new PenletRunner(penlet);
            // The 100 ms writing pause and 800 ms wait time set the script waits. For example,
            // "wait 500" is long enough for a pause to be read, and "wait 1000" or "wait 1500"
            // outlasts the 800 ms wait and ends the session.
            penlet.commandTETime = 100;
            penlet.commandWaitTime = 800;
            runner.run(new BufferedReader(new StringReader(script)));
        }
        finally
        {
            System.setOut(console);
            System.setErr(errors);
        }
        // Carriage returns are dropped, so expected text written with \n matches on any platform.
        return out.toString().replace("\r", "");
    }

    private static void assertInOrder(String output, String... lines)
    {
        // The search resumes past the end of each match. Fragments must therefore appear in the
        // given order and cannot share text, so two "[display] xyz" entries need two separate
        // lines.
        int at = 0;
        for(int i = 0; i < lines.length; i++)
        {
            int found = output.indexOf(lines[i], at);
            assertTrue(found >= 0, "missing, or out of order: " + lines[i] + "\n" + output);
            at = found + lines[i].length();
        }
    }

    @Test
    void writtenVerbIsRegisteredAndRun() throws Exception
    {
        String out = run("activate\nwrite time\n");
        assertInOrder(out, "[display] Main Menu     *", "[display] time", "[region] page 1: area 32 value 175 shape (100,150) (250,200)",
                "[audio] /audio/SL_Select.wav");
        // The pattern matches the h:mm a form that the time command shows.
        assertTrue(Pattern.compile("\\[display\\] \\d{1,2}:\\d\\d [AP]M").matcher(out).find(), out);
    }

    @Test
    void tappingAWrittenBuiltInRunsIt() throws Exception
    {
        // A fresh penlet with empty storage still answers a tap on area 32 with the time command
        // and the select sound.
        assertInOrder(run("tap 32\nwait 700\n"), "[display] time", "[audio] /audio/SL_Select.wav");
        // Open paper written while that launch is pending finds no session, and is refused.
        String out = run("tap 32\nwrite x\nwait 700\n");
        // Writing while the tapped launch is pending must be refused quietly, with no exception
        // printed.
        assertFalse(out.contains("Exception"), out);
        assertInOrder(out, "[state] penlet refused open paper", "[display] time");
    }

    @Test
    void tapDuringAPendingLaunchDoesNotBreakItOrLaterTaps() throws Exception
    {
        // Tap 16 comes at 750 ms, before the 800 ms wait runs out. The pending time launch must
        // still finish, and a later tap on 48 must still show the battery.
        String out = run("tap 32\nwait 750\ntap 16\nwait 1500\ntap 48\nwait 1500\n");
        assertFalse(out.contains("Exception"), out);
        // The [\s\S]* part spans line breaks, so the time value may appear any number of lines
        // after "[display] time".
        assertTrue(Pattern.compile("\\[display\\] time\n[\\s\\S]*\\[display\\] \\d{1,2}:\\d\\d [AP]M").matcher(out).find(), out);
        assertInOrder(out, "[display] battery", "[display] Battery: 100%");
    }

    @Test
    void unknownWordIsRefusedAndNewWritingIsReadAfresh() throws Exception
    {
        // The 500 ms wait lets the pause read "xyz" as unknown. Its strokes are then cleared, so
        // the next writing is read as "date" alone and registered at area 16.
        String out = run("activate\nwrite xyz\nwait 500\nwrite date\n");
        assertInOrder(out, "[display] xyz", "[audio] /audio/SL_NA.wav", "[display] xyz", "[region] page 1: area 16 ");
    }

    @Test
    void partialWordShowsHintAndRightTakesIt() throws Exception
    {
        // The pause shows "date" as the hint for "dat". The first right takes it and closes the
        // session, so the second right is not handled.
        String out = run("activate\nwrite dat\nwait 500\nmenu right\nmenu right\n");
        assertInOrder(out, "[display] date", "[region] page 1: area 16 ", "[menu] right handled", "[menu] right not handled");
    }

    @Test
    void leftOrNothingWrittenLeavesToMainMenu() throws Exception
    {
        // The first left leaves to the main menu and closes the session, so a second left is not
        // handled.
        assertInOrder(run("activate\nwrite ti\nmenu left\nmenu left\n"), "[menu] main menu active", "[menu] left handled",
                "[menu] left not handled");
        // The 1500 ms wait passes the 800 ms wait time, so the session ends before "time" is
        // written and no penlet takes that writing.
        assertInOrder(run("activate\nwait 1500\nwrite time\n"), "[menu] main menu active", "[state] no active penlet");
    }

    @Test
    void exactVerbCompletesBeforeALongerOne() throws Exception
    {
        File commands = storage.resolve("penlets.txt").toFile();
        // "stopwatch" is listed before "stop", but writing "stop" must run stop at once instead of
        // waiting for more letters.
        Files.writeString(commands.toPath(), "com.belravan.Watch stopwatch\ncom.belravan.Watch stop\n");
        System.setProperty("pen.commands", commands.getPath());
        assertInOrder(run("activate\nwrite stop\n"), "[run] com.belravan.Watch stop");
    }

    @Test
    void resultTakesTheDismissingTapThenHandsPaperBack() throws Exception
    {
        // The first stroke after a result is taken and dropped, so "x" is never shown, and "y"
        // then finds no session.
        String out = run("activate\nwrite time\nwait 500\nwrite x\nwrite y\n");
        assertFalse(out.contains("[display] x"), out);
        assertInOrder(out, "[state] penlet refused open paper");
    }

    @Test
    void launchLineRegistersVerbOutlines() throws Exception
    {
        // Built-ins go to the page, other penlets' commands to the line at saved index plus offset.
        String out = run("line\nwrite time\nwait 500\nline\nwrite translate\n");
        assertInOrder(out, "[metric] type=LAUNCH_LINE action=create", "[audio] /audio/SL_Num.wav",
                "[region] page 1: area 32 value 175 shape (96,400) (96,314) (288,314) (288,400) (96,400)",
                "[region] line: area 256 value 275 shape (96,400) (96,314) (480,314) (480,400) (96,400)",
                "[run] com.belravan.translator.Translator translate spanish");
        // Both verbs were registered on their lines, so neither line is cancelled.
        assertFalse(out.contains("[state] inactive"), out);
    }

    @Test
    void launchLineLeftEmptyOrLeftForAnotherPageIsCancelled() throws Exception
    {
        // Nothing is written within the 800 ms wait, so the line is cancelled and the main menu
        // returns.
        assertInOrder(run("line\nwait 1000\n"), "[state] inactive", "[menu] main menu active");
        // Writing on another page cancels the line, and that writing is then refused.
        assertInOrder(run("line\npage 2\nwrite time\n"), "[state] inactive", "[state] penlet refused open paper");
    }

    @Test
    void savedCommandsAreLaunchedLookedUpAndRestoredFromBackup() throws Exception
    {
        // The first run saves translate. Deleting the main file leaves only the backup, and the
        // next run must load from it and write the main file again.
        run("line\nwrite translate\n");
        assertTrue(new File(storage.toFile(), "saved.bin").delete());
        String out = run("launch 0\nrequest lookup launchline 0\nrequest lookup x 32\nrequest lookup launchline 5\nrequest group 6\nrequest launch 0\n");
        assertInOrder(out, "[tap-around] 6", "[display] translate", "[run] com.belravan.translator.Translator translate spanish",
                "[reply] lookup \"6\"", "[reply] lookup \"-1\"", "[reply] lookup (empty)", "[reply] group \"0\"",
                "[run] com.belravan.translator.Translator translate spanish");
        assertTrue(new File(storage.toFile(), "saved.bin").exists());

        // A main file cut short in its second entry gives way to the whole backup.
        run("line\nwrite record\n");
        byte[] saved = Files.readAllBytes(storage.resolve("saved.bin"));
        // Cutting the last two bytes breaks the second entry. The replies show that both entries
        // are still found, which means the whole backup was used.
        Files.write(storage.resolve("saved.bin"), java.util.Arrays.copyOf(saved, saved.length - 2));
        assertInOrder(run("request group 6\nrequest group 4\n"), "[reply] group \"0\"", "[reply] group \"1\"");
    }

    @Test
    void heldShortcutButtonIsAssignedTheWrittenVerb() throws Exception
    {
        // Holding the button starts shortcut setup. The written verb is saved to it, and a later
        // tap on the same button runs time.
        String out = run("hold 0xc002\nwrite time\nwait 500\ntap 0xc002\nwait 700\n");
        assertInOrder(out, "[display] Write a command for this button", "[display] Shortcut assigned", "[display] time",
                "[audio] /audio/SL_Select.wav");
        // The assignment must be written to shortcuts.xml in the storage directory.
        assertTrue(Files.readString(storage.resolve("shortcuts.xml")).contains("<entry key=\"2\">2</entry>"));
    }

    @Test
    void shortcutButtonsWithoutAssignment() throws Exception
    {
        // The unassigned button 0xc002 is refused with a hint, while 0xc001 and 0xc003 run fixed
        // system commands.
        String out = run("tap 0xc002\nwait 700\ntap 0xc001\nwait 700\ntap 0xc003\n");
        assertInOrder(out, "[audio] /audio/SL_NA.wav", "[display] Hold the button to give it a command",
                "[run] com.belravan.runtime.SystemPenlet sync", "[run] padpen.belravan.com.PadPen pairing pairing");
    }

    @Test
    void homeTapShowsDefaultScreenAndDoubleTapRunsItsShortcutSilently() throws Exception
    {
        String out = run("request assign 0 battery\ntap 0xc000\ntap 0xc000\n");
        // The newline in the last fragment requires the two display lines to be adjacent, with
        // nothing printed between them.
        assertInOrder(out, "[display] default screen", "[snapback] cancelled", "[service] com.belravan.paperreplay.PaperReplay stoprecord",
                "[display] battery\n[display] Battery: 100%");
    }

    @Test
    void serviceRequestsListAndReloadCommands() throws Exception
    {
        File commands = storage.resolve("penlets.txt").toFile();
        Files.writeString(commands.toPath(), "com.belravan.Watch stopwatch\n");
        System.setProperty("pen.commands", commands.getPath());
        File cache = new File(storage.toFile(), "verbs.cache");
        // An empty cache file is made so the test can check that reload deletes it.
        assertTrue(cache.createNewFile());
        String out = run("request cmdlist\nrequest reload\nrequest cmdlist\n");
        // The first list shows seven built-ins plus stopwatch from the file. After reload the
        // count is still 8.
        assertInOrder(out, "[reply] cmdlist 8: calc, date, time, battery, storage, version, audio, stopwatch", "[reply] reload (empty)",
                "[reply] cmdlist 8: ");
        assertFalse(cache.exists());
    }

    @Test
    void builtInCommandsShowTheirValues() throws Exception
    {
        // These properties set the values the battery, audio and version commands show.
        System.setProperty("pen.battery", "42");
        System.setProperty("pen.volume", "7");
        System.setProperty("pen.version", "9.9");
        String out = run("activate\nwrite battery\nwait 500\nactivate\nwrite audio\nwait 500\nactivate\nwrite version\nwait 500\n"
                + "activate\nwrite storage\nwait 500\nactivate\nwrite date\nwait 500\nactivate\nwrite calc\nwait 500\ntap 128\n");
        assertInOrder(out, "[display] Battery: 42%", "[display] Volume: 7", "[display] Version 9.9", "[display] Storage: ",
                "[run] com.belravan.quickcalc.QuickCalc calc", "[run] com.belravan.paperreplay.PaperReplay play");
        // Free and total storage are checked only for the whole-megabyte form, since their values
        // depend on the machine.
        assertTrue(Pattern.compile("\\[display\\] Storage: \\d+ MB free of \\d+ MB").matcher(out).find(), out);
        assertTrue(Pattern.compile("\\[display\\] \\w+day, \\w+ \\d{1,2}, \\d{4}").matcher(out).find(), out);
    }
}
