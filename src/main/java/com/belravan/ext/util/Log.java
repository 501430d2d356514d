package com.belravan.ext.util;

import com.belravan.ext.util.logging.Formatter;
import com.belravan.ext.util.logging.Handler;
import com.belravan.ext.util.logging.Level;
import com.belravan.ext.util.logging.LogRecord;
import com.belravan.ext.util.logging.Logger;
import com.belravan.ext.util.logging.StreamHandler;

import java.io.OutputStream;

/** Dumb-but-fast logging class.
 *
 * <p/> This class supports the same logging levels and methods as
 * {@link java.util.logging.Logger java.util.logging.Logger}, but is
 * much lighter-weight.  It accepts a {@link Logger} object for
 * output, but also accepts any {@link OutputStream}, eliminating the
 * need for penlets to implement the <code>Logger</code> interface.
 * However, note that in order to conserve memory, the ability to set
 * up custom logging endpoints has been removed from this
 * dumbed-down version.  By default, all log messages will
 * be sent to the stream passed to {@link #setOutputStream}.  To
 * assign the output to a custom <code>Logger</code>, use {@link
 * #setLogger}.
 *
 * <p/> Unlike java.util.logging, there is no hierarchy for penlet loggers.
 * However, loggable records are still differentiated by optional
 * name, filename, method name, and message.
 *
 */
public final class Log {
    /** Default logging level.  Used as a special value for {@link
     * #setLevel}.
     */
    public static final int DEFAULT_LEVEL = Integer.MIN_VALUE;

    /** The penlet Logger that receives test messages. */
    private static com.belravan.penlet.Logger penletLogger;

    /** The Logger to handle output. */
    private static Logger logger;

    /** Flag indicating if an output stream is installed and logging is enabled. */
    private static boolean doLog;

    /** Constructor for Log class. */
    private Log() {
    }

    /** Initialize the logging system.
     * @param name The logger name.
     * @param out The OutputStream for log records.
     */
    private static synchronized void init(final String name, final OutputStream out) {
        // A null name becomes the empty string, so getLogger always receives a non-null name.
        final String loggerName = (name != null) ? name : "";
        logger = Logger.getLogger(loggerName);

        // Remove all existing handlers.  If we have a stream, install a
        // stream handler that accepts records of every level.
        logger.setLevel(Integer.MIN_VALUE);
        final Handler[] handlers = logger.getHandlers();
        // Handlers from an earlier init on the same logger are removed first. If getLogger hands
        // back an object that still holds them, each record would otherwise be written once per
        // handler.
        for (int i = handlers.length; --i >= 0;) {
            logger.removeHandler(handlers[i]);
        }
        if (out != null) {
            final StreamHandler handler =
                new StreamHandler(out, new PenletLogFormatter());
            // The StreamHandler constructor sets its level to 800. Resetting it here lets every
            // record through the handler, so the logger's level, changed by setLevel, is the only
            // filter.
            handler.setLevel(Integer.MIN_VALUE);
            logger.addHandler(handler);
            // doLog guards every logging call. When out is null the logger object is kept, but
            // nothing is written until a stream is installed again.
            doLog = true;
        } else {
            doLog = false;
        }
    }

    /** Set the output stream.
     * @param out The <code>OutputStream</code> to receive log records.
     * Passing a value of <code>null</code> disables output.
     */
    public static synchronized void setOutputStream(final OutputStream out) {
        // Before any setLogger call the stream gets an unnamed logger. Afterwards the current name
        // is kept and only the stream changes.
        init(logger != null ? logger.getName() : null, out);
    }

    /** Assign an existing <code>Logger</code> to handle output.
     * @param handler The <code>Logger</code> for log records.
     * Passing a value of <code>null</code> disables output.
     */
    public static synchronized void setLogger(final com.belravan.penlet.Logger handler) {
        penletLogger = handler;
        if (handler == null) {
            init(null, null);
        } else {
            init(handler.getName(), handler.getOutputStream());
        }
    }

    /** Assign custom logging settings.
     * @param name Logger name.
     * @param out Output stream.
     */
    public static synchronized void setLogger(final String name, final OutputStream out) {
        init(name, out);
    }

    /** Assign a logging level.  Has no effect while logging is disabled.
     * @param level The new loggable level.
     */
    public static synchronized void setLevel(final int level) {
        // A level set while disabled is discarded, not remembered. Enabling output later starts
        // again at Integer.MIN_VALUE.
        if (doLog) {
            logger.setLevel(level);
        }
    }

