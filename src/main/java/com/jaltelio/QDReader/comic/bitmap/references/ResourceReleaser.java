package com.jaltelio.QDReader.comic.bitmap.references;

/**
 * Called once, when the last count on a shared reference is released.
 */
public interface ResourceReleaser<T> {
    /**
     * 回调来释放特定的资源
     *
     * @param value 要释放或者清理的数据
     */
    void release(T value);
}
