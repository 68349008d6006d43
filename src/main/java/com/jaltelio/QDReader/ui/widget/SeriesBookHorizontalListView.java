/*
 * Shows a horizontally scrolling row that holds a single horizontal LinearLayout, and turns book
 * data into ShowBookDetailItem entries kept in items. The data can come from a JSON array or from
 * a list of BookPartItem. Its touch handling keeps horizontal drags inside this view and lets
 * mostly vertical drags pass to the parent. The setters for selected index, page source and book
 * id only store values, and each setData overload rebuilds items from scratch.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.BookPartItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesBookHorizontalListView extends HorizontalScrollView {

    /**
     * Sole direct child, because a HorizontalScrollView may host only one child, so rows belong
     * inside this layout.
     */
    private LinearLayout container;

    private int selectedIndex = -1;

    /**
     * Last touch coordinates. They are updated after every dispatched event, so each MOVE compares
     * against the previous event rather than the initial DOWN.
     */
    int lastX;
    int lastY;
    private String pageSource = "";
    private long qdBookId = 0;

    private boolean loaded = false;

    private ArrayList<ShowBookDetailItem> items;

    public SeriesBookHorizontalListView(Context context) {
        super(context);
        init();
    }

    public SeriesBookHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeriesBookHorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. It adds the container, hides the horizontal scroll bar and
     * turns off the over-scroll effect.
     */
    private void init() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture at once, so an enclosing scrolling parent cannot take the
                // drag before its direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // When vertical travel exceeds horizontal travel, the parent may intercept again.
                // For example, deltaX 3 and deltaY 10 hands the gesture back, while deltaX 10 and
                // deltaY 3 keeps it here; equal deltas also keep it here.
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return super.dispatchTouchEvent(ev);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setQDBookId(long qdBookId) {
        this.qdBookId = qdBookId;
    }

    /**
     * Reuses the existing list but clears it first, so a null or empty array leaves items empty.
     * Null entries are skipped, and missing keys fall back to BookId -1, empty strings and zero
     * words.
     */
    public void setData(JSONArray array) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    long bookId = obj.optLong("BookId", -1);
                    ShowBookDetailItem item = new ShowBookDetailItem(bookId);
                    item.mBookName = obj.optString("BookName", "");
                    item.mDescription = obj.optString("Description", "");
                    item.mCategoryName = obj.optString("CategoryName", "");
                    item.mAuthor = obj.optString("AuthorName", "");
                    item.mWordsCount = obj.optInt("WordsCount", 0);

                    items.add(item);
                }
            }
        }
    }

    /**
     * Same rebuild as the JSON overload. Null or empty string fields become "", and null list
     * entries are skipped.
     */
    public void setData(List<BookPartItem> books) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                BookPartItem toItem = books.get(i);
                if (toItem != null) {
                    long bookId = toItem.getQDBookId();
                    ShowBookDetailItem item = new ShowBookDetailItem(bookId);
                    item.mBookName = TextUtils.isEmpty(toItem.getBookName()) ? "" : toItem.getBookName();
                    item.mDescription = TextUtils.isEmpty(toItem.getDescription()) ? "" : toItem.getDescription();
                    item.mCategoryName = TextUtils.isEmpty(toItem.getCategoryName()) ? "" : toItem.getCategoryName();
                    item.mAuthor = TextUtils.isEmpty(toItem.getAuthorName()) ? "" : toItem.getAuthorName();
                    item.mWordsCount = toItem.getWordsCount();

                    items.add(item);
                }
            }
        }
    }

    /**
     * Treats a list that was never filled as size zero.
     */
    private int getDataSize() {
        return items == null ? 0 : items.size();
    }
}
