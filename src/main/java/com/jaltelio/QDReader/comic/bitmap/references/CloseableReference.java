/*
 * Gives each holder of a shared value its own closeable handle over one SharedReference. of()
 * wraps a value with a count of 1; copy(), copyIfOpen() and clone() hand out new handles that each
 * add one to the count, and close() gives this handle's count back once. When the count reaches 0
 * the SharedReference runs the releaser, and finalize() closes any handle dropped while still
 * open.
 */
package com.jaltelio.QDReader.comic.bitmap.references;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.Closeable;
import java.io.IOException;

public class CloseableReference<T> implements Closeable, Cloneable {
    private static final String TAG = CloseableReference.class.getName();
    private final SharedReference<T> sharedRef;
    /**
     * Makes close() give back this handle's count at most once.
     */
    private boolean closed = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so the clone adds a count instead of copying this handle's fields.
        return copy();
    }

    /**
     * 共享已有的SharedReference，增加其引用计数
     */
    private CloseableReference(SharedReference<T> sharedRef) {
        this.sharedRef = Preconditions.checkNotNull(sharedRef);
        sharedRef.retain();
    }

    /**
     * 创建唯一引用
     */
    private CloseableReference(T t, ResourceReleaser<T> resourceReleaser) {
        sharedRef = new SharedReference<>(t, resourceReleaser);
    }

    /**
     * 创建一个包含值的CloseableReference
     *
     * @param t                被引用的实例
     * @param resourceReleaser 释放资源的回调
     * @return 如果value为空返回null，否则返回CloseableReference
     */
    public static <T> CloseableReference<T> of(T t, ResourceReleaser<T> resourceReleaser) {
        // A null value yields no handle, so callers must check the result for null.
        if (t == null) return null;
        else return new CloseableReference<>(t, resourceReleaser);
    }

    /**
     * 关闭引用
     */
    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            // Only the first close() gets past this point; the release itself runs after leaving
            // the lock.
            closed = true;
        }
        // Example: of(v, r) gives count 1 and copy() makes it 2; closing both handles drops it to
        // 0 and runs r on v.
        sharedRef.release();
    }

    /**
     * 返回引用的值
     */
    public synchronized T get() {
        Preconditions.checkState(!closed);
        return sharedRef.get();
    }

    /**
     * 拷贝该引用，增加SharedReference的引用计数
     *
     * @return 新复制出来的
     */
    public synchronized CloseableReference<T> copy() {
        Preconditions.checkState(isOpen());
        return new CloseableReference<T>(sharedRef);
    }

    /**
     * 拷贝引用，如果引用没有关闭，增加SharedReference的引用计数
     */
    public synchronized CloseableReference<T> copyIfOpen() {
        // Returns null for a closed handle, where copy() would fail its state check instead.
        if (!isOpen()) {
            return null;
        }

        return new CloseableReference<T>(sharedRef);
    }

    public synchronized boolean isOpen() {
        return !closed;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            synchronized (this) {
                if (closed) {
                    return;
                }
            }
            Logger.d(TAG, "Finalized without closing: " + System.identityHashCode(this) + " " + System.identityHashCode(sharedRef)
                    + " (type = " + sharedRef.get().getClass().getSimpleName() + ")");
            close();
        } finally {
            super.finalize();
        }

    }

    /** 关闭Closeable时忽略IOException */
    private static final ResourceReleaser<Closeable> closeableReleaser =
            new ResourceReleaser<Closeable>() {
                @Override
                public void release(Closeable value) {
                    try {
                        Closeables.close(value, true);
                    } catch (IOException ioe) {
                        // 忽略关闭异常
                    }
                }
            };
}
