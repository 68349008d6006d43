/*
 * Holds the owner and book ids for one book's database so that the connection can be opened again
 * when it is missing or closed.
 */
package com.jaltelio.QDReader.component.cache;

import com.jaltelio.QDReader.core.db.BookDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class DbSession {

    private long ownerId;
    private long bookId;
    private BookDatabase connection;
    
    DbSession(long ownerId, long bookId) {
        this.ownerId = ownerId;
        this.bookId = bookId;
        try {
        	connection = BookDatabase.open(ownerId, bookId);
        } catch(Exception e) {
        	Logger.exception(e);
        }
    }
    
    BookDatabase getConnection() {
        // Reopens after a failed open in the constructor or after a close; if opening fails again,
        // null or the closed connection is returned.
        if (connection == null || !connection.isOpen()) {
        	try{
        		connection = BookDatabase.open(ownerId, bookId);
        	}catch(Exception e){
        		Logger.exception(e);
        	}
        }
        return connection;
    }

}
