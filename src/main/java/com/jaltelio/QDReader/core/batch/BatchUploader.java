/*
 * Buffers items under a lock on the buffer list. When the buffer reaches BATCH_SIZE, all of it
 * moves to a new list and a background task runs saveToFile and then upload. Each task locks the
 * uploader itself, so two batches never save or upload at the same time.
 */
package com.jaltelio.QDReader.core.batch;

import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collects items and, once a batch is full, hands it on a background thread to saveToFile and
 * then calls upload. Saved batches are kept by day: getCurrentSuffix names today's batch and
 * getPreviousSuffix yesterday's.
 */
public abstract class BatchUploader<T> {

    /**
     * The smallest batch: addAll can push the buffer past 10, and then all of it goes out as one
     * batch.
     */
    private static final int BATCH_SIZE = 10;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final ArrayList<T> buffer = new ArrayList<>();

    public void add(T item) {
        synchronized (buffer) {
            buffer.add(item);
        }
        // Runs outside the add lock; flushIfFull checks the size again under the lock, so
        // concurrent adds flush a full buffer only once.
        flushIfFull();
    }

    public void addAll(List<T> items) {
        if (items == null) {
            return;
        }
        synchronized (buffer) {
            buffer.addAll(items);
        }
        flushIfFull();
    }

    private void flushIfFull() {
        final ArrayList<T> batch;
        synchronized (buffer) {
            if (buffer.size() < BATCH_SIZE) {
                return;
            }
            // Copying and then clearing inside the lock keeps items added meanwhile for the next
            // batch.
            batch = new ArrayList<>(buffer);
            buffer.clear();
        }
        ThreadPool.getInstance(2).submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BatchUploader.this) {
                    saveToFile(batch);
                    upload();
                }
            }
        });
    }

    protected abstract void saveToFile(ArrayList<T> contents);

    protected abstract void upload();

    protected String getCurrentSuffix() {
        return suffixOf(System.currentTimeMillis());
    }

    protected String getPreviousSuffix() {
        // Subtracts a fixed 24 hours, so across a daylight-saving change the day chosen can differ
        // from the calendar's previous day.
        return suffixOf(System.currentTimeMillis() - DAY_MILLIS);
    }

    private static String suffixOf(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }
}
