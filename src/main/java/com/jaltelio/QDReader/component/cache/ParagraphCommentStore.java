/*
 * Caches the latest paragraph comments in the latest_para_comment_list table. Each row covers a
 * book, chapter, position range and allOwnSend flag, and holds a list of comment items with a
 * total count. addComment and removeComment fetch the row through queryEntry, change its list and
 * count in memory, and write the whole row back by its id. The three has… methods delete matching
 * rows and report whether any were removed, clearing the cache for a range, a chapter or a book.
 */
package com.jaltelio.QDReader.component.cache;

import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.ParagraphCommentItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentListEntry;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParagraphCommentStore {
    public static boolean insertEntry(ParagraphCommentListEntry param) {
        // A null entry counts as success and writes nothing.
        if (param == null) return true;
        try {
            // insert returns -1 on failure, so any other row id means the entry was stored; an
            // exception gives false.
            return ReaderDatabase.getInstance().insert("latest_para_comment_list", null, param.getContentValues()) != -1;
        } catch (Exception e) {
            Logger.exception(e);
        }

        return false;
    }

    public static ParagraphCommentListEntry queryEntry(long qdBookId, long chapterId, int startPositionIndex, int endPositionIndex, int paragraphId, int allOwnSend) {
        Cursor cursor = null;
        try {
            // Matches entries inside the given range, where the stored start is at or after
            // startPositionIndex and the stored end is at or before endPositionIndex. Only the
            // first matching row is returned; none or an exception gives null.
            cursor = ReaderDatabase.getInstance().query("latest_para_comment_list", null, "qdBookId=" + qdBookId + " AND chapterId=" + chapterId + " AND startPositionIndex>=" + startPositionIndex + " AND endPositionIndex<=" + endPositionIndex + " AND allOwnSend=" + allOwnSend, null, null, null, null);
            return cursor.moveToNext() ? new ParagraphCommentListEntry(cursor) : null;
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static boolean addComment(long qdBookId, long chapterId, int startPositionIndex, int endPositionIndex, int paragraphId, int allOwnSend, ParagraphCommentItem param) {
        if (param == null) return false;
        try {
            ParagraphCommentListEntry tempEntry = queryEntry(qdBookId, chapterId, startPositionIndex, endPositionIndex, paragraphId, allOwnSend);
            // With no cached entry yet, a new one is built holding this comment as its only item,
            // with a total of 1.
            if (tempEntry == null) {
                tempEntry = new ParagraphCommentListEntry();
                tempEntry.setQDBookId(qdBookId);
                tempEntry.setChapterId(chapterId);
                tempEntry.setStartPositionIndex(startPositionIndex);
                tempEntry.setEndPositionIndex(endPositionIndex);
                tempEntry.setParagraphId(paragraphId);
                tempEntry.setAllOwnSend(allOwnSend);
                tempEntry.setCreateTime(new Date().getTime());
                tempEntry.setTotalCount(1);
                ArrayList<ParagraphCommentItem> dataList = new ArrayList<>();
                dataList.add(param);
                tempEntry.setDataList(dataList);
                return insertEntry(tempEntry);
            } else {
                List<ParagraphCommentItem> dataList = tempEntry.getDataList();
                if (dataList != null) {
                    // The new comment goes to the front, so the list runs newest first. The total
                    // rises only when a list exists, but the row is rewritten either way.
                    dataList.add(0, param);
                    tempEntry.setTotalCount(tempEntry.getTotalCount() + 1);
                }
                return ReaderDatabase.getInstance().update("latest_para_comment_list", tempEntry.getContentValues(), "id=" + tempEntry.getId(), null) != -1;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public static boolean hasComment(long qdBookId, long chapterId, int startPositionIndex, int endPositionIndex, int paragraphId, int allOwnSend) {
        try {
            // This deletes rather than reads: every entry for this book, chapter and flag that
            // lies inside the range is removed. true means at least one row was deleted.
            return ReaderDatabase.getInstance().delete("latest_para_comment_list", "qdbookid =" + qdBookId + " AND " + "chapterid" + "=" + chapterId + " AND startPositionIndex>=" + startPositionIndex + " AND " + "endPositionIndex" + "<=" + endPositionIndex + " AND " + "allOwnSend" + "=" + allOwnSend, (String[]) null) > 0;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public static boolean hasBookComments(long qdBookId) {
        try {
            // Removes every cached entry of the book; false when none existed or the delete threw.
            return ReaderDatabase.getInstance().delete("latest_para_comment_list", "qdbookid =" + qdBookId, (String[]) null) > 0;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public static boolean hasChapterComments(long qdBookId, long chapterId) {
        try {
            // Removes every cached entry of one chapter, returning whether any row was deleted.
            return ReaderDatabase.getInstance().delete("latest_para_comment_list", "qdbookid =" + qdBookId + " AND " + "chapterid" + "=" + chapterId, (String[]) null) > 0;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public static boolean removeComment(long qdBookId, long chapterId, int startPositionIndex, int endPositionIndex, int paragraphId, int allOwnSend, long commentId) {
        try {
            ParagraphCommentListEntry tempEntry = queryEntry(qdBookId, chapterId, startPositionIndex, endPositionIndex, paragraphId, allOwnSend);
            if (tempEntry != null) {
                List<ParagraphCommentItem> dataList = tempEntry.getDataList();
                if (dataList != null && dataList.size() > 0) {
                    int size = dataList.size();
                    int id = -1;
                    // A linear search finds the first item whose id equals commentId; id stays -1
                    // when none matches.
                    for (int i = 0; i < size; i++) {
                        ParagraphCommentItem item = dataList.get(i);
                        if (item.getId() == commentId) {
                            id = i;
                            break;
                        }
                    }
                    // When the comment is found, it is dropped, the total falls by one, and the
                    // row is rewritten. A missing entry, empty list or unknown commentId writes
                    // nothing and returns false.
                    if (id >= 0 && id < size) {
                        dataList.remove(id);
                        tempEntry.setTotalCount(tempEntry.getTotalCount() - 1);
                        return ReaderDatabase.getInstance().update("latest_para_comment_list", tempEntry.getContentValues(), "id=" + tempEntry.getId(), null) != -1;
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }
}
