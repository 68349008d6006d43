/*
 * Defines the Intent action strings and extra keys that the playback service and the app use to
 * talk to each other. Every action is a fixed prefix plus a shared suffix. Many later names are
 * aliases that reuse an earlier string, so one broadcast matches every alias at once. The extra
 * keys carry no suffix.
 */
package com.jaltelio.QDReader.audiobook.config;

public final class AudioActions {
    /**
     * This field is not final, so the action strings below are not compile-time constants and
     * cannot be case labels in a switch. Each one copies the suffix when the class initializes, so
     * changing this field later leaves them unchanged.
     */
    public static String actionSuffix = ".qqmusic4zmini4reader";

    /**
     * 退出播放服务<br/>
     * ACTION_SERVICE_EXIT
     */
    public static final String ACTION_SERVICE_EXIT = "com.qd.reader.audio.ACTION_SERVICE_EXIT" + actionSuffix;

    /**
     * 开关播放与暂停<br/>
     * ACTION_SERVICE_TOGGLEPAUSE
     */
    public static final String ACTION_SERVICE_TOGGLEPAUSE = "com.qd.reader.audio.ACTION_SERVICE_TOGGLEPAUSE" + actionSuffix;

    /**
     * 播放上一个<br/>
     * ACTION_SERVICE_PREVIOUS
     */
    public static final String ACTION_SERVICE_PREVIOUS = "com.qd.reader.audio.ACTION_SERVICE_PREVIOUS" + actionSuffix;

    /**
     * 播放下一个<br/>
     * ACTION_SERVICE_NEXT
     */
    public static final String ACTION_SERVICE_NEXT = "com.qd.reader.audio.ACTION_SERVICE_NEXT" + actionSuffix;

    /**
     * 暂停播放<br/>
     * ACTION_SERVICE_PAUSE
     */
    public static final String ACTION_SERVICE_PAUSE = "com.qd.reader.audio.ACTION_SERVICE_PAUSE" + actionSuffix;

    /**
     * 播放指令<br/>
     * ACTION_SERVICE_CMD
     */
    public static final String ACTION_SERVICE_CMD = "com.qd.reader.audio.ACTION_SERVICE_CMD" + actionSuffix;

    // /////////////////////////////////////////////////////////
    // /////////// Action 声明 ////////////////////////////////
    // //////////// 声明播放程序状态 ///////////////////////////
    // 元数据改变
    public static final String ACTION_META_CHANGED = "com.qd.reader.audio.ACTION_META_CHANGED" + actionSuffix;

    // 元数据改变，自动切换下一首
    public static final String ACTION_META_AUTO_SWITCH_SONG = "com.qd.reader.audio.ACTION_META_AUTO_SWITCH_SONG" + actionSuffix;

    // 播放列表改变
    public static final String ACTION_PLAYLIST_CHANGED = "com.qd.reader.audio.ACTION_PLAYLIST_CHANGED" + actionSuffix;

    // 播放状态改变
    public static final String ACTION_PLAYSTATE_CHANGED = "com.qd.reader.audio.ACTION_PLAYSTATE_CHANGED" + actionSuffix;

    // 音频输出变为嘈杂
    public static final String ACTION_PLAYSTATE_AUDIO_BECOMING_NOISY = "com.qd.reader.audio.ACTION_PLAYSTATE_AUDIO_BECOMING_NOISY" + actionSuffix;

    // 播放结束事件
    public static final String ACTION_PLAYBACK_COMPLETE = "com.qd.reader.audio.ACTION_PLAYBACK_COMPLETE" + actionSuffix;

    // 授权失败
    public static final String ACTION_AUTHORIZE_FAILED = "com.qd.reader.audio.ACTION_AUTHORIZE_FAILED" + actionSuffix;

    /**
     * 网络错误<br/>
     * ACTION_NET_ERROR
     */
    public static final String ACTION_NET_ERROR= "com.qd.reader.audio.ACTION_NET_ERROR" + actionSuffix;

    public static final String ACTION_SERVICE_PLAY_ADD = "com.qd.reader.audio.ACTION_SERVICE_PLAY_ADD" + actionSuffix;

    // //////////////////////////////////////////////
    // ///////////// 播放服务与APP之间的通信 ////////////////
    // //////////////////////////////////////////////
    // 歌曲信息
    public static final String ACTION_SERVICE_KEY_SONGINFO = "com.qd.reader.audio.ACTION_SERVICE_KEY_SONGINFO" + actionSuffix;

    // 播放状态
    public static final String ACTION_SERVICE_KEY_PLAY_STATE = "com.qd.reader.audio.ACTION_SERVICE_KEY_PLAY_STATE" + actionSuffix;

    // 额外信息
    public static final String ACTION_SERVICE_KEY_EXTRA = "com.qd.reader.audio.ACTION_SERVICE_KEY_EXTRA" + actionSuffix;

    // 播放服务指令
    public static final String ACTION_SERVICE_CMD_NAME = "com.qd.reader.audio.ACTION_SERVICE_CMD_NAME" + actionSuffix;
    /**
     * These command names differ from the service actions above by the extra CMD segment.
     * ACTION_SERVICE_CMD_NEXT and ACTION_SERVICE_NEXT are therefore distinct strings, and a
     * receiver filtering for one will not see the other.
     */
    public static final String ACTION_SERVICE_CMD_TOGGLE_PAUSE = "com.qd.reader.audio.ACTION_SERVICE_CMD_TOGGLE_PAUSE" + actionSuffix;
    public static final String ACTION_SERVICE_CMD_STOP = "com.qd.reader.audio.ACTION_SERVICE_CMD_STOP" + actionSuffix;
    public static final String ACTION_SERVICE_CMD_PAUSE = "com.qd.reader.audio.ACTION_SERVICE_CMD_PAUSE" + actionSuffix;
    public static final String ACTION_SERVICE_CMD_PREVIOUS = "com.qd.reader.audio.ACTION_SERVICE_CMD_PREVIOUS" + actionSuffix;
    public static final String ACTION_SERVICE_CMD_NEXT = "com.qd.reader.audio.ACTION_SERVICE_CMD_NEXT" + actionSuffix;

