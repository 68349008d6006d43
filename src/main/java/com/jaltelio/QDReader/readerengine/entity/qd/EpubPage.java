/*
 * Wraps an epub-engine layout page as a PageInfo. The engine type is fully qualified because it
 * shares this class's simple name.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

public class EpubPage extends PageInfo {
    
    protected com.jaltelio.QDReader.framework.epubengine.layout.EpubPage epubItem;
    
    public EpubPage(com.jaltelio.QDReader.framework.epubengine.layout.EpubPage item) {
	epubItem = item;
    }
    
    public com.jaltelio.QDReader.framework.epubengine.layout.EpubPage getEpubItem() {
	return epubItem;
    }
}
