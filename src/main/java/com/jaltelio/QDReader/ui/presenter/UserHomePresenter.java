/*
 * Loads a user's or an author's home page, works out the follow state from it, and lets the view
 * follow or unfollow the profile or open a report screen. loadHome maps the server response to
 * HomePageItem rows on an IO thread, setting isChased, canChase and isKol along the way. It then
 * delivers the rows on the main thread, where the first item settles authorId, the title, userId
 * and isSelf. refresh toggles following through MicroBlogApi and reloads the page on success,
 * while loadComments tears down every subscription. chaseSubscription and chaseToggleSubscription
 * act as busy guards: a new load or toggle starts only when the matching field is null or
 * unsubscribed.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.app.Activity;
import android.content.Context;

import com.jaltelio.QDReader.component.api.AuthorHomeApi;
import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.homepage.AuthorInfoBean;
import com.jaltelio.QDReader.component.entity.homepage.HomePageData;
import com.jaltelio.QDReader.component.entity.homepage.HomePageItem;
import com.jaltelio.QDReader.component.entity.homepage.UserInfoBean;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.ui.contract.HomePageContract;

import java.util.List;

import org.json.JSONObject;

public class UserHomePresenter extends BasePresenter<HomePageContract.HomePageView> implements HomePageContract.HomePagePresenter {
    private static final String TAG = UserHomePresenter.class.getSimpleName();
    private final Context context;
    private final com.google.gson.Gson gson;
    /**
     * chaseSubscription guards loadHome and chaseToggleSubscription guards the follow toggle; all
     * four are released and nulled in loadComments.
     */
    private rx.Subscription chaseSubscription, extraSubscription, chaseToggleSubscription, otherSubscription;
    private boolean firstLoad = true;
    /**
     * isChased is the current follow state and canChase says whether the author or the user can be
     * followed. isKol is true when only the user-level follow applies, and isSelf means the
     * profile belongs to the logged-in user.
     */
    private boolean isChased, canChase, isKol, isSelf;
    /**
     * An authorId of 0 or less means unknown, and onNext replaces it with the first item's author
     * id.
     */
    private long userId, authorId;

    public UserHomePresenter(Context context, HomePageContract.HomePageView view, long userId, long authorId) {
        // Guava's checkNotNull throws NullPointerException on a null context, before any field is
        // set.
        com.google.common.base.Preconditions.checkNotNull(context);
        this.context = context;
        this.userId = userId;
        this.authorId = authorId;
        this.gson = new com.google.gson.Gson();
        attachView(view);
    }

    @Override
    public void loadHome() {
        // The offline message needs an attached view; when offline with no view, this branch is
        // skipped and the load below still runs if the guard allows it.
        if (!NetworkUtil.isNetworkAvailable() && getView() != null) {
            getView().showMessage(ErrorCode.getResultMessage(-10004));
        } else if (chaseSubscription == null || chaseSubscription.isUnsubscribed()) {
            // observeOn(io) moves the map step onto an IO thread, and the second observeOn brings
            // results back to the main thread for the subscriber.
            chaseSubscription = AuthorHomeApi.loadHomePageObservable(context, userId, authorId, gson)
                    .observeOn(rx.schedulers.Schedulers.io())
                    .map(new rx.functions.Func1<ServerResponse<HomePageData>, ServerResponse<List<HomePageItem>>>() {
                        @Override
                        public ServerResponse<List<HomePageItem>> call(ServerResponse<HomePageData> data) {
                            if (data.code == 0 && data.data != null) {
                                AuthorInfoBean authorInfo = data.data.getAuthorInfo();

                                // The page is closed only when the view is an Activity. Returning
                                // null reaches onNext as a null subTask, which shows the header.
                                if (authorInfo == null && getView() != null && getView() instanceof Activity) {
                                    // 作者不存在，跳转回上一页
                                    ((Activity) getView()).finish();
                                    return null;
                                }

                                UserInfoBean userInfo = data.data.getUserInfo();
                                // Following either the author or the user counts as followed.
                                isChased = (authorInfo != null && authorInfo.isChased()) || (userInfo != null && userInfo.isChased());
                                boolean canChaseAuthor = authorInfo != null && authorInfo.canBeChased();
                                // The author follow takes precedence, and a user follow counts
                                // only when the author cannot be followed. For example, an author
                                // that cannot be followed plus a user that can gives canChase true
                                // and isKol true.
                                boolean canChaseUser = !canChaseAuthor && userInfo != null && userInfo.canBeChased();
                                canChase = canChaseAuthor || canChaseUser;
                                isKol = canChaseUser;
                            }

                            // The row list is built for any response code, and onNext checks the
                            // code. Its flag uses authorId as it stands at map time, before onNext
                            // may reset it.
                            return AuthorHomeApi.buildHomePageItems(data, authorId > 0);
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<ServerResponse<List<HomePageItem>>>() {
                        @Override
                        public void onStart() {
                            if (getView() != null) {
                                // onStart runs during subscribe, so the first load passes true and
                                // later loads pass false.
                                getView().setLoadMoreEnabled(firstLoad);
                            }
                        }

                        @Override
                        public void onCompleted() {
                            if (getView() != null) {
                                getView().showProgress(firstLoad);
                            }
                            // firstLoad is cleared even without a view; onError does the same, so
                            // a failed first load also counts as the first.
                            firstLoad = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                getView().showProgress(firstLoad);
                            }
                            firstLoad = false;
                        }

                        @Override
                        public void onNext(ServerResponse<List<HomePageItem>> subTask) {
                            HomePageContract.HomePageView view = getView();
                            if (view == null) {
                                return;
                            }

                            if (subTask == null) {
                                // 异常情况
                                view.showHeader();
                            } else if (subTask.code != 0) {
                                // 服务器错误
                                view.showMessage(ErrorCode.getResultMessage(subTask.code));
                            } else if (subTask.data != null && !subTask.data.isEmpty()) {
                                HomePageItem item = subTask.data.get(0);
                                // 标题
                                if (item != null) {
                                    AuthorInfoBean authorInfoBean = item.getAuthorInfoBean();
                                    if (authorInfoBean != null) {
                                        // The id is taken from the server only while it is still
                                        // unknown. If the server also gives 0 or less, an Activity
                                        // view is closed.
                                        if (authorId <= 0) {
                                            // 重置 authorId
                                            authorId = authorInfoBean.getAuthorId();
                                        }

                                        if (authorId > 0) {
                                            // 是作者
                                            view.showTitle(authorInfoBean.getAuthorName());
                                        } else if (view instanceof Activity) {
                                            // 既不是用户也不是作者
                                            ((Activity) view).finish();
                                        }
                                    } else if (item.getUserInfoBean() != null) {
                                        // 是用户
                                        view.showTitle(item.getUserInfoBean().getNickName());
                                    }

                                    // 设置用户数据
                                    if (view.isRefreshing()) {
                                        // userId and isSelf change only while the view reports it
                                        // is refreshing; otherwise the earlier values stay. isSelf
                                        // needs a positive id equal to the logged-in user's id.
                                        userId = item.getUserId();
                                        isSelf = userId > 0 && userId == QDUserManager.getInstance().getUserId();
                                    }

                                    view.showNetworkState(isSelf);
                                    // The first argument works out to !isSelf && canChase; for
                                    // example, not self and followable gives true, and viewing
                                    // your own page gives false.
                                    view.setRefreshEnabled(!(isSelf || !canChase), isChased);
                                    view.showItems(subTask.data, false);
                                }
                            } else {
                                view.showHeader();
                            }
                        }
                    });
        } else {
            Logger.d(TAG, "during load data, ignore this event");
        }
    }

    @Override
    public void loadMore() {
        HomePageContract.HomePageView view = getView();
        if (view != null) {
            // Reporting needs a known positive userId and is refused for your own page.
            if (isSelf) {
                // 无法对自己进行举报
                Logger.d(TAG, "can't report self");
            } else if (userId > 0) {
                // 跳转举报页面
                view.showItemCount(20, userId);
            } else {
                Logger.e(TAG, "report failed:invalid user id");
            }
        }
    }

    @Override
    public void refresh() {
        HomePageContract.HomePageView view = getView();
        if (view != null) {
            // The follow toggle runs only while the view reports refreshing; otherwise showFooter
            // is called instead.
            if (!view.isRefreshing()) {
                view.showFooter();
            } else if (chaseToggleSubscription == null || chaseToggleSubscription.isUnsubscribed()) {
                // Subscriptions.empty() returns a subscription that is not yet unsubscribed, so it
                // marks a toggle in flight until onSuccess or onServerError unsubscribes it.
                chaseToggleSubscription = rx.subscriptions.Subscriptions.empty();

                // 关注用户
                MicroBlogApi.followUser(context, userId, isChased, new TypedJsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result, String msg, int code) {
                        unsubscribe(chaseToggleSubscription);

                        HomePageContract.HomePageView view = getView();
                        if (view != null) {
                            // 通知数据变化
                            BaseEvent event = new BaseEvent(isChased ? 802 : 801);
                            event.setArgs(new Object[]{userId});
                            view.postEvent(event);

                            // 成功
                            isChased = !isChased;
                            // Here the first argument is canChase alone, not the !isSelf &&
                            // canChase used after a load.
                            view.setRefreshEnabled(canChase, isChased);
                            // Each prompt is shown once: the setting defaults to "1" and is set to
                            // "0" when the prompt shows. For example, the first follow of a
                            // profile with isKol true calls onNoticeClick, and later follows fall
                            // through to showSection.
                            if (isChased && isKol && "1".equals(QDConfig.getInstance().GetSetting("SettingMicroBlogFirstChaseKOL", "1"))) {
                                QDConfig.getInstance().SetSetting("SettingMicroBlogFirstChaseKOL", "0");

                                view.onNoticeClick();
                            } else if (isChased && authorId > 0 && !isKol && "1".equals(QDConfig.getInstance().GetSetting("SettingMicroBlogFirstChaseAuthor", "1"))) {
                                QDConfig.getInstance().SetSetting("SettingMicroBlogFirstChaseAuthor", "0");

                                view.showLoadingMore();
                            } else {
                                // 显示成功消息
                                view.showSection(msg);
                            }

                            // 重新加载数据
                            loadHome();
                        }
                    }

                    @Override
                    public void onServerError(int code, String msg) {
                        // Releasing the guard lets the user try the toggle again.
                        unsubscribe(chaseToggleSubscription);
                        if (getView() != null) {
                            getView().showSection(msg);
                        }
                    }

                    @Override
                    public boolean shouldHandleLogin() {
                        if (getView() != null) {
                            getView().showFooter();
                        }
                        // Calls showFooter on the view and returns false to the callback.
                        return false;
                    }
                });
            } else {
                Logger.d(TAG, "during toggle chase user, ignore this event");
            }
        }
    }

    @Override
    public void retry() {
        // retry only tears down pending work through loadComments; it does not call loadHome.
        loadComments();
    }

    @Override
    public void loadComments() {
        // The parent's loadComments runs first. Then every subscription is cancelled and nulled,
        // so the next loadHome or refresh passes its guard.
        super.loadComments();
        unsubscribe(chaseSubscription);
        unsubscribe(extraSubscription);
        unsubscribe(chaseToggleSubscription);
        unsubscribe(otherSubscription);

        chaseSubscription = extraSubscription = chaseToggleSubscription = otherSubscription = null;
    }

    private void unsubscribe(rx.Subscription subscription) {
        // Skips null or already-cancelled subscriptions, so calling it twice on the same field is
        // harmless.
        if (subscription != null && subscription.isUnsubscribed() == false) {
            subscription.unsubscribe();
        }
    }
}
