/*
 * Shows a titled recommendation section with books in a four-column grid through RecommendAdapter,
 * and stays hidden until data arrives. Callers set addfrom, book type and random-pick options
 * first, then call setRecommendItems or setRecommendArray. Those methods store the title, url,
 * target activity and book id, copy the books into recommendItems, toggle the more link and bottom
 * line, and build a fresh adapter. For titles with a certain suffix, a tracking event carries each
 * book's algorithm info. A title click opens a screen chosen from the target activity and the
 * title, and the optional random-pick control reshuffles the grid through a pluggable
 * RandomPickProcessor.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.BookRecommendItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookLastPageActivity;
import com.jaltelio.QDReader.ui.activity.BookLastPageBookShortageActivity;
import com.jaltelio.QDReader.ui.activity.BookListActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.adapter.RecommendAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public class ShowBookHorizontalView extends LinearLayout implements View.OnClickListener {
    LayoutInflater inflater;
    RecyclerView bookList;
    RelativeLayout titleLayout;
    TextView titleText, moreText;
    View bottomLine;
    RecommendAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * Both constructors cast the context to BaseActivity, so this view only works inside a
     * BaseActivity. The activity is used to start screens and to report exposures.
     */
    BaseActivity activity;
    /**
     * Activity class supplied by the caller; it decides which branch onClick takes.
     */
    Class<?> targetActivity;
    View randomPickView;
    String url, groupName;

    private String addfrom = "";
    /**
     * Defaults to "-1", so isQdBook returns false until setBookType is called.
     */
    private String bookType = "-1";
    /**
     * Working copy of the current books. The random pick reads from it, so it is cleared and
     * refilled on each set call rather than replaced.
     */
    private List<BookRecommendItem> recommendItems = new ArrayList<>();
    private boolean randomPickEnabled;
    /**
     * Minimum number of books needed before the random-pick control is shown.
     */
    private int randomPickCount;
    /**
     * Current pick subscription, kept so that a new tap can cancel one still running.
     */
    private Subscription subscription;
    private RandomPickProcessor randomPickProcessor;
    long bookId;

    public ShowBookHorizontalView(Context context) {
        super(context);
        activity = (BaseActivity) context;
        init();
    }

    public ShowBookHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (BaseActivity) context;
        init();
    }

    /**
     * Inflates the layout into this view and disables focus and nested scrolling on the grid, so
     * it neither grabs focus nor scrolls on its own inside an outer scroller. The section starts
     * hidden.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        this.inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_showbook_horizontal, this, true);
        this.titleLayout = findViewById(R.id.horizontal_title);
        this.titleText = findViewById(R.id.horizontal_title_text);
        this.moreText = findViewById(R.id.horizontal_more_textview);
        this.bookList = findViewById(R.id.horizontal_book_list);
        this.randomPickView = findViewById(R.id.layout_random_pick);
        this.bookList.clearFocus();
        this.bookList.setFocusable(false);
        this.bookList.setFocusableInTouchMode(false);
        this.bookList.setNestedScrollingEnabled(false);
        this.bottomLine = findViewById(R.id.bottom_line);
        // Four spans, so books wrap into rows of four.
        layoutManager = new GridLayoutManager(activity, 4);
        bookList.setLayoutManager(layoutManager);
        this.titleLayout.setOnClickListener(this);
        this.setVisibility(GONE);
    }

    /**
     * Title, url, target and id are stored even when items is empty. In that case the section is
     * hidden and the adapter and visibility flags keep their previous state.
     */
    public void setRecommendItems(String title, String columnName, String url, final List<BookRecommendItem> items, boolean showMoreText, Class<?> cls, long id, boolean showBottomLine) {
        titleText.setText(title);
        this.url = url;
        this.groupName = title;
        this.targetActivity = cls;
        bookId = id;
        if ((items == null || items.size() == 0)) {
            this.setVisibility(GONE);
            return;
        }

        recommendItems.clear();
        recommendItems.addAll(items);

        this.setVisibility(VISIBLE);
        // Applies only to titles ending with the shuyouhaikanguo string. Each book with algorithm
        // info adds "alg|bookId-": "a" for book 1 and "b" for book 2 give "a|1-b|2-", and the
        // trailing dash is cut to give "a|1-b|2". Books without algorithm info are left out, and
        // nothing is sent if none have it.
        if (groupName.endsWith(getResources().getString(R.string.shuyouhaikanguo))) {
            int length = items.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                BookRecommendItem item = items.get(i);
                if (!TextUtils.isEmpty(item.getAlgInfo())) {
                    sb.append(item.getAlgInfo()).append("|").append(item.getBookId()).append("-");
                }
            }

            String algParam = sb.toString();

            if (!TextUtils.isEmpty(algParam)) {
                algParam = algParam.substring(0, algParam.length() - 1);
                UedasUidLoader.track("qd_T_03", false, new IdNamePair(20161024, algParam), new IdNamePair(20162009, "recommend"));
            }
        }

        if (showMoreText) {
            moreText.setVisibility(VISIBLE);
        } else {
            moreText.setVisibility(GONE);
        }

        if(showBottomLine){
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }

        // A new adapter is built on each call, so the current addfrom and bookId are used. This
        // overload passes the caller's list rather than recommendItems, and does not refresh the
        // random-pick control.
        adapter = new RecommendAdapter(getContext(), addfrom, bookId);
        adapter.setItems(items);
        adapter.setColumn(columnName);
        bookList.setAdapter(adapter);
    }

    /**
     * JSON variant of the method above. Each object becomes a BookRecommendItem carrying only id,
     * name and read total, and null entries are skipped.
     */
    public void setRecommendArray(String title, String columnName, String url, JSONArray jsonArray, boolean showMoreText, Class<?> cls, long id, boolean showBottomLine) {
        titleText.setText(title);
        this.url = url;
        this.groupName = title;
        this.targetActivity = cls;
        this.bookId = id;
        if ((jsonArray == null || jsonArray.length() == 0)) {
            this.setVisibility(GONE);
            return;
        }
        recommendItems.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj != null) {
                BookRecommendItem item = new BookRecommendItem();
                item.setBookId(obj.optLong("BookId"));
                item.setBookName(obj.optString("BookName"));
                item.setBssReadTotal(obj.optLong("BssReadTotal"));
                recommendItems.add(item);
            }
        }

        this.setVisibility(VISIBLE);

        if (groupName.endsWith(getResources().getString(R.string.shuyouhaikanguo))) {
            int length = jsonArray.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                // Algorithm info is read by parsing each object again into a ShowBookDetailItem,
                // because the items built above are not given it.
                ShowBookDetailItem item = new ShowBookDetailItem(jsonArray.optJSONObject(i));
                if (!TextUtils.isEmpty(item.mAlgInfo)) {
                    sb.append(item.mAlgInfo).append("|").append(item.mQDBookId).append("-");
                }
            }

            String algParam = sb.toString();

            if (!TextUtils.isEmpty(algParam)) {
                algParam = algParam.substring(0, algParam.length() - 1);
                UedasUidLoader.track("qd_T_03", false, new IdNamePair(20161024, algParam), new IdNamePair(20162009, "recommend"));
            }
        }

        if (showMoreText) {
            moreText.setVisibility(VISIBLE);
        } else {
            moreText.setVisibility(GONE);
        }

        if(showBottomLine){
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }

        adapter = new RecommendAdapter(getContext(), addfrom, bookId);
        adapter.setColumn(columnName);
        adapter.setItems(recommendItems);
        bookList.setAdapter(adapter);
        // Runs after the adapter exists, because the pick handler reads adapter.getTopItems().
        updateRandomPick();

        // 书籍曝光
        bookList.addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> items) {
                activity.withList(activity.getClass().getSimpleName(), items);
            }
        }));
    }

    /**
     * Shows the control only when it is enabled and recommendItems holds at least randomPickCount
     * books; with a count of 8 and 7 books it stays hidden. Each tap cancels a pick still in
     * progress and creates the default shuffle processor if none was supplied. It then applies the
     * result on the main thread by replacing the adapter's items and redrawing.
     */
    private void updateRandomPick() {
        if (!randomPickEnabled || recommendItems == null || recommendItems.size() < randomPickCount) {
            randomPickView.setVisibility(GONE);
            return;
        }
        randomPickView.setVisibility(VISIBLE);
        randomPickView.setOnClickListener(v -> {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            if (randomPickProcessor == null) {
                randomPickProcessor = new ShuffleRandomPickProcessor();
            }
            subscription = randomPickProcessor.process(recommendItems, adapter.getTopItems())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(books -> {
                        adapter.setItems(books);
                        adapter.notifyDataSetChanged();
                    }, Logger::exception);
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        IdNamePair pair;
        pair = new IdNamePair(20161017, String.valueOf(bookId));
        // The second tracking value is 0 for qd books and 1 otherwise.
        IdNamePair idNamePair = new IdNamePair(20162012, String.valueOf(isQdBook() ? 0 : 1));
        if (targetActivity == BookLastPageActivity.class) {
            if (groupName.endsWith(getResources().getString(R.string.dajiakanguo))) {
                intent.setClass(activity, BookListActivity.class);
            } else if (groupName.equals(getResources().getString(R.string.shuhuang_jiuji_zhan))) {
                intent.setClass(activity, BookLastPageBookShortageActivity.class);
                intent.putExtra("QDBookId", bookId);
                intent.putExtra("BookType", bookType);
                UedasUidLoader.track("qd_F47", false, pair, idNamePair);
            } else {
                return;
            }
        } else if (targetActivity == QDBookDetailActivity.class) {
            if (this.groupName.endsWith(getResources().getString(R.string.dajiakanguo))) {
                intent.setClass(activity, BookListActivity.class);
                UedasUidLoader.track("qd_E26", false, pair);
            }
            if (this.groupName.endsWith(getResources().getString(R.string.tongleituijian))) {
                intent.setClass(activity, BookListActivity.class);
                UedasUidLoader.track("qd_E28", false, pair);
            }
            // Neither suffix check set a class, so there is no destination.
            if (intent.getComponent() == null) {
                return;
            }
        } else return;

        intent.putExtra("From", "ShowBookMain");
        intent.putExtra("Url", url);
        intent.putExtra("GroupName", groupName);
        intent.putExtra("Source", "ShowBookMain");

        activity.startActivity(intent);
    }

    public RecyclerView getHorizontal_book_list() {
        return bookList;
    }

    public boolean isQdBook() {
        // Matches case-insensitively; a null type gives false.
        return bookType != null && "qd".equalsIgnoreCase(bookType);
    }

    public void setAddfrom(String addfrom) {
        this.addfrom = addfrom;
    }

    public String getAddfrom() {
        return this.addfrom;
    }

    public void setBookType(String type) {
        this.bookType = type;
    }

    /**
     * Must be called before setRecommendArray, the only place the control is refreshed.
     */
    public void setRandomPick(boolean enabled, int count) {
        this.randomPickEnabled = enabled;
        this.randomPickCount = count;
    }

    /**
     * Replaces the default shuffle. If this is left null, the first tap creates a
     * ShuffleRandomPickProcessor.
     */
    public void setRandomPickProcessor(RandomPickProcessor randomPickProcessor) {
        this.randomPickProcessor = randomPickProcessor;
    }

    /**
     * Produces a new list for the grid from all books, with exclude receiving the adapter's
     * current top items. The caller observes the result on the main thread.
     */
    public interface RandomPickProcessor {

        Observable<List<BookRecommendItem>> process(List<BookRecommendItem> all, List<BookRecommendItem> exclude);
    }

    /**
     * Default processor: emits a shuffled copy of all straight away, so recommendItems keeps its
     * order. The exclude list is not consulted.
     */
    static class ShuffleRandomPickProcessor implements RandomPickProcessor {

        @Override
        public Observable<List<BookRecommendItem>> process(List<BookRecommendItem> all, List<BookRecommendItem> exclude) {
            List<BookRecommendItem> book = new ArrayList<>(all);
            Collections.shuffle(book);
            return Observable.just(book);
        }
    }
}