    /** Get the current loggable level.
     * @return The current loggable level, or
     * <code>Integer.MIN_VALUE</code> if logging is disabled.
     */
    public static synchronized int getLevel() {
        // Integer.MIN_VALUE is both the disabled answer and the level right after init, so callers
        // cannot tell the two apart from this value.
        int level = Integer.MIN_VALUE;
        if (doLog) {
            level = logger.getLevel();
        }
        return level;
    }

    /** Determine if a given logging level is loggable in this context.
     * @param level The logging level to test.
     * @return <code>true</code> if logging is enabled and the logger
     * accepts the given <code>level</code>, <code>false</code> otherwise.
     */
    public static synchronized boolean isLoggable(final int level) {
        // doLog is tested first, so the logger, which may still be null before any init, is never
        // touched while logging is disabled.
        return doLog && logger.isLoggable(level);
    }

    /** Convenience log(DEBUG) method.  See {@link #log(int, String)}.
     * @param text The log message text.
     */
    public static synchronized void debug(final String text) {
        // This path goes through Logger.finer, while the three-argument debug overloads pass level
        // 400 directly.
        if (doLog) {
            logger.finer(text);
        }
    }

    /** Convenience log(INFO) method.  See {@link #log(int, String)}.
     * @param text The log message text.
     */
    public static synchronized void info(final String text) {
        if (doLog) {
            logger.info(text);
        }
    }

    /** Convenience log(WARN) method.  See {@link #log(int, String)}.
     * @param text The log message text.
     */
    public static synchronized void warn(final String text) {
        if (doLog) {
            logger.warning(text);
        }
    }

    /** Convenience log(ERROR) method.  See {@link #log(int, String)}.
     * @param text The log message text.
     */
    public static synchronized void error(final String text) {
        if (doLog) {
            logger.severe(text);
        }
    }

    /** Send a test message to the penlet logger, if one is set.
     * @param text The log message text.
     */
    public static synchronized void test(final String text) {
        if (penletLogger != null) {
            penletLogger.test(text);
        }
    }

    /** Print a message to standard output.
     * @param className The name of the source class or file.
     * If the className contains periods, then the string after the
     * last period is used as the class name.
     * Hence the className may be a fully-qualified name, a simple
     * filename, or <code>null</code>.  If both className and
     * methodName are <code>null</code>, just the <code>text</code>
     * is printed.
     * @param methodName The method name.
     * @param text The log message text.
     */
    public static void out(final String className, final String methodName, final String text) {
        // Output here ignores doLog and the current level, and always goes to System.out.
        System.out.println(buildMsg(className, methodName, text));
    }

    /** Build an informational message.
     * @param clazz The source class.
     * @param methodName The method name.
     * @param text The message text.
     * @return The message string.
     */
    private static String buildMsg(final Class clazz,
                                   final String methodName,
                                   final String text) {
        // The full class name is passed on, and the String overload trims it to the part after the
        // last period.
        String className = null;
        if (clazz != null) {
            className = clazz.getName();
        }
        return buildMsg(className, methodName, text);
    }

    /** Build an informational message.
     * @param className The name of the penlet class or filename.
     * @param methodName The method name.
     * @param text The message text.
     * @return The message string.
     */
    private static String buildMsg(final String className,
                                   final String methodName,
                                   final String text) {
        // For example, ("com.x.Foo", "run", "hi") gives "Foo.run: hi", (null, "run", "hi") gives
        // "run: hi", and (null, null, "hi") gives "hi". A null text gives "Foo.run", and all three
        // null gives null.
        String msg = text;
        if (className != null || methodName != null) {
            StringBuffer buf = new StringBuffer();
            if (className == null) {
                buf.append(methodName);
            } else {
                // Trim source file name.
                String trimmedName = className;
                // Only periods are split, so a nested name like "a.B$C" keeps "B$C".
                final int period = trimmedName.lastIndexOf('.');
                if (period >= 0) {
                    trimmedName = trimmedName.substring(period + 1);
                }
                buf.append(trimmedName);
                if (methodName != null) {
                    buf.append('.').append(methodName);
                }
            }
            if (text != null) {
                buf.append(": ").append(text);
            }
            msg = buf.toString();
        }
        return msg;
    }

