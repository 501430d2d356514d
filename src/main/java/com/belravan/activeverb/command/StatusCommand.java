package com.belravan.activeverb.command;

import com.belravan.penlet.verb.Command;
import com.belravan.ui.ScrollLabel;

/**
 * A built-in command that shows one line of the pen's state.
 */
abstract class StatusCommand extends Command
{
    /**
     * The line to show.
     */
    abstract String getStatus();

    protected void perform()
    {
        ScrollLabel label = new ScrollLabel();
        label.draw(getStatus(), true);
        getContext().getDisplay().setCurrent(label);
    }
}
