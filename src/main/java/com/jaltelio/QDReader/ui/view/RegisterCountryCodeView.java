/*
 * Pull-to-refresh content that loads country calling codes through LoginConfig and lets the user
 * pick one to return to RegisterCountryCodeActivity. Construction finds the child views, wires a
 * letter side bar that jumps the list to the first entry under a letter, and starts the first
 * load; pull-to-refresh runs the same request. loginCallback.onArray parses the results, keeps the
 * first nine entries in received order, sorts the rest and binds the adapter, while onError shows
 * the message with its code. Tapping a row returns its code as the activity result and finishes
 * the activity.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.CountryCodeItem;
import com.jaltelio.QDReader.component.user.QDLoginManager;
import com.jaltelio.QDReader.framework.widget.customerview.SideBarView;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.CountryCodeAdapter;
import com.jaltelio.QDReader.ui.activity.RegisterCountryCodeActivity;
import com.jaltelio.QDReader.util.CountryCodeComparator;
import com.ixlefen.ywlogin.LoginConfig;
import com.ixlefen.ywlogin.login.CaptchaCallback;
import com.ixlefen.ywlogin.login.LoginCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterCountryCodeView extends QDRefreshLayout implements View.OnClickListener {
    private ListView listView;
    private TextView dialogText;
    private SideBarView sideBar;
    private View childView;
    private CountryCodeAdapter adapter;
    private List<CountryCodeItem> countryCodes;
    private RegisterCountryCodeActivity activity;
    private CountryCodeComparator comparator;

    public RegisterCountryCodeView(Context context) {
        super(context);
        // The context must be a RegisterCountryCodeActivity, or this cast throws.
        this.activity = (RegisterCountryCodeActivity) context;
        initViews();
    }

    public RegisterCountryCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (RegisterCountryCodeActivity) context;
        initViews();
    }

    public RegisterCountryCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = (RegisterCountryCodeActivity) context;
        initViews();
    }

    @Override
    public View getScrollView() {
        return this.listView;
    }

    /**
     * Inflates the content once and reuses it on later calls. initViews reads childView, so it
     * must already be filled when initViews runs.
     */
    @Override
    protected View getChildView() {
        if (childView == null) {
            childView = LayoutInflater.from(getContext()).inflate(
                    R.layout.register_countrycode_view, null);
        }
        return childView;
    }

    private void initViews() {
        comparator = new CountryCodeComparator();
        listView = (ListView) childView.findViewById(R.id.mListView);

        dialogText = (TextView) childView.findViewById(R.id.dialog);
        sideBar = (SideBarView) childView.findViewById(R.id.sidrbar);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBarView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (TextUtils.isEmpty(s))
                    return;
                if (adapter == null)
                    return;
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A value of -1 means no entry starts with that letter, so the list stays where it
                // is.
                if (position != -1) {
                    listView.setSelection(position);
                }

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryCodeItem item = (CountryCodeItem) adapter.getItem(position);
                // The code is put into the intent that launched the activity and sent back with
                // RESULT_OK before the activity closes.
                Intent data = activity.getIntent();
                data.putExtra("CountryCode", item.getCode());
                activity.setResult(RegisterCountryCodeActivity.RESULT_OK, data);
                activity.finish();
            }
        });

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestCountryCodes(true);
            }
        });
        requestCountryCodes(false);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Registers loginCallback with LoginConfig; results come back through its onArray and onError.
     */
    private void requestCountryCodes(boolean refresh) {
        LoginConfig.registerCallback(loginCallback);
    }

    LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onJson(JSONObject result) {
        }

        @Override
        public void onSuccess(String msg, String singInfo) {
        }

        @Override
        public void onNestedCallback(CaptchaCallback callback, String signin, String captchaResult) {
        }

        @Override
        public void onSuccessWithFlag(String msg, String signinResult, boolean isCheckPwd) {
        }

        @Override
        public void onFailure(String errorMsg, String callback) {
        }

        @Override
        public void onBool(boolean isSuccess) {
        }

        @Override
        public void onArray(JSONArray result) {
            // Stops the refresh spinner first, so it ends even when there is no usable data. An
            // empty result keeps any earlier list, which is then sorted and shown again; with no
            // list at all, nothing is shown.
            setRefreshing(false);
            if (result != null && result.length() > 0) {
                countryCodes = QDLoginManager.parseCountryCodes(result);

            }
            if (countryCodes == null) {
                return;
            }
            sortCountryCodes();
            updateAdapter();

        }

        @Override
        public void onErrorWithData(int resultCode, String message, JSONObject jsonObject) {
        }

        @Override
        public void onError(int resultCode, String message) {
            // For example, message timeout with code 3 is shown as timeout(3).
            setLoadingError(message + "(" + resultCode + ")");
        }
    };

    /**
     * Builds the adapter on the first call with the list at that time, and sets it on the list
     * view on every call.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new CountryCodeAdapter(activity, countryCodes);
        }
        listView.setAdapter(adapter);
    }

    /**
     * The first nine received entries stay in place as the hot group; the rest are sorted by the
     * comparator and appended. With 12 entries, indices 0 to 8 keep their order and indices 9 to
     * 11 are sorted after them.
     */
    private void sortCountryCodes() {
        ArrayList<CountryCodeItem> hots = new ArrayList<CountryCodeItem>();
        ArrayList<CountryCodeItem> others = new ArrayList<CountryCodeItem>();

        for (int i = 0; i < countryCodes.size(); i++) {
            if (i < 0 || i >= 9) {
                others.add(countryCodes.get(i));
            } else {
                hots.add(countryCodes.get(i));
            }
        }
        Collections.sort(others, comparator);
        hots.addAll(others);
        countryCodes = hots;
    }
}
