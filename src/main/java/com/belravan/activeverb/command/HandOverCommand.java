/*
 * These are built-in commands that another penlet carries out. Each subclass passes a class name
 * and command name to the constructor, and perform looks that command up through the context and
 * runs it.
 */
package com.belravan.activeverb.command;

import com.belravan.penlet.verb.Command;
import com.belravan.quickcommand.QuickCommandContext;

/**
 * A built-in command that another penlet runs.
 */
abstract class HandOverCommand extends Command
{
    private final QuickCommandContext context;
    private final String              className;
    private final String              commandName;

    HandOverCommand(QuickCommandContext context, String className, String commandName)
    {
        this.context = context;
        this.className = className;
        this.commandName = commandName;
    }

    protected void perform()
    {
        // The lookup runs again on every perform, and the found command is executed with a null
        // argument.
        context.getCommand(className, commandName).execute(null);
    }
}
