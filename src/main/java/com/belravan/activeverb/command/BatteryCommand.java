package com.belravan.activeverb.command;

import com.belravan.configuration.SystemConfig;

/**
 * Shows how full the battery is.
 */
public class BatteryCommand extends StatusCommand
{
    String getStatus()
    {
        return "Battery: " + SystemConfig.getInstance().getBatteryLevel() + "%";
    }
}
