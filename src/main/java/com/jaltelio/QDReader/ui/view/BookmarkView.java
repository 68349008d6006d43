/*
 * Shows the local bookmarks of one book in a list and lets the user open or delete them.
 * loadBookmarks runs LoadBookmarksTask, which fetches the bookmarks for bookId off the UI thread
 * and then copies them into the shared bookmarks list that BookmarkAdapter reads from. Tapping a
 * row passes the bookmark's two positions to the BookmarkClickListener. Each row's more button
 * opens a one-item popup whose delete action goes through deleteBookmark.
 * setBookMarkItemClickListener must be called before the first row tap, since the listener is used
 * without a null check.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookMarkManager;
import com.jaltelio.QDReader.component.entity.QDLocalBookMarkItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.BaseLinearLayout;

import java.util.ArrayList;
import java.util.Date;

public class BookmarkView extends BaseLinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private ListView bookmarkList;
    private LinearLayout emptyLayout;

    private BookmarkAdapter adapter;

    /**
     * Backing list for BookmarkAdapter; it is never reassigned, only cleared, refilled or shrunk
     * in place, so the adapter reads its current contents.
     */
    private ArrayList<QDLocalBookMarkItem> bookmarks = new ArrayList<QDLocalBookMarkItem>();
    /**
     * Scratch list holding the bookmark being deleted; deleteBookmark fills it with one item and
     * clears it afterwards.
     */
    private ArrayList<QDLocalBookMarkItem> selectedBookmarks = new ArrayList<QDLocalBookMarkItem>();
    private BookmarkClickListener clickListener;

    private int bookId;
    /**
     * Number of bookmarks after the last load, lowered on each delete and clamped at zero because
     * it is adjusted rather than recounted.
     */
    private int bookmarkCount;

    private TextView emptyText;
    private TextView descriptionText;
    private TextView tipText;

    public BookmarkView(Context context, int bookid)
    {
        super(context);
        bookId = bookid;
        initViews();
        bindListeners();
    }

    private void initViews()
    {
        headerView = LayoutInflater.from(context).inflate(R.layout.v3_bookdirectory_local_bookmark, null);

        bookmarkList = (ListView)headerView.findViewById(R.id.lstMark);
        emptyLayout = (LinearLayout)headerView.findViewById(R.id.empty_layout);

        emptyText = (TextView)headerView.findViewById(R.id.txvEmpty);
        descriptionText = (TextView)headerView.findViewById(R.id.description);
        tipText = (TextView)headerView.findViewById(R.id.tip);
        Drawable emptybg = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.v7_ic_empty_book_or_booklist);
        if(emptybg!=null){
            emptyText.setBackgroundDrawable(emptybg);
        }
        descriptionText.setText(getResString(R.string.zanwu_shuqian));
        tipText.setText(getResString(R.string.zanwu_shuqian_tip));

        emptyText.setVisibility(View.VISIBLE);

        tipText.setVisibility(View.VISIBLE);

        adapter = new BookmarkAdapter();

        bookmarkList.setAdapter(adapter);

        // An empty, non-selectable 53dp footer adds space below the last row; being non-selectable
        // it produces no item clicks, so onItemClick positions stay inside bookmarks.
        TextView footerView = new TextView(context);
        footerView.setHeight(DensityUtil.dip2px(53.0F));
        bookmarkList.addFooterView(footerView,null,false);

        bookmarkList.setEmptyView(emptyLayout);//如果没有数据，就显示这个空布局

        addView(headerView);
    }

    private void bindListeners()
    {
        bookmarkList.setOnItemClickListener(this);
    }

    public void loadBookmarks()
    {
        // The single Integer argument reaches queryBookmarks, which ignores it and queries by
        // bookId instead.
        new LoadBookmarksTask().execute(new Integer[]{0});
    }


    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position maps straight onto bookmarks because the only extra row is the footer,
        // which sits after the data rows.
        QDLocalBookMarkItem bookmark = bookmarks.get(position);
        if (bookmark != null)
        {
            clickListener.onBookmarkClick(bookmark.Position, bookmark.Position2);
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and returns the list, and
     * onPostExecute hands it over on the UI thread, so the list and adapter are only changed
     * there.
     */
    private class LoadBookmarksTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params)
        {
            return queryBookmarks((Integer[])params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            applyBookmarks((ArrayList<QDLocalBookMarkItem>)result);
        }

        protected ArrayList<QDLocalBookMarkItem> queryBookmarks(Integer... entries)
        {
            ArrayList<QDLocalBookMarkItem> bookmarks;
            bookmarks = BookMarkManager.getLocalBookMarks(bookId);
            return bookmarks;
        }

        protected void applyBookmarks(ArrayList<QDLocalBookMarkItem> result)
        {
            // The list is updated in place so getCount reports the new size once
            // notifyDataSetChanged runs.
            super.onPostExecute(result);
            bookmarks.clear();
            bookmarks.addAll(result);
            bookmarkCount = bookmarks.size();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Any open popup is dismissed and dropped first so at most one is on screen. The 96x38dp popup
     * is placed 100dp left of the anchor, ending 4dp before it, and centred on the anchor
     * vertically: with density 2, an anchor at (600, 300) of height 60 gives x = 600 - 200 = 400
     * and y = 300 + 30 - 38 = 292.
     */
    private void showMorePopup(View anchor, final int position){
        if(morePopup!=null){
            morePopup.dismiss();
            morePopup = null;
        }
        View view= LayoutInflater.from(context).inflate(R.layout.v7_daily_reading_more_pop_view, null);
        TextView moreText = (TextView)view.findViewById(R.id.tvDisLike);
        moreText.setText(context.getResources().getString(R.string.shanchu));
        moreText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(morePopup!=null){
                    morePopup.dismiss();
                }
                // The captured position is the row index at the time the popup was built;
                // deleteBookmark checks it against the current list size.
                deleteBookmark(position);
            }
        });
        morePopup = new QDPopupWindow(view, DensityUtil.dip2px(96.0F),
                DensityUtil.dip2px(38.0F));

        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);

        int[] location = new int[2];

        anchor.getLocationInWindow(location);

        morePopup.showAtLocation(anchor,Gravity.NO_GRAVITY,location[0]-DensityUtil.dip2px(100.0F),location[1]+anchor.getHeight()/2-DensityUtil.dip2px(38.0F)/2);
    }

    private void deleteBookmark(int position)
    {
        // Out-of-range positions, for example from a popup built before the list shrank, are
        // ignored.
        if(position < 0 || bookmarks == null ||
                position >= bookmarks.size())
            return;

        QDLocalBookMarkItem bookmark = bookmarks.get(position);
        selectedBookmarks.clear();
        selectedBookmarks.add(bookmark);

        // The row is removed and the view refreshed before the storage call, so it disappears even
        // if that call throws; a failure is only logged and reported with a toast.
        bookmarks.removeAll(selectedBookmarks);
        adapter.notifyDataSetChanged();

        if (selectedBookmarks.size() > 0)
        {
                try
                {
                    BookMarkManager.saveLocalBookMarks(selectedBookmarks);
                } catch (Exception e)
                {
                    Logger.exception(e);
                    QDToast.show(context, R.string.caozuoshibai_qingjianchasdkahouchongshi,false);
                }

            bookmarkCount -= selectedBookmarks.size();
            if (bookmarkCount < 0)
                bookmarkCount = 0;

            bookmarks.removeAll(selectedBookmarks);
            selectedBookmarks.clear();
            adapter.notifyDataSetChanged();
        }
    }


    static class ViewHolder
    {
        TextView titleText;
        TextView timeText;
        TextView moreButton;
    }

    /**
     * The delete popup currently shown, or null; kept so showMorePopup can dismiss the previous
     * one.
     */
    QDPopupWindow morePopup;

    private class BookmarkAdapter extends BaseAdapter
    {
        public Object getItem(int position)
        {
            return getBookmark(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public int getCount()
        {
            return bookmarks.size();
        }

        public QDLocalBookMarkItem getBookmark(int position)
        {
            return bookmarks.get(position);
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder tag so the findViewById lookups run only when
            // a new row is inflated.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.v3_bookdirectory_local_bookmark_item, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.txvChapterName);
                holder.timeText = (TextView) convertView.findViewById(R.id.txvTime);
                holder.moreButton = (TextView) convertView.findViewById(R.id.tvMore);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            QDLocalBookMarkItem bookmark = getBookmark(position);

            // CreateTime is taken as epoch milliseconds, which is what java.util.Date expects.
            Date date = new Date(bookmark.CreateTime);
            holder.timeText.setText(DateFormatUtil.formatDate(date));

            // A null description shows as an empty title; otherwise it is trimmed and, if longer
            // than 20 characters, cut to its first 20 plus "...", so a 25-character description
            // shows 20 characters and the ellipsis.
            String txt = null;
            if (bookmark.Description != null)
                txt = bookmark.Description.trim();
            else
                txt = "";

            holder.titleText.setText(txt.length() > 20 ? txt.substring(0,20) + "..." : txt);

            // The listener is set again on every bind so a recycled row's more button refers to
            // its current position, not the one it was first built for.
            holder.moreButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showMorePopup(v,position);
                }
            });

            return convertView;

        }
    }


    public void setBookMarkItemClickListener(BookmarkClickListener listener)
    {
        clickListener = listener;
    }

    public interface BookmarkClickListener
    {
        /**
         * Receives the bookmark's Position and Position2 values unchanged.
         */
        public void onBookmarkClick(long position1, long position2);
    }

}
