package com.belravan.ext.util.logging;

/**
 * A <code>LogRecord</code> carries one logging request from a
 * {@link Logger} to its {@link Handler}s.  This is a simplified version of
 * the <code>java.util.logging</code> class: the level is a plain
 * <code>int</code>, and there is no sequence number, time stamp,
 * thread id, resource bundle or parameter list.
 *
 */
public class LogRecord {

    /**
     * The logging level of this record.
     */
    private final int level;

    /**
     * The message text, may be <code>null</code>.
     */
    private final String message;

    /**
     * The name of the logger that made this record, may be <code>null</code>.
     */
    private final String loggerName;

    /**
     * The name of the class that issued the request, may be <code>null</code>.
     */
    private final String sourceClassName;

    /**
     * The name of the method that issued the request, may be <code>null</code>.
     */
    private final String sourceMethodName;

    /**
     * The throwable attached to this record.
     * No logging call in this library takes a throwable, so it stays
     * <code>null</code>; it is kept because formatters still read it.
     */
    private Throwable thrown;


    /**
     * Construct a <tt>LogRecord</tt> with all of its values.
     * <p/>
     * The record is built whole by the <tt>Logger</tt>, so there are no
     * setters and a record cannot change while handlers read it.
     *
     * @param level            the logging level
     * @param loggerName       the name of the source logger, may be <tt>null</tt>
     * @param sourceClassName  the name of the source class, may be <tt>null</tt>
     * @param sourceMethodName the name of the source method, may be <tt>null</tt>
     * @param message          the message text, may be <tt>null</tt>
     */
    public LogRecord(final int level,
                     final String loggerName,
                     final String sourceClassName,
                     final String sourceMethodName,
                     final String message) {
        this.level = level;
        this.loggerName = loggerName;
        this.sourceClassName = sourceClassName;
        this.sourceMethodName = sourceMethodName;
        this.message = message;
    }


    /**
     * Get the logging level.
     *
     * @return the logging level
     */
    public int getLevel() {
        return level;
    }


    /**
     * Get the message text.
     *
     * @return the message text (may be <tt>null</tt> )
     */
    public String getMessage() {
        return message;
    }


    /**
     * Get the source logger's name.
     *
     * @return the logger name (may be <tt>null</tt> )
     */
    public String getLoggerName() {
        return loggerName;
    }


    /**
     * Get the name of the class that issued the logging request.
     *
     * @return the source class name (may be <tt>null</tt> )
     */
    public String getSourceClassName() {
        return sourceClassName;
    }


    /**
     * Get the name of the method that issued the logging request.
     *
     * @return the source method name (may be <tt>null</tt> )
     */
    public String getSourceMethodName() {
        return sourceMethodName;
    }


    /**
     * Get the throwable attached to this record.
     *
     * @return the throwable (may be <tt>null</tt> )
     */
    public Throwable getThrown() {
        return thrown;
    }
}
