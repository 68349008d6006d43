/*
 * Binds one comic entry of a topic detail list. It fills the name, intro, author, cover and an
 * optional recommendation strip, and wires the whole row, the read button and the add-to-shelf
 * button. bindData must run before addToBookshelf, because bindData creates the main-looper
 * Handler that the background shelf insert posts its result to. The result message carries the
 * outcome in arg1 (1 added, 2 not added), whether to show feedback in arg2, and the comic id in
 * obj. refreshAddButton reads the shelf so the button matches it both on bind and after a
 * successful add.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;

/**
 * Also serves as click listener for the read and add-to-shelf buttons, and onClick routes by view
 * id.
 */
public class ComicBookViewHolder extends ComicTopicDetailViewHolder implements View.OnClickListener{

    /**
     * Used for resources, colors, toasts and starting screens, and kept for the holder's lifetime.
     */
    private Context context;

    private ImageView coverImage;
    private TextView nameText;
    private TextView introText;
    private TextView authorText;

    private TextView readButton;
    private TextView addShelfButton;

    private TextView extraText;
    private View extraLayout;

    /**
     * Created on the first bind and reused on later binds, so every result is handled on the main
     * thread.
     */
    private Handler handler = null;

    public ComicBookViewHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;

        extraText = (TextView) rootView.findViewById(R.id.comicExtra);
        nameText = (TextView) rootView.findViewById(R.id.comicName);
        introText = (TextView) rootView.findViewById(R.id.comicIntro);
        authorText = (TextView) rootView.findViewById(R.id.comicAuthor);
        coverImage = (ImageView) rootView.findViewById(R.id.bookCoveImg);
        readButton = (TextView) rootView.findViewById(R.id.goReader);
        extraLayout = rootView.findViewById(R.id.comicExtraLayout);
        addShelfButton = (TextView) rootView.findViewById(R.id.addBookShelf);
    }

    @Override
    public void bindData() {
        // A missing item or comic returns before any view is touched, so the views keep what a
        // previous bind left in them.
        if (item == null)return;
        ComicBookItem comicBookeItem = item.comicBookeItem;
        if (comicBookeItem == null)return;

        // Hiding the strip for a blank recommendation stops a recycled row from showing an older
        // one.
        if (FormatUtils.isBlank(item.recommendation)) {
            extraLayout.setVisibility(View.GONE);
        } else {
            extraLayout.setVisibility(View.VISIBLE);
            extraText.setText(item.recommendation);
        }

        // Blank fields become empty strings, which also clears text left over from a recycled row.
        nameText.setText(FormatUtils.isBlank(comicBookeItem.ComicName) ? "" : comicBookeItem.ComicName);
        introText.setText(FormatUtils.isBlank(comicBookeItem.Intro) ? "" : comicBookeItem.Intro);
        authorText.setText(FormatUtils.isBlank(comicBookeItem.Author) ? "" : comicBookeItem.Author);

        // The cover is looked up by comic id rather than a URL, with the default cover as both
        // placeholder and error image.
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC,
                comicBookeItem.CmId,
                coverImage,
                R.drawable.defaultcover,
                R.drawable.defaultcover);

        readButton.setOnClickListener(this);
        addShelfButton.setOnClickListener(this);

        // Sets the button from the current shelf contents on every bind.
        refreshAddButton(comicBookeItem.CmId);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Only messages with arg2 == 1 are handled. A success (arg1 == 1) re-reads the
                    // shelf for the id in obj so the button switches to its shelved state, and a
                    // toast shows the success or failure text in both cases.
                    if (msg.arg2 == 1) {
                        long bookId = (long) msg.obj;
                        if (msg.arg1 == 1) {
                            refreshAddButton(bookId);
                        }
                        QDToast.show(context, msg.arg1 == 1 ? context.getResources().getString(R.string.jiaru_shujiachenggong) : context.getResources().getString(R.string.jiaru_shujiashibai), 0);
                    }
                }
            };
        }

        // The row click reads item at click time, so it opens the detail screen for whatever item
        // the holder holds then, not the one from this bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComicBookItem comicBookeItem = item.comicBookeItem;
                if (comicBookeItem == null)return;
                DalsaTorDetailActivity.start(context, String.valueOf(comicBookeItem.CmId));
            }
        });
    }

    /**
     * Switches the button between two states using BookShelfManager.isInShelf. A shelved book gets
     * the yizaishujia label, is disabled and uses color_9b9b9b. Otherwise the button is enabled
     * with the jiaru_shujia label and color_d43c33. A null button is left alone.
     */
    private void refreshAddButton(long bookId) {
        if (addShelfButton != null) {
            if (BookShelfManager.getInstance().isInShelf(bookId)) {
                addShelfButton.setText(context.getResources().getText(R.string.yizaishujia));
                addShelfButton.setEnabled(false);
                addShelfButton.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
            } else {
                addShelfButton.setEnabled(true);
                addShelfButton.setText(context.getResources().getText(R.string.jiaru_shujia));
                addShelfButton.setTextColor(ContextCompat.getColor(context, R.color.color_d43c33));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.addBookShelf:
                // Passes true so the handler shows a toast and refreshes the button.
                addToBookshelf(true);
                break;
            case R.id.goReader:
                // As with the row click, the current item is read when the tap happens.
                ComicBookItem comicBookeItem = item.comicBookeItem;
                if (comicBookeItem == null)return;
                ComicHelper.getInstance().openComic(context, String.valueOf(comicBookeItem.CmId));
                break;
        }
    }

    /**
     * Builds a BookItem from the comic and writes it to the shelf on a ThreadPool worker instead
     * of the UI thread, then posts the outcome to handler. isResultExplicit becomes arg2; with
     * false the handler ignores the message entirely, so no toast and no button refresh follow.
     */
    public void addToBookshelf(final boolean isResultExplicit) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // item is read on the worker thread. A null comic posts no message at all.
                ComicBookItem bookDetailItem = item.comicBookeItem;
                if (bookDetailItem != null) {
                    Message message = new Message();
                    // The handler never reads what; it dispatches on arg1 and arg2 only.
                    message.what = 626;
                    message.arg2 = isResultExplicit ? 1 : 0;
                    BookItem item = new BookItem();
                    // The entry is typed "comic" with category 0, and an empty author or name is
                    // stored as an empty string.
                    item.Type = "comic";
                    item.QDBookId = bookDetailItem.CmId;
                    item.CategoryId = 0;
                    item.Author = TextUtils.isEmpty(bookDetailItem.getAuthor()) ? "" : bookDetailItem.getAuthor();
                    item.BookName = TextUtils.isEmpty(bookDetailItem.getComicName()) ? "" : bookDetailItem.getComicName();
                    item.LastChapterTime = bookDetailItem.getLastUpdateSectionUpdateTime();
                    item.LastChapterName = TextUtils.isEmpty(bookDetailItem.getComicName()) ? "" : bookDetailItem.getComicName();
                    item.LastChapterId = bookDetailItem.getLastUpdateSectionUpdateTime();

                    boolean isAdd = BookShelfManager.getInstance().addBook(item, false);

                    // Only arg1 == 1 counts as success in the handler, and 2 produces the failure
                    // toast.
                    if (isAdd) {
                        message.arg1 = 1;
                    } else {
                        message.arg1 = 2;
                    }
                    // The comic id travels in obj as a boxed long so the handler can refresh the
                    // button for that id.
                    message.obj = bookDetailItem.CmId;
                    handler.sendMessage(message);
                }
            }
        });
    }
}
