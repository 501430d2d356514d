/* Stand-in for the pen's runtime: told when the pen moves to other paper. */
package com.belravan.event;

import com.belravan.afp.Document;
import com.belravan.afp.PageInstance;

public interface PaperListener
{
    void onNewPage(PageInstance page);

    void onNewDocument(Document document, int pageAddress);
}
