/*
 * Shows one conversation between the signed-in user and the sender passed in the launching Intent,
 * with sending, history paging, an emoji panel, a toolbar of actions and a popup list of books. On
 * create it binds MsgService; once connected, a HistoryMessageTask loads the newest page and later
 * pull-to-refresh gestures load older pages. While the activity is resumed, a broadcast receiver
 * starts a NewMessageTask that appends messages stored after the last one shown. Sending saves the
 * message locally first, then hands it to the service, whose reply comes back on messageHandler.
 * Toolbar and child-bar clicks go through handleUrl, and two route types fetch book lists that
 * also report back on messageHandler.
 */
package com.jaltelio.QDReader.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.GeneralApi;
import com.jaltelio.QDReader.component.entity.ChildBar;
import com.jaltelio.QDReader.component.entity.Toolbar;
import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.msg.MsgServiceComponents;
import com.jaltelio.QDReader.component.push.VerticalImageSpan;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.emoji.EmojiBitmapFactory;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.MessageListAdapter;
import com.jaltelio.QDReader.ui.widget.QDEmojiView;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is both the screen and the item-click listener passed in as itself. Most work runs
 * on the main thread through messageHandler, AsyncTask callbacks and view listeners, all sharing
 * the fields below.
 */
public class MsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private RelativeLayout bookLayout;
    private GridView popupGridView;
    private MessageListAdapter msgAdapter;
    private ImageView faceButton;
    private TextView sendButton;
    private QDRefreshLayout refreshLayout;
    private View moreButton;
    private View retractButton;
    private EditText editText;
    private LinearLayout moreLayout;
    private LinearLayout editLayout;
    private View bottomLayout;
    private QDEmojiView emojiView;

    /**
     * Fetched in onCreate, only when a sender is present; the keyboard show and hide calls in the
     * listeners rely on it.
     */
    private InputMethodManager inputMethodManager;
    /**
     * The conversation partner read from the "sender" extra. Its SenderID, Name, ImageUrl,
     * CanReply and ToolBarList drive loading, titles and which bottom controls appear.
     */
    private MsgSender sender;
    /**
     * Set when the service connects and cleared on disconnect. The history and send paths call it
     * without a null check, so they must run only after onServiceConnected.
     */
    private MsgService msgService;
    private TextView titleView;
    private View backButton;

    /**
     * The list shown by msgAdapter and shared with it. applyHistory sorts it by Time, oldest
     * first; new messages are appended at the end.
     */
    private ArrayList<com.jaltelio.QDReader.component.entity.msg.Message> messages = new ArrayList<>();

    private TextView popupTitle;
    /**
     * Caches that survive repeated opening of the book popup. Each is filled by one network load
     * only while it is empty. popupBooks is the copy the grid actually shows, and both adapters
     * read it.
     */
    private ArrayList<BookItem2> recentBooks = new ArrayList<>();
    private ArrayList<BookItem2> orderedBooks = new ArrayList<>();
    private ArrayList<BookItem2> popupBooks = new ArrayList<>();
    private BookPopupAdapter recentBookAdapter;
    private BookPopupAdapter orderedBookAdapter;
    private QDPopupWindow popupWindow;
    /**
     * Receives the service's send result (608) and the two book-list loads (610 recent, 609
     * ordered). It also runs the delayed redraw from onConfigurationChanged.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 608:
                    // 发送结果
                    String response = msg.getData().getString("");
                    // A response that fails to parse leaves jsonObject null. The message state is
                    // then left as it was, but the message is still saved and its spinner is
                    // cleared.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                    // The service carries the sent message back in msg.obj, the same instance
                    // submitMessage received. Changing it here changes the row already in the
                    // list.
                    com.jaltelio.QDReader.component.entity.msg.Message message = (com.jaltelio.QDReader.component.entity.msg.Message) msg.obj;
                    try {
                        if (jsonObject != null) {
                            int result = jsonObject.optInt("Result", -1);
                            // Result 0 means accepted: the server's MsgId replaces the negative
                            // temporary id set in showFooter and State becomes 1. Any other result
                            // (or a missing one, read as -1) keeps State 0 and shows the server's
                            // message text.
                            if (result == 0) {
                                message.MessageId = jsonObject.getLong("MsgId");
                                message.State = 1;
                            } else {
                                message.State = 0;
                                QDToast.show(MsgActivity.this, jsonObject.optString("Message"), 1, ToastUtil.getToastTag(MsgActivity.this));
                            }
                        }
                        msgService.saveMessage(message);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }

                    message.showingProgressbar = false;
                    msgAdapter.notifyDataSetChanged();
                    break;
                case 610:
                    // Runs after the recent-books request finishes, whether it succeeded or
                    // failed. popupBooks is refilled from the now-loaded cache, and the title
                    // shows the count, e.g. 3 books gives sender name + you_one + "3" +
                    // benshu_niyao_zhicinaben.
                    findViewById(R.id.popup_progressBar).setVisibility(View.GONE);
                    popupBooks.clear();
                    popupBooks.addAll(recentBooks);
                    updatePopupHeight();

                    popupTitle.setText(sender.Name + getString(R.string.you_one) + popupBooks.size() + getString(R.string.benshu_niyao_zhicinaben));
                    recentBookAdapter.notifyDataSetChanged();
                    break;
                case 609:
                    // Same as 610, but for the ordered-books list and its adapter.
                    findViewById(R.id.popup_progressBar).setVisibility(View.GONE);
                    popupBooks.clear();
                    popupBooks.addAll(orderedBooks);
                    updatePopupHeight();

                    popupTitle.setText(sender.Name + getString(R.string.you_one) + popupBooks.size() + getString(R.string.benshu_niyao_zhicinaben));
                    orderedBookAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        if (getIntent().getBooleanExtra("addTracker", false))
            trackEvent("", false);
        // Without a sender there is nothing to show, so the activity finishes before any view
        // wiring or service binding.
        sender = getIntent().getParcelableExtra("sender");
        if (sender == null) {
            finish();
        } else {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            findViews();
            onNoticeClick();
            showHeader();
            // BIND_AUTO_CREATE starts the service if needed. History loading waits for
            // onServiceConnected, not for this call.
            bindService(new Intent(this, MsgService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        Map<String, Object> params = new HashMap<>();
        withParams(this, params);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void onNoticeClick() {
        titleView.setText(sender.Name);
        refreshLayout.setLockInLast(true);
        editText.setOnTouchListener(editTouchListener);
        popupGridView.setOnItemClickListener(popupItemClickListener);
        faceButton.setOnClickListener(mainClickListener);
        moreButton.setOnClickListener(mainClickListener);
        retractButton.setOnClickListener(mainClickListener);
        backButton.setOnClickListener(mainClickListener);
        refreshLayout.setDispatchTouchListener(overScrollListener);
        sendButton.setOnClickListener(mainClickListener);
        emojiView.bindEditText(editText);

        // The face button's tag mirrors which icon it shows (smiling face or keyboard). The faceBt
        // click branch reads the tag to decide whether to open the emoji panel or the keyboard, so
        // every place that changes the icon also changes the tag.
        faceButton.setTag(R.drawable.v5_big_smilingface);
        msgAdapter = new MessageListAdapter(this, messages);
        msgAdapter.setAvatarUrl(sender.ImageUrl);
        refreshLayout.setAdapter(msgAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Each pull-to-refresh loads up to 20 messages older than the current first one
                // (see loadHistory).
                new HistoryMessageTask().execute(new Integer[]{0});
            }
        });

    }

    private void findViews() {
        bookLayout = (RelativeLayout) findViewById(R.id.book_layout);
        popupGridView = (GridView) findViewById(R.id.pupup_gridView);
        popupTitle = (TextView) findViewById(R.id.popup_title);
        bottomLayout = findViewById(R.id.bottom_layout);
        titleView = (TextView) findViewById(R.id.title);
        sendButton = (TextView) findViewById(R.id.msg_send);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.listview);
        editText = (EditText) findViewById(R.id.msg_edittext);
        emojiView = (QDEmojiView) findViewById(R.id.emoji_view);
        faceButton = (ImageView) findViewById(R.id.faceBt);
        moreButton = findViewById(R.id.msg_more);
        retractButton = findViewById(R.id.msg_retract);
        moreLayout = (LinearLayout) findViewById(R.id.msg_more_layout);
        editLayout = (LinearLayout) findViewById(R.id.msg_editext_layout);
        backButton = findViewById(R.id.btnBack);
        // The loading view stays up until the first history load fills the list.
        refreshLayout.showLoadingView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaltelio.QDReader.message.NEW");
        // New-message broadcasts are only handled while the activity is in the foreground.
        // Messages that arrive in the background are picked up by the next NewMessageTask or
        // history load.
        registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // When the sender was missing, no bind happened, and unbindService throws
            // IllegalArgumentException for a connection that was never bound; the catch absorbs
            // that.
            unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (msgAdapter != null) {
            // The list is redrawn one second after the change, through messageHandler, so rows are
            // rebuilt with the new configuration.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    msgAdapter.notifyDataSetChanged();
                }
            }, 1000);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听手机上的返回键
        boolean back = false;
        // Back first closes whichever overlay is open: the book popup first, then the emoji panel,
        // restoring the smiling-face icon and tag. Only when neither is visible does the default
        // handling run and leave the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (bookLayout.getVisibility() == View.VISIBLE) {
                bookLayout.setVisibility(View.GONE);
            } else if (emojiView.getVisibility() == View.VISIBLE) {
                emojiView.setVisibility(View.GONE);
                faceButton.setImageResource(R.drawable.v5_big_smilingface);
                faceButton.setTag(R.drawable.v5_big_smilingface);
            } else {
                back = super.onKeyDown(keyCode, event);
            }
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The grid position is zero-based, and the emoji index passed to EmojiBitmapFactory is
        // one-based, so position 0 loads emoji 1.
        i++;
        int textSize = (int) editText.getPaint().getTextSize();
        BitmapDrawable drawable = new BitmapDrawable(getResources(), EmojiBitmapFactory.loadEmoji(this, i));
        // Bounds follow the EditText's text size, so the emoji image scales with the typed text;
        // the extra 3 and 5 pixels shift it within the line.
        drawable.setBounds(0, 3, textSize, textSize + 5); // 设置表情图片的显示大小
        VerticalImageSpan span = new VerticalImageSpan(drawable, 1);
        String emojiStr = "" + i + "]";
        SpannableString spannableString = new SpannableString(emojiStr);
        if (i < 10)
            spannableString.setSpan(span, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else if (i >= 10 && i < 100)
            spannableString.setSpan(span, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            spannableString.setSpan(span, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Inserts at the cursor only when the result stays within 200 characters; otherwise the
        // tap is ignored.
        if (spannableString.length() + editText.getText().length() <= 200)
            editText.getText().insert(editText.getSelectionStart(), spannableString);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            msgService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's own binder type to reach the MsgService
            // instance. The first history load starts only now, because it calls msgService
            // directly.
            msgService = (MsgService) ((MsgServiceComponents.MsgServiceBinder) iBinder).getService();
            new HistoryMessageTask().execute(new Integer[]{0});
        }
    };
    private View.OnClickListener mainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.msg_send:
                    // An empty input does nothing; any non-empty text, including whitespace only,
                    // is sent.
                    if (editText.getText().toString().length() > 0)
                        showFooter();
                    break;
                case R.id.msg_more:
                    // Switches from the text row to the toolbar row: the emoji panel is closed
                    // with its icon and tag reset, visibility is swapped, and then the slide
                    // animation plays.
                    emojiView.setVisibility(View.GONE);
                    faceButton.setImageResource(R.drawable.v5_big_smilingface);
                    faceButton.setTag(R.drawable.v5_big_smilingface);
                    moreLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    swapViewsWithAnimation(editLayout, moreLayout);
                    break;
                case R.id.faceBt:
                    // The tag, not the visible image, selects the branch. Opening emoji hides the
                    // keyboard first so the panel takes its place; closing emoji forces the
                    // keyboard back up.
                    if ((Integer) faceButton.getTag() == R.drawable.v5_big_smilingface) {
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
                        faceButton.setImageResource(R.drawable.v5_big_keyboard);
                        faceButton.setTag(R.drawable.v5_big_keyboard);
                        emojiView.setVisibility(View.VISIBLE);
                    } else if ((Integer) faceButton.getTag() == R.drawable.v5_big_keyboard) {
                        faceButton.setImageResource(R.drawable.v5_big_smilingface);
                        faceButton.setTag(R.drawable.v5_big_smilingface);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); //强制显示键盘
                        emojiView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.msg_retract:
                    // The reverse of msg_more: the book popup is hidden too, and the text row
                    // slides back in.
                    bookLayout.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                    swapViewsWithAnimation(moreLayout, editLayout);
                    break;
            }
        }
    };

    private View.OnClickListener childBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each popup row carries its ChildBar as its tag (set in showChildBarPopup). The route
            // runs first, then the popup closes.
            ChildBar childBar = (ChildBar) v.getTag();
            MsgActivity.this.handleUrl(childBar.ActionUrl, null, true);
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        }
    };

    /**
     * 工具栏按钮点击事件
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A toolbar with children opens the child popup; one without children runs its
            // ActionUrl directly. The tag is set in showHeader.
            Toolbar toolbar = (Toolbar) v.getTag();
            if (toolbar.childBar.size() > 0) {
                showChildBarPopup(v);
            } else {
                MsgActivity.this.handleUrl(toolbar.ActionUrl, null, true);
            }
        }
    };

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stops the parent from taking over the gesture while the text field is touched.
            // Returning false lets the EditText still handle the touch itself, for cursor
            // placement and the keyboard.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            emojiView.setEditTouched(true);
            emojiView.setVisibility(View.GONE);
            faceButton.setImageResource(R.drawable.v5_big_smilingface);
            faceButton.setTag(R.drawable.v5_big_smilingface);
            return false;
        }
    };

    private QDOverScrollRefreshLayout.DispatchTouchListener overScrollListener = new QDOverScrollRefreshLayout.DispatchTouchListener() {

        @Override
        public void onDispatchTouch() {
            // Touching the message list closes at most one overlay, the book popup before the
            // emoji panel, and always hides the keyboard.
            if (bookLayout.getVisibility() == View.VISIBLE) {
                bookLayout.setVisibility(View.GONE);
            } else if (emojiView.getVisibility() == View.VISIBLE) {
                emojiView.setVisibility(View.GONE);
                faceButton.setImageResource(R.drawable.v5_big_smilingface);
                faceButton.setTag(R.drawable.v5_big_smilingface);
            }
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
        }
    };

    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Depends on BaseActivity's isRefreshing state: when it is false a reward dialog is
            // shown; otherwise the tapped book's comments page opens, using the entry at the same
            // index in popupBooks.
            if (!isRefreshing())
                showRewardDialog();
            else {
                ActivityLauncher.openBookComments(MsgActivity.this, popupBooks.get(i).bookId, popupBooks.get(i).bookName, popupBooks.get(i).bookType, 1, false);
            }
        }
    };

    /**
     * One entry of a book popup list. Only bookId and bookName are filled from the response,
     * remark is always empty, and bookType stays 0.
     */
    class BookItem2 {
        long bookId;
        String remark;
        int bookType;
        String bookName;
    }

    /**
     * Appends messages stored after the last one in the list. It is started by the new-message
     * broadcast.
     */
    class NewMessageTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return queryNewMessages((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyNewMessages((ArrayList<com.jaltelio.QDReader.component.entity.msg.Message>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ArrayList<com.jaltelio.QDReader.component.entity.msg.Message> queryNewMessages(Integer... integers) {
            // Uses the local row Id of the newest message as the lower bound; 0 when the list is
            // empty. If the service is not bound yet, an empty list is returned and nothing
            // changes.
            long lastMessageId = 0l;
            if (messages != null && messages.size() > 0)
                lastMessageId = messages.get(messages.size() - 1).Id;
            ArrayList<com.jaltelio.QDReader.component.entity.msg.Message> newMessages = new ArrayList<>();
            if (msgService != null && sender != null)
                newMessages = msgService.loadMessagesInRange(lastMessageId, sender.SenderID, QDUserManager.getInstance().getUserId());
            return newMessages;
        }

        protected void applyNewMessages(ArrayList<com.jaltelio.QDReader.component.entity.msg.Message> newMessages) {
            super.onPostExecute(newMessages);
            // When the list was empty before, the adapter's time segments are built from scratch,
            // since there was no earlier page to build them from.
            boolean emptyBefore = messages.size() == 0;
            messages.addAll(newMessages);
            if (emptyBefore)
                msgAdapter.buildTimeSegments();
            msgAdapter.notifyDataSetChanged();
            // Scrolls only when the list's last visible position equals the message count after
            // the append.
            boolean autoScrollToBottom = refreshLayout.getLastVisiblePosition() == messages.size();
            if (autoScrollToBottom) {
                refreshLayout.scrollToPosition(messages.size() - 1);
            }
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jaltelio.QDReader.message.NEW".equals(intent.getAction())) {
                // The Integer argument is not read by queryNewMessages.
                new NewMessageTask().execute(new Integer[]{1});
            }
        }
    };

    public void submitMessage(final com.jaltelio.QDReader.component.entity.msg.Message message) {
        // The row shows a progress bar until messageHandler gets result 608 for this message.
        // msgService must already be bound.
        message.showingProgressbar = true;
        msgService.dispatchMessage(messageHandler, 608, message);
    }

    private void showRecentBooks(long qidianID) {
        // Shows the popup with its spinner at once. The cached list is displayed immediately; a
        // network load starts only when the cache is empty, and either callback posts 610 to fill
        // the grid.
        findViewById(R.id.popup_progressBar).setVisibility(View.VISIBLE);
        bookLayout.setVisibility(View.VISIBLE);
        recentBookAdapter = new MsgActivity.BookPopupAdapter();
        popupBooks.clear();
        popupBooks.addAll(recentBooks);
        popupGridView.setAdapter(recentBookAdapter);
        popupTitle.setText("");
        updatePopupHeight();
        if (recentBooks.size() == 0) {
            // Both onSuccess and onFailure post 610, so the spinner is always hidden, even after a
            // failed or empty response.
            GeneralApi.loadUserProfile(this, qidianID, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qdHttpResp) {
                    if (qdHttpResp != null) {
                        Logger.d("ywinvatecode" + qdHttpResp.getData());
                        JSONObject jsonObject = qdHttpResp.toJson();
                        JSONArray array = jsonObject.optJSONArray("Data");

                        if (array != null) {
                            MsgActivity.BookItem2 book = null;
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                book = new MsgActivity.BookItem2();
                                book.bookId = array.optJSONObject(i).optLong("BookId");
                                book.bookName = array.optJSONObject(i).optString("BookName");
                                book.remark = "";

                                recentBooks.add(book);
                            }
                        }
                    }
                    messageHandler.sendEmptyMessage(610);
                }

                @Override
                public void onFailure(QDHttpResp qdHttpResp) {
                    messageHandler.sendEmptyMessage(610);

                }
            });
        } else {
            // Cache hit: the title and spinner are settled right away, with no handler round trip.
            popupTitle.setText(sender.Name + getString(R.string.you_one) + recentBooks.size() + getString(R.string.benshu_niyao_zhicinaben));
            findViewById(R.id.popup_progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors showRecentBooks for the ordered-books list, using refreshUserProfile and handler
     * message 609.
     */
    private void showOrderedBooks(long qidianID) {
        findViewById(R.id.popup_progressBar).setVisibility(View.VISIBLE);
        bookLayout.setVisibility(View.VISIBLE);
        orderedBookAdapter = new MsgActivity.BookPopupAdapter();
        popupBooks.clear();
        popupBooks.addAll(orderedBooks);
        popupGridView.setAdapter(orderedBookAdapter);
        popupTitle.setText("");
        updatePopupHeight();
        if (orderedBooks.size() == 0) {
            GeneralApi.refreshUserProfile(this, qidianID, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qdHttpResp) {
                    if (qdHttpResp != null) {
                        JSONObject jsonObject = qdHttpResp.toJson();
                        JSONArray array = jsonObject.optJSONArray("Data");

                        if (array != null) {
                            MsgActivity.BookItem2 book = null;
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                book = new MsgActivity.BookItem2();
                                book.bookId = array.optJSONObject(i).optLong("BookId");
                                book.bookName = array.optJSONObject(i).optString("BookName");
                                book.remark = "";

                                orderedBooks.add(book);
                            }
                        }
                    }
                    messageHandler.sendEmptyMessage(609);
                }

                @Override
                public void onFailure(QDHttpResp qdHttpResp) {
                    messageHandler.sendEmptyMessage(609);
                }
            });
        } else {
            popupTitle.setText(sender.Name + getString(R.string.you_one) + orderedBooks.size() + getString(R.string.benshu_niyao_zhicinaben));
            findViewById(R.id.popup_progressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Route types returned by DeepLinkRouter.routeUri that this screen handles itself by opening a
     * book popup.
     */
    private static final int URL_RECENTREAD = 11;
    private static final int URL_ORDERED = 12;

    public void handleUrl(String url, com.jaltelio.QDReader.component.entity.msg.Message item, boolean hidePopup) {
        long nameOrId = 0;
        if (TextUtils.isEmpty(url))
            return;
        // The router classifies the URL and may act on it; only the two popup types get extra
        // handling here.
        int type = DeepLinkRouter.routeUri(this, Uri.parse(url), true);

        switch (type) {
            case URL_RECENTREAD:
                // The id is the second path segment: a path like /x/12345 gives the segments [x,
                // 12345] and the id 12345. A non-numeric segment throws NumberFormatException, and
                // fewer than two segments throws an index exception.
                nameOrId = Long.parseLong(Uri.parse(url).getPathSegments().get(1));
                showRecentBooks(nameOrId);
                break;
            case URL_ORDERED:
                nameOrId = Long.parseLong(Uri.parse(url).getPathSegments().get(1));
                showOrderedBooks(nameOrId);
                break;
        }
    }

    private void showHeader() {
        // When replies are allowed, the text row shows and the more button appears only if there
        // are tools. Otherwise the toolbar row, when there are tools, is the only control, and it
        // cannot be retracted.
        if (sender.CanReply == 1) {
            moreLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            if (sender.ToolBarList.size() == 0) {
                moreButton.setVisibility(View.GONE);
            }
        } else {
            if (sender.ToolBarList.size() > 0) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
            editLayout.setVisibility(View.GONE);
            retractButton.setVisibility(View.GONE);
        }

        LayoutInflater inflater = getLayoutInflater();
        // Each tool becomes a text item with layout weight 1, so all tools share the row's width
        // equally, with a fixed height of 49dp.
        for (Toolbar toolbar : sender.ToolBarList) {
            TextView item = (TextView) inflater.inflate(R.layout.message_more_item, null);
            item.setText(toolbar.Name);
            item.setTag(toolbar);
            Drawable drawable_top = null;
            // Tools whose name matches the localized chong_zhi or help string get an icon;
            // chong_zhi also gets red text. Items with an icon are vertically centred; the rest
            // are fully centred.
            if (toolbar.Name != null && getString(R.string.chong_zhi).equals(toolbar.Name)) {
                item.setTextColor(ContextCompat.getColor(this, R.color.user_center_btn_text_red));
                drawable_top = ContextCompat.getDrawable(this, R.drawable.v630_usercenter_saving_icon);
            }
            if (toolbar.Name != null && getString(R.string.help).equals(toolbar.Name)) {
                drawable_top = ContextCompat.getDrawable(this, R.drawable.v630_usercenter_help_icon);
            }
            if (drawable_top != null) {
                drawable_top.setBounds(0, 0, drawable_top.getMinimumWidth(), drawable_top.getMinimumHeight());
                item.setCompoundDrawables(drawable_top, null, null, null);
                item.setCompoundDrawablePadding(dpToPx(4));
                item.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                item.setGravity(Gravity.CENTER);
            }

            item.setOnClickListener(toolbarClickListener);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.height = dpToPx(49);
            moreLayout.addView(item, params);
            moreLayout.setPadding(0, 0, 0, 0);
        }
        // The whole bottom bar hides only when the user can neither reply nor use any tool.
        if (sender.CanReply == 1 || sender.ToolBarList.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void showChildBarPopup(View clickedView) {
        // Sizes and places a popup of child actions above the toolbar row.
        int screenPadding = dpToPx(10);
        Toolbar toolbar = (Toolbar) clickedView.getTag();
        LayoutInflater inflater = LayoutInflater.from(MsgActivity.this);
        View view = inflater.inflate(R.layout.message_more_item_popup, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear);
        TextPaint paint = null;
        int textWidth1 = 0, textWidth2;
        for (ChildBar childBar : toolbar.childBar) {
            View view2 = inflater.inflate(R.layout.message_more_item_popup_item, null);
            ((TextView) view2.findViewById(R.id.text)).setText(childBar.Name);
            view2.setTag(childBar);
            view2.setOnClickListener(childBarClickListener);
            linearLayout.addView(view2);

            // One TextView's paint measures every child name, so the widest name sets the popup
            // width.
            if (paint == null)
                paint = ((TextView) view2.findViewById(R.id.text)).getPaint();
            Rect rect = new Rect();
            paint.getTextBounds(childBar.Name, 0, childBar.Name.length(), rect);
            textWidth2 = rect.width();
            textWidth1 = textWidth1 > textWidth2 ? textWidth1 : textWidth2;
        }
        // Width is the widest name plus 15dp, capped at screen width minus 10dp on each side, then
        // raised to at least 120dp. The minimum is applied last, so it wins on very narrow
        // screens.
        int width = textWidth1 + dpToPx(15);
        WindowManager wm = getWindowManager();
        int sWidth = wm.getDefaultDisplay().getWidth();
        int canShowWidth = sWidth - screenPadding * 2;
        if (width > canShowWidth)
            width = canShowWidth;

        if (width < dpToPx(120)) {
            width = dpToPx(120);
        }

        // Row height in dp. More than 6 children fixes the popup at 5 rows (200dp) so the rest
        // scroll; 6 or fewer use wrap_content. itemCount is used again below for the vertical
        // position.
        int height = 40;


        int itemCount = toolbar.childBar.size();
        if (toolbar.childBar.size() > 6) {
            itemCount = 5;
            popupWindow = new QDPopupWindow(view, width, dpToPx(itemCount * height));
        } else
            popupWindow = new QDPopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(view);
        // 设置背景
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);

        popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        // 屏幕上的坐标
        int[] location = new int[2];
        int[] location2 = new int[2];
        moreLayout.getLocationOnScreen(location);
        clickedView.getLocationOnScreen(location2);

        // 计算出左上坐标
        int posX = location2[0] + clickedView.getWidth() / 2 - width / 2;
        if (posX + width > sWidth - screenPadding) {
            posX = sWidth - width - screenPadding;
        }
        if (posX < screenPadding) {
            posX = screenPadding;
        }
        // Places the popup's bottom 3dp above the top of the toolbar row, using itemCount rows of
        // 40dp.
        int posY = location[1] - dpToPx(itemCount * height + 3);

        popupWindow.showAtLocation(clickedView, Gravity.LEFT | Gravity.TOP, posX, posY);
    }

    private class ViewHolder {
        TextView itemText;
    }

    /**
     * Both book popup adapters are this type and read the shared popupBooks list, so whichever
     * list was last copied into it is what shows. getItem and getItemId both return the position.
     */
    class BookPopupAdapter extends BaseAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return popupBooks.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so each view is looked up
            // only once.
            if (view == null) {
                view = inflater.inflate(R.layout.message_more_book_popup_item, null);
                holder = new ViewHolder();
                holder.itemText = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.itemText.setText(popupBooks.get(i).bookName);

            return view;
        }
    }

    /**
     * Loads one page of up to 20 stored messages, reports some of their ids, marks the
     * conversation read and merges the page into the list. Each run pages backwards from the
     * oldest message shown.
     */
    class HistoryMessageTask extends AsyncTask {
        ArrayList<com.jaltelio.QDReader.component.entity.msg.Message> loadedMessages;

        @Override
        protected Object doInBackground(Object[] params) {

            return loadHistory((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyHistory((Integer) o);
        }

        protected Integer loadHistory(Integer... integers) {
            // -1 requests the newest page. Later runs pass the Time of the current first, oldest,
            // message to get the page before it.
            if (messages.size() == 0) {
                loadedMessages = msgService.loadMessages(QDUserManager.getInstance().getUserId(), sender.SenderID, -1, 20);
            } else {
                loadedMessages = msgService.loadMessages(QDUserManager.getInstance().getUserId(), sender.SenderID, messages.get(0).Time, 20);
            }

            //收集需要上报的消息ID
            StringBuilder allId = new StringBuilder();
            for (int i = 0; i < loadedMessages.size(); i++) {
                com.jaltelio.QDReader.component.entity.msg.Message message = loadedMessages.get(i);
                // Messages with State 2 and Report 1 have their server ids joined with commas,
                // e.g. ids 5 and 9 give "5,9," and then "5,9" after the trailing comma is cut; the
                // request is sent only when at least one id was found.
                if (message != null && message.State == 2
                        && message.Report == 1) {
                    allId.append(message.MessageId).append(",");
                }
            }
            String idstr = allId.toString();
            if (idstr.length() > 0 && idstr.endsWith(",")) {
                idstr = idstr.substring(0, idstr.length() - 1);
                if (idstr.length() > 0) {
                    GeneralApi.submitAuthor(MsgActivity.this, idstr);
                }
            }

            // Runs on every history load, so opening or refreshing the conversation marks the
            // sender's messages as read.
            msgService.markMessageRead(QDUserManager.getInstance().getUserId(), sender.SenderID);
            return null;
        }

        protected void applyHistory(Integer integer) {
            super.onPostExecute(integer);
            boolean previousListEmpty = messages.size() == 0;
            // An empty page changes nothing but still stops the refresh spinner at the end.
            if (loadedMessages != null && loadedMessages.size() > 0) {
                if (msgAdapter != null)
                    msgAdapter.clearTimeSegments();
                for (int i = 0; i < loadedMessages.size(); ++i) {
                    com.jaltelio.QDReader.component.entity.msg.Message tmpMessage = loadedMessages.get(i);
                    // contains relies on Message.equals, so a message already in the list is not
                    // added again when pages overlap.
                    if (!messages.contains(tmpMessage)) {
                        messages.add(tmpMessage);
                    }
                }
                // Sorts the merged list by Time, oldest first. If either message is null, or the
                // times are equal, the pair is treated as equal.
                Collections.sort(messages, new Comparator() {
                    @Override
                    public int compare(Object a, Object b) {
                        int ret = compareByTime((com.jaltelio.QDReader.component.entity.msg.Message) a, (com.jaltelio.QDReader.component.entity.msg.Message) b);
                        return ret;
                    }

                    public int compareByTime(com.jaltelio.QDReader.component.entity.msg.Message a, com.jaltelio.QDReader.component.entity.msg.Message b) {
                        if (a != null && b != null) {
                            if (a.Time > b.Time)
                                return 1;
                            if (a.Time < b.Time)
                                return -1;
                        }

                        return 0;
                    }
                });
                // On the first load, the segments are built and the list scrolls to index
                // loadedMessages.size()-1, the last message, since the list held only this page.
                if (previousListEmpty) {
                    msgAdapter.buildTimeSegments();
                    refreshLayout.scrollToPosition(loadedMessages.size() - 1);
                }
                if (msgAdapter == null) {
                    msgAdapter = new MessageListAdapter(MsgActivity.this, messages);
                    refreshLayout.setAdapter(msgAdapter);
                } else {
                    msgAdapter.notifyDataSetChanged();
                }
            }

            refreshLayout.setRefreshing(false);
        }
    }

    private void updatePopupHeight() {
        // More than 6 books caps the grid at 140dp so it scrolls; otherwise it wraps its content.
        if (popupBooks.size() > 6) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupGridView.getLayoutParams();
            params.height = dpToPx(140);
            popupGridView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popupGridView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupGridView.setLayoutParams(params);
        }
    }

    private void showFooter() {
        // Builds the outgoing message and shows it before the server answers.
        com.jaltelio.QDReader.component.entity.msg.Message message = new com.jaltelio.QDReader.component.entity.msg.Message();
        message.MessageBody = editText.getText().toString();
        message.SenderFrom = 1;
        // FromUserId is set again below to the current user, so the sender's id survives only in
        // ToUserId.
        message.FromUserId = sender.SenderID;
        long currentTime = System.currentTimeMillis();
        // The negative current time acts as a temporary, unique id until the send result replaces
        // it with the server's MsgId.
        message.MessageId = 0 - currentTime;
        message.State = 0;
        message.Userid = QDUserManager.getInstance().getUserId();
        message.FromUserId = QDUserManager.getInstance().getUserId();
        message.ToUserId = sender.SenderID;
        message.Time = currentTime;
        // Local save comes first: -1 means it failed, and the message is neither shown nor sent.
        // On success, the returned row id becomes Id, which NewMessageTask uses as its lower
        // bound.
        long id = msgService.saveMessage(message);
        if (id == -1) {
            QDToast.show(this, getString(R.string.fasong_shibai), 1, ToastUtil.getToastTag(this));
        } else {
            message.Id = id;
            messages.add(message);
            msgAdapter.notifyDataSetChanged();
            refreshLayout.scrollToPosition(messages.size() - 1);
            // The input is cleared only after the local save succeeds, so a failed send keeps the
            // typed text.
            editText.setText("");
            submitMessage(message);
        }
    }

    private void swapViewsWithAnimation(View out, View in) {
        // The outgoing view slides down by its own height for 300ms. The incoming view starts at
        // that offset and slides up after a 300ms delay, so the two moves run one after the other.
        // Callers set visibility before calling this.
        final TranslateAnimation animOut = new TranslateAnimation(0, 0, 0, out.getHeight());
        animOut.setDuration(300);
        out.startAnimation(animOut);

        final TranslateAnimation animIn = new TranslateAnimation(0, 0, out.getHeight(), 0);
        animIn.setDuration(300);
        animIn.setStartOffset(300);
        in.startAnimation(animIn);
    }


}
