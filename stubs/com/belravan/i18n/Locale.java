/* Stand-in for the pen's runtime: a language and country. */
package com.belravan.i18n;

public class Locale
{
    public static final Locale EN_US = new Locale("en", "US");

    private final String       name;

    public Locale(String language, String country)
    {
        name = language + "_" + country;
    }

    public String toString()
    {
        return name;
    }
}
