/*
 * Shows a feed of recommended books with ad cards mixed in, using one row layout and one holder
 * class for both. setItems loads the book rows and sends one tracking event that lists their
 * AlgInfo and BookId pairs. insertAds removes earlier ad rows, inserts placeholder rows of Type 1
 * at the requested positions and stores each ad's JSON in adJsonMap, keyed by the placeholder's
 * hashCode. Binding branches on Type: book rows are wired to itemClickListener (detail page,
 * reader, "more" popup), and ad rows to adClickListener, which sends the tagged URL to
 * DeepLinkRouter. The popup's dislike entry sends a request and removes the row on success.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.DailyReadingManager;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.DailyReadingItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.viewholder.BookInfoViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyReadingAdapter extends BaseRecyclerAdapter {
    private BaseActivity activity;
    /**
     * The constructor seeds this with one empty DailyReadingItem so the list has a row before
     * setItems runs. How that row binds depends on the Type and isReal values it starts with,
     * which are not set here.
     */
    private ArrayList<DailyReadingItem> items;
    /**
     * Maps the hashCode of a placeholder ad row to that ad's JSON. Binding looks the ad up the
     * same way, so a row's entry is found only while that row object's hashCode stays the same.
     */
    private SparseArray<JSONObject> adJsonMap;
    private AutoTrackerPopupWindow morePopup;

    @Override
    public Object getItem(int i) {
        return getListItem(i);
    }

    public DailyReadingAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        items = new ArrayList<>();
        DailyReadingItem readingItem = new DailyReadingItem();
        items.add(readingItem);
    }

    /**
     * Replaces the contents, including the seed row. A null r leaves the list empty. Nothing here
     * notifies the view.
     */
    public void setItems(ArrayList<DailyReadingItem> r) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (r != null) {
            items.addAll(r);
        }

        // For each item with a non-empty AlgInfo, appends "AlgInfo|BookId-". For example, items
        // (A, 1) and (B, 2) give "A|1-B|2-". The trailing dash is cut below, giving "A|1-B|2".
        StringBuilder sbAlgInfo = new StringBuilder();
        if (r != null) {
            for (int i = 0; i < r.size(); i++) {
                DailyReadingItem item = r.get(i);
                if (item != null && !TextUtils.isEmpty(item.AlgInfo)) {
                    sbAlgInfo.append(item.AlgInfo);
                    sbAlgInfo.append("|");
                    sbAlgInfo.append(item.BookId);
                    sbAlgInfo.append("-");
                }
            }
        }

        String algInfo = sbAlgInfo.toString();

        // If no item had AlgInfo, the string is empty and no tracking event is sent.
        if (!TextUtils.isEmpty(algInfo)) {
            algInfo = algInfo.substring(0, algInfo.length() - 1);
            UedasUidLoader.track("qd_T_01",
                    false,
                    new IdNamePair(20161024, algInfo),
                    new IdNamePair(20162009, "recommend")
            );
        }
    }

    public void insertAds(SparseArray<JSONObject> data) {
        // Keys in data are target positions in items and values are the ad JSON. Nothing happens
        // when data is empty.
        if (items != null && data.size() > 0) {
            if (adJsonMap == null) {
                adJsonMap = new SparseArray<>();
            } else {
                adJsonMap.clear();
            }

            // Removes every existing Type 1 row first, and the map was cleared above, so repeated
            // calls replace the ads instead of stacking them.
            Iterator<DailyReadingItem> ite = items.iterator();
            while(ite.hasNext()) {
                DailyReadingItem item = ite.next();
                if (item.Type == 1) {
                    ite.remove();
                }
            }

            // A SparseArray iterates in ascending key order, and each insert shifts the later
            // rows, so each key is a position in the list as it stands after the earlier ads. For
            // example, with 6 books and keys 2 and 5, the first ad goes to index 2 (7 rows), then
            // the second to index 5. A key of 0, a negative key or a key past the end appends the
            // ad at the end.
            for (int i = 0; i < data.size(); i++) {
                try {
                    JSONObject ad = data.valueAt(i);
                    int position = data.keyAt(i);
                    DailyReadingItem item = new DailyReadingItem();
                    item.Type = 1;
                    if (position > 0 && position <= items.size()) {
                        items.add(position, item);
                        adJsonMap.put(item.hashCode(), ad);
                        UedasUidLoader.track("qd_P_guanggaocard", false);
                    } else {
                        adJsonMap.put(item.hashCode(), ad);
                        items.add(item);
                        UedasUidLoader.track("qd_P_guanggaocard", false);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }

            // A single full refresh after all inserts, instead of one per ad.
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Any position at or past the end reads as type 0.
        if (position < items.size()) {
            return items.get(position).Type;
        }

        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Every row type uses this layout and BookInfoViewHolder. Binding switches child views on
        // and off for book rows and ad rows.
        View view = inflater.inflate(R.layout.dailyreading_item_new, parent, false);
        BookInfoViewHolder holder = new BookInfoViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder v, int position) {
        BookInfoViewHolder holder = (BookInfoViewHolder) v;
        int type = getContentItemViewType(position);
        if (type == 0) {
            final DailyReadingItem dailyItem  = items.get(position);
            if (dailyItem != null) {
                // Stores the bound position on the item itself. This runs on every bind, so the
                // value follows the row's latest position.
                dailyItem.Pos = position;

                // A row whose isReal is false is drawn as a blank card. Its content views are set
                // INVISIBLE so they keep their space, and the date and guess text are GONE.
                if (!dailyItem.isReal) {
                    holder.tabLayout.setVisibility(View.INVISIBLE);
                    holder.bottomLayout.setVisibility(View.INVISIBLE);
                    holder.recommendLayout.setVisibility(View.INVISIBLE);
                    holder.bookNameText.setVisibility(View.INVISIBLE);
                    holder.authorNameText.setVisibility(View.INVISIBLE);
                    holder.bookDescText.setVisibility(View.INVISIBLE);
                    holder.dateLayout.setVisibility(View.GONE);
                    holder.guessYouLikeText.setVisibility(View.GONE);
                } else {
                    holder.tabLayout.setVisibility(View.VISIBLE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.recommendLayout.setVisibility(View.VISIBLE);
                    holder.bookNameText.setVisibility(View.VISIBLE);
                    holder.authorNameText.setVisibility(View.VISIBLE);
                    holder.bookDescText.setVisibility(View.VISIBLE);
                    holder.dateLayout.setVisibility(View.GONE);
                    holder.adLabelImage.setVisibility(View.GONE);

                    // Only the first row gets the top gap. The last row shows noDataView in place
                    // of the bottom gap.
                    if (position == 0) {
                        holder.topGapView.setVisibility(View.VISIBLE);
                    } else {
                        holder.topGapView.setVisibility(View.GONE);
                    }

                    if (position == getContentItemCount() - 1) {
                        holder.noDataView.setVisibility(View.VISIBLE);
                        holder.bottomGapView.setVisibility(View.GONE);
                    } else {
                        holder.noDataView.setVisibility(View.GONE);
                        holder.bottomGapView.setVisibility(View.VISIBLE);
                    }

                    String bookCoverUrl = Urls.getCoverImageUrlDefault(dailyItem.BookId);
                    // An empty or null cover URL uses the default cover. Otherwise Glide loads the
                    // URL, with the same drawable as placeholder and error image.
                    if ("".equals(bookCoverUrl) || bookCoverUrl == null) {
                        holder.bookIconImage.setImageResource(R.drawable.defaultcover);
                    } else {
                        GlideLoaderUtil.loadWithPlaceholder(holder.bookIconImage, Urls.getCoverImageUrlDefault(dailyItem.BookId), R.drawable.defaultcover, R.drawable.defaultcover);
                    }
                    holder.bookNameText.setText(dailyItem.BookName);

                    String bookStatusCount = dailyItem.AuthorName + " · " + dailyItem.BookStatus + " · " + dailyItem.WordCount;

                    holder.authorNameText.setText(bookStatusCount);

                    holder.tab1Text.setText(dailyItem.CategoryName);
                    holder.tab2Text.setText(dailyItem.SubCategoryName);

                    // Tabs 3 to 5 are hidden first and then shown for up to three AuthorTags. This
                    // reset matters because holders are recycled. For example, two tags show tab3
                    // and tab4 and leave tab5 hidden.
                    holder.tab3Text.setVisibility(View.GONE);
                    holder.tab4Text.setVisibility(View.GONE);
                    holder.tab5Text.setVisibility(View.GONE);

                    if (dailyItem.AuthorTags != null) {
                        if (dailyItem.AuthorTags.length >= 1) {
                            holder.tab3Text.setVisibility(View.VISIBLE);
                            holder.tab3Text.setText(dailyItem.AuthorTags[0]);
                        }

                        if (dailyItem.AuthorTags.length >= 2) {
                            holder.tab4Text.setVisibility(View.VISIBLE);
                            holder.tab4Text.setText(dailyItem.AuthorTags[1]);
                        }

                        if (dailyItem.AuthorTags.length >= 3) {
                            holder.tab5Text.setVisibility(View.VISIBLE);
                            holder.tab5Text.setText(dailyItem.AuthorTags[2]);
                        }
                    }

                    // Honor counts as absent when it is empty or is the literal text "null".
                    if (TextUtils.isEmpty(dailyItem.Honor) || "null".equals(dailyItem.Honor)) {
                        holder.recommendLayout.setVisibility(View.GONE);
                    } else {
                        TextViewUtil.applyRegularFont(holder.recommendText, 1);
                        holder.recommendLayout.setVisibility(View.VISIBLE);
                        holder.recommendText.setText(dailyItem.Honor);
                    }
                    holder.bookDescText.setLineSpacing(0, 1.15f);
                    holder.bookDescText.setText(dailyItem.Description);

                    // With recommendStyle 0, the corner label is shown and the more button is
                    // hidden, and the guess text appears on every row except the last. Any other
                    // style shows the more button instead.
                    if (dailyItem.recommendStyle == 0) {
                        holder.adLabelImage.setVisibility(View.VISIBLE);
                        holder.adLabelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.v7_ic_jiaobiao_bianjituijian));
                        holder.moreImage.setVisibility(View.GONE);

                        if (position != getContentItemCount() - 1) {
                            holder.guessYouLikeText.setVisibility(View.VISIBLE);
                        } else {
                            holder.guessYouLikeText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.adLabelImage.setVisibility(View.GONE);
                        holder.moreImage.setVisibility(View.VISIBLE);
                        holder.guessYouLikeText.setVisibility(View.GONE);
                    }

                    // The item is stored as the tag so itemClickListener can read it back with
                    // getTag.
                    holder.rootLayout.setTag(dailyItem);
                    holder.rootLayout.setOnClickListener(itemClickListener);

                    holder.preReadText.setTag(dailyItem);
                    holder.preReadText.setOnClickListener(itemClickListener);

                    //点击展示更多按钮
                    holder.moreImage.setTag(position);
                    holder.moreImage.setOnClickListener(itemClickListener);


                    // Shelf state decides the buttons. For a book already on the shelf, the add
                    // button is disabled and its listener cleared, and preRead shows the
                    // open-reading text.
                    if (BookShelfManager.getInstance().isInShelf(dailyItem.BookId)) {
                        holder.addBookText.setText(this.activity.getString(R.string.yizaishujia));
                        holder.addBookText.setEnabled(false);
                        holder.addBookText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_nine_color));

                        holder.preReadText.setText(this.activity.getString(R.string.dakai_yuedu));
                        holder.addBookText.setOnClickListener(null);
                    } else {
                        holder.addBookText.setText(this.activity.getString(R.string.jiaru_shujia));
                        holder.addBookText.setEnabled(true);
                        holder.addBookText.setTag(dailyItem);
                        // This listener captures this bind's holder and item. Each rebind sets a
                        // new listener, so the pair stays consistent when the holder is recycled.
                        holder.addBookText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addToBookshelf(view, holder.preReadText, dailyItem);
                                ChannelCodes.reportFailure(true, -1L, -1L, null, "A36");
                            }
                        });
                        holder.preReadText.setText(this.activity.getString(R.string.showbook_free_read));
                        holder.addBookText.setTextColor(ContextCompat.getColor(this.activity, R.color.color_ed424b));
                    }
                }
            }
        } else if (type == 1) {
            // Ad row: its content comes from the JSON stored for this placeholder in insertAds. If
            // no JSON is found, nothing is bound here.
            DailyReadingItem item = items.get(position);
            if (item != null) {
                JSONObject ad = adJsonMap.get(item.hashCode());
                if (ad != null) {
                    holder.adLabelImage.setVisibility(View.VISIBLE);
                    holder.tabLayout.setVisibility(View.VISIBLE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.recommendLayout.setVisibility(View.VISIBLE);
                    holder.bookNameText.setVisibility(View.VISIBLE);
                    holder.authorNameText.setVisibility(View.VISIBLE);
                    holder.bookDescText.setVisibility(View.GONE);
                    holder.dateLayout.setVisibility(View.GONE);
                    holder.moreImage.setVisibility(View.GONE);
                    holder.guessYouLikeText.setVisibility(View.GONE);

                    holder.adLabelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.v7_ic_jiaobiao_guanggao));

                    if (position == 0) {
                        holder.topGapView.setVisibility(View.VISIBLE);
                    } else {
                        holder.topGapView.setVisibility(View.GONE);
                    }

                    if (position == getContentItemCount() - 1) {
                        holder.noDataView.setVisibility(View.VISIBLE);
                        holder.bottomGapView.setVisibility(View.GONE);
                    } else {
                        holder.noDataView.setVisibility(View.GONE);
                        holder.bottomGapView.setVisibility(View.VISIBLE);
                    }

                    // The ad's image fills the cover slot and ADText fills the title. The author
                    // line is hidden.
                    GlideLoaderUtil.loadWithPlaceholder(holder.bookIconImage, ad.optString("ADImage"), R.drawable.defaultcover, R.drawable.defaultcover);
                    holder.bookNameText.setText(ad.optString("ADText"));
                    holder.authorNameText.setText("");
                    holder.authorNameText.setVisibility(View.GONE);

                    JSONObject extra = ad.optJSONObject("Extra");
                    if (extra == null) {
                        extra = new JSONObject();
                    }

                    // An ad without an Extra object or a Labels array is bound with empty values.
                    JSONArray labels = extra.optJSONArray("Labels");
                    if (labels == null) {
                        labels = new JSONArray();
                    }

                    // All five tabs are hidden, then one is shown per label, up to five. Labels
                    // past the fifth are ignored.
                    holder.tab1Text.setVisibility(View.GONE);
                    holder.tab2Text.setVisibility(View.GONE);
                    holder.tab3Text.setVisibility(View.GONE);
                    holder.tab4Text.setVisibility(View.GONE);
                    holder.tab5Text.setVisibility(View.GONE);

                    if (labels.length() >= 1) {
                        holder.tab1Text.setVisibility(View.VISIBLE);
                        holder.tab1Text.setText(labels.optString(0));
                    }

                    if (labels.length() >= 2) {
                        holder.tab2Text.setVisibility(View.VISIBLE);
                        holder.tab2Text.setText(labels.optString(1));
                    }

                    if (labels.length() >= 3) {
                        holder.tab3Text.setVisibility(View.VISIBLE);
                        holder.tab3Text.setText(labels.optString(2));
                    }

                    if (labels.length() >= 4) {
                        holder.tab4Text.setVisibility(View.VISIBLE);
                        holder.tab4Text.setText(labels.optString(3));
                    }

                    if (labels.length() >= 5) {
                        holder.tab5Text.setVisibility(View.VISIBLE);
                        holder.tab5Text.setText(labels.optString(4));
                    }

                    holder.recommendLayout.setVisibility(View.VISIBLE);
                    TextViewUtil.applyRegularFont(holder.recommendText, 1);
                    holder.recommendText.setText(extra.optString("Reason"));
                    holder.bookDescText.setText(extra.optString("Description"));

                    // The buttons carry URLs as tags. The root view and the add button open
                    // ActionUrl, and preRead opens ActionUrlExtra. adClickListener reads these
                    // tags back as Strings.
                    holder.addBookText.setText(this.activity.getString(R.string.chakanxiangqing));
                    holder.preReadText.setText(extra.optString("ExtraBtn"));

                    holder.rootLayout.setTag(extra.optString("ActionUrl"));
                    holder.addBookText.setTag(extra.optString("ActionUrl"));
                    holder.preReadText.setTag(extra.optString("ActionUrlExtra"));

                    holder.rootLayout.setOnClickListener(adClickListener);
                    holder.preReadText.setOnClickListener(adClickListener);
                    holder.addBookText.setOnClickListener(adClickListener);

                    // Copies the ad's fields onto the placeholder item, using the same fields a
                    // book row uses, which lets ad rows be handled like book rows elsewhere.
                    item.Did = extra.optString("ActionUrl");
                    item.Pos = position;
                    item.recommendCol = "ad";
                    item.Dt = 5;
                }
            }
        }
    }

    /**
     * Returns null when the list is missing or the position is at or past its end.
     */
    public DailyReadingItem getListItem(int position) {
        DailyReadingItem dailyReadingItem = null;
        if (items != null) {
            if (items.size() > position) {
                dailyReadingItem = items.get(position);
            }
        }
        return dailyReadingItem;
    }

    /**
     * Adds the book only if it is not already on the shelf. On success, the add button is disabled
     * and preRead switches to the open-reading text. On failure, both return to their add state.
     * The tracking event is sent in every case, including when the book was already shelved. view
     * must be a TextView, because it is cast.
     */
    public void addToBookshelf(View view, TextView preTextView, DailyReadingItem item) {
        if (item != null) {
            if (!BookShelfManager.getInstance().isInShelf(item.BookId)) {
                BookItem bookItem = toBookItem(item);
                boolean result = BookShelfManager.getInstance().addBook(bookItem, false);

                // The clicked view is updated directly, not through a rebind, so the row changes
                // at once.
                TextView textView = (TextView) view;
                if (result) {
                    QDToast.show(this.activity, this.activity.getString(R.string.jiaru_shujiachenggong), true);
                    textView.setEnabled(false);
                    textView.setText(this.activity.getString(R.string.yizaishujia));
                    textView.setTextColor(ContextCompat.getColor(this.activity, R.color.text_nine_color));

                    preTextView.setText(this.activity.getString(R.string.dakai_yuedu));
                } else {
                    QDToast.show(this.activity, this.activity.getString(R.string.jiaru_shujiashibai_jianchawangluo), true);
                    textView.setEnabled(true);
                    textView.setText(this.activity.getString(R.string.jiaru_shujia));
                    preTextView.setText(this.activity.getString(R.string.showbook_free_read));
                    textView.setTextColor(ContextCompat.getColor(this.activity, R.color.color_ed424b));
                }
            }

            UedasUidLoader.track("qd_A09", false,
                    new IdNamePair(20161017, String.valueOf(item.BookId)),
                    new IdNamePair(20162009, "recommend"),
                    new IdNamePair(20161024, item.AlgInfo)
            );
        }
    }

    /**
     * Adds the book to the shelf, passing true where addToBookshelf passes false, then starts
     * QDReaderActivity with the book id and AlgInfo as extras.
     */
    private void openBookReader(DailyReadingItem item) {
        saveToShelf(item);
        Intent intent = new Intent();
        intent.putExtra("QDBookId", item.BookId);
        intent.putExtra("AlgInfo", item.AlgInfo);
        intent.setClass(this.activity, QDReaderActivity.class);
        this.activity.startActivity(intent);
    }

    private void saveToShelf(DailyReadingItem item) {
        BookItem bookItem = toBookItem(item);
        BookShelfManager.getInstance().addBook(bookItem, true);
    }

    /**
     * Copies the feed fields into a new BookItem and fills the rest with fixed values: Type "qd",
     * CategoryId 0, Position3 1, and the current user id. OpTime and SortTime each read the clock
     * separately, so they can differ by a millisecond.
     */
    private BookItem toBookItem(DailyReadingItem item) {
        BookItem bookItem = new BookItem();
        bookItem.QDBookId = item.BookId;
        bookItem.BookName = item.BookName;
        bookItem.Type = "qd";
        bookItem.CategoryId = 0;
        bookItem.Position3 = 1;
        bookItem.QDUserId = QDUserManager.getInstance().getUserId();
        bookItem.Author = item.AuthorName;
        bookItem.BookStatus = item.BookStatus;
        bookItem.OpTime = System.currentTimeMillis();
        bookItem.SortTime = System.currentTimeMillis();
        bookItem.IsVip = item.isVip;
        bookItem.LastChapterId = item.LastChapterId;
        bookItem.LastChapterName = item.LastChapterName;
        bookItem.LastChapterTime = item.LastChapterTime;
        return bookItem;
    }

    /**
     * Sends a tracking event chosen by which view was clicked, then parses that view's String tag
     * (an ad URL set during binding) as a Uri and hands it to DeepLinkRouter.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.mPreRead) {
                UedasUidLoader.track("qd_A82", false);
            } else if (view.getId() == R.id.mAddBook) {
                UedasUidLoader.track("qd_A83", false);
            } else {
                UedasUidLoader.track("qd_A100", false);
            }

            String url = (String) view.getTag();
            DeepLinkRouter.updateConfig(activity, Uri.parse(url));
        }
    };

    /**
     * The more button's tag is the row position as an Integer. Every other view's tag is a
     * DailyReadingItem. The root view opens the detail page and sets the statistics token; preRead
     * opens the reader. Each path sends its own tracking event.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ivMore) {
                // The cast unboxes the Integer tag set during binding.
                int tag = (int) view.getTag();
                showMorePopup(0, tag, view);
            } else {
                DailyReadingItem item = (DailyReadingItem) view.getTag();
                IdNamePair idNamePair = new IdNamePair(20161017, item != null ? String.valueOf(item.BookId) : "");
                IdNamePair position = new IdNamePair(20162009,
                        "recommend");
                IdNamePair algInfo = new IdNamePair(20161024,
                        item.AlgInfo);

                if (view.getId() == R.id.layoutRoot) {
                    ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(item);
                    activity.openBookDetail(showBookDetailItem);
                    //为每日导读设置统计标识
                    AppConfigHolder.getInstance().setToken(activity.getResources().getString(R.string.meiri_daodu));
                    UedasUidLoader.track("qd_A55", false, idNamePair, position, algInfo);
                } else if (view.getId() == R.id.mPreRead) {
                    openBookReader(item);
                    ChannelCodes.reportFailure(true, -1L, -1L, null, "A35");
                    UedasUidLoader.track("qd_A08", false, idNamePair, position, algInfo);
                }
            }
        }
    };

    /**
     * Dismisses any popup already open, so at most one is shown. The view is measured with
     * UNSPECIFIED to get its size before display. It is then placed to the left of the anchor and
     * centred on it vertically. For example, an anchor at (600, 300) with height 40 and a 200×60
     * popup shows at (400, 300+20-30) = (400, 290).
     */
    private void showMorePopup(int type, final int position, View view) {
        if (morePopup != null) {
            morePopup.dismiss();
            morePopup = null;
        }

        View v= inflater.inflate(R.layout.v7_daily_reading_more_pop_view, null);
        TextView tvDisLike = (TextView) v.findViewById(R.id.tvDisLike);
        tvDisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View dislikeView) {
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                // Passes on the type and position captured when the popup was opened, not the
                // row's current state.
                dislikeItem(type, position);
            }
        });

        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();

        morePopup = new AutoTrackerPopupWindow(v,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable is set together with setOutsideTouchable so that a touch outside
        // the popup dismisses it.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOutsideTouchable(true);
        morePopup.setArrowOffset(DensityUtil.dp2px(4.0f), 1);
        morePopup.setArrowDrawables(1, R.drawable.v7_ic_arraw_right, R.drawable.v7_ic_arraw_right);
        morePopup.setFocusable(true);
        morePopup.initTracker();

        int[] location = new int[2];
        view.getLocationInWindow(location);
        morePopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - w, location[1] + view.getHeight()/2 - h/2);
    }

    /**
     * Only type 0 is handled, and the position is checked against the current size before the
     * request. When the response Result is 0, the row at the captured position is removed, the
     * list is refreshed and the activity result is set to RESULT_OK. Any other Result shows the
     * server's Message. A null response shows msg.
     */
    private void dislikeItem(int type, final int position) {
        if (type == 0) {
            int size = items == null ? 0 : items.size();
            if (position >= 0 && position < size) {
                final DailyReadingItem dailyItem = items.get(position);
                if (dailyItem != null) {

                    DailyReadingManager.getInstance().requestBookDaily(context, dailyItem.BookId, new JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject jo, String msg, int errorCode) {
                            if (jo != null) {
                                if (jo.optInt("Result", -1) == 0) {
                                    items.remove(position);
                                    notifyDataSetChanged();

                                    if (context instanceof Activity) {
                                        ((Activity)context).setResult(Activity.RESULT_OK);
                                    }
                                } else {
                                    QDToast.show(context, jo.optString("Message"), false);
                                }
                            } else {
                                QDToast.show(context, msg, false);
                            }
                        }

                        @Override
                        public void onFailure(QDHttpResp error, String msg) {
                            // A 401 response opens the activity's reward dialog instead of showing
                            // a toast.
                            if (error.getCode() == 401) {
                                activity.showRewardDialog();
                            } else {
                                QDToast.show(context, msg, false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the first index whose BookId matches. It also returns 0 when the list is empty or
     * nothing matches, so callers cannot tell a miss from a match at the first row.
     */
    public int indexOfBook(long bookId) {
        if (items == null || items.size() == 0) {
            return 0;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).BookId == bookId) {
                return i;
            }
        }

        return 0;
    }

}
