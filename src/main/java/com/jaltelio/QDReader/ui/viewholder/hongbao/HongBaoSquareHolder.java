/*
 * Shows one recommended book from a red-packet ad item: cover, type icon, author and category, a
 * trimmed description, the sent amount and the sender, plus a button that either adds the book to
 * the shelf or opens it. bindItem copies the book id, name, author, type and sender id into
 * fields. The click handlers read those fields later to open the book or its detail page, run the
 * shelf action, or open the recommendation list. Book type 2 is treated as a comic, 3 as audio and
 * anything else as a text book, in cover loading, shelf adding, opening and detail.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.RecommendRedpacketListActivity;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;
import com.jaltelio.QDReader.util.TextEllipsizeUtil;

import java.text.DecimalFormat;

public class HongBaoSquareHolder extends HongBaoBaseHolder
  implements View.OnClickListener
{
  private String author;
  private TextView buttonView;
  private long senderId;
  private QDCollapsedTextView descView;
  private long bookId;
  private String bookName;
  private long bookType;
  private boolean inShelf;
  private View titleLayout;
  private TextView senderView;
  private TextView nameView;
  private ImageView typeIcon;
  private ImageView cover;
  private TextView infoView;
  private TextView amountView;
  /**
   * Groups thousands with no decimals, so 12345 becomes 12,345 in a locale that uses comma
   * grouping.
   */
  private DecimalFormat amountFormat = new DecimalFormat(",##0");
  private int screenWidth;

  public HongBaoSquareHolder(View view)
  {
    super(view);
    // This reads context, which the base constructor sets only when the root view is non-null.
    this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
  }

  private void addToShelf()
  {
    // Does nothing when the book is already shelved or has no positive id.
    if ((!this.inShelf) && (this.bookId > 0L))
    {
      BookItem bookItem = new BookItem();
      bookItem.QDBookId = this.bookId;
      bookItem.BookName = this.bookName;
      bookItem.Author = this.author;
      // Text books keep the BookItem's default Type and CategoryId, and only audio books also
      // carry the current user id.
      if (this.bookType == 2L)
      {
        bookItem.Type = "comic";
        bookItem.CategoryId = 0;
      }
      else if (this.bookType == 3L)
      {
        bookItem.Type = "audio";
        bookItem.CategoryId = 0;
        bookItem.QDUserId = QDUserManager.getInstance().getUserId();
      }
      // The button switches to the read label only when the shelf manager reports success, while
      // the tracking event below is sent either way.
      if (BookShelfManager.getInstance().addBook(bookItem, false))
      {
        this.inShelf = true;
        updateButton();
      }
      UedasUidLoader.track("qd_C243", false, new IdNamePair(20161017, String.valueOf(this.bookId)));
    }
  }

  private void openBook()
  {
    // A non-positive id goes to openLostBook instead; the BaseActivity casts here need the view's
    // context to be a BaseActivity, or they throw ClassCastException.
    if (this.bookId > 0L)
    {
      if (this.bookType == 2L)
      {
        ComicHelper.getInstance().openComic(this.context, String.valueOf(this.bookId));
      }
      else if (this.bookType == 3L)
      {
        AudioPlayActivity.start(this.context, this.bookId, 0L);
      }
      else
      {
        Intent intent = new Intent();
        // Text books go to the reader with the id under the QDBookId extra.
        intent.putExtra("QDBookId", this.bookId);
        ((BaseActivity)this.context).startReaderActivity(intent);
      }
    }
    else
    {
      ((BaseActivity)this.context).openLostBook(this.bookId);
    }
  }

  private void openDetail()
  {
    // Non-positive ids do nothing here, and the tracking event is sent only after a detail page is
    // opened.
    if (this.bookId > 0L)
    {
      if (this.bookType == 2L)
      {
        DalsaTorDetailActivity.start(this.context, String.valueOf(this.bookId));
      }
      else if (this.bookType == 3L)
      {
        QDAudioDetailActivity.start(this.context, this.bookId);
      }
      else
      {
        ShowBookDetailItem detailItem = new ShowBookDetailItem(this.bookId);
        ((BaseActivity)this.context).openBookDetail(detailItem);
      }
      UedasUidLoader.track("qd_C242", false, new IdNamePair(20161017, String.valueOf(this.bookId)));
    }
  }

  private void onSenderClick()
  {
    // Only records a tracking event, and only when the bound item has a positive sender id.
    if (this.senderId <= 0L)
      return;
    UedasUidLoader.track("qd_C241", false, new IdNamePair(20161017, String.valueOf(this.bookId)));
  }

  private void updateButton()
  {
    // Shelved books get the R.string.lijiyuedu label; others get an enlarged plus sign followed by
    // the R.string.main_shujia text, rendered through Html.fromHtml.
    if (this.inShelf)
      this.buttonView.setText(getString(R.string.lijiyuedu));
    else
      this.buttonView.setText(Html.fromHtml(String.format("<big>+</big> %1$s", new Object[] { getString(R.string.main_shujia) })));
  }

  @Override
  public void bindItem(HourHongBaoBaseItem item)
  {
    // Null items and other item types are ignored, which leaves the views and fields as previously
    // bound.
    if (item != null && item instanceof HourHongBaoSquareAdItem)
    {
      int index = item.getIndex();
      // 8 and 0 are View.GONE and View.VISIBLE, so only the item at index 0 shows the section
      // title above it.
      byte titleVisibility = 8;
      if (index == 0)
        titleVisibility = 0;
      this.titleLayout.setVisibility(titleVisibility);
      this.bookType = item.getBookType();
      if (this.bookType == 2L)
      {
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, item.getBookId(), this.cover, R.drawable.defaultcover, R.drawable.defaultcover);
        this.typeIcon.setVisibility(View.VISIBLE);
        this.typeIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
      }                    /* 显示有声书的图标 */
      else if (this.bookType == 3L)
      {
        this.typeIcon.setVisibility(View.VISIBLE);
        this.typeIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, item.getBookId(), this.cover, R.drawable.defaultcover, R.drawable.defaultcover);

      }else
      {
        this.typeIcon.setVisibility(View.GONE);
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.getBookId(), this.cover, R.drawable.defaultcover, R.drawable.defaultcover);
      }

      // These fields are what the later click handlers read, so they always describe the most
      // recently bound item.
      this.bookId = item.getBookId();
      this.bookName = item.getBookName();
      this.author = item.getBookAuthor();
      this.nameView.setText(item.getBookName());
      // Info shows the author alone, or author and category joined by a middle dot when the
      // category is not blank.
      if (FormatUtils.isBlank(((HourHongBaoSquareAdItem)item).getBookCategory()))
        this.infoView.setText(item.getBookAuthor());
      else
        this.infoView.setText(item.getBookAuthor() + "·" + ((HourHongBaoSquareAdItem)item).getBookCategory());
      // When the description is null, the view keeps the previous item's text.
      if (item.getQdBookDescription() != null)
      {
        // Literal br and b tags, &nbsp; and newlines are stripped; for example "Line one<br>\nLine
        // <b>two</b>" becomes "Line oneLine two".
        String description = item.getQdBookDescription().replaceAll("<br>", "").replaceAll("\\n", "")
            .replaceAll("&nbsp;", "").replaceAll("<b>", "").replaceAll("</b>", "");
        this.descView.setText(description);
      }
      String amountText = String.format(getString(R.string.fahongbao_tuijian), new Object[] { this.amountFormat.format(((HourHongBaoSquareAdItem)item).getSendAmount()) });
      // The amount is measured as plain text after the HTML is parsed, so markup in the string
      // resource does not count toward the width.
      float amountWidth = this.amountView.getPaint().measureText(Html.fromHtml(amountText).toString());
      this.amountView.setText(Html.fromHtml(amountText));
      // Width left for the sender name beside the amount text
      int availableWidth = this.screenWidth - DensityUtil.dp2px(120.0F) - (int)amountWidth;
      // For example, a 1080px screen, dp2px(120) of 360 and an amount 300px wide leave 420px, and
      // the sender name is ellipsized to fit; when nothing is left, the name is set in full.
      if (availableWidth > 0)
        this.senderView.setText(TextEllipsizeUtil.getInstance().ellipsize(availableWidth, ((HourHongBaoSquareAdItem)item).getSenderName(), this.senderView));
      else
        this.senderView.setText(((HourHongBaoSquareAdItem)item).getSenderName());
      this.senderId = ((HourHongBaoSquareAdItem)item).getSenderId();
      // Shelf state is read again on every bind, and updateButton picks the label from it.
      this.inShelf = BookShelfManager.getInstance().isInShelf(item.getBookId());
      updateButton();
    }
  }

  @Override
  protected void bindViews()
  {
    this.titleLayout = this.rootView.findViewById(R.id.layoutTitle);
    TextView titleView = (TextView)this.rootView.findViewById(R.id.tvTitle);
    titleView.setText(getString(R.string.hongbaozuopintuijian));
    TextViewUtil.applyBoldFont(titleView);
    this.cover = ((ImageView)this.rootView.findViewById(R.id.ivBookCover));
    this.nameView = ((TextView)this.rootView.findViewById(R.id.tvBookName));
    this.infoView = ((TextView)this.rootView.findViewById(R.id.tvBookInfo));
    this.senderView = ((TextView)this.rootView.findViewById(R.id.tvSender));
    this.amountView = ((TextView)this.rootView.findViewById(R.id.tvSendAmount));
    this.buttonView = ((TextView)this.rootView.findViewById(R.id.tvButton));
    this.descView = ((QDCollapsedTextView)this.rootView.findViewById(R.id.tvBookDescrible));
    this.typeIcon = ((ImageView)this.rootView.findViewById(R.id.imgBookType));
    // Several views share this holder as their listener, and onClick tells them apart by view id.
    this.senderView.setOnClickListener(this);
    this.amountView.setOnClickListener(this);
    this.rootView.findViewById(R.id.layoutRoot).setOnClickListener(this);
    this.rootView.findViewById(R.id.vRightBtn).setOnClickListener(this);
    this.rootView.findViewById(R.id.tvMore).setOnClickListener(this);
    this.descView.setCollapseEnabled(true);

    this.rootView.findViewById(R.id.tvBookDescrible).setOnClickListener(this);
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      break;

    case R.id.vRightBtn:
      // Once the book is shelved the right button opens it; before that, a tap adds it to the
      // shelf.
      if (this.inShelf)
      {
        openBook();
        return;
      }
      addToShelf();
      return;

    case R.id.tvSender:
      onSenderClick();
      return;

    // Tapping the card or its description both open the detail page.
    case R.id.layoutRoot:
    case R.id.tvBookDescrible:
      openDetail();
      return;

    case R.id.tvMore:
      // Opens the full recommendation list from the view's context.
      this.context.startActivity(new Intent(this.context, RecommendRedpacketListActivity.class));
      return;
    }
  }
}
