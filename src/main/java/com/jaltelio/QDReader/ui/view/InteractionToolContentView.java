/*
 * A grade picker panel for the interaction tool: the user picks a grade from a grid and submits
 * one of three actions chosen by type. Type 1 sends a DaShang donation, type 2 a YuePiao vote and
 * type 3 a TuiJianPiao vote. Type is set through setType, and the submit switch, canVote, the
 * button labels and the adapters all depend on it. Data arrives through setDSData,
 * onTicketReceived and onBarrageSent, which fill the grade list, the user's count, the vote limits
 * and the request target. An integer pageState switches the layout between the loading, grid,
 * locked, login and network-error views. Grid taps pass through canVote, the action button sends
 * through BookInteractionApi, and onVoteResult turns the reply into count updates, a dialog or a
 * toast.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.bll.callback.RewardCallback;
import com.jaltelio.QDReader.component.entity.DSGradeItem;
import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.customerview.GridViewForScrollView;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.GradeGridAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.contract.DaShangContract;
import com.jaltelio.QDReader.ui.contract.InteractionContract;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.BuyResultToast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One instance serves one type, because updateTypeView takes this view's id and isDaShang from
 * that type.
 */
public class InteractionToolContentView extends InteractionToolBaseVIew implements InteractionContract {
    /**
     * Layout state: -1 is loading, 0 and 4 show the grid, 3 is locked with the error area shown,
     * and 1 and 2 show the login and network messages. Within this class only setPageState writes
     * it, while the click listeners and showErrorText read it.
     */
    public int pageState;
    /**
     * Grade price at or above which the DaShang button label uses the grade's gradeText instead of
     * the raw price. Because the field is static, every instance shares it.
     */
    public static int dsNumLimit = 10000;
    private BaseActivity activity;
    private RelativeLayout bottomLayout;
    private FrameLayout errorLayout;
    private TextView errorText;
    private GridViewForScrollView gridView;
    private TextView infoText;
    private TextView actionButton;
    private ImageView helpButton;
    private GradeGridAdapter adapter;
    private String helpUrl;
    private String actionUrl;
    private SpinKitView loadingView;
    /**
     * daShangItem comes from setDSData and ticketItem from onTicketReceived. Together they supply
     * the help URLs, the vote limits and the locked-state texts.
     */
    private DaShangItem daShangItem;
    private TicketItem ticketItem;
    private long targetId;
    private String targetKey;
    /**
     * DaShang grades, taken from DaShangItem.gearList in setDSData. setActionViewText and
     * submitDaShang index it by the adapter's selected position.
     */
    private ArrayList<DSGradeItem> gradeList;
    private int type;
    /**
     * Set to 1, 2 or 3 just before each submit, so onResponse can pass the matching kind to
     * onVoteResult.
     */
    private int requestType;
    /**
     * Optional listener that receives the selected DaShang grade's toastText.
     */
    InteractionBarrageView.BarrageTextListener barrageCallBack;
    /**
     * Count from the last onTicketReceived. For the vote types, the last grid cell stands for this
     * whole count in setActionViewText.
     */
    private int userTicketCount;
    private int voteFrom = 0;
    private int voteType = 0;
    private int voteChannel = 1;
    /**
     * Message sent with every request. The first submit fills it with a default string when it is
     * empty, and later submits keep that value.
     */
    private String remark = "";
    /**
     * Upper bound used by canVote and by the DaShang price checks. It stays -1 until
     * setUserAllTicket runs, and while it is not positive canVote refuses every ticket cell.
     */
    private int maxAllowedVotes = -1;
    /**
     * Turns true in updateTypeView for type 1 and moves canVote, openHelpUrl and onTicketReceived
     * to their DaShang branches.
     */
    private boolean isDaShang = false;
    private boolean isReaderMode;

    /**
     * Owner callback, set through setCallBack, that receives loading, count-update and completion
     * events.
     */
    private DaShangContract callback;

    public InteractionToolContentView(Context context) {
        super(context);
        init();
    }

    public InteractionToolContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The reader-mode flag is stored before init and later passed to every GradeGridAdapter this
     * view creates.
     */
    public InteractionToolContentView(Context context, boolean isReaderMode) {
        super(context);
        this.isReaderMode = isReaderMode;
        init();
    }

