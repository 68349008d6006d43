/*
 * Shared base for bookshelf list adapters: it holds the shelf items, turns taps and long presses
 * on item views into actions, and reports them through OnBookShelfListener. A tap's view tag gives
 * the item position. The tapped view id, editMode and viewMode then choose the outcome: toggling a
 * checkbox, cancelling a download, opening a reader, audio player, comic or group screen, handing
 * a book back to the calling screen, or adding it to a recommended book list after an optional
 * server check. Long presses and the more button open a BookShelfDialog, whose callbacks feed back
 * into the subclass through removeBookItem and onSelectionChanged. Subclasses fill bookShelfItems
 * and bind the views, and several settings are static, so every adapter instance shares them.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookShelfActivity;
import com.jaltelio.QDReader.ui.activity.BookShelfGroupActivity;
import com.jaltelio.QDReader.ui.activity.GetHourHongBaoResultActivity;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListEditOrAddBookActivity;
import com.jaltelio.QDReader.ui.dialog.BookShelfDialog;
import com.jaltelio.QDReader.ui.dialog.BookSourceListDialog;
import com.jaltelio.QDReader.ui.view.bookshelfview.BookShelfRecyclerHeaderView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseBookShelfAdapter extends BaseRecyclerAdapter<BookItem> {
    /**
     * Callbacks to the hosting screen. onItemAction receives -1 when the dialog reports an item
     * removed, and onBookChecked fires after a checkbox toggle in edit mode.
     */
    public interface OnBookShelfListener {
        void onEditStart();
        void onBookRemoved(long bookId);
        void onBookChecked(long bookId, boolean checked);
        void onItemAction(BookShelfItem shelfItem, int action);
        void onDataChanged();
    }

    public boolean editMode = false;
    /**
     * Static, like bookListId, bookListType and groupType below, so the instance setters change
     * the value seen by every adapter instance.
     */
    public static boolean groupMode = false;

    /**
     * Rows backing the content area. Subclasses assign it, and the click handlers index it by the
     * position stored in each view's tag.
     */
    protected ArrayList<BookShelfItem> bookShelfItems;
    public static long bookListId = 0;
    /**
     * Position forwarded to the book-list relation request. In viewMode 1, values above 100 make a
     * tap ask the server before the editor opens.
     */
    private int recomPosition;
    public static int bookListType = 0;
    public static int groupType = 0;
    private String dialogTitle;
    boolean groupEnabled;

    protected OnBookShelfListener actionListener;
    private BookShelfDialog actionDialog;
    public String liBaoSetting = "";
    /**
     * Keys are the pieces of liBaoSetting split on '=', each mapped to "1". Subclasses pass this
     * map to view holders as book flags.
     */
    public Map<String, String> liBaoMap = new HashMap<>();
    /**
     * Becomes false once the GetLiBao setting equals the YES string, and is recomputed by
     * refreshGetLiBao.
     */
    public boolean getLiBao = true;
    /**
     * 0 is the normal shelf. 1 and 2 are picking modes: 1 adds the tapped book to a recommended
     * list and 2 returns it to the caller. Both modes also hide the header.
     */
    public int viewMode = 0;
    /**
     * When false, unchecked items can't be checked, but checked ones can still be unchecked.
     */
    protected boolean allowSelect = true;
    protected BookStatistics statistics;
    /**
     * QDBookId of the last book opened or cancelled from a normal-mode tap; it is not set when the
     * tap only opens a dialog.
     */
    public long lastBookId = 0;
    private boolean showFooter = false;

    protected BaseBookShelfAdapter(Context context, boolean editMode, boolean groupEnabled) {
        super(context);
        this.editMode = editMode;
        this.groupEnabled = groupEnabled;
        liBaoSetting = QDConfig.getInstance().GetSetting(context.getString(R.string.liBaoStr), "");

        // Example: a stored setting "12=34" yields keys "12" and "34". Repeated pieces simply
        // overwrite the same key.
        int i = 0;
        String[] s = liBaoSetting.split("=");
        while (i < s.length) {
            liBaoMap.put(s[i], "1");
            ++i;
        }
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public boolean getShowFooter() {
        return this.showFooter;
    }

    public void setGroupMode(boolean groupMode) {
        this.groupMode = groupMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setBookListId(long bookListId) {
        this.bookListId = bookListId;
    }

    public void setRecomPosition(int recomPosition) {
        this.recomPosition = recomPosition;
    }

    public void setBookListType(int bookListType) {
        this.bookListType = bookListType;
    }

    public void setGroupType(int groupType) {
        BaseBookShelfAdapter.groupType = groupType;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }

    public void setActionListener(OnBookShelfListener listener) {
        this.actionListener = listener;
    }

    /**
     * Reads the setting with NO as the default, so an absent setting leaves getLiBao true.
     */
    public void refreshGetLiBao() {
        String how = QDConfig.getInstance().GetSetting(context.getString(R.string.GetLiBao), context.getString(R.string.NO));
        if (how.equals(context.getString(R.string.YES))) {
            getLiBao = false;
        } else {
            getLiBao = true;
        }
    }

    /**
     * Opens the recommended-list editor with the book's id, name and author plus the static list
     * id and type. The request code lets the hosting activity pick up the result. Nothing starts
     * when the context isn't an Activity.
     */
    private void openRecomBookListEditor(BookShelfItem shelfItem, String warnMessage, int isSameCategoryBook) {
        Intent intent = new Intent(context,
                QDRecomBookListEditOrAddBookActivity.class);

        intent.putExtra("recomBookListItemId", shelfItem.getBookItem().QDBookId);
        intent.putExtra("recomBookListItemName", shelfItem.getBookItem().BookName);
        intent.putExtra("recomBookListItemAuthor", shelfItem.getBookItem().Author);
        intent.putExtra("recomBookListType", bookListType);
        intent.putExtra("recomBookListId", bookListId);
        intent.putExtra("isSameCategoryBook", isSameCategoryBook);
        intent.putExtra("warnMessage", warnMessage);
        if (context != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1016);
        }
    }

    /**
     * Used in viewMode 2. It puts the picked book's id, name, author and status into a result
     * intent, sets it on the hosting BaseActivity and finishes that activity, so the caller
     * receives the book.
     */
    private void returnBookResult(BookShelfItem shelfItem) {

        Intent intent = new Intent();
        intent.putExtra("BookId", shelfItem.getBookItem().QDBookId);
        intent.putExtra("BookName", shelfItem.getBookItem().BookName);
        intent.putExtra("AuthorName", shelfItem.getBookItem().Author);
        intent.putExtra("BookStatus", shelfItem.getBookItem().BookStatus);
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).setResult(1011, intent);
            ((BaseActivity) context).finish();
        }
    }

    /**
     * Asks the server how the book relates to the list before opening the editor; the reply's Data
     * supplies isSameCategoryBook and warningMessage unchanged. A null result opens nothing, while
     * a failed request still opens the editor with an empty warning and -1.
     */
    private void checkSameCategoryBook(final BookShelfItem shelfItem) {
        BookActionApi.fetchBookListRelation(context, bookListId, recomPosition, shelfItem.getBookItem().QDBookId, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result, String msg, int id) {
                        if (result != null) {
                            JSONObject data = result.optJSONObject("Data");
                            int isSameCategoryBook = data.optInt("isSameCategoryBook");
                            String warnMessage = data.optString("warningMessage");
                            openRecomBookListEditor(shelfItem, warnMessage, isSameCategoryBook);
                        }
                    }

                    @Override
                    public void onFailure(QDHttpResp error, String msg) {
                        openRecomBookListEditor(shelfItem, "", -1);
                    }
                }
        );
    }

    @Override
    protected int getHeaderItemCount() {
        //选书模式（1、2）下不显示头部，其余由 groupEnabled 决定
        return viewMode == 1||viewMode==2?0:(groupEnabled?1:0);
    }

    /**
     * Positions outside bookShelfItems, or a null list, fall back to type 0.
     */
    @Override
    protected int getContentItemViewType(int position) {
        int type = 0;
        if (bookShelfItems != null && position >= 0 && position < bookShelfItems.size()) {
            type = bookShelfItems.get(position).getmType();
        }
        return type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        BookShelfRecyclerHeaderView headerView = new BookShelfRecyclerHeaderView(context);
        return new BaseViewHolder(headerView);
    }

    /**
     * Each bind calls refreshHeader so the header content is current. Holders that aren't a
     * BaseViewHolder are skipped.
     */
    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = null;
        if (holder instanceof BaseViewHolder) {
            baseViewHolder = (BaseViewHolder) holder;
        }
        BookShelfRecyclerHeaderView headerView = null;
        if (baseViewHolder != null) {
            headerView = (BookShelfRecyclerHeaderView) baseViewHolder.getHolderView();
        }
        if (headerView != null) {
            headerView.refreshHeader();
        }
    }

    /**
     * Keeps the input order. The resulting array feeds download checks such as isAnyDownloading in
     * the grid subclass.
     */
    protected long[] getBookIds(List<BookItem> items) {
        ArrayList<Long> bookIds = new ArrayList<>();
        for (BookItem item : items) {
            bookIds.add(item.QDBookId);
        }
        return toLongArray(bookIds);
    }

    /**
     * Copies the list into a primitive array of the same length, preserving order.
     */
    protected long[] toLongArray(ArrayList<Long> list) {

        long[] ret = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = list.get(i).longValue();
        }
        return ret;
    }

    /**
     * Called from the dialog's onItemUpdated callback to drop the item from the shelf.
     */
    protected abstract void removeBookItem(BookShelfItem shelfItem);

    /**
     * Called from the dialog's onChanged callback.
     */
    protected abstract void onSelectionChanged();

    /**
     * Invoked when a cover is tapped while that book is downloading. The position is the tapped
     * item's index.
     */
    public abstract void onBookDeleted(long bookId, int position);

    public void onShow() {

    }

    public void onHide() {

    }

    public void onRelease() {

    }

    public void setAllowSelect(boolean allowSelect) {
        this.allowSelect = allowSelect;
    }

    public void setStatistics(BookStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Items with neither a book nor a book list are ignored. Action 0 opens the item dialog unless
     * one is already showing, so repeated taps don't stack dialogs, and it casts the context to
     * BaseActivity for tracking. Any other action opens BookShelfActivity in edit mode with the
     * single book preselected; group items do nothing there. Every caller in this class passes 0.
     */
    private void handleItemAction(BookShelfItem shelfItem, int action) {
        if (shelfItem.getBookItems() == null && shelfItem.getBookItem() == null) {
            return;
        }

        if (action == 0) {
            if (actionDialog == null || !actionDialog.isShowing()) {
                actionDialog = new BookShelfDialog(context, shelfItem, dialogTitle);
                actionDialog.setListener(dialogListener);
                actionDialog.setBookStatistics(statistics);
                actionDialog.load();
                BaseActivity activity = (BaseActivity) context;
                activity.trackOnce(context.getString(R.string.qd_A27), false);
            }
        } else {
            if (shelfItem.isSingleBook()) {
                Intent intent = new Intent();
                intent.setClass(context, BookShelfActivity.class);
                intent.putExtra(context.getString(R.string.CategoryId), shelfItem.getBookItem().CategoryId);
                intent.putExtra(context.getString(R.string.IsEdit), true);
                intent.putExtra(context.getString(R.string.SelectedBookId), shelfItem.getBookItem().BookId);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Bridges BookShelfDialog events back into the adapter's abstract hooks and its listener.
     */
    public BookShelfDialog.BookShelfListener dialogListener = new BookShelfDialog.BookShelfListener() {
        @Override
        public void onChanged() {
            onSelectionChanged();
        }

        @Override
        public void onItemUpdated(BookShelfItem shelfItem) {
            removeBookItem(shelfItem);
        }

        @Override
        public void onItemRemoved(BookShelfItem shelfItem) {
            // -1 is the action code the hosting listener receives for a removal made from the
            // dialog.
            if (actionListener != null) {
                actionListener.onItemAction(shelfItem, -1);
            }
        }
    };

    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each clickable view carries its item position as a tag. The tag is parsed from its
            // string form, and stale positions at or past the list size are ignored.
            if (bookShelfItems != null && bookShelfItems.size() > 0 && view.getTag() != null) {
                int position = Integer.parseInt(String.valueOf(view.getTag()));

                if (position < bookShelfItems.size()) {
                    BookShelfItem shelfItem = bookShelfItems.get(position);
                    // The tapped view's id is checked before editMode, so the add-more text, the
                    // more button and the activity badge act the same in both modes.
                    if(view.getId()==R.id.addMoreBookTxt) {
                        BookSourceListDialog dialog=new BookSourceListDialog(context);
                        dialog.show();
                    } else if (view.getId() == R.id.moreImg) {
                        handleItemAction(shelfItem, 0);
                    } else if (view.getId() == R.id.tv_activity) {
                        UedasUidLoader.track("qd_A142", false, new IdNamePair(20161017, shelfItem.getBookItem() != null ? String.valueOf(shelfItem.getBookItem().QDBookId) : ""));
                        handleItemAction(shelfItem, 0);
                    } else if (editMode) {
                        boolean processed = false;
                        // In edit mode, special handling applies only while the download manager
                        // has tasks and this item is a single qd-type book being downloaded. A
                        // cover tap then cancels its download through onBookDeleted instead of
                        // toggling. A checkbox tap falls through to the normal toggle.
                        if (QDBookDownloadManager.getInstance().hasTasks() && shelfItem.isSingleBook()
                                && shelfItem.getBookItem().Type.equalsIgnoreCase(context.getString(R.string.qd))
                                && QDBookDownloadManager.getInstance()
                                .isDownloading(shelfItem.getBookItem().QDBookId)) {
                            if (view.getId() == R.id.checkBox) {
                                processed = false;
                            } else if (view.getId() == R.id.coveLayout) {
                                processed = true;
                                onBookDeleted(shelfItem.getBookItem() == null ? 0 : shelfItem.getBookItem().QDBookId, position);
                            }
                        }

                        if (!processed) {
                            boolean checked = shelfItem.isChecked();
                            // Unchecking is always allowed, but checking needs allowSelect.
                            // Example: an unchecked item with allowSelect false stays unchecked
                            // and no callback fires.
                            if (checked || allowSelect) {
                                shelfItem.setChecked(!checked);

                                // The tapped view may be the checkbox or the cover, so the
                                // checkbox is found from the item's layout root and redrawn to
                                // match the new state.
                                ViewGroup root = findLayoutRoot(view);
                                if (root != null) {
                                    QDListViewCheckBox checkBox = (QDListViewCheckBox) root.findViewById(R.id.checkBox);
                                    if (checkBox != null) {
                                        checkBox.setCheck(shelfItem.isChecked());
                                    }
                                }

                                if (actionListener != null && shelfItem.getBookItem() != null) {
                                    actionListener.onBookChecked(shelfItem.getBookItem().QDBookId, shelfItem.isChecked());
                                }
                            }
                        }
                    }else {
                        // An item with no book and no book list is an empty slot.
                        if (shelfItem.getBookItem() == null && shelfItem.getBookItems() == null) {
                            //点击一个空位
                            BookSourceListDialog dialog=new BookSourceListDialog(context);
                            dialog.show();
                        } else {
                            if(shelfItem.isSingleBook()) {
                                // viewMode 1 adds the book to a recommended list, viewMode 2 hands
                                // it back to the calling screen, and any other mode opens it.
                                if (viewMode == 1) {
                                    //添加推荐书
                                    if (recomPosition > 100) {
                                        checkSameCategoryBook(shelfItem);
                                    } else {
                                        openRecomBookListEditor(shelfItem, "", -1);
                                    }
                                } else if (viewMode == 2) {
                                    returnBookResult(shelfItem);
                                } else {
                                    boolean processed = false;
                                    // Outside edit mode, a cover tap on a downloading qd book
                                    // cancels the download instead of opening the book.
                                    if (shelfItem.getBookItem().Type.equalsIgnoreCase(context.getString(R.string.qd))
                                            && QDBookDownloadManager.getInstance()
                                            .isDownloading(shelfItem.getBookItem().QDBookId) && view.getId() == R.id.coveLayout) {
                                        onBookDeleted(shelfItem.getBookItem() == null ? 0 : shelfItem.getBookItem().QDBookId, position);
                                        processed = true;
                                    }

                                    if (!processed) {
                                        // Type picks the screen: audio goes to the player, comic
                                        // to the comic helper, and anything else to the reader via
                                        // the hosting BaseActivity. After the reader starts, an
                                        // event is logged, chosen by whether the book is qd-type
                                        // and whether it is a preload.
                                        if (shelfItem.getBookItem().Type.equalsIgnoreCase("audio")) {
                                            AudioPlayActivity.start(context, shelfItem.getBookItem().QDBookId, 0L);
                                        } else if(shelfItem.getBookItem().Type.equalsIgnoreCase("comic")) {
                                            ComicHelper.getInstance().openComic(context, String.valueOf(shelfItem.getBookItem().QDBookId));
                                        } else {
                                            Intent intent = new Intent();
                                            String bookId = context.getString(R.string.BookId);
                                            intent.putExtra(bookId, shelfItem.getBookItem().BookId);
                                            ((BaseActivity) context).startReaderActivity(intent);
                                            boolean isPreloadBook = shelfItem.isPreloadBook();
                                            if (shelfItem.getBookItem().Type.equalsIgnoreCase(context.getString(R.string.qd))) {
                                                IdNamePair bookIdIdName = new IdNamePair(20161017, String.valueOf(shelfItem.getBookItem().QDBookId));
                                                if (isPreloadBook) {
                                                    ((BaseActivity) context).trackEvent(context.getString(R.string.qd_A50), false, false, bookIdIdName);
                                                } else {
                                                    ((BaseActivity) context).trackEvent(context.getString(R.string.qd_A06), false, false, bookIdIdName);
                                                }
                                            } else {
                                                ((BaseActivity) context).trackOnce(context.getString(R.string.qd_A47), false);
                                            }
                                            // A preload book is dropped from the preview list once
                                            // it has been opened.
                                            if (isPreloadBook) {
                                                BookShelfManager.getInstance().removePreviewBook(String.valueOf(shelfItem.getBookItem().QDBookId));
                                            }
                                        }
                                        lastBookId = shelfItem.getBookItem().QDBookId;
                                    }
                                    // Runs whether the book was opened or its download cancelled.
                                    // It clears the current book id held by
                                    // GetHourHongBaoResultActivity when that id matches this book.
                                    if (shelfItem.getBookItem().QDBookId == GetHourHongBaoResultActivity.getCurrentBookId()) {
                                        GetHourHongBaoResultActivity.resetCurrentBookId(-1L);
                                    }
                                }
                            }else {
                                //进入分组展示书架
                                if (shelfItem != null) {
                                    // Group items open BookShelfGroupActivity with the category
                                    // id, name and current viewMode. A BaseActivity host starts it
                                    // for a result; any other context starts it plainly.
                                    CategoryItem item = shelfItem.getCategoryItem();
                                    if (item != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, BookShelfGroupActivity.class);
                                        intent.putExtra(context.getString(R.string.CategoryId), item.Id);
                                        intent.putExtra("Type", viewMode);
                                        intent.putExtra(context.getString(R.string.CategoryName), item.Name);
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).startActivityForResult(intent, 1030);
                                        } else {
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    };

    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The tag is cast straight to int, so it must hold an Integer; as on the click path,
            // a position at or beyond the current size is ignored.
            int position = (int) view.getTag();
            if (position >= bookShelfItems.size()) {
                return true;
            }
            BookShelfItem item = bookShelfItems.get(position);
            handleItemAction(item, 0);
            return true;
        }
    };

    /**
     * Walks up from the view to the ancestor whose id is layoutRoot, checking the view itself
     * first. Returns null when no ancestor matches.
     */
    private ViewGroup findLayoutRoot(View view) {
        final int rootId = R.id.layoutRoot;
        if (view.getId() == rootId) {
            return (ViewGroup) view;
        }
        ViewParent parent = view.getParent();
        do {
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup temp = (ViewGroup) parent;
                if (temp.getId() == rootId) {
                    return temp;
                }
            }
            if (parent != null) {
                parent = parent.getParent();
            }
        } while (parent != null);

        return null;
    }
}
