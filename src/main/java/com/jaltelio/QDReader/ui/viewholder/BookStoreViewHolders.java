/*
 * Builds and fills book-list rows for RecyclerView adapters. createViewHolder inflates one row
 * layout, and bindViewHolder hands each BookStoreItem to the holder's bind. bind switches margins,
 * dividers, the recommendation line and the role line on the holder's viewType, and highlights the
 * item's search keyword. The "more" button opens a popup whose dislike and add-to-shelf actions
 * send network requests. Successful responses are reported to the adapter through
 * OnFollowStateListener using the holder's adapter position.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.widget.BookMenuView;

import java.math.BigDecimal;

import org.json.JSONObject;

public class BookStoreViewHolders {

    public static BookStoreViewHolder createViewHolder(Context context, ViewGroup parent, int type, String keyWord) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so its layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bookstore_list, parent, false);
        return new BookStoreViewHolder(context, view, type, keyWord);
    }

    public static void bindViewHolder(RecyclerView.ViewHolder tvh, BookStoreItem item, int position, int siteId) {
        // Holders of any other type are skipped silently, so a mixed adapter can route every
        // position here.
        if (tvh instanceof BookStoreViewHolder) {
            BookStoreViewHolder holder = (BookStoreViewHolder) tvh;
            holder.bind(item, position, siteId);
        }
    }

    /**
     * One holder per row, reused across items. Every bind resets the visibility it may have
     * changed earlier, so no state leaks from the previous item shown in the same view.
     */
    public static class BookStoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, BookMenuView.BookMenuListener {

        private Context context;
        /**
         * Selects the layout variant: 1 shortens the first row, 3 to 6 add dividers, 4 to 6 use
         * the recommendation line, and 4 alone shows the "more" button.
         */
        private int viewType = 2;
        private String keyWord;

        private ImageView coverView;
        private TextView bookNameView;
        private TextView authorView;
        private TextView categoryView;
        private TextView wordsView;
        private TextView descriptionView;
        private TextView orderValueView;
        private TextView recReasonView;
        private TextView roleView; //角色名
        private View dividerView;

        private TextView scheduleView; // 进度

        private RelativeLayout rootLayout;
        private ImageView moreButton;
        private BookMenuView menu;
        private AutoTrackerPopupWindow popupWindow;
        /**
         * Tracks whether showMenu displayed the popup, so the menu callbacks dismiss it only when
         * it is actually up.
         */
        private boolean popupShowing;
        private ImageView comicIcon;
        private ImageView audioIcon;

        /**
         * Last item bound. The click and menu handlers act on it, so they see whatever row this
         * holder currently shows.
         */
        private BookStoreItem bookItem;

        private int edgeMargin;
        private int itemDividerHeight;
        private int moduleDividerHeight;

        private OnItemClickListener itemClickListener;
        private OnFollowStateListener followListener;

        public void setFollowListener(OnFollowStateListener followListener) {
            this.followListener = followListener;
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public BookStoreViewHolder(Context context, View rootView, int type, String pageName) {
            super(rootView);
            this.context = context;
            this.viewType = type;
            this.keyWord = pageName;
            rootLayout = rootView.findViewById(R.id.layoutRoot);
            coverView = rootView.findViewById(R.id.ivBookCover);
            orderValueView = rootView.findViewById(R.id.tvOrderValues);
            bookNameView = rootView.findViewById(R.id.tvBookName);
            authorView = rootView.findViewById(R.id.tvBookAuthor);
            categoryView = rootView.findViewById(R.id.tvBookBase);
            wordsView = rootView.findViewById(R.id.tvBookWords);
            descriptionView = rootView.findViewById(R.id.tvBookInfo);
            recReasonView = rootView.findViewById(R.id.tvTitle);
            roleView = rootView.findViewById(R.id.tvRole);
            moreButton = rootView.findViewById(R.id.ivMore);
            comicIcon = rootView.findViewById(R.id.ivBookComic);
            audioIcon = rootView.findViewById(R.id.ivBookAudio);
            scheduleView = rootView.findViewById(R.id.tvBookSchedule);
            dividerView = rootView.findViewById(R.id.divide);
            // The popup is built once per holder and reused by every showMenu call. Its non-null
            // background, outside touch and focusability let a tap outside the popup close it.
            menu = new BookMenuView(context, this);
            popupWindow = new AutoTrackerPopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setArrow(1, R.drawable.v7_ic_arraw_right, R.drawable.v7_ic_arraw_right);
            popupWindow.setArrowOffset(DensityUtil.dpToPx(4.0F), 1);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setPageName(keyWord);
            popupWindow.initTracker();

            // Dimensions are read once here, not on every bind.
            edgeMargin = this.context.getResources().getDimensionPixelOffset(R.dimen.length_16);
            itemDividerHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.item_divider_height);
            moduleDividerHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.module_divider_height);
        }

        /**
         * A null item leaves every view as it was from the previous bind, but the click listeners
         * and position tag below are still set.
         */
        public void bind(BookStoreItem item, int position, int siteId) {
            if (item != null) {
                bookItem = item;
                // Writes the position and site into the caller's item object itself, not into a
                // copy.
                bookItem.Pos = position;
                bookItem.SiteId = siteId;

                // In viewType 1 the first row gets the length_104 height and every other row gets
                // length_120.
                if (viewType == 1 && position == 0) {
                    rootLayout.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.length_104);
                } else {
                    rootLayout.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.length_120);
                }

                moreButton.setVisibility(viewType == 4 ? View.VISIBLE : View.GONE);
                // Hidden first so a recycled view never keeps the previous item's reason. Each
                // branch below shows it again only when its own condition holds.
                recReasonView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams recLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (viewType == 4 && !FormatUtils.isBlank(item.RecReason)) {
                    recLayoutParams.setMargins(edgeMargin, context.getResources().getDimensionPixelOffset(R.dimen.length_12), edgeMargin, 0);
                    recReasonView.setLayoutParams(recLayoutParams);
                    recReasonView.setVisibility(View.VISIBLE);
                    recReasonView.setText(item.RecReason);
                } else if (viewType == 5 && !FormatUtils.isBlank(item.RecReason)) {
                    // Types 5 and 6 show a formatted percentage instead of the raw reason. Type 5
                    // shows it only for IsTop == 1, and type 6 for any item whose IsSpecific is
                    // not 1.
                    String rate = formatRecReasonRate(item);
                    recLayoutParams.setMargins(edgeMargin, edgeMargin, edgeMargin, 0);
                    recReasonView.setLayoutParams(recLayoutParams);
                    if (!FormatUtils.isBlank(rate) && item.IsTop == 1) {
                        recReasonView.setVisibility(View.VISIBLE);
                        recReasonView.setText(rate);
                    }
                } else if (viewType == 6 && !FormatUtils.isBlank(item.RecReason)) {
                    String rate = formatRecReasonRate(item);
                    recLayoutParams.setMargins(edgeMargin, edgeMargin, edgeMargin, 0);
                    recReasonView.setLayoutParams(recLayoutParams);
                    if (!FormatUtils.isBlank(rate) && item.IsSpecific != 1) {
                        recReasonView.setVisibility(View.VISIBLE);
                        recReasonView.setText(rate);
                    }
                }

                roleView.setVisibility(View.GONE);
                if (viewType == 5 || viewType == 6) {
                    RelativeLayout.LayoutParams roleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    roleLayoutParams.addRule(RelativeLayout.BELOW, recReasonView.getId());
                    // recReasonView was settled above, so its visibility picks the role line's top
                    // margin: half the edge margin under a visible reason, the full margin
                    // otherwise.
                    if (recReasonView.getVisibility() == View.VISIBLE) {
                        roleLayoutParams.setMargins(edgeMargin, edgeMargin / 2, edgeMargin, 0);
                    } else {
                        roleLayoutParams.setMargins(edgeMargin, edgeMargin, edgeMargin, 0);
                    }
                    roleView.setLayoutParams(roleLayoutParams);
                    if (!FormatUtils.isBlank(item.RoleName) && !FormatUtils.isBlank(item.RolePosition)) {
                        StringBuilder builder = new StringBuilder();
                        // Example: RoleName "Lin" and RolePosition "Lead" give "Lin [Lead]".
                        // Characters 0 to 3 get color_ed424b, and characters 3 to 10 (" [Lead]")
                        // get color_838a96 at 0.75 size.
                        builder.append(item.RoleName).append(" ").append("[").append(item.RolePosition).append("]");
                        SpannableString styledResult = new SpannableString(builder);
                        styledResult.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b)), 0, item.RoleName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        styledResult.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_838a96)), item.RoleName.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        styledResult.setSpan(new RelativeSizeSpan(0.75f), item.RoleName.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        roleView.setText(styledResult);
                        roleView.setVisibility(View.VISIBLE);
                    }
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemDividerHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Types 3 to 5 draw a thin inset line along the row's bottom. Type 6 draws a
                // full-width module_divider_height band. Every other type hides the divider.
                if (viewType == 3 || viewType == 4 || viewType == 5) {
                    layoutParams.setMargins(edgeMargin, 0, edgeMargin, 0);
                    dividerView.setLayoutParams(layoutParams);
                    dividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_e6ebf2));
                    dividerView.setVisibility(View.VISIBLE);
                } else if (viewType == 6) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = moduleDividerHeight;
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutRoot);
                    dividerView.setLayoutParams(layoutParams);
                    dividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f7fa));
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }

                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.BookId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
                orderValueView.setVisibility(View.GONE);

                // An empty keyword shows the plain name. A keyword that is not empty but is blank,
                // or is not found in the name, falls to the last branch, which sets the name
                // unhighlighted.
                if (TextUtils.isEmpty(item.KeyWord)) {
                    bookNameView.setText(TextUtils.isEmpty(item.BookName) ? "" : item.BookName);
                } else if (!FormatUtils.isBlank(item.KeyWord) && !TextUtils.isEmpty(item.BookName) && item.BookName.contains(item.KeyWord)) {
                    DateFormatUtil.highlightText(item.BookName, item.KeyWord, bookNameView);
                } else {
                    bookNameView.setText(item.BookName);
                }

                if (TextUtils.isEmpty(item.AuthorName)) {
                    authorView.setText("");
                } else if (!FormatUtils.isBlank(item.KeyWord) && item.AuthorName.contains(item.KeyWord)) {
                    DateFormatUtil.highlightText(item.AuthorName, item.KeyWord, authorView);
                } else {
                    authorView.setText(item.AuthorName);
                }

                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(item.CategoryName)) {
                    // The leading divider_dot is added only when an author is present. Example:
                    // author "A", category "C", status "S" gives dot+"C"+dot+"S". With no author
                    // it gives "C"+dot+"S".
                    if (!FormatUtils.isBlank(item.AuthorName)) {
                        builder.append(context.getString(R.string.divider_dot));
                    }
                    builder.append(item.CategoryName);
                }
                if (!TextUtils.isEmpty(item.BookStatus)) {
                    if (builder.length() > 0) {
                        builder.append(context.getString(R.string.divider_dot));
                    }
                    builder.append(item.BookStatus);
                }
                String category = builder.toString();
                if (!FormatUtils.isBlank(item.KeyWord) && category.contains(item.KeyWord)) {
                    DateFormatUtil.highlightText(category, item.KeyWord, categoryView);
                } else {
                    categoryView.setText(category);
                }

                builder = new StringBuilder();
                // A count of 0 leaves the words view empty. Any other count shows divider_dot, the
                // NumberFormatUtil.formatCount result and the zi string.
                if (item.WordsCount != 0) {
                    builder.append(context.getString(R.string.divider_dot)).append(NumberFormatUtil.formatCount(item.WordsCount)).append(context.getString(R.string.zi));
                }
                wordsView.setText(builder.toString());

                builder = new StringBuilder();
                if (item.ExtValues != null && !FormatUtils.isBlank(item.ExtValues)) {
                    builder.append(item.ExtValues);
                }
                // orderValueView was hidden above, so it reappears only when ExtValues is
                // non-blank.
                if (builder.length() > 0) {
                    orderValueView.setText(builder.toString());
                    TextViewUtil.applyRegularFont(orderValueView);
                    orderValueView.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(item.ReadPercent)) {
                    scheduleView.setVisibility(View.GONE);
                } else {
                    scheduleView.setVisibility(View.VISIBLE);
                    if (item.ReadPercent != null) {
                        SpannableString spanString = new SpannableString(item.ReadPercent);
                        // A ReadPercent equal to the yizaishujia string is drawn in color_838a96.
                        // Any other non-empty value is drawn in color_ed424b.
                        if (context.getString(R.string.yizaishujia).equals(item.ReadPercent)) {
                            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_838a96)), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b)), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        scheduleView.setText(spanString);
                    }
                }

                descriptionView.setText(TextUtils.isEmpty(item.Description) ? "" : item.Description);
                // The branches below override the text set on the line above. Only a non-empty
                // keyword found in the description triggers highlighting.
                if (TextUtils.isEmpty(item.KeyWord)) {
                    descriptionView.setText(item.Description);
                } else if (item.KeyWord != null && !TextUtils.isEmpty(item.Description) && item.Description.contains(item.KeyWord)) {
                    DateFormatUtil.highlightText(item.Description, item.KeyWord, descriptionView);
                } else {
                    descriptionView.setText(item.Description);
                }
            }

            moreButton.setOnClickListener(this);
            // The adapter position is stored as the tag because onClick reads it back from the
            // clicked view, not from bookItem.
            rootLayout.setTag(position);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Turns a fractional RecReason into a whole percent. "0.856" becomes 85.6 and is truncated
         * to 85, giving "85%" plus the search_result_recommend_rate string. A result of 0, or a
         * value BigDecimal cannot parse (logged), returns null, which the callers treat as blank.
         */
        private String formatRecReasonRate(BookStoreItem mItem) {
            try {
                StringBuilder builder = new StringBuilder();
                int recReason = new BigDecimal(mItem.RecReason).multiply(new BigDecimal(String.valueOf(100))).intValue();
                if (recReason != 0) {
                    builder.append(recReason).append("%").append(context.getString(R.string.search_result_recommend_rate));
                    return builder.toString();
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
            return null;
        }

        /**
         * The popup is closed before the request is sent. Removing the row is left to
         * followListener once the server confirms.
         */
        @Override
        public void onDislikeClick() {
            if (popupShowing) {
                popupWindow.dismiss();
                popupShowing = false;
            }
            if (bookItem != null) {
                dislikeBook(bookItem.BookId);
            }
        }

        @Override
        public void onAddBookShelfClick() {
            if (popupShowing) {
                popupWindow.dismiss();
                popupShowing = false;
            }
            // Two steps: the book is added to the local shelf in the background, and the server is
            // told separately. Only the server call's success notifies followListener.
            if (bookItem != null) {
                addToBookShelf(bookItem);
                reportAddToShelf(bookItem.BookId);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutRoot:
                    // The tag was set to the bound position in bind. A listener receives that
                    // position, and without one the book detail page opens for the current item.
                    int pos = (int) v.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pos);
                    } else {
                        if (bookItem != null) {
                            ShowBookDetailItem detailItem = new ShowBookDetailItem(bookItem);
                            QDBookDetailActivity.start(context, detailItem);
                        }
                    }
                    break;
                case R.id.ivMore:
                    if (bookItem != null) {
                        showMenu(bookItem);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Width and horizontal shift depend on whether the shelf option is shown. An item already
         * on the shelf gets a 98 dp popup placed 102 dp left of the button. Otherwise the popup is
         * 174 dp wide and placed 178 dp to the left.
         */
        private void showMenu(BookStoreItem item) {
            popupWindow.withIds(new int[]{R.id.tvDisLike, R.id.tvAddBookShelf}, item);
            int[] location = new int[2];
            moreButton.getLocationInWindow(location);
            int offset;
            if (BookShelfManager.getInstance().isInShelf(item.BookId)) {
                menu.gettvAddBookShelf().setVisibility(View.GONE);
                offset = 98;
            } else {
                menu.gettvAddBookShelf().setVisibility(View.VISIBLE);
                offset = 174;
            }
            popupWindow.initTracker();
            popupWindow.setWidth(DensityUtil.dpToPx(offset));
            // The vertical offset centers a 38 dp-tall popup on the button's midpoint.
            popupWindow.showAtLocation(moreButton, Gravity.NO_GRAVITY, location[0] - DensityUtil.dpToPx(offset + 4), location[1] + moreButton.getHeight() / 2 - DensityUtil.dpToPx(38.0F) / 2);
            popupShowing = true;
        }

        public interface OnItemClickListener {
            void onItemClick(int pos);
        }

        public interface OnFollowStateListener {
            void onFollowChanged(int position);
        }

        /**
         * context.toString() serves as the request tag. A Result of 0 notifies followListener with
         * the holder's current adapter position, and any other Result shows the server's Message
         * as a toast.
         */
        public void dislikeBook(long bookId) {
            new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getAddDislikeItemUrl(bookId), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    JSONObject jsonObject = response.toJson();
                    if (jsonObject != null) {
                        if (jsonObject.optInt("Result") == 0) {
                            if (followListener != null) {
                                followListener.onFollowChanged(BookStoreViewHolder.this.getAdapterPosition());
                            }
                        } else {
                            QDToast.show(context, jsonObject.optString("Message"), false);
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response) {
                    QDToast.show(context, response.getErrorMessage(), false);
                }
            });
        }

        /**
         * Only a Result of 0 notifies followListener. A non-zero Result and network failures are
         * dropped without feedback.
         */
        public void reportAddToShelf(long bookId) {
            new QDHttpClient.Builder().build().enqueueGet(context.toString(), Urls.getAddBookShelfItemUrl(bookId), new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    JSONObject jsonObject = response.toJson();
                    if (jsonObject != null) {
                        if (jsonObject.optInt("Result") == 0) {
                            if (followListener != null) {
                                followListener.onFollowChanged(BookStoreViewHolder.this.getAdapterPosition());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response) {
                }
            });
        }

        private void addToBookShelf(BookStoreItem bookStoreItem) {
            // Runs on a pool thread, so the shelf write does not block the UI. The outcome toast
            // is shown from that thread.
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    BookItem bookItem = new BookItem();
                    // Null or empty text fields become "", and CategoryId is always 0 because the
                    // store item carries no category id.
                    bookItem.Type = "qd";
                    bookItem.QDBookId = bookStoreItem.BookId;
                    bookItem.CategoryId = 0;
                    bookItem.Author = TextUtils.isEmpty(bookStoreItem.AuthorName) ? "" : bookStoreItem.AuthorName;
                    bookItem.BookName = TextUtils.isEmpty(bookStoreItem.BookName) ? "" : bookStoreItem.BookName;
                    bookItem.BookStatus = TextUtils.isEmpty(bookStoreItem.BookStatus) ? "" : bookStoreItem.BookStatus;

                    if (BookShelfManager.getInstance().addBook(bookItem, false)) {
                        QDToast.show(context, context.getString(R.string.jiaru_shujiachenggong), 0);
                    } else {
                        QDToast.show(context, context.getString(R.string.jiaru_shujiashibai_jianchawangluo), 0);
                    }
                }
            });
        }
    }
}
