/*
 * Drives a form screen that creates or edits a recommended book list. The launching intent picks
 * the mode: type 0 is create and type 2 is edit. The screen then binds and labels its views and
 * builds a RecomBookListPresenter, which loads either the length configuration or the existing
 * list's details. Presenter callbacks arrive through the RewardView methods, which store loaded
 * values, refill the fields, widen or narrow the length filters, or report success and failure.
 * Each watched input shares one watcher that refreshes its counter and re-checks the done button.
 * The category picker and the delete screen run for result, and their replies come back through
 * onActivityResult.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.RewardContract;
import com.jaltelio.QDReader.ui.presenter.RecomBookListPresenter;
import com.jaltelio.QDReader.util.KeyboardUtil;
import com.jaltelio.QDReader.util.RechargeState;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateRecomBookListActivity extends BaseActivity implements View.OnTouchListener, RewardContract.RewardView {
    /**
     * Mode read from the "recomBookListType" extra; values other than 0 and 2 skip both the
     * loading switch in onCreate and the request switch in submit.
     */
    private int listType = 0;
    private boolean isCategory = false;
    /**
     * Defaults to -1 when the extra is missing, and notifyLanguageChanged closes any non-create
     * screen whose id is negative.
     */
    private long listId;
    private String listName;
    private long listItemId;
    private String brief;
    private String forwardWords;
    private String tagName;
    private String thankWords;
    private String labelName;
    /**
     * Filled from the intent, the category picker or the presenter; a value above 100 together
     * with a non-blank labelName makes fillEditFields show the category row and derive the list
     * name from labelName.
     */
    private long labelId;
    private RecomBookListPresenter presenter;
    /**
     * Shown under the list-name field by fillEditFields, unless the list name is locked, in which
     * case the RechargeState order id replaces it.
     */
    private String toastText;

    private TextView titleView, backButton, doneButton, nameLabel, briefLabel, forwardLabel,
                     tagLabel, nameLimitView, briefLimitView, forwardLimitView, tagLimitView,
                     forwardErrorView, thankErrorView, tagToastView, categoryText, deleteButton;
    private EditText nameInput, briefInput, forwardInput, thankInput, listNameInput;
    private ScrollView basicInfoScroll;

    /**
     * Defaults that stay in force until showRewardAmounts applies the server values; the forward
     * and thank fields always use a fixed limit of 15 instead.
     */
    private int nameMaxLength = 25, briefMaxLength = 500, forwardMaxLength = 100, listNameMaxLength = 4;

    private RelativeLayout categoryLayout;
    /**
     * Together with deleteDone, decides what finish reports: RESULT_OK after a successful create
     * or save, RESULT_CANCELED otherwise, and nothing new after a delete.
     */
    private boolean saveSucceeded = false;
    private boolean deleteDone = false;

    @Override
    public void setPresenter(RewardContract.RewardPresenter presenter) {
        // The cast requires a RecomBookListPresenter; any other RewardPresenter implementation
        // fails here with a ClassCastException.
        bindPresenter(presenter);
    }

    public void bindPresenter(RewardContract.RewardPresenter presenter) {
        this.presenter = (RecomBookListPresenter) presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_recom_book_list_activity_layout);
        showHeader();
        checkRewardState();
        initRiskHandler();

        // showPrepare must come before bindViews and updateTitle, because both read listType,
        // isCategory and labelName from the intent; bindViews must come before bindClickListeners,
        // which attaches to the bound views.
        showPrepare();
        bindViews();
        updateTitle();
        bindClickListeners();

        // the presenter hands itself back through setPresenter
        new RecomBookListPresenter(this);

        // Create mode asks only for the length limits and hides delete; edit mode loads the stored
        // list by id and shows delete; other types leave the delete button as the layout declares
        // it.
        switch (listType) {
            case 0:
                presenter.loadCreateOrEditConfig(this);
                deleteButton.setVisibility(View.GONE);
                break;
            case 2:
                presenter.loadListBasicInfo(this, listId);
                deleteButton.setVisibility(View.VISIBLE);
                break;
        }
        // Runs after the presenter exists; updateSubmitState does nothing while presenter is still
        // null.
        updateSubmitState();

        withParams(this, new HashMap<String, Object>());
    }

    private void showHeader() {
        // The callback's autoLogin flag decides focus: true applies the mode-specific focus in
        // showFooter, false hides the keyboard.
        SafePhoneHelper.checkSafePhone(this, new ConfigApi.ConfigCallback() {
            @Override
            public void onResult(boolean autoLogin, JSONObject result) {
                if (autoLogin) {
                    showFooter();
                } else {
                    setInputFocus(false);
                }
            }
        });
    }

    private void showFooter() {
        // Create mode focuses the name field and opens the keyboard; edit mode hides it. Because
        // onResume also calls this, the choice is reapplied every time the screen returns.
        switch (listType) {
            case 0:
                setInputFocus(true);
                break;
            case 2:
                setInputFocus(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFooter();
        notifyLanguageChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.loadComments();
        }
    }

    @Override
    public void finish() {
        // After a delete, onActivityResult has already set RESULT_OK with the message intent;
        // skipping setResult here keeps that intent from being replaced.
        if (!deleteDone) {
            setResult(saveSucceeded ? RESULT_OK : RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1025 is the category picker; any reply with data is accepted whatever the result
        // code. Request 1024 is the delete screen, which must also report RESULT_OK.
        if (requestCode == 1025 && data != null) {
            parseLabel(data.getStringArrayExtra("Label"));
            updateTitle();
            updateSubmitState();
        } else if (requestCode == 1024 && resultCode == RESULT_OK && data != null) {
            String msg = data.getStringExtra("Message");
            QDToast.show(this, msg, 0);

            setInputFocus(false);
            deleteDone = true;

            Intent intent = new Intent();
            // Falls back to the local success string when the delete screen returned a blank
            // message.
            intent.putExtra("Message", FormatUtils.isBlank(msg) ? getString(R.string.recombooklist_delete_list_success) : msg);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * A one-element array updates only the name; a two-element array also sets the id, so
     * {"Novels","105"} gives labelName "Novels" and labelId 105. Null or other lengths change
     * nothing, and a non-numeric second element makes Integer.parseInt throw.
     */
    private void parseLabel(String[] label) {
        if (label != null) {
            if (label.length == 1) {
                labelName = label[0];
            } else if(label.length == 2) {
                labelName = label[0];
                labelId = Integer.parseInt(label[1]);
            }
        }
    }

    private void showPrepare() {
        Intent data = this.getIntent();
        if (data != null) {
            listType = data.getIntExtra("recomBookListType", 0);
            isCategory = data.getBooleanExtra("isCategory", false);
            listId = data.getLongExtra("recomBookListId", -1);
            listName = data.getStringExtra("recomBookListName");
            listItemId = data.getLongExtra("recomBookListItemId", -1);
            toastText = data.getStringExtra("recomBookListToast");
            // Read as an int extra although the field is a long, so the sender must put an int for
            // the value to be found; otherwise it stays 0.
            labelId = data.getIntExtra("LabelId", 0);
            labelName = data.getStringExtra("LabelName");
        }
    }

    /**
     * Binds every form view and sets the initial visibility: the category row only when isCategory
     * is set, and the list-name field and its label only when isListNameEditable holds. Only the
     * brief input gets the touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        backButton = (TextView) findViewById(R.id.tvBackBtn);
        titleView = (TextView) findViewById(R.id.tvTitle);
        doneButton = (TextView) findViewById(R.id.tvDone);
        deleteButton = (TextView) findViewById(R.id.deleteBookList);

        basicInfoScroll = (ScrollView) findViewById(R.id.layoutBasicInfo);

        nameLabel = (TextView) findViewById(R.id.tvName);
        nameInput = (EditText) findViewById(R.id.etInputName);
        nameLimitView = (TextView) findViewById(R.id.tvNameWordLimit);

        briefLabel = (TextView) findViewById(R.id.tvBrief);
        briefInput = (EditText) findViewById(R.id.etInputBrief);
        briefInput.setOnTouchListener(this);
        briefLimitView = (TextView) findViewById(R.id.tvBriefWordLimit);

        forwardLabel = (TextView) findViewById(R.id.tvForwardWords);
        forwardInput = (EditText) findViewById(R.id.etInputForwardWords);
        forwardLimitView = (TextView) findViewById(R.id.tvForwardWordsLimits);

        tagLimitView = (TextView) findViewById(R.id.tvListTagWordLimit);
        forwardErrorView = (TextView) findViewById(R.id.forwardError);
        thankErrorView = (TextView) findViewById(R.id.thankError);
        tagToastView = (TextView) findViewById(R.id.tvListTagToast);
        thankInput = (EditText) findViewById(R.id.etInputThankWords);

        categoryLayout = (RelativeLayout) findViewById(R.id.tvCategory);
        categoryText = (TextView) findViewById(R.id.tvCategotyChoose);
        if (isCategory) {
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.GONE);
        }

        tagLabel = (TextView) findViewById(R.id.tvListTag);
        listNameInput = (EditText) findViewById(R.id.etInputListName);
        if (isListNameEditable()) {
            listNameInput.setVisibility(View.VISIBLE);
            tagLabel.setVisibility(View.VISIBLE);
        } else {
            listNameInput.setVisibility(View.GONE);
            tagLabel.setVisibility(View.GONE);
        }

        applyInputFilters();
        // Leaves the four main inputs unfocused; listNameInput is not cleared here.
        clearAllFocus();
    }

    private void clearAllFocus() {
        nameInput.clearFocus();
        briefInput.clearFocus();
        forwardInput.clearFocus();
        thankInput.clearFocus();
    }

    /**
     * Each call replaces the whole filter array of every field, so it can be rerun safely after
     * the limits change.
     */
    private void applyInputFilters() {
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nameMaxLength)});
        briefInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(briefMaxLength)});
        listNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(listNameMaxLength)});
        forwardInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        thankInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    /**
     * Edit mode also refills every input from the stored fields. It runs again after the category
     * picker returns, so in edit mode any later call resets the inputs to the stored values.
     */
    private void updateTitle() {
        boolean fillFields = false;
        switch (listType) {
            case 2: // edit
                titleView.setText(getString(R.string.recombooklist_edit_text));
                doneButton.setText(R.string.baocun);
                basicInfoScroll.setVisibility(View.VISIBLE);
                fillFields = true;
                break;
            default:
                titleView.setText(getString(R.string.recombooklist_create_text));
                doneButton.setText(R.string.create);
                basicInfoScroll.setVisibility(View.VISIBLE);
                if (isCategory) {
                    categoryLayout.setVisibility(View.VISIBLE);
                    if (!FormatUtils.isBlank(labelName)) {
                        categoryText.setText(labelName);
                    }
                }
                break;
        }
        if (fillFields) {
            fillEditFields();
        }
    }

    private void fillEditFields() {
        // Labels become INVISIBLE rather than GONE when their value is blank, so the layout keeps
        // its spacing.
        nameLabel.setVisibility(FormatUtils.isBlank(listName) ? View.INVISIBLE : View.VISIBLE);
        nameInput.setText(listName);
        // Places the cursor after the name; a null name gives position 0.
        nameInput.setSelection(listName == null ? 0 : listName.length());

        briefLabel.setVisibility(FormatUtils.isBlank(brief) ? View.INVISIBLE : View.VISIBLE);
        briefInput.setText(brief);

        // Forward and thank text is only written when a stored value exists, so a blank stored
        // value leaves whatever is already typed.
        if (!FormatUtils.isBlank(forwardWords)) {
            forwardInput.setText(forwardWords);
        }
        if (!FormatUtils.isBlank(thankWords)) {
            thankInput.setText(thankWords);
        }

        tagLabel.setVisibility(FormatUtils.isBlank(tagName) ? View.INVISIBLE : View.VISIBLE);
        // Example: labelName "Sci" with labelId 120 is four characters or fewer, so the shudan
        // string is appended; a five-character labelName is used as is. A labelId of 100 or below
        // falls back to tagName.
        if (!FormatUtils.isBlank(labelName) && labelId > 100) {
            listNameInput.setText(labelName.length() <= 4 ? labelName + getString(R.string.shudan) : labelName);
        } else {
            listNameInput.setText(tagName);
        }

        tagToastView.setVisibility(FormatUtils.isBlank(toastText) ? View.INVISIBLE : View.VISIBLE);
        tagToastView.setText(toastText);

        // Forces the list-name field and its label visible in edit views, even when bindViews hid
        // them.
        if (listNameInput.getVisibility() != View.VISIBLE) {
            listNameInput.setVisibility(View.VISIBLE);
        }
        if (tagLabel.getVisibility() != View.VISIBLE) {
            tagLabel.setVisibility(View.VISIBLE);
        }

        // When the list name cannot be edited, the field is disabled and greyed, and the notice
        // view shows the RechargeState order id instead of toastText.
        if (!isListNameEditable()) {
            listNameInput.setEnabled(false);
            listNameInput.setTextColor(ContextCompat.getColor(this, R.color.color_b5babb));
            tagToastView.setVisibility(View.VISIBLE);
            tagToastView.setText(RechargeState.getInstance().getOrderId());
        } else if (isListNameEditable()) {
            listNameInput.setEnabled(true);
            listNameInput.setTextColor(ContextCompat.getColor(this, R.color.color_4a4a4a));
            tagToastView.setVisibility(View.GONE);
        }

        if(labelId > 100 && !FormatUtils.isBlank(labelName)) {
            categoryLayout.setVisibility(View.VISIBLE);
            categoryText.setText(labelName);
        }
    }

    private void bindClickListeners() {
        // Null-guarded because the category row may not exist in every layout; the remaining views
        // are used without a check.
        if (categoryText != null) {
            categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategoryPicker();
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving so it does not stay open over the previous
                // screen.
                setInputFocus(false);
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        bindWordCounter(nameInput, nameLimitView);
        bindWordCounter(briefInput, briefLimitView);
        bindWordCounter(listNameInput, tagLimitView);
        // The forward and thank fields use their error views as counters; updateCounterText gives
        // both the fixed limit 15.
        bindWordCounter(forwardInput, forwardErrorView);
        bindWordCounter(thankInput, thankErrorView);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteList();
            }
        });
    }

    /**
     * Opens the delete screen under request 1024 with the list id and name, then records the
     * tracking event. The result is handled in onActivityResult.
     */
    private void onDeleteList() {
        setInputFocus(false);
        Logger.d("recomBookList : clicked <Delete RecomBookList>");
        IdNamePair idNamePair = new IdNamePair(20161023, String.valueOf(listId));
        Intent intent = new Intent();
        intent.setClass(this, RecomBookListDeleteActivity.class);
        intent.putExtra("listId", listId);
        intent.putExtra("listName", listName);
        startActivityForResult(intent, 1024);
        UedasUidLoader.track("qd_Q40", false, idNamePair);
    }

    private void openCategoryPicker() {
        setInputFocus(false);

        Intent intent = new Intent();
        // The long labelId is narrowed to int to match the int extra that showPrepare reads back.
        intent.putExtra("LabelId", (int)labelId);
        intent.putExtra("RecomBookListId", listId);
        intent.setClass(this, QDRecomBookListCategoryActivity.class);
        startActivityForResult(intent, 1025);
    }

    /**
     * Every change refreshes the counter and the done-button state. The counter is shown only
     * while the field has focus, so setText on an unfocused field hides it.
     */
    private void bindWordCounter(final EditText input, final TextView counter) {
        if (input != null && counter != null) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateCounterText(counter, s.length());
                    counter.setVisibility(input.hasFocus() ? View.VISIBLE : View.INVISIBLE);
                    updateSubmitState();
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        updateCounterText(counter, input.getText().length());
                        counter.setVisibility(View.VISIBLE);
                    } else {
                        // On losing focus, text made only of whitespace, such as "   ", is
                        // replaced by "". That change fires onTextChanged again and re-checks the
                        // done button.
                        if (input.getText().length() > 0 && input.getText().toString().trim().length() == 0) {
                            input.setText("");
                        }
                        counter.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void updateCounterText(TextView counter, int length) {
        if (counter != null) {
            // The limit is picked by which counter view was passed in; an unknown counter gets 0.
            // Example: seven typed characters in the name field with nameMaxLength 25 fill the
            // format string with 7 and 25.
            int max = counter == nameLimitView ? nameMaxLength :
                    counter == briefLimitView ? briefMaxLength :
                            counter == forwardLimitView ? forwardMaxLength :
                                    counter == tagLimitView ? listNameMaxLength :
                                            counter == forwardErrorView || counter == thankErrorView ? 15 : 0;
            counter.setText(String.format(getString(R.string.recombooklist_input_length), length, max));
        }
    }

    private void trimBlankText(EditText input) {
        if (input != null && input.getText().toString().length() > 0 && input.getText().toString().trim().length() == 0) {
            input.setText("");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While the brief field can scroll its own text, the parent ScrollView is told not to
        // steal the drag; ACTION_UP releases that hold. Returning false lets the EditText handle
        // the event normally.
        if (view.getId() == R.id.etInputBrief || view.getId() == R.id.etInputBookRecomWord) {
            if (isScrollable((EditText) view)) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    private boolean isScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        // The scroll range is the text layout height minus the visible text area. Example: a
        // layout of 600 in a 300-high view with paddings of 20 and 20 leaves 260 visible, so
        // maxScroll is 340.
        int maxScroll = editText.getLayout().getHeight()
                - (editText.getHeight() - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom());

        // Short text gives a negative range, for example -100 with scrollY 0, and both inner tests
        // hold, so the result is false. With maxScroll 340 and scrollY 0 the result is true.
        return maxScroll != 0 && !(scrollY <= 0 && scrollY >= maxScroll - 1);
    }

    /**
     * Only the name field is involved, both when showing the keyboard and when hiding it.
     */
    private void setInputFocus(boolean focused) {
        if (focused) {
            nameInput.requestFocus();
            KeyboardUtil.showKeyboard(nameInput, this);
        } else {
            nameInput.clearFocus();
            KeyboardUtil.hideEditTextKeyboard(nameInput, this);
        }
    }

    /**
     * Name and brief are always required. The list name is added when it is editable and visible,
     * and the category text when the category row is visible in category mode. Values are passed
     * untrimmed. Outside create or edit the array stays null.
     */
    private void updateSubmitState() {
        String[] text = null;
        if (isCreateOrEdit()) {
            if (isListNameEditable() && listNameInput.getVisibility() == View.VISIBLE) {
                if(categoryLayout.getVisibility() == View.VISIBLE && isCategory) {
                    text = new String[] { getNameText(false), getBriefText(false), getListNameText(false), getCategoryText() };
                } else {
                    text = new String[] { getNameText(false), getBriefText(false), getListNameText(false) };
                }
            } else {
                if(categoryLayout.getVisibility() == View.VISIBLE && isCategory) {
                    text = new String[] { getNameText(false), getBriefText(false), getCategoryText() };
                } else {
                    text = new String[] { getNameText(false), getBriefText(false) };
                }
            }
        }

        if (presenter != null) {
            doneButton.setEnabled(presenter.allNotEmpty(text));
            // allNotEmpty is evaluated a second time, so the colour always matches the enabled
            // state set just above.
            doneButton.setTextColor(ContextCompat.getColor(this, presenter.allNotEmpty(text) ? R.color.color_3b3f47 : R.color.colore_7fe424b));
        }
    }

    private boolean isCreateOrEdit() {
        return listType == 0 || listType == 2;
    }

    private void checkRewardState() {
        if (!isRefreshing()) {
            showRewardDialog();
        }
    }

    /**
     * Returns true when the network is available or connected. Otherwise it passes the message for
     * that error code to showSection and returns false. onCreate ignores the result; submit uses
     * it as a gate.
     */
    private boolean initRiskHandler() {
        boolean result = false;
        if (NetworkUtil.isNetworkAvailable() || NetworkUtil.isNetworkConnected()) {
            result = true;
        } else {
            showSection(ErrorCode.getResultMessage(-10004));
        }
        return result;
    }

    private void notifyLanguageChanged() {
        // Closes a non-create screen that has no usable list id, for example edit mode launched
        // without "recomBookListId".
        if (listType != 0 && listId < 0) {
            finish();
        }
    }

    private void submit() {
        if (presenter != null && initRiskHandler()) {
            checkRewardState();
            // The button stays disabled until showError, showMessage, onNoticeClick or
            // showLoadingMore re-enables it, which blocks repeated submissions while a request is
            // pending.
            doneButton.setEnabled(false);
            doneButton.setTextColor(ContextCompat.getColor(this, R.color.color_838a96));

            switch (listType) {
                case 0:// create
                    // Create sends the trimmed name, brief and forward words with an empty final
                    // argument; edit also sends the thank words and the list name.
                    presenter.createList(this, (int)labelId, getNameText(true), getBriefText(true), getForwardWords(), "");
                    break;
                case 2:// edit
                    presenter.updateListInfo(this, listId, (int)labelId, getNameText(true), getBriefText(true), getForwardWords(), getThankWords(), getListNameText(true));
                    break;
            }
        }
    }

    private String getNameText(boolean trim) {
        return getTrimmedText(nameInput, trim);
    }

    private String getCategoryText() {
        return categoryText != null ? categoryText.getText().toString() : "";
    }

    private String getBriefText(boolean trim) {
        return getTrimmedText(briefInput, trim);
    }

    private String getForwardWords() {
        return getTrimmedText(forwardInput, true);
    }

    private String getThankWords() {
        return getTrimmedText(thankInput, true);
    }

    private String getListNameText(boolean trim) {
        // A locked list name always yields "", because the null branch of getTrimmedText applies.
        return isListNameEditable() ? getTrimmedText(listNameInput, trim) : getTrimmedText(null, trim);
    }

    private String getTrimmedText(EditText editText, boolean trim) {
        // A null field yields "" whatever the trim flag is.
        return editText != null ? trim ? editText.getText().toString().trim() : editText.getText().toString() : "";
    }

    private boolean isListNameEditable() {
        // Reads the RechargeState singleton on every call, so the answer can differ between
        // bindViews and a later fillEditFields.
        return RechargeState.getInstance().getPayWay() == 1 && listType == 2;
    }

    private void postRefreshEvent() {
        TimedItem timedItem = new TimedItem(501);
        // Posted only after a successful create or edit, so other listeners on the EventBus can
        // reload.
        EventBus.getInstance().post(timedItem);
    }

    @Override
    public void showLoadingMore() {
        // Re-enables the done button and restores its active colour.
        if (doneButton != null) {
            doneButton.setEnabled(true);
            doneButton.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
        }
    }

    @Override
    public void showTips(String message) {

    }

    @Override
    public void showLoginResult(JSONObject result, String message) {

    }

    @Override
    public void showReceiveResult(JSONObject result, String message) {

    }

    @Override
    protected void onPause() {
        setInputFocus(false);
        super.onPause();
    }

    @Override
    public void showSignResult(JSONObject result, String message) {
        // Edit success path. The server message is used when present, otherwise the local
        // edit-success string; then the screen refreshes listeners and closes with RESULT_OK.
        String msg = result.optString("Message", "");
        showSection(FormatUtils.isBlank(msg) ? getString(R.string.recombooklist_edit_success) : msg);

        setInputFocus(false);
        postRefreshEvent();
        saveSucceeded = true;
        finish();
    }

    @Override
    public void showRewardDetails(JSONObject result, String message) {
        // Create success path: opens the detail screen for the returned "BookListId" and tracks
        // the new list under its "id" before closing with RESULT_OK.
        Intent intent = new Intent(this, RecomBookListDetailActivity.class);
        intent.putExtra("RecomBookListId", result.optLong("BookListId", -1));
        startActivity(intent);

        setInputFocus(false);
        IdNamePair idNamePair = new IdNamePair(20161023, String.valueOf(result.optLong("id", -1)));
        UedasUidLoader.track("qd_Q33", false, idNamePair);
        postRefreshEvent();
        saveSucceeded = true;
        finish();
    }

    @Override
    public void showError(QDHttpResp resp) {
        String errorMsg = "";
        // A null response still produces the generic failure text and re-enables the button.
        if (resp != null) {
            errorMsg = resp.getErrorMessage();
        }
        showSection(FormatUtils.isBlank(errorMsg) ? getString(R.string.failure) : errorMsg);
        doneButton.setEnabled(true);
        doneButton.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));

        // Only create mode records the failure event; edit failures are not tracked.
        if (listType == 0) {
            trackEvent("qd_Q33", false);
        }
    }

    @Override
    public void showMessage(String message) {
        showSection(FormatUtils.isBlank(message) ? getString(R.string.failure) : message);
        doneButton.setEnabled(true);
        doneButton.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));

        if (listType == 0) {
            trackEvent("qd_Q33", false);
        }
    }

    @Override
    public void showRewardInfo(String brief, String forwardWords, String thankWords, String tagName, String labelName, int labelId) {
        // Stores the loaded list details and redraws the form. listName is not replaced here, so
        // the name field keeps the value from the intent.
        this.brief = brief;
        this.forwardWords = forwardWords;
        this.tagName = tagName;
        this.thankWords = thankWords;
        this.labelName = labelName;
        this.labelId = labelId;

        fillEditFields();
    }

    @Override
    public void onNoticeClick() {
        showSection(getString(R.string.recombooklist_input_illegal_notice));

        // Clears fields that contain only spaces so the user can correct them before the button is
        // re-enabled.
        trimBlankText(nameInput);
        trimBlankText(briefInput);
        trimBlankText(listNameInput);

        doneButton.setEnabled(true);
        doneButton.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
    }

    @Override
    public void showRewardAmounts(int nameCount, int briefCount, int phraseCount, int forwardCount, int labelCount) {
        Logger.d("recomBookList : config = " + nameCount + " / " + briefCount + " / " + phraseCount + " / " + forwardCount);
        // phraseCount sets the forward limit, forwardCount is only logged, and labelCount limits
        // the list name. The forward and thank filters still use 15 after applyInputFilters runs.
        nameMaxLength = nameCount;
        briefMaxLength = briefCount;
        forwardMaxLength = phraseCount;
        listNameMaxLength = labelCount;
        applyInputFilters();

        // Redraws the counters at the new limits without changing their visibility.
        if (isCreateOrEdit()) {
            updateCounterText(nameLimitView, nameInput.getText().length());
            updateCounterText(briefLimitView, briefInput.getText().length());
            updateCounterText(tagLimitView, listNameInput.getText().length());
        }
    }
}