    /** Get the class name without its package.
     * @param clazz The class, may be <code>null</code>.
     * @return The simple class name, or <code>null</code>.
     */
    private static String getSimpleName(final Class clazz) {
        if (clazz == null) {
            return null;
        }
        final String name = clazz.getName();
        final int period = name.lastIndexOf('.');
        // "com.x.Foo" gives "Foo". A name without a period is returned unchanged.
        return period < 0 ? name : name.substring(period + 1);
    }

    /** Standard log formatter for Belravan logs.
     * Log messages are formatted as follows:
     * <pre><code>
     *     [loggername] LEVEL:Classname.Methodname: Message
     * </code></pre>
     * The loggername, level, source and message are color-coded.
     * By default, the line.separator property is used to supply
     * newlines.  If null, a single <code>\n</code> is used (NOT \r\n).
     */
    public static final class PenletLogFormatter extends Formatter {

        /** Common default line separater. */
        private static final String LINE_SEPARATOR;

        /** The color to use for logger names. */
        private static final String NAME_COLOR = ANSI.CYAN;

        static {
            // Read once when the class loads. Later changes to the property are not seen.
            String sep = System.getProperty("line.separator");
            if (sep == null) {
                sep = "\n";
            }
            LINE_SEPARATOR = sep;
        }

        /** Customized format method.
         * @param record The log record to format.
         * @return A String representation of the log record as a single line.
         */
        public String format(final LogRecord record) {
            // Write the name.
            final StringBuffer buf = new StringBuffer();
            if (record.getLoggerName() != null) {
                buf.append(NAME_COLOR).append('[').append(record.getLoggerName()).append("] ");
            }

            // Write the level.
            int level = record.getLevel();
            String levelColor = getLevelColor(level);
            // Each segment starts with its own color code. For example, logger "app", level 900,
            // source Foo.run and message "x" give CYAN[app] YELLOW WARN:BROWN Foo.run YELLOW: x
            // RESET and a newline.
            buf.append(levelColor).append(levelToString(level));

            // Write the source in the source color.
            if (record.getSourceClassName() != null) {
                // The ':' is written before the switch to the source color, so it keeps the level
                // color.
                buf.append(':').append(getSourceColor(level)).append(record.getSourceClassName());
                if (record.getSourceMethodName() != null) {
                    buf.append('.').append(record.getSourceMethodName());
                }
            } else if (record.getSourceMethodName() != null) {
                buf.append(':').append(getSourceColor(level)).append(record.getSourceMethodName());
            }

            // Write the message.
            if (record.getMessage() != null) {
                buf.append(levelColor).append(": ").append(record.getMessage());
            }

            // Terminate line w/default colors and newline
            buf.append(ANSI.RESET).append(LINE_SEPARATOR);

            // The stack trace is printed to standard error while formatting, so it can appear
            // before the formatted line that the handler prints afterwards. It is not part of the
            // returned string.
            if (record.getThrown() != null) {
                // The stack trace goes to the standard error stream.
                record.getThrown().printStackTrace();
            }
            return buf.toString();
        }

        /** Get the string for the given loggable error level.
         * @param level The <code>Level</code> value.
         * @return The <code>String</code> containing the level name.
         */
        private static String levelToString(final int level) {
            // Only the exact values 400, 800, 900 and 1000 get short names. Any other value, such
            // as 700 or 950, is named by Level.toString.
            switch (level) {
                case 400:
                    return "DEBUG";
                case 800:
                    return "INFO";
                case 900:
                    return "WARN";
                case 1000:
                    return "ERROR";
                default:
                    return Level.toString(level);
            }
        }

        /** Get a color code for the given loggable error level.
         * @param level The <code>Level</code> value.
         * @return The color code.
         */
        private static String getLevelColor(final int level) {
            // Bright colors: white below DEBUG, magenta from DEBUG,
            // blue from 700, lime for INFO, yellow for WARN,
            // red for ERROR and above.
            if (level < 400) { // below DEBUG
                return ANSI.WHITE;
            } else if (level < 700) { // DEBUG
                return ANSI.MAGENTA;
            } else if (level < 800) {
                return ANSI.BLUE;
            } else if (level < 900) { // INFO
                return ANSI.LIME;
            } else if (level < 1000) { // WARN
                return ANSI.YELLOW;
            } else { // ERROR and above
                return ANSI.RED;
            }
        }

