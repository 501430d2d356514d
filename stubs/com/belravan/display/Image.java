/* Stand-in for the pen's runtime: an image read from a penlet's resources. */
package com.belravan.display;

import java.io.IOException;
import java.io.InputStream;

public class Image
{
    private final byte[] data;

    Image(byte[] data)
    {
        this.data = data;
    }

    public static Image createImage(InputStream in) throws IOException
    {
        if(in == null)
            throw new IOException("missing image");
        try
        {
            return new Image(in.readAllBytes());
        }
        finally
        {
            in.close();
        }
    }
}
