/*
 * Counts the holders of one value and runs the releaser when that count reaches zero. The
 * constructor starts the count at 1; retain() adds one and release() removes one, and both throw
 * NullReferenceException once the count is 0. After the release the referent is cleared, so get()
 * then returns null.
 */
package com.jaltelio.QDReader.comic.bitmap.references;

/**
 * 带引用计数的共享引用
 */
public class SharedReference<T> {

    private T referent;
    private final ResourceReleaser<T> releaser;
    private int refCount;

    /**
     * 创建一个带有唯一引用的SharedReference
     *
     * @param referent 引用
     * @param releaser 释放资源的回调
     */
    public SharedReference(T referent, ResourceReleaser<T> releaser) {
        this.referent = Preconditions.checkNotNull(referent);
        this.releaser = Preconditions.checkNotNull(releaser);
        this.refCount = 1;
    }

    public synchronized T get() {
        return referent;
    }

    /**
     * 返回是否有引用，孤儿引用为false
     */
    public synchronized boolean isReferenced() {
        return refCount > 0;
    }

    public static boolean isValid(SharedReference<?> ref) {
        return ref != null && ref.isReferenced();
    }

    /**
     * 如果有引用，引用计数加一
     */
    public synchronized void retain() {
        ensureValid();
        refCount++;
    }

    /**
     * 引用计数 - 1，到0时释放资源
     */
    public void release() {
        // Only the call that brings the count to 0 runs the releaser, and it runs outside the
        // lock.
        if (decrementRefCount() == 0) {
            releaser.release(referent);
            synchronized (this) {
                referent = null;
            }
        }
    }

    private synchronized int decrementRefCount() {
        ensureValid();
        Preconditions.checkArgument(refCount > 0);
        refCount--;
        return refCount;
    }

    /**
     * 确保有效引用
     */
    private void ensureValid() {
        if (!isValid(this)) {
            throw new NullReferenceException();
        }
    }

    public static class NullReferenceException extends RuntimeException {
        public NullReferenceException() {
            super("Null shared reference");
        }
    }
}