        /** Get a color code for the source of the given loggable error level.
         * @param level The <code>Level</code> value.
         * @return The color code.
         */
        private static String getSourceColor(final int level) {
            // Standard counterparts of the level colors.
            if (level < 400) { // below DEBUG
                return ANSI.SILVER;
            } else if (level < 700) { // DEBUG
                return ANSI.PURPLE;
            } else if (level < 800) {
                return ANSI.NAVY;
            } else if (level < 900) { // INFO
                return ANSI.GREEN;
            } else if (level < 1000) { // WARN
                return ANSI.BROWN;
            } else { // ERROR and above
                return ANSI.MAROON;
            }
        }
    }

    /** Log a debug-level message.
     * @param clazz The class.
     * @param method The name of the calling method.
     * @param text The log message text.
     */
    public static synchronized void debug(final Class clazz,
                                          final String method,
                                          final String text) {
        if (doLog) {
            // The Class overloads trim the package before logging, but the String overloads pass
            // className exactly as given, because the formatter does no trimming.
            logger.log(400, getSimpleName(clazz), method, text);
        }
    }

    /** Log a debug-level message.
     * @param className The optional class name (or file name).
     * @param method The optional name of the method,
     * @param text The message text.
     */
    public static synchronized void debug(final String className,
                                          final String method,
                                          final String text) {
        if (doLog) {
            logger.log(400, className, method, text);
        }
    }

    /** Log an info-level message.
     * @param clazz The class.
     * @param method The name of the calling method.
     * @param text The log message text.
     */
    public static synchronized void info(final Class clazz,
                                         final String method,
                                         final String text) {
        if (doLog) {
            logger.log(800, getSimpleName(clazz), method, text);
        }
    }

    /** Log an info-level message.
     * @param className The optional class name (or file name).
     * @param method The optional name of the method.
     * @param text The message text.
     */
    public static synchronized void info(final String className,
                                         final String method,
                                         final String text) {
        if (doLog) {
            logger.log(800, className, method, text);
        }
    }

    /** Log a warning-level message.
     * @param clazz The class.
     * @param method The name of the calling method.
     * @param text The log message text.
     */
    public static synchronized void warn(final Class clazz,
                                         final String method,
                                         final String text) {
        if (doLog) {
            logger.log(900, getSimpleName(clazz), method, text);
        }
    }

    /** Log a warning-level message.
     * @param className The optional class name (or file name).
     * @param method The optional name of the method.
     * @param text The message text.
     */
    public static synchronized void warn(final String className,
                                         final String method,
                                         final String text) {
        if (doLog) {
            logger.log(900, className, method, text);
        }
    }

    /** Log an error-level message.
     * @param clazz The class.
     * @param method The name of the calling method.
     * @param text The log message text.
     */
    public static synchronized void error(final Class clazz,
                                          final String method,
                                          final String text) {
        if (doLog) {
            logger.log(1000, getSimpleName(clazz), method, text);
        }
    }

    /** Log an error-level message.
     * @param className The optional class name (or file name).
     * @param method The optional name of the method.
     * @param text The message text.
     */
    public static synchronized void error(final String className,
                                          final String method,
                                          final String text) {
        if (doLog) {
            logger.log(1000, className, method, text);
        }
    }

    /** Log a loggable level message.
     * @param level The custom logging level.
     * @param className The optional class name (or file name).
     * @param method The optional name of the method.
     * @param text The message text.
     */
    public static synchronized void log(final int level,
                                        final String className,
                                        final String method,
                                        final String text) {
        // Any int level is accepted and filtered only by the logger's level.
        if (doLog) {
            logger.log(level, className, method, text);
        }
    }

    /** Log an informational message without a class name.
     * @param level The custom level to log.
     * @param text The message text.
     */
    public static void log(final int level, final String text) {
        log(level, null, null, text);
    }

    /** Convenience test() method.
     * @param clazz The class.
     * @param methodName The method name.
     * @param text The log message text.
     */
    public static void test(final Class clazz,
                            final String methodName,
                            final String text) {
        // The message is built even when no penlet logger is set, and is then dropped.
        test(buildMsg(clazz, methodName, text));
    }

    /** Convenience test() method.
     * @param className The class name.
     * @param methodName The method name.
     * @param text The log message text.
     */
    public static void test(final String className,
                            final String methodName,
                            final String text) {
        test(buildMsg(className, methodName, text));
    }
}
