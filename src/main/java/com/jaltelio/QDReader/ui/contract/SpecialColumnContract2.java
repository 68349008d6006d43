/*
 * Pairs a view that shows pages of column author items, or a failure with fallback text, with a
 * presenter that loads those items and records whether more pages exist.
 */
package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.SpecialColumnAutherItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.List;

public interface SpecialColumnContract2 {

    interface SpecialColumnView extends BaseView<SpecialColumnPresenter> {

        void showLoadFailure(QDHttpResp resp,String strIfFailed);

        void showAuthors(List<SpecialColumnAutherItem> result, boolean hasMore);
    }

    interface SpecialColumnPresenter{

        void loadComments();

        void setHasMore(boolean hasMore);
    }
}
