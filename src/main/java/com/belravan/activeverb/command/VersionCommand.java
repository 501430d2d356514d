/*
 * Shows the pen's software version, read from the system configuration, after the word Version.
 */
package com.belravan.activeverb.command;

import com.belravan.configuration.SystemConfig;

/**
 * Shows the pen's software version.
 */
public class VersionCommand extends StatusCommand
{
    String getStatus()
    {
        return "Version " + SystemConfig.getInstance().getSoftwareVersion();
    }
}
