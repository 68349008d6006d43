/*
 * Shows up to four book covers from a shelf item as a 2x2 grid of image cells inside a relative
 * layout. setGridMode and setAlpha only store settings. setBooksCoveUrl then runs initLayout,
 * which sizes the cells from grid or list dimensions and builds them on the first call, and then
 * hands off to loadCovers, which fills each cell from the book at the same index. The cell array,
 * sizes and settings are shared by these steps, so mode and alpha should be set before the first
 * setBooksCoveUrl if they are to shape the cells.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

public class QDFileCoveImageView extends RelativeLayout
{
  private BookShelfItem bookShelfItem;
  private Context context;
  private int horizontalSpacing;
  private float alpha = 1f;
  private int bitmapHeight;
  private int bitmapWidth;
  /**
   * Cells for positions 0 to 3 in reading order: top-left, top-right, bottom-left, bottom-right.
   * They stay null until the first initLayout.
   */
  private ImageView[] coverViews = new ImageView[4];
  private boolean gridMode = false;
  /**
   * marginLeft and marginTop are scratch values, rewritten for each cell while it is placed.
   */
  private int marginLeft;
  private int marginTop;
  private int verticalSpacing;
  private int viewHeight;
  private int viewWidth;

  public QDFileCoveImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }

  private void initLayout()
  {
    if (this.gridMode)
    {
      this.viewWidth = context.getResources().getDimensionPixelSize(R.dimen.length_93);
      this.viewHeight = context.getResources().getDimensionPixelSize(R.dimen.length_124);
      setPadding(context.getResources().getDimensionPixelSize(R.dimen.length_5), context.getResources().getDimensionPixelSize(R.dimen.length_7), context.getResources().getDimensionPixelSize(R.dimen.length_5), context.getResources().getDimensionPixelSize(R.dimen.length_7));
      this.horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.length_5);
      this.verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.length_5);
    }
    else
    {
      this.viewWidth = context.getResources().getDimensionPixelSize(R.dimen.length_54);
      this.viewHeight = context.getResources().getDimensionPixelSize(R.dimen.length_72);
      setPadding(context.getResources().getDimensionPixelSize(R.dimen.length_2), context.getResources().getDimensionPixelSize(R.dimen.length_3), context.getResources().getDimensionPixelSize(R.dimen.length_2), context.getResources().getDimensionPixelSize(R.dimen.length_3));
      this.horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.length_2);
      this.verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.length_2);
    }
    // Padding is set above before it is read here. Each cell gets half of what is left after
    // padding and one gap: a 93 px width with 5 px padding on each side and a 5 px gap gives (93 -
    // 10 - 5) / 2 = 39, with integer division dropping any odd pixel.
    this.bitmapWidth = ((this.viewWidth - getPaddingLeft() - getPaddingRight() - this.horizontalSpacing) / 2);
    this.bitmapHeight = ((this.viewHeight - getPaddingTop() - getPaddingBottom() - this.verticalSpacing) / 2);
    Logger.d("leftWidth==" + getPaddingLeft() + "  ;topWidth==" + getPaddingTop() + "  ;mWidth == " + this.viewWidth + "  ;mHeight==" + this.viewHeight + "  ;newBitmapWidth==" + this.bitmapWidth + "  ;newBitmapHeight==" + this.bitmapHeight);
    // The four cover cells are created once and laid out as a 2x2 grid
    if (this.coverViews[0] == null)
    {
      // Because of the null check, later calls recompute the sizes but leave the existing cells
      // with the layout params, alpha and background they got at creation.
      for (int i = 0; i < 4; i++)
      {
        this.coverViews[i] = new ImageView(getContext());
        this.coverViews[i].setBackgroundColor(getResources().getColor(R.color.color_f5f7fa));
        // Before API 11 only the int form of setAlpha exists, taking 0 to 255, so an alpha of 0.5
        // becomes (int) 127.5 = 127.
        if (Build.VERSION.SDK_INT >= 11)
        {
          this.coverViews[i].setAlpha(this.alpha);
        }
        else
        {
          this.coverViews[i].setAlpha((int) (this.alpha * 255));
        }
        if (i == 0)
        {
          this.marginLeft = 0;
          this.marginTop = 0;
        }
        else if (i == 1)
        {
          // Right-hand cells sit one cell width plus the horizontal gap from the left edge of the
          // padded area. The bottom row is offset the same way by cell height plus the vertical
          // gap.
          this.marginLeft = (this.bitmapWidth + this.horizontalSpacing);
          this.marginTop = 0;
        }
        else if (i == 2)
        {
          this.marginLeft = 0;
          this.marginTop = (this.bitmapHeight + this.verticalSpacing);
        }
        else if (i == 3)
        {
          this.marginLeft = (this.bitmapWidth + this.horizontalSpacing);
          this.marginTop = (this.bitmapHeight + this.verticalSpacing);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.bitmapWidth, this.bitmapHeight);
        layoutParams.setMargins(this.marginLeft, this.marginTop, 0, 0);
        addView(this.coverViews[i], layoutParams);
        this.coverViews[i].setVisibility(View.VISIBLE);
      }
    }
  }

  public void setGridMode(boolean gridMode)
  {
    this.gridMode = gridMode;
  }

  /**
   * Only stores the value for cells created later. super is not called, so this layout's own alpha
   * stays unchanged and existing cells keep their alpha.
   */
  @Override
  public void setAlpha(float alpha)
  {
    this.alpha = alpha;
  }

  public void setBooksCoveUrl(BookShelfItem shelfItem)
  {
    // The cells are built before the empty check, so they exist even when there is nothing to
    // show. An empty list clears the cells and returns, so no covers from an earlier item stay
    // visible.
    initLayout();
    if (shelfItem.getBookItems().size() < 1)
    {
      for (ImageView coverView : this.coverViews)
        coverView.setImageDrawable(null);
      return;
    }
    this.bookShelfItem = shelfItem;
    loadCovers();
  }

  /**
   * Walks the four cells by index. A cell with a matching book is loaded remotely by QDBookId for
   * the three known types, or gets a local cover for any other type. A cell past the end of the
   * list is cleared.
   */
  private void loadCovers()
  {
      for (int i = 0; ; i++)
      {
          // Stops after the fourth cell, so books past index 3 are never shown.
          if ((i >= 4) || (i > 3))
              return;
          if (this.bookShelfItem.getBookItems().size() > i)
          {
              if (this.bookShelfItem.getBookItems().get(i).Type.equals("qd"))
            {
                // The default cover serves both as the placeholder while loading and as the image
                // on error.
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, this.bookShelfItem.getBookItems().get(i).QDBookId, coverViews[i], R.drawable.defaultcover, R.drawable.defaultcover);
            }
            else if (this.bookShelfItem.getBookItems().get(i).Type.equals("audio"))
            {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, this.bookShelfItem.getBookItems().get(i).QDBookId, coverViews[i], R.drawable.defaultcover, R.drawable.defaultcover);
            }
            else if (this.bookShelfItem.getBookItems().get(i).Type.equals("comic"))
            {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, this.bookShelfItem.getBookItems().get(i).QDBookId, coverViews[i], R.drawable.defaultcover, R.drawable.defaultcover);
            }
            else if (this.gridMode)
            {
                // Books of any other type get a local cover drawable chosen by the current mode.
                coverViews[i].setImageResource(R.drawable.v7_ic_local_bookcover_grid);
            }
            else
            {
                coverViews[i].setImageResource(R.drawable.v7_ic_local_bookcover_list);
            }
          }
          else coverViews[i].setImageDrawable(null);
      }
  }
}
