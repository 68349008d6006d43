/*
 * Screen for adding a book to a recommended book list (operationType 1) or editing a listed book's
 * recommendation text (operationType 3). A RecomBookListPresenter drives it and reports back
 * through the RewardContract.RewardView callbacks. onCreate must read the intent extras before
 * binding views and filling them, and the presenter must be bound before the first config or text
 * load. Typing updates a length counter and the done button's enabled state. submit sends the
 * trimmed text and locks the button until a success callback finishes the screen or an error
 * callback unlocks it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.RewardContract;
import com.jaltelio.QDReader.ui.presenter.RecomBookListPresenter;
import com.jaltelio.QDReader.util.KeyboardUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加或编辑书单中的书籍
 */
public class QDRecomBookListEditOrAddBookActivity
        extends BaseActivity implements RewardContract.RewardView, View.OnTouchListener {

    /**
     * 1 means add a book, 3 means edit one; refreshForType, checkFinish and submit only act on
     * these two values.
     */
    private int operationType = 1;
    private ImageView coverView;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private EditText inputEditText;
    private TextView limitView;

    private long recomBookListId;
    /**
     * -1 when no book was passed in; checkFinish treats any negative id as "nothing to work on"
     * and closes the screen.
     */
    private long bookItemId;
    private String bookName;
    private String bookAuthor;
    private int labelId;
    /**
     * Maximum input length, replaced by showRewardAmounts with the configured maximum and applied
     * through showPrepare's length filter.
     */
    private int maxLength = 1000;

    private int fromType = 0;
    /**
     * Stays true only for the first onResume, so an add screen opened without a book is not closed
     * before the user can pick one.
     */
    private boolean firstLoad = true;
    /**
     * Set only by the success callbacks; finish turns it into RESULT_OK.
     */
    private boolean saved = false;

    private RecomBookListPresenter presenter;
    private TextView toastView;

    /**
     * Compared with 0 in refreshForType; 0 hides the input and shows warnMessage, while the
     * default -1 keeps the input.
     */
    private int isSameCategoryBook;
    private String warnMessage;
    private String bookRecomWord;

    @Override
    public void setPresenter(RewardContract.RewardPresenter o) {
        // Narrows the contract type through bindPresenter, the only place that assigns presenter.
        bindPresenter((RewardContract.RewardPresenter) o);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setToolbarEnabled(true);
        setContentView(R.layout.recom_booklist_book_operation);
        // showHeader and showFooter run before the views are bound; showFooter shows a message
        // when there is no network, and its return value is ignored here.
        showHeader();
        showFooter();
        // Extras must be read first: refreshForType and the presenter calls below depend on
        // operationType, ids and names.
        initRiskHandler();
        notifyLanguageChanged();
        refreshForType();
        setListeners();
        // presenter is only assigned in bindPresenter, and the next lines call it without a null
        // check, so it must be bound when this constructor returns.
        new RecomBookListPresenter(this);
        if (operationType == 1) {
            presenter.loadCreateOrEditConfig(this);
        } else if (operationType == 3) {
            presenter.loadBookRecomWord(this, bookItemId, recomBookListId);
        }
        updateSubmitState();
        Map<String, Object> map = new HashMap<>();
        map.put("bookListId", String.valueOf(recomBookListId));
        withParams(this, map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a book picked in another screen has already
        // replaced bookItemId when this check runs.
        checkFinish();
        firstLoad = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // presenter may still be null if binding never happened, hence the check.
            presenter.loadComments();
        }
    }

    @Override
    public void finish() {
        // Overrides any earlier setResult, so the caller only sees OK after a save succeeded.
        if (saved) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair is handled; anything else leaves the current book
        // untouched.
        if (requestCode == 1016 && resultCode == 1) {
            if (data != null) {
                // A picked book always puts the screen into add mode, and refreshForType redraws
                // it with the new book's cover, name and warning state.
                operationType = 1;
                bookItemId = data.getLongExtra("recomBookListItemId", -1);
                bookName = data.getStringExtra("recomBookListItemName");
                bookAuthor = data.getStringExtra("recomBookListItemAuthor");
                isSameCategoryBook = data.getIntExtra("isSameCategoryBook", -1);
                warnMessage = data.getStringExtra("warnMessage");
                refreshForType();
            }
        }
    }

    public void bindPresenter(RewardContract.RewardPresenter rewardPresenter) {
        presenter = (RecomBookListPresenter) rewardPresenter;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Applies to the brief field and the recommendation field. While the text can scroll, the
        // parent is asked not to steal the gesture until ACTION_UP. Returning false lets the
        // EditText handle the event itself.
        if (v.getId() == R.id.etInputBrief || v.getId() == R.id.etInputBookRecomWord) {
            if (isScrollable((EditText) v)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    private boolean isScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        // Scroll range is the laid-out text height minus the visible content height. For example,
        // text 600 high in a 400 view with 10 top and 10 bottom padding gives 600 - 380 = 220.
        // When the text fits, the range is negative, say -100, and both scroll tests fail.
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        return scrollRange != 0 && (scrollY > 0 || scrollY < scrollRange - 1);
    }

    private void showHeader() {
        if (!isRefreshing()) {
            showRewardDialog();
        }
    }

    /**
     * Returns false and shows the message for error code -10004 only when both network checks
     * fail; submit uses this to skip sending.
     */
    private boolean showFooter() {
        boolean goOn = true;
        if (!NetworkUtil.isNetworkConnected() && !NetworkUtil.isNetworkAvailable()) {
            showSection(ErrorCode.getResultMessage(-10004));
            goOn = false;
        }
        return goOn;
    }

    private void checkFinish() {
        // An add screen that returns to the foreground without a valid book, for example after the
        // picker was cancelled, closes itself.
        if (operationType == 1 && !firstLoad && bookItemId < 0) {
            finish();
        }
        // Editing needs an existing book, so an invalid id closes the screen even on the first
        // resume.
        if (operationType == 3 && bookItemId < 0) {
            finish();
        }
    }

    private void initRiskHandler() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to add mode and to -1 ids when extras are missing.
            operationType = intent.getIntExtra("recomBookListType", 1);
            recomBookListId = intent.getLongExtra("recomBookListId", -1);
            bookItemId = intent.getLongExtra("recomBookListItemId", -1);
            bookName = intent.getStringExtra("recomBookListItemName");
            bookAuthor = intent.getStringExtra("recomBookListItemAuthor");
            fromType = intent.getIntExtra("FromType", 0);

            isSameCategoryBook = intent.getIntExtra("isSameCategoryBook", -1);
            warnMessage = intent.getStringExtra("warnMessage");
            labelId = intent.getIntExtra("labelId", 0);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void notifyLanguageChanged() {
        coverView = (ImageView) findViewById(R.id.qdivBookCover);
        bookNameView = (TextView) findViewById(R.id.tvBookName);
        bookAuthorView = (TextView) findViewById(R.id.tvBookAuthor);
        inputEditText = (EditText) findViewById(R.id.etInputBookRecomWord);
        // Lets onTouch manage scrolling inside the recommendation field.
        inputEditText.setOnTouchListener(this);
        limitView = (TextView) findViewById(R.id.tvRecomWordLimit);
        toastView = (TextView) findViewById(R.id.tvTopToast);

        moreTextView.setVisibility(View.VISIBLE);
        showPrepare();
    }

    private void showPrepare() {
        // Replaces all input filters with a single length filter, so calling it again after
        // maxLength changes does not stack limits.
        inputEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });
    }

    private void refreshForType() {
        switch (operationType) {
            case 1:
                setTitle(getString(R.string.recombooklist_add_book_text));
                moreTextView.setText(R.string.wancheng);
                bookNameView.setText(bookName);
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookItemId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
                bookAuthorView.setText(bookAuthor);
                // When isSameCategoryBook is 0, the keyboard is hidden and the input and counter
                // are made invisible. Only the warning text stays on screen, though the done
                // button is still wired to submit.
                if (isSameCategoryBook == 0) {
                    toggleKeyboard(false);
                    toastView.setVisibility(View.VISIBLE);
                    toastView.setText(warnMessage);
                    inputEditText.setVisibility(View.INVISIBLE);
                    limitView.setVisibility(View.INVISIBLE);
                } else {
                    toastView.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    limitView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                setTitle(getString(R.string.recombooklist_edit_book_text));
                moreTextView.setText(R.string.wancheng);
                // On the first call bookRecomWord is still null; showTips calls fillEditFields
                // again once the presenter has loaded the text.
                fillEditFields();
                break;
        }
    }

    private void fillEditFields() {
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookItemId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
        bookNameView.setText(bookName);
        bookAuthorView.setText(bookAuthor);
        inputEditText.setText(bookRecomWord);
        // Puts the cursor after the loaded text, or at 0 when there is none.
        inputEditText.setSelection(bookRecomWord == null ? 0 : bookRecomWord.length());
    }

    private void setListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard(false);
                finish();
            }
        });
        setMoreButton(getString(R.string.wancheng), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleKeyboard(false);
                submit();
            }
        });
        // Needs both views bound; watchInputCounter silently does nothing if either is null.
        watchInputCounter(inputEditText, limitView);
    }

    private void watchInputCounter(final EditText editText, final TextView textView) {
        if (editText != null && textView != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter shows only while there is text and the field has focus; every
                    // change also refreshes the done button.
                    if (s.length() > 0) {
                        updateCounter(textView, s.length());
                        textView.setVisibility(editText.hasFocus() ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        textView.setVisibility(View.INVISIBLE);
                    }
                    updateSubmitState();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (editText.getText().length() > 0) {
                            updateCounter(textView, editText.getText().length());
                            textView.setVisibility(View.VISIBLE);
                        } else {
                            textView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // Leaving the field clears whitespace-only text; that setText fires
                        // onTextChanged, which hides the counter and updates the done button.
                        if (editText.getText().length() > 0 && editText.getText().toString().trim().length() == 0) {
                            editText.setText("");
                        }
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void trimBlankText(EditText editText) {
        if (editText != null && editText.getText().toString().length() > 0 && editText.getText().toString().trim().length() == 0) {
            editText.setText("");
        }
    }

    private void toggleKeyboard(boolean isShow) {
        if (isShow) {
            KeyboardUtil.showKeyboard(inputEditText, this);
        } else {
            KeyboardUtil.hideEditTextKeyboard(inputEditText, this);
        }
    }

    private void updateCounter(TextView textView, int count) {
        if (textView != null) {
            int max = maxLength;
            textView.setText(String.format(getString(R.string.recombooklist_input_length), count, max));
        }
    }

    private void updateSubmitState() {
        if (presenter != null) {
            // Judged on the untrimmed text, while submit sends the trimmed text, so a presenter
            // rejection of blank input arrives through onNoticeClick.
            moreTextView.setEnabled(presenter.isNotEmpty(readInput(false)));
        }
    }

    private void submit() {
        // Nothing is sent without a bound presenter or without network.
        if (presenter != null && showFooter()) {
            showHeader();
            // Blocks double submits; showError, showMessage, onNoticeClick and showLoadingMore
            // make the button clickable again.
            moreTextView.setClickable(false);
            switch (operationType) {
                case 1:
                    // Only adding passes labelId; editing identifies the book by list and item id
                    // alone.
                    presenter.addBookToList(this, recomBookListId, labelId, bookItemId, readInput(true));
                    break;
                case 3:
                    presenter.updateBookInListInfo(this, recomBookListId, bookItemId, readInput(true));
                    break;
            }
        }
    }

    private String readInput(boolean trim) {
        return getInputText(inputEditText, trim);
    }

    private String getInputText(EditText editText, boolean trim) {
        // Returns "" when the field is missing, so callers never get null.
        return editText != null ? trim ? editText.getText().toString().trim() : editText.getText().toString() : "";
    }

    private void notifyBookListChanged() {
        // Posts event code 501 on the shared EventBus after a book is added; the edit path posts
        // nothing.
        TimedItem event = new TimedItem(501);
        EventBus.getInstance().post(event);
    }

    @Override
    public void showRewardDetails(JSONObject jsonObject, String token) {
        //ignore
    }

    @Override
    public void showLoginResult(JSONObject jsonObject, String token) {
        // Add succeeded: shows the server message or a default success text.
        String message = jsonObject.optString("Message", "");
        showSection(FormatUtils.isBlank(message) ? getString(R.string.recombooklist_add_book_success) : message);
        toggleKeyboard(false);
        notifyBookListChanged();
        saved = true;
        // This result is replaced by RESULT_OK in finish, because saved is already true.
        setResult(RESULT_CANCELED);
        // When opened with FromType 1, the list's detail page is opened before this screen closes.
        if (fromType == 1) {
            openDetailPage();
        }
        finish();
    }

    private void openDetailPage() {
        Intent intent = new Intent(this, RecomBookListDetailActivity.class);
        intent.putExtra("RecomBookListId", recomBookListId);
        intent.putExtra("FromType", fromType);
        startActivity(intent);
    }

    @Override
    public void showSignResult(JSONObject jsonObject, String token) {
        //ignore
    }

    @Override
    public void showReceiveResult(JSONObject jsonObject, String token) {
        // Edit succeeded: same flow as adding, but no book list change event is posted and no
        // detail page is opened.
        String message = jsonObject.optString("Message", "");
        showSection(FormatUtils.isBlank(message) ? getString(R.string.recombooklist_edit_success) : message);
        toggleKeyboard(false);
        saved = true;
        finish();
    }

    @Override
    public void showError(QDHttpResp resp) {
        // A null response falls back to the generic failure text.
        String errorMsg = "";
        if (resp != null) {
            errorMsg = resp.getErrorMessage();
        }
        showSection(FormatUtils.isBlank(errorMsg) ? getString(R.string.failure) : errorMsg);
        moreTextView.setClickable(true);
    }

    @Override
    public void showMessage(String errorMsg) {
        showSection(FormatUtils.isBlank(errorMsg) ? getString(R.string.failure) : errorMsg);
        moreTextView.setClickable(true);
    }

    @Override
    public void onNoticeClick() {
        showSection(getString(R.string.recombooklist_input_illegal_notice));
        // Clears whitespace-only input so the user starts again from an empty field.
        trimBlankText(inputEditText);
        moreTextView.setClickable(true);
    }

    @Override
    public void showRewardAmounts(int agreeIndex, int rewardIndex, int yueIndex, int maxWord, int minWord) {
        Logger.d("recomBookList : config = " + agreeIndex + " / " + rewardIndex + " / " + yueIndex + " / " + maxWord);
        // Applies the configured maximum, reinstalls the filter and redraws the counter against
        // the current text length.
        maxLength = maxWord;
        showPrepare();
        updateCounter(limitView, inputEditText.getText().length());
    }

    @Override
    public void showRewardInfo(String brief, String forwardWords, String thankWords, String tagName, String labelName, int newLabelId) {
        //ignore
    }

    @Override
    public void showTips(String recomWord) {
        // Stores the loaded recommendation text so fillEditFields can show it and move the cursor
        // to its end.
        bookRecomWord = recomWord;
        fillEditFields();
    }

    @Override
    public void showLoadingMore() {
        // May run before the toolbar button exists, hence the null check.
        if (moreTextView != null) {
            moreTextView.setClickable(true);
        }
    }

}
