/*
 * Renders a book-store card with one featured classic and a list of candidate books that users
 * vote on. bindContent fills the featured book from dynamicItem.currentClassicsItem. It then
 * rebuilds one inflated row per NextClassicsItems entry, showing each vote count and its share of
 * the total as a progress bar. A tap on a vote button goes through onVoteClick, which checks the
 * host activity and the card's HasVoted flag before sendVote posts to the server. On success the
 * local items are updated and bindContent runs again, so every row shows the voted state.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.BookStoreNextClassicsItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.adapter.DynamicAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookStoreClassicsViewHolder extends BookStoreBaseViewHolder {
    private TextView titleText;
    private GroupLayout containerLayout;
    private DynamicAdapter listAdapter;
    /**
     * Sum of all candidates' Vote values from the last bindContent; the vote success callback
     * reuses it for its quick progress update.
     */
    private int totalVotes;
    private ImageView coverImage;
    private TextView nameText;
    private TextView tagText;
    private TextView infoText;
    private LinearLayout bookItemLayout;
    private RelativeLayout titleLayout;

    public BookStoreClassicsViewHolder(DynamicAdapter listAdapter, View itemView, String source) {
        super(itemView, source);
        this.listAdapter = listAdapter;
        titleLayout = itemView.findViewById(R.id.titleLayout);
        containerLayout = itemView.findViewById(R.id.containerLayout);
        bookItemLayout = itemView.findViewById(R.id.book_item);
        coverImage = itemView.findViewById(R.id.ivBookCover);
        nameText = itemView.findViewById(R.id.tvBookName);
        tagText = itemView.findViewById(R.id.tvBookTag);
        infoText = itemView.findViewById(R.id.tvBookInfo);
        titleText = itemView.findViewById(R.id.tvTitle);

        // getItem reads dynamicItem when it is called, so it follows whatever item is currently
        // bound; it returns null while NextClassicsItems is null.
        containerLayout.setAdapter(new GroupAdapter() {

            @Override
            public Object getItem(int position) {
                return getBook(position);
            }

            public BookStoreItem getBook(int position) {
                return dynamicItem.NextClassicsItems == null ? null :
                        dynamicItem.NextClassicsItems.get(position).Book;
            }
        });
    }

    @Override
    public void bindContent(int position) {
        // Nothing to draw after reset or before bind.
        if (dynamicItem == null) {
            return;
        }

        titleText.setText(!TextUtils.isEmpty(dynamicItem.Title) ? dynamicItem.Title : "");
        TextViewUtil.applyBoldFont(titleText);

        final BookStoreItem currentClassicsItem = dynamicItem.currentClassicsItem;
        if (currentClassicsItem != null) {
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, currentClassicsItem.BookId, coverImage,
                    R.drawable.defaultcover, R.drawable.defaultcover);
            nameText.setText(TextUtils.isEmpty(currentClassicsItem.BookName) ? "" : currentClassicsItem.BookName);
            // Builds author·category·status·words, putting a dot only between non-empty parts; the
            // word count is always appended. Example: no author, category Fantasy and an empty
            // status give Fantasy· followed by the formatted count.
            StringBuffer stringBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(currentClassicsItem.AuthorName)) {
                stringBuffer.append(currentClassicsItem.AuthorName);
            }

            if (!TextUtils.isEmpty(currentClassicsItem.CategoryName)) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("·");
                }
                stringBuffer.append(currentClassicsItem.CategoryName);
            }

            if (!TextUtils.isEmpty(currentClassicsItem.BookStatus)) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("·");
                }
                stringBuffer.append(currentClassicsItem.BookStatus);
            }

            if (stringBuffer.length() > 0) {
                stringBuffer.append("·");
            }
            stringBuffer.append(DateFormatUtil.formatCount(currentClassicsItem.WordsCount));
            tagText.setText(stringBuffer.toString());
            infoText.setText(TextUtils.isEmpty(currentClassicsItem.Description) ? "" : currentClassicsItem.Description);
        }

        final ArrayList<BookStoreNextClassicsItem> itemList = dynamicItem.NextClassicsItems;
        if (itemList != null && itemList.size() > 0) {
            // Clears the previous rows first, so rebinding the card, for instance after a vote,
            // does not stack duplicate rows.
            containerLayout.removeAllViews();

            // First pass only: it sums the votes and notes whether any candidate has IfVoted == 1,
            // because each row's button style and percentage depend on the whole list.
            totalVotes = 0;
            int hasVote = 0;
            for (BookStoreNextClassicsItem item : itemList) {
                totalVotes += item.Vote;
                if (item.IfVoted == 1) {
                    hasVote = 1;
                }
            }

            for (int i = 0; i < itemList.size(); i++) {
                final View classicsItem = inflater.inflate(R.layout.item_book_classics, null);
                TextView name = classicsItem.findViewById(R.id.tvBookName);
                TextView tag = classicsItem.findViewById(R.id.tvTag);
                TextView voteCount = classicsItem.findViewById(R.id.tvVoteCount);
                ProgressBar progressBar = classicsItem.findViewById(R.id.pb_classics_pk);
                RelativeLayout voteLayout = classicsItem.findViewById(R.id.voteLayout);
                ImageView voteIcon = classicsItem.findViewById(R.id.ivVote);

                final BookStoreNextClassicsItem classicsItem2 = itemList.get(i);
                final BookStoreItem classicsBook = classicsItem2.Book;
                if (classicsBook != null) {
                    // Pos and SiteId are written into the book object itself, recording its slot
                    // in this list and the card's site.
                    classicsBook.Pos = i;
                    classicsBook.SiteId = dynamicItem.SiteId;
                    name.setText(TextUtils.isEmpty(classicsBook.BookName) ? "" : classicsBook.BookName);

                    StringBuffer stringBuffer = new StringBuffer();
                    if (!TextUtils.isEmpty(classicsBook.CategoryName)) {
                        stringBuffer.append(classicsBook.CategoryName);

                    }

                    if (!TextUtils.isEmpty(classicsBook.BookStatus)) {
                        if (stringBuffer.length() > 0) {
                            stringBuffer.append("·");
                        }
                        stringBuffer.append(classicsBook.BookStatus);
                    }

                    if (stringBuffer.length() > 0) {
                        stringBuffer.append("·");
                    }
                    stringBuffer.append(DateFormatUtil.formatCount(classicsBook.WordsCount));
                    tag.setText(stringBuffer.toString());
                }

                // Once any candidate is voted, every vote button is disabled and only the voted
                // one is highlighted; otherwise all stay red and clickable.
                if (hasVote != 0) {
                    if (classicsItem2.IfVoted == 1) {
                        voteLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_color_fceded_radius_3));
                        voteIcon.setImageResource(R.drawable.v7_ic_zanhou_hongse);
                    } else {
                        voteLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_color_e6ebf2_radius_3));
                        voteIcon.setImageResource(R.drawable.v7_ic_zan2_huise);
                    }
                    voteLayout.setEnabled(false);
                } else {
                    voteLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_color_ed424b_radius_3));
                    voteIcon.setImageResource(R.drawable.v7_ic_zan_baise);
                    voteLayout.setEnabled(true);
                }
                voteCount.setText(String.valueOf(classicsItem2.Vote));
                progressBar.setMax(100);
                // Integer percentage of the total. Votes 3 and 1 give 3*100/4 = 75 and 1*100/4 =
                // 25. With no votes at all the bar is 0 instead of dividing by zero.
                progressBar.setProgress(totalVotes == 0 ? 0 : classicsItem2.Vote * 100 / totalVotes);

                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (classicsItem2 != null && classicsItem2.Book != null) {
                            ShowBookDetailItem book = new ShowBookDetailItem(classicsItem2.Book);
                            QDBookDetailActivity.start(context, book);
                        }
                    }
                });

                // Copied into a final local so each listener keeps its own row index.
                final int voteIndex = i;
                voteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onVoteClick(context, classicsItem2, voteIndex);
                    }
                });
                containerLayout.addView(classicsItem);
            }
        }

        // Reads currentClassicsItem when clicked, so it opens the book bound at that moment.
        bookItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookStoreItem current = dynamicItem.currentClassicsItem;
                if (current != null) {
                    ShowBookDetailItem book = new ShowBookDetailItem(current);
                    QDBookDetailActivity.start(context, book);
                }
            }
        });
    }

    /**
     * When the host is a BaseActivity and isRefreshing() returns false, the reward dialog is shown
     * and no vote is sent. Otherwise a vote is sent only while the card's HasVoted is not 1. The
     * source is the adapter's page type, or 0 when there is no adapter.
     */
    private void onVoteClick(final Context context, final BookStoreNextClassicsItem item, int index) {
        if (context instanceof BaseActivity) {
            if (!((BaseActivity) context).isRefreshing()) {
                ((BaseActivity) context).showRewardDialog();
                return;
            }
        }

        if (dynamicItem.HasVoted != 1) {
            BookStoreItem book = item.Book;
            if (item != null && book != null) {
                int sourceType = 0;
                if (listAdapter != null) {
                    sourceType = listAdapter.getPageType();
                }
                sendVote(context, book.BookId, sourceType, index);
            }
        }
    }

    /**
     * Each vote builds a fresh client with caching off and posts sId and bookId, using the
     * context's string form as the request tag.
     */
    private void sendVote(final Context context, long bookId, int sourceType, final int voteIndex) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setCacheEnabled(false).build();
        ContentValues values = new ContentValues();
        values.put("sId", sourceType);
        values.put("bookId", bookId);
        httpClient.enqueuePost(context.toString(), Urls.getDoFreeClassicsVoteUrl(), values,
                new ResponseListener() {
                    @Override
                    public void onFailure(QDHttpResp resp) {
                        // A failure only shows the error message; the local vote state is
                        // untouched.
                        QDToast.show(context, resp.getErrorMessage(), false);
                    }

                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        JSONObject resJson = resp.toJson();
                        if (resJson != null) {
                            // A missing Result reads as -1 and counts as a failure, which shows
                            // the Message field; a null JSON body does nothing.
                            int ret = resJson.optInt("Result", -1);
                            if (ret == 0) {
                                // 点赞成功
                                try {
                                    ArrayList<BookStoreNextClassicsItem> itemList = dynamicItem.NextClassicsItems;
                                    if (itemList != null) {
                                        BookStoreNextClassicsItem item = itemList.get(voteIndex);
                                        if (item != null) {
                                            item.Vote += 1;
                                            item.IfVoted = 1;
                                            // Setting HasVoted makes later onVoteClick calls send
                                            // nothing for this card.
                                            dynamicItem.HasVoted = 1;
                                            // 修改对应pk进度
                                            View childView = containerLayout.getChildAt(voteIndex);
                                            ProgressBar progressBar = childView.findViewById(R.id.pb_classics_pk);
                                            // Uses the total from before this vote, and
                                            // bindContent below then recounts and redraws every
                                            // row. Example: with votes 3 and 1, voting for the
                                            // first gives 4*100/4 = 100 here, then 4*100/5 = 80
                                            // after the rebind.
                                            progressBar.setProgress(totalVotes == 0 ? 0 : item.Vote * 100 / totalVotes);

                                            QDToast.show(context,
                                                    context.getResources().getString(R.string.toupiaochenggong), 0);

                                            // 修改投票状态
                                            bindContent(voteIndex);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any error while updating, such as a stale index or a missing
                                    // child view, is logged, and the card keeps its old look.
                                    Logger.exception(e);
                                }
                            } else {
                                QDToast.show(context, resJson.optString("Message"), false);
                            }
                        }
                    }
                });
    }
}
