/*
 * Lists a book's red packets in a grid inside the interaction tool, with buttons to send one or
 * open the red-packet square. onBarrageSent stores the book id and name and calls getData, which
 * fetches the list with RedPacketApi.fetchBookRewardList. It walks the response's Data, then
 * HongbaoList, then its Data array, turning each entry into a HongBaoSquareItem for the adapter.
 * setPageState switches among loading, error and list layouts and ignores a repeat of the current
 * state, while listLoaded stops later failures from replacing a list already shown. Window focus
 * changes trigger reloads, and updateColumns uses one column in portrait and two in landscape.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.RedPacketApi;
import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.customerview.GridViewForScrollView;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HongBaoSquareAdapter2;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.ChooseHongbaoTypeActivity;
import com.jaltelio.QDReader.ui.activity.HongBaoSquareActivity;
import com.jaltelio.QDReader.ui.contract.DaShangContract;
import com.jaltelio.QDReader.ui.contract.InteractionContract;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionToolHongbaoListView extends InteractionToolBaseVIew implements View.OnClickListener, InteractionContract {


    DaShangContract mCallBack;
    TextView sendHongbaoTv;
    TextView hongbaoSquareTv;
    GridViewForScrollView gridView;
    HongBaoSquareAdapter2 adapter;

    TextView errorText;
    View errorView;
    SpinKitView loadingView;

    String sourceTag;
    int type;
    /**
     * Set when a response carries a Data object and cleared when the send button is tapped.
     */
    boolean hasData = false;
    long bookId;
    String bookName;
    /**
     * Stays true until the first non-null response; while true, getData shows the loading state
     * and any focus change reloads, whatever the visibility.
     */
    boolean firstLoad = true;

    /**
     * Starts at 0, so a first setPageState(0) returns early and leaves the views as inflated.
     */
    int pageState;
    /**
     * Set once a list has been shown; after that, parse errors and request failures no longer
     * switch to the network error state.
     */
    boolean listLoaded = false;

    public InteractionToolHongbaoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InteractionToolHongbaoListView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        // The layout is added as a child before the lookups, which is why findViewById on this
        // view finds its widgets.
        addView(AutoTrackerLayoutInflater.from(getContext()).inflate(R.layout.view_interaction_tool_hongbao, null, false));
        sendHongbaoTv = (TextView) findViewById(R.id.sendHongbaoTv);
        hongbaoSquareTv = (TextView) findViewById(R.id.hongbaoSquareTv);
        gridView = (GridViewForScrollView) findViewById(R.id.interaction_grid_view);

        errorText = (TextView) findViewById(R.id.interaction_error_text);
        errorView = findViewById(R.id.interaction_error);
        loadingView = (SpinKitView) findViewById(R.id.spinKitView);
        loadingView.setColor(ContextCompat.getColor(getContext(), R.color.color_d5d9e0));
        loadingView.setIndeterminateDrawable(new ThreeBounceDrawable());
        sendHongbaoTv.setOnClickListener(this);
        hongbaoSquareTv.setOnClickListener(this);
        errorView.setOnClickListener(this);
    }

    @Override
    public void setBarrageCallBack(InteractionBarrageView.BarrageTextListener listener) {

    }

    @Override
    public void onBarrageSent(long bookId, String userName) {
        // The second argument is kept as bookName and later sent as the "bookName" extra to
        // ChooseHongbaoTypeActivity.
        this.bookId = bookId;
        this.bookName = userName;
        getData();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setPageState(int state) {
        // Repeating the current state is a no-op, so calling setPageState(2) twice does not
        // rebuild the error text.
        if (pageState == state) {
            Logger.d("setPageState mPageState == state");
            return;
        } else {
            pageState = state;
            Logger.d("setPageState type " + type);
            // The spinner is hidden first, and only state -1 shows it again.
            loadingView.setVisibility(GONE);
            switch (state) {
                // States 1 and 2 show the error text; showErrorText builds a network message only for
                // states 1 and 2.
                case 1:
                case 2:
                    gridView.setVisibility(INVISIBLE);
                    errorView.setVisibility(VISIBLE);
                    showErrorText();
                    Logger.d("setPageState: INTERACTION_PAGESTATE_NO_LGOIN/INTERACTION_ERROR_NO_NETWORK");
                    break;
                // State -1 keeps the error container visible with its text hidden while the
                // spinner runs.
                case -1:
                    gridView.setVisibility(INVISIBLE);
                    errorView.setVisibility(VISIBLE);
                    errorText.setVisibility(GONE);
                    loadingView.setVisibility(VISIBLE);
                    loadingView.start();
                    Logger.d("setPageState: INTERACTION_PAGESTATE_LOADING");
                    break;
                case 0:
                // States 0 and 4 both show the grid and refresh the adapter, but only once it
                // exists.
                case 4:
                    gridView.setVisibility(VISIBLE);
                    if (adapter != null) {
                        Logger.d("setPageState: INTERACTION_OK/TOAST:adapter.notifyDataSetChanged");
                        adapter.notifyDataSetChanged();
                    }
                    errorView.setVisibility(GONE);

                    Logger.d("setPageState: INTERACTION_ERROR_TOAST/INTERACTION_OK");
                    break;
                case 3:
                    // State 3 shows the error container and leaves errorText as it was last set.
                    gridView.setVisibility(INVISIBLE);
                    errorView.setVisibility(VISIBLE);
                    Logger.d("setPageState: INTERACTION_ERROR_USER_LOCK");
                    break;

            }
        }

    }

    private void showErrorText() {
        // Only states 1 and 2 produce a message; for state 2 the text reads the network-failure
        // string, then "，", then the retry string in the action colour.
        String errorMsg = null;
        String errorMsgAction = null;
        if (pageState == 1) {
            // 未登录
            errorMsg = getResources().getString(R.string.login_user_no_login);
            errorMsgAction = getResources().getString(R.string.login_user_go_login);
        } else if (pageState == 2) {
            // 网络错误
            errorMsg = getResources().getString(R.string.network_error_fail);
            errorMsgAction = getResources().getString(R.string.network_error_retry);
        }

        errorText.setVisibility(VISIBLE);
        // Cleared first, so the append calls below never add to text from an earlier call.
        errorText.setText("");
        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setText(errorMsg);
            if (!TextUtils.isEmpty(errorMsgAction)) {
                errorText.append("，");
                int actionColor = ContextCompat.getColor(getContext(), R.color.color_ed424b);
                DateFormatUtil.appendColored(errorMsgAction, actionColor, errorText);
            }
        }
    }

    @Override
    public int getPageState() {
        return pageState;
    }

    @Override
    public void setErrorActionMessage(String errorActionMessage) {

    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getRootViewId() {
        return getId();
    }

    @Override
    public int[] getChildViewIds() {
        return new int[]{R.id.interaction_grid_view, R.id.sendHongbaoTv, R.id.hongbaoSquareTv};
    }

    @Override
    public void setCallBack(DaShangContract callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public void setDSData(DaShangItem tagDaShangItem) {

    }

    @Override
    public void onTicketReceived(int leftNum, int totalNum, TicketItem ticketItem) {
    }

    public void getData() {
        // Nothing loads until onBarrageSent has supplied a non-zero book id.
        if (bookId == 0 || getContext() == null)
            return;

        // The loading state is shown only before the first non-null response, so later reloads
        // keep the current grid on screen.
        if (firstLoad) {
            setPageState(-1);
        }

        // Fetches a single request's worth of entries for the book; no later pages are requested
        // from this view.
        RedPacketApi.fetchBookRewardList(getContext(), bookId, 0, 1, 20, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject mResult, String errorMsg, int mCode) {
                // A null result changes nothing: firstLoad stays true and the current page state
                // remains, including the spinner.
                if (mResult != null) {

                    // Cleared on any non-null result, even one that turns out to be empty.
                    firstLoad = false;

                    try {
                        JSONObject data = mResult.optJSONObject("Data");
                        if (data == null) {
                            showEmptyState();
                            return;
                        }
                        hasData = true;
                        // If HongbaoList or its Data key is absent, no state or list is updated.
                        if (data.has("HongbaoList")) {
                            JSONObject hongbaoList = data.optJSONObject("HongbaoList");
                            if (hongbaoList == null) {
                                showEmptyState();
                                return;
                            }

                            if (hongbaoList.has("Data")) {
                                JSONArray hongbaoDataArray = hongbaoList.optJSONArray("Data");
                                // A missing or zero-length array is treated the same as a missing
                                // list.
                                if (hongbaoDataArray == null || hongbaoDataArray.length() <= 0) {
                                    showEmptyState();
                                    return;
                                }
                                List<HongBaoSquareItem> itemList = new ArrayList<>();
                                for (int i = 0; i < hongbaoDataArray.length(); i++) {
                                    // getJSONObject throws JSONException for an entry that is not
                                    // an object, which aborts the whole list and is handled below.
                                    HongBaoSquareItem squareItem = new
                                            HongBaoSquareItem(hongbaoDataArray.getJSONObject(i));
                                    itemList.add(squareItem);
                                }
                                // The grid is made visible before the new items arrive, so any
                                // adapter refresh in setPageState still shows the previous items.
                                setPageState(0);
                                showHongbaoList(itemList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only without a shown list does a parse error switch to the network error
                        // state.
                        if (!listLoaded) {
                            setPageState(2);
                        }
                    }

                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errorMsg) {
                // The response code is used as the log tag and the message as the log text.
                Log.e("code=" + resp.getCode(), "message=" + errorMsg);
                if (!listLoaded) {
                    setPageState(2);
                }
            }
        });
    }

    /**
     * Changes only the text and spinner; pageState is left as it was.
     */
    private void showEmptyState() {
        errorText.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorText.setText(getResources().getString(R.string.dangqian_zuopin_zanwu_hongbao));
    }

    public void showHongbaoList(List<HongBaoSquareItem> itemList) {
        gridView.setHorizontalSpacing(DensityUtil.dp2px(8.0f));
        // The adapter is created with sourceTag and attached on first use; later calls reuse it.
        if (adapter == null) {
            adapter = new HongBaoSquareAdapter2(getContext(), sourceTag);
            gridView.setAdapter(adapter);
        }
        adapter.setItems(itemList);
        // Must run after the adapter exists, because updateColumns passes the orientation to it.
        updateColumns();
        listLoaded = true;
    }

    public void sendHongbao() {
        // The chooser activity opens only when the check reports isNeedBind as true.
        SafePhoneHelper.checkSafePhone(getContext(), new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(boolean isNeedBind, JSONObject data) {
                if (isNeedBind) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ChooseHongbaoTypeActivity.class);
                    intent.putExtra("bookName", bookName);
                    intent.putExtra("bookId", bookId);
                    // The "from" extra is always "DiscussAreaActivity".
                    intent.putExtra("from", "DiscussAreaActivity");
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void openSquare() {
        Intent intent = new Intent();
        intent.setClass(getContext(), HongBaoSquareActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendHongbaoTv:
                hasData = false;
                sendHongbao();
                break;
            case R.id.hongbaoSquareTv:
                openSquare();
                break;
            case R.id.interaction_error:
                // In state 1, tapping the error area opens the host BaseActivity's reward dialog,
                // which needs a BaseActivity context; any other state retries getData, for example
                // after a network error.
                if (pageState == 1) {
                    ((BaseActivity) getContext()).showRewardDialog();
                } else {
                    getData();
                }

                break;
        }
    }


    public void updateColumns() {
        // Any orientation other than landscape or portrait keeps the current column count, but the
        // orientation is still passed to the adapter's style.
        Configuration config = getContext().getResources().getConfiguration();
        int mOrientation = config.orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(2);
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(1);
        }
        adapter.setStyle(mOrientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Reloads when the view gains focus while visible, or on any focus change before the first
        // non-null response; getData still returns early until a book id is set.
        if ((getVisibility() == View.VISIBLE && hasWindowFocus)
                || firstLoad) {
            getData();
        }
    }
}
