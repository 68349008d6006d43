/*
 * Shows one bookstore entry with its cover, name, a joined author/category/status/word-count line,
 * a description, and a button that adds the book to the shelf. The constructor binds the views and
 * attaches one shared click listener to the whole row. bindData then fills the views, stores a
 * ShowBookDetailItem as the row's tag and installs the add-to-shelf handler for that item. Tapping
 * the row reads the tag back to open the book detail. Tapping the add button writes to the shelf
 * on a worker thread and, on success, switches the button to its added state on the main thread.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class BookStoreViewHolder extends BaseViewHolder {
    /**
     * The whole item view; its tag carries the ShowBookDetailItem that itemClickListener reads.
     */
    View rootView10;
    View dividerView;
    private TextView addShelfText;
    private TextView nameText;
    /**
     * Passed as the token to AppConfigHolder whenever the row is tapped.
     */
    private String pageTag = "";
    private ImageView coverImage;
    private TextView infoText;
    private LinearLayout addShelfLayout;
    private ImageView addShelfIcon;
    private TextView tagText;
    /**
     * Used for string, color and drawable lookups and for toasts, including from the worker
     * thread.
     */
    private Context context;

    public BookStoreViewHolder(Context context, View itemView)
    {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }
    private void bindViews(View itemView){
        coverImage = (ImageView)itemView.findViewById(R.id.ivBookCover);
        nameText = (TextView)itemView.findViewById(R.id.tvBookName);
        tagText = (TextView)itemView.findViewById(R.id.tvBookTag);
        infoText = (TextView)itemView.findViewById(R.id.tvBookInfo);
        addShelfLayout = (LinearLayout)itemView.findViewById(R.id.addBookShelfLayout);
        addShelfText = (TextView)itemView.findViewById(R.id.tvAddBookShelf);
        addShelfIcon = (ImageView)itemView.findViewById(R.id.ivAddbookIcon);
        dividerView = itemView.findViewById(R.id.divide);
        // itemClickListener is a field initializer, so it is already assigned when this runs from
        // the constructor. One listener instance serves every bind because the item comes from the
        // view tag, not from a captured variable.
        rootView10 = itemView;
        rootView10.setOnClickListener(itemClickListener);
    }
    public void bindData(final BookStoreItem storeItem)
    {
        // A null item leaves every view, the tag and the add-button listener from the previous
        // bind in place.
        if(storeItem != null){
            boolean isInShelf = BookShelfManager.getInstance().isInShelf(storeItem.BookId);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, storeItem.BookId, coverImage,R.drawable.defaultcover,R.drawable.defaultcover);
            nameText.setText(TextUtils.isEmpty(storeItem.BookName) ? "" : storeItem.BookName);
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(storeItem.AuthorName)) {
                sb.append(storeItem.AuthorName);
            }
            // A separator is added only after existing text, so the line never starts with one;
            // after the optional parts, one more separator precedes the word count. Example:
            // author "A", no category and status "S" give "A·S·" followed by the formatted count;
            // with all three empty, only the count is shown.
            if (!TextUtils.isEmpty(storeItem.CategoryName)) {
                if (sb.length() > 0)
                    sb.append("·");
                sb.append(storeItem.CategoryName);
            }
            if (!TextUtils.isEmpty(storeItem.BookStatus)) {
                if (sb.length() > 0)
                    sb.append("·");
                sb.append(storeItem.BookStatus);
            }
            if(sb.length()>0){
                sb.append("·");
            }
            // When the book is already on the shelf the button is disabled and greyed with a check
            // icon; otherwise it is enabled and red with a plus icon. Both branches set every
            // property, so a recycled row never keeps another book's state.
            addShelfLayout.setEnabled(!isInShelf);
            addShelfText.setText(context.getResources().getString(R.string.main_shujia));
            addShelfText.setTextColor(isInShelf ?ContextCompat.getColor(context, R.color.color_a4abb8):ContextCompat.getColor(context, R.color.color_ed424b));
            addShelfLayout.setBackgroundDrawable(isInShelf?ContextCompat.getDrawable(context,R.drawable.item_bg_f5f7fa_corner_2):ContextCompat.getDrawable(context,R.drawable.bg_white_stoke_ed424b_radius2));
            addShelfIcon.setImageResource(isInShelf?R.drawable.v7_ic_gou_huise:R.drawable.v7_ic_tianjia_hongse);
            String subInfo = sb.append(DateFormatUtil.formatCount(storeItem.WordsCount)).toString();
            tagText.setText(subInfo);
            infoText.setText(TextUtils.isEmpty(storeItem.Description)?"":storeItem.Description);
            dividerView.setVisibility(View.VISIBLE);
            ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(storeItem);
            rootView10.setTag(showBookDetailItem);
            addShelfLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The shelf write runs on a pool thread, off the UI thread.
                    ThreadPool.getInstance(0).submit(new Runnable() {
                        @Override
                        public void run() {
                            final BookItem book = new BookItem();
                            book.Type = "qd";
                            book.QDBookId = storeItem.BookId;
                            book.CategoryId = 0;
                            book.Author = TextUtils.isEmpty(storeItem.AuthorName) ? "" : storeItem.AuthorName;
                            book.BookName = TextUtils.isEmpty(storeItem.BookName) ? "" : storeItem.BookName;
                            book.LastChapterTime = storeItem.LastChapterUpdateTime;
                            book.LastChapterName = TextUtils.isEmpty(storeItem.LastUpdateChapterName) ? "" : storeItem.LastUpdateChapterName;
                            // On failure the button stays enabled, so the user can tap again.
                            boolean bRet = BookShelfManager.getInstance().addBook(book, false);
                            if (bRet) {
                                QDToast.show(context,context.getString(R.string.jiaru_shujiachenggong),0);
                                // An empty Observable completes at once, and observeOn moves that
                                // completion, and with it the button update below, onto the
                                // Android main thread, where views must be changed.
                                rx.Observable.empty().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnCompleted(new rx.functions.Action0() {
                                    @Override
                                    public void call() {
                                        addShelfLayout.setEnabled(false);
                                        addShelfText.setText(context.getResources().getString(R.string.main_shujia));
                                        addShelfText.setTextColor(ContextCompat.getColor(
                                                context, R.color.color_a4abb8));
                                        addShelfLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.item_bg_f5f7fa_corner_2));
                                        addShelfIcon.setImageResource(R.drawable.v7_ic_gou_huise);
                                    }
                                }).subscribe();
                            } else {
                                QDToast.show(context, context.getString(R.string.jiaru_shujiashibai_jianchawangluo), 0);
                            }
                        }
                    });
                }
            });

        }
    }
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowBookDetailItem detailItem = (ShowBookDetailItem) v.getTag();
            if (detailItem != null)
            {
                // The cast requires the row to be hosted in a BaseActivity; the holder's own cover
                // image is passed along with the detail item.
                AppConfigHolder.getInstance().setToken(pageTag);
                ((BaseActivity) v.getContext()).openBookDetailFromImage(coverImage, null, detailItem);
                int id = 0;
                new IdNamePair(20161017, detailItem!=null ? String.valueOf(detailItem.mQDBookId): "");
                new IdNamePair(20162012, String.valueOf(id));
                if (v.getContext() == null) {
                }
            }
        }
    };

}
