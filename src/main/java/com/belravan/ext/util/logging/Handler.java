package com.belravan.ext.util.logging;

/**
 * A <code>Handler</code> object takes log messages from a
 * <code>Logger</code> and sends them to some destination (an in-memory
 * buffer, a TCP stream, or a {@link StreamHandler}), using an
 * optional {@link Formatter}.  This is a simplified version of the
 * <code>java.util.logging</code> class; most of the
 * <code>Handler</code> class has been removed.
 * <ul>
 *   <li>All subclasses must implement the abstract
 *       {@link #publish(LogRecord)} method
 *       to do the actual work of publishing a log record.
 *   <li>{@link #getLevel} and {@link #setLevel} are provided to get/set
 *       the minimum loggable level, and {@link #isLoggable} determines
 *       if a record is loggable.
 *   <li>{@link #setFormatter} and {@link #getFormatter} are provided
 *       to access the formatter that can be used to
 *       customize the log output.  It is up to the subclass to use
 *       the format object within <code>publish</code>.
 * </ul>
 * <p/>
 *
 */
public abstract class Handler {

    /**
     * Handlers use a <code>Formatter</code> object to
     * perform custom formatting.
     */
    private Formatter formatter;

    /**
     * The minimum loggable level for this <code>Handler</code>.
     */
    private int level = Integer.MIN_VALUE;


    /**
     * Default constructor.
     */
    protected Handler() {
    }


    /**
     * Publish a <tt>LogRecord</tt>.
     * <p/>
     * The logging request was made initially to a <tt>Logger</tt> object, which
     * initialized the <tt>LogRecord</tt> and forwarded it here.
     * <p/>
     * The <tt>Handler</tt>  is responsible for formatting the message, when and
     * if necessary.
     *
     * @param record description of the log event
     */
    public abstract void publish(final LogRecord record);


    /**
     * Flush any buffered messages.
     */
    public abstract void flush();


    /**
     * Close the <tt>Handler</tt> and free all associated resources. The close
     * method will perform a <tt>flush</tt> and then close the <tt>Handler</tt> .
     * After close has been called this <tt>Handler</tt>  should no longer be used.
     * Method calls may either be silently ignored or may throw runtime
     * exceptions.
     */
    public abstract void close();


    /**
     * Set the <tt>Formatter</tt> .
     * <p/>
     * <tt>Handler</tt> 's use the <tt>formatter</tt>  to format the <tt>LogRecord</tt>
     *
     * @param newFormatter the <tt>Formatter</tt>  (may not be <tt>null</tt> )
     * @throws NullPointerException     if the new <tt>Formatter</tt>  is <tt>null</tt> .
     */
    public void setFormatter(final Formatter newFormatter) {
        if (newFormatter == null) {
            // Because null is rejected here, getFormatter can return null only before a formatter
            // has been set.
            throw new NullPointerException();
        }
        this.formatter = newFormatter;
    }


    /**
     * Return the <tt>Formatter</tt>  for this <tt>Handler</tt> .
     *
     * @return the <tt>Formatter</tt> (may be <tt>null</tt> )
     */
    public Formatter getFormatter() {
        return formatter;
    }


    /**
     * Set the log level specifying which message levels will be loggable
     * by this <tt>Handler</tt> .  Message levels lower than this
     * level will be discarded.
     *
     * @param newLevel the new value for the log level
     */
    public void setLevel(final int newLevel) {
        // Any int is accepted without validation. Integer.MAX_VALUE turns this handler off.
        this.level = newLevel;
    }


    /**
     * Get the log level specifying which messages will be
     * loggable by this <tt>Handler</tt> .  Message levels lower
     * than this level will be discarded.
     *
     * @return the level of messages being loggable by this <tt>Handler</tt> .
     */
    public int getLevel() {
        return level;
    }


    /**
     * Check if this <tt>Handler</tt>  would actually log a given <tt>LogRecord</tt> .
     * <p/>
     * This method checks if the <tt>LogRecord</tt>  has an appropriate level for
     * this <tt>Handler</tt> .  A level of <code>Integer.MAX_VALUE</code>
     * disables logging.
     * <p/>
     *
     * @param record  a <tt>LogRecord</tt>
     * @return <tt>true</tt>  if the <tt>LogRecord</tt>  would be logged.
     */
    public boolean isLoggable(final LogRecord record) {
        // The level is read once, so both comparisons use the same value.
        final int levelValue = level;
        // The second test makes Integer.MAX_VALUE disable output completely. Without it, a record
        // whose level is also Integer.MAX_VALUE would pass. The default, Integer.MIN_VALUE, passes
        // every record.
        return record.getLevel() >= levelValue && levelValue != Integer.MAX_VALUE;
    }
}