    /**
     * The context must be a BaseActivity, since the cast below throws otherwise. Views are looked
     * up before the listeners are bound because bindListeners uses them.
     */
    private void init() {
        activity = (BaseActivity) this.getContext();
        initViews();
        bindListeners();
    }

    private void initViews() {
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view itself, so the findViewById calls below search its
        // new children.
        inflater.inflate(R.layout.view_interaction_tool_content, this, true);

        errorLayout = (FrameLayout) this.findViewById(R.id.interaction_error);
        errorText = (TextView) this.findViewById(R.id.interaction_error_text);
        bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);
        loadingView = (SpinKitView) this.findViewById(R.id.spinKitView);
        loadingView.setColor(ContextCompat.getColor(activity, R.color.color_d5d9e0));
        loadingView.setIndeterminateDrawable(new ThreeBounceDrawable());
        gridView = (GridViewForScrollView) this.findViewById(R.id.interaction_grid_view);
        infoText = (TextView) this.findViewById(R.id.interaction_info);
        actionButton = (TextView) this.findViewById(R.id.interaction_action_btn);
        helpButton = (ImageView) this.findViewById(R.id.interaction_help);
        // 加载中
        setPageState(-1);
    }

    /**
     * 设置远程不能投票的文案
     *
     */
    private void setRemoteErrorText(TicketItem item) {
        // Shows the server's max-vote message and, when an action text exists, appends a comma and
        // that text in red. A missing view or item leaves everything unchanged.
        if (errorText == null || item == null) {
            return;
        }
        errorText.setVisibility(VISIBLE);
        errorText.setText("");
        errorText.setText(item.mMaxVoteNumMsg);
        if (!TextUtils.isEmpty(item.mActionText)) {
            errorText.append("，");
            DateFormatUtil.appendColored(item.mActionText, ContextCompat.getColor(getContext(), R.color.color_ed424b), errorText);
        }
    }


    /**
     * 设置打赏禁止的文案
     *
     */
    private void setDSErrorText(DaShangItem item) {
        // Shows the item's EnableMsg as the locked message used when DaShang is disabled.
        if (errorText == null || item == null) {
            return;
        }
        errorText.setVisibility(VISIBLE);
        errorText.setText("");
        errorText.setText(item.EnableMsg);
    }

    private void showErrorText() {
        String text = null;
        String errorAction = null;
        // Only states 1 and 2 have text: 1 gives the not-logged-in message with a red go-login
        // action, and 2 the network failure with a red retry action. Any other state leaves the
        // error text visible but empty.
        if (pageState == 1) {
            text = getResources().getString(R.string.login_user_no_login);
            errorAction = getResources().getString(R.string.login_user_go_login);
        } else if (pageState == 2) {
            text = getResources().getString(R.string.network_error_fail);
            errorAction = getResources().getString(R.string.network_error_retry);
        }
        errorText.setVisibility(VISIBLE);
        errorText.setText("");
        if (!TextUtils.isEmpty(text)) {
            errorText.setText(text);
            if (!TextUtils.isEmpty(errorAction)) {
                errorText.append("，");
                DateFormatUtil.appendColored(errorAction, ContextCompat.getColor(getContext(), R.color.color_ed424b), errorText);
            }
        }
    }

    @Override
    public void setPageState(int state) {
        // A repeated state returns early, so a second setPageState(0) refreshes neither the grid
        // nor the button. pageState starts at the field default 0, and initViews moves it to -1
        // during construction.
        if (pageState == state) {
            Logger.d("setPageState   mPageState == state");
            return;
        } else {
            pageState = state;
        }
        Logger.d("setPageState   type " + this.type);
        // The spinner is hidden first and only state -1 turns it back on, so every other state
        // ends with it hidden.
        this.loadingView.setVisibility(GONE);
        switch (state) {
            case -1:
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.gridView.setVisibility(View.INVISIBLE);
                this.errorLayout.setVisibility(VISIBLE);
                this.errorText.setVisibility(GONE);
                this.loadingView.setVisibility(VISIBLE);
                this.loadingView.start();
                this.actionButton.setEnabled(false);
                Logger.d("setPageState: INTERACTION_PAGESTATE_LOADING");
                break;
            // States 0 and 4 share one layout: grid and bottom bar visible and error area hidden.
            // The button label and enabled flag are then recomputed from the adapter's current
            // selection.
            case 0:
            case 4:
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.gridView.setVisibility(View.VISIBLE);
                if (null != adapter) {
                    Logger.d("setPageState: INTERACTION_OK/TOAST:adapter.notifyDataSetChanged");
                    adapter.notifyDataSetChanged();
                }
                this.errorLayout.setVisibility(GONE);

                setActionViewText(adapter.getSelectedPosition());
                Logger.d("setPageState: INTERACTION_ERROR_TOAST/INTERACTION_OK");
                break;
            // In the locked state the grid is hidden and the error area shown, but the error text
            // is not touched here. The callers set it afterwards with setRemoteErrorText or
            // setDSErrorText.
            case 3:
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.gridView.setVisibility(View.INVISIBLE);
                this.errorLayout.setVisibility(VISIBLE);
                this.actionButton.setEnabled(false);
                Logger.d("setPageState: INTERACTION_ERROR_USER_LOCK");
                break;
            // The not-logged-in and network states also hide the bottom bar, and fill the error
            // text through showErrorText.
            case 1:
            case 2:
                this.bottomLayout.setVisibility(View.INVISIBLE);
                this.gridView.setVisibility(View.INVISIBLE);
                this.errorLayout.setVisibility(View.VISIBLE);
                showErrorText();
                this.actionButton.setEnabled(false);
                Logger.d("setPageState: INTERACTION_PAGESTATE_NO_LGOIN/INTERACTION_ERROR_NO_NETWORK");
                break;
            default:
                break;
        }
    }

    @Override
    public int getPageState() {
        return pageState;
    }

    /*
     * 点击前判断是否可以提交
     */
    private boolean canVote(int position) {

        boolean result = false;

        // DaShang grades are always selectable here. Their price is checked instead when the
        // button label is built and on submit.
        if (isDaShang) {
            // 打赏没有限制
            result = true;
        } else if ((maxAllowedVotes > 0) && (adapter != null)) {
            // The last cell stands for all allowed votes, so it counts as maxAllowedVotes instead
            // of position + 1 and skips the range check. Example: with maxAllowedVotes 3 and five
            // cells, position 1 needs 2 and passes, position 3 needs 4 and is refused without a
            // toast, and position 4 needs 3.
            boolean isLast = position == adapter.getCount() - 1 ? true : false;
            int tmp = isLast ? maxAllowedVotes : position + 1;

            if (!isLast && tmp > maxAllowedVotes) {
                return result;
            }
            // The server limits in ticketItem apply only when mMaxVoteNumType is 2. Otherwise any
            // cell within maxAllowedVotes is accepted for types 2 and 3.
            switch (type) {
                case 2:
                    // For type 2, a daily limit of -1 means only the monthly limit is checked. If
                    // the daily limit is exceeded, the toast names the monthly limit when that is
                    // exceeded too, and the daily one otherwise. Example: daily 2 and monthly 5,
                    // tmp 3 shows mToastText24h and tmp 6 shows mToastText1m.
                    if (ticketItem.mMaxVoteNumType == 2) {
                        if (ticketItem.mSameDayMaxMonthVoteNum == -1) {
                            if (tmp > ticketItem.mSameMonthMaxMonthVoteMum) {
                                QDToast.show(activity, ticketItem.mToastText1m, Toast.LENGTH_LONG);
                                return false;
                            }
                        } else if (tmp > ticketItem.mSameDayMaxMonthVoteNum) {
                            if (tmp > ticketItem.mSameMonthMaxMonthVoteMum) {
                                QDToast.show(activity, ticketItem.mToastText1m, Toast.LENGTH_LONG);
                                return false;
                            } else {
                                QDToast.show(activity, ticketItem.mToastText24h, Toast.LENGTH_LONG);
                                return false;
                            }
                        } else if (tmp > ticketItem.mSameMonthMaxMonthVoteMum) {
                            QDToast.show(activity, ticketItem.mToastText1m, Toast.LENGTH_LONG);
                            return false;
                        }
                    }
                    result = true;
                    break;
                case 3:
                    // Type 3 has a single limit, mMaxVoteNum, with mMaxVoteNumMsg as its toast.
                    if (ticketItem.mMaxVoteNumType == 2) {
                        if (tmp > ticketItem.mMaxVoteNum) {
                            QDToast.show(activity, ticketItem.mMaxVoteNumMsg, Toast.LENGTH_LONG);
                            return false;
                        }
                    }
                    result = true;
                    break;
                // Any other type leaves the result false, so no cell can be selected.
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Shared by all three submit methods. onStart disables the button so a second tap cannot send
     * another request, and both onResponse and onError enable it again.
     */
    private RewardCallback requestCallback = new RewardCallback() {

        @Override
        public void onStart() {
            actionButton.setEnabled(false);
        }

        @Override
        public void onError(int statusCode, int rewardResultCode, QDHttpResp response) {
            actionButton.setEnabled(true);
            // Status -6 carries a reward result code, -2 opens the reward dialog and -1 shows the
            // error message. Any other status only enables the button again.
            switch (statusCode) {
                case -6: {
                    // Reward result codes 1, 2 and 3 are each tracked under their own event name,
                    // together with the targetId.
                    IdNamePair pair = new IdNamePair(20161017, String.valueOf(targetId));
                    switch (rewardResultCode) {
                        case 1:
                            UedasUidLoader.track("qd_I11", false, pair);
                            break;
                        case 2:
                            UedasUidLoader.track("qd_I09", false, pair);
                            break;
                        case 3:
                            UedasUidLoader.track("qd_I10", false, pair);
                            break;
                        default:
                            break;
                    }
                    JSONObject object = response.toJson();
                    if (null != object) {
                        // Unless the JSON Result equals this one code, the Desc text goes to
                        // onVoteResult, where requestType 0 and a null json lead straight to a
                        // toast. That code instead ends the flow through callback.onComplete, and
                        // a null JSON shows nothing.
                        if (object.optInt("Result") != -1109315) {
                            onVoteResult(0, null, response.toJson().optString("Desc"));
                        } else {
                            if (null != callback) {
                                callback.onComplete();
                            }
                        }
                    }
                    break;
                }
                case -2:
                    activity.showRewardDialog();
                    break;
                case -1:
                    // Code -10004 shows the message through QDToast directly. Any other code goes
                    // through onVoteResult, which falls back to the unknown-error text when the
                    // message is empty.
                    if (response.getCode() == -10004) {
                        QDToast.show(activity, response.getErrorMessage(), false);
                    } else {
                        onVoteResult(0, null, response.getErrorMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResponse(QDHttpResp response) {
            actionButton.setEnabled(true);
            // The submit method that sent this request set requestType, so the reply is read as a
            // DaShang, YuePiao or TuiJianPiao result.
            onVoteResult(requestType, response.toJson(), null);
        }
    };

    private void bindListeners() {
        errorLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // What a tap on the error area does depends on pageState. State 1 opens the reward
                // dialog, 2 asks the owner to hide loading, and any other state opens the action
                // URL through openHelpUrl(true).
                if (pageState == 1) {
                    activity.showRewardDialog();
                } else if (pageState == 2) {
                    if (callback != null) {
                        callback.hideLoading();
                    }
                } else {
                    openHelpUrl(true);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The selection and button label change only when canVote accepts the cell, so a
                // refused tap keeps the earlier choice.
                if (canVote(position)) {
                    adapter.setSelectedPosition(position);
                    setActionViewText(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        helpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openHelpUrl(false);
            }
        });
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A false isRefreshing() is the same condition setType maps to state 1, and here
                // it opens the reward dialog instead of submitting. Otherwise type picks which
                // request is sent.
                if (!activity.isRefreshing()) {
                    activity.showRewardDialog();
                } else {
                    switch (type) {
                        case 1:
                            submitDaShang();
                            break;
                        case 2:
                            submitYuePiao();
                            break;
                        case 3:
                            submitTuiJianPiao();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void setCallBack(DaShangContract callback) {
        this.callback = callback;
    }

    @Override
    public void setBarrageCallBack(InteractionBarrageView.BarrageTextListener callback) {
        this.barrageCallBack = callback;
    }

    private void openHelpUrl(boolean isAction) {
        // Refreshes helpUrl and actionUrl from the current item before opening one. If the item or
        // its helpUrl is null, the values from an earlier call stay in place. The DaShang branch
        // sets actionUrl to null, and a null or empty URL is never opened.
        if (isDaShang) {
            if ((daShangItem != null) && (daShangItem.helpUrl != null)) {
                helpUrl = daShangItem.helpUrl;
                actionUrl = null;
            }
        } else if ((ticketItem != null) && (ticketItem.helpUrl != null)) {
            helpUrl = ticketItem.helpUrl;
            actionUrl = ticketItem.mActionUrl;
        }

        if (!isAction) {
            if ((null != helpUrl) && !"".equals(helpUrl)) {
                activity.openLink(helpUrl);
            }
        } else {
            if ((null != actionUrl) && !"".equals(actionUrl)) {
                activity.openLink(actionUrl);
            }
        }
    }

    /*
         * 设置选择相应档位后，actionViewText的值
         */
    private void setActionViewText(int position) {
        if (position < 0) {
            // 没有满足用户档位选择，actionButton不可点击
            actionButton.setEnabled(false);
            return;
        }
        actionButton.setEnabled(true);
        // Type 1 labels by price: a price above maxAllowedVotes shows the recharge text, a price
        // at or above dsNumLimit uses gradeText, and a lower price shows the number. Example: with
        // a balance of 300, price 500 gives the recharge label and price 100 the numeric one.
        switch (type) {
            case 1:
                if (gradeList != null) {

                    int gradePrize = gradeList.get(position).gradePrice;
                    if (gradePrize > maxAllowedVotes) {
                        actionButton.setText(R.string.chongzhi);
                    } else if (gradePrize >= dsNumLimit) {
                        actionButton.setText(String.format(activity.getString(R.string.intercation_set_ds_num), gradeList.get(position).gradeText));
                    } else {
                        actionButton.setText(String.format(activity.getString(R.string.intercation_set_ds_num_2), gradePrize));
                    }
                    // The selected grade's toastText is also passed to the barrage listener when
                    // one is set.
                    if (barrageCallBack != null) {
                        barrageCallBack.onBarrageText(gradeList.get(position).toastText);
                    }

                }
                break;
            case 2:
                String value = "";
                // For both vote types the last cell is labelled with the user's full
                // userTicketCount, while every other cell uses its own gradeText.
                if (position == adapter.getCount() - 1) {
                    value = value + userTicketCount;
                } else {
                    value = ((DSGradeItem) adapter.getItem(position)).gradeText;
                }
                actionButton.setText(String.format(activity.getString(R.string.intercation_set_yp_num), value));
                break;
            case 3:
                String value2 = "";
                if (position == adapter.getCount() - 1) {
                    value2 = value2 + userTicketCount;
                } else {
                    value2 = ((DSGradeItem) adapter.getItem(position)).gradeText;
                }
                actionButton.setText(String.format(activity.getString(R.string.intercation_set_tjp_num), value2));
                break;
        }
    }

    /**
     * 设置打赏数据
     */
    @Override
    public void setDSData(DaShangItem item) {
        this.daShangItem = item;
        // A null item means the grade request failed, and the page moves to the network-error
        // state 2.
        if (item == null) {
            // 获取打赏档位失败
            setPageState(2);
            return;
        }
        daShangItem = item;
        // The old list is cleared and dropped before replacement. If the new item is disabled or
        // has no gears, gradeList stays null and the page state is left as it was.
        if (this.gradeList != null) {
            this.gradeList.clear();
            this.gradeList = null;
        }
        if ((item.Enable != 0) && (item.gearList != null) && (item.gearList.size() > 0)) {
            gradeList = item.gearList;
            int size = gradeList.size();
            int numColumns;
            // Columns are half the grade count rounded up, so the grades fill two rows: 6 grades
            // give 3 columns and 7 give 4.
            if (size % 2 == 0) {
                numColumns = size / 2;
            } else {
                numColumns = (size / 2) + 1;
            }
            gridView.setNumColumns(numColumns);
            gridView.setHorizontalSpacing(DensityUtil.dip2px(8.0f));
            // Each call builds a new adapter whose selection starts at dsDefaultSelected.
            // setPageState(0) and setActionViewText then show the grid and label that grade.
            adapter = new GradeGridAdapter(getContext(), this.type, isReaderMode);
            adapter.setGradeItems(gradeList);
            gridView.setAdapter(adapter);
            adapter.setSelectedPosition(daShangItem.dsDefaultSelected);
            this.setPageState(0);
            this.setActionViewText(daShangItem.dsDefaultSelected);
        }
    }

    /**
     * 设置用户所有票数
     */
    public void setUserAllTicket(int allCount) {
        // Stores the limit used by canVote and the price checks, redraws the grid for the vote
        // types, and passes the same limit to the adapter.
        maxAllowedVotes = allCount;
        if (adapter != null) {
            if (!isDaShang) {
                adapter.notifyDataSetChanged();
            }
            adapter.setLimit(allCount);
        }
    }

    /**
     * 设置targetId, targetKey
     */
    @Override
    public void onBarrageSent(long targetId, String targetKey) {
        // The stored id and key go with every submit, and the id is also attached to error
        // tracking.
        this.targetId = targetId;
        this.targetKey = targetKey;
    }

    /**
     * 设置type，并检查登录与网络状态
     */
    @Override
    public void setType(int type) {
        // updateTypeView runs before the checks so the labels and view id already match the type.
        // A false isRefreshing check gives state 1 and a missing network gives state 2. Otherwise
        // the state is left as it was, which right after construction is loading.
        this.type = type;
        updateTypeView();
        if (!activity.isRefreshing()) {
            setPageState(1);
        } else if (!NetworkUtil.isNetworkAvailable()) {
            setPageState(2);
        }
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * 更新type相关的view
     */
    private void updateTypeView() {
        // Each type sets this view's id, which getRootViewId returns, along with its own labels.
        // Types 2 and 3 fix the grid at 3 and 5 columns, while DaShang columns are set later in
        // setDSData from the grade count.
        switch (type) {
            case 1:
                setId(R.id.interaction_tool_ds);
                infoText.setText(R.string.huoqu_yue);
                actionButton.setText(R.string.dashang);
                isDaShang = true;
                break;
            case 2:
                setId(R.id.interaction_tool_yp);
                gridView.setNumColumns(3);
                infoText.setText(R.string.huoqu_piaoshu);
                actionButton.setText(R.string.toupiao);
                break;
            case 3:
                setId(R.id.interaction_tool_tjp);
                gridView.setNumColumns(5);
                infoText.setText(R.string.huoqu_piaoshu);
                actionButton.setText(R.string.tuijian);
                break;
            default:
                break;
        }
        if (adapter != null) {
            // An existing adapter with no selection keeps the button disabled.
            if (adapter.getSelectedPosition() == -1) {
                actionButton.setEnabled(false);
            }
        }
        // The vote types get a fresh adapter now, while DaShang waits for setDSData to build one
        // from its grades.
        if (!isDaShang) {
            adapter = new GradeGridAdapter(getContext(), this.type, isReaderMode);
            adapter.setGradeItems(gradeList);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public int getRootViewId() {
        return getId();
    }

    @Override
    public int[] getChildViewIds() {
        // A new array is built on each call, listing the child ids the panel exposes next to
        // getRootViewId.
        int[] childViewIds = {R.id.interaction_barrage_view, R.id.interaction_grid_view, R.id.interaction_help,
                R.id.interaction_action_btn};
        return childViewIds;
    }

    private void submitDaShang() {
        try {
            // Without an adapter or a selection, the user is asked to choose an amount and nothing
            // is sent.
            if (adapter == null || adapter.getSelectedPosition() < 0) {
                QDToast.show(activity, activity.getString(R.string.qing_xuanze_dashang_jine), Toast.LENGTH_SHORT);
                return;
            }
            // 余额不足时跳转充值
            if (isDaShang) {
                // A selected price above the balance in maxAllowedVotes opens recharge instead of
                // sending; for example, price 500 against a balance of 300.
                if (gradeList.get(adapter.getSelectedPosition()).gradePrice > maxAllowedVotes) {
                    activity.openRecharge("Interaction");
                    return;
                }
            }
            // requestType is set before the request so that onResponse reads the reply as a
            // DaShang result.
            requestType = 1;
            int gradePrize = gradeList.get(adapter.getSelectedPosition()).gradePrice;
            if (TextUtils.isEmpty(remark)) {
                remark = activity.getString(R.string.kaolaoyixia_gengjingcai);
            }
            // Sends the price, target and remark with two zero arguments and the vote fields, and
            // requestCallback handles the button and the reply. Any exception in this path is only
            // logged.
            BookInteractionApi.donate(getContext(), targetId, targetKey, gradePrize, remark, 0, 0,voteFrom,voteType,voteChannel,requestCallback);

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void submitYuePiao() {
        try {
            if ((adapter == null) || adapter.getSelectedPosition() < 0) {
                QDToast.show(activity, activity.getString(R.string.qing_xuanze_shuliang), Toast.LENGTH_SHORT);
                return;
            }
            requestType = 2;
            if (TextUtils.isEmpty(remark)) {
                remark = activity.getString(R.string.kaolaoyixia_gengjingcai);
            }
            // getSelectedValue is given userTicketCount and returns the count to send; a result of
            // -1 sends nothing.
            int voteResult = adapter.getSelectedValue(userTicketCount);
            if (voteResult != -1) {
                BookInteractionApi.voteYp(getContext(), targetId, targetKey, voteResult, remark, voteFrom,voteType,voteChannel, requestCallback);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void submitTuiJianPiao() {
        try {
            if ((adapter == null) || adapter.getSelectedPosition() < 0) {
                QDToast.show(activity, activity.getString(R.string.qing_xuanze_shuliang), Toast.LENGTH_SHORT);
                return;
            }
            requestType = 3;
            int voteResult = adapter.getSelectedValue(userTicketCount);
            if (voteResult != -1) {
                if (TextUtils.isEmpty(remark)) {
                    remark = activity.getString(R.string.kaolaoyixia_gengjingcai);
                }
                // Unlike voteYp, voteTjp is not given voteChannel.
                BookInteractionApi.voteTjp(getContext(), targetId, targetKey, voteResult, remark, voteFrom,voteType,requestCallback);

                callback.onLoginRequired();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * 各种打赏结果在这里处理
     *
     */
    private void onVoteResult(int requestType, JSONObject json, String desc) {
        // With an owner callback set, showLoading comes first. For a real request, updateCounts
        // then receives the remaining count from the reply: MonthAvailable for type 2,
        // RecommAvailable for type 3, and -1 for DaShang.
        if (callback != null) {
            callback.showLoading();
            if (requestType > 0) {
                int restTickets = -1;
                switch (requestType) {
                    // 对应月票/推荐票的剩余数
                    case 2:
                        restTickets = json.optInt("MonthAvailable");
                        break;
                    case 3:
                        restTickets = json.optInt("RecommAvailable");
                        break;
                }
                callback.updateCounts(requestType, restTickets);
            }
        }

        // When showMztNotice returns true it has handled the reply, and nothing else is shown. A
        // null json skips that call and goes to the toast branch.
        if (json == null || !BuyResultToast.showMztNotice(activity, json.toString(), false)) {
            if (requestType > 0 && json != null) {
                int imageId = 0;
                String message = "";
                String tip = "";
                String imgAuthor = "";
                // The dialog title depends on the kind. DaShang uses the server's Tips, YuePiao
                // formats MonthTicket with FanValue passed through formatThousands, and
                // TuiJianPiao formats RecommTicket.
                if (requestType == 1) {
                    imageId = R.drawable.v7_pic_dashang;
                    message = json.optString("Tips");

                } else if (requestType == 2) {
                    imageId = R.drawable.v7_pic_yuepiao;
                    String format = FormatUtils.formatThousands(json.optString("FanValue"));
                    message = String.format(activity.getString(R.string.interaction_success_yp_txt), json.optInt("MonthTicket"), format);
                } else if (requestType == 3) {
                    imageId = R.drawable.v7_pic_tuijianpiao;
                    message = String.format(activity.getString(R.string.interaction_success_tjp_txt), json.optInt("RecommTicket"));
                }

                // A BtnText2 from the server replaces the default OK label when it is not blank.
                String buttonText1 = activity.getString(R.string.haode);
                if (!FormatUtils.isBlank(json.optString("BtnText2"))) {
                    buttonText1 = json.optString("BtnText2");
                }
                String buttonText2 = activity.getString(R.string.fenxiang);
                if (!FormatUtils.isBlank(json.optString("BtnText"))) {
                    buttonText2 = json.optString("BtnText");
                }
                String url = json.optString("ActionUrl");
                // An optional Thanks object adds a tip text and an author image to the dialog.
                JSONObject object = json.optJSONObject("Thanks");
                if (null != object) {
                    tip = object.optString("Tips");
                    imgAuthor = object.optString("AuthorImg");
                }
                TipDialog dialog = new TipDialog.TipDialogBuilder(activity)
                        .setButtonMode(0)
                        .setIconRes(imageId)
                        .setTitle(message)
                        .setDeclare(tip, imgAuthor)
                        .setOkText(buttonText1)
                        .setOkListener(new TipDialog.TipOkClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setDismissListener(new TipDialog.DialogDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        }).build();
                dialog.show();
            } else {
                // Failures and replies without JSON end here as a long toast, using the
                // unknown-error text when desc is empty.
                if (TextUtils.isEmpty(desc)) {
                    desc = activity.getString(R.string.unknow_error);
                }
                QDToast.show(activity, desc, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 请求响应成功，设置用户所有票数
     */
    @Override
    public void onTicketReceived(int allCount, int channelId, TicketItem item) {
        // The count is stored first because setActionViewText and the submit methods read it. A
        // null item keeps the previous ticketItem.
        userTicketCount = allCount;
        if (item != null) {
            ticketItem = item;
        }
            actionButton.setEnabled(true);
            setUserAllTicket(allCount);
            if (isDaShang) {
                // DaShang colours the first three characters dark, the digits plus one following
                // character red, and the rest dark. Example: allCount 120 gives a red span from
                // index 3 to 7.
                SpannableString ss = new SpannableString(String.format(activity.getString(R.string.intercation_wode_yue_qidianbi), allCount));
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ed424b)), 3, String.valueOf(allCount).length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), String.valueOf(allCount).length() + 4, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                infoText.setText(ss);

                // A disabled DaShang item switches to the locked state 3 and then fills the error
                // text, which setPageState(3) does not set itself.
                if (daShangItem != null && daShangItem.Enable == 0) {
                    setPageState(3);
                    setDSErrorText(daShangItem);
                }
            } else if (type == 2) {
                // The vote types expect the text to start with the two characters 我的 followed by
                // the count. With allCount 35, the red span covers indexes 2 to 4.
                SpannableString ss = new SpannableString(String.format(activity.getString(R.string.intercation_wode_yue_yp), allCount));
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), 0, "我的".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ed424b)), "我的".length(), ("我的" + String.valueOf(allCount)).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), ("我的" + String.valueOf(allCount)).length(), ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                infoText.setText(ss);
            } else if (type == 3) {
                // Type 3 picks its format string by channelId 1, 0 or 2, with a general string for
                // any other channel, and all four colour the count the same way.
                if (channelId == 1) {
                    SpannableString ss = new SpannableString(String.format(activity.getString(R.string.intercation_wode_yue_tjp_zhuzhan), allCount));
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), 0, "我的".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ed424b)), "我的".length(), ("我的" + String.valueOf(allCount)).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), ("我的" + String.valueOf(allCount)).length(), ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    infoText.setText(ss);
                } else if (channelId == 0) {
                    SpannableString ss = new SpannableString(String.format(activity.getString(R.string.intercation_wode_yue_tjp_nvsheng), allCount));
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), 0, "我的".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ed424b)), "我的".length(), ("我的" + String.valueOf(allCount)).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), ("我的" + String.valueOf(allCount)).length(), ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    infoText.setText(ss);
                } else if (channelId == 2) {
                    SpannableString ss = new SpannableString(String.format(activity.getString(R.string.intercation_wode_yue_tjp_wenxue), allCount));
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), 0, "我的".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ed424b)), "我的".length(), ("我的" + String.valueOf(allCount)).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), ("我的" + String.valueOf(allCount)).length(), ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    infoText.setText(ss);
                } else {
                    SpannableString ss = new SpannableString(String.format(activity.getString(R.string.intercation_wode_yue_tjp), allCount));
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), 0, "我的".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ed424b)), "我的".length(), ("我的" + String.valueOf(allCount)).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_3b3f47)), ("我的" + String.valueOf(allCount)).length(), ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    infoText.setText(ss);
                }
            }
            // The final state comes from mMaxVoteNumType: 1 locks the vote types and shows the
            // server message, 2 selects state 4, and 0 selects state 0. States 4 and 0 share a
            // layout, and with 2 canVote also applies ticketItem's limits. A null item or another
            // value keeps the earlier state.
            if (!isDaShang && item != null && item.mMaxVoteNumType == 1) {
                setPageState(3);
                setRemoteErrorText(item);
            } else if (item != null && item.mMaxVoteNumType == 2) {
                setPageState(4);
            } else if (item != null && item.mMaxVoteNumType == 0) {
                setPageState(0);
            }
    }

    @Override
    public void setErrorActionMessage(String message) {
        // A failed count load disables the button and shows the load-failure text where the count
        // would be.
        actionButton.setEnabled(false);
        infoText.setText(R.string.huoqu_shibai);

    }
}
