package com.jaltelio.QDReader.readerengine.callback;

/**
 * 就绪检查。
 */
public interface ReadyCheck {
    /**
     * 检测就绪状态。
     *
     * @return  true    已就绪
     */
    boolean check();
}
