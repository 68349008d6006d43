/*
 * Declares a presenter over a plain BaseView with no behavior of its own, plus a callback type for
 * receiving loaded free-area items.
 */
package com.jaltelio.QDReader.ui.presenter;

import com.jaltelio.QDReader.component.entity.FreeAreaViewItem;
import com.jaltelio.QDReader.ui.contract.BaseView;

import java.util.List;

public class FreeAreaPresenter extends BasePresenter<BaseView> {

    public interface FreeAreaCallback {
        void onItemsLoaded(List<FreeAreaViewItem> freeAreaViewItems);
    }
}
