/*
 * A ListView adapter for the scrolling reader that holds every loaded section's pictures, and
 * recommendation pages, in one flat list. setData replaces the list, addPrevData and addNextData
 * grow it at either end, and scrollTo jumps to a picture. Pictures without a live bitmap show a
 * numbered placeholder and are decoded on ComicExecutor through the app's ComicDataLoader. A
 * shared loading set keeps each picture to one decode at a time. When a decode finishes, the
 * adapter refreshes on the list's thread, and getView then shows the bitmap. Each row is a
 * FrameLayout holding a picture, a placeholder and a recommendation view, with only one visible at
 * a time.
 */
package com.jaltelio.QDReader.comic.scroller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicExecutor;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.download.DownloadTask;
import com.jaltelio.QDReader.comic.entity.ComicRecommendPageInfo;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingBaseActivity;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pictures of the scrolling reader, as one list across the loaded sections. Pictures are
 * decoded when they come into view; until then a placeholder stands in their place.
 */
public class ComicScrollAdapter extends BaseAdapter {

    /**
     * Kept as the row's tag so a recycled row reuses its three child views instead of building new
     * ones.
     */
    public static class ViewHolder {
        public ComicSectionPicInfo picInfo;
        public ImageView picView;
        public PlaceholderView placeholderView;
        public View recommendView;
    }

    /**
     * Stands in a picture's place: a main line and a smaller line under it.
     */
    public static class PlaceholderView extends LinearLayout {
        private final TextView mainText;
        private final TextView subText;

        public PlaceholderView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mainText = new TextView(context);
            subText = new TextView(context);
            subText.setTextColor(Color.GRAY);
            addView(mainText);
            addView(subText);
        }

        public void setMainText(CharSequence text) {
            mainText.setText(text);
        }

