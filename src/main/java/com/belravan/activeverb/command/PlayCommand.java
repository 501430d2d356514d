/*
 * Starts playback by handing the "play" command to the Paper Replay penlet through the quick
 * command context.
 */
package com.belravan.activeverb.command;

import com.belravan.quickcommand.QuickCommandContext;

/**
 * Plays back with Paper Replay.
 */
public class PlayCommand extends HandOverCommand
{
    public PlayCommand(QuickCommandContext context)
    {
        super(context, "com.belravan.paperreplay.PaperReplay", "play");
    }
}
