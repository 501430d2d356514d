package com.belravan.ext.util;

/** Shortcuts to command sequences for ANSI terminals.
 *
 */
public final class ANSI {

    /** Escape code <code>0x1b</code> (decimal 27). */
    private static final int ESC = 27;

    /** Control sequence indicator <code>0x9b</code> (decimal 155).
     * This code can be used in place of {@link #ESC} followed by
     * "<code>[</code>" as a shortcut for encoding some commands.
     */
    private static final int CSI = 155;

    /**
     * The cast to char is required because an int added to a String concatenates its decimal
     * digits, giving "27[" instead of the escape character followed by '['. Every constant below
     * is PREFIX, then parameters separated by ';', then 'm', which makes a Select Graphic
     * Rendition sequence. For example, RED is ESC [ 1 ; 3 1 m: 1 selects bold or bright and 31
     * selects a red foreground. The leading 0 in the standard colors resets all attributes first.
     * A standard color written after a bright one therefore drops the bold rather than inheriting
     * it. The 4x codes select background colors and 39/49 restore the terminal's own defaults.
     */
    private static final String PREFIX = (char)ESC + "[";

    /** Constructor for ANSI class. */
    private ANSI() {
    }

    /** Commands to set text attributes and colors.
     *
     */

    /** Standard black. */
    public static final String BLACK = PREFIX + "0;30m";

    /** Standard maroon. */
    public static final String MAROON = PREFIX + "0;31m";

    /** Standard green. */
    public static final String GREEN = PREFIX + "0;32m";

    /** Standard brown. */
    public static final String BROWN = PREFIX + "0;33m";

    /** Standard navy.*/
    public static final String NAVY = PREFIX + "0;34m";

    /** Standard purple. */
    public static final String PURPLE = PREFIX + "0;35m";

    /** Standard teal. */
    public static final String TEAL = PREFIX + "0;36m";

    /** Standard silver. */
    public static final String SILVER = PREFIX + "0;37m";

    /** Bright gray. */
    public static final String GRAY = PREFIX + "1;30m";

    /** Bright red.*/
    public static final String RED = PREFIX + "1;31m";

    /** Bright lime. */
    public static final String LIME = PREFIX + "1;32m";

    /** Bright yellow.*/
    public static final String YELLOW = PREFIX + "1;33m";

    /** Bright blue. */
    public static final String BLUE = PREFIX + "1;34m";

    /** Bright magenta. */
    public static final String MAGENTA = PREFIX + "1;35m";

    /** Bright cyan. */
    public static final String CYAN = PREFIX + "1;36m";

    /** Bright white. */
    public static final String WHITE = PREFIX + "1;37m";

    /** Default text color. */
    public static final String DEFAULT_TEXT = PREFIX + "39m";

    /** Default background color. */
    public static final String DEFAULT_BACKGROUND = PREFIX + "49m";

    /** Standard black background. */
    public static final String BACKGROUND_BLACK = PREFIX + "0;40m";

    /** Standard maroon background. */
    public static final String BACKGROUND_MAROON = PREFIX + "0;41m";

    /** Standard green background. */
    public static final String BACKGROUND_GREEN = PREFIX + "0;42m";

    /** Standard brown background. */
    public static final String BACKGROUND_BROWN = PREFIX + "0;43m";

    /** Standard navy background.*/
    public static final String BACKGROUND_NAVY = PREFIX + "0;44m";

    /** Standard purple background. */
    public static final String BACKGROUND_PURPLE = PREFIX + "0;45m";

    /** Standard teal background. */
    public static final String BACKGROUND_TEAL = PREFIX + "0;46m";

    /** Standard silver background. */
    public static final String BACKGROUND_SILVER = PREFIX + "0;47m";

    /** Bright gray background. */
    public static final String BACKGROUND_GRAY = PREFIX + "1;40m";

    /** Bright red background.*/
    public static final String BACKGROUND_RED = PREFIX + "1;41m";

    /** Bright lime background. */
    public static final String BACKGROUND_LIME = PREFIX + "1;42m";

    /** Bright yellow background.*/
    public static final String BACKGROUND_YELLOW = PREFIX + "1;43m";

    /** Bright blue background. */
    public static final String BACKGROUND_BLUE = PREFIX + "1;44m";

    /** Bright magenta background. */
    public static final String BACKGROUND_MAGENTA = PREFIX + "1;45m";

    /** Bright cyan background. */
    public static final String BACKGROUND_CYAN = PREFIX + "1;46m";

    /** Bright white background. */
    public static final String BACKGROUND_WHITE = PREFIX + "1;47m";

    /** Reset all text and color command sequences to default. */
    public static final String RESET = PREFIX + "0m";

    /** Enable underline mode (underlined characters). */
    public static final String UNDERLINE_ON = PREFIX + "4m";

    /** Disable underline mode. */
    public static final String UNDERLINE_OFF = PREFIX + "24m";

    /** Enable inverse mode. */
    public static final String INVERSE_ON = PREFIX + "7m";

    /** Disable inverse mode. */
    public static final String INVERSE_OFF = PREFIX + "27m";
}
