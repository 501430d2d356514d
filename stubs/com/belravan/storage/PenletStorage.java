/* Stand-in for the pen's runtime: the penlet's internal storage, a real folder. */
package com.belravan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class PenletStorage
{
    private final File folder;

    public PenletStorage(File folder)
    {
        this.folder = folder;
    }

    /** Names of the files in dir that match pattern, where '*' stands for any text. */
    public Enumeration list(String dir, String pattern, boolean recursive)
    {
        Vector names = new Vector();
        String regex = pattern.replace(".", "\\.").replace("*", ".*");
        String[] files = new File(folder, dir).list();
        for(int i = 0; files != null && i < files.length; i++)
        {
            if(files[i].matches(regex))
                names.addElement(dir.length() == 0 ? files[i] : dir + "/" + files[i]);
        }
        return names.elements();
    }

    public boolean exists(String name)
    {
        return new File(folder, name).exists();
    }

    public boolean delete(String name)
    {
        return new File(folder, name).delete();
    }

    public InputStream openInputStream(String name) throws IOException
    {
        return new FileInputStream(new File(folder, name));
    }

    public OutputStream openOutputStream(String name) throws IOException
    {
        return new FileOutputStream(new File(folder, name));
    }
}
