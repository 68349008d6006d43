/*
 * Holds one process-wide AuthHelper, stored as renderer, and one ReadDurationTracker, stored as
 * the page listener, in a lazily created singleton that uses double-checked locking. The setters
 * and getters only store and return references. releaseListener calls clear on the current
 * tracker, so setPageListener must have been called before it.
 */
package com.jaltelio.QDReader.readerengine;

import com.jaltelio.QDReader.readerengine.session.ReadDurationTracker;

public class ReaderEngine
{


    private com.jaltelio.QDReader.readerengine.session.AuthHelper renderer;

    private ReadDurationTracker pageListener;

    private static ReaderEngine instance = null;

    public static ReaderEngine getInstance()
    {
        if (instance == null)
        {
            synchronized (ReaderEngine.class)
            {
                if (instance == null)
                {
                    instance = new ReaderEngine();
                }
            }
        }
        return instance;
    }

    private ReaderEngine()
    {
    }

    public void setPageListener(ReadDurationTracker pageListener)
    {
        this.pageListener = pageListener;
    }

    public com.jaltelio.QDReader.readerengine.session.AuthHelper getRenderer()
    {
        return renderer;
    }

    public void setRenderer(com.jaltelio.QDReader.readerengine.session.AuthHelper renderer)
    {
        this.renderer = renderer;
    }

    public ReadDurationTracker getPageListener()
    {
        return pageListener;
    }

    public void releaseListener()
    {
        // Throws NullPointerException if no listener was set; the reference is kept after clear.
        pageListener.clear();
    }
}
