/* Stand-in for the pen's runtime: the penlet's own logger. */
package com.belravan.penlet;

import java.io.OutputStream;

public class Logger
{
    private final String name;

    public Logger(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public OutputStream getOutputStream()
    {
        return System.out;
    }

    public void test(String text)
    {
        System.out.println("[test] " + text);
    }
}
