/* Stand-in for the pen's runtime: one text of a penlet's resources. */
package com.belravan.i18n;

public class TextResource
{
    private final String text;

    TextResource(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
