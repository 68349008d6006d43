/*
 * Pairs a view that shows pages of square ad items, or a failure with fallback text, with a
 * presenter that loads those items and records whether more pages exist.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.List;

public interface HourHongBaoAdContract {

    interface HourHongBaoAdView extends BaseView<HourHongBaoAdPresenter> {

        void showLoadFailure(QDHttpResp resp, String strIfFailed);

        void showAds(List<HourHongBaoSquareAdItem> result, boolean hasMore);
    }

    interface HourHongBaoAdPresenter {

        void setHasMore(boolean hasMore);

        void loadComments();
    }
}
