/*
 * Lets the user write a chapter comment, a paragraph comment, a paragraph reply or a reply to a
 * review, chosen by the operateType extra (1, 2, 4 or 8). onNoticeClick copies the launch intent's
 * extras into fields, then showHeader uses them to set the title and quoted text, builds draftKey
 * and loads any saved draft. onSubmit checks the input and sends the text through one of four
 * submit methods, whose listeners lock the editor while sending and, when the server returns
 * Result 0, clear the draft and set the activity result. Leaving by back or initRiskHandler saves
 * the current text as a draft under draftKey, so the draft methods depend on showHeader having set
 * that key.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import android.view.View;
import com.jaltelio.QDReader.component.api.BookReviewApi;
import com.jaltelio.QDReader.component.api.ReviewApi2;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ParagraphCommentItem;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.traditional.R;

import java.util.Date;
import java.util.HashMap;

public class ChapterCommentEditActivity extends QDBaseDialogInputActivity


{
  /**
   * Does nothing when intent is null. The Activity branch gets a result back through requestCode
   * with no transition animation.
   */
  public static void startForResult(Context context, Intent intent, int requestCode)
  {
    if (intent == null) {
      return;
    }
    intent.setClass(context, ChapterCommentEditActivity.class);
    // An existing copy of this screen is reused rather than stacked. setFlags replaces every
    // flag the caller had set.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if ((context instanceof Activity))
    {
      Activity activity = (Activity)context;
      activity.startActivityForResult(intent, requestCode);
      activity.overridePendingTransition(0, 0);
      return;
    }
    // A context that is not an Activity cannot get a result back, so this path only starts the
    // screen, in a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  private String authorName;
  private String bookName = "";
  private String bookUrl;
  private long bookId;
  private long chapterId;
  private String chapterName = "";
  private String draftKey;
  private int isVipChapter;
  /**
   * Picks the submit path in onSubmit and the quoted-text layout in showHeader: 1 chapter comment,
   * 2 paragraph comment, 4 paragraph reply, 8 reply to reviewId. It defaults to 1 when the extra
   * is absent.
   */
  private int operateType;
  private ParaItem paraItem;
  private String referenceText;
  /**
   * -1 means no review is being replied to. It feeds the title choice and is the last part of
   * draftKey.
   */
  private long reviewId = -1L;
  private MessageTextView replyContentView;
  private String relatedUser;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    

    // These limits are set again in showLoadingMore, but checkInput tests its own fixed 150
    // characters and 15 lines.
    this.maxLength = 150;
    this.minLength = 1;
    

    withParams(this, new HashMap());
  }
  
  /**
   * Runs the superclass handler first, then fills every launch field from the intent. Any
   * exception is logged and the screen stays open with whatever fields were already set.
   */
  @Override
  protected void onNoticeClick()
  {
    try
    {
      super.onNoticeClick();
      Intent intent = getIntent();
      if (intent != null)
      {
        // A missing bookId extra gives 0, and a missing chapterId extra also gives 0.
        this.bookId = intent.getLongExtra("bookId", 0L);
        this.bookName = intent.getStringExtra("bookName");
        this.bookUrl = Urls.getCoverImageUrlDefault(this.bookId);
        this.authorName = intent.getStringExtra("authorName");
        this.chapterId = intent.getLongExtra("chapterId", 0L);
        this.chapterName = intent.getStringExtra("chapterName");
        // May be null when the screen was not opened from a paragraph. submitParagraphComment then
        // posts nothing, and the draft key uses paragraph 0.
        this.paraItem = ((ParaItem)intent.getParcelableExtra("paraItem"));
        this.referenceText = intent.getStringExtra("referenceText");
        // Read with a default of -1 and passed unchanged to the paragraph submit calls.
        this.isVipChapter = intent.getIntExtra("isVipChapter", -1);
        this.operateType = intent.getIntExtra("operateType", 1);
        this.reviewId = intent.getLongExtra("reviewId", -1L);
        this.relatedUser = intent.getStringExtra("RelatedUser");
      }
      else
      {
        // Without an intent, the negative id makes the check below close the screen.
        this.bookId = -1L;
      }
      // Only a negative bookId closes the screen; an id of 0 does not.
      if ((this.bookId < 0L) || (this.bookId < 0L)) {
        finish();
      }
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }
  
  @Override
  protected void showLoadingMore()
  {
    this.minLength = 1;
    this.maxLength = 150;
  }
  
  @Override
  protected void showHeader()
  {
    super.showHeader();
    // The reply title is used only when both a reviewId and a non-blank relatedUser were supplied;
    // otherwise the chapter name is the title.
    if ((this.reviewId != -1L) && (!FormatUtils.isBlank(this.relatedUser))) {
      this.titleView.setText(getString(R.string.huifu_pinglun));
    } else {
      this.titleView.setText(this.chapterName);
    }
    this.replyContentView = ((MessageTextView)findViewById(R.id.tvReplyContent));
    // Submit starts disabled when the editor is empty. A draft loaded later by loadDraft arrives
    // after this check.
    if (this.editText.getText().toString().length() == 0) {
      setSubmitEnabled(false);
    } else {
      setSubmitEnabled(true);
    }
    // A blank referenceText hides the quoted line entirely. Otherwise it is shown on at most two
    // lines, cut with an ellipsis.
    if (FormatUtils.isBlank(this.referenceText))
    {
      this.replyContentView.setVisibility(View.GONE);
    }
    else
    {
      this.replyContentView.setVisibility(View.VISIBLE);
      this.replyContentView.setMaxLines(2);
      this.replyContentView.setEllipsize(TextUtils.TruncateAt.END);
      if (this.operateType == 8)
      {
        // In reply mode leading whitespace is stripped from the quote. For example, relatedUser
        // "u1" and referenceText "  good" display as "u1:good", and the hint names the same user.
        this.replyContentView.setText(this.relatedUser + ":" + this.referenceText.replaceAll("^\\s+", ""));
        this.editText.setHint(getString(R.string.huifu) + ":" + this.relatedUser);
      }
      else
      {
        this.replyContentView.setText(getString(R.string.yuanwen) + this.referenceText.replaceAll("^\\s+", ""));
      }
    }
    // Paragraph 0 stands for "no paragraph" in the draft key.
    int paraId;
    if (this.paraItem != null) {
      paraId = this.paraItem.getParaId();
    } else {
      paraId = 0;
    }
    // Draft key is unique per book, chapter, paragraph and replied review
    StringBuilder keyBuilder = new StringBuilder();
    keyBuilder.append("CHAPTER_COMMENT_DRAFT");
    keyBuilder.append(this.bookId);
    keyBuilder.append("_");
    keyBuilder.append(this.chapterId);
    keyBuilder.append("_");
    keyBuilder.append(paraId);
    keyBuilder.append("_");
    keyBuilder.append(this.reviewId);
    // For bookId 12, chapterId 34, no paraItem and reviewId -1, the key is
    // "CHAPTER_COMMENT_DRAFT12_34_0_-1".
    this.draftKey = keyBuilder.toString();
    // The load is asynchronous, so the editor may show the draft a moment after the header
    // appears.
    loadDraft(this.draftKey);
  }
  
  @Override
  protected void onSubmit()
  {
    // Invalid input has already shown its toast in checkInput, so this just stops.
    if (!checkInput())
    {
      return;
    }
    // Each branch first logs a tracking event carrying bookId and chapterId, then posts. An
    // operateType other than 1, 2, 4 or 8 sends nothing.
    if (this.operateType == 1)
    {
      UedasUidLoader.track("qd_F121", false, new IdNamePair(20161017, String.valueOf(this.bookId)), new IdNamePair(20161018, String.valueOf(this.chapterId)), new IdNamePair(20162012, String.valueOf(0)));
      
      submitComment();
    }
    else if (this.operateType == 2)
    {
      UedasUidLoader.track("qd_F163", false, new IdNamePair(20161017, String.valueOf(this.bookId)), new IdNamePair(20161018, String.valueOf(this.chapterId)), new IdNamePair(20162012, String.valueOf(0)));
      
      submitParagraphComment();
    }
    else if (this.operateType == 4)
    {
      UedasUidLoader.track("qd_F180", false, new IdNamePair(20161017, String.valueOf(this.bookId)), new IdNamePair(20161018, String.valueOf(this.chapterId)), new IdNamePair(20162012, String.valueOf(0)));
      submitParagraphReply();
    }
    else if (this.operateType == 8)
    {
      UedasUidLoader.track("qd_F179", false, new IdNamePair(20161017, String.valueOf(this.bookId)), new IdNamePair(20161018, String.valueOf(this.chapterId)), new IdNamePair(20162012, String.valueOf(0)));
      submitReply();
    }
  }
  
  /**
   * Checks run in order and only the first failure is toasted. Length counts UTF-16 chars, so 151
   * chars fail even on one line. The 15-line limit uses the editor's laid-out lines, so wrapped
   * text counts too.
   */
  private boolean checkInput()
  {
    boolean valid = false;
    int length = this.editText.getText().toString().length();
    if (length == 0)
    {
      QDToast.show(this, R.string.chapter_comment_empty_hint, false, ToastUtil.getToastOffset(this));
    }
    else if (length > 150)
    {
      QDToast.show(this, R.string.chapter_comment_beyond_length_hint, false, ToastUtil.getToastOffset(this));
    }
    else if (this.editText.getLineCount() > 15)
    {
      QDToast.show(this, R.string.chapter_comment_beyond_max_line_hint, false, ToastUtil.getToastOffset(this));
    }
    else
    {
      valid = true;
    }
    return valid;
  }
  
  /**
   * Posts a comment on the whole chapter. The listener's onStart locks the editor and submit
   * button and shows the sending label until a response arrives.
   */
  private void submitComment()
  {
    final String content = this.editText.getText().toString();
    ReviewApi2.postChapterReview(this, this.bookId, this.chapterId, content, new ResponseListener()
    {
      @Override
      public void onStart()
      {
        ChapterCommentEditActivity.this.editText.setEnabled(false);
        ChapterCommentEditActivity.this.inputMethodManager.showSoftInput(ChapterCommentEditActivity.this.editText, 0);
        ChapterCommentEditActivity.this.setSubmitEnabled(false);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao_zhong);
      }
      
      @Override
      public void onSuccess(QDHttpResp resp)
      {
        try
        {
          // Only a non-null JSON body is handled. For any other response, this callback changes
          // nothing on screen.
          if ((resp != null) && (resp.toJson() != null)) {
            // A missing Result field reads as -1 and takes the error branch, which unlocks the
            // editor and shows the server's Message.
            if (resp.toJson().optInt("Result", -1) == 0)
            {
              QDToast.show(ChapterCommentEditActivity.this, R.string.fabiao_benzhangshuo_chenggong, true, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
              UedasUidLoader.track("qd_P_ShuoSuccess", false, new IdNamePair(20161017, String.valueOf(ChapterCommentEditActivity.this.bookId)), new IdNamePair(20161018, String.valueOf(ChapterCommentEditActivity.this.chapterId)), new IdNamePair(20162012, String.valueOf(0)));
              // The result carries no data intent, unlike the paragraph and reply paths, and the
              // screen then finishes.
              ChapterCommentEditActivity.this.setResult(RESULT_OK);
              ChapterCommentEditActivity.this.clearDraft(ChapterCommentEditActivity.this.draftKey);
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              // Clearing the text before finishing matters: if the back path ran, confirmDiscard
              // would save an empty draft, and an empty draft is removed.
              ChapterCommentEditActivity.this.editText.setText("");
              ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
              ChapterCommentEditActivity.this.inputMethodManager.hideSoftInputFromWindow(ChapterCommentEditActivity.this.editText.getWindowToken(), 0);
              resp.toJson().optLong("Data");
              ChapterCommentEditActivity.this.finish();
            }
            else
            {
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              ChapterCommentEditActivity.this.setSubmitEnabled(true);
              ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
              String message = resp.toJson().optString("Message");
              QDToast.show(ChapterCommentEditActivity.this, message, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
            }
          }
        }
        catch (Exception e)
        {
          Logger.exception(e);
        }
      }
      
      // A transport failure restores the editor and button and toasts the response's error
      // message, so the user can retry with the same text.
      @Override
      public void onFailure(QDHttpResp resp)
      {
        ChapterCommentEditActivity.this.editText.setEnabled(true);
        ChapterCommentEditActivity.this.setSubmitEnabled(true);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
        String errorMessage = resp.getErrorMessage();
        QDToast.show(ChapterCommentEditActivity.this, errorMessage, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
      }
    });
  }
  
  /**
   * Posts a comment anchored to paraItem's paragraph id and start and end positions, plus
   * isVipChapter. Without a paraItem it returns silently, with no toast.
   */
  private void submitParagraphComment()
  {
    if (this.paraItem == null)
    {
      return;
    }
    final String content = this.editText.getText().toString();
    BookReviewApi.submitParagraphReview(this, this.bookId, this.chapterId, content, this.paraItem.getParaId(), this.paraItem.getStartPos(), this.paraItem.getEndPos(), this.isVipChapter, new ResponseListener()
    {
      @Override
      public void onStart()
      {
        ChapterCommentEditActivity.this.editText.setEnabled(false);
        ChapterCommentEditActivity.this.inputMethodManager.showSoftInput(ChapterCommentEditActivity.this.editText, 0);
        ChapterCommentEditActivity.this.setSubmitEnabled(false);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao_zhong);
      }
      
      @Override
      public void onSuccess(QDHttpResp resp)
      {
        // The label is reset before the body is checked, so it is restored even when the JSON is
        // missing.
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
        try
        {
          if ((resp != null) && (resp.toJson() != null)) {
            if (resp.toJson().optInt("Result", -1) == 0)
            {
              QDToast.show(ChapterCommentEditActivity.this, R.string.fabiao_benzhangshuo_chenggong, true, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
              UedasUidLoader.track("qd_P_ShuoSuccess", false, new IdNamePair(20161017, String.valueOf(ChapterCommentEditActivity.this.bookId)), new IdNamePair(20161018, String.valueOf(ChapterCommentEditActivity.this.chapterId)), new IdNamePair(20162012, String.valueOf(0)));
              // Data is taken as the new comment's id and placed in the returned
              // ParagraphCommentItem.
              long commentId = resp.toJson().optLong("Data");
              // buildResultIntent can return null, in which case the result is RESULT_OK with no
              // data.
              Intent resultIntent = ChapterCommentEditActivity.this.buildResultIntent(commentId, content, 2);
              ChapterCommentEditActivity.this.setResult(RESULT_OK, resultIntent);
              ChapterCommentEditActivity.this.clearDraft(ChapterCommentEditActivity.this.draftKey);
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              // Unlike submitComment and submitReply, this success path does not call finish; the
              // screen stays open with an emptied editor.
              ChapterCommentEditActivity.this.editText.setText("");
              ChapterCommentEditActivity.this.inputMethodManager.hideSoftInputFromWindow(ChapterCommentEditActivity.this.editText.getWindowToken(), 0);
            }
            else
            {
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              ChapterCommentEditActivity.this.setSubmitEnabled(true);
              ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
              String message = resp.toJson().optString("Message");
              QDToast.show(ChapterCommentEditActivity.this, message, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
            }
          }
        }
        catch (Exception e)
        {
          Logger.exception(e);
        }
      }
      
      @Override
      public void onFailure(QDHttpResp resp)
      {
        ChapterCommentEditActivity.this.editText.setEnabled(true);
        ChapterCommentEditActivity.this.setSubmitEnabled(true);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
        String errorMessage = resp.getErrorMessage();
        QDToast.show(ChapterCommentEditActivity.this, errorMessage, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
      }
    });
  }
  
  /**
   * Posts a reply tied to a paragraph and to the quoted referenceText. paraItem must be non-null
   * here, because its getters are called with no check.
   */
  private void submitParagraphReply()
  {
    final String content = this.editText.getText().toString();
    BookReviewApi.submitReplyReview(this, this.bookId, this.chapterId, content, this.paraItem.getParaId(), this.paraItem.getStartPos(), this.paraItem.getEndPos(), this.referenceText, this.isVipChapter, new ResponseListener()
    {
      @Override
      public void onStart()
      {
        ChapterCommentEditActivity.this.editText.setEnabled(false);
        ChapterCommentEditActivity.this.inputMethodManager.showSoftInput(ChapterCommentEditActivity.this.editText, 0);
        ChapterCommentEditActivity.this.setSubmitEnabled(false);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao_zhong);
      }
      
      @Override
      public void onSuccess(QDHttpResp resp)
      {
        try
        {
          if ((resp != null) && (resp.toJson() != null)) {
            if (resp.toJson().optInt("Result", -1) == 0)
            {
              QDToast.show(ChapterCommentEditActivity.this, R.string.fabiao_benzhangshuo_chenggong, true, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
              UedasUidLoader.track("qd_P_ShuoSuccess", false, new IdNamePair(20161017, String.valueOf(ChapterCommentEditActivity.this.bookId)), new IdNamePair(20161018, String.valueOf(ChapterCommentEditActivity.this.chapterId)), new IdNamePair(20162012, String.valueOf(0)));
              long commentId = resp.toJson().optLong("Data");
              // Marked as review type 4 in the result. This path, like the paragraph comment,
              // leaves the screen open after success.
              Intent resultIntent = ChapterCommentEditActivity.this.buildResultIntent(commentId, content, 4);
              ChapterCommentEditActivity.this.setResult(RESULT_OK, resultIntent);
              ChapterCommentEditActivity.this.clearDraft(ChapterCommentEditActivity.this.draftKey);
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              ChapterCommentEditActivity.this.editText.setText("");
              ChapterCommentEditActivity.this.inputMethodManager.hideSoftInputFromWindow(ChapterCommentEditActivity.this.editText.getWindowToken(), 0);
            }
            else
            {
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              ChapterCommentEditActivity.this.setSubmitEnabled(true);
              ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
              String message = resp.toJson().optString("Message");
              QDToast.show(ChapterCommentEditActivity.this, message, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
            }
          }
        }
        catch (Exception e)
        {
          Logger.exception(e);
        }
      }
      
      @Override
      public void onFailure(QDHttpResp resp)
      {
        ChapterCommentEditActivity.this.editText.setEnabled(true);
        ChapterCommentEditActivity.this.setSubmitEnabled(true);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
        String errorMessage = resp.getErrorMessage();
        QDToast.show(ChapterCommentEditActivity.this, errorMessage, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
      }
    });
  }
  
  /**
   * Posts a reply to the review identified by reviewId. It needs no paragraph, and on success it
   * finishes the screen.
   */
  private void submitReply()
  {
    final String content = this.editText.getText().toString();
    ReviewApi2.postReply(this, this.bookId, this.chapterId, content, this.reviewId, new ResponseListener()
    {
      @Override
      public void onStart()
      {
        ChapterCommentEditActivity.this.editText.setEnabled(false);
        ChapterCommentEditActivity.this.inputMethodManager.showSoftInput(ChapterCommentEditActivity.this.editText, 0);
        ChapterCommentEditActivity.this.setSubmitEnabled(false);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao_zhong);
      }
      
      @Override
      public void onSuccess(QDHttpResp resp)
      {
        try
        {
          if ((resp != null) && (resp.toJson() != null)) {
            if (resp.toJson().optInt("Result", -1) == 0)
            {
              // This success path shows its own toast and logs no success event, unlike the other
              // three.
              QDToast.show(ChapterCommentEditActivity.this, R.string.huifu_success, true, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
              long commentId = resp.toJson().optLong("Data");
              Intent resultIntent = ChapterCommentEditActivity.this.buildResultIntent(commentId, content, 8);
              ChapterCommentEditActivity.this.setResult(RESULT_OK, resultIntent);
              ChapterCommentEditActivity.this.clearDraft(ChapterCommentEditActivity.this.draftKey);
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              ChapterCommentEditActivity.this.editText.setText("");
              ChapterCommentEditActivity.this.inputMethodManager.hideSoftInputFromWindow(ChapterCommentEditActivity.this.editText.getWindowToken(), 0);
              ChapterCommentEditActivity.this.finish();
            }
            else
            {
              ChapterCommentEditActivity.this.editText.setEnabled(true);
              ChapterCommentEditActivity.this.setSubmitEnabled(true);
              ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
              String message = resp.toJson().optString("Message");
              QDToast.show(ChapterCommentEditActivity.this, message, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
            }
          }
        }
        catch (Exception e)
        {
          Logger.exception(e);
        }
      }
      
      @Override
      public void onFailure(QDHttpResp resp)
      {
        ChapterCommentEditActivity.this.editText.setEnabled(true);
        ChapterCommentEditActivity.this.setSubmitEnabled(true);
        ChapterCommentEditActivity.this.submitView.setText(R.string.fa_biao);
        String errorMessage = resp.getErrorMessage();
        QDToast.show(ChapterCommentEditActivity.this, errorMessage, false, ToastUtil.getToastOffset(ChapterCommentEditActivity.this));
      }
    });
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result for request 1022 closes this screen, whatever the result code.
    if (requestCode == 1022) {
      finish();
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled;
    // Back key saves the draft before closing
    if ((!ActivityManager.isUserAMonkey()) && (keyCode == KeyEvent.KEYCODE_BACK))
    {
      confirmDiscard();
      handled = true;
    }
    else
    {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }
  
  @Override
  protected void initRiskHandler()
  {
    confirmDiscard();
  }
  
  /**
   * Reads the text now and finishes at once. The save runs later on the pool, with the captured
   * content.
   */
  @Override
  protected void confirmDiscard()
  {
    final String content = this.editText.getText().toString();
    saveDraft(this.draftKey, content);
    finish();
  }
  
  /**
   * All drafts share the preference group "CHAPTER_COMMENT_DRAFT", told apart by key. Empty
   * content removes the key rather than storing "", so a screen reopened for the same target
   * starts blank.
   */
  private void saveDraft(final String key, final String content)
  {
    ThreadPool.getInstance(1).submit(new Runnable()
    {
      @Override
      public void run()
      {
        if (TextUtils.isEmpty(content)) {
          PreferenceUtil.removeKey(ChapterCommentEditActivity.this, "CHAPTER_COMMENT_DRAFT", key);
        } else {
          PreferenceUtil.saveString(ChapterCommentEditActivity.this, "CHAPTER_COMMENT_DRAFT", key, content);
        }
      }
    });
  }
  
  /**
   * Reads on a pool thread and touches the views only through runOnUiThread. An empty or missing
   * draft leaves the editor as it is.
   */
  private void loadDraft(final String key)
  {
    ThreadPool.getInstance(1).submit(new Runnable()
    {
      @Override
      public void run()
      {
        final String draft = PreferenceUtil.getString(ChapterCommentEditActivity.this, "CHAPTER_COMMENT_DRAFT", key, "");
        if (!TextUtils.isEmpty(draft)) {
          ChapterCommentEditActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              ChapterCommentEditActivity.this.emojiView.setEditText(draft);
              // Puts the cursor after the restored text so typing continues at the end.
              ChapterCommentEditActivity.this.editText.setSelection(draft.length());
            }
          });
        }
      }
    });
  }
  
  /**
   * Removes the draft after a successful post so reopening the same target does not bring back
   * sent text.
   */
  private void clearDraft(final String key)
  {
    ThreadPool.getInstance(1).submit(new Runnable()
    {
      @Override
      public void run()
      {
        PreferenceUtil.removeKey(ChapterCommentEditActivity.this, "CHAPTER_COMMENT_DRAFT", key);
      }
    });
  }
  
  /**
   * Returns null when the launch intent had neither a bookMarkItem extra nor a paraItem. Otherwise
   * the action is 1027 without a bookmark and 1028 with one. For example, a paragraph comment
   * opened from a paragraph with no bookmark yields action 1027, its paraItem, and a comment item
   * of type 2.
   */
  private Intent buildResultIntent(long commentId, String content, int reviewType)
  {
    if ((getIntent().getParcelableExtra("bookMarkItem") == null) && (this.paraItem == null))
    {
      return null;
    }
    Intent intent = new Intent();
    intent.putExtra("paraItem", this.paraItem);
    intent.putExtra("bookMarkItem", (QDBookMarkItem)getIntent().getParcelableExtra("bookMarkItem"));
    if (getIntent().getParcelableExtra("bookMarkItem") == null) {
      intent.putExtra("action", 1027);
    } else {
      intent.putExtra("action", 1028);
    }
    // Builds the new comment item locally from the server-assigned id, the sent text and the
    // current user, so the caller can show it without reloading.
    ParagraphCommentItem commentItem = new ParagraphCommentItem();
    commentItem.setId(commentId);
    commentItem.setContent(content);
    commentItem.setRefferContent(this.referenceText);
    commentItem.setRelatedUser(this.relatedUser);
    commentItem.setReviewType(reviewType);
    commentItem.setEsseceType(1);
    QDUserManager userManager = QDUserManager.getInstance();
    if (userManager != null)
    {
      commentItem.setUserId(userManager.getUserId());
      commentItem.setUserName(userManager.getUserName());
      commentItem.setUserHeadIcon(userManager.getUserHeadIcon());
    }
    // The create time is the device clock in milliseconds at the moment the response was handled.
    commentItem.setCreateTime(new Date().getTime());
    intent.putExtra("commentItem", commentItem);
    return intent;
  }
}
