package com.jaltelio.QDReader.comic.bll;

import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;

/**
 * Separate callbacks for a failed purchase and for a successful one.
 */
public interface BuyCallback {
    /**
     * 购买失败，buyInfo 说明原因
     */
    void onBuyFailed(ComicDataLoader.BuyFailInfo buyInfo);

    void onBuySuccess(QDBuyComicSectionResult result);
}
