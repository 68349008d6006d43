package com.jaltelio.QDReader.readerengine.entity.qd;

public class EpubPage extends PageInfo {
    
    protected com.jaltelio.QDReader.framework.epubengine.model.EpubPage epubItem;
    
    public EpubPage(com.jaltelio.QDReader.framework.epubengine.model.EpubPage item) {
	epubItem = item;
    }
    
    public com.jaltelio.QDReader.framework.epubengine.model.EpubPage getEpubItem() {
	return epubItem;
    }
}
