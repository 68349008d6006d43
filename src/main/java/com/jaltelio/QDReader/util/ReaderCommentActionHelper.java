/*
 * Routes the reader screen's comment actions to other screens: the paragraph or bookmark comment
 * list, the chapter comment page, or the comment editor, with book and chapter details packed into
 * Intent extras. The two show methods start the list activity and then set a static listener on
 * it. That listener's callbacks either call this helper's open methods to launch the editor or
 * update the reader view's paragraph counts and bookmark marks. Each open method does nothing for
 * a null book and shows a toast for a chapter id of 0 or below. Otherwise it starts the editor
 * with request code 1021 for a new chapter comment, 1027 for paragraph comments and replies, and
 * 1028 for bookmark comments and replies; all but the new-chapter path also set operateType 2, 4
 * or 8. The popup field is shared by the popup helpers and the bookmark callbacks, which dismiss
 * it before opening the editor.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentListEntry;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.popupwindow.QDPopupWindow;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.view.ReaderView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.ChapterCommentActivity;
import com.jaltelio.QDReader.ui.activity.ChapterCommentEditActivity;
import com.jaltelio.QDReader.ui.activity.QDParagraphCommentListActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;

import java.util.Iterator;
import java.util.List;

public class ReaderCommentActionHelper
{

    private int listMode = 1;
    /**
     * Popup that the bookmark callbacks dismiss before opening the editor; isPopupShowing treats
     * null as not showing.
     */
    private QDPopupWindow popupWindow;
    private int commentState = 0;

    public boolean isPopupShowing()
    {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Reapplies the reader's full-screen setup to the popup's content view, then makes it
     * focusable and updates it. popupWindow is used without a null check, so it must already be
     * set.
     */
    public void refreshPopup(QDReaderActivity activity)
    {
        activity.initFullScreen(popupWindow.getContentView());
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * Starts the list screen for one paragraph, with its chapter name looked up through
     * ChapterManager, and then registers the callbacks that tie that screen back to this reader.
     */
    public void showParagraphCommentList(final QDReaderActivity readerActivity, final BookItem bookItem, final long chapterId, final RectF rect, ParagraphCommentListEntry paragraphCommentEntry, final ParaItem paraItem)
    {
        QDParagraphCommentListActivity.startFromParagraph(readerActivity, bookItem, chapterId, ChapterManager.getInstance(bookItem.QDBookId,true).getChapterName(chapterId), paragraphCommentEntry, paraItem);
        // The listener is set on the list activity class after the start call, so its callbacks
        // reach the readerActivity, bookItem, chapterId and paraItem captured here.
        QDParagraphCommentListActivity.setParagraphListener(new QDParagraphCommentListActivity.ParagraphCommentListener()
        {
            @Override
            public void onCommentSent(Activity activity)
            {
                // The list screen's own activity is passed as the launcher, not readerActivity.
                openParagraphComment(activity, bookItem, chapterId, paraItem);
                // Logs the event with the book id, the chapter id and a fixed 0.
                UedasUidLoader.track("qd_F150", false,
                        new IdNamePair(20161017, String.valueOf(bookItem.QDBookId)),
                        new IdNamePair(20161018, String.valueOf(chapterId)),
                        new IdNamePair(20162012, String.valueOf(0)));

            }

            @Override
            public void onReplyClicked(Activity activity, long reviewId, String RelatedUser, String paragraph)
            {
                // The reply quotes the paragraph text handed back by the list screen rather than
                // text cut from the chapter cache.
                openParagraphReply(activity, bookItem, chapterId, paraItem, reviewId, RelatedUser, paragraph);
            }

            @Override
            public void onCountChanged(int changedCount)
            {

            }

            @Override
            public void onCommentDeleted(long commentId)
            {
                if (paraItem != null)
                {
                    // Builds a count update for the same paragraph span and id with a count of -1
                    // and hands it to the reader view, which decides how to apply it.
                    ParagraphCommentCountItem paragraphCommentCountItem = new ParagraphCommentCountItem();
                    paragraphCommentCountItem.setStartPositionIndex(paraItem.getStartPos());
                    paragraphCommentCountItem.setEndPositionIndex(paraItem.getEndPos());
                    paragraphCommentCountItem.setParagraphId(paraItem.getParaId());
                    paragraphCommentCountItem.setCommentCount(-1);
                    // The cast runs only when readerView is a ReaderView; otherwise the deletion
                    // is not reflected on the page.
                    if (readerActivity.readerView != null && readerActivity.readerView instanceof ReaderView)
                    {
                        ((ReaderView) readerActivity.readerView).setParagraphCommentCount(paragraphCommentCountItem);
                    }
                }
            }
        });
    }

    /**
     * Starts the list screen for a bookmark and registers callbacks that keep the bookmark's mark
     * on the page in step with its comments.
     */
    public void showBookMarkCommentList(final QDReaderActivity readerActivity, final BookItem bookItem, final long chapterId, final RectF rect, final QDBookMarkItem bookMark)
    {
        QDParagraphCommentListActivity.startFromBookMark(readerActivity, bookItem, chapterId, bookMark);
        QDParagraphCommentListActivity.setBookMarkListener(new QDParagraphCommentListActivity.BookMarkCommentListener()
        {
            @Override
            public void onBookMarkCommentSent(Activity activity, QDBookMarkItem bookMarkItem)
            {
                if (readerActivity.readerView != null && readerActivity.readerView instanceof ReaderView)
                {
                    // addSelectedBookmark gates the rest. When it returns false the popup stays
                    // open and no editor opens, but the event below is still logged.
                    if (((ReaderView) readerActivity.readerView).addSelectedBookmark(bookMarkItem))
                    {
                        if (popupWindow != null && popupWindow.isShowing())
                            popupWindow.dismiss();
                        openBookMarkComment(activity, bookItem, chapterId, bookMarkItem);
                    }
                }
                // Unlike the paragraph path, the second logged value is the bookmark's Position,
                // not the chapter id.
                UedasUidLoader.track("qd_F150", false,
                        new IdNamePair(20161017, String.valueOf(bookMarkItem.qdBookId)),
                        new IdNamePair(20161018, String.valueOf(bookMarkItem.Position)),
                        new IdNamePair(20162012, String.valueOf(0)));

            }

            @Override
            public void onBookMarkReplyClicked(Activity activity, long reviewId, String RelatedUser, String paragraph, QDBookMarkItem bookMarkItem)
            {
                if (readerActivity.readerView != null && readerActivity.readerView instanceof ReaderView)
                {
                    // Same gate as for a new comment: the reply editor opens only if the reader
                    // view accepted the bookmark.
                    if (((ReaderView) readerActivity.readerView).addSelectedBookmark(bookMarkItem))
                    {
                        if (popupWindow != null && popupWindow.isShowing())
                            popupWindow.dismiss();
                        openBookMarkReply(activity, bookItem, bookMarkItem, chapterId, reviewId, RelatedUser, paragraph);
                    }
                }

            }

            @Override
            public void onBookMarkRefreshed()
            {
                if (readerActivity.readerView != null && readerActivity.readerView instanceof ReaderView)
                {
                    ((ReaderView) readerActivity.readerView).updateBookmarkMark(bookMark);
                }
            }

            @Override
            public void onCommentDeleted(long commentId)
            {
                // Removes every sentence whose id matches, then keeps the mark if any remain and
                // removes it if none do. For example, with sentence ids [5, 7], deleting 5 leaves
                // [7] and updates the mark, while then deleting 7 empties the list and removes the
                // mark. A null or already empty list is left alone and the view is not touched.
                List<ParagraphCommentItem> comments = bookMark.sentences;
                if (comments != null && comments.size() > 0)
                {
                    Iterator<ParagraphCommentItem> it = comments.iterator();
                    while (it.hasNext())
                    {
                        if (it.next().getId() == commentId)
                        {
                            // Removing through the iterator lets the loop keep going and delete
                            // duplicates with the same id in one pass.
                            it.remove();
                        }
                    }
                    if (readerActivity.readerView != null && readerActivity.readerView instanceof ReaderView)
                    {
                        if (comments.size() > 0)
                        {
                            ((ReaderView) readerActivity.readerView).updateBookmarkMark(bookMark);
                        }
                        else
                        {
                            ((ReaderView) readerActivity.readerView).removeBookmarkMark(bookMark);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the chapter comment page with request code 1020, then logs which kind of entry it was.
     */
    public void startChapterComment(Activity context, BookItem bookItem, long chapterId, String chapterName)
    {
        if (bookItem != null)
        {

            // A chapter id of 0 or below is refused with a toast. Every open method in this class
            // applies the same guard after its null check.
            if (chapterId <= 0)
            {
                QDToast.show(context, R.string.benzhangshuo_weikaifang, 0, ToastUtil.getToastView(context));
                return;
            }
            else
            {
                ChapterCommentActivity.start(context, 1020, bookItem.QDBookId, bookItem.BookName, bookItem.Author, chapterId, chapterName, 0L, false);

                // Only the cached chapter is consulted. If the chapter is not cached, or has no
                // comments, the second event is logged.
                ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterId, bookItem.QDBookId);
                if (chapterContent != null && chapterContent.getCommentCount() > 0)  //进入章节评论，且有评论的
                    UedasUidLoader.track("qd_F127", false,
                            new IdNamePair(20161017, String.valueOf(bookItem.QDBookId)),
                            new IdNamePair(20161018, String.valueOf(chapterId)),
                            new IdNamePair(20162012, String.valueOf(0)));
                else
                    UedasUidLoader.track("qd_F128", false,
                            new IdNamePair(20161017, String.valueOf(bookItem.QDBookId)),
                            new IdNamePair(20161018, String.valueOf(chapterId)),
                            new IdNamePair(20162012, String.valueOf(0)));
            }
        }
    }

    /**
     * Starts the editor for a new chapter comment with request code 1021. Unlike the other editor
     * paths, it sets no operateType and no paragraph.
     */
    public void openNewChapterComment(Activity activity, BookItem bookItem, long chapterId)
    {
        if (bookItem != null)
        {

            if (chapterId <= 0)
            {
                QDToast.show(activity, R.string.benzhangshuo_weikaifang, 0, ToastUtil.getToastView(activity));
                return;
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("bookId", bookItem.QDBookId);
                intent.putExtra("bookName", bookItem.BookName);
                intent.putExtra("coverUrl", com.jaltelio.QDReader.component.api.Urls.getCoverImageUrlDefault(bookItem.QDBookId));
                intent.putExtra("authorName", bookItem.Author);
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("chapterName", ChapterManager.getInstance(bookItem.QDBookId,true).getChapterName(chapterId));

                // getChapter can return null, in which case the isVipChapter extra is left out
                // entirely.
                ChapterItem chapterItem = ChapterManager.getInstance(bookItem.QDBookId,true).getChapter(chapterId);
                if (chapterItem != null)
                    intent.putExtra("isVipChapter", chapterItem.IsVip);
                ChapterCommentEditActivity.startForResult(activity, intent, 1021);
            }
        }
    }

    /**
     * Starts the editor for a paragraph comment, operateType 2 and request code 1027, quoting
     * either the chapter name or the paragraph's text.
     */
    public void openParagraphComment(Activity activity, BookItem bookItem, long chapterId, ParaItem paraItem)
    {
        if (bookItem != null)
        {
            if (chapterId <= 0)
            {
                QDToast.show(activity, R.string.benzhangshuo_weikaifang, 0, ToastUtil.getToastView(activity));
                return;
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("bookId", bookItem.QDBookId);
                intent.putExtra("bookName", bookItem.BookName);
                intent.putExtra("coverUrl", Urls.getCoverImageUrlDefault(bookItem.QDBookId));
                intent.putExtra("authorName", bookItem.Author);
                intent.putExtra("chapterId", chapterId);
                String chapterName = ChapterManager.getInstance(bookItem.QDBookId,true).getChapterName(chapterId);
                intent.putExtra("chapterName", chapterName);

                ChapterItem chapterItem = ChapterManager.getInstance(bookItem.QDBookId,true).getChapter(chapterId);
                if (chapterItem != null)
                    intent.putExtra("isVipChapter", chapterItem.IsVip);
                intent.putExtra("paraItem", paraItem);
                intent.putExtra("operateType", 2);

                // With a null paraItem, no referenceText is put at all.
                if (paraItem != null)
                {
                    // 段落 id 为 -1 时引用章节名，否则引用段落原文
                    if (paraItem.getParaId() == -1)
                    {
                        intent.putExtra("referenceText", chapterName);
                    }
                    else
                    {
                        // If the chapter is not in the page cache, no referenceText is put.
                        ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterId, bookItem.QDBookId);
                        if (chapterContent != null)
                        {
                            String chapterContentstr = chapterContent.getContent().toString();
                            if (chapterContentstr != null)
                            {
                                // Cuts the paragraph from the cached chapter text: start 10 and
                                // end 25 give the 15 characters from index 10 through 24. The
                                // positions must lie within the text, or substring throws.
                                intent.putExtra("referenceText", chapterContentstr.substring(paraItem.getStartPos(), paraItem.getEndPos()));
                            }
                        }
                    }
                }

                ChapterCommentEditActivity.startForResult(activity, intent, 1027);
            }
        }
    }

    /**
     * Starts the editor as a reply, operateType 8, to review reviewId. It uses the same request
     * code 1027 as a new paragraph comment, so only the extras tell the two apart.
     */
    public void openParagraphReply(Activity activity, BookItem bookItem, long chapterId, ParaItem paraItem, long reviewId, String RelatedUser, String referenceText)
    {
        if (bookItem != null)
        {

            if (chapterId <= 0)
            {
                QDToast.show(activity, R.string.benzhangshuo_weikaifang, 0, ToastUtil.getToastView(activity));
                return;
            }
            else
            {
                Intent reply_intent = new Intent();
                reply_intent.putExtra("bookId", bookItem.QDBookId);
                reply_intent.putExtra("bookName", bookItem.BookName);
                reply_intent.putExtra("coverUrl", Urls.getCoverImageUrlDefault(bookItem.QDBookId));
                reply_intent.putExtra("authorName", bookItem.Author);
                reply_intent.putExtra("chapterId", chapterId);
                reply_intent.putExtra("chapterName", ChapterManager.getInstance(bookItem.QDBookId,true).getChapterName(chapterId));

                ChapterItem chapterItem = ChapterManager.getInstance(bookItem.QDBookId,true).getChapter(chapterId);
                if (chapterItem != null)
                    reply_intent.putExtra("isVipChapter", chapterItem.IsVip);

                reply_intent.putExtra("paraItem", paraItem);
                reply_intent.putExtra("referenceText", referenceText);
                reply_intent.putExtra("operateType", 8);
                reply_intent.putExtra("reviewId", reviewId);
                reply_intent.putExtra("RelatedUser", RelatedUser);
                ChapterCommentEditActivity.startForResult(activity, reply_intent, 1027);
            }
        }

    }

    /**
     * Static, so it can be called without a helper instance. It also does nothing when the
     * bookmark is null, and it sends operateType 4 with request code 1028.
     */
    public static void openBookMarkComment(Activity activity, BookItem bookItem, long chapterId, QDBookMarkItem bookmarkItem)
    {
        if (bookItem != null && bookmarkItem != null)
        {
            if (chapterId <= 0)
            {
                QDToast.show(activity, R.string.benzhangshuo_weikaifang, 0, ToastUtil.getToastView(activity));
                return;
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("bookId", bookItem.QDBookId);
                intent.putExtra("bookName", bookItem.BookName);
                intent.putExtra("coverUrl", Urls.getCoverImageUrlDefault(bookItem.QDBookId));
                intent.putExtra("authorName", bookItem.Author);
                intent.putExtra("chapterId", chapterId);
                intent.putExtra("chapterName", ChapterManager.getInstance(bookItem.QDBookId,true).getChapterName(chapterId));

                ChapterItem chapterItem = ChapterManager.getInstance(bookItem.QDBookId,true).getChapter(chapterId);
                if (chapterItem != null)
                    intent.putExtra("isVipChapter", chapterItem.IsVip);
                // The ParaItem is built from 0 and the bookmark's StartIndex and EndIndex, not
                // taken from a paragraph on the page.
                intent.putExtra("paraItem", new ParaItem(0, bookmarkItem.StartIndex, bookmarkItem.EndIndex));
                if (bookmarkItem.MarkSelectedContent != null)
                    intent.putExtra("referenceText", bookmarkItem.MarkSelectedContent.replaceAll("　　", "\n　　"));
                intent.putExtra("operateType", 4);
                intent.putExtra("bookMarkItem", bookmarkItem);

				ChapterCommentEditActivity.startForResult(activity, intent, 1028);
            }
        }
    }

    /**
     * Bookmark version of openParagraphReply. It uses the bookmark-built ParaItem, adds the
     * bookmark itself, and uses request code 1028 instead of 1027.
     */
    public void openBookMarkReply(Activity activity, BookItem bookItem, QDBookMarkItem bookmarkItem, long chapterId, long reviewId, String RelatedUser, String referenceText)
    {
        if (bookItem != null && bookmarkItem != null)
        {
            if (chapterId <= 0)
            {
                QDToast.show(activity, R.string.benzhangshuo_weikaifang, 0, ToastUtil.getToastView(activity));
                return;
            }
            else
            {
                Intent reply_intent = new Intent();
                reply_intent.putExtra("bookId", bookItem.QDBookId);
                reply_intent.putExtra("bookName", bookItem.BookName);
                reply_intent.putExtra("coverUrl", Urls.getCoverImageUrlDefault(bookItem.QDBookId));
                reply_intent.putExtra("authorName", bookItem.Author);
                reply_intent.putExtra("chapterId", chapterId);
                reply_intent.putExtra("chapterName", ChapterManager.getInstance(bookItem.QDBookId,true).getChapterName(chapterId));

                ChapterItem chapterItem = ChapterManager.getInstance(bookItem.QDBookId,true).getChapter(chapterId);
                if (chapterItem != null)
                    reply_intent.putExtra("isVipChapter", chapterItem.IsVip);

                reply_intent.putExtra("paraItem", new ParaItem(0, bookmarkItem.StartIndex, bookmarkItem.EndIndex));
                // The quoted text is passed through unchanged here, with none of the line-break
                // rewriting done for a new bookmark comment.
                reply_intent.putExtra("referenceText", referenceText);
                reply_intent.putExtra("operateType", 8);
                reply_intent.putExtra("reviewId", reviewId);
                reply_intent.putExtra("RelatedUser", RelatedUser);
                reply_intent.putExtra("bookMarkItem", bookmarkItem);
				ChapterCommentEditActivity.startForResult(activity, reply_intent, 1028);
            }
        }

    }

}
