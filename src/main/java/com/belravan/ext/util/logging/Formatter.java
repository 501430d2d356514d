package com.belravan.ext.util.logging;

/**
 * A <code>Formatter</code> turns a {@link LogRecord} into text.  This is
 * a simplified version of the <code>java.util.logging</code> class; only
 * the {@link #format} method is kept.
 * <p/>
 * A {@link Handler} holds a <code>Formatter</code>, and it is up to the
 * handler to call <code>format</code> within <code>publish</code>.
 *
 */
public abstract class Formatter {

    /**
     * Default constructor.
     */
    protected Formatter() {
    }


    /**
     * Format the given log record and return the formatted string.
     * <p/>
     * The returned string is printed as is, so it must carry its own line
     * separator if the output should end in one.
     *
     * @param record the log record to be formatted
     * @return the formatted log record
     */
    public abstract String format(final LogRecord record);
}
