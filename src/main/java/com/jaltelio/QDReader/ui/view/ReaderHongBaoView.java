/*
 * Shows one hong bao item as a card that fades and slides in, and lets the user grab it. The grab
 * button calls SocialApi.openHongBao, and handleGrabResult reads the reply. The reply either
 * starts a slider captcha, which resubmits the grab with the ticket it returns, or it shows a
 * result chosen by TargetType. Closing goes through dismissWithResult, which uses dialogType to
 * decide between dismissing the HongbaoDialog and reporting to the HongBaoCallBack. Call
 * setAlertDialog and setCallBack before the user can close the view; reset() clears the callback,
 * and hongbaoStatus sets how the button looks whenever it is restored.
 */
package com.jaltelio.QDReader.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.HongBaoItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.GetHongBaoResultActivity;
import com.jaltelio.QDReader.ui.dialog.HongbaoDialog;
import com.jaltelio.QDReader.util.DialogUtils;
import com.ixlefen.ywlogin.callback.VerifyListener;
import com.ixlefen.ywlogin.callback.slider.SliderVerifyDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * The view fills its parent and is the click listener for the grab, link and close buttons, and
 * for the card itself.
 */
public class ReaderHongBaoView extends RelativeLayout implements View.OnClickListener {
    /**
     * Package-visible. It is passed to the result page when the link button opens it.
     */
    boolean fromHongbaoSquare;
    /**
     * Only 0 and 1 get their own close handling in dismissWithResult, and animateFlyOut acts only
     * for 0.
     */
    private int dialogType;
    /**
     * True only while a getHongBaoByDaShang request is in flight, so handleGrabResult can show the
     * extra reward toast.
     */
    private boolean isDashang;
    /**
     * Time of the last grab click, used for the 1000 ms throttle in onClick.
     */
    private long lastClickTime;
    private HongBaoCallBack callBack;

    /**
     * This is the caller's own list object, so removing the first item in the constructor changes
     * it. It holds the items not yet shown, and animateFlyOut runs only once it is null or empty.
     */
    private List<HongBaoItem> hongBaoItems;

    /**
     * Null when the first constructor gets a null or empty list; fillData then leaves the card
     * unfilled.
     */
    private HongBaoItem hongBaoItem;
    private Context context;
    /**
     * Set through setAlertDialog and dismissed on close and at the end of the fly-out animation.
     */
    private HongbaoDialog alertDialog;
    private View rootView;
    private View nightView;
    private ImageView closeButton;
    private ImageView userIcon;
    private TextView nicknameView;
    private TextView messageView;
    private TextView linkView;
    private TextView getButton;
    private SpinKitView loadingView;
    /**
     * Copied from the item's result action url in fillData.
     */
    private String actionUrl;
    /**
     * 按钮状态：0 可抢，1、2 已抢完
     */
    private int hongbaoStatus;
    private BookItem bookItem;
    /**
     * Told on the main thread after addBookToShelf adds the book.
     */
    private AddToBookshelfListener addToShelfListener;

    /**
     * Shows the head of the list and keeps the rest. For example, with a list of three items, the
     * first is removed and shown and hongBaoItems keeps two. The button starts in state 0.
     */
    public ReaderHongBaoView(Context context, List<HongBaoItem> list, int dialogType, BookItem bookItem) {
        super(context);
        this.context = context;
        this.hongbaoStatus = 0;
        this.dialogType = dialogType;
        this.hongBaoItems = list;
        if (list != null && list.size() > 0) {
            this.hongBaoItem = this.hongBaoItems.remove(0);
        } else
            hongBaoItem = null;
        this.bookItem = bookItem;
        initialize();
    }

    /**
     * Shows a single item with a given button state. hongBaoItems stays null, so for dialogType 0
     * animateFlyOut always runs.
     */
    public ReaderHongBaoView(Context context, HongBaoItem hongBaoItem, int hongbaoStatus, int dialogType) {
        super(context);
        this.context = context;
        this.hongbaoStatus = hongbaoStatus;
        this.dialogType = dialogType;
        this.hongBaoItem = hongBaoItem;
        initialize();
    }

