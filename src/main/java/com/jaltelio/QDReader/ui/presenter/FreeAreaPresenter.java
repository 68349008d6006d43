package com.jaltelio.QDReader.ui.presenter;

import com.jaltelio.QDReader.component.entity.FreeAreaViewItem;

import java.util.List;

/**
 * Holds only the callback type used to deliver free area items.
 */
public class FreeAreaPresenter extends BasePresenter<Object> {

    public interface FreeAreaCallback {
        void onItemsLoaded(List<FreeAreaViewItem> freeAreaViewItems);
    }
}
