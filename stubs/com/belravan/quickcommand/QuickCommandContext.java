/* Stand-in for the pen's runtime: the context of a penlet that launches other penlets' commands. */
package com.belravan.quickcommand;

import com.belravan.i18n.Locale;
import com.belravan.penlet.PenletContext;

public interface QuickCommandContext extends PenletContext
{
    CommandRef[] getAllPenletCommands(Locale locale, String[] builtinVerbs, String[] builtinParents);

    CommandRef getCommand(String className, String commandName);

    int getCommandRefId(CommandRef ref);

    String[] getCommandRefArgs(CommandRef ref);

    void addTapAround(int commandRefId);

    void makeMainMenuActive(boolean active);

    String getMainMenuText();

    void cancelSnapbackJob();
}
