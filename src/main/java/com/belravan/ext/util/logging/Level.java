package com.belravan.ext.util.logging;

/**
 * Names for logging levels.  This is a simplified version of the
 * <code>java.util.logging</code> class: levels are plain <code>int</code>
 * values, and this class only turns them into the standard names.
 *
 */
public final class Level {

    /** Constructor for Level class. */
    private Level() {
    }


    /**
     * Get the standard <code>java.util.logging</code> name of a level.
     * <p/>
     * OFF is <code>Integer.MAX_VALUE</code>, SEVERE 1000, WARNING 900,
     * INFO 800, CONFIG 700, FINE 500, FINER 400, FINEST 300 and ALL
     * <code>Integer.MIN_VALUE</code>.
     *
     * @param level the level value
     * @return the level name, or the decimal value of a level that has no name
     */
    public static String toString(final int level) {
        switch (level) {
            case Integer.MAX_VALUE:
                return "OFF";
            case 1000:
                return "SEVERE";
            case 900:
                return "WARNING";
            case 800:
                return "INFO";
            case 700:
                return "CONFIG";
            case 500:
                return "FINE";
            case 400:
                return "FINER";
            case 300:
                return "FINEST";
            case Integer.MIN_VALUE:
                return "ALL";
            default:
                // Custom levels, such as 950, have no name, so the number itself is shown.
                return String.valueOf(level);
        }
    }
}
