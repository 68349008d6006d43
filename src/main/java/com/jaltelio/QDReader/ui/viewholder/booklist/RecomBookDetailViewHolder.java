/*
 * Binds one book entry of a recommended book list into a row: cover, name, an
 * author/category/read-count line, the add time, and the recommendation words, with an optional
 * identity badge drawn in front of them. The constructor runs bindViews once, which finds every
 * child view, gives the clickable ones the listener passed in, and loads the badge drawable that
 * bind later needs. bind fills the shared views and tags the clickable views with the bean, so
 * that one listener can tell which book was clicked. It then shows either the creator action row
 * or the ordinary action row, and both rows get their favor and cai state from bindFavorStatus.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.RecomBookDetail;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.CenteredImageSpan;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;

public class RecomBookDetailViewHolder extends BaseViewHolder
{

  private LinearLayout addBookLayout;

  private TextView addBookText;
  private View actionOptionLayout;
  private LinearLayout caiLayout;
  private TextView caiText;

  private LinearLayout creatorFavoredLayout;
  private TextView creatorFavoredText;
  private View creatorActionOption;
  private LinearLayout creatorDeleteLayout;
  private LinearLayout detailLayout;
  private LinearLayout creatorEditLayout;

  private Context context;
  private ImageView coverImage;
  private TextView nameText;
  private TextView typeText;
  private TextView addTimeText;
  private QDCollapsedTextView recomWordsView;
  private ImageView addBookIcon;
  private ImageView caiIcon;
  private ImageView creatorFavoredIcon;
  private ImageView favoredIcon;
  private TextView favoredText;
  private ImageView trollingIcon;
  private TextView trollingText;
  private LinearLayout favoredLayout;
  private LinearLayout trollingLayout;
  private View recomWordsContainer;
  /**
   * One drawable, loaded in bindViews and handed to every badge span this holder builds; each bind
   * calls setBounds on this same object to fit the current identity name.
   */
  private Drawable fansLevelBackground;
  private View lastDivider;

  public RecomBookDetailViewHolder(Context context, View view, View.OnClickListener clickListener)
  {
    super(view);
    // Stored before bindViews because bindViews loads the badge drawable through this context.
    this.context = context;
    bindViews(clickListener);
  }

  /**
   * Looks up each child once from rootView and registers the single shared listener on the
   * clickable views; the listener tells clicks apart by view and by the tag set in tagViews.
   */
  private void bindViews(View.OnClickListener clickListener)
  {
    detailLayout = (LinearLayout)rootView.findViewById(R.id.layoutBookDetail);
    coverImage = (ImageView)rootView.findViewById(R.id.qdivBookCover);
    nameText = (TextView)rootView.findViewById(R.id.tvBookName);
    typeText = (TextView)rootView.findViewById(R.id.tvBookType);
    addTimeText = (TextView)rootView.findViewById(R.id.tvBookAddTime);
    recomWordsView = (QDCollapsedTextView)rootView.findViewById(R.id.etvBookRecomWord);
    recomWordsContainer = rootView.findViewById(R.id.recomWords);

    actionOptionLayout = rootView.findViewById(R.id.layoutActionOption);

    favoredLayout = (LinearLayout)rootView.findViewById(R.id.layoutFavored);
    favoredText = (TextView)rootView.findViewById(R.id.tvFavored);
    favoredIcon = (ImageView)rootView.findViewById(R.id.ivFavored);

    trollingLayout = (LinearLayout)rootView.findViewById(R.id.layoutTrolled);
    trollingText = (TextView)rootView.findViewById(R.id.tvTrolling);
    trollingIcon = (ImageView)rootView.findViewById(R.id.ivTrolling);

    addBookLayout = (LinearLayout)rootView.findViewById(R.id.layoutAddBook);
    addBookText = (TextView)rootView.findViewById(R.id.tvAddBook);
    addBookIcon = (ImageView)rootView.findViewById(R.id.ivAddBook);


    creatorActionOption = rootView.findViewById(R.id.layoutCreatorActionOption);
    creatorFavoredLayout = (LinearLayout)rootView.findViewById(R.id.layoutCreatorFavored);
    creatorFavoredText = (TextView)rootView.findViewById(R.id.tvCreatorFavored);
    creatorFavoredIcon = (ImageView)rootView.findViewById(R.id.ivCreatorFavored);

    caiLayout = (LinearLayout)rootView.findViewById(R.id.lvCai);
    caiText = (TextView)rootView.findViewById(R.id.tvCai);
    caiIcon = (ImageView)rootView.findViewById(R.id.ivCai);

    creatorEditLayout = (LinearLayout)rootView.findViewById(R.id.lvCreatorEdit);
    creatorDeleteLayout = (LinearLayout)rootView.findViewById(R.id.lvCreatorDelete);
    lastDivider = rootView.findViewById(R.id.lastDivide);

    // bind replaces this listener on detailLayout with one that opens the book detail page, so the
    // shared listener sees detail clicks only before the first bind.
    detailLayout.setOnClickListener(clickListener);
    favoredLayout.setOnClickListener(clickListener);
    addBookText.setOnClickListener(clickListener);
    trollingLayout.setOnClickListener(clickListener);
    addBookLayout.setOnClickListener(clickListener);
    caiLayout.setOnClickListener(clickListener);
    creatorFavoredLayout.setOnClickListener(clickListener);
    creatorDeleteLayout.setOnClickListener(clickListener);
    creatorEditLayout.setOnClickListener(clickListener);
    fansLevelBackground = ContextCompat.getDrawable(context, R.drawable.book_fans_level_background);
  }

  /**
   * A null bean changes nothing, and the row keeps whatever it last showed. isLastItem only
   * controls whether the bottom divider is shown.
   */
  public void bind(final RecomBookDetail.BooksBean bean, boolean isCreator, boolean isLastItem)
  {
    if (bean != null)
    {
      // Both branches set the divider's visibility, so a holder that is bound again matches the
      // new item and not the previous one.
      if(isLastItem){
        lastDivider.setVisibility(View.GONE);
      }else{
        lastDivider.setVisibility(View.VISIBLE);
      }

      // The cover is fetched by book id, and the same default cover resource is passed for both
      // fallback images.
      GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bean.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
      nameText.setText(FormatUtils.isBlank(bean.getBookName()) ? "" : bean.getBookName());
      // A blank book name replaces the whole author/category/read-count line with a fixed string,
      // and the name itself is set to empty.
      if(FormatUtils.isBlank(bean.getBookName())){
        typeText.setText(context.getResources().getString(R.string.gaizuopinshilainle));
      }else{
        String authorNameString = buildBookTypeText(bean);
        typeText.setText(authorNameString);
      }

      // A blank edit-time description gives empty text, not the suffix string on its own.
      addTimeText.setText(FormatUtils.isBlank(bean.getBookEditTimeDesc()) ? "" : bean.getBookEditTimeDesc() + context.getString(R.string.tianjia));

      String recommendReason = FormatUtils.isBlank(bean.getBookIntroWords())?"":bean.getBookIntroWords();
      String identityName = FormatUtils.isBlank(bean.getIdentityName())?"":bean.getIdentityName();
      if (FormatUtils.isBlank(recommendReason)){
        recomWordsContainer.setVisibility(View.GONE);
      }else{
        recomWordsContainer.setVisibility(View.VISIBLE);
        // An identity name that is empty, or is the literal text "null" in any letter case, counts
        // as absent, and no badge is drawn.
        boolean showFansLevel = !identityName.equalsIgnoreCase("null") && !TextUtils.isEmpty(identityName);
        if (recommendReason.length() > 0 && showFansLevel)
        {
          // Badge width is the identity text measured at 10dp plus 6dp, which leaves 3dp on each
          // side and matches the 3dp x offset used in draw. Height is fixed at 16dp.
          Paint measurePaint = new Paint();
          measurePaint.setTextSize(DensityUtil.dp2px(10.0F));
          int strWidth = Math.round(measurePaint.measureText(identityName, 0, identityName.length()));
          fansLevelBackground.setBounds(0, 0, DensityUtil.dp2px(6.0F) + strWidth, DensityUtil.dp2px(16.0F));
          // The two spaces after the identity fall outside the span, so they show as a visible gap
          // between the badge and the reason text.
          StringBuilder sb = new StringBuilder(identityName).append("  ").append(recommendReason);
          SpannableString spannable = new SpannableString(sb);
          spannable.setSpan(new CenteredImageSpan(fansLevelBackground)
          {
            // An image span draws only its drawable in place of the characters it covers. This
            // override therefore paints the covered identity text itself, on top of the
            // background, 3dp in and 1dp above the baseline. It changes the color, typeface and
            // size of the Paint it is given.
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
            {
              super.draw(canvas, text, start, end, x, top, y, bottom, paint);
              paint.setColor(ContextCompat.getColor(context, R.color.color_ed424b));
              paint.setTypeface(Typeface.create("normal", 0));
              paint.setTextSize(DensityUtil.dp2px(10.0F));
              canvas.drawText(text.subSequence(start, end).toString(), x + DensityUtil.dp2px(3.0F), y - DensityUtil.dp2px(1.0F), paint);
            }
          }, 0, identityName.length(), 33);
          recomWordsView.setText(spannable);
        }
        else
        {
          // Without an identity, the reason is shown as plain text with no span.
          recomWordsView.setText(recommendReason);
        }
      }
      // Tags are set on every bind, so the shared click listener always reads the bean currently
      // shown in this row.
      tagViews(bean);

      // The creator branch disables the favor and cai controls and then shows the creator row. The
      // non-creator branch does not call setEnabled(true) on these views.
      if (isCreator){
        creatorFavoredText.setEnabled(false);
        creatorFavoredIcon.setEnabled(false);
        caiLayout.setEnabled(false);
        caiText.setEnabled(false);
        creatorFavoredLayout.setEnabled(false);
        caiLayout.setEnabled(false);
        bindCreatorOptions(bean);
      }else{
        bindActionOptions(bean);
      }

      // The anonymous listener captures the final bean, so a click opens the detail page for the
      // book bound most recently.
      detailLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          ShowBookDetailItem item = new ShowBookDetailItem(bean.getBookId());
          QDBookDetailActivity.start(context, item);
        }
      });
    }
  }

  /**
   * Shows the ordinary row and hides the creator row. Passing isCreator false makes a zero count
   * show a label string instead of "0".
   */
  private void bindActionOptions(RecomBookDetail.BooksBean bean)
  {
    actionOptionLayout.setVisibility(View.VISIBLE);
    creatorActionOption.setVisibility(View.GONE);
    bindFavorStatus(bean, favoredText, trollingText, favoredIcon, trollingIcon, false);

    // On the shelf, the add control shows a check icon, is disabled, and uses the gray color. Its
    // text depends only on whether the book is offline.
    if (isOnShelf(bean.getBookId()))
    {
      addBookIcon.setImageResource(R.drawable.v7_ic_gou_14_huise);
      addBookText.setText(context.getResources().getString(!bean.getIsOffLine() ? R.string.yizaishujia : R.string.yixiajia));
      addBookText.setTextColor(ContextCompat.getColor(context,R.color.color_a3abb8));
      addBookText.setEnabled(false);
    }
    else
    {
      // Not on the shelf, the control can be used only when the book is not offline. An offline
      // book gets the same disabled gray look as a shelved one.
      addBookIcon.setImageResource(R.drawable.v7_ic_tianjia_14_huise);
      addBookText.setText(context.getResources().getString(!bean.getIsOffLine() ? R.string.jiaru_shujia : R.string.yixiajia));
      addBookText.setTextColor(ContextCompat.getColor(context,
          (!bean.getIsOffLine()) ? R.color.color_838a96 : R.color.color_a3abb8));
      addBookText.setEnabled(!bean.getIsOffLine());
    }
  }

  /**
   * The creator row reuses bindFavorStatus with its own views and with isCreator true, so zero
   * counts show as "0".
   */
  private void bindCreatorOptions(RecomBookDetail.BooksBean bean){
    actionOptionLayout.setVisibility(View.GONE);
    creatorActionOption.setVisibility(View.VISIBLE);
    bindFavorStatus(bean, creatorFavoredText, caiText, creatorFavoredIcon, caiIcon, true);
  }

  /**
   * The parameters favoredText, caiText, favoredIcon and trollingIcon hide the fields with the
   * same names. Inside this method those names always mean the views passed in, which lets one
   * body serve both rows.
   */
  private void bindFavorStatus(RecomBookDetail.BooksBean bean,TextView favoredText, TextView caiText, ImageView favoredIcon,
                               ImageView trollingIcon, boolean isCreator)
  {
    if (bean.getIsSelftFavored())
    {
      favoredText.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
      favoredIcon.setImageResource(R.drawable.v7_ic_zan_14_hongse);
    }
    else
    {
      favoredText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
      favoredIcon.setImageResource(R.drawable.v7_ic_zan_14_huise);
    }
    // The favor count is shown unformatted and without a cap. For example, 15000 shows as "15000".
    if (bean.getBeFavoredCount() != 0L)
    {
      favoredText.setText(bean.getBeFavoredCount() + "");
    } else
    {
      favoredText.setText(isCreator ? "0":context.getResources().getString(R.string.zan_one));
    }


    if (bean.getHasDisliked())
    {
      caiText.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
      trollingIcon.setImageResource(R.drawable.v7_ic_cai_14_hongse);
    }
    else
    {
      caiText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
      trollingIcon.setImageResource(R.drawable.v7_ic_cai_14_huise);
    }
    // The dislike count is capped at 9999. For example, 12345 shows "9999", while 42 shows "42".
    if (bean.getDislikedCount() != 0)
    {
      int dislikedCount = bean.getDislikedCount();
      caiText.setText(dislikedCount > 9999 ? 9999 + "" : dislikedCount + "");
    } else
    {
      caiText.setText(isCreator ? "0":context.getString(R.string.cai));
    }
  }
  /**
   * detailLayout is tagged with the book id, a long, and every other clickable view with the whole
   * bean, so the listener has to read each tag as the right type.
   */
  private void tagViews(RecomBookDetail.BooksBean bean){
    detailLayout.setTag(bean.getBookId());
    favoredLayout.setTag(bean);
    addBookText.setTag(bean);
    trollingLayout.setTag(bean);

    creatorFavoredLayout.setTag(bean);
    creatorDeleteLayout.setTag(bean);
    creatorEditLayout.setTag(bean);
    caiLayout.setTag(bean);
  }
  /**
   * Asks the shelf manager singleton on every bind, so binding the row again reflects books added
   * or removed in the meantime.
   */
  private boolean isOnShelf(long bookId)
  {
    return BookShelfManager.getInstance().isInShelf(bookId);
  }

  /**
   * A negative read count returns an empty string, which leaves the type line blank. Otherwise the
   * author, the category and the formatted count are put into the template string, in that order.
   */
  private String buildBookTypeText(RecomBookDetail.BooksBean bean)
  {
    long readCount = bean.getBssReadTotal();
    String typeText = "";
    if (readCount >= 0){
      typeText = String.format(context.getString(R.string.shudanbooktype),
                        new Object[] { bean.getBookAuthor(), bean.getCategoryName(),NumberFormatUtil.formatCount(readCount) });
    }
    return typeText;
  }


}
