/*
 * Shows today's date as full weekday, full month name, day and four-digit year.
 */
package com.belravan.activeverb.command;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows today's date.
 */
public class DateCommand extends StatusCommand
{
    String getStatus()
    {
        return new SimpleDateFormat("EEEE, MMMM d, yyyy").format(new Date());
    }
}
