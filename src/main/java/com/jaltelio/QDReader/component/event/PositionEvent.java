/*
 * BaseEvent subclass that also holds a book id and a chapter id, both 0 until set. The
 * two-argument constructor attaches args directly, though BaseEvent.post would replace them with
 * its own args.
 */
package com.jaltelio.QDReader.component.event;

public class PositionEvent extends BaseEvent
{

    private long bookId;
    private long chapterId;

    public PositionEvent(int type)
    {
        super(type);
    }

    public PositionEvent(int type, Object args[])
    {
        super(type);
        setArgs(args);
    }

    public long getBookId()
    {
        return bookId;
    }

    public long getChapterId()
    {
        return chapterId;
    }

    public void setBookId(long bookId)
    {
        this.bookId = bookId;
    }

    public void setChapterId(long chapterId)
    {
        this.chapterId = chapterId;
    }
}
