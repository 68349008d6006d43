/*
 * Loads the paged list of a book's roles and sends like or unlike toggles for roles and role tags,
 * passing the results to an attached RoleContract view. The list request goes through a
 * QDHttpClient with a GET, while the toggles go through RoleTagApi. Each toggle first disables the
 * tapped view and then hands it, with the new value, to a view callback on success or to
 * showRoleError on failure. A new like also shows a floating "+1" over that view when the user is
 * logged in. The Context given to the constructor is used for requests, toasts and the animation.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.RoleItem;
import com.jaltelio.QDReader.component.entity.RoleListItem;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.event.SimpleItem;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.floattextview.FloatTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.RoleContract;

import org.json.JSONObject;

public class RolePresenter extends BasePresenter<RoleContract.RoleView> implements RoleContract.RolePresenter {
    private Context context;
    private rx.subscriptions.CompositeSubscription subscription = new rx.subscriptions.CompositeSubscription();

    public RolePresenter(Context context, RoleContract.RoleView view) {
        this.context = context;
        attachView(view);
    }

    @Override
    public void loadComments() {
        super.loadComments();
        // Guarded so that a second call, or one after the subscription is already closed, doesn't
        // unsubscribe again.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    @Override
    public void loadRolePage(final long bookId, int pageIndex, int pageSize) {

        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        // The context's toString() is passed as the first argument and the URL is built from the
        // book id, page index and page size.
        httpClient.enqueueGet(context.toString(), Urls.getRoleInfoListUrl(bookId, pageIndex, pageSize), new ResponseListener() {

            @Override
            public void onSuccess(QDHttpResp httpResponse) {

                if (httpResponse != null) {
                    // Only an HTTP 200 reply is parsed; any other code falls through without
                    // calling the view.
                    if (httpResponse.getCode() == 200) {
                        try {
                            Gson gson = new Gson();
                            // The body is read as a ServerResponse wrapping a RoleListItem; an
                            // application code of 0 means success, and any other code shows the
                            // server's message.
                            ServerResponse<RoleListItem> response = gson.fromJson(httpResponse.getData(), new TypeToken<ServerResponse<RoleListItem>>() {
                            }.getType());
                            if (response.code == 0) {
                                RoleListItem roleListItem = response.data;
                                // A null data block is sent as a null list with a total of 0
                                // rather than skipped.
                                getView().showRoles(
                                        roleListItem != null ? roleListItem.getItems() : null,
                                        roleListItem != null ? roleListItem.getTotalCount() : 0);
                            } else {
                                getView().showMessage(response.message);
                            }
                        } catch (Exception e) {
                            // Parse errors and exceptions thrown while calling the view are all
                            // routed to onFailure, which shows the response's error message.
                            onFailure(httpResponse);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResponse) {
                getView().showMessage(httpResponse.getErrorMessage());
            }
        });
    }

    @Override
    public void onRoleSelected(final View view, final long roleId, final long bookId, final RoleItem roleItem, int likeStatus) {
        // The view stays disabled until the view callbacks run; enabling it again is left to them.
        view.setEnabled(false);
        // Toggles the state: a current likeStatus of 1 sends 0 (unlike), and any other value sends
        // 1, so 0 becomes 1.
        final int finalValue = likeStatus == 1 ? 0 : 1;
        RoleTagApi.postBookLike(context, roleId, bookId, finalValue, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp httpResponse) {
                JSONObject json = httpResponse.toJson();
                if (json != null) {
                    if (json.optInt("Result") == 0) {
                        if (finalValue == 1) {
                            showLikeAnimation(view);
                        }
                        // A successful role like shows the server's Message as a toast before
                        // updating the view, which the tag path below does not do.
                        QDToast.show(context, json.optString("Message"), Toast.LENGTH_SHORT);
                        getView().showRole(view, roleItem, finalValue);
                    } else {
                        getView().showRoleError(httpResponse, json.optString("Message"), view);
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp httpResponse) {
                getView().showRoleError(httpResponse, httpResponse.getErrorMessage(), view);
            }
        });
    }

    @Override
    public void onRoleTagSelected(final View view, final RoleTagItem tagItem) {
        if (tagItem != null) {
            view.setEnabled(false);
            int likeValue = 0;
            // Statuses 0 and -1 both send a like (1), while 1 sends an unlike (0); any other
            // status also sends 0 because likeValue keeps its starting value.
            if (tagItem.getLikeStatus() == 0 || tagItem.getLikeStatus() == -1) {
                likeValue = 1;
            } else if (tagItem.getLikeStatus() == 1) {
                likeValue = 0;
            }
            final int finalValue = likeValue;
            RoleTagApi.postTagLike(context, tagItem.getRoleId(), tagItem.getTagId(), finalValue, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp httpResponse) {
                    JSONObject json = httpResponse.toJson();
                    if (json != null) {
                        if (json.optInt("Result") == 0) {
                            if (finalValue == 1) {
                                showLikeAnimation(view);
                            }
                            getView().showRoleTag(view, tagItem, finalValue);
                            // After a successful tag toggle, a SimpleItem with code 2 is posted on
                            // the app event bus so other listeners can react.
                            EventBus.getInstance().post(new SimpleItem(2));
                        } else {
                            getView().showRoleError(httpResponse, json.optString("Message"), view);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp httpResponse) {
                    getView().showRoleError(httpResponse, httpResponse.getErrorMessage(), view);
                }
            });
        }
    }

    private void showLikeAnimation(final View view) {
        // The animation is shown only for a logged-in user and only when the stored context is an
        // Activity, which the FloatTextView builder takes.
        if (view != null && QDUserManager.getInstance().isLogin()) {
            FloatTextView floatTextView;
            try {
                if (context instanceof Activity) {
                    floatTextView = new FloatTextView.Builder((Activity) context)
                            .setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b))
                            .setTextSize(DensityUtil.dpToPx(14f))
                            .setText("+1")
                            .build();
                    floatTextView.show();
                    floatTextView.attachView(view);
                }
            } catch (Exception e) {
                // Any error while building or showing the animation is logged and swallowed, so
                // the like result still reaches the view.
                Logger.exception(e);
            }
        }
    }
}