    // 网络切换
    public static final String ACTION_SWITCH_NET = "com.qd.reader.audio.BROADCASTRECEIVER_SWITCH_NET" + actionSuffix;

    // //////////////////////////////////////////////
    // ///////////// 播放服务收发的广播 //////////////////
    // //////////////////////////////////////////////
    // 控制播放服务
    public static final String ACTION_EXIT = ACTION_SERVICE_EXIT;
    /**
     * ACTION_TOGGLE and ACTION_TOGGLE_PLAYBACK are the same string as ACTION_SERVICE_TOGGLEPAUSE,
     * just as ACTION_EXIT equals ACTION_SERVICE_EXIT.
     */
    public static final String ACTION_TOGGLE = ACTION_SERVICE_TOGGLEPAUSE;
    public static final String ACTION_TOGGLE_PLAYBACK = ACTION_SERVICE_TOGGLEPAUSE;
    /**
     * Names given their own literal are new strings, while names assigned from another constant
     * are aliases.
     */
    public static final String ACTION_PAUSE = "com.qd.reader.audio.ACTION_PAUSE" + actionSuffix;
    public static final String ACTION_PLAY = "com.qd.reader.audio.ACTION_PLAY" + actionSuffix;
    public static final String ACTION_FADE_PAUSE = "com.qd.reader.audio.ACTION_FADE_PAUSE" + actionSuffix;
    public static final String ACTION_STOP_AUDIO = "com.qd.reader.audio.ACTION_STOP_AUDIO" + actionSuffix;

    // 播放状态改变
    public static final String ACTION_STATE_CHANGED = ACTION_PLAYSTATE_CHANGED;
    /**
     * All four state names resolve to ACTION_PLAYSTATE_CHANGED, so a filter registered for any one
     * of them also receives broadcasts sent under the others.
     */
    public static final String ACTION_PLAY_STATE = ACTION_PLAYSTATE_CHANGED;
    public static final String ACTION_PLAYER_STATE = ACTION_PLAYSTATE_CHANGED;
    public static final String ACTION_PLAY_STATE_CHANGED = ACTION_PLAYSTATE_CHANGED;
    /**
     * ACTION_SERVICE_STATE has its own string and is not an alias of the play-state action.
     */
    public static final String ACTION_SERVICE_STATE = "com.qd.reader.audio.ACTION_SERVICE_STATE" + actionSuffix;

    // 准备好新的一章
    public static final String ACTION_PREPARED = ACTION_META_CHANGED;
    /**
     * ACTION_PREPARED and ACTION_CHAPTER_CHANGED both equal ACTION_META_CHANGED, while
     * ACTION_META_AUTO_SWITCH_SONG stays a separate string.
     */
    public static final String ACTION_CHAPTER_CHANGED = ACTION_META_CHANGED;
    public static final String ACTION_REPORT_PLAY = "com.qd.reader.audio.ACTION_REPORT_PLAY" + actionSuffix;

    // 播放列表
    public static final String ACTION_PLAYLIST_REFRESH = ACTION_PLAYLIST_CHANGED;
    /**
     * The end of the list is signalled with the playback-complete string, and
     * ACTION_PLAYLIST_REFRESH likewise reuses the playlist-changed string.
     */
    public static final String ACTION_PLAYLIST_END = ACTION_PLAYBACK_COMPLETE;
    public static final String ACTION_MEDIA_EJECT = "com.qd.reader.audio.ACTION_MEDIA_EJECT" + actionSuffix;

    // 错误与购买
    public static final String ACTION_ERROR = "com.qd.reader.audio.ACTION_ERROR" + actionSuffix;
    /**
     * ACTION_BUY_REQUIRED has its own string, distinct from the two below.
     */
    public static final String ACTION_BUY_REQUIRED = "com.qd.reader.audio.ACTION_BUY_REQUIRED" + actionSuffix;
    /**
     * The literal ends in ACTION_NEED_BUY rather than ACTION_BUY_RESULT, and ACTION_NEED_BUY on
     * the next line is the same string. Buy results and need-buy notices therefore cannot be told
     * apart by action.
     */
    public static final String ACTION_BUY_RESULT = "com.qd.reader.audio.ACTION_NEED_BUY" + actionSuffix;
    public static final String ACTION_NEED_BUY = ACTION_BUY_RESULT;

    public static final String BROADCAST_ACTION = "com.qd.reader.audio.BROADCAST_ACTION" + actionSuffix;

    // Intent 附加数据: EXTRA_TYPE 下的指令, 以及广播带出的当前歌曲、状态和消息
    public static final String EXTRA_TYPE = "type";
    /**
     * These are values stored under EXTRA_TYPE. They are plain words without the suffix, so
     * senders and receivers must use exactly these strings.
     */
    public static final String EXTRA_PAUSE = "pause";
    public static final String EXTRA_PLAY = "play";
    public static final String EXTRA_TOGGLE = "toggle";
    public static final String EXTRA_FADE_PAUSE = "fade_pause";
    public static final String EXTRA_STOP = "stop";
    public static final String EXTRA_CURRENT = "current";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_MESSAGE = "message";
}
