package com.belravan.ext.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belravan.activeverb.ActiveVerbPenlet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tests of {@link Log} and, through it, the logging package it drives. */
class LogTest {

    /** Line separator the formatter appends. */
    private static final String NL = System.getProperty("line.separator");

    /** Stream the "qc" logger writes to. */
    private ByteArrayOutputStream out;

    /** Log keeps static state, so every test starts from a fresh logger and stream. */
    @BeforeEach
    void setUp() {
        Log.setLogger((com.belravan.penlet.Logger)null);
        out = new ByteArrayOutputStream();
        Log.setLogger("qc", out);
    }

    /** Same name twice: one logger, and the handler from the first call is gone. */
    @Test
    void infoWritesOneColouredLineAfterRepeatedSetLogger() {
        Log.setLogger("qc", out);
        Log.info(ActiveVerbPenlet.class, "initApp", "x");
        assertEquals(ANSI.CYAN + "[qc] " + ANSI.LIME + "INFO:" + ANSI.GREEN
                     + "ActiveVerbPenlet.initApp" + ANSI.LIME + ": x" + ANSI.RESET + NL,
                     out.toString());
    }

    @Test
    void setLevelDropsLowerLevels() {
        Log.setLevel(900);
        Log.info("dropped");
        Log.warn("kept");
        assertEquals(ANSI.CYAN + "[qc] " + ANSI.YELLOW + "WARN" + ANSI.YELLOW + ": kept"
                     + ANSI.RESET + NL, out.toString());
    }

    /** Levels without a short name in the formatter are named by Level, or by number. */
    @Test
    void otherLevelsAreNamedByLevel() {
        Log.log(700, "y");
        Log.log(950, "z");
        assertEquals(ANSI.CYAN + "[qc] " + ANSI.BLUE + "CONFIG" + ANSI.BLUE + ": y" + ANSI.RESET + NL
                     + ANSI.CYAN + "[qc] " + ANSI.YELLOW + "950" + ANSI.YELLOW + ": z" + ANSI.RESET + NL,
                     out.toString());
    }

    /** A null stream silences every level; a new stream brings output back under the same name. */
    @Test
    void setOutputStreamNullSilencesUntilReplaced() {
        Log.setOutputStream(null);
        Log.error("gone");
        assertEquals("", out.toString());

        final ByteArrayOutputStream again = new ByteArrayOutputStream();
        Log.setOutputStream(again);
        Log.error("back");
        assertEquals(ANSI.CYAN + "[qc] " + ANSI.RED + "ERROR" + ANSI.RED + ": back" + ANSI.RESET + NL,
                     again.toString());
    }

    /** Before any setLogger call, as in a fresh class loader, setOutputStream alone starts output. */
    @Test
    void setOutputStreamWorksBeforeAnySetLogger() throws Exception {
        final ClassLoader fresh = new URLClassLoader(
            new URL[] {Log.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        final Class<?> log = fresh.loadClass(Log.class.getName());
        log.getMethod("setOutputStream", OutputStream.class).invoke(null, out);
        log.getMethod("error", String.class).invoke(null, "first");
        assertEquals(ANSI.CYAN + "[] " + ANSI.RED + "ERROR" + ANSI.RED + ": first" + ANSI.RESET + NL,
                     out.toString());
    }

    /** The stand-in penlet Logger prints "[test] text" to System.out; setLogger(null) clears it. */
    @Test
    void penletLoggerReceivesTestMessagesUntilCleared() {
        final PrintStream saved = System.out;
        final ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            Log.setLogger(new com.belravan.penlet.Logger("pen"));
            Log.test(LogTest.class, "run", "hello");
            Log.setLogger((com.belravan.penlet.Logger)null);
            Log.test("gone");
        } finally {
            System.setOut(saved);
        }
        assertEquals("[test] LogTest.run: hello", console.toString().trim());
    }
}
