/*
 * Shows the pen's current volume level, read from the system configuration.
 */
package com.belravan.activeverb.command;

import com.belravan.configuration.SystemConfig;

/**
 * Shows the volume level.
 */
public class AudioCommand extends StatusCommand
{
    String getStatus()
    {
        return "Volume: " + SystemConfig.getInstance().getVolume();
    }
}
