/*
 * Shows a bottom panel over a dimmed backdrop where the user picks a category to move the selected
 * bookshelf items into. onCreate reads the current category and the items from the launching
 * intent, inflates the panel, and fills the parallel lists categories and bookShelfItems. It then
 * deletes, in the background, any empty category found while filling them. Picking a row runs
 * moveBooks on a worker thread, which posts message 1; handleMessage redraws the rows and, after a
 * short delay, returns RESULT_OK and closes. The last row opens the category editor instead, and a
 * category created there is inserted at the top and receives the books.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.OnDoneListener;
import com.jaltelio.QDReader.component.bll.manager.BookShelfHelper;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.CategoryManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookShelfCategoryEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动到分组的面板
 */
public class BookShelfMoveBookDialog extends BaseActivity implements Handler.Callback {
    /**
     * Set to this activity in onCreate; the adapter and click handlers use it to read resources
     * and to launch activities.
     */
    private Context context;
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Rows in display order: the other visible categories that hold books, then an uncategorized
     * row, then a create row; row i pairs with bookShelfItems at index i only for rows whose Id is
     * above zero.
     */
    private List<CategoryItem> categories = new ArrayList<>();
    /**
     * Parallel to the leading rows of categories; getView reads the book count for row i from
     * here, and addCategory inserts null at index 0 to keep the pairing.
     */
    private List<BookShelfItem> bookShelfItems = new ArrayList<>();
    private View titleLayout4;
    private RelativeLayout rootLayout;
    private UiHandler uiHandler;

    /**
     * Category the selected books currently sit in, taken from the launching intent;
     * buildCategoryList treats 0 as uncategorized.
     */
    private int currentCategoryId = 0;
    /**
     * Category the books were last moved into; it stays -1 until moveBooks completes, and getView
     * then marks the matching row as done.
     */
    private int targetCategoryId = -1;
    private List<BookShelfItem> selectedItems;
    private MoveGroupAdapter adapter;
    /**
     * When set, it is notified after the panel closes following a move.
     */
    private OnDoneListener moveCallback;
    /**
     * showTitle toggles the title bar in onNoticeClick; showCreateItem controls whether
     * buildCategoryList adds the create row.
     */
    private boolean showTitle = true;
    private boolean showCreateItem = true;
    /**
     * Ids of visible categories that hold no books, collected by buildCategoryList and handed to
     * CategoryManager.deleteCategories by notifyLanguageChanged.
     */
    private final List<Integer> pendingCategoryIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // UiHandler receives this activity as its Handler.Callback, so messages sent from the
        // worker in moveBooks reach handleMessage.
        uiHandler = new UiHandler(this);

