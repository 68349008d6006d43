/*
 * Lays out book-list labels as a grid of equal-sized cells inside a PredicateLayout, through one
 * process-wide instance whose column count, display mode and width-to-height ratio are set before
 * fillLabels runs. Work happens only in display mode 1 with a BaseActivity context. In that case
 * fillLabels clears the layout and derives one column width from the screen width. It then
 * inflates, sizes and binds one cell per label.
 */
package com.jaltelio.QDReader.bll.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.BookListLabelItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.customerview.PredicateLayout;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.viewholder.booklist.BookListTitleViewHolder;

import java.util.ArrayList;

/**
 * 书单中小类目设置帮助类
 */
public class BookLabelHelper {

    /**
     * Shared by every caller, so settings made for one screen stay in effect for the next
     * fillLabels call anywhere else.
     */
    private static BookLabelHelper instance;

    /**
     * Only the value 1 makes fillLabels lay anything out; any other value makes it do nothing.
     */
    private int displayMode = 0;//1：等分填充模式
    private int columnCount = 1;
    private float itemRatio = 1;//每项宽度和高度的比例
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;

    public static synchronized BookLabelHelper getInstance() {
        if (instance == null) {
            instance = new BookLabelHelper();
        }
        return instance;
    }


    public void setColumnCount(int columnCount) {
        // Clamped to at least 1 so the column-width division in fillLabels never divides by zero.
        this.columnCount = columnCount < 1 ? 1 : columnCount;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setItemRatio(float ratio) {
        this.itemRatio = ratio;
    }

    public void fillLabels(Context ctx, ArrayList<BookListLabelItem> labels, PredicateLayout predicateLayout, BaseRecyclerAdapter adapter) {
        if (displayMode == 1) {
            predicateLayout.removeAllViews();
            if (ctx instanceof BaseActivity) {

                Logger.e("ctx是BaseActivity");
                int leftSpacing = DensityUtil.dip2px(0.0F);
                int rightSpacing = DensityUtil.dip2px(0.0F);
                ViewGroup.LayoutParams lp = predicateLayout.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    Logger.e("lp is ViewGroup.MarginLayoutParams");
                    leftSpacing = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
                    rightSpacing = ((ViewGroup.MarginLayoutParams) lp).rightMargin;

                }
                int predicateLayoutLeftPadding = predicateLayout.getPaddingLeft();
                int predicateLayoutRightPadding = predicateLayout.getPaddingRight();
                // Screen width minus the layout's side margins, its side padding and the gaps
                // between columns, split evenly and truncated. For example, 1080 px with no
                // margins, no padding and zero spacing gives 360 for 3 columns, and 154 for 7
                // columns with 2 px left over.
                int columnWidth = (((BaseActivity) ctx).getWindowManager().getDefaultDisplay().getWidth() - leftSpacing - rightSpacing - predicateLayoutLeftPadding - predicateLayoutRightPadding - horizontalSpacing * (columnCount - 1)) / columnCount;
                // Height follows the ratio, so a column 360 wide at ratio 1.5 gives a cell 540
                // high.
                int childItemHeight = (int) (1.0f * columnWidth * itemRatio);
                Logger.e("itemWidth", String.valueOf(columnWidth));
                Logger.e("itemHeight", String.valueOf(childItemHeight));
                for (int i = 0; i < labels.size(); i++) {
                    predicateLayout.setShowtype(2);

                    View childVie = LayoutInflater.from(ctx).inflate(R.layout.book_list_label_item_in_grid_layout, null);
                    // Each inflated cell is wrapped in a centered vertical LinearLayout so it can
                    // take the fixed width and height; the wrapper itself is added to the grid
                    // with spacing params.
                    LinearLayout parent = new LinearLayout(ctx);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    parent.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(columnWidth, childItemHeight);
                    parent.addView(childVie, lparams);
                    // A new view holder per cell binds the label and adapter at once and is not
                    // kept after this pass.
                    BookListTitleViewHolder viewHolder = new BookListTitleViewHolder(childVie);
                    viewHolder.bindItem(labels.get(i),adapter);

                    predicateLayout.addView(parent, new PredicateLayout.SpacingLayoutParams(horizontalSpacing, verticalSpacing));

                }


            }
        }
    }

}
