/*
 * Shows the action popup for a message in the discussion area and carries out the chosen action.
 * show starts a chain of two requestBookStatus calls that fill in the power type of targetUser and
 * then of the user built from the message, after which getMenuType picks a menu type from 0 to 6
 * that decides which of the copy, block, report and manage items appear. Report and block go
 * through loadReasonOptions, the choice dialogs and submitSilence; manage goes through reportUser.
 * openCount and popupWindow together keep a second popup from starting while one is loading or
 * open.
 */
package com.jaltelio.QDReader.bll.splash;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.msg.DiscussAreaUserItem;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DiscussAreaActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.dialog.ChoiceDialogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussPopupHelper {

    /**
     * Kind sent by submitSilence: 1 when the report item carries the report label, 2 when it
     * carries the silence label, 3 after a block click; it is read when the request is made, not
     * when the item was bound.
     */
    private int reportState;
    /**
     * Operation passed to setUserOperation: 0 when the manage item offers removal (menu type 5), 1
     * when it offers adding.
     */
    private int manageState;
    private QDPopupWindow popupWindow;
    private DiscussAreaActivity activity;
    /**
     * Counts a popup that is loading or showing; raised in show, lowered by decrementOpen when
     * showMenu or showAt end without a popup and when the popup is dismissed.
     */
    private int openCount = 0;
    /**
     * User handed in by the constructor or setTargetUser; its power type is refreshed from the
     * server on each show.
     */
    private DiscussAreaUserItem targetUser;
    /**
     * User built from the message on each show; its power type is loaded only when the first
     * request fails or finds targetUser not blacklisted.
     */
    private DiscussAreaUserItem discussUser;

    /**
     * The context must be a DiscussAreaActivity; any other context makes the cast throw.
     */
    public DiscussPopupHelper(Context context, DiscussAreaUserItem userItem) {
        this.activity = (DiscussAreaActivity) context;
        targetUser = userItem;
    }

    public void show(View view, final MessageDiscuss discuss) {
        // Ignored while a popup exists or one is still loading, so repeated taps start only one
        // request chain.
        if (popupWindow == null && openCount <= 0) {
            if ((view == null) || (discuss == null)) {
                return;
            }

            // Raised before the requests go out; showMenu, showAt or the dismiss listener lower it
            // again.
            openCount++;
            discussUser = new DiscussAreaUserItem(activity, discuss);

            checkBlackListAndShow(discuss.BookId, view, discuss);
        }
    }

    private void setPopupBackground(View content, boolean isSelf) {
        if (content == null) {
            return;
        }
        // Own messages get the right-bottom background and others the left-bottom one, matching
        // the horizontal alignment used in showAt.
        int img = R.drawable.v6_pop_notify_leftbottom;
        if (isSelf) {
            img = R.drawable.v6_pop_notify_rightbottom;
        }
        content.setBackgroundResource(img);
    }

    private void checkBlackListAndShow(long bookId, final View view, final MessageDiscuss discuss) {
        SocialApi.requestBookStatus(activity, bookId, targetUser.getUserId(), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String msg, int code) {
                // A missing Data value counts as power type 2. A blacklisted targetUser skips the
                // second request because getMenuType then returns 0 or 1 without consulting
                // discussUser.
                targetUser.setPowerType(response.optInt("Data", 2));
                if (targetUser.isBlackListUser()) {
                    showMenu(view, discuss);
                } else {
                    loadUserPowerAndShow(bookId, view, discuss);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                // A failed check still goes on, with targetUser keeping its earlier power type.
                loadUserPowerAndShow(bookId, view, discuss);
            }
        });
    }

    private void loadUserPowerAndShow(long bookId, final View view, final MessageDiscuss discuss) {
        SocialApi.requestBookStatus(activity, bookId, discussUser.getUserId(), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String msg, int code) {
                discussUser.setPowerType(response.optInt("Data", 2));
                showMenu(view, discuss);
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                // The menu is shown even when this request fails, using whatever power type
                // discussUser already had.
                showMenu(view, discuss);
            }
        });
    }

    private void showMenu(View view, final MessageDiscuss discuss) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        View textContent = mLayoutInflater.inflate(R.layout.help_tint_pop_window, null);

        // Each early return lowers openCount, because no popup and hence no dismiss listener
        // exists to do it.
        if (textContent == null) {
            decrementOpen();
            return;
        }

        setPopupBackground(textContent, discuss.IsSelf);
        int menuType = getMenuType(discuss);

        if (menuType == 0) {
            decrementOpen();
            return;
        }

        buildMenuItems(textContent, menuType, discuss);

        createPopup(textContent);
        showAt(textContent, view, discuss.IsSelf);

    }

    /**
     * Every item is bound each time; each binder decides visibility from the menu type, and the
     * report and manage binders also set reportState and manageState.
     */
    private void buildMenuItems(View view, int menuType, MessageDiscuss discuss) {
        bindCopyItem(view, discuss);
        bindBlockItem(view, menuType, discuss);
        bindReportItem(view, menuType, discuss);
        bindManageItem(view, menuType, discuss);
    }

    private void bindCopyItem(View view, final MessageDiscuss discuss) {
        TextView textCopy = (TextView) view.findViewById(R.id.popup_help_copy);

        // Type 0 messages are copied; any other type relabels the item and opens discuss.ActionUrl
        // instead.
        final boolean isShare = !(discuss.Type == 0);
        if (isShare) {
            textCopy.setText(getString(R.string.helphongbaomsgshare));
        }

        textCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (isShare) {
                    if (discuss != null) {
                        activity.openUrl(discuss.ActionUrl);
                    }
                } else {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(discuss != null ? discuss.Message.trim() : "");
                    showToast(getString(R.string.helphongbaomsgcoptsuccess), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void bindBlockItem(View view, int menuType, final MessageDiscuss discuss) {
        ImageView left = (ImageView) view.findViewById(R.id.popup_help_left_divider);
        TextView textBlock = (TextView) view.findViewById(R.id.popup_help_block);

        if (isBlockHidden((menuType))) {
            left.setVisibility(View.GONE);
            textBlock.setVisibility(View.GONE);
        } else {
            left.setVisibility(View.VISIBLE);
            textBlock.setVisibility(View.VISIBLE);
            textBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    // submitSilence reads reportState when it is called, so it is set to 3 first;
                    // the reason and time are sent as -1.
                    reportState = 3;
                    if (discuss != null) {
                        submitSilence(discuss, -1, -1);
                    }
                }
            });
        }
    }

    /**
     * Block is shown only for menu types 3, 4 and 6.
     */
    private boolean isBlockHidden(int menuType) {
        return (menuType != 3) && (menuType != 6) && (menuType != 4);
    }

    private void bindReportItem(View view, int menuType, final MessageDiscuss discuss) {
        ImageView middle = (ImageView) view.findViewById(R.id.popup_help_middle_divider);
        TextView textReport = (TextView) view.findViewById(R.id.popup_help_report);

        if (isReportHidden(menuType)) {
            middle.setVisibility(View.GONE);
            textReport.setVisibility(View.GONE);
        } else {
            middle.setVisibility(View.VISIBLE);
            textReport.setVisibility(View.VISIBLE);
            // Type 2 offers a report (state 1); types 4 and 6 offer a silence (state 2), which
            // later asks for a time as well as a reason.
            if (menuType == 2) {
                textReport.setText(getString(R.string.report));
                reportState = 1;
            } else {
                textReport.setText(getString(R.string.helphongbaomsgsilent));
                reportState = 2;
            }

            textReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (discuss != null) {
                        // The state passed here picks the request and dialog; the later
                        // submitSilence reads the field again.
                        loadReasonOptions(discuss, reportState);
                    }

                    // Tracking happens only for the QDReaderActivity origin; the event name
                    // follows reportState and the second pair always carries 0.
                    if (activity.isFromSelf(QDReaderActivity.TAG)) {
                        IdNamePair bid = new IdNamePair(20161017, discuss != null ? String.valueOf(discuss.BookId) : "");
                        IdNamePair chapterid = new IdNamePair(20162012, String.valueOf(0));

                        if (reportState == 1) {
                            UedasUidLoader.track("qd_F90", false, bid, chapterid);
                        } else if (reportState == 2) {
                            UedasUidLoader.track("qd_F88", false, bid, chapterid);
                        }
                    }
                }
            });
        }
    }

    /**
     * Report shows for types 4 and 6, and for type 2 only when targetUser can talk; e.g. type 2
     * with getCanTalk false hides it.
     */
    private boolean isReportHidden(int menuType) {
        return ((menuType != 6) && (menuType != 4) && (menuType != 2)) || ((menuType == 2) && !targetUser.getCanTalk());
    }

    private void bindManageItem(View view, int menuType, final MessageDiscuss discuss) {
        ImageView right = (ImageView) view.findViewById(R.id.popup_help_right_divider);
        TextView textManage = (TextView) view.findViewById(R.id.popup_help_manage);

        if (isManageHidden(menuType)) {
            right.setVisibility(View.GONE);
            textManage.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.VISIBLE);
            textManage.setVisibility(View.VISIBLE);

            // Type 5 offers removal (operation 0); type 6 offers adding (operation 1), disabled
            // while activity.showHeader() is true.
            if (menuType == 5) {
                textManage.setText(getString(R.string.helphongbaomsgmanage_remove));
                manageState = 0;
            } else {
                textManage.setText(getString(R.string.helphongbaomsgmanage_add));
                manageState = 1;
                if (activity.showHeader()) {
                    textManage.setEnabled(false);
                } else {
                    textManage.setEnabled(true);
                }
            }

            textManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (discuss != null) {
                        reportUser(discuss, manageState);
                    }

                    if (activity.isFromSelf(QDReaderActivity.TAG)) {
                        IdNamePair bid = new IdNamePair(20161017, discuss != null ? String.valueOf(discuss.BookId) : "");
                        IdNamePair chapterid = new IdNamePair(20162012, String.valueOf(0));

                        if (manageState == 0) {
                            UedasUidLoader.track("qd_F87", false, bid, chapterid);
                        } else if (manageState == 1) {
                            UedasUidLoader.track("qd_F89", false, bid, chapterid);
                        }
                    }
                }
            });
        }
    }

    /**
     * Manage is shown only for menu types 5 and 6.
     */
    private boolean isManageHidden(int menuType) {
        return menuType != 5 && menuType != 6;
    }

    /**
     * Sends the operation for the message's user and book; on success the server's Data count goes
     * to activity.updateAdminCount.
     */
    private void reportUser(final MessageDiscuss discuss, final int operation) {
        long bookId = discuss.BookId;
        int userId = discuss.UserId;
        final String userName = discuss.UserName;

        SocialApi.setUserOperation(activity, bookId, userId, operation, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String msg, int code) {
                int relust = response.optInt("Result");
                // Result defaults to 0 when missing, so only an explicit non-zero value shows the
                // callback message; otherwise the response's Message is shown and the admin count
                // updated.
                if (relust != 0) {
                    showToast(msg, Toast.LENGTH_LONG);
                } else {
                    String result = response.optString("Message", "");
                    showToast(result, Toast.LENGTH_LONG);
                    activity.updateAdminCount(response.optInt("Data"), operation, userName);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                if (resp != null) {
                    // For code -1 the body's Message field is shown if the body parses as JSON,
                    // falling back to the failure string when that field is missing; an unparsable
                    // body shows the error message.
                    if (resp.getCode() == -1) {
                        JSONObject json = resp.toJson();
                        msg = (json == null) ? resp.getErrorMessage()
                                : json.optString("Message", getString(R.string.failure));

                        showToast(msg, Toast.LENGTH_LONG);
                    } else {
                        showToast(resp.getErrorMessage(), Toast.LENGTH_LONG);
                    }
                    handleUnauthorized(resp);
                }

            }

            @Override
            protected void onNoJson(QDHttpResp resp) {
                showToast(resp.getErrorMessage(), Toast.LENGTH_LONG);
            }
        });
    }

    private void createPopup(View content) {
        popupWindow = new QDPopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        // Clearing the field and lowering openCount on dismiss is what lets show run again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    popupWindow = null;
                }
                decrementOpen();
            }
        });
    }

    private void showAt(View content, View relativeTo, boolean isMine) {
        int[] tltLoc = new int[2];

        // An anchor that is not on screen cancels the popup before it is shown; since the dismiss
        // listener never fires then, openCount is lowered here.
        if (!relativeTo.isShown()) {
            if (popupWindow != null) {
                popupWindow = null;
            }

            decrementOpen();
            return;
        }

        relativeTo.getLocationOnScreen(tltLoc);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the content's natural
        // wrap size.
        content.measure(0, 0);

        int conteW = content.getMeasuredWidth();
        int conteH = content.getMeasuredHeight();

        // Own messages align the popup's right edge with the anchor's right edge, others its left
        // edge, and the popup sits just above the anchor. E.g. anchor at (100, 800), width 300,
        // content 200x60: own gives x 200, other x 100, both y 740.
        int offsetX = isMine ? tltLoc[0] + relativeTo.getWidth() - conteW : tltLoc[0];

        if (popupWindow != null) {
            popupWindow.showAtLocation(relativeTo, Gravity.NO_GRAVITY, offsetX, tltLoc[1] - conteH);
        }
    }

    private void decrementOpen() {
        // Clamped at 0, so extra calls have no lasting effect.
        openCount--;
        if (openCount < 0) {
            openCount = 0;
        }
    }

    private boolean isOffline() {
        // Offline only when both the availability and the connection checks report false.
        return !NetworkUtil.isNetworkAvailable() && !NetworkUtil.isNetworkConnected();
    }

    private void handleUnauthorized(QDHttpResp resp) {
        if (resp.getCode() == 401) {
            activity.showRewardDialog();
        }
    }

    private void loadReasonOptions(final MessageDiscuss discuss, final int reportType) {
        // The offline toast does not stop the request; it is sent either way.
        if (isOffline()) {
            showToast(ErrorCode.getResultMessage(-10004), Toast.LENGTH_LONG);
        }
        SocialApi.requestReportReasons(activity, reportType, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String msg, int code) {
                // Only a Result of 0 goes on; a missing Result counts as -1 and shows nothing.
                if (response != null && response.optInt("Result", -1) == 0) {

                    // Report type 1 expects Data as an array of reasons; any other type expects an
                    // object holding separate reason and time arrays for a silence.
                    if (reportType == 1) {
                        JSONArray JSONArray = response.optJSONArray("Data");

                        if (JSONArray != null) {
                            List<ReportKeyValuePair> reasons = parseOptions(JSONArray, "ResonID", "ResionDesc");
                            showReasonDialog(reasons, discuss);
                        }
                    } else {
                        JSONObject obj = response.optJSONObject("Data");

                        if (obj != null) {
                            List<ReportKeyValuePair> reasons = parseOptions(obj.optJSONArray("FirbiddenReason"), "ReasonID", "ReasonDesc");
                            List<ReportKeyValuePair> times = parseOptions(obj.optJSONArray("FirbiddenTime"), "TimeID", "TimeDesc");

                            showSilenceDialog(times, reasons, discuss);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                if (resp != null) {
                    showToast(resp.getErrorMessage(), Toast.LENGTH_LONG);
                    handleUnauthorized(resp);
                }
            }
        });
    }

    private List<ReportKeyValuePair> parseOptions(JSONArray JSONArray, String idKey, String descKey) {
        // Returns null, not an empty list, for a null or empty array; callers check for both.
        // Missing ids become 0 and missing descriptions empty strings.
        List<ReportKeyValuePair> options = null;
/*
      解析 JSONArray, 把结果转换成 List<ReportKeyValuePair> 数据
     */
        if ((JSONArray == null ? 0 : JSONArray.length()) != 0) {
            options = new ArrayList<>();

            for (int i = 0; i < JSONArray.length(); i++) {
                JSONObject obj = JSONArray.optJSONObject(i);
                int id = obj.optInt(idKey, 0);
                String desc = obj.optString(descKey, "");

                options.add(new ReportKeyValuePair(id, desc));
            }
        }
        return options;
    }

    private void showReasonDialog(final List<ReportKeyValuePair> options, final MessageDiscuss discuss) {
/*
                  弹出单选框, 显示待选择的原因列表
             */
        if (options != null && options.size() > 0) {
            List<String> items = toDescriptions(options);
            ChoiceDialogs.showSingleChoice(activity, getString(R.string.reporthongbaomsgtype), items, getString(R.string.report),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An out-of-range selection, such as -1 with nothing picked or 3 with
                            // three options, shows a hint and leaves the dialog open.
                            int chosenIndex = ChoiceDialogs.getFirstSelection();

                            if (chosenIndex < 0 || chosenIndex > options.size() - 1) {
                                showToast(getString(R.string.reporthongbaomsgtype_choose), Toast.LENGTH_LONG);
                                return;
                            }

                            // A report carries only a reason id, so the time is -1.
                            submitSilence(discuss, options.get(chosenIndex).getId(), -1);

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, null);
        }
    }

    private void showSilenceDialog(final List<ReportKeyValuePair> times, final List<ReportKeyValuePair> reasons, final MessageDiscuss discuss) {
            /*
                  弹出双选框, 显示待选择的原因和时间列表
             */
        if (times != null && times.size() > 0 && reasons != null && reasons.size() > 0) {
            List<String> timeItems = toDescriptions(times);
            List<String> reasonItems = toDescriptions(reasons);

            ChoiceDialogs.showDualChoice(activity, getString(R.string.helphongbaomsgsilenttime),
                    timeItems, getString(R.string.helphongbaomsgsilentreason), reasonItems,

                    getString(R.string.helphongbaomsgsilent),

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The first list is times and the second reasons, matching the order
                            // given to showDualChoice; both must be valid, e.g. time 0 with reason
                            // -1 is rejected.
                            int ntimeIndex = ChoiceDialogs.getFirstSelection();
                            int reasonIndex = ChoiceDialogs.getSecondSelection();

                            boolean isValid1 = (ntimeIndex >= 0) && (ntimeIndex <= times.size() - 1);
                            boolean isValid2 = (reasonIndex >= 0) && (reasonIndex <= reasons.size() - 1);

                            if (!isValid1 || !isValid2) {
                                showToast(getString(R.string.helphongbaomsgsilent_choose), Toast.LENGTH_LONG);
                                return;
                            }

                            submitSilence(discuss, reasons.get(reasonIndex).getId(), times.get(ntimeIndex).getId());

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Keeps the order of the options, so a dialog index maps straight back to the same pair.
     */
    private List<String> toDescriptions(List<ReportKeyValuePair> options) {
        List<String> items = new ArrayList<>();

        for (ReportKeyValuePair pair : options) {
            items.add(pair.getDesc());
        }

        return items;
    }

    private void submitSilence(final MessageDiscuss discuss, int type, int time) {
        // type is the chosen reason id and time the chosen time id; either is -1 when that choice
        // was not made.
        SocialApi.reportMessage(activity, reportState, type, time, discuss, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String msg, int code) {
                int relust = response.optInt("Result", -1);
                String result = null;

                // The server's Message wins; only when it is missing is a local success or failure
                // string chosen by Result, with a missing Result counting as failure.
                result = response.optString("Message", relust == 0 ? getString(R.string.reporthongbaomsgsuccess) : getString(R.string.reporthongbaomsgfail));

                showToast(result, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                if (resp != null) {
                    showToast(resp.getErrorMessage(), Toast.LENGTH_LONG);
                    handleUnauthorized(resp);
                }
            }
        });
    }


    /**
     * Null whenever no popup is showing, since the field is cleared on dismiss and when the anchor
     * is hidden.
     */
    public QDPopupWindow getPopupWindow() {
        return popupWindow;
    }


    private String getString(int resId) {
        return activity.getString(resId);
    }


    /**
     * Type 0 (no popup) only for a blocked message of Type 0. Own, blocked or offline cases and a
     * blacklisted targetUser get 1. Otherwise an administrator discussUser gives 5 for an author
     * target, else 1; a blacklisted discussUser gives 3 for an administrator target, else 2; in
     * the remaining case targetUser's power type 0, 1 or 2 maps to 6, 4 or 2, with any other value
     * left at 0.
     */
    private int getMenuType(MessageDiscuss discuss) {
        int menuType = 0;

        // Menu types map to visible items: 1 copy only, 2 copy and report, 3 copy and block, 4
        // copy, block and report, 5 copy and manage, 6 all four.
        if (!hasBlock(discuss) || discuss.Type != 0) {
            if (discuss.IsSelf || targetUser.isBlackListUser() || hasBlock(discuss) || isOffline()) {
                menuType = 1;
            } else if (discussUser.isAdministrator()) {
                menuType = targetUser.isAuthor() ? 5 : 1;
            } else if (discussUser.isBlackListUser()) {
                menuType = targetUser.isAdministrator() ? 3 : 2;
            } else {
                switch (targetUser.getPowerType()) {
                    case 0:
                        menuType = 6;
                        break;
                    case 1:
                        menuType = 4;
                        break;
                    case 2:
                        menuType = 2;
                        break;
                }
            }
        }
        return menuType;
    }

    private boolean hasBlock(MessageDiscuss discuss) {
        return discuss.hasBlock;
    }

    private void showToast(String msg, int duration) {
        QDToast.show(activity, msg, duration, ToastUtil.getToastSource(activity));
    }

    /**
     * Takes effect on the next show, which refreshes this user's power type before the menu is
     * built.
     */
    public void setTargetUser(DiscussAreaUserItem usr) {
        this.targetUser = usr;
    }
}
