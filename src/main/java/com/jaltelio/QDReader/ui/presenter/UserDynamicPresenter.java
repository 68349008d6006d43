/*
 * Pages through a user's dynamics list with RxJava subscriptions and forwards the results to a
 * UserDynamicContract view. refresh and loadMore both go through requestDynamics. That method
 * tracks the current page and rolls it back when a load-more fails, and it uses hasLoaded to
 * control the empty view and load-more state. setFollowing sends a separate request whose outcome
 * is only logged. loadComments detaches the view and cancels both subscriptions.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.api.DynamicApi;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.UserDynamicListInfo;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.ui.contract.UserDynamicContract;

import java.util.List;

public class UserDynamicPresenter extends BasePresenter<UserDynamicContract.UserDynamicView> implements UserDynamicContract.UserDynamicPresenter {
    private static final String TAG = UserDynamicPresenter.class.getSimpleName();

    private final Context context;
    /**
     * Page of the last list request. A failed load-more steps it back.
     */
    private int pageNo;
    private long userId;
    /**
     * Becomes true after the first list request that completes without a refresh error code.
     */
    private boolean hasLoaded;

    private final com.google.gson.Gson gson;

    /**
     * In-flight list request. A new loadMore is started only when this is null or already
     * unsubscribed.
     */
    private rx.Subscription listSubscription;
    private rx.Subscription likeSubscription;

    public UserDynamicPresenter(Context context, UserDynamicContract.UserDynamicView view, long talkId) {
        this.context = context;
        gson = new com.google.gson.Gson();
        userId = talkId;
        attachView(view);
    }

    @Override
    public void refresh() {
        if (listSubscription != null && !listSubscription.isUnsubscribed())
            listSubscription.unsubscribe();

        // Any pending request is cancelled first, so its late results cannot mix into the
        // restarted first page.
        pageNo = 1;
        listSubscription = requestDynamics(context, userId, pageNo, 20, true);
    }

    @Override
    public void loadMore() {
        // Skipped while the previous list request is still subscribed, which prevents two pages
        // from loading at once.
        if (listSubscription == null || listSubscription.isUnsubscribed()) {
            pageNo = pageNo + 1;
            listSubscription = requestDynamics(context, userId, pageNo, 20, false);
        }
    }

    private rx.Subscription requestDynamics(Context context, long userId, final int pageIndex, int pageSize, final boolean refresh) {
        if (getView() != null) {
            // The empty view is shown only until one request has completed successfully.
            getView().setEmptyVisible(!hasLoaded);
        }
        return DynamicApi.getUserDynamicList(context, gson, userId, pageIndex, pageSize)
                .subscribe(new rx.Subscriber<ServerResponse<UserDynamicListInfo>>() {
                    // set when a refresh returned an error code, so completion leaves the state as is
                    boolean failed;

                    @Override
                    public void onCompleted() {
                        if (!failed) {
                            if (getView() != null) {
                                // Reads hasLoaded before setting it, so only the first successful
                                // completion passes true.
                                getView().setLoadMoreEnabled(!hasLoaded);
                            }
                            hasLoaded = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls the page back so the next loadMore asks for the same page again.
                        // For example, a failed page 3 sets pageNo to 2, and the retry requests 3.
                        if (!refresh) {
                            pageNo = pageIndex - 1;
                        }
                        if (getView() != null) {
                            getView().setLoadMoreEnabled(!hasLoaded);
                        }
                    }

                    @Override
                    public void onNext(ServerResponse<UserDynamicListInfo> response) {
                        UserDynamicContract.UserDynamicView view = getView();
                        if (view != null) {
                            // A refresh error shows the mapped message and keeps onCompleted from
                            // updating state. A load-more error only rolls the page back.
                            if (response.code != 0) {
                                if (refresh) {
                                    view.showError(ErrorCode.getResultMessage(response.code));
                                    failed = true;
                                } else {
                                    pageNo = pageIndex - 1;
                                }
                            } else {
                                if (response.data != null && !response.data.getItems().isEmpty()) {
                                    if (refresh) {
                                        view.showDynamics(response.data.getItems());
                                    } else {
                                        view.showMoreDynamics(response.data.getItems(), true);
                                    }
                                } else {
                                    // No items: a refresh passes a null list, and a load-more
                                    // passes null with false.
                                    if (refresh) {
                                        view.showDynamics((List) null);
                                    } else {
                                        view.showMoreDynamics(null, false);
                                    }
                                }
                            }
                        }
                    }
                });

    }


    @Override
    public void loadComments() {
        // The superclass clears the view reference first, so callbacks that arrive later find no
        // view.
        super.loadComments();
        if (listSubscription != null && !listSubscription.isUnsubscribed())
            listSubscription.unsubscribe();
        if (likeSubscription != null && !likeSubscription.isUnsubscribed())
            likeSubscription.unsubscribe();
        listSubscription = null;
        likeSubscription = null;
    }

    @Override
    public void setFollowing(final long talkId, boolean isFollowing) {
        if (likeSubscription != null && !likeSubscription.isUnsubscribed()) {
            likeSubscription.unsubscribe();
        }

        likeSubscription = DynamicApi.getUserDynamicBrief(context, gson, talkId, isFollowing)
                .subscribe(new rx.Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.exception(e);
                    }

                    @Override
                    public void onNext(ServerResponse response) {
                        if (response.code != 0) {
                            Logger.d(TAG, "like talk:" + talkId + " failed :" + response.message);
                        } else {
                            Logger.d(TAG, "like talk:" + talkId + "success");
                        }
                    }
                });
    }
}
