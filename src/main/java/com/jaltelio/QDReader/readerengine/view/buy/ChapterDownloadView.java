/*
 * Draws a placeholder page into a given canvas, showing the book's name in a layout that is
 * inflated once. The book is looked up from the shelf by id at construction; when none is found,
 * the name text keeps the layout's default.
 */
package com.jaltelio.QDReader.readerengine.view.buy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.TextConverter;
import com.jaltelio.QDReader.readerengine.ReaderResources.LayoutIds;
import com.jaltelio.QDReader.readerengine.ReaderResources.ViewIds;

public class ChapterDownloadView {

    protected BookItem book;

    protected QDReaderUserSetting userSetting;

    private Context context;

    private TextConverter textConverter;

    private TextView chapterNameView;

    private View lockTextView;

    private View view;

    /**
     * The book and user settings are resolved once, so a book added to the shelf later is not seen
     * by this instance.
     */
    public ChapterDownloadView(Context context, long bookId) {
        book = BookShelfManager.getInstance().findByQdBookId(bookId);
        this.context = context;
        textConverter = new TextConverter(this.context);
        userSetting = QDReaderUserSetting.getInstance();
        initViews();
    }

    public void setTypeface(Typeface typeface) {
        chapterNameView.setTypeface(typeface);
    }

    private void initViews() {
        // The layout is inflated without a parent and is only drawn into canvases, never attached
        // to a window.
        view = LayoutInflater.from(context).inflate(LayoutIds.v690_text_read_epub_downloading,
                null);
        lockTextView = view.findViewById(ViewIds.text_read_buy_lock_text2);
        chapterNameView = (TextView) view.findViewById(ViewIds.text_read_buy_chaptername);
    }

    private void bindChapterName() {

        try {

            lockTextView.setVisibility(View.VISIBLE);
            // The label shows the book name; it is converted only when the Big5 type is "1" and
            // isFirstSwitchDefault holds.
            if (book != null && book.BookName != null) {
                if ("1".equals(userSetting.getBig5Type())
                        && userSetting.isFirstSwitchDefault()) {
                    chapterNameView.setText(textConverter.convert(book.BookName));
                } else {
                    chapterNameView.setText(book.BookName);
                }
            }

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Rebinds the name on every draw, then measures and lays out the view at the canvas size and
     * draws it. Exceptions are logged, which can leave the canvas partly drawn.
     */
    public void drawPage(Canvas canvas) {
        try {
            bindChapterName();
            view.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(),
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                    canvas.getHeight(), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            view.draw(canvas);

        } catch (Exception e) {
            Logger.exception(e);
        }

    }
}
