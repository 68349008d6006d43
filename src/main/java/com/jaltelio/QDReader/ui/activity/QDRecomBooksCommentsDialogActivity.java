/*
 * Hosts a comment-input dialog for a book list. The launching screen passes the list id, the reply
 * target and a self-created flag as Intent extras; onNoticeClick copies them into fields, and
 * onCreate uses them to set the title, the reply preview and a 150-character limit. A text watcher
 * shows the flowers button only while the input is made solely of repeats of one recognised tag or
 * character-code sequence, sending tracking events along the way. Submitting returns the trimmed
 * text as "commentContent", while tapping flowers returns "showFlowerDialog" instead. Pressing
 * back with unsent text asks for confirmation before discarding it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.HashMap;

public class QDRecomBooksCommentsDialogActivity extends QDBaseDialogInputActivity {
    /**
     * Each entry is a comma-joined list of character codes in the same form toCharCodes produces,
     * so converted input can be compared against it directly; some entries span two or three
     * codes.
     */
    private static final String[] emojiCodePatterns = {"91,102,110,61,50,93", "55356,57148",
            "55356,57144", "55357,56494", "55356,57145", "55356,57146", "55356,57143", "55356,57333,65039"};
    private boolean isReplyOther = false;
    private boolean isSelfCreated = false;
    private String replyMessage;
    private String replyUserName;
    private MessageTextView replyContentView;
    private long bookCellId;
    private View flowersView;

    /**
     * Opens for a result with no transition animation; the caller receives either "commentContent"
     * or "showFlowerDialog" together with RESULT_OK.
     */
    public static void start(BaseActivity baseActivity, int requestCode, long bookListId,
                             boolean selfCreated, boolean isReplyOther, String replyMsg,
                             String replyUserName) {
        Intent intent = new Intent(baseActivity, QDRecomBooksCommentsDialogActivity.class);
        intent.putExtra("mBookCellId", bookListId);
        intent.putExtra("isReplyOther", isReplyOther);
        intent.putExtra("replyMsg", replyMsg);
        intent.putExtra("replyUserName", replyUserName);
        intent.putExtra("selfCreated", selfCreated);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivityForResult(intent, requestCode);
        baseActivity.overridePendingTransition(0, 0);
    }

    /**
     * Copies the launch extras into fields; onCreate reads isReplyOther and replyMessage after
     * super.onCreate, so these fields must already be filled by then.
     */
    @Override
    protected void onNoticeClick() {
        // Falls back to -1 when the extra is absent; the id is only used as a tracking value here.
        bookCellId = getIntent().getLongExtra("mBookCellId", -1L);
        isSelfCreated = getIntent().getBooleanExtra("selfCreated", false);
        isReplyOther = getIntent().getBooleanExtra("isReplyOther", false);
        replyMessage = getIntent().getStringExtra("replyMsg");
        replyUserName = getIntent().getStringExtra("replyUserName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flowersView = this.findViewById(R.id.flowers);
        // Stays hidden until the text watcher sees qualifying text.
        flowersView.setVisibility(View.INVISIBLE);
        // The same 150 appears as the denominator of the counter set below.
        maxLength = 150;
        if (isReplyOther) {
            titleView.setText(getString(R.string.huifu_pinglun));
            replyContentView = ((MessageTextView) findViewById(R.id.tvReplyContent));
            replyContentView.setMaxLines(2);
            // A blank reply message leaves the preview view at its layout visibility.
            if (!FormatUtils.isBlank(replyMessage)) {
                replyContentView.setVisibility(View.VISIBLE);
                replyContentView.setText(replyMessage);
            }
            // In reply mode the hint shows the name of the user being replied to.
            editText.setHint(replyUserName);
        } else {
            titleView.setText(getString(R.string.fabiao_pinglun));
        }
        lengthView.setText(String.format("%1$d/%2$d", 0, maxLength));
        flowersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping flowers closes the dialog without a comment; the caller reads the
                // boolean extra to decide what to show next.
                UedasUidLoader.track("qd_Q112", false, new IdNamePair(20161023, String.valueOf(bookCellId)));
                Intent intent = new Intent();
                intent.putExtra("showFlowerDialog", true);
                QDRecomBooksCommentsDialogActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change while the field is non-empty, so typing one word can send
                // several events.
                if (!editText.getText().toString().isEmpty()) {
                    UedasUidLoader.track("qd_Q26", false, new IdNamePair(20161023, String.valueOf(bookCellId)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input always hides the button, whatever the self-created state.
                if (s == null || s.length() == 0) {
                    flowersView.setVisibility(View.INVISIBLE);
                    return;
                }

                IdNamePair idNamePair = new IdNamePair(20161023, String.valueOf(bookCellId));
                // Self-created lists never show the button.
                if (isSelfCreated) {
                    //去除自建书单的送花显示
                    if (flowersView != null && flowersView.getVisibility() != View.INVISIBLE)
                        flowersView.setVisibility(View.INVISIBLE);
                } else {
                    // The raw text is checked first: "[fn=2][fn=2]" leaves nothing after every tag
                    // is removed, so the button shows.
                    if (isOnlyPattern(s.toString(), "\\[fn=2\\]")) {
                        // Tracking fires only on the hidden-to-visible change, not on each
                        // keystroke.
                        if (flowersView.getVisibility() == View.INVISIBLE) {
                            UedasUidLoader.track("qd_P_booklist comments_flowers", false, idNamePair);
                            flowersView.setVisibility(View.VISIBLE);
                        }
                        return;
                    }

                    // Otherwise the input is compared in code form, for example "ab" becomes
                    // "97,98", against each pattern.
                    String text = toCharCodes(s.toString());
                    if (matchesEmojiCode(text)) {
                        if (flowersView.getVisibility() == View.INVISIBLE) {
                            UedasUidLoader.track("qd_P_booklist comments_flowers", false, idNamePair);
                            flowersView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other content, including a mix of two different patterns, hides the
                        // button.
                        flowersView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        withParams(this, new HashMap());
    }

    @Override
    protected void onSubmit() {
        Intent data = new Intent();
        // The text is trimmed, so input made only of spaces returns an empty string.
        data.putExtra("commentContent", editText.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * True only when the text is made of repeats of one single pattern. Patterns are tried one at
     * a time, so text mixing two entries never matches.
     */
    private boolean matchesEmojiCode(String text) {

        boolean isMatches = false;
        for (String emojiPattern : emojiCodePatterns) {
            isMatches = isOnlyPattern(text, emojiPattern);
            if (isMatches)
                break;

        }
        return isMatches;
    }

    /**
     * Removes every regex match of oriPattern, then all commas and the surrounding whitespace, and
     * reports whether nothing remains. For "55356,57148,55356,57148" with pattern "55356,57148",
     * the removal leaves ",", which becomes empty, so the result is true. An empty str is also
     * true.
     */
    private boolean isOnlyPattern(String str, String oriPattern) {
        String text = str.replaceAll(oriPattern, "");
        return text.replaceAll(",", "").trim().length() == 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipped when ActivityManager reports a monkey test run, so automated runs leave without
        // the dialog.
        if (!ActivityManager.isUserAMonkey() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                // Consumes the back key so the activity stays open until the user confirms.
                confirmDiscard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void confirmDiscard() {
        DialogUtils.showConfirmDialogInternal(this,
                getResources().getString(R.string.tishi),
                isReplyOther ? getResources().getString(R.string.fangqi_huifu_pinglun)
                        : getResources().getString(R.string.fangqi_fabiao_pinglun),
                getResources().getString(R.string.queding), getResources().getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the text before finishing.
                        editText.setText("");
                        finish();
                    }
                }, null, null, false, null);
    }

    /**
     * Joins the numeric value of each UTF-16 char with commas and no trailing comma, so "ab"
     * becomes "97,98" and "" stays "".
     */
    public static String toCharCodes(String text) {
        StringBuilder sb = new StringBuilder();
        char[] cs = text.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (i != cs.length - 1) {
                sb.append((int) cs[i]).append(",");
            } else {
                sb.append((int) cs[i]);
            }
        }
        return sb.toString();
    }

}
