/*
 * Shows a book's discussion area as two pages in a view pager: a TYPE_NORMAL list and a TYPE_SELF
 * list. Page settings come from SocialApi.requestHongBaoDetail and are parsed into PageInfo, which
 * decides whether the bottom bar shows a notice, a send-hongbao button or the text editor.
 * Outgoing text is added to the current view at once and handed to a bound MsgService. It stays in
 * pendingDiscussMap, keyed by its TimeSpan, until a send-result broadcast arrives, and its text is
 * kept in sentMessages so the echo of the user's own message can be dropped. Incoming messages
 * arrive through a broadcast receiver that is registered only by setTimeStamp or onHttpFailure;
 * they are routed, filtered, or queued in pendingMessages while the user cannot talk.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jaltelio.QDReader.bll.splash.DiscussPopupHelper;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.msg.DiscussAreaUserItem;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.msg.MsgServiceComponents;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.DiscussAreaView;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.ui.widget.QDEmojiView;
import com.jaltelio.QDReader.util.SafePhoneHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so it can back the UiHandler; handleMessage returns false, so the
 * handler is used here only for posted runnables.
 */
public class DiscussAreaActivity extends BaseActivity implements Handler.Callback {
    private DiscussAreaUserItem userItem;
    /**
     * -1 marks a missing or invalid id; onResume finishes the screen while bookId is negative.
     */
    private long bookId = -1;
    /**
     * Both ids are passed to the page views at construction; openHongbaoId reaches only the first
     * page, because the second page is built with -1.
     */
    private long hongbaoId = -1;
    private long openHongbaoId = -1;

    /**
     * Incoming Type 0 messages that arrive while pageInfo is null or canTalk is false;
     * clearPendingMessages flushes them, and a reload with loadDefault true discards them.
     */
    private ArrayList<MessageDiscuss> pendingMessages = new ArrayList<>();
    /**
     * Local outgoing messages keyed by the TimeSpan set in buildInputMessage, waiting for the
     * send-result broadcast that carries the same TimeSpan; two messages built in the same
     * millisecond share a key, and the later put replaces the earlier entry.
     */
    private LongSparseArray<MessageDiscuss> pendingDiscussMap = new LongSparseArray<MessageDiscuss>();
    //已发送的文字消息，收到本人消息的回显或发送失败时移除
    private ArrayList<String> sentMessages = new ArrayList<>();
    /**
     * Passing this as the callback routes handler messages to handleMessage; the handler carries
     * thread-pool results back to the UI thread and the delayed rebuild after a configuration
     * change.
     */
    private UiHandler handler = new UiHandler(this);

    /**
     * Null until a successful load and reset to null on failure; the page-select, config-text and
     * showPrepare paths start a reload when they find it null.
     */
    private PageInfo pageInfo;
    private String bookName;
    private BookItem bookItem;
    private DiscussAreaView currentView;
    private QDViewPagerIndicator viewPagerIndicator;
    private QDViewPager viewPager;
    private ListPagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;

    private DiscussPopupHelper bookCommentManager;

    private InputMethodManager inputMethodManager;

    private ImageView emojiButton;
    private QDEmojiView emojiView;
    private ViewStub emojiStub;
    private EditText editText;
    private TextView noMsgTextView;
    private TextView manageButton;
    private TextView configTextView;
    private View bottomLayout;
    private View editLayout;
    private ImageView sendRedButton;
    private View sendButton;
    private View sendHongbaoView;

    /**
     * Read from the intent's msg_discuss extra and only handed out through getOpenHongbaoMessage.
     */
    private MessageDiscuss openHongbaoMessage = null;

    /**
     * Guards against registering the receiver twice and tells onDestroy whether there is anything
     * to unregister.
     */
    private boolean receiverRegistered = false;
    /**
     * True at start so the first onResume loads data; set again after a config-text deep link so
     * the load repeats when the user returns.
     */
    private boolean shouldRefresh = true;

    private MsgService msgService;
    /**
     * Largest message TimeSpan seen, or the value last passed to setTimeStamp; saved to the book's
     * CheckHongBaoTimeStamp setting in onDestroy.
     */
    private long lastTimeSpan = -1;

    /**
     * getStringExtra can return null here; isFromSelf then returns false, because it calls equals
     * on its argument rather than on this field.
     */
    private String fromSource = "";
    private String parentFrom = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews and initViewPager, which read bookName, bookId and the hongbao
        // ids. A finish() inside parseIntent does not stop onCreate, so the rest still runs with
        // bookId -1.
        parseIntent(getIntent());
        setContentView(R.layout.activity_discuss_area);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        initViewPager();
        // Starts with no JSON and is filled by updateUserItem after each load. Because it is
        // assigned here, the null branch in updateUserItem does not run on this path, and
        // bookCommentManager keeps this same instance.
        userItem = new DiscussAreaUserItem(this, (JSONObject) null);
        userItem.setUserId(QDUserManager.getInstance().getUserId());
        bookCommentManager = new DiscussPopupHelper(this, userItem);