        inflater = LayoutInflater.from(context);
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Must run before buildCategoryList, because it assigns listView, which buildCategoryList
        // later sizes.
        View view = onNoticeClick();
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
        // addView turns the plain ViewGroup params into RelativeLayout params, which is why the
        // cast on the next line works; the added rule pins the panel to the bottom.
        rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Tapping the backdrop around the panel closes the activity.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setContentView(rootLayout);
        setTransparent(true);
        // The order matters: the extras must be read before the list is built, pendingCategoryIds
        // is cleared before buildCategoryList refills it, and the deletion runs only after that.
        showLoadingMore();
        pendingCategoryIds.clear();
        showHeader();
        notifyLanguageChanged();
    }

    /**
     * Opens the panel for a result with request code 1036. The extra keys must match those read in
     * showLoadingMore, and the slide-in pairs with the slide_out_bottom in finish.
     */
    public static void start(Activity activity, int mCurrentCategoryId, ArrayList<BookShelfItem> bookShelfItems) {
        Intent intent = new Intent(activity, BookShelfMoveBookDialog.class);
        intent.putExtra("mCurrentCategoryId", mCurrentCategoryId);
        intent.putExtra("selected_bookshelf_items", bookShelfItems);
        activity.startActivityForResult(intent, 1036);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(0x90000000);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Reads the extras put in by start; a missing category id defaults to 0, which means
     * uncategorized.
     */
    private void showLoadingMore() {
        Intent intent = getIntent();
        currentCategoryId = intent.getIntExtra("mCurrentCategoryId", 0);
        selectedItems = intent.getParcelableArrayListExtra("selected_bookshelf_items");
    }

    /**
     * Rebuilds the rows and installs a fresh adapter over them.
     */
    private void showHeader() {
        buildCategoryList();
        rebindAdapter();
    }

    /**
     * Inflates the panel and wires the cancel and close buttons to finish through showFooter. A
     * row tap either moves the books or, on the last row, opens the category editor.
     */
    protected View onNoticeClick() {
        View targetView = inflater.inflate(R.layout.dialog_bookshelf_group, null);
        listView = (ListView) targetView.findViewById(R.id.mListView);
        titleLayout4 = targetView.findViewById(R.id.llTitle);
        targetView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFooter();
            }
        });
        if (adapter == null)
            adapter = new MoveGroupAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row of the category the books are already in does nothing.
                if (categories.get(position).Id == currentCategoryId)
                    return;

                // The last row is the create row, which buildCategoryList appends when
                // showCreateItem is true.
                if (position == (categories.size() - 1)) {
                    // With 50 or more visible categories a toast refuses the request; otherwise
                    // the editor opens with request code 1034, which onActivityResult handles.
                    if (CategoryManager.getInstance().getVisibleCategories().size() >= 50) {
                        QDToast.show(context, R.string.fenzhu_50, 1);
                    } else {
                        Intent intent = new Intent(context, BookShelfCategoryEditActivity.class);
                        ((BaseActivity) context).startActivityForResult(intent, 1034);
                        ((BaseActivity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
                        ((BaseActivity) context).trackEvent("qd_A41", false);
                    }
                } else {
                    // Type 2 marks a move to an existing row, and handleMessage waits 800 ms
                    // before closing for it.
                    int tempCategoryId = categories.get(position).Id;
                    moveBooks(tempCategoryId, 2);
                }
            }
        });

        if (showTitle) {
            titleLayout4.setVisibility(View.VISIBLE);
        } else {
            titleLayout4.setVisibility(View.GONE);
        }

        View ivClose = targetView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFooter();
            }
        });

        return targetView;
    }

    private void showFooter() {
        finish();
    }

    @Override
    public void finish() {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(rootLayout.getContext(), R.color.transparent));
        }
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /**
     * Runs on a single-thread pool. It flattens the selection into books, moves them, records
     * targetCategoryId, reloads categories, and then sends message 1 with the type in arg1.
     * Example: one single book plus a group of three gives four books to move.
     */
    private void moveBooks(final int moveToCategoryId, final int type) {
        ThreadPool.getInstance(1).submit(new Runnable() {
            public void run() {
                ArrayList<BookItem> books = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    BookShelfItem item = selectedItems.get(i);
                    // A single-book item contributes its one BookItem, while a group contributes
                    // every book it holds.
                    if (item.isSingleBook()) {
                        books.add(item.getBookItem());
                    } else {
                        books.addAll(item.getBookItems());
                    }
                }
                if (moveToCategoryId == 0)
                    BookShelfManager.getInstance().moveBooksToCategory(books, 0);
                else
                    BookShelfManager.getInstance().moveBooksToCategory(books, moveToCategoryId);

                // Written before the message is sent, so getView sees the new value when
                // handleMessage refreshes the rows.
                targetCategoryId = moveToCategoryId;
                CategoryManager.getInstance().reload();
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = type;
                uiHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Rebuilds both row lists from the visible categories, queues empty ones for deletion, and
     * sizes the list view to fit the rows.
     */
    private void buildCategoryList() {
        if (categories == null)
            categories = new ArrayList<>();
        categories.clear();
        bookShelfItems.clear();
        for (CategoryItem gItem : CategoryManager.getInstance().getVisibleCategories()) {
            // The current category is skipped, so the books cannot be moved to where they already
            // are.
            if (gItem.Id != currentCategoryId) {
                List<BookItem> books = BookShelfManager.getInstance().getBooksInCategory(gItem.Id);
                // Only categories that still hold books become rows; empty ones get no row and are
                // queued in pendingCategoryIds.
                if (books != null && books.size() > 0) {
                    BookShelfItem item = new BookShelfItem(gItem, books);
                    bookShelfItems.add(item);
                    categories.add(gItem);

                } else
                    // empty categories are queued for deletion
                    pendingCategoryIds.add(gItem.Id);
            }
        }

        // The uncategorized row (Id 0) is offered only when the books sit in a real category; its
        // count comes from BookShelfHelper, not from bookShelfItems.
        if (currentCategoryId != 0) {
            CategoryItem dCat = new CategoryItem();
            dCat.Name = context.getString(R.string.weifenzhu);
            dCat.Id = 0;
            dCat.BooksCount = BookShelfHelper.getUncategorizedBookShelfItems(false, false, false).size();
            categories.add(dCat);
        }

        // Id -100 marks the create row; getView hides its count because the Id is below zero.
        if (showCreateItem) {
            CategoryItem createCat = new CategoryItem();
            createCat.Name = context.getString(R.string.create_category);
            createCat.Id = -100;
            createCat.BooksCount = -1;
            categories.add(createCat);
        }

        // The height is 56 dp per row, clamped between 224 dp (280 minus 56) and the screen height
        // minus 196 dp (140 plus 56). Example: three rows give 168 dp, which is raised to 224 dp;
        // on an 800 dp screen the cap is 604 dp, so eleven rows (616 dp) are cut to 604 dp and
        // scroll.
        int height = 0;
        height = categories.size() * DensityUtil.dp2px(56.0F);
        if (height < (DensityUtil.dp2px(280.0F) - DensityUtil.dp2px(56.0F))) {
            height = DensityUtil.dp2px(280.0F) - DensityUtil.dp2px(56.0F);
        } else if (height > ((ScreenUtil.getScreenHeight() - DensityUtil.dp2px(140.0F)) - DensityUtil.dp2px(56.0F))) {
            height = (ScreenUtil.getScreenHeight() - DensityUtil.dp2px(140.0F)) - DensityUtil.dp2px(56.0F);
        }
        listView.getLayoutParams().height = height;
    }

    /**
     * A new adapter makes the ListView read the freshly built categories from the start.
     */
    private void rebindAdapter() {
        adapter = null;
        if (adapter == null)
            adapter = new MoveGroupAdapter();
        listView.setAdapter(adapter);
    }

    // Deletes the empty categories collected while building the list
    private void notifyLanguageChanged() {
        // Runs only when buildCategoryList queued ids; any failure during deletion is logged and
        // does not affect the panel.
        if (pendingCategoryIds.size() > 0) {
            ThreadPool.getInstance(1).submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        CategoryManager.getInstance().deleteCategories(pendingCategoryIds);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 comes from moveBooks after the move has finished.
        switch (msg.what) {
            case 1:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Type 1 (a move into a newly created category) waits 1000 ms and any other type
                // waits 800 ms, so the moved marker stays visible before closing.
                int toastTime = msg.arg1 == 1 ? 1000 : 800;

                if (context instanceof Activity) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            showFooter();
                            if (moveCallback != null)
                                moveCallback.onDone();
                        }
                    }, toastTime);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, as the
        // Handler.Callback contract states.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1034:
                if (data != null) {
                    int categoryId = data.getIntExtra("categoryId", 0);
                    if (categoryId > 0) {
                        addCategory(categoryId);
                        moveBooks(categoryId, 1);
                    }
                }
                break;
        }
    }

    /**
     * Inserts the category at index 0 of both lists, using null in bookShelfItems so the row shows
     * zero books, then scrolls to the top and redraws; an id unknown to CategoryManager changes
     * nothing.
     */
    private void addCategory(final int categoryId) {
        CategoryItem category = CategoryManager.getInstance().getCategoryById(categoryId);
        if (category != null) {
            categories.add(0, category);
            bookShelfItems.add(0, null);
            listView.smoothScrollToPosition(0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the activity's lists directly; getItem and getItemId return the position itself rather
     * than row data.
     */
    private class MoveGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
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
        public boolean isEnabled(int position) {
            if (categories.get(position).Id == currentCategoryId)
                return false;
            else
                return super.isEnabled(position);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_move_to_group_dialog, null);
                holder.rootLayout = convertView.findViewById(R.id.root_layout);
                holder.categoryCount = (TextView) convertView.findViewById(R.id.categoryCount);
                holder.categoryName = (TextView) convertView.findViewById(R.id.categoryName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.categoryName.setText(categories.get(i).Name);
            // The count text depends on the kind of row: an Id above zero shows the book count
            // from bookShelfItems at the same index, or 0 when that entry is null or empty; Id 0
            // shows BooksCount; other rows, such as the create row, hide the count.
            if (categories.get(i).Id > 0) {
                holder.categoryCount.setVisibility(View.VISIBLE);
                if (bookShelfItems.size() > 0 && bookShelfItems.get(i) != null && bookShelfItems.get(i).getBookItems() != null && bookShelfItems.get(i).getBookItems().size() > 0) {
                    BookShelfItem item = bookShelfItems.get(i);
                    holder.categoryCount.setText(context.getString(R.string.bookshelf_ben, item.getBookItems().size()));
                } else {
                    holder.categoryCount.setText(context.getString(R.string.bookshelf_ben, 0));
                }
            } else if (categories.get(i).Id == 0) {
                holder.categoryCount.setVisibility(View.VISIBLE);
                holder.categoryCount.setText(context.getString(R.string.bookshelf_ben, categories.get(i).BooksCount));
            } else {
                holder.categoryCount.setVisibility(View.GONE);
            }

            // Icons and colours are reset on every bind because a recycled row may still carry the
            // create row's icon or the moved marker.
            holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The row the books were moved into replaces its count with green moved text and a
            // check icon.
            if (categories.get(i).Id == targetCategoryId) {
                holder.categoryCount.setTextColor(ContextCompat.getColor(context, R.color.color_45a25c));
                holder.categoryCount.setText(context.getResources().getString(R.string.yi_yizhi_gaizu));
                holder.categoryCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_xuanzhong_lvse, 0, 0, 0);
            } else {
                holder.categoryCount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.categoryCount.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
            }
            // The current category's row is greyed and disabled; the create row (Id -100) gets
            // blue text and an add icon.
            if (categories.get(i).Id == currentCategoryId) {
                holder.categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
                holder.rootLayout.setEnabled(false);
            } else {
                holder.rootLayout.setEnabled(true);
                if (categories.get(i).Id == -100) {
                    holder.categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_5d78c9));
                    holder.categoryName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_tianjia_lanse, 0, 0, 0);
                } else {
                    holder.categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
                }
            }
            return convertView;
        }
    }

    /**
     * Cached in each row's tag so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        public TextView categoryName;
        public TextView categoryCount;
        public View rootLayout;
    }
}
