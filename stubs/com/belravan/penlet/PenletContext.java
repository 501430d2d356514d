/* Stand-in for the pen's runtime: what the host offers a running penlet. */
package com.belravan.penlet;

import com.belravan.afp.PageInstance;
import com.belravan.display.Display;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.StrokeListener;
import com.belravan.i18n.Locale;
import com.belravan.i18n.ResourceBundle;
import com.belravan.storage.PenletStorage;

public interface PenletContext
{
    void notifyStateChange(boolean active);

    PenletStorage getInternalPenletStorage();

    ResourceBundle getResourceBundle(Locale locale);

    Display getDisplay();

    void addPenTipListener(PenTipListener listener);

    void addPaperListener(PaperListener listener);

    void addStrokeListener(StrokeListener listener);

    void removeStrokeListener(StrokeListener listener);

    RegionCollection getRegionCollection(PageInstance page);

    void sendServiceRequest(String className, byte[] request);
}
