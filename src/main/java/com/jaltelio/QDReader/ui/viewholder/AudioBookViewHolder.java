/*
 * Fills one audio-book list row: bind copies an AudioBookItem's cover, name, a joined byline
 * ending in the chapter count, play count and description into the views that bindViews looked up
 * once. The root view carries the bound item as its tag, so the shared itemClickListener reads it
 * back and opens the detail screen for that Adid. The add-to-shelf button is styled from
 * BookShelfManager's shelf state at bind time. Tapping it builds a BookItem on a ThreadPool
 * worker, adds it, shows a toast, and on success restyles the button on the main thread. The
 * constructor runs bindViews first, so every view field is set before bind writes to it.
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
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;

public class AudioBookViewHolder extends BaseViewHolder {
    View rootView2;
    private ImageView coverImage;
    private TextView nameText;
    private TextView tagText;
    private TextView infoText;
    private LinearLayout addShelfLayout;
    private TextView addShelfText;
    private TextView playCountText;
    private ImageView addShelfIcon;
    View divider;
    private Context context;
    
    /**
     * Shared by the root view of this row; the tag it reads is the item set in bind, and a view
     * with no tag gives null, so the tap is ignored.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AudioBookItem item = (AudioBookItem)v.getTag();
            if(item !=null){
                QDAudioDetailActivity.start(context,item.Adid);
            }
        }
    };

    /**
     * The context is kept for resource lookups, colors, toasts and starting the detail screen.
     */
    public AudioBookViewHolder(Context context,View itemView) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    /**
     * Each child view is found once per holder rather than on every bind; the root view also gets
     * the item click listener here.
     */
    private void bindViews(View view) {
        coverImage =  (ImageView) view.findViewById(R.id.ivBookCover);
        nameText =  (TextView) view.findViewById(R.id.tvBookName);
        tagText =  (TextView) view.findViewById(R.id.tvBookTag);
        infoText =  (TextView) view.findViewById(R.id.tvBookInfo);
        addShelfLayout = (LinearLayout) view.findViewById(R.id.addBookShelfLayout);
        addShelfText =  (TextView) view.findViewById(R.id.tvAddBookShelf);
        playCountText = (TextView) view.findViewById(R.id.tvPlayCount);
        addShelfIcon =  (ImageView) view.findViewById(R.id.ivAddbookIcon);
        divider = view.findViewById(R.id.divide);
        rootView2 = view;
        rootView2.setOnClickListener(itemClickListener);
    }

    /**
     * A null item returns at once, leaving whatever the row showed from its previous binding.
     */
    public void bind(final AudioBookItem audioBook){
        if(audioBook != null) {
            TextViewUtil.applyRegularFont(playCountText);

            // The shelf state is read once per bind and drives the button's enabled state, text
            // color, background and icon below.
            boolean bookInShelf = BookShelfManager.getInstance().isInShelf(audioBook.Adid);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO_SQUARE,audioBook.Adid, coverImage, R.drawable.defaultcover,R.drawable.defaultcover);
            nameText.setText(TextUtils.isEmpty(audioBook.AudioName) ? "" :audioBook.AudioName);

            // Joins the non-empty anchor, category and status with "·", then adds one more "·" if
            // anything was joined, so the chapter count appended further down has a separator. For
            // example, anchor "A", empty category, status "S" and 12 chapters give "A·S·12"
            // followed by the R.string.ji text; with all three empty it is just "12" and that
            // text.
            StringBuffer sb = new StringBuffer();
            if(!TextUtils.isEmpty(audioBook.AnchorName)){
                sb.append(audioBook.AnchorName);
            }
            if(!TextUtils.isEmpty(audioBook.CategoryName)){
                if(sb.length() > 0){
                    sb.append("·");
                }
                sb.append(audioBook.CategoryName);
            }
            if(!TextUtils.isEmpty(audioBook.BookStatus)){
                if(sb.length() > 0){
                    sb.append("·");
                }
                sb.append(audioBook.BookStatus);
            }
            if(sb.length() > 0){
                sb.append("·");
            }
            playCountText.setText(NumberFormatUtil.formatCount(Long.valueOf(audioBook.ClickCounts).longValue()));

            //addshelf
            addShelfLayout.setEnabled(!bookInShelf);
            // The label text is the same in both states; only color, background and icon show
            // whether the book is already shelved, and a disabled layout takes no clicks.
            addShelfText.setText(context. getResources().getString(R.string.main_shujia));
            addShelfText.setTextColor(bookInShelf ? ContextCompat.getColor(context, R.color.color_a4abb8) :ContextCompat.getColor(context, R.color.color_ed424b));
            addShelfLayout.setBackgroundDrawable(bookInShelf ? ContextCompat.getDrawable(context, R.drawable.item_bg_f5f7fa_corner_2) : ContextCompat.getDrawable(context, R.drawable.bg_white_stoke_ed424b_radius2));
            addShelfIcon.setImageResource(bookInShelf ? R.drawable.v7_ic_gou_huise: R.drawable.v7_ic_tianjia_hongse);


            sb.append(audioBook.AllAudioChapters).append(context.getResources().getString(R.string.ji));
            tagText.setText(sb.toString());
            infoText.setText(TextUtils.isEmpty(audioBook.Description) ? "" :audioBook.Description);

            // This holder always shows its divider.
            divider.setVisibility(View.VISIBLE);
            // The tag is what itemClickListener reads back to find the tapped book.
            rootView2.setTag(audioBook);
            // A new listener is set on every bind and captures this audioBook, so a recycled row
            // adds the item it currently shows.
            addShelfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shelf insert runs on a pool worker instead of the UI thread.
                    ThreadPool.getInstance(0).submit(new Runnable() {
                        @Override
                        public void run() {

                            // Maps the audio item onto a shelf entry: type "audio", id from Adid,
                            // category fixed at 0, and empty strings in place of empty name,
                            // anchor or last-chapter fields.
                            BookItem book = new BookItem();
                            book.Type = "audio";
                            book.QDBookId = audioBook.Adid;
                            book.CategoryId = 0;
                            book.Author = TextUtils.isEmpty(audioBook.AnchorName) ? "" :audioBook.AnchorName;
                            book.BookName = TextUtils.isEmpty(audioBook.AudioName) ? "" :audioBook.AudioName;
                            book.LastChapterTime = audioBook.LastUpdateTime;
                            book.LastChapterName = TextUtils.isEmpty(audioBook.LastChapterName) ? "" :audioBook.LastChapterName;

                            // addBook's boolean decides which toast appears; only on true is the
                            // button restyled.
                            boolean insert = BookShelfManager.getInstance().addBook(book, false);
                            if (insert) {
                                QDToast.show(context, context.getString(R.string.jiaru_shujiachenggong), 0);
                                // update the button on the main thread
                                rx.Observable.empty().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnCompleted(new rx.functions.Action0() {
                                    @Override
                                    public void call() {
                                        // This runs on the main thread because the empty
                                        // Observable completes at once and observeOn delivers that
                                        // completion there. The four updates repeat the in-shelf
                                        // look that bind applies, so a later rebind shows the same
                                        // state.
                                        addShelfLayout.setEnabled(false);
                                        addShelfText.setText(context. getResources().getString(R.string.main_shujia));
                                        addShelfText.setTextColor(ContextCompat.getColor(context, R.color.color_a4abb8));
                                        addShelfLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.item_bg_f5f7fa_corner_2));
                                        addShelfIcon.setImageResource(R.drawable.v7_ic_gou_huise);
                                    }
                                }).subscribe();
                            } else {
                                // On failure the button keeps its add style and stays enabled, so
                                // the user can tap again.
                                QDToast.show(context, context.getString(R.string.jiaru_shujiashibai_jianchawangluo), 0);
                            }

                        }
                    });
                }
            });
        }
    }
}
