package com.jaltelio.QDReader.readerengine.callback;

import com.jaltelio.QDReader.component.tts.TtsContent;

/**
 * 语言合成逻辑接口，可由下层子类进行实现。
 */
public interface TtsPageController {

    /**
     * 获取听书播放状态。
     *
     * @return <br/><b>{@code true}</b>     当前正处于听书播放<br/> <b>{@code false}</b>    当前非听书播放状态
     */
    boolean isTtsPlaying();

    /**
     * 修改听书状态。
     *
     * @param ttsPlaying 听书播放状态：<br/> <b>{@code true}<b/>   当前正处于听书播放<br/> <b>{@code false}<b/>  当前非听书播放状态
     */
    void setTtsPlaying(boolean ttsPlaying);

    /**
     * 获取章节文本。
     *
     * @param backword  读取方向
     * @param pageTurn  是否翻页
     *
     * @return  当前页文本
     */
    String getTtsText(boolean backword, boolean pageTurn);

    /**
     * 更改语音合成位置。
     *
     * @param position       位置
     * @param resetEngine    是否重新启动引擎
     */
    void setTtsPosition(int position, boolean resetEngine);

    /**
     * Starts speech synthesis from the position last set by setTtsPosition.
     */
    void startTts();

    /**
     * 获取语音合成的段落名称
     * @param nextTts   是否为正在语音合成的章节
     * @return          段落名
     */
    String getTtsName(boolean nextTts);

    /**
     * 停止播放
     */
    void stopTts();

    /**
     * 获取听书播放暂停状态。
     *
     * @return <b>{@code true}</b>     当前正处于暂停播放状态<br/> <b>{@code false}</b>     当前非暂停播放状态
     */
    boolean isTtsPaused();

    /**
     * 获取当前听书内容。
     *
     * @return 听书内容
     */
    TtsContent getTtsBook();

    /**
     * 释放听书资源。
     */
    void releaseTts();
}
