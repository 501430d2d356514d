/* Stand-in for the pen's runtime: the pen's speaker. What it plays is printed. */
package com.belravan.ui;

import com.belravan.penlet.Penlet;

public class MediaPlayer
{
    private MediaPlayer()
    {
    }

    public static MediaPlayer newInstance(Penlet penlet)
    {
        return new MediaPlayer();
    }

    public void play(String resource)
    {
        System.out.println("[audio] " + resource);
    }
}
