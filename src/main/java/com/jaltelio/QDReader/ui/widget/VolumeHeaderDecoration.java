/*
 * Draws volume section headers over a chapter list. getItemOffsets reserves headerHeight above
 * position 0 and above each chapter whose VolumeCode differs from the previous row's, and onDraw
 * paints a header with the volume name into that gap. onDrawOver paints a sticky header for the
 * first visible position and pushes it up as the next volume's first row arrives. All three share
 * the chapters and volumes lists and the reversed flag. With reversed set, adapter positions count
 * from the end of chapters.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

public class VolumeHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * 文字的大小，px
     */
    private static int textSize;
    /**
     * header的高度
     */
    private int headerHeight;
    /**
     * header的背景
     */
    private int headerBackgroundColor;
    /**
     * 绘制文本的画笔
     */
    private Paint paint;
    /**
     * 文本距离左边的距离
     */
    private int textPaddingLeft;

    /**
     * Reused by both draw paths to hold the measured text height.
     */
    private Rect textBounds;
    private List<ChapterItem> chapters;
    private List<VolumeItem> volumes = new ArrayList<>();
    private int headerTextColor;
    
    /**
     * When true, adapter position p maps to chapters index size-1-p through reverseIndex, so the
     * rows run from the last chapter to the first.
     */
    private boolean reversed;

    public VolumeHeaderDecoration(Context context, List<ChapterItem> data, ArrayList<VolumeItem> volumes) {
        this.chapters = data;
        this.volumes  = volumes;
        paint = new Paint();
        textBounds = new Rect();
        initResources(context);
    }

    private void initResources(Context context) {
        headerBackgroundColor = ContextCompat.getColor(context, R.color.color_f5f7fa);
        headerTextColor = ContextCompat.getColor(context, R.color.color_838a96);
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.length_36);
        textPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.length_16);
        // textSize is static, so all instances share it and each constructor sets it again.
        textSize = context.getResources().getDimensionPixelSize(R.dimen.qd_fontsize_12);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i <childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Unbound rows report -1 and get no header.
            final int position = params.getViewAdapterPosition();
            if (position > -1) {
                // Position 0 always gets a header, which matches the offset reserved in
                // getItemOffsets.
                if (position == 0) {
                    drawHeader(c, left, right, child, params, position);
                } else {
                    if (chapters.size() > 0) {
                        if (position < chapters.size()) {
                            ChapterItem currentItem = null;
                            ChapterItem preItem = null;
                            if(reversed){
                                currentItem = chapters.get(reverseIndex(position));
                                preItem = chapters.get(reverseIndex(position-1));
                            }else{
                                currentItem = chapters.get(position);
                                preItem = chapters.get(position - 1);
                            }
                            // A header is drawn when this chapter's VolumeCode differs from the
                            // previous row's; a null VolumeCode never starts one. For example,
                            // reversed with 10 chapters, position 3 compares chapters 6 and 7.
                            if (currentItem.VolumeCode != null && !currentItem.VolumeCode.equals(preItem.VolumeCode)) {
                                //组内的第一个条目才需要绘制
                                drawHeader(c, left, right, child, params, position);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制分割布局的内容
     */
    private void drawHeader(Canvas canvas, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        //绘制背景
        paint.setColor(headerBackgroundColor);
        // Fills the gap reserved above the child. For example, child top 200, topMargin 0 and
        // headerHeight 36 give a band from 164 to 200.
        canvas.drawRect(left, child.getTop() - params.topMargin - headerHeight, right, child.getTop() - params.topMargin, paint);
        //绘制文字
        paint.setColor(headerTextColor);
        String text = getVolumeName(position);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline sits headerHeight/2 minus textHeight/2 above the child's top, which centres
        // the text vertically. With headerHeight 36 and text height 12, it lands 12 px above the
        // band's bottom.
        canvas.drawText(text, child.getPaddingLeft() + textPaddingLeft, child.getTop() - params.topMargin - (headerHeight / 2 - textBounds.height() / 2), paint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        try {
            // A layout manager other than LinearLayoutManager, or a null view holder such as when
            // nothing is visible, throws here. The exception is caught below and logged, and no
            // sticky header is drawn for that frame.
            final int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            String text = getVolumeName(position);
            View child = parent.findViewHolderForAdapterPosition(position).itemView;
            ChapterItem currentItem = null;
            ChapterItem nextItem = null;
            
            boolean flag = false;
            // The push-up applies only when a next chapter exists and belongs to a different
            // volume.
            if (position + 1 < chapters.size()) {
                if (chapters.size() > 0) {
                    if(reversed){
                        currentItem = chapters.get(reverseIndex(position));
                        nextItem = chapters.get(reverseIndex(position+1));
                    }else{
                        currentItem = chapters.get(position);
                        nextItem = chapters.get(position+1);
                    }
                    if (currentItem.VolumeCode != null && !currentItem.VolumeCode.equals(nextItem.VolumeCode)) {
                        // The first visible row's bottom is its height plus its top. Once that is
                        // less than headerHeight, the sticky header is clipped to that bottom and
                        // shifted up by the difference, so the next volume's header appears to
                        // push it out. For example, bottom 20 with headerHeight 36 translates by
                        // -16.
                        if ((child.getHeight() + child.getTop()) < headerHeight) {
                            //组内最后一个view进入了header
                            c.save();//save一下
                            //将画布移动到header的位置
                            c.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + (child.getHeight() + child.getTop()));
                            c.translate(0, child.getHeight() + child.getTop() - headerHeight);
                            flag = true;
                        }
                    }
                }
            }
            //绘制背景
            paint.setColor(headerBackgroundColor);
            // This is drawn after the optional save, clip and translate, so the whole header moves
            // together. restore is called only when flag shows that save ran.
            c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(), parent.getRight() - parent.getPaddingRight(), parent.getPaddingTop() + headerHeight, paint);
            //绘制文字
            paint.setColor(headerTextColor);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            c.drawText(text, child.getPaddingLeft() + textPaddingLeft, parent.getPaddingTop() + headerHeight - (headerHeight / 2 - textBounds.height() / 2), paint);
            if (flag) {
                c.restore();//恢复画布到之前保存的状态
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Offsets follow the same header rule as onDraw, so the painted headers land in gaps that
        // were actually reserved. Changing one rule without the other leaves empty gaps or headers
        // drawn over rows.
        int position = params.getViewAdapterPosition();
        // For position -1, outRect keeps whatever the super call set.
        if (position > -1) {
            if (position == 0) {
                outRect.set(0, headerHeight, 0, 0);
            } else {
                if (chapters.size() > 0)  {
                    if (position < chapters.size()) {
                        ChapterItem currentItem = null;
                        ChapterItem preItem = null;
                        if(reversed){
                            currentItem = chapters.get(reverseIndex(position));
                            preItem = chapters.get(reverseIndex(position-1));
                        }else{
                            currentItem = chapters.get(position);
                            preItem = chapters.get(position-1);
                        }
                        if (currentItem.VolumeCode != null && !currentItem.VolumeCode.equals(preItem.VolumeCode)) {
                            outRect.set(0, headerHeight, 0, 0);
                        } else {
                            outRect.set(0, 0, 0, 0);
                        }
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Finds the volume whose VolumeCode equals that of the chapter at position, after reversal.
     * Returns an empty string when the index is out of range, volumes is empty or nothing matches;
     * null entries in volumes are skipped.
     */
    public String getVolumeName(int position) {
        String volumeName = "";
        if (chapters != null) {
            if (volumes.size() > 0) {
                for (int i = 0; i < volumes.size(); i++) {
                    VolumeItem volume = volumes.get(i);
                    int index = position;
                    if(reversed){
                        index = reverseIndex(position);
                    }
                    // index is the same on every pass of the loop. An out-of-range index is
                    // compared as an empty code.
                    String volumeCode = index< chapters.size() && index>-1? chapters.get(index).VolumeCode : "";
                    if (volume != null && volume.VolumeCode.equals(volumeCode)) {
                        volumeName = volume.VolumeName;
                        break;
                    }
                }
            }
        }
        return volumeName;
    }

    /**
     * Replacing either list changes nothing on screen until the list next lays out and draws.
     */
    public void setVolumes(List<VolumeItem> volumes) {
        this.volumes = volumes;
    }

    public void setChapters(List<ChapterItem> data) {
        chapters = data;
    }

    /**
     * Maps a position to its mirror: with 10 chapters, 0 becomes 9 and 3 becomes 6. Returns 0 when
     * chapters is null.
     */
    private int reverseIndex(int index){
        return chapters==null?0:chapters.size()-1-index;
    }

    public void setReversed(boolean isReversed){
        reversed = isReversed;
    }
}
