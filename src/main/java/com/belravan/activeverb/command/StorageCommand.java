/*
 * Shows free and total storage in whole megabytes.
 */
package com.belravan.activeverb.command;

import com.belravan.configuration.SystemConfig;

/**
 * Shows the free and total storage.
 */
public class StorageCommand extends StatusCommand
{
    String getStatus()
    {
        SystemConfig config = SystemConfig.getInstance();
        // Shifting right by 20 divides by 1,048,576 and rounds down, so 3,000,000 bytes shows as
        // 2.
        return "Storage: " + (config.getFreeStorage() >> 20) + " MB free of " + (config.getTotalStorage() >> 20) + " MB";
    }
}
