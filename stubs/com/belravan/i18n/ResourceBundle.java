/* Stand-in for the pen's runtime: a penlet's texts for a locale, read from text_<locale>.properties beside its class. */
package com.belravan.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceBundle
{
    private final Properties texts = new Properties();

    public ResourceBundle(Class owner, Locale locale)
    {
        InputStream in = owner.getResourceAsStream("text_" + locale + ".properties");
        try
        {
            if(in != null)
            {
                texts.load(in);
                in.close();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Null when the bundle has no such text. */
    public TextResource getTextResource(String key)
    {
        String text = texts.getProperty(key);
        return text == null ? null : new TextResource(text);
    }
}