        setResult(RESULT_OK, null);
        discussAreaShown = true;
        // msgService is set asynchronously in onServiceConnected; until then sendToService only
        // clears the message's progress flag and does not send.
        bindService(new Intent(this, MsgService.class), serviceConnection, BIND_AUTO_CREATE);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("mQDBookId", String.valueOf(bookId));
        withParams(this, dataMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again because the finish requested in parseIntent takes effect only after the
        // lifecycle continues.
        if (bookId < 0) {
            finish();
        } else {
            sendPositionBroadcast("DiscussAreaActivity");
            // Clearing the flag after the load keeps later resumes from reloading unless a deep
            // link set it again.
            if (shouldRefresh) {
                loadDiscussData(true, false);
                shouldRefresh = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Any other result from request 100 closes this screen.
            if (resultCode == RESULT_OK) {//需要更新数据
                loadDiscussData(true, false);
            } else {
                finish();
            }
        }

        // Request code 1013 is the hongbao chooser started from the click listener, and 1015 is
        // the manage screen.
        if(data != null){
            if (requestCode == 1013 && resultCode == RESULT_OK) {
                //发红包返回
                MessageDiscuss messageDiscuss = data.getParcelableExtra("msg_discuss");
                // Skips a message the current view already holds, for example one that arrived by
                // broadcast before this result.
                if(messageDiscuss == null || currentView.containsMessage(messageDiscuss)){
                    return;
                }
                // FansType takes the level and FansLevel takes the label, the same mapping
                // buildInputMessage uses.
                messageDiscuss.FansType = userItem.getFansLevel();
                messageDiscuss.FansLevel = userItem.getFansLabel();
                showMessage(messageDiscuss);
            }

            if(requestCode == 1015 && resultCode == RESULT_OK){//设置/取消管理员返回结果
                // Keeps the previous count when the extra is absent.
                pageInfo.currentAdminCount = data.getIntExtra("currentAdminCount", pageInfo.currentAdminCount);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is consumed only to close a visible emoji panel; in every other case the key goes
        // to the superclass.
        if (keyCode != android.view.KeyEvent.KEYCODE_BACK
                || emojiView == null || emojiView.getVisibility() != View.VISIBLE) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            setEmojiVisible(false);
            // The tag mirrors the drawable id so the ivEmoji click can tell which of its two
            // states is current.
            emojiButton.setImageResource(R.drawable.icon_message_emoji);
            emojiButton.setTag(R.drawable.icon_message_emoji);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        discussAreaShown = false;
        try {
            // The flag is cleared first, so a throwing unregister is not retried.
            if (receiverRegistered) {
                receiverRegistered = false;
                unregisterReceiver(messageReceiver);
                Logger.d("DiscussAreaActivity unregisterReceiver");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound; the
            // exception is logged and teardown continues.
            unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.exception(e);
        }
        if (handler != null) {
            // Drops pending posts so the joinBookshelf results and the delayed initViews cannot
            // run after destroy.
            handler.removeCallbacksAndMessages(null);
        }

        // Saved only when the book is on the shelf; the value is -1 when no message timestamp was
        // seen and setTimeStamp was never called.
        if (bookItem != null) {
            BookShelfManager.getInstance().setBookSetting(bookItem.BookId, "CheckHongBaoTimeStamp", String.valueOf(lastTimeSpan));
        }
    }

    private void parseIntent(Intent intent) {
        // A null intent or a missing extra both give -1, which ends parsing early and leaves the
        // other fields at their defaults.
        bookId = intent == null ? -1 : intent.getLongExtra("QDBookId", -1);
        if (bookId < 0) {
            finish();
            return;
        }
        bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
        // May be null; initViews and buildInputMessage substitute an empty string.
        bookName = intent.getStringExtra("BookName");
        hongbaoId = intent.getLongExtra("HongbaoId", -1);
        openHongbaoId = intent.getLongExtra("OpenHongbaoId", -1);
        fromSource = intent.getStringExtra("from");
        parentFrom = intent.getStringExtra("parentFrom");
        openHongbaoMessage = intent.getParcelableExtra("msg_discuss");

    }

    /**
     * Every clickable control shares clickListener, which dispatches on the view id.
     */
    private void initViews() {
        // 返回
        findViewById(R.id.btnBack).setOnClickListener(clickListener);
        // 书名
        ((TextView) (findViewById(R.id.title))).setText(bookName == null ? "" : bookName);
        // 详情按钮
        findViewById(R.id.btn_details).setOnClickListener(clickListener);
        // 管理按钮
        manageButton = (TextView)findViewById(R.id.btn_manage);
        manageButton.setOnClickListener(clickListener);

        noMsgTextView = (TextView) findViewById(R.id.no_msg);
        viewPagerIndicator = (QDViewPagerIndicator) findViewById(R.id.chooseTabView);
        viewPager = (QDViewPager) findViewById(R.id.msgViewPager);

        bottomLayout = findViewById(R.id.layoutBottom);
        sendRedButton = (ImageView) findViewById(R.id.msg_send_red);
        sendRedButton.setOnClickListener(clickListener);
        sendHongbaoView = findViewById(R.id.send_hongbao);
        sendHongbaoView.setOnClickListener(clickListener);
        configTextView = (TextView)findViewById(R.id.msg_config_text);
        configTextView.setOnClickListener(clickListener);
        editLayout = findViewById(R.id.msg_editext_layout);

        editText = (EditText) findViewById(R.id.msg_edittext);
        initEditListeners();

        emojiButton = (ImageView) findViewById(R.id.ivEmoji);
        emojiButton.setTag(R.drawable.icon_message_emoji);
        emojiButton.setOnClickListener(clickListener);

        sendButton = findViewById(R.id.msg_send);
        // Starts disabled; the text watcher enables it once the field holds any character.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(clickListener);

        // Kept uninflated until initEmojiView needs the panel.
        emojiStub = (ViewStub) findViewById(R.id.viewStubEmoji);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEditListeners() {
        if (editText != null) {
            editText.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the parent from intercepting the gesture and closes the emoji panel.
                    // Returning false lets the EditText still handle the touch, such as placing
                    // the cursor and opening the keyboard.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    setEmojiVisible(false);
                    if (emojiView != null) {
                        emojiView.setEditTouched(true);
                    }
                    emojiButton.setImageResource(R.drawable.icon_message_emoji);
                    emojiButton.setTag(R.drawable.icon_message_emoji);
                    return false;
                }
            });

            editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean ret = true;
                    // For the Enter key, both ACTION_DOWN and ACTION_UP return true, so no newline
                    // is inserted; only ACTION_UP sends, and only while send is enabled. IME
                    // actions that arrive with a null event return false.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (sendButton.isEnabled()) {
                                sendInputMessage();
                                return ret;
                            }
                        }
                    } else {
                        ret = false;
                    }
                    return ret;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the raw length is checked, so whitespace-only text enables send;
                    // sendInputMessage rejects that case with a toast.
                    if (s == null || s.length() <= 0) {
                        sendButton.setEnabled(false);
                    } else {
                        sendButton.setEnabled(true);
                    }
                }
            });

        }
    }

    private void initViewPager() {
        // Page 0 is TYPE_NORMAL and receives openHongbaoId; page 1 is TYPE_SELF and is built with
        // -1 instead.
        DiscussAreaView discussAreaView = new DiscussAreaView(this, DiscussAreaView.TYPE_NORMAL, bookId, bookName, hongbaoId, openHongbaoId);
        discussAreaView.setDispatchTouchListener(scrollListener);
        DiscussAreaView hongbaoAreaView = new DiscussAreaView(this, DiscussAreaView.TYPE_SELF, bookId, bookName, hongbaoId, -1);
        hongbaoAreaView.setDispatchTouchListener(scrollListener);
        pageViews = new ArrayList<>();
        pageViews.add(discussAreaView);
        pageViews.add(hongbaoAreaView);

        pagerAdapter = new ListPagerAdapter(pageViews);
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.quanbu));
        tabs.add(getString(R.string.youxiaohongbao));
        // Titles follow the order of pageViews: index 0 goes with the normal view and index 1 with
        // the self view.
        pagerAdapter.setTitles(tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                noMsgTextView.setVisibility(View.GONE);
                // On an out-of-range position the screen finishes, but currentView keeps the
                // previously selected page for the lines below.
                if (pagerAdapter != null && position < pageViews.size()) {
                    currentView = (DiscussAreaView) pageViews.get(position);
                } else {
                    finish();
                }
                // A page that already has content just shows the bar (state 1). An empty page
                // reloads everything if pageInfo is null, otherwise only its own list; the bar
                // uses state 1 on page 0 and state 2, which hides it, on page 1.
                if (!currentView.isEmptyState()) {
                    updateBottomState(false, null, 1);
                } else {
                    if (pageInfo == null) {
                        loadDiscussData(true,false);
                    } else {
                        currentView.loadData(true);
                    }
                    updateBottomState(false, null, position == 0 ? 1 : 2);
                    if (position == 1) {
                        UedasUidLoader.track("qd_F22", false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20162012, String.valueOf(0)));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
        viewPagerIndicator.bindViewPager(viewPager);
        // currentView is assigned directly rather than left to the page listener for the initial
        // page.
        currentView = discussAreaView;
    }

    /**
     * A ViewStub can be inflated only once; the stub field is never cleared, so repeat calls are
     * prevented by setEmojiVisible calling this only while emojiView is null.
     */
    private void initEmojiView() {
        if (emojiStub != null) {
            View emojiLayout = emojiStub.inflate();
            if (emojiLayout != null) {
                emojiView = (QDEmojiView) emojiLayout.findViewById(R.id.emojiView);
                emojiView.bindEditText(editText);
                // Caps text entered through the panel at 100 characters.
                emojiView.setMaxLength(100);
            }
        }
    }

    /**
     * Inflates the panel even when hiding it, so the first touch on the edit field or the first
     * Back press already creates it.
     */
    private void setEmojiVisible(boolean visible) {
        if (emojiView == null) {
            initEmojiView();
        }
        if (emojiView != null) {
            emojiView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both tracking pairs are built on every click, whichever button was pressed.
            IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(bookId));
            IdNamePair idNamePairChapter = new IdNamePair(20162012, String.valueOf(0));
            switch (view.getId()) {
                // 返回按钮
                case R.id.btnBack:
                    finish();
                    break;
                // 详情按钮
                case R.id.btn_details:
                    // Uses the shelf entry when the book is on the shelf and falls back to the
                    // bare id otherwise.
                    ShowBookDetailItem item = bookItem != null ? new ShowBookDetailItem(bookItem) : new ShowBookDetailItem(bookId);
                    openBookDetailFrom(item, "DiscussAreaActivity");
                    if (isFromSelf(QDReaderActivity.TAG)) {
                        if (QDBookDetailActivity.TAG.equals(parentFrom)) {
                            UedasUidLoader.track("qd_F80", false, idNamePair, idNamePairChapter);
                        }
                        UedasUidLoader.track("qd_F84", false, idNamePair , idNamePairChapter);
                    }
                    UedasUidLoader.track("qd_F25", false, idNamePair , idNamePairChapter);
                    break;

                case R.id.btn_manage:
                    // When isRefreshing() is false the reward dialog is shown and nothing else
                    // runs. Otherwise the manage screen opens only if pageInfo is loaded, because
                    // it needs maxAdminCount; its result returns under code 1015.
                    if (!isRefreshing()) {
                        showRewardDialog();
                        break;
                    }
                    if (pageInfo == null) {
                        break;
                    }

                    if (isFromSelf(QDReaderActivity.TAG)) {
                        UedasUidLoader.track("qd_F85", false, idNamePair, idNamePairChapter);
                    }
                    Intent manageIntent = new Intent();
                    manageIntent.setClass(DiscussAreaActivity.this, DiscussAreaManageActivity.class);
                    manageIntent.putExtra("UserType", userItem.getPowerType());
                    manageIntent.putExtra("BookId", bookId);
                    manageIntent.putExtra("MaxAdminNum", pageInfo.maxAdminCount);
                    if (!FormatUtils.isBlank(fromSource)) {
                        manageIntent.putExtra("From", fromSource);
                    }
                    startActivityForResult(manageIntent, 1015);
                    break;

                case R.id.send_hongbao:
                case R.id.msg_send_red://发红包
                    // The chooser opens only when the phone check reports success; its result
                    // returns through onActivityResult with code 1013.
                    SafePhoneHelper.checkSafePhone(DiscussAreaActivity.this, new ConfigApi.ConfigCallback() {
                        @Override
                        public void onResult(boolean success, JSONObject data) {
                            if (success) {
                                Intent intent = new Intent();
                                intent.setClass(DiscussAreaActivity.this, ChooseHongbaoTypeActivity.class);
                                intent.putExtra("bookName", bookName);
                                intent.putExtra("bookId", bookId);
                                intent.putExtra("from", "DiscussAreaActivity");
                                startActivityForResult(intent, 1013);
                            }
                        }
                    });
                    break;
                case R.id.ivEmoji:
                    // The tag decides the direction: from the plain icon, the keyboard is hidden
                    // and the panel shown; from the active icon, the keyboard is toggled back and
                    // the panel hidden.
                    if ((int) emojiButton.getTag() == R.drawable.icon_message_emoji) {
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        emojiButton.setImageResource(R.drawable.icon_message_emoji_active);
                        emojiButton.setTag(R.drawable.icon_message_emoji_active);
                        setEmojiVisible(true);
                    } else if ((int) emojiButton.getTag() == R.drawable.icon_message_emoji_active) {
                        emojiButton.setImageResource(R.drawable.icon_message_emoji);
                        emojiButton.setTag(R.drawable.icon_message_emoji);
                        inputMethodManager.toggleSoftInput(0, 2);
                        setEmojiVisible(false);
                    }
                    break;
                case R.id.msg_send:
                    sendInputMessage();
                    break;
                case R.id.msg_config_text:
                    // With no settings or action yet, tapping the text retries the load. An
                    // AddBookshelf URI adds the book to the shelf in place; any other URI goes to
                    // the router, and every returned type except 14 marks the data for reload on
                    // the next resume.
                    if(pageInfo == null || pageInfo.actionUri == null){
                        loadDiscussData(true,false);
                        break;
                    }
                    if(pageInfo.actionUri != null){
                        if(pageInfo.actionUri.toString().startsWith("QDReader://AddBookshelf")
                                ||pageInfo.actionUri.toString().startsWith("QDReaderHant://AddBookshelf")) {
                            joinBookshelf(pageInfo.actionUri);
                        }else{
                            int type = DeepLinkRouter.updateConfig(DiscussAreaActivity.this, pageInfo.actionUri);
                            if (type != 14) {
                                shouldRefresh = true;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Any touch dispatched from a page list closes the emoji panel, resets its icon and hides the
     * keyboard.
     */
    private QDOverScrollRefreshLayout.DispatchTouchListener scrollListener = new QDOverScrollRefreshLayout.DispatchTouchListener() {
        @Override
        public void onDispatchTouch() {
            if (emojiView != null && emojiView.getVisibility() == View.VISIBLE) {
                setEmojiVisible(false);
                emojiButton.setImageResource(R.drawable.icon_message_emoji);
                emojiButton.setTag(R.drawable.icon_message_emoji);
            }
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If the binder is not the expected type, the cast failure is logged and
                // msgService stays null.
                MsgServiceComponents.MsgServiceBinder binder = (MsgServiceComponents.MsgServiceBinder) service;
                msgService = (MsgService) binder.getService();
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }
    };

    /**
     * During the request the bar shows the loading text without changing its visibility (state 0),
     * and talking is blocked. On success, loadDefault true drops queued messages and reloads the
     * current list; false flushes the queue only when talking is now allowed.
     */
    public void loadDiscussData(boolean loadDefault, final boolean showLoadToast) {
        setRefreshing(true);
        updateBottomState(true, null, 0);
        userItem.setCanTalk(false);

        SocialApi.requestHongBaoDetail(this, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String formatString, int isPrefetch) {
                JSONObject data = result.optJSONObject("Data");
                // Built from the whole response, while updateUserItem reads only its Data object.
                pageInfo = new PageInfo(result);
                updateUserItem(data);
                checkCanTalk();
                if (loadDefault) {
                   pendingMessages.clear();
                   currentView.loadData(true);
                } else if (pageInfo.canTalk) {
                   clearPendingMessages();
                   onNoticeClick();
                   if (showLoadToast) {
                     showToast(getString(R.string.zhanwei_chenggong), true);
                   }
                }
                // On a TYPE_SELF page, updateBottomState still hides the bar even though state 1
                // is passed.
                updateBottomState(false, null, 1);
                setRefreshing(false);
                UedasUidLoader.track("qd_P_" + "DiscussArea", false, new IdNamePair(20161017, String.valueOf(bookId)), new IdNamePair(20162010, String.valueOf(pageInfo.onlineNum)), new IdNamePair(20162012, String.valueOf(0)));
            }

            @Override
            public void onFailure(QDHttpResp httpResp, String formatString) {
                // Clearing pageInfo makes showPrepare, a page select or a tap on the config text
                // start a fresh load.
                pageInfo = null;
                showLoadError(formatString);
                handleHttpError(httpResp);
            }

            @Override
            protected void onNoJson(QDHttpResp httpResp) {
                // Unlike onFailure, this keeps the previous pageInfo and shows no HTTP error
                // handling.
                showLoadError(httpResp.getErrorMessage());
            }
        });
    }

    /**
     * State 2 hides the bar. With pageInfo null, updateBottomState still fills the config text
     * with the message, or shows the send-hongbao button when the message is blank.
     */
    private void showLoadError(String message){
        setRefreshing(false);
        onNoticeClick();
        currentView.setLoadingError(message);
        currentView.setOpenHongbaoId(-1);
        updateBottomState(false, message, 2);
    }

    public void handleHttpError(QDHttpResp httpResp) {
        if(httpResp != null){
            // 401 opens the reward dialog, any other code shows the server's message as a toast,
            // and a null response is ignored.
            if (httpResp.getCode() == 401) {
                showRewardDialog();
            } else {
                showToast(httpResp.getErrorMessage(), false);
            }
        }
    }

    private void updateUserItem(JSONObject data) {
        if (userItem == null) {
            userItem = new DiscussAreaUserItem(this, data);
            userItem.setUserId(QDUserManager.getInstance().getUserId());
            bookCommentManager.setTargetUser(userItem);
        }
        // Missing keys fall back to FansLevel 0, Fans "", PowerType 2 and ForbiddenExpiredTime -1;
        // null data keeps the old values, but the admin button is refreshed either way.
        if(data != null){
            userItem.setFields(
                    data.optInt("FansLevel", 0),
                    data.optString("Fans", ""),
                    data.optInt("PowerType", 2),
                    data.optLong("ForbiddenExpiredTime", -1));
        }
        updateAdminButton();
    }

    private void checkCanTalk(){
        // Shows the notice with an enabled click target; updateBottomState renders the bar again
        // later in the same success callback.
        if (!pageInfo.canTalk) {
            showConfigText(pageInfo.noticeMessage, true);
        }
    }

    private void clearPendingMessages() {
        // Queued messages go only into the TYPE_NORMAL view, so while the self page is current
        // they stay queued. The list scrolls only when it was already at its last item.
        if (currentView.getType() == DiscussAreaView.TYPE_NORMAL) {
            currentView.addMessages(pendingMessages);
            pendingMessages.clear();
        }
        if (currentView.isLastItem()) {
            currentView.scrollToBottom();
        }
    }

    // state: 0 不改变底部栏，1 显示底部栏，其它隐藏底部栏
    private void updateBottomState(boolean isLoading, String errorMessage, int state){
        // For example, page select on page 1 passes 2, which hides the bar, while a load passes 0,
        // which leaves the visibility as it was.
        if(state != 0){
            bottomLayout.setVisibility(state == 1?View.VISIBLE:View.GONE);
        }
        if (isLoading) {
            showConfigText(getString(R.string.zhengzai_jiazai), false);
        }else{
            // A null pageInfo means the last load failed; the error text is shown, or the
            // send-hongbao button when the text is blank.
            if(pageInfo == null){
                showConfigText(errorMessage, true);
            }else{
                //更新底部状态
                if (currentView.getType() == DiscussAreaView.TYPE_NORMAL) {//全部评论
                    // Talking allowed: the notice flips away and the editor appears. Otherwise
                    // type 2 shows the send-hongbao button, and every other type shows the notice,
                    // clickable only when the action URI is non-blank.
                    if(pageInfo.canTalk){//展示EditText
                        animateConfigFlip();
                        userItem.setCanTalk(true);
                    }else{
                        editLayout.setVisibility(View.GONE);
                        if (pageInfo.type == 2) {
                            showSendHongbaoButton();
                        } else {
                            // The blank check matters because PageInfo parses an empty ActionUrl
                            // into a non-null, empty Uri.
                            boolean hasAction = pageInfo.actionUri != null && !FormatUtils.isBlank(pageInfo.actionUri.toString());
                            showConfigText(pageInfo.noticeMessage, hasAction);
                        }
                    }
                }else{//有效红包
                    //底部输入框隐藏
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rotates the notice about its X axis from 0 to 90 degrees over 500 ms; when the animation
     * ends, showEditLayout swaps it for the editor.
     */
    private void animateConfigFlip() {
        AnimatorSet anim = new AnimatorSet();
        anim.setDuration(500L);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.playTogether(new Animator[]{ObjectAnimator.ofFloat(configTextView, "rotationX", new float[]{0.0F, 90.0F})});
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showEditLayout();
            }
        });
    }

    /**
     * The send button for hongbao stays reachable through sendRedButton beside the editor.
     */
    private void showEditLayout(){
        sendHongbaoView.setVisibility(View.GONE);
        sendRedButton.setVisibility(View.VISIBLE);

        configTextView.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A blank notice falls back to the send-hongbao button; hasContent decides whether tapping the
     * text does anything.
     */
    private void showConfigText(String notice, boolean hasContent) {
        if(FormatUtils.isBlank(notice)){
            showSendHongbaoButton();
        }else{
            sendHongbaoView.setVisibility(View.GONE);
            sendRedButton.setVisibility(View.VISIBLE);

            configTextView.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            configTextView.setText(notice);
            configTextView.setEnabled(hasContent);
        }
    }

    /**
     * Hides both the notice and the editor, so only the larger hongbao view stays visible in the
     * bar.
     */
    private void showSendHongbaoButton(){
        //显示发红包的按钮
        sendHongbaoView.setVisibility(View.VISIBLE);
        sendRedButton.setVisibility(View.GONE);

        configTextView.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the empty-state text by the current page's type and shows it only while that page's
     * list is empty.
     */
    public void onNoticeClick() {
        if(currentView.getType() == DiscussAreaView.TYPE_SELF){
            noMsgTextView.setText(R.string.zanwuhongbao);
        }else{
            noMsgTextView.setText(R.string.zanwuxiaoxi);
        }

        if (currentView.isListEmpty()) {
            noMsgTextView.setVisibility(View.VISIBLE);
        } else {
            noMsgTextView.setVisibility(View.GONE);
        }
    }

    public void showLoadingMore() {
        noMsgTextView.setVisibility(View.GONE);
    }

    /**
     * Safe to call before currentView exists; it then does nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if(currentView != null){
            currentView.setRefresh(refreshing);
        }
    }

    private void registerMessageReceiver() {
        // The flag is set before registration so repeated calls from setTimeStamp or onHttpFailure
        // register once.
        if (!receiverRegistered) {
            Logger.d("DiscussAreaActivity registReciver");
            receiverRegistered = true;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.jaltelio.QDReader.message.NEW");
                filter.addAction("com.jaltelio.QDReader.components.push.MDSHandler.ACTION_SEND_COMOLATE");
                registerReceiver(messageReceiver, filter);
            } catch (IllegalArgumentException ex) {
                Logger.exception(ex);
            }
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two actions carry different payloads: new messages in a data extra, send results
            // in a msg extra.
            if (intent == null) {
                return;
            }
            if ("com.jaltelio.QDReader.message.NEW".equals(intent.getAction())) {
                onMessageBroadcast(intent);
            } else if ("com.jaltelio.QDReader.components.push.MDSHandler.ACTION_SEND_COMOLATE".equals(intent.getAction())) {
                onSendResult(intent);
            }
        }
    };

    /**
     * Pulls the discuss payload out of a Message parcel; any other extra type returns early, and a
     * thrown exception leaves the payload null, so the next check returns.
     */
    private void onMessageBroadcast(Intent intent) {
        MessageDiscuss messageDiscuss = null;
        try {
            if (intent.hasExtra("data") && intent.getParcelableExtra("data") instanceof Message) {
                messageDiscuss = ((Message) intent.getParcelableExtra("data")).mMessDiscuss;
            } else {
                return;
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }

        // Messages for other books are ignored.
        if (messageDiscuss == null || messageDiscuss.BookId != bookId) {
            return;
        }
        if (messageDiscuss.Type == 4 && (messageDiscuss.SetAdmin == 0 || messageDiscuss.SetAdmin == 1)) {//当前用户的设置/取消管理员的通知
            onAdminChanged(messageDiscuss.SetAdmin);
        } else {
            updateTimeSpan(messageDiscuss.TimeSpan);
            // Short-circuit order matters. Text that reaches the self page is handed to page 0
            // first, which also consumes a self echo, so consumeSelfEcho is not run twice. Then
            // own echoes, the view's own hongbao, and messages already in the view are dropped;
            // anything left is added.
            if (dispatchToFirstView(messageDiscuss) || consumeSelfEcho(messageDiscuss) || isFilteredByView(messageDiscuss) || isHandledByView(messageDiscuss)) {
                Logger.d("DiscussAreaActivity", String.format("onFilter /（消息） %1$s / （红包） %2$s / （ID） %3$d", messageDiscuss.Message, messageDiscuss.HongBaoTitle, messageDiscuss.Id));
            } else {
                addDiscussMessage(messageDiscuss);
                onNoticeClick();
                Logger.d("DiscussAreaActivity", String.format("onReceive /（消息） %1$s / （红包） %2$s / （ID） %3$d", messageDiscuss.Message, messageDiscuss.HongBaoTitle, messageDiscuss.Id));
            }
        }
    }

    private void onAdminChanged(int setAdmin) {
        // SetAdmin 1 gives PowerType 1 and SetAdmin 0 gives 2, the same default updateUserItem
        // uses.
        if (setAdmin == 1) {
            userItem.setPowerType(1);
        } else {
            userItem.setPowerType(2);
        }
        updateAdminButton();
        showAdminNotice(setAdmin);
    }

    private void showAdminNotice(int setAdmin) {
        String notice = getString(setAdmin == 1 ? R.string.discuss_area_set_admin_notice_self : R.string.discuss_area_remove_admin_notice_self);
        addSystemMessage(notice);
    }

    private void showAuthorAdminNotice(int adminType, String name) {
        String msg = getString(adminType == 1 ? R.string.discuss_area_set_admin_notice_author : R.string.discuss_area_remove_admin_notice_author);
        // The formatted string receives the user name as its only argument.
        String notice = String.format(msg, name);
        addSystemMessage(notice);
    }

    /**
     * Builds a local Type 3 message stamped with the device clock; it goes only to the current
     * page.
     */
    private void addSystemMessage(String message) {
        MessageDiscuss messageDiscuss = new MessageDiscuss();
        messageDiscuss.Type = 3;
        messageDiscuss.TimeSpan = System.currentTimeMillis();
        messageDiscuss.IsSelf = false;
        messageDiscuss.Message = message;
        // Read before adding, because adding the message changes which item is last.
        boolean updateSelection = currentView.isLastItem();
        currentView.addMessage(messageDiscuss);
        currentView.initViews();
        if (updateSelection) {
            currentView.scrollToBottom();
        }
    }

    private void updateAdminButton(){
        manageButton.setVisibility(userItem.isAdministrator() ? View.VISIBLE : View.GONE);
    }

    private void updateTimeSpan(long timeStamp) {
        // Keeps the maximum: with lastTimeSpan 1000, a message at 900 leaves it at 1000 and one at
        // 1200 raises it to 1200.
        if (timeStamp > lastTimeSpan) {
            lastTimeSpan = timeStamp;
        }
    }

    private boolean dispatchToFirstView(final MessageDiscuss messageDiscuss) {
        boolean isDispatched = false;
        // Applies only to Type 0 text arriving while the self page is shown; the text is sent to
        // page 0, which holds all text.
        if (currentView.getType() == DiscussAreaView.TYPE_SELF && messageDiscuss.Type == 0) {
            if (pageViews != null && !pageViews.isEmpty()) {
                DiscussAreaView view = (DiscussAreaView)pageViews.get(0);
                if (view == null) {
                    isDispatched = false;
                } else {
                    // An own echo is not added again, because page 0 already holds the local copy;
                    // that page is only refreshed. It returns true whenever page 0 exists, so the
                    // caller stops there.
                    if (!consumeSelfEcho(messageDiscuss)) {
                        view.addMessage(messageDiscuss);
                    } else {
                        view.initViews();
                    }
                    isDispatched = true;
                }
            }
        }
        return isDispatched;
    }

    private boolean consumeSelfEcho(MessageDiscuss messageDiscuss){
        // Matches on text only. If "hi" is sent twice, the list holds two entries; each echoed
        // "hi" from the user removes one, because ArrayList.remove drops the first equal element.
        if(messageDiscuss.Type == 0 && messageDiscuss.IsSelf && sentMessages.contains(messageDiscuss.Message)){
            sentMessages.remove(messageDiscuss.Message);
            return true;
        }
        return false;
    }

    private boolean isFilteredByView(MessageDiscuss messageDiscuss) {
        return currentView.hasSelfHongbao(messageDiscuss);
    }

    private boolean isHandledByView(MessageDiscuss messageDiscuss) {
        return currentView.containsMessage(messageDiscuss);
    }

    private void addDiscussMessage(MessageDiscuss messageDiscuss){
        // Non-text types always show. Text shows only when talking is allowed; while loading
        // (pageInfo null) or muted it is queued, e.g. a message arriving mid-load waits for
        // clearPendingMessages.
        if ((pageInfo != null && pageInfo.canTalk) || messageDiscuss.Type != 0) {
            showMessage(messageDiscuss);
        } else {
            pendingMessages.add(messageDiscuss);
        }
    }

    /**
     * The broadcast's message serves only for its TimeSpan key; the local copy in
     * pendingDiscussMap is what gets updated, and an unknown key changes nothing.
     */
    private void onSendResult(Intent intent) {
        long timeSpan = 0;
        MessageDiscuss msg = null;
        try {
            if (intent.hasExtra("msg") && intent.getParcelableExtra("msg") instanceof MessageDiscuss) {
                msg = (MessageDiscuss) intent.getParcelableExtra("msg");
                timeSpan = msg.TimeSpan;
                msg = pendingDiscussMap.get(timeSpan);
            } else {
                return;
            }
        } catch (Exception ex) {
            Logger.exception(ex);
            msg = null;
        }

        if (msg != null) {
            pendingDiscussMap.remove(timeSpan);
            // A delivered request with Result 0 marks the message sent (State 1) and stores the
            // server Id. Any other Result appends a system message carrying the server's text; the
            // local message's State stays as it was.
            if (intent.getBooleanExtra("success", false)) {
                msg.showingProgressbar = false;
                boolean updateSelection = false;
                JSONObject jsonObject;
                try {
                    // A missing or malformed response throws here and is only logged; the progress
                    // flag is already cleared, and the view is refreshed below.
                    jsonObject = new JSONObject(intent.getStringExtra("httpresp"));
                    int result = jsonObject.optInt("Result", -1);
                    if (result == 0) {
                        msg.State = 1;
                        if (jsonObject != null && jsonObject.has("Data")) {
                            JSONObject json = jsonObject.optJSONObject("Data");
                            if (json != null) {
                                msg.Id = json.optLong("Id", -1);
                                Logger.d("DiscussAreaActivity", "Send Message Id = " + msg.Id);
                            }
                        }
                    } else {
                        // Captured before the warning is added so the list follows to the bottom
                        // only if it was already there.
                        updateSelection = currentView.isLastItem();
                        MessageDiscuss warningMessage = createFailedMessage(jsonObject.optString("Message"));
                        currentView.addMessage(warningMessage);
                        Logger.d(warningMessage.Message);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
                currentView.initViews();
                if (updateSelection) {
                    currentView.scrollToBottom();
                }
            } else {
                // A failed send shows the message as unsent (State 0). Its text is removed from
                // sentMessages so a later own message with the same text is not swallowed as an
                // echo.
                msg.showingProgressbar = false;
                msg.State = 0;
                sentMessages.remove(msg.Message);
                currentView.initViews();
            }
        }
    }

    /**
     * Builds a Type 3 system message holding the server's text.
     */
    private MessageDiscuss createFailedMessage(String message) {
        MessageDiscuss messageDiscuss = new MessageDiscuss();
        messageDiscuss.Type = 3;
        messageDiscuss.TimeSpan = System.currentTimeMillis();
        messageDiscuss.IsSelf = false;
        sentMessages.remove(messageDiscuss.Message);
        messageDiscuss.Message = message;
        return messageDiscuss;
    }

    private void showMessage(MessageDiscuss messageDiscuss) {
        // Read before adding. The popup is dismissed and the list scrolled only when the user was
        // already at the bottom, so reading older messages is not interrupted.
        boolean updateSelection = currentView.isLastItem();
        currentView.addMessage(messageDiscuss);
        if (updateSelection) {
            if (bookCommentManager.getPopupWindow() != null) {
                bookCommentManager.getPopupWindow().dismiss();
            }
            currentView.scrollToBottom();
        }
        onNoticeClick();
    }

    private void sendInputMessage() {
        // Does nothing for empty text or while the view is loading; text of only whitespace gets a
        // toast instead.
        if (editText.getText().toString().length() != 0 && !(currentView.getIsLoading())) {
            if (editText.getText().toString().trim().length() == 0) {
                QDToast.show(this, R.string.liaotianbunengweikong, 1,
                        ToastUtil.getToastTag(this));
            } else {
                if (pendingDiscussMap == null) {
                    pendingDiscussMap = new LongSparseArray<>();
                }
                // The message is shown locally first, then sent. Clearing the field disables send
                // through the text watcher; the text is recorded afterwards from the built
                // message, not from the now-empty field.
                MessageDiscuss messageDiscuss = buildInputMessage();
                currentView.addMessage(messageDiscuss);
                sendToService(messageDiscuss);
                currentView.scrollToBottom();
                editText.setText("");
                addSentText(messageDiscuss.Message);
                onNoticeClick();
            }
        }
    }

    private void addSentText(String message) {
        sentMessages.add(message);
    }

    /**
     * TimeSpan is the current time in milliseconds; it doubles as the pendingDiscussMap key that
     * the send result must echo back.
     */
    private MessageDiscuss buildInputMessage() {
        MessageDiscuss messageDiscuss = new MessageDiscuss();
        messageDiscuss.BookId = bookId;
        messageDiscuss.BookName = bookName == null ? "" : bookName;
        messageDiscuss.FansType = userItem.getFansLevel();
        messageDiscuss.FansLevel = userItem.getFansLabel();
        messageDiscuss.Type = 0;
        messageDiscuss.TimeSpan = System.currentTimeMillis();
        messageDiscuss.State = 0;
        messageDiscuss.IsSelf = true;
        messageDiscuss.Message = editText.getText().toString();
        messageDiscuss.HeadImg = QDUserManager.getInstance().getUserHeadIcon();
        messageDiscuss.showingProgressbar = true;
        messageDiscuss.PowerType = userItem.getPowerType();
        messageDiscuss.ForbiddenTime = userItem.getForbiddenTime();
        return messageDiscuss;
    }

    /**
     * Only a bound service gets the message and a pendingDiscussMap entry. Without one the spinner
     * is cleared, State stays 0, and no send result will ever arrive for it.
     */
    public void sendToService(MessageDiscuss messageDiscuss) {
        if (messageDiscuss != null) {
            if (msgService != null) {
                messageDiscuss.showingProgressbar = true;
                pendingDiscussMap.put(messageDiscuss.TimeSpan, messageDiscuss);
                msgService.sendDiscussReply(messageDiscuss);
            } else {
                messageDiscuss.showingProgressbar = false;
            }
            currentView.initViews();
        }
    }

    /**
     * The book id comes from the first path segment, and BookName and Author from the query. For a
     * URI with host AddBookshelf and path /123, getPathSegments gives ["123"], so shelfBookId is
     * 123. The add runs on the thread pool, and both outcomes are posted back to the UI thread.
     */
    private void joinBookshelf(final Uri uri) {
        setRefreshing(true);
        showConfigText(getString(R.string.zhengzaijiarushujia),false);
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                List<String> seg = uri.getPathSegments();
                final long shelfBookId = Long.parseLong(seg.get(0));
                String shelfBookName = uri.getQueryParameter("BookName");
                String author = uri.getQueryParameter("Author");
                boolean result = BookShelfManager.getInstance().addBookByName(shelfBookId, shelfBookName, author);
                if (!result){
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            showToast(getString(R.string.jiaru_shujiashibai), false);
                            setRefreshing(false);
                            showConfigText(getString(R.string.jiarushujiashibai_qingchongshi),true);
                        }
                    });
                } else{
                    //加入成功，初始化页面数据
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            showToast(getString(R.string.jiaru_shujiachenggong), true);
                            setRefreshing(false);
                            // Reloads with loadDefault false, so if talking is now allowed the
                            // queued messages are flushed into the list.
                            loadDiscussData(false,false);
                            configTextView.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    public long getBookId() {
        return bookId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the current list one second after the change, and only once it has an adapter;
        // onDestroy removes the pending rebuild.
        if (currentView.getAdapter() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentView.initViews();
                }
            }, 1000);
        }
    }


    @Override
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }

    private void showToast(String desc, boolean success) {
        QDToast.show(this, desc, success, ToastUtil.getToastTag(this));
    }

    public void openUrl(String url) {
        // Blank URLs are ignored; others go to the same router as the config text.
        if (!FormatUtils.isBlank(url)) {
            DeepLinkRouter.updateConfig(this, Uri.parse(url));
        }
    }

    public boolean isFromSelf(String pre) {
        // Throws on a null argument; a null fromSource gives false.
        return pre.equals(fromSource);
    }

    public boolean showHeader() {
        // True once the admin count has reached the maximum, e.g. 5 of 5; it requires a loaded
        // pageInfo.
        return pageInfo.currentAdminCount >= pageInfo.maxAdminCount;
    }

    public DiscussAreaView showFooter(){
        return currentView;
    }

    public void updateAdminCount(int operate, int adminType, String userName) {
        // The operate argument is stored as the new admin count before the notice is added to the
        // current page.
        pageInfo.currentAdminCount = operate;
        showAuthorAdminNotice(adminType, userName);
    }

    public MessageDiscuss getOpenHongbaoMessage() {
        return openHongbaoMessage;
    }

    public DiscussPopupHelper initRiskHandler() {
        return bookCommentManager;
    }

    public void notifyLanguageChanged() {
        // Looks the book up again only if it was not found on the shelf earlier.
        if (bookItem == null) {
            bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
        }
    }

    public void setTimeStamp(long timeSpan) {
        // Overwrites the value even when it is smaller than the current one, unlike
        // updateTimeSpan, then registers the receiver.
        lastTimeSpan = timeSpan;
        registerMessageReceiver();
    }

    public void onHttpFailure(QDHttpResp httpResp) {
        // Registers the receiver even after a failed request, so live messages still arrive.
        registerMessageReceiver();
        onNoticeClick();
        handleHttpError(httpResp);
    }

    public boolean showPrepare() {
        // Returns true when it started a load because no settings were available yet.
        if (pageInfo == null) {
            loadDiscussData(true,false);
            return true;
        }
        return false;
    }

    /**
     * Holds the settings from one load response. When Data is missing, canTalk stays false,
     * actionUri stays null and maxAdminCount keeps its default of 5.
     */
    private class PageInfo {
        int onlineNum = -1;
        Uri actionUri;
        String message;
        String noticeMessage;
        int result = -1;
        boolean canTalk;
        int type;
        int ignoreFansLevel = -1;
        String ignoreFansLevelText = "";
        int currentAdminCount = 0;
        int maxAdminCount = 5;

        public PageInfo(JSONObject jsonObject) {
            result = jsonObject.optInt("Result");
            message = jsonObject.optString("Message");
            JSONObject data = jsonObject.optJSONObject("Data");
            if(data != null){
                // Only the value 1 allows talking; a missing key reads as 0.
                canTalk = data.optInt("CanTalk") == 1;
                type = data.optInt("Type");
                noticeMessage = data.optString("Message");
                String url = data.optString("ActionUrl");
                onlineNum = data.optInt("OnLineNum");
                // optString gives "" for a missing key, so with Data present actionUri is never
                // null, just possibly empty.
                if(url != null){
                    actionUri = Uri.parse(url);
                }
                ignoreFansLevel = data.optInt("IgnoreFansLevel",-1);
                ignoreFansLevelText = data.optString("IgnoreFansLevelText","");
                currentAdminCount = data.optInt("CurrentAdminCount", 0);
                maxAdminCount = data.optInt("MaxAdminCount", 5);
            }
        }
    }
}
