/*
 * Keeps the MessageSender table, one row per sender and user, which holds each conversation's
 * unread count and latest message id. After each new message, the message stores call findSender
 * and then updateSender. saveSender writes sender details without overwriting the counters that
 * those calls keep. Reads go through querySenders, which orders rows by MsgId descending, so the
 * sender with the newest message comes first.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class MessageSenderStore {
    /**
     * 把发件人个人信件表和信息表全部清空
     */
    public static void deleteSenderAndMessages(long senderId, long userId) {
        ReaderDatabase.getInstance().delete("MessageSender", "SenderID=" + senderId + " and Userid=" + userId, (String[]) null);
        ReaderDatabase.getInstance().delete("MessageRecord", "SenderID=" + senderId + " and Userid=" + userId, (String[]) null);
    }

    /**
     * 把个人私信表和信息表全部清空
     */
    public static void deleteAllForUser(long userId) {
        ReaderDatabase.getInstance().delete("MessageSender", "Userid=" + userId, (String[]) null);
        ReaderDatabase.getInstance().delete("MessageRecord", "Userid=" + userId, (String[]) null);
    }

    public static void saveSender(MsgSender sender) {
        ContentValues cv = sender.getContentValues();
        // The existing row is looked up first to choose between a partial update and a full
        // insert.
        final Cursor c = ReaderDatabase.getInstance().query("MessageSender", null, "SenderID=" + sender.SenderID + " and Userid=" + sender.Userid , null, null, null, null);
        try{
            if (c.moveToNext()) {
                // When the row exists, these six columns are dropped. The update then rewrites
                // only the remaining sender details and keeps the stored unread count, last
                // content, time, state, MsgId and type.
                cv.remove("UnReadCount");
                cv.remove("Content");
                cv.remove("Time");
                cv.remove("State");
                cv.remove("MsgId");
                cv.remove("MessageType");
                ReaderDatabase.getInstance().update("MessageSender", cv, "SenderID=" + sender.SenderID + " and Userid=" + sender.Userid, null);
            } else {
                // A new sender is inserted with all of its values, counters included.
                ReaderDatabase.getInstance().insert("MessageSender", null, cv);
            }
        }finally {
            if(c!=null)
                c.close();
        }
    }

    public static void updateSender(MsgSender sender) {
        ContentValues cv = sender.getContentValues();
        // Unlike saveSender, this writes every value from getContentValues, including UnReadCount
        // and MsgId, so a sender built without the stored counters would overwrite them.
        ReaderDatabase.getInstance().update("MessageSender", cv, "SenderID=" + sender.SenderID + " and Userid=" + sender.Userid, null);
    }

    private static Cursor querySenders(String where) {
        Cursor c = ReaderDatabase.getInstance().query("MessageSender", null, where, null, null, null, "MsgId DESC");
        return c;
    }

    public static ArrayList<MsgSender> getSendersByUser(long userId) {
        // Only senders with MessageType 0 are listed.
        Cursor c=querySenders("Userid=" + userId + " and MessageType=0");
        ArrayList<MsgSender> senderList = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                MsgSender sender = new MsgSender(c);
                senderList.add(sender);
            }
        } catch (Exception e) {
            Logger.exception(e);
            // On any exception an empty list is returned rather than the senders read so far.
            senderList = new ArrayList<>();
        } finally {
            if(c!=null)
                c.close();
        }
        return  senderList;
    }

    public static int sumUnread(long userId,int messageType) {
        String where = "UserId=" + userId + " and MessageType=" + messageType;
        // Type 99 selects every positive type, so the total covers all non-zero message types
        // together.
        if(messageType==99)
            where = "UserId=" + userId + " and MessageType>0";
        Cursor c=querySenders(where);
        int count = 0;
        try {
            while (c.moveToNext()) {
                if (c.getCount() > 0) {
                    MsgSender sender = new MsgSender(c);
                    // Adds the stored per-sender counters rather than counting message rows:
                    // senders holding 3 and 4 give 7. Any exception makes the result 0.
                    count += sender.UnReadCount;
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            count = 0;
        } finally {
            if(c!=null)
                c.close();
        }
        return count;
    }

    public static MsgSender findSender(long senderId, long userId){
        Cursor c= querySenders("SenderID=" + senderId + " and Userid=" + userId);
        MsgSender sender=null;
        try {
            // With MsgId DESC ordering, if several rows match, the one with the highest MsgId is
            // taken. The result is null when none matches or the read throws.
            if(c.moveToNext()){
                sender=new MsgSender(c);
            }
        }catch (Exception e) {
            Logger.exception(e);
        }finally {
            if(c!=null)
                c.close();
        }
        return  sender;
    }
}
