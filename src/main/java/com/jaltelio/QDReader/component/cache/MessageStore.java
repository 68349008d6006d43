/*
 * Stores and reads rows of the MessageRecord table per user, and keeps the matching MessageSender
 * row in step through MessageSenderStore. New messages enter through insertMessage, which skips
 * positive-MsgId duplicates and then raises the sender's unread count and latest MsgId. Reads,
 * counts and read marking filter by Userid plus sender, type or format, with State 2 treated as
 * unread and State 3 as read. Two private helpers build the ordered queries, one by Id and one by
 * Time, both newest first. getSenderMessages, getMessagesByType and getSenderMessagesMarkRead walk
 * their cursor backwards so callers get oldest first.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.core.db.QDOperation;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class MessageStore {
    public static long insertMessage(Message message) {
        long messageId=-1;
        // The same Position low-bit gate as the aggregate store applies: an even Position returns
        // -1 and writes nothing.
        if((message.Position&1)==1) {
            messageId=insertIfAbsent(message);
            if(messageId!=-1) {
                MsgSender sender = MessageSenderStore.findSender(message.FromUserId, message.Userid);
                if (sender == null)
                    return messageId;
                else {
                    // State 2 marks an unread message
                    if(message.State== 2){
                       // Only the in-memory count rises here; updateSender below writes it
                       // together with the new MsgId and type.
                       sender.UnReadCount++;
                    }
                    Logger.d("普通消息表：更新发信人信息：" + sender.Name + "----" + sender.MessageType);
                    sender.MessageType=message.MessageType;
                    sender.MsgId=message.MessageId;
                    MessageSenderStore.updateSender(sender);
                }
            }
        }
        return messageId;
    }

    private static long insertIfAbsent(Message message) {
        ContentValues cv=message.getContentValues();
        long id=-1;
        // The MsgId>0 clause leaves rows with non-positive MsgId, such as the negative ids
        // revertTempMessage matches, without a duplicate check.
        final Cursor cursor = ReaderDatabase.getInstance().query("MessageRecord", null, "MsgId=" + message.MessageId + " and Userid=" + message.Userid + " and MsgId>0", null, null, null, null);
        try {
            if(cursor == null || cursor.getCount()<=0)
                id= ReaderDatabase.getInstance().insert("MessageRecord", null, cv);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    public static void updateById(Message message){
        updateWhere(message, "Id=" + message.Id);
    }

    public static void updateByMsgId(Message message,long msgId){
        updateWhere(message, "MsgId=" + msgId);
    }

    /**
     * Writes whatever getContentValues returns to every row matching where. updateByMsgId does not
     * add a Userid condition, so it reaches all rows sharing that MsgId.
     */
    private static void updateWhere(Message message,String where){
        ContentValues cv=message.getContentValues();
        ReaderDatabase.getInstance().update("MessageRecord", cv, where, null);
    }

    public static int countUnreadFromSender(long senderId,long userId){
        // A limit of 0 means no LIMIT clause, so every unread row from this sender is counted. The
        // number comes from the cursor size, not from the sender's stored UnReadCount.
        Cursor cursor= queryById("SenderID=" + senderId + " and Userid=" + userId + " and State=2",0);
        int unReadCount=0;
        try{
            if(cursor!=null) {
                cursor.moveToFirst();
                unReadCount = cursor.getCount();
            }
        }catch (Exception | OutOfMemoryError e){
            Logger.exception(e);
        } finally{
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return unReadCount;
    }

    public static int countByType(long userId,int type){
        String where = "Userid=" + userId + " and MessageType=" + type;
        // Type 99 counts every positive type, the same convention used by getMessagesByType and
        // markTypeMessagesRead.
        if(type==99)
            where = "Userid=" + userId + " and MessageType>0";
        Cursor cursor=queryByTime(where,0);
        int messageCount=0;
        if(cursor!=null) {
            try {
                cursor.moveToFirst();
                messageCount = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return messageCount;
    }

    public static ArrayList<Message> getSenderMessages(long senderId, long userId,long time,int pageSize) {
        String where = "SenderID=" + senderId + " and Userid=" + userId;
        // A positive time pages backwards: only messages strictly older than it are read.
        if(time>0)
            where+=" and Time<"+time;
        Cursor cursor=queryByTime(where,pageSize);
        ArrayList<Message> msgList = new ArrayList<>();
        try{
            // queryByTime yields the newest pageSize rows, and walking from the last row back
            // returns them oldest first. For example, times 10, 20, 30, 40 with pageSize 2 and
            // time 0 read as 40, 30 and come back as [30, 40]. Passing time 30 next gives [10,
            // 20].
            cursor.moveToLast();
            do {
                if (cursor.getCount() > 0) {
                    msgList.add(new Message(cursor));
                }
            }while (cursor.moveToPrevious());
        }catch (Exception e){
            Logger.exception(e);
            // Any exception, including a null cursor, yields an empty list rather than a partial
            // page.
            msgList=new ArrayList<>();
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return msgList;
    }

    public static ArrayList<Message> getMessagesByType(int type,long userId, long time, int pageSize,boolean desc) {
        String where = "Userid=" + userId + " and MessageType=" + type;
        if(type==99)
            where = "Userid=" + userId + " and MessageType>0";
        if(time>0) {
            // desc true reads messages older than time, false reads newer ones. Either way the
            // page holds the newest pageSize matching rows, returned oldest first.
            if(desc)
                where += " and Time<" + time;
            else
                where += " and Time>" + time;
        }
        Cursor cursor=queryByTime(where,pageSize);
        ArrayList<Message> msgList = new ArrayList<>();
        try{
            cursor.moveToLast();
            do {
                if (cursor.getCount() > 0) {
                    msgList.add(new Message(cursor));
                }
            }while (cursor.moveToPrevious());
        }catch (OutOfMemoryError| Exception e){
            Logger.exception(e);
            msgList=new ArrayList<>();
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return msgList;
    }

    public static void markSenderMessagesRead(long userId, long senderId) {
        // Every unread row from this sender becomes State 3 in one update. The sender's
        // UnReadCount column is not changed here.
        String where = "SenderID=" + senderId + " and Userid=" + userId + " and State=2";
        ContentValues values=new ContentValues();
        values.put("State", 3);
        ReaderDatabase.getInstance().update("MessageRecord", values, where, null);
    }

    public static void markTypeMessagesRead(long userId, int type) {
        // Marks unread rows of one type as read; type 99 covers all positive types.
        String where = "Userid=" + userId + " and MessageType=" + type+" and State=2";
        if(type==99)
            where = "Userid=" + userId + " and MessageType>0 and State=2";
        ContentValues values=new ContentValues();
        values.put("State", 3);
        ReaderDatabase.getInstance().update("MessageRecord", values, where, null);
    }

    public static void updateStateByMsgId(long userId, long msgId, int state) {
        try {
            ContentValues values = new ContentValues();
            values.put("State", state);
            ReaderDatabase.getInstance().update("MessageRecord", values, "MsgId=" + msgId + " and Userid=" + userId, null);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Builds one update per message, keyed by Id and writing only State, and hands them all to
     * QDOperation.applyAll. An exception is logged and not rethrown.
     */
    public static void batchUpdateState(ArrayList<Message> lst){
        try {
            ArrayList<QDOperation> ops = new ArrayList<QDOperation>();
            for (Message msg : lst) {
                ContentValues cv = new ContentValues();
                cv.put("State", msg.State);
                QDOperation op = new QDOperation("MessageRecord", QDOperation.QDOperationType.Update, cv, "Id = " + msg.Id);
                ops.add(op);
            }
            QDOperation.applyAll(ops);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public static ArrayList<Message> getSenderMessagesMarkRead(Long senderId, long userId, long id) {
        String where = "SenderID=" + senderId + " and Userid=" + userId;
        // A positive id limits the read to rows with a larger Id. Walking the Id-descending cursor
        // backwards returns them in ascending Id order.
        if(id>0)
            where+=" and Id>"+id;
        Cursor cursor=queryById(where,-1);
        ArrayList<Message> msgList = new ArrayList<>();
        try{
            cursor.moveToLast();
            do {
                if (cursor.getCount() > 0) {
                    msgList.add(new Message(cursor));
                }
            }while (cursor.moveToPrevious());
            // Each unread row is set to State 3 in memory and written back whole, so the returned
            // messages already show as read.
            for (Message msg : msgList) {
                if (msg.State == 2) {
                    msg.State = 3;
                    updateWhere(msg,"Id=" + msg.Id);
                }
            }
        }catch (Exception e){
            Logger.exception(e);
            msgList=new ArrayList<>();
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return msgList;
    }

    public static void revertTempMessage(Message msg){
        // The row matched here carries MsgId equal to the negated Time; for example, Time 5000
        // matches MsgId -5000. That row is overwritten with msg's current values.
        updateWhere(msg,"MsgId=" + (0L-msg.Time));
        MsgSender sender=MessageSenderStore.findSender(msg.FromUserId,msg.Userid);
        // The sender is repointed only while its latest MsgId still equals that negative value, so
        // a newer message already recorded for the sender is kept.
        if(sender!=null && sender.MsgId==0L-msg.Time){
            sender.MsgId=msg.MessageId;
            MessageSenderStore.updateSender(sender);
        }
    }

    public static Message findLatestFromUser(long fromUserId,long userId){
        Message msg=null;
        Cursor cursor= queryById("FromUserId=" + fromUserId + " and Userid=" + userId,-1);
        try{
            // With Id descending and no limit, the first row is the one with the highest Id; the
            // result is null when there are no rows or on any exception.
            cursor.moveToNext();
            if(cursor.getCount()>0)
                msg=new Message(cursor);
        }catch (Exception e){
            Logger.exception(e);
        }finally {
            if(cursor!=null)
                cursor.close();
        }
        return msg;
    }

    public static boolean isFormat7MessageRead(long userId,long msgId){
        boolean has=false;
        String where="Userid="+userId+" and FormatType=7"+" and MsgId="+msgId;
        Cursor c=ReaderDatabase.getInstance().query("MessageRecord",null,where,null,null,null,"MsgId DESC limit 5");
        try{
            if(c.moveToNext()){
                Message msg=new Message(c);
                // true only when a FormatType 7 row with this MsgId exists and is not in unread
                // State 2; a missing row gives false.
                if(msg.State!=2)
                    has=true;
                else
                    has=false;
            }
        }catch (Exception e){
            Logger.exception(e);
        }finally {
            if(c!=null && !c.isClosed())
                c.close();
        }
        return has;
    }

    public static ArrayList<Message> getUnreadFormat5Messages(long userId){
        String where = "Userid=" + userId + " and State=2 and FormatType=5";
        // There is no ORDER BY, so the list follows whatever order the database returns.
        Cursor cursor=ReaderDatabase.getInstance().query("MessageRecord", null, where, null, null, null, null);
        ArrayList<Message> msgList=new ArrayList<>();
        try{
            while(cursor.moveToNext()){
                msgList.add(new Message(cursor));
            }
        }catch (Exception e){
            Logger.exception(e);
            msgList=new ArrayList<>();
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return msgList;
    }

    public static ArrayList<Message> getMessagesAfter(long pageTime, long userId, boolean desc) {
        String where = "Userid=" + userId;
        if(pageTime>0) {
            if(desc)
                where += " and Time<" + pageTime;
            else
                where += " and Time>" + pageTime;
        }
        // Unlike the paged reads, this applies no limit and does not reverse the cursor, so the
        // list runs newest first.
        Cursor cursor=queryByTime(where,-1);
        ArrayList<Message> msgList=new ArrayList<>();
        try{
            while (cursor.moveToNext()) {
                if (cursor.getCount() > 0) {
                    msgList.add(new Message(cursor));
                }
            }
        }catch (Exception e){
            Logger.exception(e);
            msgList=new ArrayList<>();
        }finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
        return msgList;
    }

    private static Cursor queryById(String where, int limit) {
        Cursor c = null;
        // A limit of zero or less drops the LIMIT clause. A query exception is printed and
        // swallowed, and null is returned.
        String orderBy=limit>0?"Id DESC limit " + limit:"Id DESC";
        try {
            c = ReaderDatabase.getInstance().query("MessageRecord", null, where, null, null, null, orderBy);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return c;
    }

    private static Cursor queryByTime(String where, int limit) {
        Cursor c = null;
        // Same contract as queryById, but ordered by Time, newest first.
        String orderBy=limit>0?"Time DESC limit " + limit:"Time DESC";
        try {
            c = ReaderDatabase.getInstance().query("MessageRecord", null, where, null, null, null, orderBy);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return c;
    }

}
