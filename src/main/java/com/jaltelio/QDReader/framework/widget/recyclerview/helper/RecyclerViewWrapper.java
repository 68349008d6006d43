/*
 * Paints sticky section headers as a RecyclerView item decoration, using a ViewHolderBinder for
 * header ids, creation and binding. getItemOffsets reserves the header's height above each row
 * that starts a new header id. onDrawOver draws a header above each such visible row, plus a
 * pinned header for the topmost child, and records each drawn rectangle by adapter position.
 * RecyclerItemClickListener later hit-tests those rectangles through findHeaderPositionUnder, so
 * its answers describe the last frame drawn. Each header id gets one view, created, bound,
 * measured and laid out on first use and then reused from the cache.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview.helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.widget.recyclerview.sticky.ViewHolderBinder;

/**
 * Item decoration that draws the binder's sticky headers: room is left above the first row of
 * each header id, the header is drawn there, and the header of the topmost row stays pinned at the
 * top until the next header pushes it up.
 */
public class RecyclerViewWrapper extends RecyclerView.ItemDecoration {
    private final ViewHolderBinder binder;
    /**
     * Holds one holder per header id; once created, it is reused for every later position with
     * that id and is bound only with the first position that asked for it.
     */
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();
    /**
     * Keyed by adapter position and cleared at the start of each draw pass, so it only ever holds
     * the current frame's headers.
     */
    private final SparseArray<Rect> drawnRects = new SparseArray<>();

    public RecyclerViewWrapper(ViewHolderBinder binder) {
        this.binder = binder;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Rows inside a group, or rows with a negative id, get no extra space, so only rows that
        // start a group are pushed down.
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        drawnRects.clear();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // A negative id means no header, so such a row is skipped even when it is the topmost
            // child.
            if (position == RecyclerView.NO_POSITION || binder.getHeaderId(position) < 0) {
                continue;
            }
            boolean first = i == 0;
            // Apart from group starts, the first visible child always gets a header, and that one
            // becomes the pinned header.
            if (!first && !startsGroup(position)) {
                continue;
            }
            View header = getHeaderView(parent, position);
            // The natural position is directly above the row, in the space getItemOffsets
            // reserved.
            int top = child.getTop() - header.getHeight();
            if (first) {
                // the pinned header: at the top, unless the next group's header pushes it up
                top = Math.max(0, top);
                // The next visible child that starts a different group: its header's top is the
                // lowest point the pinned header's bottom may reach.
                int next = nextGroupChild(parent, i, binder.getHeaderId(position));
                if (next >= 0) {
                    View nextChild = parent.getChildAt(next);
                    int limit = nextChild.getTop() - getHeaderView(parent, parent.getChildAdapterPosition(nextChild)).getHeight() - header.getHeight();
                    // Example: header height 40, next group's child top 90 and its header height
                    // 40 give a limit of 90 - 40 - 40 = 10, so the pinned header sits at 10; with
                    // the next child's top at 50 the limit is -30 and the pinned header slides
                    // partly off the top.
                    top = Math.min(top, limit);
                }
            }
            int save = canvas.save();
            // Headers are laid out at (0, 0) in getHeaderView, so translating the canvas places
            // them. The left padding lines them up with the measured width, which excludes both
            // paddings.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restoreToCount(save);
            // The rectangle is stored in parent coordinates, so taps that arrive after this frame
            // can be matched against it.
            drawnRects.put(position, new Rect(parent.getPaddingLeft(), top, parent.getPaddingLeft() + header.getWidth(), top + header.getHeight()));
        }
    }

    /**
     * Adapter position of the header drawn at (x, y) in the last frame, or -1.
     */
    public int findHeaderPositionUnder(int x, int y) {
        // Scans in ascending position order; an empty array, as before the first draw, yields -1.
        for (int i = 0; i < drawnRects.size(); i++) {
            if (drawnRects.valueAt(i).contains(x, y)) {
                return drawnRects.keyAt(i);
            }
        }
        return -1;
    }

    public View getHeaderView(RecyclerView parent, int position) {
        long headerId = binder.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        // On a cache miss the header is created and bound with this position. Because it is only
        // drawn onto a canvas, it has to be measured and laid out here, or its size would stay
        // zero.
        if (holder == null) {
            holder = binder.onCreateStickyHeaderViewHolder(parent);
            binder.onBindStickyHeaderViewHolder(holder, position);
            View header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The width is exactly the parent's content width; the height is unspecified, so
            // WRAP_CONTENT headers take their natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            // getChildMeasureSpec combines these specs with the header's own layout params; for
            // example, a MATCH_PARENT width becomes EXACTLY the content width.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, 0, header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, 0, header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, holder);
        }
        return holder.itemView;
    }

    private boolean startsGroup(int position) {
        long headerId = binder.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        // Example: ids [5, 5, 7] — position 0 starts a group because it is first, position 1 does
        // not (same id as 0), and position 2 does (7 differs from 5).
        return position == 0 || binder.getHeaderId(position - 1) != headerId;
    }

    private int nextGroupChild(RecyclerView parent, int from, long headerId) {
        for (int i = from + 1; i < parent.getChildCount(); i++) {
            int position = parent.getChildAdapterPosition(parent.getChildAt(i));
            // Skips children still in the pinned group and rows without a header.
            if (position != RecyclerView.NO_POSITION && binder.getHeaderId(position) != headerId && startsGroup(position)) {
                return i;
            }
        }
        return -1;
    }
}
