package com.jaltelio.QDReader.comic.message;

import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * MqrMessage消息池,提高效率,避免重复创建和释放对象
 *  
 */
public class MessagePool {
	
	/*package*/ static boolean sTrackIds = true;
	
    MessagePool next;
    
    long when;
    Message target;
    MessageHandler callback;
    private int id;
    
    private static AtomicInteger sNextId = new AtomicInteger(0);
    
    /**
     * Constructor (but the preferred way to get an instance is to call
     * {@link #obtain() MessagePool.obtain()}).
     */
    private MessagePool() {
    	// The id only labels the instance in toString; with tracking off it stays 0.
    	if (sTrackIds) {
			id = sNextId.incrementAndGet();
    	}
    }
    
	// sometimes we store linked lists of these things
    private static final Object sPoolLock = new Object();
	private static MessagePool sPool;
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 10;
    
	/**
     * Return a new Message instance from the global pool. Allows u to
     * avoid allocating new objects in many cases.
     */
    public static MessagePool obtain() {
        synchronized (sPoolLock) {
            if (sPool != null) {
                MessagePool m = sPool;
                sPool = m.next;
                m.next = null;
            	// A fresh id on each reuse lets one pooled object be told apart across uses, e.g.
            	// MqrMessage@3 then MqrMessage@7.
            	if (sTrackIds) {
        			m.id = sNextId.incrementAndGet();
            	}                
                // sPoolSize changes only under sPoolLock, so it always matches the length of the
                // sPool list.
                sPoolSize--;
                return m;
            }
        }
        // Created outside the lock, since a new object touches no shared list.
        return new MessagePool();
    }

    /**
     * Same as {@link #obtain()}, but sets the values for <em>target</em>.
     *
     * @param h  Value to assign to the <em>target</em> field of the MqrMessage
     *           object
     *
     * @return A MqrMessage object from the global pool.
     */
    public static MessagePool obtain(Message h) {
        MessagePool m = MessagePool.obtain();
        m.target = h;

        return m;
    }
    
    /**
     * Return a Message instance to the global pool. You MUST NOT touch
     * the Message after calling this function -- it has effectively been
     * freed.
     */
    public void recycle() {
    	// The wrapped Message is recycled too, so neither object may be used after this call.
    	if (target != null) {
    		target.recycle();
    	}
        
        //mqrmessage自身重置
        when = 0;
        target = null;
        callback = null;

        synchronized (sPoolLock) {
            // At most 10 objects are kept; once full, a recycled object is not linked in and is
            // left to garbage collection.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;            
            }
        }
    }
    
	@Override
	public String toString() {
		return "MqrMessage@" + id;
	}
}
