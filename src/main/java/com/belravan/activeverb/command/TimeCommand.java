/*
 * Shows the current time on a 12-hour clock with no leading zero on the hour, such as 9:05 PM.
 */
package com.belravan.activeverb.command;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the time.
 */
public class TimeCommand extends StatusCommand
{
    String getStatus()
    {
        return new SimpleDateFormat("h:mm a").format(new Date());
    }
}
