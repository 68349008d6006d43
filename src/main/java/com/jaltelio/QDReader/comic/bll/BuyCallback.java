package com.jaltelio.QDReader.comic.bll;

import com.jaltelio.QDReader.comic.bll.presenter.ComicContracts;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;

/**
 * Separate callbacks for loaded purchase info and for the purchase result.
 */
public interface BuyCallback {
    /**
     * 成功获取到所需购买的书籍
     */
    void onBuyInfoLoaded(ComicContracts.LoadCallback loadCallback);

    void onBuyResult(QDBuyComicSectionResult result);
}
