package com.jaltelio.QDReader.readerengine.entity;

/**
 * Source formats a page can come from; PageLayout tags its pages as UMD.
 */
public enum QDPageCategory {
    PAGE_CATEGORY_QD,
    PAGE_CATEGORY_TXT,          //txt文件
    PAGE_CATEGORY_EPUB,         //Epub文件
    PAGE_CATEGORY_UMD,          //UMD文件
    PAGE_CATEGORY_QD_EPUB
}
