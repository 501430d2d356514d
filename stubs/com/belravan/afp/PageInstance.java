/* Stand-in for the pen's runtime: one page of paper. */
package com.belravan.afp;

public class PageInstance
{
    private final int address;

    public PageInstance(int address)
    {
        this.address = address;
    }

    public int getPageAddress()
    {
        return address;
    }
}