    /**
     * 设置是否为红包广场
     *
     * @param val true：红包广场，false：非红包广场
     */
    public void setIsFromHongbaoSquare(boolean val) {
        this.fromHongbaoSquare = val;
    }

    @Override
    public void onClick(View view) {
        // rootView is also registered here but matches no case; that registration exists so taps
        // on the card are consumed and do not reach the touch listener that closes the view.
        switch (view.getId()) {
            case R.id.btnHongbaoGet: {
                // Math.abs also covers a clock that moves back. A rejected click refreshes
                // lastClickTime too, so steady tapping stays blocked. Clicks at 0, 600 and 1500
                // ms: 600 is rejected (600 < 1000), and 1500 is rejected as well (900 after 600).
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
                    lastClickTime = System.currentTimeMillis();
                    QDToast.show(getContext(), getResources().getString(R.string.hong_bao_get_too_fast_tint), false);
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // Tracking gets "0" as the book id when no item is shown.
                String bookId = null;
                if (hongBaoItem == null)
                    bookId = String.valueOf(0);
                else
                    bookId = String.valueOf(hongBaoItem.getBookId());
                UedasUidLoader.track("qd_F70",
                        false,
                        new IdNamePair(20161017, bookId),
                        new IdNamePair(20162012, String.valueOf(0)));
                // The first attempt sends an empty ticket and randStr; only the captcha path fills
                // them in.
                submitGrab("", "");

                // Runs as soon as the request is sent, without waiting for the grab result.
                addBookToShelf();
                break;
            }
            case R.id.btnHongbaoLink: {
                // The result page opens only for a nonzero hong bao id.
                if (hongBaoItem != null && hongBaoItem.getHongBaoId() != 0 && context != null) {
                    GetHongBaoResultActivity.openResult(getContext(), hongBaoItem.getHongBaoId(), this.fromHongbaoSquare);
                }
                break;
            }
            case R.id.btnHongbaoClose:
                // The close button is a forced close with result 0.
                dismissWithResult(true, 0);
                break;
        }
    }

