/* Stand-in for the pen's runtime: a command of another installed penlet. */
package com.belravan.quickcommand;

public class CommandRef
{
    private final String   className;
    private final String   commandName;
    private final String[] args;

    public CommandRef(String className, String commandName, String[] args)
    {
        this.className = className;
        this.commandName = commandName;
        this.args = args;
    }

    public String getClassName()
    {
        return className;
    }

    public String getCommandName()
    {
        return commandName;
    }

    public String[] getArgs()
    {
        return args;
    }

    /** The other penlet runs the command: the stand-in prints it, with the given args or else its own. */
    public void execute(Object[] args)
    {
        Object[] a = args != null ? args : this.args;
        StringBuffer line = new StringBuffer("[run] " + className + " " + commandName);
        for(int i = 0; a != null && i < a.length; i++)
            line.append(' ').append(a[i]);
        System.out.println(line);
    }
}
