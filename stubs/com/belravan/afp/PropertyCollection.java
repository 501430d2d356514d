/* Stand-in for the pen's runtime: numbered properties kept as an XML properties file in the penlet's storage. */
package com.belravan.afp;

import com.belravan.penlet.PenletContext;
import com.belravan.storage.PenletStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyCollection
{
    private final PenletStorage storage;
    private final String        name;
    private final Properties    props = new Properties();

    private PropertyCollection(PenletStorage storage, String name)
    {
        this.storage = storage;
        this.name = name;
    }

    /** Null when the file does not exist and create is false, or cannot be read. */
    public static PropertyCollection getInstance(PenletContext context, String name, boolean create)
    {
        PenletStorage storage = context.getInternalPenletStorage();
        PropertyCollection collection = new PropertyCollection(storage, name);
        try
        {
            if(storage.exists(name))
            {
                InputStream in = storage.openInputStream(name);
                collection.props.loadFromXML(in);
                in.close();
            }
            else if(!create)
                return null;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return collection;
    }

    public String getProperty(long key)
    {
        return props.getProperty(String.valueOf(key));
    }

    public void setProperty(long key, String value)
    {
        props.setProperty(String.valueOf(key), value);
        try
        {
            OutputStream out = storage.openOutputStream(name);
            props.storeToXML(out, null);
            out.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