    public void setCallBack(HongBaoCallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Views must be inflated before listeners are bound and data is filled. An OutOfMemoryError is
     * logged and the remaining steps are skipped, so view fields can stay null; setLoading and
     * setOpenHourHongBaoDialogBtn check getButton for that reason.
     */
    private void initialize() {
        try {
            inflateViews();
            bindListeners();
            fillData();
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
        }
    }

    private void inflateViews() {
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        AutoTrackerLayoutInflater.from(getContext()).inflate(R.layout.reader_hong_bao_view, this, true);
        rootView = findViewById(R.id.rootView);
        nightView = findViewById(R.id.vNight);
        // A night-mode overlay is shown over the card when the theme is in night mode.
        if (ThemeManager.isNightMode()) {
            nightView.setVisibility(View.VISIBLE);
        } else {
            nightView.setVisibility(View.GONE);
        }

        // The card stays hidden until the delayed entry animation shows it.
        rootView.setVisibility(INVISIBLE);
        closeButton = ((ImageView) findViewById(R.id.btnHongbaoClose));
        userIcon = ((ImageView) findViewById(R.id.hongbao_view_user_icon));
        nicknameView = ((TextView) findViewById(R.id.hongbao_view_nickname));
        nicknameView.setLineSpacing(0.0F, 0.0F);
        messageView = ((TextView) findViewById(R.id.hongbao_view_message));
        messageView.setLineSpacing(0.0F, 0.0F);
        linkView = ((TextView) findViewById(R.id.btnHongbaoLink));
        getButton = ((TextView) findViewById(R.id.btnHongbaoGet));
        TextViewUtil.applyBoldFont(getButton);
        getButton.setOnClickListener(this);
        loadingView = ((SpinKitView) findViewById(R.id.skvGrabHbButton));
        loadingView.setColor(getResources().getColor(R.color.color_99785f));
        loadingView.setIndeterminateDrawable(new ThreeBounceDrawable());

        //红包弹窗动画
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms later, after layout, so getTop is known. The card starts moved up by
                // its own top offset, which puts it at the parent's top edge, and drops back into
                // place while fading in over 1000 ms. For example, with top 300 it moves from -300
                // to 0.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(1000);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.playTogether(ObjectAnimator.ofFloat(rootView, "alpha", new float[]{0.0f, 1.0f}),
                        ObjectAnimator.ofFloat(rootView, "translationY", new float[]{-rootView.getTop(), 0.0f}));
                animatorSet.start();
                rootView.setVisibility(VISIBLE);
            }
        }, 200);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // A clickable card consumes its own touches, so only touches outside it reach the outer
        // touch listener.
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        linkView.setOnClickListener(this);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch that reaches this view, outside the card, closes it as a forced close
                // with result 0 and is consumed.
                dismissWithResult(true, 0);
                return true;
            }
        });
    }

    private void showLoading() {
        setLoading(true);
    }

    private void hideLoading() {
        setLoading(false);
    }

    /**
     * The button look comes from hongbaoStatus; the action url is kept for later.
     */
    private void fillData() {
        if (hongBaoItem != null) {
            GlideLoaderUtil.loadCircle(userIcon, hongBaoItem.getHeadIconImage(), R.drawable.user_default, R.drawable.user_default);
            nicknameView.setText(hongBaoItem.getNickName());
            messageView.setText(hongBaoItem.getMessage());
            setOpenHourHongBaoDialogBtn(hongbaoStatus);

            this.actionUrl = hongBaoItem.getResultActionUrl();
        }
    }


    private void submitGrab(String ticket, String randStr) {
        if (hongBaoItem != null) {
            // Site type setting, defaulting to "0" when unset.
            String siteTypeId = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
            SocialApi.openHongBao(getContext(), ticket, randStr, siteTypeId, hongBaoItem.getHongBaoId(), hongBaoItem.getBookId(), hongBaoItem.getHongBaoSign(), new JsonCallback() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFailure(QDHttpResp qdHttpResp, String msg) {
                    // Shows the server error message when a response exists, then restores the
                    // button, because showLoading replaced its background.
                    if (qdHttpResp != null) {
                        QDToast.show(getContext(), qdHttpResp.getErrorMessage(), false);

                    }
                    hideLoading();
                    setOpenHourHongBaoDialogBtn(hongbaoStatus);
                }

                @Override
                public void onSuccess(JSONObject jsonObject, String s, int i) {
                    // The result is handled before the spinner is hidden, so the button is
                    // restored first in the non-captcha branches.
                    handleGrabResult(jsonObject);
                    hideLoading();
                }
            });
        }

    }

    /**
     * Works only when connected; otherwise it shows the message ErrorCode gives for -10004. Result
     * 0 with a Data object opens the slider using VerifyUrl, -2 goes to this callback's onCancel,
     * and any other result toasts Message.
     */
    private void requestCaptcha() {
        if (context != null && NetUtil.isConnected(context)) {
            RedPacketApi.fetchRedPacketEntry(context, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject data, String msg, int type) {
                    int result = data.optInt("Result", -1);
                    JSONObject body = data.optJSONObject("Data");
                    if (result == 0 && body != null) {
                        showVerifyDialog(body.optString("VerifyUrl", ""));
                    } else if (result == -2) {
                        onCancel();
                    } else {
                        QDToast.show(context, data.optString("Message", ""), 0);
                    }
                }

                @Override
                public void onFailure(QDHttpResp resp, String msg) {
                    if (resp != null && context != null) {
                        QDToast.show(context, resp.getErrorMessage(), 0);
                    }
                }

                @Override
                public void onCancel() {
                    // Casts context to BaseActivity, so this path needs the view to be hosted by
                    // one.
                    if (context != null) {
                        ((BaseActivity) context).showRewardDialog();
                    }
                }
            });
        } else {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 0);    // 提示用户没有联网
        }
    }

    /**
     * 拉取验证 h5 页面
     */
    private void showVerifyDialog(String path) {
        // A blank path cannot be verified, so the user is told and the button is reset.
        if (context != null) {
            if (FormatUtils.isBlank(path)) {
                QDToast.show(context, context.getString(R.string.yanzhengshixiao), 0);
                reset();
            } else {
                final SliderVerifyDialog sliderDialog = new SliderVerifyDialog(context, R.style.slider_dialog, path);

                sliderDialog.setListener(new VerifyListener() {
                    @Override
                    public void onSuccess(String ticket, String randstr) {
                        sliderDialog.dismiss();
                        submitGrab(ticket, randstr);
                    }

                    @Override
                    public void onFailed() {
                        sliderDialog.dismiss();
                        QDToast.show(context, context.getString(R.string.weitongguohuakuaiyanzheng), 0);
                        reset();
                    }

                    @Override
                    public void onCancel() {
                        sliderDialog.dismiss();
                        QDToast.show(context, context.getString(R.string.quxiaoyanzheng), 0);
                        reset();
                    }
                });
                sliderDialog.setCanceledOnTouchOutside(true);
                // Touching outside the dialog or pressing back triggers this listener. It mirrors
                // VerifyListener.onCancel so every way out of the dialog ends in reset().
                sliderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        QDToast.show(context, context.getString(R.string.quxiaoyanzheng), 0);
                        reset();
                    }
                });
                // The dialog is shown before the tracking event; the cast requires a BaseActivity
                // context.
                sliderDialog.show();

                ((BaseActivity) context).trackEvent("qd_P_huakuaiyanzheng", false);
            }
        }
    }

    /**
     * optInt returns 0 for a missing key, so a reply without TargetType falls into case 0 and one
     * without Result counts as 0.
     */
    private void handleGrabResult(JSONObject data) {
        int targetType = data.optInt("TargetType");
        int result = data.optInt("Result");
        // Result -70019 starts the captcha flow instead of restoring the button.
        if (result == -70019) {
            requestCaptcha();
        } else {
            // The button returns to hongbaoStatus before the reply is acted on.
            setOpenHourHongBaoDialogBtn(hongbaoStatus);
            String actionUrl = data.optString("ActionUrl");
            String message = data.optString("Message");
            switch (targetType) {
                case 0:
                    showResultDialog(result,
                            data.optString("Title"),
                            data.optString("BtnText"),
                            message,
                            data.optString("GiftMsg"),
                            actionUrl);
                    break;
                case 1: {
                    // The success toast is shown only for rule type 1; during a
                    // getHongBaoByDaShang request (isDashang) the reward toast is shown first.
                    if (result == 0) {
                        if (hongBaoItem.getGetRuleType() == 1) {
                            //月票抢红包成功
                            if (isDashang) {
                                QDToast.show(getContext(), getResources().getString(R.string.dashang_chenggong), true);
                            }
                            QDToast.show(getContext(), getResources().getString(R.string.tou_yuepiao_chenggong), true);
                        }
                    }
                    // Closes as a forced close with result 1, then opens the result page for a
                    // positive id and tracks the event.
                    dismissWithResult(true, 1);
                    if (hongBaoItem != null && hongBaoItem.getHongBaoId() > 0) {
                        GetHongBaoResultActivity.openResult(getContext(), hongBaoItem.getHongBaoId());
                        String bookId = String.valueOf(hongBaoItem == null ? 0 : hongBaoItem.getBookId());
                        UedasUidLoader.track("qd_F71",
                                false,
                                new IdNamePair(20161017, bookId),
                                new IdNamePair(20162012, String.valueOf(0)));
                    }
                    break;
                }
                case 2: {
                    // Result -1004003 switches the button to state 1, the disabled look.
                    // hongbaoStatus is not changed, so a later reset or failure restores the old
                    // look.
                    if (result == -1004003) {
                        setOpenHourHongBaoDialogBtn(1);
                    } else {
                        QDToast.show(getContext(), data.optString("Msg") == null ? data.optString("Message") : data.optString("Msg"), 0);
                    }
                    break;
                }
                default:
                    // Blank messages are not toasted.
                    if (!FormatUtils.isBlank(message)) {
                        QDToast.show(getContext(), message, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Falls back to the lingqu_shibai title and haode button text when the server leaves them
     * blank. The positive button runs getHongBaoByDaShang for result -30001; otherwise it routes a
     * non-blank actionUrl through DeepLinkRouter. The negative button only dismisses.
     */
    private void showResultDialog(int result, String title, String buttonText, String message, String giftMessage, String actionUrl) {
        DialogUtils.createDialog(getContext(),
                !FormatUtils.isBlank(title) ? title : getResources().getString(R.string.lingqu_shibai),
                !FormatUtils.isBlank(message) ? message : null,
                !FormatUtils.isBlank(giftMessage) ? giftMessage : null,
                FormatUtils.isBlank(buttonText) ? getResources().getString(R.string.haode) : buttonText,
                getResources().getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result == -30001) {
                            getHongBaoByDaShang();
                        } else if (!FormatUtils.isBlank(actionUrl)) {
                            DeepLinkRouter.updateConfig(getContext(), Uri.parse(actionUrl));
                        }
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Second grab path with no captcha ticket. isDashang is set on start and cleared only after
     * handleGrabResult has run, so the handler sees it as true for this reply.
     */
    private void getHongBaoByDaShang() {
        if (hongBaoItem != null) {
            String siteTypeId = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
            SocialApi.grabHongBao(getContext(), siteTypeId, hongBaoItem.getHongBaoId(), hongBaoItem.getBookId(), hongBaoItem.getHongBaoSign(), new JsonCallback() {

                @Override
                public void onStart() {
                    isDashang = true;
                    showLoading();
                }

                @Override
                public void onFailure(QDHttpResp qdHttpResp, String msg) {
                    if (qdHttpResp != null) {
                        QDToast.show(getContext(), qdHttpResp.getErrorMessage(), false);
                    }
                    isDashang = false;
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject jsonObject, String s, int i) {
                    handleGrabResult(jsonObject);
                    isDashang = false;
                    hideLoading();
                }


            });
        }
    }

    public void setAlertDialog(HongbaoDialog dialog) {
        this.alertDialog = dialog;
    }

    /**
     * forbiddenDialog true means a forced close. With dialogType 1 the dialog is dismissed and the
     * callback always gets 0. With dialogType 0 a forced close goes to the callback, which decides
     * and gets successResult; the dialog is dismissed here when not forced or when no callback is
     * set (reset() clears it). Any other type just dismisses.
     */
    private void dismissWithResult(boolean forbiddenDialog, int successResult) {
        if (dialogType == 1) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            if (forbiddenDialog)
            // when force dismiss dialog, not care the return result
            {
                if (callBack != null) {
                    callBack.onResult(0, this);
                }
            }
        } else if (dialogType == 0) {
            // A forced close with a callback hands the decision to the callback; the inner null
            // check repeats the outer one.
            if (forbiddenDialog && callBack != null) {
                if (callBack != null) {
                    callBack.onResult(successResult, this);
                }
            } else {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        } else {
            Logger.d("QDReaderHongBaoView error mDialogType");
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Returns the live list of items not yet shown, not a copy.
     */
    public List<HongBaoItem> getHongbaoItems() {
       return hongBaoItems;
    }

    /**
     * 展示动画效果
     * @param x
     * @param y
     */
    public void animateFlyOut(int x, int y) {
        // The offsets aim the card's centre at (x, y). For example, left 100 and width 400 give
        // centre 300, so x = 900 gives calX = 600. The card shrinks and fades to nothing while
        // moving there over 1500 ms.
        if (dialogType == 0 && (hongBaoItems == null || hongBaoItems.size() <= 0)) {
            int calX = x - (rootView.getLeft() + rootView.getMeasuredWidth() / 2);
            int calY = y - (rootView.getTop() + rootView.getMeasuredHeight() / 2);
            // The view's background is cleared so only the flying card stays visible.
            setBackgroundResource(R.color.transparent);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(1500);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(ObjectAnimator.ofFloat(rootView, "alpha", new float[]{1.0f, 0.0f}),
                    ObjectAnimator.ofFloat(rootView, "scaleX", new float[]{1.0f, 0.0f}),
                    ObjectAnimator.ofFloat(rootView, "scaleY", new float[]{1.0f, 0.0f}),
                    ObjectAnimator.ofFloat(rootView, "translationX", new float[]{0.0f, calX}),
                    ObjectAnimator.ofFloat(rootView, "translationY", new float[]{0.0f, calY}));
            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // When the animation ends the dialog is dismissed, and onOpenSuccess is called
                    // only if the callback is a HongBaoOpenCallBack.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    if (callBack != null
                            && callBack instanceof HongBaoOpenCallBack) {
                        ((HongBaoOpenCallBack) callBack).onOpenSuccess();
                    }
                }

            });
        }
    }

    /**
     * Clearing callBack means that after a failed or cancelled verification, closing the view no
     * longer reports a result to the caller; it just dismisses the dialog.
     */
    public void reset() {
        callBack = null;
        // The spinner is hidden first, then the button is restored to hongbaoStatus.
        hideLoading();
        setOpenHourHongBaoDialogBtn(hongbaoStatus);
    }

    public void setAddToBshlefListen(AddToBookshelfListener addToShelfListener) {
        this.addToShelfListener = addToShelfListener;
    }

    /**
     * Skips books already on the shelf. The add runs on ThreadPool 0, and a successful add is
     * posted back to the main looper before the listener is told.
     */
    private void addBookToShelf() {
        if (hongBaoItem != null
                && !BookShelfManager.getInstance().isInShelf(hongBaoItem.getBookId())) {
            ThreadPool.getInstance(0).submit(new Runnable() {

                @Override
                public void run() {
                    boolean bookResult = BookShelfManager.getInstance().addBookByName(hongBaoItem.getBookId(),
                            hongBaoItem.getBookName(),
                            hongBaoItem.getNickName());
                    if (bookResult) {
                        if (addToShelfListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    addToShelfListener.onBookAdded();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * State 0 is enabled, with art chosen by rule type 0, 1 or 2; other rule types keep the
     * default open art. This branch reads hongBaoItem. States 1 and 2 share the disabled look. Any
     * other state is logged and the button is left unchanged.
     */
    private void setOpenHourHongBaoDialogBtn(int status) {
        int res = R.drawable.v695_hour_hongbao_open;
        int enabled;
        if (status == 0) {
            enabled = 1;
            if (hongBaoItem.getGetRuleType() == 0) {
                res = R.drawable.v695_hour_hongbao_open;
            } else if (hongBaoItem.getGetRuleType() == 1) {
                //月票抢红包
                res = R.drawable.v700_hongbao_yuepiao_qiang;
            } else if (hongBaoItem.getGetRuleType() == 2) {
                //推荐票抢红包
                res = R.drawable.v700_hongbao_tuijianpiao_qiang;
            }
        } else if (status == 1) {
            res = R.drawable.v700_hongbao_qiangwangle;
            enabled = 0;
        } else if (status == 2) {
            res = R.drawable.v700_hongbao_qiangwangle;
            enabled = 0;
        } else {
            Logger.d("QDReaderHongBaoView error mHongbaoStatus");
            return;
        }
        if (getButton != null) {
            // The text is cleared because the background image carries the label.
            getButton.setText("");
            getButton.setBackgroundResource(res);
            getButton.setEnabled(enabled != 0);
        }
    }

    /**
     * Turning loading on swaps the button to a blank background and starts the spinner. Turning it
     * off only stops and hides the spinner, so callers restore the background with
     * setOpenHourHongBaoDialogBtn.
     */
    private void setLoading(boolean enabled) {
        if (getButton != null) {
            if (enabled) {
                getButton.setBackgroundResource(R.drawable.v695_hour_hongbao_blank);
                getButton.setText("");
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            } else {
                loadingView.setVisibility(View.GONE);
                loadingView.stop();
            }
        }
    }

    /**
     * onResult gets 0 or 1 from dismissWithResult: always 0 for dialogType 1, and the passed
     * result for dialogType 0.
     */
    public interface HongBaoCallBack {
        void onResult(int result, ReaderHongBaoView view);
    }

    /**
     * Called on the main thread after a book is added to the shelf.
     */
    public interface AddToBookshelfListener {
        void onBookAdded();
    }

    /**
     * onOpenSuccess is called after the fly-out animation ends and the dialog is dismissed.
     */
    public interface HongBaoOpenCallBack extends HongBaoCallBack {
        void onOpenSuccess();
    }
}
