/*
 * Android sign-in screen that takes a user name and password, checks them locally and passes them
 * to the presenter's union login helper. It also offers a grid of third-party login icons and a
 * drop-down of saved accounts. onCreate reads optional "UserName"/"PassWord" extras before
 * initViews runs, because initViews submits the form at once when both are non-empty; onNewIntent
 * and onActivityResult fill the fields and log in the same way. doLogin disables both inputs and
 * starts the button's progress, and resetLoginState undoes that when a toast, finishRefresh or a
 * timeout callback arrives. The boolean fields hold the toggle state that the click, focus and
 * text listeners read and flip.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.helper.LoginHelper;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.component.entity.UnionLoginItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.abslistview.QDGridView;
import com.jaltelio.QDReader.framework.widget.loadbutton.CircularProgressButton;
import com.jaltelio.QDReader.framework.widget.textview.QDAutoCompleteTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AccountChooseAdapter;
import com.jaltelio.QDReader.ui.adapter.AccountChooseAdapter2;
import com.jaltelio.QDReader.util.EditTextUtils;
import com.jaltelio.QDReader.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the form's buttons and dispatches on the view id in onClick.
 */
public class QDLoginActivity extends QDLoginBaseActivity implements View.OnClickListener {
    private CircularProgressButton loginButton;
    private View unionLoginLayout;
    private View thirdPartLoginView;
    private TextView forgetPwdText;
    private TextView registerText;
    private QDGridView unionLoginGrid;
    /**
     * Created on the first toggleUnionLogin call and reused after that through setItems plus
     * notifyDataSetChanged.
     */
    private UnionLoginAdapter unionAdapter;
    /**
     * One listener shared by every icon in the union grid; getView attaches it each time a cell is
     * bound.
     */
    private View.OnClickListener unionClickListener;
    /**
     * Rebuilt each time the saved-account list is opened; the row a user taps supplies the text
     * put into the user name field.
     */
    private AccountChooseAdapter2 accountAdapter;
    private QDAutoCompleteTextView nickNameEdit;
    private ImageView nickCancelButton;
    private ListView accountListView;
    private ImageView downDragArrow;
    private QDAutoCompleteTextView passwordEdit;
    private ImageView pwdClearButton;
    private ImageView showPwdButton;
    /**
     * Email suggestions for the user name field, built once from the email string array on the
     * first non-empty edit and reused after that.
     */
    private AccountChooseAdapter emailAdapter;
    /**
     * Together with password, filled from launch extras; when both are non-empty, initViews logs
     * in without user input.
     */
    private String userName = "";
    private String password = "";
    /**
     * True while the password shows as plain text; the password watcher reads it to pick the eye
     * icon.
     */
    private boolean pwdVisible = false;
    /**
     * Flipped at the start of every toggleUnionLogin call; onClick passes its current value as the
     * isCache argument.
     */
    private boolean unionExpanded = false;
    /**
     * True while the saved-account list is open; the user name focus and text listeners close the
     * list and clear it.
     */
    private boolean accountListShown = false;
    /**
     * A single flag serves both arrows: every rotateArrow call flips it, whichever view it
     * animates.
     */
    private boolean arrowDown = true;
    private boolean fromGuide = false;
    private ImageView expandArrow;
    private ImageView facebookButton;
    private ImageView lineButton;
    private ImageView phoneButton;

    /**
     * View holder for one union grid cell, kept as the cell's tag so recycled cells skip
     * findViewById.
     */
    public class ImageHolder {
        public ImageView iconView;
    }

