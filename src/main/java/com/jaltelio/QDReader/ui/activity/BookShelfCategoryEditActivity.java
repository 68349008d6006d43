/*
 * Lets the user type a bookshelf category name, then either creates a new category or renames an
 * existing one. The choice depends on whether a positive categoryId came in the launching intent.
 * The text watcher keeps the clear icon, the confirm button and the count hint in step with the
 * input. On confirm, the text is validated on the UI thread and the CategoryManager call runs on a
 * one-thread pool. The worker then posts message 1 (create) or 2 (rename) back to handleMessage,
 * which shows a toast and, on success, returns the final id and name with RESULT_OK.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.CategoryManager;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.regex.Pattern;

public class BookShelfCategoryEditActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private UiHandler handler;

    private TextView backView;
    private TextView titleView;
    private TextView moreView;
    private EditText inputView;
    private ImageView clearView;
    private TextView inputCountHint;
    /**
     * Id of the category being renamed. A value of 0 or less means create mode; 0 is also what a
     * missing extra gives. After a successful create, the worker thread overwrites it with the new
     * category's id so the result intent can carry it.
     */
    private int categoryId;
    private String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v7_book_shelf_category_edit_activity);

        handler = new UiHandler(this);

        // Must run before the view setup and title logic below, because categoryName decides the
        // title and the prefilled text.
        showLoadingMore();

        onNoticeClick();

        if (!FormatUtils.isBlank(categoryName)) {
            titleView.setText(R.string.rename_category);
            // The watcher is already installed, so this setText fires afterTextChanged, which
            // enables the confirm button and count hint for the prefilled name. The selection puts
            // the cursor after its last character.
            inputView.setText(categoryName);
            inputView.setSelection(categoryName.length());
        } else {
            titleView.setText(R.string.create_category);
        }
        withParams(this, new HashMap<String, Object>());
    }

    @Override
    protected void onDestroy() {
        if (handler != null){
            // Drops result messages still queued, so handleMessage does not show a toast or finish
            // on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void onNoticeClick() {
        backView = (TextView) findViewById(R.id.tvBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        moreView = (TextView) findViewById(R.id.tvMore);
        inputView = (EditText) findViewById(R.id.etText);
        clearView = (ImageView) findViewById(R.id.ivClearText);
        inputCountHint = (TextView) findViewById(R.id.tvInputCountHint);

        backView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        // This starting state matches empty input. afterTextChanged restores it whenever the text
        // becomes empty again, for example after the clear icon is tapped.
        clearView.setVisibility(View.GONE);
        moreView.setAlpha(0.6f);
        moreView.setEnabled(false);
        inputCountHint.setVisibility(View.GONE);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                    moreView.setAlpha(1);
                    moreView.setEnabled(true);
                    inputCountHint.setVisibility(View.VISIBLE);
                    // Text longer than 20 characters can still be submitted here but turns the
                    // hint red; for example, 23 characters shows "23/20". The length limit itself
                    // is enforced by showHeader on confirm.
                    if (s.length() > 20) {
                        inputCountHint.setTextColor(ContextCompat.getColor(BookShelfCategoryEditActivity.this, R.color.color_ed424b));
                    } else {
                        inputCountHint.setTextColor(ContextCompat.getColor(BookShelfCategoryEditActivity.this, R.color.color_3b3f47));
                    }
                    inputCountHint.setText(s.length() + "/20");
                } else {
                    clearView.setVisibility(View.GONE);
                    moreView.setAlpha(0.6f);
                    moreView.setEnabled(false);
                    inputCountHint.setVisibility(View.GONE);
                }
            }
        });

        clearView.setOnClickListener(this);
    }

    private void showLoadingMore() {
        categoryId = getIntent().getIntExtra("categoryId", 0);
        categoryName = getIntent().getStringExtra("categoryName");
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvMore:
                // Nothing is submitted unless the input passes showHeader. A positive categoryId
                // then selects rename; anything else selects create.
                if (showHeader()) {
                    if(categoryId > 0){
                        submitRename();
                    }else{
                        showFooter();
                    }
                }
                break;
            case R.id.ivClearText:
                inputView.setText("");
                break;
        }
    }

    /**
     * Checks the input in order and stops at the first failure. Empty text, text over 20
     * characters and text with disallowed characters all show the same hint toast; a name
     * CategoryManager already holds shows the duplicate toast. Returns true only when all four
     * checks pass. For example, "my list" fails on the space.
     */
    private boolean showHeader() {
        boolean result = false;

        String input = inputView.getText().toString();
        if (input.length() == 0) {
            QDToast.show(this, R.string.category_edit_hint, false);
        } else if (input.length() > 20) {
            QDToast.show(this, R.string.category_edit_hint, false);
        }else if(!isValidName(input)){
            QDToast.show(this, R.string.category_edit_hint, false);
        } else if (CategoryManager.getInstance().containsCategoryName(input)) {
            QDToast.show(this, R.string.category_existis, false);
        } else {
            result = true;
        }

        return result;
    }

    public static boolean isValidName(String value){
        if(value == null)
            return false;
        // Accepts one or more ASCII letters, digits or characters in U+4E00 to U+9FA5. matches()
        // requires the whole string to fit, so a space or punctuation anywhere fails.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9\\u4E00-\\u9FA5]+");
        return pattern.matcher(value).matches();
    }

    private void showFooter() {
        final String name = inputView.getText().toString();
        // The category write runs off the UI thread. The fields set here are written before the
        // message is sent, so handleMessage reads the new id and name.
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                boolean added = CategoryManager.getInstance().addCategory(name);
                if (added) {
                    CategoryItem item = CategoryManager.getInstance().getCategoryByName(name);
                    if (item != null) {
                        BookShelfCategoryEditActivity.this.categoryId = item.Id;
                        BookShelfCategoryEditActivity.this.categoryName = item.Name;
                    }
                }
                Message message = new Message();
                message.what = 1;
                message.arg1 = added ? 1 : 0;
                BookShelfCategoryEditActivity.this.handler.sendMessage(message);
            }
        });
    }


    private void submitRename() {
        final String name = inputView.getText().toString();
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                // Rename uses the id received from the intent. On success only the name field
                // changes, so the result returns the same id with the new name.
                boolean added = CategoryManager.getInstance().renameCategory(BookShelfCategoryEditActivity.this.categoryId, name);
                if (added) {
                    BookShelfCategoryEditActivity.this.categoryName = name;
                }
                Message message = new Message();
                message.what = 2;
                message.arg1 = added ? 1 : 0;
                BookShelfCategoryEditActivity.this.handler.sendMessage(message);
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
            case 2:
                boolean isSuccess = message.arg1 == 1;
                if (isSuccess) {
                    if(message.what == 1) {
                        QDToast.show(this, R.string.category_add_success, true);
                    }else if(message.what == 2) {
                        QDToast.show(this, R.string.update_success, true);
                    }

                    // The caller gets the id and name through this intent. On failure the screen
                    // stays open with the input intact, so the user can retry.
                    Intent intent = new Intent();
                    intent.putExtra("categoryId", this.categoryId);
                    intent.putExtra("categoryName", this.categoryName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if(message.what == 1) {
                        QDToast.show(this, R.string.category_add_fail, false);
                    }else if(message.what == 2) {
                        QDToast.show(this, R.string.update_fail, false);
                    }
                }
                break;
        }
        return false;
    }
}
