/*
 * Shows two kinds of saved reading positions for one book in a single ListView. Items fetched from
 * the server's TopBookMarkList are kept in bookMarks and drawn first under a cloud-progress
 * header; locally stored items are kept in notes and drawn after them under a bookmark header.
 * Loading runs off the UI thread and hands each result to handleMessage as message 1 (local) or 2
 * (server), which routes it through updateList to replace the matching list and refresh the
 * adapter. Row taps are mapped back to one of the two lists and forwarded to the
 * NoteClickListener, and a per-row menu removes a local item and passes it to BookMarkManager.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.BookmarkApi;
import com.jaltelio.QDReader.component.bll.manager.BookMarkManager;
import com.jaltelio.QDReader.component.bookshelf.JsonHelper;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.BaseLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkPanel extends BaseLinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    QDPopupWindow popupWindow;
    private Context context;
    private ListView listView;
    private BookmarkAdapter adapter;
    private View emptyView;
    private TextView emptyTextView, descriptionView, tipView;
    /**
     * Server-fetched items, filled by message 2; they are always drawn ahead of notes, so adapter
     * positions below bookMarks.size() belong here.
     */
    private ArrayList<QDBookMarkItem> bookMarks = new ArrayList<QDBookMarkItem>();
    /**
     * Local items, synced ones first and then the rest, filled by message 1; adapter positions
     * from bookMarks.size() onward map here after subtracting that size.
     */
    private ArrayList<QDBookMarkItem> notes = new ArrayList<QDBookMarkItem>();
    /**
     * Receives row taps and is called without a null check, so setBookMarkItemClickListener must
     * run before the user can tap a row.
     */
    private NoteListView.NoteClickListener clickListener;
    /**
     * Result handler for syncBookMarks; only onError does work, and it treats error code 0 as
     * success, toasting either the success string or the given message.
     */
    private BookmarkApi.BookmarkCallback refreshListener = new BookmarkApi.BookmarkCallback() {

        @Override
        public void onSyncStart() {

        }

        @Override
        public void onError(int error, String errorMessage) {
            Logger.e("refreshEnd = " + error);
            if (error == 0) {
                QDToast.show(context, getResString(R.string.tongbuchenggong), true);
            } else {
                QDToast.show(context, errorMessage, Toast.LENGTH_SHORT);
            }
            // Either way the local list is reloaded through the panel's handler, with withSync
            // false so no server fetch follows.
            handler.post(new Runnable() {
                public void run() {
                    loadBookMarks(false);
                }
            });
        }

        @Override
        public void onSuccess(ArrayList<QDBookMarkItem> markList) {

        }
    };

    public BookmarkPanel(Context context, long itemId) {
        super(context, itemId);
        this.context = context;
        // The adapter must exist before loading, because handleMessage drops results while adapter
        // is null; this first load also fetches from the server.
        initView();
        loadBookMarks(true);
    }

    private void initView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.v3_bookdirectory_qd_bookmark, null);
        listView = (ListView) headerView.findViewById(R.id.lstMark);
        adapter = new BookmarkAdapter();
        listView.setAdapter(adapter);

        emptyView = headerView.findViewById(R.id.empty_layout);
        // Called with concatView false, so the layout's own title view is left untouched here.
        fillEmptyView(emptyView, false, "");
        // A 10dp spacer added as a non-selectable footer; the adapter does not count it, so a tap
        // on it lands past both lists and onItemClick ignores it.
        TextView textView  = new TextView(context);
        textView.setHeight(DensityUtil.dp2px(10.0f));
        listView.addFooterView(textView, null, false);
        // The empty layout replaces the list only when getCount returns 0, that is, when there are
        // neither server nor local items.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        this.addView(headerView);
    }

    /**
     * Fills an empty-state layout with the empty icon and the no-bookmark texts, and with
     * concatView true and a non-blank bookName also shows that name in its tvTitle. It reassigns
     * emptyTextView, descriptionView and tipView to the views of whichever layout it is given.
     */
    private void fillEmptyView(View emptyView, boolean concatView, String bookName) {
        if (emptyView != null) {
            emptyTextView = (TextView) emptyView.findViewById(R.id.txvEmpty);
            descriptionView = (TextView) emptyView.findViewById(R.id.description);
            tipView = (TextView) emptyView.findViewById(R.id.tip);
            // Loading the drawable can throw OutOfMemoryError; it is logged and the texts are
            // still filled in, just without the background.
            try {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.v7_ic_empty_book_or_booklist) ;

                if (drawable != null) {
                    emptyTextView.setBackgroundDrawable(drawable);
                }
            } catch (OutOfMemoryError e) {
                Logger.exception(e);
            }
            descriptionView.setText(getResString(R.string.zanwu_shuqian));
            tipView.setText(getResString(R.string.zanwu_shuqian_tip));
            if (concatView && !FormatUtils.isBlank(bookName)) {
                TextView tvTitle = (TextView) emptyView.findViewById(R.id.tvTitle);
                tvTitle.setText(bookName);
                tvTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        QDBookMarkItem item = null;
        if (position >= 0 && position < (bookMarks == null ? 0 : bookMarks.size())) {
            item = bookMarks.get(position);
            clickListener.onNoteClick(item.Position, item.Position2, item.Type);
        } else {
            position = toNotePosition(position);
            if (position >= 0 && position < (notes != null ? notes.size() : 0)) {
                item = notes.get(position);
                clickListener.onNoteClick(item.Position, item.Position2, item.Type);
            }
        }
    }

    /**
     * Converts an adapter position to a notes index by subtracting the server item count, so the
     * result is negative for server rows.
     */
    private int toNotePosition(int positionOfAdapter) {
        return positionOfAdapter - (bookMarks == null ? 0 : bookMarks.size());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Always reads the local list on a ThreadPool worker and sends it as message 1; with withSync
     * it also fetches the server list and sends it as message 2. The two replies may arrive in
     * either order, since each one replaces only its own list.
     */
    private void loadBookMarks(boolean withSync) {
        ThreadPool.getInstance(0).execute(new Runnable() {
            @Override
            public void run() {
                BookMarkManager manager = BookMarkManager.getInstance(itemId, QDUserManager.getInstance().getUserId());
                ArrayList<QDBookMarkItem> data = manager.getSyncedBookMarks();
                // The notes written on the pages are listed with the bookmarks.
                data.addAll(manager.getBookMarks());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        });

        if (withSync) {
            BookmarkApi.fetchBookmarks(context, itemId, new JsonCallback() {
                @Override
                public void onSuccess(JSONObject object, String result, int code) {

                    // Entries that are not JSON objects are skipped; each remaining object becomes
                    // one QDBookMarkItem, in array order.
                    JSONArray array = JsonHelper.optArray(object, "TopBookMarkList");
                    ArrayList<QDBookMarkItem> data = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject markObject = array.optJSONObject(i);
                        if (markObject != null) {
                            data.add(new QDBookMarkItem(markObject));
                        }
                    }
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }

                // Nothing is sent on failure, so the server section keeps whatever it showed
                // before.
                @Override
                public void onFailure(QDHttpResp resp, String statsMsg) {

                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        ArrayList<QDBookMarkItem> data = (ArrayList<QDBookMarkItem>)msg.obj;
        if (msg.what == 1 && adapter != null) {
            updateList(data, 1);
            return true;
        } else if (msg.what == 2 && adapter != null) {
            updateList(data, 2);
        }
        return super.handleMessage(msg);
    }

    /**
     * @param list  新数据
     * @param type  1是书签，2是云端进度
     */
    public synchronized void updateList(ArrayList<QDBookMarkItem> list, int type) {
        // Each case clears and refills the existing list, creating it only if null, then refreshes
        // the adapter; any other type value changes nothing.
        switch (type) {
            case 1:
                if (notes == null) {
                    notes = new ArrayList<>();
                } else {
                    notes.clear();
                }
                notes.addAll(list);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                if (bookMarks == null) {
                    bookMarks = new ArrayList<>();
                } else {
                    bookMarks.clear();
                }
                bookMarks.addAll(list);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh one-item popup with a delete action for the given adapter position,
     * dismissing any earlier popup first so only one is open.
     */
    private void showPopupMenu(View v, final int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.v7_daily_reading_more_pop_view, null);
        TextView tvDisLike = (TextView) contentView.findViewById(R.id.tvDisLike);
        tvDisLike.setText(context.getResources().getString(R.string.shanchu));
        tvDisLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The adapter position is passed through unchanged; deleteBookMark converts it to
                // a notes index.
                deleteBookMark(position);
            }
        });
        // Measuring with 0 (UNSPECIFIED) specs gives the content's natural size, which is needed
        // to place the popup before it is shown.
        contentView.measure(0, 0);
        int popWidth = contentView.getMeasuredWidth();
        int popHeight = contentView.getMeasuredHeight();
        popupWindow = new QDPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background lets the outside-touchable setting dismiss the popup on touches
        // outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setArrowOffset(DensityUtil.dp2px(4.0f), 1);
        popupWindow.setArrowDrawables(1, R.drawable.v7_ic_arraw_right, R.drawable.v7_ic_arraw_right);
        popupWindow.setFocusable(true);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Places the popup to the left of the anchor with a 4dp gap, vertically centred on it.
        // Example: anchor at (600, 300) and 40px high, popup 200x60, gap 8px, giving x = 600 - 200
        // - 8 = 392 and y = 300 + 20 - 30 = 290.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popWidth - DensityUtil.dp2px(4.0f), location[1] + v.getHeight() / 2 - popHeight / 2);
    }

    /**
     * Acts only on local rows: a position that maps outside notes, including any server row,
     * returns with no change. The item is removed and the adapter refreshed before the manager's
     * saveBookMarks receives it as a one-element list.
     */
    private void deleteBookMark(int position) {
        position = toNotePosition(position);
        if (position < 0 || notes == null || position >= notes.size()) {
            return;
        }
        QDBookMarkItem item = notes.get(position);
        ArrayList<QDBookMarkItem> newList = new ArrayList<QDBookMarkItem>();
        newList.add(item);
        notes.remove(item);
        adapter.notifyDataSetChanged();
        BookMarkManager.getInstance(itemId, QDUserManager.getInstance().getUserId()).saveBookMarks(newList);
    }

    public void syncBookMarks() {
        // Casts the context to BaseActivity, so the panel must be created with one; the sync runs
        // only while that activity reports that it is refreshing.
        if (((BaseActivity) context).isRefreshing())
            BookMarkManager.getInstance(itemId, QDUserManager.getInstance().getUserId()).syncBookMarks(refreshListener);
    }

    public void setBookMarkItemClickListener(NoteListView.NoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class BookmarkViewHolder {
        View layout;
        TextView titleView;     // 进度或者是书签
        TextView chapterNameView;
        TextView timeView;
        TextView areaView;
        TextView descView;
        TextView moreView;
        View divider;
        View timeAreaLayout;
    }

    /**
     * Presents bookMarks and then notes as one list, plus one extra placeholder row when only
     * server items exist.
     */
    private class BookmarkAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            int markCount = getBookMarkCount();
            int noteCount = getNoteCount();
            if (markCount != 0 && noteCount == 0) {
                markCount += 1;
            } else {
                markCount += noteCount;
            }
            return markCount;
        }

        private int getBookMarkCount() {
            return bookMarks == null ? 0 : bookMarks.size();
        }

        private int getNoteCount() {
            return notes == null ? 0 : notes.size();
        }

        /**
         * Returns null for a position outside both lists, such as the placeholder row.
         */
        public QDBookMarkItem getItemAt(int position) {
            QDBookMarkItem item = null;
            if (position > -1 && position < getBookMarkCount()) {
                item = bookMarks.get(position);
            } else {
                int index = position - getBookMarkCount();
                if (index > -1 && index < getNoteCount()) {
                    item = notes.get(index);
                }
            }
            return item;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The last row, when there are no local items, is the placeholder; it is only reached
            // when server items exist, since getCount is otherwise 0. It is inflated fresh each
            // time and carries no holder tag.
            if (position == getCount() - 1 && getNoteCount() == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.qd_bookdirectory_note_mark_empty_layout, null);
                // 填充 空View
                fillEmptyView(convertView, true, getResString(R.string.shuqian));
            } else {
                BookmarkViewHolder holder;
                // Recycled views without a BookmarkViewHolder tag, such as the placeholder, are
                // replaced by a new item layout.
                if (convertView == null || !(convertView.getTag() instanceof BookmarkViewHolder)) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.v3_bookdirectory_qd_bookmark_item, null);
                    holder = new BookmarkViewHolder();
                    holder.layout = convertView.findViewById(R.id.llTitle);
                    holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder.chapterNameView = (TextView) convertView.findViewById(R.id.ChapterName);
                    holder.timeView = (TextView) convertView.findViewById(R.id.Time);
                    holder.areaView = (TextView) convertView.findViewById(R.id.Area);
                    holder.descView = (TextView) convertView.findViewById(R.id.Desc);
                    holder.divider = convertView.findViewById(R.id.divideLine);
                    holder.timeAreaLayout = convertView.findViewById(R.id.llTimeArea);
                    holder.moreView = (TextView) convertView.findViewById(R.id.tvMore);
                    convertView.setTag(holder);
                } else {
                    holder = (BookmarkViewHolder) convertView.getTag();
                }
                QDBookMarkItem item = getItemAt(position);
                if (item == null || holder == null) return convertView;

                holder.divider.setVisibility(View.VISIBLE);
                // Section headers: row 0 is titled cloud progress when server items exist, and the
                // first local row (position equal to the server count) is titled bookmarks. With
                // no server items, row 0 matches neither case and shows no header. Example: with 2
                // server items, headers appear at rows 0 and 2.
                if (position == 0 && getBookMarkCount() > 0) {
                    holder.titleView.setText(getResString(R.string.yunduan_jindu));
                    holder.layout.setVisibility(View.VISIBLE);
                } else if (position == getBookMarkCount() && position != 0) {
                    holder.titleView.setText(getResString(R.string.shuqian));
                    holder.layout.setVisibility(View.VISIBLE);
                } else {
                    holder.layout.setVisibility(View.GONE);
                }

                // Server rows show the area and hide the more button; local rows show the more
                // button, which opens the delete popup.
                if (position < getBookMarkCount()) {
                    // 云端进度
                    holder.areaView.setVisibility(View.VISIBLE);
                    holder.areaView.setText(" · " + item.getArea());
                    holder.moreView.setVisibility(View.GONE);
                    holder.timeAreaLayout.setVisibility(View.VISIBLE);
                    holder.descView.setVisibility(View.GONE);
                } else {
                    // 书签
                    holder.areaView.setVisibility(View.GONE);
                    holder.moreView.setVisibility(View.VISIBLE);
                    holder.timeAreaLayout.setVisibility(View.VISIBLE);
                    holder.descView.setVisibility(View.VISIBLE);
                }

                // Set on every row, including server rows where the button is hidden; the final
                // position is captured for the popup.
                holder.moreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupMenu(view, position);
                    }
                });

                // A non-blank description overrides the visibility chosen above, and its newlines
                // are replaced by spaces.
                if (FormatUtils.isBlank(item.Description)) {
                    holder.descView.setVisibility(View.GONE);
                } else {
                    holder.descView.setText(item.Description.replaceAll("\\n", " "));
                    holder.descView.setVisibility(View.VISIBLE);
                }

                holder.chapterNameView.setText(item.ChapterName);
                holder.timeView.setText(DateFormatUtil2.formatTime(item.CreateTime));
            }
            return convertView;
        }
    }
}
