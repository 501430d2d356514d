/* Stand-in for the pen's runtime: an image read from a penlet's resources. */
package com.belravan.display;

import java.io.IOException;
import java.io.InputStream;

public class Image
{
    Image()
    {
    }

    public static Image createImage(InputStream in) throws IOException
    {
        if(in == null)
            throw new IOException("missing image");
        in.close();
        return new Image();
    }
}
