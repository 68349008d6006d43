package com.jaltelio.QDReader.ui.contract;

import com.jaltelio.QDReader.component.entity.recharge.ChannelItem;

import java.util.List;

/**
 * The view and presenter roles for the payment channel list.
 */
public interface ChannelContract {
    interface ChannelPresenter {
        void loadChannels();
    }

    interface ChannelView extends BaseView<ChannelPresenter> {
        void showLoading();

        /**
         * The flag is the presenter's first-load flag; on true the view shows its loading view.
         */
        void showEmptyState(boolean isNetWorkError);

        void setData(List<ChannelItem> channelItems);

        void showError(String parseHint);
    }
}
