package com.belravan.ext.util.logging;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A <code>Logger</code> object is used to log messages to its
 * {@link Handler}s.  This is a simplified version of the
 * <code>java.util.logging</code> class:
 * <ul>
 *   <li>Levels are plain <code>int</code> values.
 *   <li>There is no logger hierarchy: a logger has no parent, and a
 *       record goes only to the handlers added to its own logger.
 *   <li>There are no filters, resource bundles or parameters.
 * </ul>
 * <p/>
 *
 */
public class Logger {

    /**
     * All loggers made so far, keyed by name.
     */
    private static final Hashtable LOGGERS = new Hashtable();

    /**
     * The name of this logger.
     */
    private final String name;

    /**
     * The handlers that receive this logger's records.
     */
    private final Vector handlers = new Vector();

    /**
     * The minimum loggable level for this <code>Logger</code>.
     * Volatile because setLevel and isLoggable may run on different threads
     * without a lock.
     */
    private volatile int level = Integer.MIN_VALUE;


    /**
     * Construct a logger.  Use {@link #getLogger} instead.
     *
     * @param name the logger name
     */
    private Logger(final String name) {
        this.name = name;
    }


    /**
     * Find or create a logger for a named subsystem.
     * <p/>
     * The same name always gives back the same <tt>Logger</tt>, with the
     * level and handlers that earlier callers left on it.
     *
     * @param name the logger name (may not be <tt>null</tt> )
     * @return the <tt>Logger</tt> with that name
     * @throws NullPointerException if the name is <tt>null</tt> .
     */
    public static Logger getLogger(final String name) {
        // The lookup and the insert must be one step, or two threads could
        // each make a logger for the same name.
        synchronized (LOGGERS) {
            Logger result = (Logger)LOGGERS.get(name);
            if (result == null) {
                result = new Logger(name);
                LOGGERS.put(name, result);
            }
            return result;
        }
    }


    /**
     * Get the name of this logger.
     *
     * @return the logger name
     */
    public String getName() {
        return name;
    }


    /**
     * Set the log level specifying which message levels will be logged
     * by this <tt>Logger</tt> .  Message levels lower than this
     * level will be discarded.
     *
     * @param newLevel the new value for the log level
     */
    public void setLevel(final int newLevel) {
        // Any int is accepted without validation. Integer.MAX_VALUE turns this logger off.
        this.level = newLevel;
    }


    /**
     * Get the log level specifying which messages will be
     * logged by this <tt>Logger</tt> .
     *
     * @return the level of messages being logged by this <tt>Logger</tt> .
     */
    public int getLevel() {
        return level;
    }


    /**
     * Check if a message of the given level would be logged by this logger.
     * A level of <code>Integer.MAX_VALUE</code> disables logging.
     *
     * @param messageLevel a message logging level
     * @return <tt>true</tt>  if the given message level is currently being logged.
     */
    public boolean isLoggable(final int messageLevel) {
        // Same rule as Handler.isLoggable. The level is read once, so both
        // comparisons use the same value.
        final int levelValue = level;
        return messageLevel >= levelValue && levelValue != Integer.MAX_VALUE;
    }


    /**
     * Add a log <tt>Handler</tt> to receive logging messages.
     *
     * @param handler a logging <tt>Handler</tt>
     * @throws NullPointerException if the handler is <tt>null</tt> .
     */
    public void addHandler(final Handler handler) {
        if (handler == null) {
            // Rejected here, so that log never has to skip a null entry.
            throw new NullPointerException();
        }
        handlers.addElement(handler);
    }


    /**
     * Remove a log <tt>Handler</tt> .  Nothing happens if the handler is
     * <tt>null</tt> or was not added.  The handler is not closed.
     *
     * @param handler a logging <tt>Handler</tt>
     */
    public void removeHandler(final Handler handler) {
        handlers.removeElement(handler);
    }


    /**
     * Get the handlers of this logger.
     *
     * @return a copy of the handler list; changing it does not change the logger
     */
    public Handler[] getHandlers() {
        // Vector's own lock is held, so no handler can be added or removed
        // between sizing the array and copying into it.
        synchronized (handlers) {
            final Handler[] result = new Handler[handlers.size()];
            handlers.copyInto(result);
            return result;
        }
    }


    /**
     * Log a FINER message (level 400).
     *
     * @param msg the message text
     */
    public void finer(final String msg) {
        log(400, null, null, msg);
    }


    /**
     * Log an INFO message (level 800).
     *
     * @param msg the message text
     */
    public void info(final String msg) {
        log(800, null, null, msg);
    }


    /**
     * Log a WARNING message (level 900).
     *
     * @param msg the message text
     */
    public void warning(final String msg) {
        log(900, null, null, msg);
    }


    /**
     * Log a SEVERE message (level 1000).
     *
     * @param msg the message text
     */
    public void severe(final String msg) {
        log(1000, null, null, msg);
    }


    /**
     * Log a message with source class and method names.
     * <p/>
     * If the level is loggable by this logger, a <tt>LogRecord</tt> that
     * carries this logger's name is given to every handler, and each
     * handler applies its own level.
     *
     * @param messageLevel the message level
     * @param sourceClass  the name of the class that issued the request, may be <tt>null</tt>
     * @param sourceMethod the name of the method that issued the request, may be <tt>null</tt>
     * @param msg          the message text, may be <tt>null</tt>
     */
    public void log(final int messageLevel,
                    final String sourceClass,
                    final String sourceMethod,
                    final String msg) {
        if (!isLoggable(messageLevel)) {
            return;
        }
        final LogRecord record =
            new LogRecord(messageLevel, name, sourceClass, sourceMethod, msg);
        // Publish to a copy of the list, so no lock is held while a handler
        // writes, and a handler added or removed meanwhile cannot break the loop.
        final Handler[] targets = getHandlers();
        for (int i = 0; i < targets.length; i++) {
            targets[i].publish(record);
        }
    }
}
