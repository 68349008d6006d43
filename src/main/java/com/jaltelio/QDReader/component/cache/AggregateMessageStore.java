/*
 * Saves messages into the MessageRecordPloymeric table and reads them back, keeping the matching
 * MessageSender row pointed at the latest saved message. saveAggregate goes through
 * insertIfNotExists, which skips a row whose positive MsgId already exists for the same user. It
 * then refreshes the sender through MessageSenderStore. Unlike MessageStore.insertMessage, it
 * never changes the sender's unread count. Reads are ordered by Time, newest first.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class AggregateMessageStore {
    public static long saveAggregate(Message message) {
        long messageId=-1;
        // Only messages whose Position has its low bit set are stored: Position 3 is saved, while
        // Position 2 returns -1 and touches no table.
        if((message.Position&1)==1) {
            messageId=insertIfNotExists(message);
            // -1 means the row was already present or the insert failed, so the sender row is left
            // as it was.
            if(messageId!=-1){
                MsgSender sender = MessageSenderStore.findSender(message.FromUserId, message.Userid);
                if (sender == null)
                    return messageId;
                else {
                    Logger.d("聚合消息表：更新发信人信息：" + sender.Name + "----" + sender.MessageType);
                    // The sender takes this message's type and id, so sender lists sorted by MsgId
                    // descending put this conversation first.
                    sender.MessageType=message.MessageType;
                    sender.MsgId=message.MessageId;
                    MessageSenderStore.updateSender(sender);
                }
            }
        }
        return messageId;
    }

    private static long insertIfNotExists(Message message) {
        ContentValues cv=message.getContentValues();
        long id= -1;
        // Because of the MsgId>0 clause, rows with a zero or negative MsgId never match and are
        // always inserted again.
        final Cursor cursor = ReaderDatabase.getInstance().query("MessageRecordPloymeric", null, "MsgId=" + message.MessageId + " and Userid=" + message.Userid + " and MsgId>0 ", null, null, null, null);
        try {
            if (cursor==null || cursor.getCount()<=0) {
                id= ReaderDatabase.getInstance().insert("MessageRecordPloymeric", null, cv);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Only reads: returns -1 when a row with the same positive MsgId and Userid exists, and 0
     * otherwise.
     */
    public static long checkDuplicate(Message message){
        Cursor cursor= ReaderDatabase.getInstance().query("MessageRecordPloymeric", null, "MsgId=" + message.MessageId + " and Userid=" + message.Userid + " and MsgId>0 ", null, null, null, null);
        try{
            if(cursor != null && cursor.getCount()>0)
                return -1;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return 0;
    }

    public static Message findMessage(long messageId,long userId){
        // The cursor returned here is closed before this method returns. It is null if the query threw an
        // exception.
        Cursor c=queryAggregate("MsgId="+messageId+" and Userid="+userId,-1);
        try {
            if(c.moveToNext()){
                return new Message(c);
            }
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return null;
    }

    private static Cursor queryAggregate(String where, int limit) {
        Cursor c = null;
        // A limit of zero or less drops the LIMIT clause; findMessage passes -1, so every matching
        // row is fetched and the newest is read.
        String orderBy=limit>0?"Time DESC limit " + limit:"Time DESC";
        try {
            c = ReaderDatabase.getInstance().query("MessageRecordPloymeric", null, where, null, null, null, orderBy);
        } catch (Exception e) {
            // A query exception is printed and swallowed, leaving null as the result.
            ThrowableExtension.printStackTrace(e);
        }
        return c;
    }
}
