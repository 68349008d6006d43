/*
 * Lists the kinds of page the reader can show, from ordinary text to loading, purchase, error,
 * cover and downloading pages.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

public enum QDRichPageType {
	PAGE_TYPE_CONTENT, // 普通行文页面
	PAGE_TYPE_LOADING, // 加载页面
	PAGE_TYPE_BUY, // 购买
	PAGE_TYPE_COPYRIGHT, // 免责声明
	PAGE_TYPE_ERROR, // 错误页面
	PAGE_TYPE_ALL, // 包月购买页面
	PAGE_TYPE_VOLUME,
	PAGE_TYPE_COVER, // 封面
	PAGE_TYPE_QD_EPUB_BUY,
	PAGE_TYPE_DOWNLOADING,
}
