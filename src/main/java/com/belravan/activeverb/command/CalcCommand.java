/*
 * Opens the calculator by handing the "calc" command to another penlet through the quick command
 * context.
 */
package com.belravan.activeverb.command;

import com.belravan.quickcommand.QuickCommandContext;

/**
 * Opens the calculator penlet.
 */
public class CalcCommand extends HandOverCommand
{
    public CalcCommand(QuickCommandContext context)
    {
        super(context, "com.belravan.quickcalc.QuickCalc", "calc");
    }
}
