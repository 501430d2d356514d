/* Stand-in for the pen's runtime: the pen's settings and state, read from Java system properties:
 * pen.locale (en_US), pen.battery (100), pen.volume (5), pen.version (1.0),
 * pen.storage (pen-storage, the folder of the penlet's storage). */
package com.belravan.configuration;

import com.belravan.i18n.Locale;

import java.io.File;

public class SystemConfig
{
    private static final SystemConfig instance = new SystemConfig();

    private static final long         boot     = System.currentTimeMillis();

    public static SystemConfig getInstance()
    {
        return instance;
    }

    /** Milliseconds since the pen started. */
    public static long getInternalTime()
    {
        return System.currentTimeMillis() - boot;
    }

    public Locale getLocale()
    {
        String name = System.getProperty("pen.locale", "en_US");
        int split = name.indexOf('_');
        return new Locale(name.substring(0, split), name.substring(split + 1));
    }

    /** Percent. */
    public int getBatteryLevel()
    {
        return Integer.getInteger("pen.battery", 100).intValue();
    }

    public int getVolume()
    {
        return Integer.getInteger("pen.volume", 5).intValue();
    }

    public String getSoftwareVersion()
    {
        return System.getProperty("pen.version", "1.0");
    }

    public File getStorageFolder()
    {
        File folder = new File(System.getProperty("pen.storage", "pen-storage"));
        folder.mkdirs();
        return folder;
    }

    /** Bytes free where the storage folder is. */
    public long getFreeStorage()
    {
        return getStorageFolder().getUsableSpace();
    }

    public long getTotalStorage()
    {
        return getStorageFolder().getTotalSpace();
    }
}
