package com.belravan.ext.util.logging;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Simple <tt>Handler</tt>  for publishing formatted logging records to a
 * target <code>OutputStream</code> (or a PrintStream).
 *
 */
public class StreamHandler extends Handler {

    /**
     * Output steam for textual log records.
     */
    private PrintStream out;

    /**
     * Create a <tt>StreamHandler</tt>  with a given <tt>OutputStream</tt>  and
     * <tt>Formatter</tt> .
     *
     * @param out       the target stream
     * @param formatter Formatter for writing to the stream
     */
    public StreamHandler(final OutputStream out, final Formatter formatter) {
        super();
        // A null stream or formatter throws NullPointerException here. The default level of 800
        // drops lower-level records unless changed.
        setOutputStream(out);
        setFormatter(formatter);
        setLevel(800);
    }


    /**
     * Change the output stream.
     * <P>
     * If there is a current output stream, it is flushed and closed.
     * Finally, the new stream is used.
     *
     * @param out New output stream.  May not be null.
     * @throws NullPointerException  if the new output stream is <tt>null</tt> .
     */
    protected synchronized void setOutputStream(final OutputStream out) {
        if (out == null) {
            throw new NullPointerException();
        }
        // The previous stream is closed, so a stream passed in becomes owned by this handler.
        // Replacing or closing the handler also closes it, including System.out.
        if (this.out != null) {
            this.out.flush();
            this.out.close();
        }
        if (out instanceof PrintStream) {
            this.out = (PrintStream)out;
        } else {
            this.out = new PrintStream(out);
        }
    }

    /**
     * Format and publish a <tt>LogRecord</tt> if it is loggable.
     *
     * @param record Description of the log event.
     */
    public void publish(final LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }

        // out is copied to a local because publish is not synchronized and close may set it to
        // null concurrently.
        final PrintStream o = out;
        if (o == null) {
            return;
        }

        final Formatter formatter = getFormatter();
        if (formatter == null) {
            return;
        }

        o.print(formatter.format(record));
    }


    /**
     * Flush any buffered output.
     */
    public synchronized void flush() {
        if (out != null) {
            out.flush();
        }
    }


    /**
     * Flush and close the stream.
     */
    public synchronized void close() {
        if (out != null) {
            out.flush();
            out.close();
        }
        // After close, publish drops records silently instead of failing.
        out = null;
    }
}
