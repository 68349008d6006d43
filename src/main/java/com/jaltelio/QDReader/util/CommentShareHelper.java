/*
 * Fills one ShareItem from the comment's book, chapter, cover and text and hands it to ShareHelper
 * with the comment share type, the caller's option and hash tag.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.other.ShareHelper;

/**
 * Shares a chapter comment through the share dialog: the book and chapter as the title, the
 * comment as the text and the book cover as the image.
 */
public class CommentShareHelper {

    /** Share type of comment links, as for paragraph comments. */
    private static final int SHARE_TYPE_COMMENT = 10;

    public static void shareChapterComment(Activity activity, long bookId, long chapterId, String bookName, String chapterName,
                                           String authorName, String coverUrl, String content, String userName,
                                           String userHeadImageUrl, long reviewId, String option, String hashTag) {
        ShareItem item = new ShareItem();
        item.BookId = bookId;
        item.ChapterId = chapterId;
        // An empty or null chapter name leaves only the book name; otherwise the two are joined by
        // a space.
        item.Title = TextUtils.isEmpty(chapterName) ? bookName : bookName + " " + chapterName;
        // Long comments are cut to their first 50 UTF-16 chars, so a 120-char comment keeps chars
        // 0 to 49; content must not be null.
        item.Description = content.length() > 50 ? content.substring(0, 50) : content;
        item.ImageUrl = coverUrl;
        // The link is built from the share type, the book id, two zeros, the current user id and
        // the given user name.
        item.Url = Urls.getShareLink(SHARE_TYPE_COMMENT, bookId, 0, 0, QDUserManager.getInstance().getUserId(), userName, null);
        item.ShareType = SHARE_TYPE_COMMENT;
        item.shareOption = option;
        item.mHashTag = hashTag;
        ShareHelper.shareItem(activity, item, true, false);
    }
}