    /**
     * The extras must be read before initViews, which uses fromGuide to hide the third-party block
     * and the two strings to auto-login. initUnionLoginClicks runs afterwards, before any grid
     * cell is drawn, so the shared listener is set by the time getView reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        this.setImmersive(true);
        setContentView(R.layout.activity_qdlogin);
        setTitle(getString(R.string.zhanghaodenglu));
        Intent intent =getIntent();
        if(intent!=null){
            if(intent.hasExtra("UserName")){
                this.userName = intent.getStringExtra("UserName");
            }
            if(intent.hasExtra("PassWord")){
                this.password = intent.getStringExtra("PassWord");
            }
            // Defaults to false when the extra is absent.
            fromGuide=intent.getBooleanExtra("is_from_guide", false);
        }
        initViews();
        initUnionLoginClicks();
        withIds(new int[]{R.id.btnLogin, R.id.txvForgetPwd, R.id.txvRegister}, null);
        withParams(this, new HashMap<>());
    }

    /**
     * 初始化比较费事的界面组件
     */
    private void initViews() {
        // Every view below is looked up under mContentView rather than on the whole window.
        View contentView = findViewById(R.id.mContentView);
        nickNameEdit = (QDAutoCompleteTextView) contentView.findViewById(R.id.mNickNameEditText);
        nickNameEdit.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        nickCancelButton = (ImageView) contentView.findViewById(R.id.mNickCancelImageView);
        nickCancelButton.setVisibility(View.GONE);
        downDragArrow = (ImageView) contentView.findViewById(R.id.imgDownDrag);
        thirdPartLoginView=contentView.findViewById(R.id.thirdPartLoginView);
        // A launch from the guide hides the third-party login block.
        thirdPartLoginView.setVisibility(fromGuide ? View.GONE : View.VISIBLE);
        // The saved-account arrow appears only when the presenter's helper returns a non-blank
        // saved-account string.
        if(!FormatUtils.isBlank(presenter.getUnionLoginHelper().getSavedAccounts())){
            downDragArrow.setVisibility(View.VISIBLE);
        }else{
            downDragArrow.setVisibility(View.GONE);
        }

        accountListView = (ListView) contentView.findViewById(R.id.listAccounts);
        // Tapping a saved account copies it into the user name field, hides the list and moves
        // focus to the password box; focus moves even when accountAdapter is null.
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                   @Override
                                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                       if (accountAdapter != null) {
                                                           nickNameEdit.setText((CharSequence) accountAdapter.getItem(position));
                                                           accountListView.setVisibility(View.GONE);
                                                       }
                                                       passwordEdit.setFocusable(true);
                                                       passwordEdit.setFocusableInTouchMode(true);
                                                       passwordEdit.requestFocus();
                                                   }
                                               }
        );
        passwordEdit = (QDAutoCompleteTextView) contentView.findViewById(R.id.mPwdEditText);

        // Class text plus the password variation masks the characters; togglePasswordVisibility
        // swaps between this and the visible-password variation.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));

        pwdClearButton = (ImageView) contentView.findViewById(R.id.mPwdCancelImageView);
        pwdClearButton.setVisibility(View.GONE);
        showPwdButton = (ImageView) contentView.findViewById(R.id.mShowPwdImageView);
        loginButton = (CircularProgressButton) contentView.findViewById(R.id.btnLogin);

        // Stays disabled until the text watchers see a non-empty name and a password of 6 to 20
        // characters.
        loginButton.setEnabled(false);
        forgetPwdText = (TextView) contentView.findViewById(R.id.txvForgetPwd);
        registerText = (TextView) contentView.findViewById(R.id.txvRegister);
        unionLoginLayout = contentView.findViewById(R.id.mUnionLoginLayout);
        unionLoginGrid = (QDGridView) contentView.findViewById(R.id.mUnionLoginContainer);
        expandArrow = (ImageView) contentView.findViewById(R.id.mExpandCollapseBtn);
        facebookButton = (ImageView) contentView.findViewById(R.id.facebookImageView);
        lineButton = (ImageView) contentView.findViewById(R.id.lineImageView);
        phoneButton = (ImageView) contentView.findViewById(R.id.phoneImageView);
        facebookButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        nickNameEdit.setText("");
        // Called with false, so the grid shows at most the first four items and unionExpanded
        // becomes true.
        toggleUnionLogin(false);
        bindClickListeners();
        initNickNameInput();
        initPasswordInput();
        trackEvent("qd_P_login", false);

        //自动填充表单进行登陆
        if (userName.length() > 0 && password.length() > 0) {
            nickNameEdit.setText(userName);
            passwordEdit.setText(password);
            doLogin();
        }

        // A night mode value of 1 picks the grey drop-down background; any other value picks
        // white.
        if (ThemeSettings.getNightMode() == 1){
            nickNameEdit.setDropDownBackgroundResource(R.color.color_b8b8b8);
        }else {
            nickNameEdit.setDropDownBackgroundResource(R.color.white);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPrepare();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, it logs in only when both extras are present and non-empty, and
        // otherwise leaves the fields untouched.
        if (intent != null) {
            String userName = "";
            String pwd = "";
            if (intent.hasExtra("UserName"))
                userName = intent.getStringExtra("UserName");
            if (intent.hasExtra("PassWord"))
                pwd = intent.getStringExtra("PassWord");
            if(userName.length()>0 && pwd.length()>0) {
                nickNameEdit.setText(userName);
                passwordEdit.setText(pwd);
                doLogin();
            }
        }
    }

    /**
     * 点击切换事件
     */
    private void bindClickListeners() {
        nickCancelButton.setOnClickListener(this);
        downDragArrow.setOnClickListener(this);
        pwdClearButton.setOnClickListener(this);
        findViewById(R.id.mShowPwdLayout).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        findViewById(R.id.mExpandCollapseLayout).setOnClickListener(this);
    }

    /**
     * Maps the Key string of the clicked item to a presenter login or register call; a key outside
     * this chain does nothing.
     */
    private void initUnionLoginClicks() {
        unionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast relies on getView having tagged each icon with its UnionLoginItem.
                UnionLoginItem item = (UnionLoginItem) view.getTag();
                if ("mobile".equals(item.Key)) {
                    presenter.openRegister();
                } else if ("weixin".equals(item.Key)) {
                    showLoading(getString(R.string.login_loading));
                    presenter.loginWithFacebook();
                } else if ("qq".equals(item.Key)) {
                    presenter.loginWithLine();
                } else if("facebook".equals(item.Key)){
                    presenter.loginWithLine();
                    onFacebookLogin();;
                } else if("line".equals(item.Key)) {
                    presenter.loginWithLine();
                } else if ("baidu".equals(item.Key)) {
                    presenter.loginWithYwTypeOne();
                } else if ("sina".equals(item.Key)) {
                    presenter.loginWithYwTypeTwo();
                } else if ("alipay".equals(item.Key)) {
                    presenter.loginWithYwTypeThree();
                }
            }
        };
    }

    private void onFacebookLogin() {
    }


    /**
     * Acts only on request code 100 with RESULT_OK. With data it fills both fields from the
     * extras, using empty strings for missing ones, and logs in. Without data it calls
     * finishWithResult(RESULT_OK, true).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String userName = "";
                    String pwd = "";
                    if (data.hasExtra("UserName")) {
                        userName = data.getStringExtra("UserName");
                    }
                    if (data.hasExtra("PassWord")) {
                        pwd = data.getStringExtra("PassWord");
                    }
                    nickNameEdit.setText(userName);
                    passwordEdit.setText(pwd);
                    doLogin();
                } else {
                    finishWithResult(RESULT_OK, true);
                }
            }
        }
    }

    /**
     * Dispatches on view id; an id with no branch, such as the user name field, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLoginBack) {
            KeyboardUtil.hideKeyboard(this, v);
            finishWithResult(RESULT_CANCELED, true);
        } else if (v.getId() == R.id.mNickCancelImageView) {
            nickNameEdit.setText("");
        } else if (v.getId() == R.id.imgDownDrag) {
            // When the list is open it is marked hidden and hidden; otherwise the saved accounts
            // are reloaded, which shows the list only if entries exist. The arrow rotates in both
            // cases.
            if (accountListShown) {
                loadAccountList(true);
                accountListView.setVisibility(View.GONE);
            }else {
                loadAccountList(false);
            }
            rotateArrow(downDragArrow);
        } else if (v.getId() == R.id.mPwdCancelImageView) {
            passwordEdit.setText("");
        } else if (v.getId() == R.id.mShowPwdLayout) {
            togglePasswordVisibility();
        } else if (v.getId() == R.id.btnLogin) {
            // Login goes ahead when either check reports connectivity; otherwise a toast shows the
            // error-code message and the inputs are left as they are.
            if (NetworkUtil.isNetworkAvailable() || NetworkUtil.isWifiAvailable()) {
                doLogin();
            } else {
                QDToast.show(this, ErrorCode.getResultMessage(-10004), false, ToastUtil.getPageTag(this), 0);
            }
        } else if (v.getId() == R.id.txvForgetPwd) {
            openBrowser(Urls.getForgetPasswordUrl());
        } else if (v.getId() == R.id.txvRegister) {
            presenter.openRegisterForResult();
            trackEvent("qd_O01", false);
        } else if (v.getId() == R.id.mExpandCollapseLayout) {
            // Passes the flag's current value: true shows the full cached list, false the first
            // four. Trace: after onCreate the flag is true, so the first click shows all items and
            // sets it false; the next click shows four again.
            if (unionExpanded) {
                toggleUnionLogin(true);
            } else {
                toggleUnionLogin(false);
            }
            rotateArrow(expandArrow);
        } else if (v.getId() == R.id.facebookImageView) {
            presenter.loginWithFacebook();
        } else if (v.getId() == R.id.lineImageView) {
            presenter.loginWithLine();
        }else if (v.getId() == R.id.phoneImageView) {
            presenter.openRegister();
        }
    }

    /**
     * After the inherited handling, hides the soft keyboard through the password field's window
     * token, and closes the screen when isSaveLocal is true.
     */
    @Override
    public void setLoading(boolean isSaveLocal) {
        super.setLoading(isSaveLocal);

        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);// 强制隐藏键盘

        if (isSaveLocal) {
            this.finish();
        }
    }

    /**
     * Ends a login attempt: a toast re-enables the inputs and resets the button progress.
     */
    @Override
    public void showToast(String msg) {
        super.showToast(msg);
        resetLoginState();
    }

    /**
     * A finished refresh ends the attempt too, so the form is unlocked here as well.
     */
    @Override
    public void finishRefresh() {
        super.finishRefresh();
        resetLoginState();
    }

    /**
     * On timeout the prepared state is restored and the form unlocked, so the user can try again.
     */
    public void onLoginTimeout() {
        showPrepare();
        resetLoginState();
    }

    /**
     * 按钮点击后的登陆事件
     */
    private void doLogin() {
        // The inputs stay disabled for the whole request, so the early return below and every end
        // callback must call resetLoginState or the form stays locked.
        nickNameEdit.clearFocus();
        passwordEdit.clearFocus();
        nickNameEdit.setEnabled(false);
        passwordEdit.setEnabled(false);
        String username;
        if (nickNameEdit.getText() == null)
            username = "";
        else
            username = nickNameEdit.getText().toString().trim();

        String pwd;
        if (passwordEdit.getText() == null)
            pwd = "";
        else
            pwd = passwordEdit.getText().toString().trim();

        // Both values were trimmed, so a name of only spaces counts as blank and shows the error
        // toast.
        if (isBlank(username) || isBlank(pwd)) {
            QDToast.show(this, getString(R.string.login_username_password_error_01),
                    1, ToastUtil.getPageTag(this));
            resetLoginState();
            return;
        }

        // The progress starts before the request goes to the helper, and the loading overlay is
        // shown after it.
        loginButton.showProgress(R.string.login_title_txt_zhong);
        presenter.getUnionLoginHelper().loginWithPassword(username, pwd);
        showLoading(getString(R.string.login_loading));
    }

    /**
     * Returns true for null, empty or whitespace-only input; for example "  \t" is blank and " a "
     * is not.
     */
    private boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void resetLoginState() {
        nickNameEdit.setEnabled(true);
        passwordEdit.setEnabled(true);
        loginButton.resetProgress();
    }

    //===================================================================
    //昵称选择框初始化
    //===================================================================
    private void initNickNameInput() {
        // Makes the suggestion drop-down as wide as the screen.
        nickNameEdit.setDropDownWidth(ScreenUtil.getScreenWidth());
        nickNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                   @Override
                                                   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                       boolean handled = false;

                                                       // Next moves focus to the password box and keeps the
                                                       // keyboard up; Done hides the keyboard; other
                                                       // actions return false so the default handling runs.
                                                       if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                                           //not hide keyboard,request focus on password edittext
                                                           nickNameEdit.clearFocus();
                                                           passwordEdit.setFocusable(true);
                                                           passwordEdit.setFocusableInTouchMode(true);
                                                           passwordEdit.requestFocus();
                                                           handled = true;
                                                       } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                           KeyboardUtil.hideKeyboard(QDLoginActivity.this, v);
                                                           handled = true;
                                                       }
                                                       return handled;
                                                   }
                                               }

        );
        nickNameEdit.setOnClickListener(this);
        nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String nickStr = nickNameEdit.getText().toString();
                String hintStr = nickNameEdit.getHint().toString();
                if (hasFocus) {
                    // On gaining focus with an empty name, closes an open saved-account list and
                    // rotates its arrow back.
                    if (accountListShown && FormatUtils.isBlank(nickStr) && accountListView.getVisibility() == View.VISIBLE) {
                        accountListView.setVisibility(View.GONE);
                        rotateArrow(downDragArrow);
                        accountListShown = false;
                    }
                    if (hintStr.length() > 0)
                        nickNameEdit.setHintTextColor(ContextCompat.getColor(QDLoginActivity.this, R.color.user_center_hint_text_color));
                    // The clear icon appears on focus only if the name has text, and any loss of
                    // focus hides it.
                    if (nickStr.length() > 0) nickCancelButton.setVisibility(View.VISIBLE);
                } else {
                    nickCancelButton.setVisibility(View.GONE);
                }
            }
        });
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty edit checks the password again: a trimmed length from 6 to 20
                // enables login, so "abc12" (5) disables it and "abc123" enables it. Typing also
                // closes the saved-account list.
                if (s != null && s.length() > 0) {
                    String pwd = passwordEdit.getText().toString().trim();
                    nickCancelButton.setVisibility(View.VISIBLE);
                    if (pwd.length() >= 6 && pwd.length() <= 20) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                    if (accountListView.getVisibility() == View.VISIBLE && accountListShown) {
                        accountListView.setVisibility(View.GONE);
                        accountListShown = false;
                        rotateArrow(downDragArrow);
                    }
                    // The adapter is built once; after that each change only hands it the current
                    // text before it is set on the field again.
                    if (emailAdapter == null) {
                        String[] emailStrings = getResources().getStringArray(R.array.email);
                        emailAdapter = new AccountChooseAdapter(QDLoginActivity.this, R.layout.register_email_edittext_item, emailStrings);
                    }
                    emailAdapter.setUserName(nickNameEdit.getText().toString());
                    nickNameEdit.setType(1);
                    nickNameEdit.setPwdText(passwordEdit);
                    nickNameEdit.setAdapter(emailAdapter);
                } else {
                    loginButton.setEnabled(false);
                    nickCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The clear icon starts hidden whatever text events ran during setup.
        nickCancelButton.setVisibility(View.GONE);
    }

    //===================================================================
    //密码选择框初始化
    //===================================================================
    private void initPasswordInput() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the untrimmed password length here, while the name watcher trims it; the
                // name must be non-empty after trimming. For example, 21 characters disable login.
                if (s != null && s.length() > 0) {
                    findViewById(R.id.mShowPwdLayout).setVisibility(View.VISIBLE);
                    pwdClearButton.setVisibility(View.VISIBLE);
                    if (pwdVisible)
                        showPwdButton.setImageResource(R.drawable.login_show_pwd_icon);
                    else
                        showPwdButton.setImageResource(R.drawable.login_hide_pwd_icon);
                    int length = nickNameEdit.getText().toString().trim().length();
                    if (s.length() >= 6 && s.length() <= 20 && length > 0)
                        loginButton.setEnabled(true);
                    else
                        loginButton.setEnabled(false);
                } else {
                    // INVISIBLE rather than GONE keeps the icons' space reserved, so the row does
                    // not shift when the text is cleared.
                    findViewById(R.id.mShowPwdLayout).setVisibility(View.INVISIBLE);
                    pwdClearButton.setVisibility(View.INVISIBLE);
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the clear icon on focus only if the password has text, and hides it whenever focus
        // leaves.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String nickStr = passwordEdit.getText().toString();
                if (hasFocus) {
                    if (passwordEdit.getHint().toString().length() > 0)
                        passwordEdit.setHintTextColor(ContextCompat.getColor(QDLoginActivity.this, R.color.user_center_hint_text_color));
                    if (nickStr.length() > 0) pwdClearButton.setVisibility(View.VISIBLE);
                } else {
                    pwdClearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    //===================================================================
    //密码可视切换
    //===================================================================
    private void togglePasswordVisibility() {
        // Each branch sets the input type, flips pwdVisible, swaps the eye icon and sets sans
        // serif again so both modes use the same face.
        if (!pwdVisible) {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdVisible = true;
            showPwdButton.setImageResource(R.drawable.login_show_pwd_icon);
            passwordEdit.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdVisible = false;
            showPwdButton.setImageResource(R.drawable.login_hide_pwd_icon);
            passwordEdit.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }
        EditTextUtils.moveCursorToEnd(passwordEdit);
    }

    /**
     * 加载历史登陆账号数据
     *
     * @param hide 为true时只标记列表已隐藏
     */
    private void loadAccountList(boolean hide) {
        // Example: the saved string "a,b,c,d,e,f" splits into six entries, and only the first five
        // are shown; "a" with no comma becomes a one-entry list.
        String accountString;
        if (hide) {
            accountListShown = false;
        } else {
            // Builds a new LoginHelper here, whereas initViews asks the presenter's union login
            // helper.
            LoginHelper loginHelper = new LoginHelper(this);
            accountString = loginHelper.getSavedAccounts();
            String[] accountList = null;
            if (accountString.contains(",") || FormatUtils.isBlank(accountString)) {
                accountList = accountString.split(",");
            } else {
                accountList = new String[]{accountString};
            }
            // Returns without showing the list when the split yields nothing, for example for the
            // string ",,,", so accountListShown stays false.
            if (accountList == null || accountList.length == 0) return;

            // Copies indices 0 to 4 and stops at i == 4, so at most five rows appear.
            if (accountList.length > 5) {
                String[] strings = new String[5];
                for (int i = 0; i < accountList.length; i++) {
                    strings[i] = accountList[i];
                    if (i == 4) break;
                }
                showAccountList(strings);
            } else {
                showAccountList(accountList);
            }
        }
    }

    private void showAccountList(String[] strings) {
        // A fresh adapter on each open, so the rows match the saved accounts read just above.
        accountAdapter = new AccountChooseAdapter2(this, R.layout.account_login_choose, strings);
        accountListView.setVisibility(View.VISIBLE);
        accountListView.setAdapter(accountAdapter);
        accountListShown = true;
    }

    //===================================================================
    //联合登陆
    //===================================================================
    private void toggleUnionLogin(boolean isCache) {
        unionExpanded = !unionExpanded;
        unionLoginLayout.setVisibility(View.VISIBLE);
        List<UnionLoginItem> list = presenter.getUnionLoginHelper().getUnionLoginItems();
        if (!isCache || list == null) {
            List<UnionLoginItem> defaultList = getDefaultUnionItems();
            if (unionAdapter == null) {
                unionAdapter = new UnionLoginAdapter();
                unionAdapter.setItems(defaultList);
                unionLoginGrid.setAdapter(unionAdapter);
            } else {
                unionAdapter.setItems(defaultList);
                unionAdapter.notifyDataSetChanged();
            }
        } else {
            if (unionAdapter == null) {
                unionAdapter = new UnionLoginAdapter();
                unionAdapter.setItems(list);
                unionLoginGrid.setAdapter(unionAdapter);
            } else {
                unionAdapter.setItems(list);
                unionAdapter.notifyDataSetChanged();
            }
        }

        // The expand control depends on the full helper list: six items show it, four or fewer, or
        // null, hide it.
        if (list != null && list.size() > 4) {
            findViewById(R.id.mExpandCollapseLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mExpandCollapseLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list holding the helper's first four items, all of them when there are four or
     * fewer, or an empty list when the helper returns null.
     */
    private List<UnionLoginItem> getDefaultUnionItems() {
        List<UnionLoginItem> list = new ArrayList<>();
        List<UnionLoginItem> itemList = presenter.getUnionLoginHelper().getUnionLoginItems();
        if (itemList == null) return list;
        if (itemList.size() > 4) {
            for (int i = 0; i < 4; i++) {
                list.add(itemList.get(i));
            }
        } else {
            list.addAll(itemList);
        }

        return list;
    }

    /**
     * Turns the view 180 degrees about its center over 200 ms and keeps the end pose with
     * fillAfter; the direction follows the shared arrowDown flag.
     */
    private void rotateArrow(View view) {
        RotateAnimation rotateAnimation = null;
        if (arrowDown) {
            arrowDown = false;
            rotateAnimation = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            arrowDown = true;
            rotateAnimation = new RotateAnimation(180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(200);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Adapter for the union grid; setItems keeps the caller's list itself, and callers call
     * notifyDataSetChanged after replacing it.
     */
    public class UnionLoginAdapter extends BaseAdapter {
        private List<UnionLoginItem> items;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(List<UnionLoginItem> list) {
            this.items = list;
        }

        /**
         * Returns null when no list is set; an index out of range throws from List.get.
         */
        public UnionLoginItem getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder from convertView when a cell is recycled. Each bind sets the icon,
         * tags it with its item so the shared click listener can read the Key, and attaches that
         * listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UnionLoginItem item = getItemAt(position);
            ImageHolder imageHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(QDLoginActivity.this).inflate(R.layout.item_union_login_gridview, null);
                imageHolder = new ImageHolder();
                imageHolder.iconView = (ImageView) convertView.findViewById(R.id.imgUnionLogin);
                convertView.setTag(imageHolder);
            } else {
                imageHolder = (ImageHolder) convertView.getTag();
            }
            imageHolder.iconView.setImageResource(item.resId);
            imageHolder.iconView.setTag(item);
            imageHolder.iconView.setOnClickListener(unionClickListener);
            return convertView;
        }

    }


}
