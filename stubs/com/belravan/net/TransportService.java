/* Stand-in for the pen's runtime: sends usage metrics when the pen docks. They are printed. */
package com.belravan.net;

public class TransportService
{
    public static void postMetric(String metric)
    {
        System.out.println("[metric] " + metric.replace('\n', ' '));
    }
}