        public void setSubText(CharSequence text) {
            subText.setText(text);
        }
    }

    private final DalsaTorScrollReaderListView listView;
    private final DalsaTorReadingBaseActivity activity;
    private final int screenWidth;
    private final List<ComicSectionPicInfo> pics = new ArrayList<>();
    /**
     * Pictures whose decode is queued or running. It is touched from the UI thread and from
     * executor threads, so every access is synchronized on it.
     */
    private final Set<ComicSectionPicInfo> loading = new HashSet<>();

    public ComicScrollAdapter(DalsaTorScrollReaderListView listView, DalsaTorReadingBaseActivity activity, int screenWidth) {
        this.listView = listView;
        this.activity = activity;
        this.screenWidth = screenWidth;
        // The adapter attaches itself as soon as it is made. setData and scrollTo attach it again
        // if the list has since been given another adapter.
        listView.setAdapter(this);
    }

    public void setData(List<ComicSectionPicInfo> data) {
        pics.clear();
        if (data != null) {
            pics.addAll(data);
        }
        if (listView.getAdapter() != this) {
            listView.setAdapter(this);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts a section before the list and keeps the picture on screen where it was.
     */
    public void addPrevData(List<ComicSectionPicInfo> data) {
        // A batch whose pictures are all already in the list is ignored, so loading the same
        // section twice does not duplicate it.
        if (data == null || data.isEmpty() || pics.containsAll(data)) {
            return;
        }
        // Records the first visible row and its top offset, then shifts the position by the
        // inserted count. For example, row 2 at offset -40 with 5 pictures prepended becomes
        // setSelectionFromTop(7, -40), so the screen does not jump.
        int first = listView.getFirstVisiblePosition();
        View top = listView.getChildAt(0);
        int offset = top == null ? 0 : top.getTop();
        pics.addAll(0, data);
        notifyDataSetChanged();
        listView.setSelectionFromTop(first + data.size(), offset);
    }

    public void addNextData(List<ComicSectionPicInfo> data) {
        if (data == null || data.isEmpty() || pics.containsAll(data)) {
            return;
        }
        pics.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Shows the picture of that section and index at the top.
     */
    public void scrollTo(String sectionId, int index) {
        if (listView.getAdapter() != this) {
            listView.setAdapter(this);
        }
        for (int i = 0; i < pics.size(); i++) {
            ComicSectionPicInfo pic = pics.get(i);
            // A picture matches on both section id and index. If nothing matches, the position
            // stays where it was, but visible pictures still load.
            if (pic.sectionId != null && pic.sectionId.equals(sectionId) && pic.index == index) {
                listView.setSelection(i);
                break;
            }
        }
        loadVisiblePics();
    }

    /**
     * Decodes the pictures on screen that have no bitmap yet, in the background.
     */
    public void loadVisiblePics() {
        // Covers the visible rows plus one row beyond them. For example, with rows 3 to 5 visible
        // in a list of 10, rows 3 to 6 load. An empty list gives last = -1, and nothing loads.
        int first = Math.max(0, listView.getFirstVisiblePosition());
        int last = Math.min(pics.size() - 1, Math.max(first, listView.getLastVisiblePosition()) + 1);
        for (int i = first; i <= last; i++) {
            load(pics.get(i));
        }
    }

    private void load(final ComicSectionPicInfo pic) {
        // Recommendation pages have no picture to load, and a bitmap that was recycled counts as
        // missing and is loaded again.
        if (pic.mComicRecommendPageInfo != null || (pic.bitmap != null && !pic.bitmap.isRecycled())) {
            return;
        }
        synchronized (loading) {
            // add returns false when the picture is already queued, so getView and loadVisiblePics
            // can both ask for it without starting a second decode.
            if (!loading.add(pic)) {
                return;
            }
        }
        ComicExecutor.getInstance().execute(new DownloadTask() {
            @Override
            public void run() {
                ComicAppContext app = ComicManager.getInstance().getAppContext();
                try {
                    // mState 0 marks a finished load and 1 a failed one. getView shows the retry
                    // text for state 1.
                    pic.bitmap = ((ComicDataLoader) app.getLoader(ComicAppContext.LOADER_DATA)).loadPicBitmap(pic, screenWidth);
                    pic.mState = 0;
                } catch (Exception e) {
                    Logger.exception(e);
                    pic.mState = 1;
                }
                synchronized (loading) {
                    // The picture leaves the set after its bitmap and state are written, so a
                    // later call sees the result rather than starting again.
                    loading.remove(pic);
                }
                // Adapter changes must reach the list on its own thread, so the refresh is posted
                // instead of being called from the executor thread.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Fills a recommendation page: its prompt and the recommended comics; a tap goes to listener.
     */
    public void bindRecommendPage(View recommendView, ComicRecommendPageInfo info, View.OnClickListener listener) {
        if (recommendView instanceof TextView) {
            ((TextView) recommendView).setText(info.mPromptInfo);
        }
        // The info is stored as the view's tag so that a click listener can tell which
        // recommendation page was tapped.
        recommendView.setTag(info);
        recommendView.setOnClickListener(listener);
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows stack the three views in one FrameLayout; recycled rows get them back from the
        // tag.
        if (convertView == null) {
            Context context = parent.getContext();
            FrameLayout frame = new FrameLayout(context);
            holder = new ViewHolder();
            holder.picView = new ImageView(context);
            holder.picView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.placeholderView = new PlaceholderView(context);
            TextView recommend = new TextView(context);
            recommend.setGravity(Gravity.CENTER);
            holder.recommendView = recommend;
            frame.addView(holder.picView);
            frame.addView(holder.placeholderView);
            frame.addView(holder.recommendView);
            frame.setTag(holder);
            convertView = frame;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComicSectionPicInfo pic = pics.get(position);
        holder.picInfo = pic;
        // All three views are hidden first, because a recycled row may still show whatever its
        // last picture needed.
        holder.recommendView.setVisibility(View.GONE);
        holder.picView.setVisibility(View.GONE);
        holder.placeholderView.setVisibility(View.GONE);
        if (pic.mComicRecommendPageInfo != null) {
            holder.recommendView.setVisibility(View.VISIBLE);
            bindRecommendPage(holder.recommendView, pic.mComicRecommendPageInfo, null);
            return convertView;
        }
        // Pictures with an unknown height take a 3:4 box; for example, a screenWidth of 1080 gives
        // 1440.
        int height = pic.dstHeight > 0 ? pic.dstHeight : screenWidth * 4 / 3;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, height);
        if (pic.bitmap != null && !pic.bitmap.isRecycled()) {
            holder.picView.setLayoutParams(lp);
            holder.picView.setVisibility(View.VISIBLE);
            activity.bindPicture(pic, null, holder.picView);
        } else {
            holder.placeholderView.setLayoutParams(lp);
            // The page label counts from 1, so index 0 shows as page 1.
            holder.placeholderView.setMainText("第" + (pic.index + 1) + "页");
            holder.placeholderView.setSubText(pic.mState == 1 ? "加载失败, 点击重试" : "图片加载中");
            holder.placeholderView.setVisibility(View.VISIBLE);
            // A failed picture is not restarted here, so scrolling past it does not retry
            // endlessly. load ignores mState, so loadVisiblePics and scrollTo do retry it.
            if (pic.mState != 1) {
                load(pic);
            }
        }
        return convertView;
    }
}
