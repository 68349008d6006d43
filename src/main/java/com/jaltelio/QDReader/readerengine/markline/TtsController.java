/*
 * Drives text-to-speech reading. It creates a TtsPlayer whose callback routes player events back
 * here, and it pulls the text to speak from the TtsPageController given to the constructor. Each
 * speaking step strips line breaks, collapses whitespace, and either speaks the text or, for the
 * two tag strings asking for the next page or chapter, fetches fresh text through
 * handleSpecialTag. paused and waitingNext are shared flags: speaking a paragraph sets
 * waitingNext, and finishTts clears both, cancels the notification, posts a sync event and
 * releases the player. startTts must run before resumeOrNext, which uses ttsPlayer without a null
 * check.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.text.TextUtils;
import android.util.Log;

import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.event.SyncEvent;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.tts.TtsContent;
import com.jaltelio.QDReader.component.tts.TtsNotificationHelper;
import com.jaltelio.QDReader.component.tts.TtsPlayer;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.ReaderEngine;
import com.jaltelio.QDReader.readerengine.callback.TtsPageController;

public class TtsController {

    private TtsPageController pageController;
    private TtsPlayer ttsPlayer;

    private boolean paused;
    private boolean waitingNext;
    private boolean autoPageTurn;

    public void startTts() {
        // Each call builds a new player; on start its callback shows the notification, speaks the
        // first paragraph and then releases the engine listener, in that order.
        ttsPlayer = new TtsPlayer(
                new TtsPlayer.TtsCallback() {

                    @Override
                    public void onEvent(int code) {
                        onPlayerEvent(code);
                    }

                    @Override
                    public TtsContent getContent() {
                        return pageController.getTtsBook();
                    }

                    @Override
                    public void onRelease() {
                        if (pageController != null) {
                            pageController.releaseTts();
                        }
                    }

                    @Override
                    public void onToggle() {
                        // A stopped player ends the session; otherwise the next page's text is
                        // spoken.
                        if (ttsPlayer.isStopped()) {
                            finishTts();
                        } else {
                            speakNextPage();
                        }
                    }

                    @Override
                    public void onSpeakCurrent() {
                        speakCurrentText();
                    }

                    @Override
                    public void onStart() {
                        String bookTitle = pageController.getTtsBook().bookName;
                        String chapterTitle = pageController.getTtsBook().chapterName;
                        String content = pageController.getTtsBook().content;
                        TtsNotificationHelper.isPlaying = true;
                        TtsNotificationHelper.showNotification(AppContext.getContext(), bookTitle, chapterTitle, content);
                        speakNextParagraph();//startTts逻辑
                        ReaderEngine.getInstance().releaseListener();
                    }

                    @Override
                    public void onResumeOrNext() {
                        resumeOrNext();
                    }
                }, QDReaderUserSetting.getInstance());
    }

    private void speakCurrentText() {
        // Example of the normalizing: "a\r\n  b\tc" loses the \r and \n, then the run of spaces
        // and the tab collapse, giving "a b c". The two tag strings are skipped here with no
        // follow-up.
        String text = pageController.getTtsName(paused);
        if (!TextUtils.isEmpty(text)) {
            text = text.replaceAll("\\r", "");
            text = text.replaceAll("\\n", "");
            text = text.replaceAll("\\s+", " ");
            if (!"TagNextChapterAndStartTTS".equals(text) && !"TagNextPageAndStartTTS".equals(text)) {
                if (ttsPlayer != null) {
                    ttsPlayer.speak(text);
                }
            }
        }
    }

    public void stopTts() {
        if (ttsPlayer != null) {
            // With a paragraph queued, the whole session is finished first, which cancels the
            // notification and releases the player before stop is called.
            if (waitingNext) {
                finishTts();
            }

            ttsPlayer.stop();
        }
    }


    public void resumeOrNext() {
        // A player that is not running is started, and its onStart speaks the first paragraph; a
        // running player goes straight to the next paragraph.
        if (!ttsPlayer.isRunning()) {//startTts逻辑
            ttsPlayer.start();
        } else {
            speakNextParagraph();
        }
    }

    public boolean handleSpecialTag(String txt) {
        //特殊标记处理
        Log.d("xys", "1 processNextChapterAndStartTTS " + txt);
        boolean handlerMatch, nextParaMatch;
        // Both tags are handled alike: if pageController still reports playing, freshly fetched
        // text is spoken as is, without normalizing or another tag check; otherwise the session
        // ends. Returns whether txt was a tag.
        if ("TagNextChapterAndStartTTS".equals(txt)) {
            handlerMatch = true;
            nextParaMatch = pageController.isTtsPlaying();
        } else if ("TagNextPageAndStartTTS".equals(txt)) {
            handlerMatch = true;
            nextParaMatch = pageController.isTtsPlaying();
        } else {
            handlerMatch = false;
            nextParaMatch = false;
        }
        if (handlerMatch) {
            if (nextParaMatch) {
                String t = pageController.getTtsText(paused, true);
                Log.d("xys", "2 processNextChapterAndStartTTS " + txt);
                if (!TextUtils.isEmpty(t)) {
                    if (ttsPlayer != null) {
                        ttsPlayer.speak(t);
                    }
                    pageController.stopTts();
                } else {
                    finishTts();
                }
            } else {
                finishTts();
            }
        }
        return handlerMatch;
    }


    private void speakNextParagraph() {
        // An empty fetch ends the session; otherwise waitingNext is set and paused cleared before
        // speaking, so stopTts finishes the session while this text is queued.
        String text = pageController.getTtsText(paused, true);
        if (!TextUtils.isEmpty(text)) {
            pageController.startTts();
            text = text.replaceAll("\\r", "");
            text = text.replaceAll("\\n", "");
            text = text.replaceAll("\\s+", " ");

            waitingNext = true;
            paused = false;
            if (!handleSpecialTag(text)) {
                if (ttsPlayer != null)
                    ttsPlayer.speak(text);
                pageController.stopTts();

            }
        } else {
            finishTts();
        }
    }

    private void finishTts() {
        stopPlayback(true);
    }

    public void stopPlayback(boolean isPlayerEnd) {
        TtsNotificationHelper.cancelNotification();
        // postEvent logs bus failures instead of throwing, so the flag resets and player release
        // below still run.
        postEvent(new SyncEvent(109));
        waitingNext = false;
        paused = false;
        if (ttsPlayer != null) {
            ttsPlayer.release();
            ttsPlayer.setListener(null);
        }

        pageController.setTtsPlaying(false);
    }

    public void pauseTts() {
        if (ttsPlayer != null)
            ttsPlayer.pause();
    }

    public void setPaused(boolean pause) {
        if (ttsPlayer != null) {
            ttsPlayer.setPaused(pause);
        }
    }

    public void resumeTts() {
        if (ttsPlayer != null)
            ttsPlayer.resume();
    }

    private void speakNextPage() {
        // With autoPageTurn on, non-empty text from the first fetch is spoken; with it off, text
        // is fetched again only while pageController reports playing, and otherwise the blank text
        // ends the session. An empty first fetch is retried once while playing.
        String text = pageController.getTtsText(paused, false);
        boolean re = false;
        Log.d("xys", "ttsNextPage " + text);
        if (TextUtils.isEmpty(text)) {
            if (!pageController.isTtsPlaying()) {
                finishTts();
                return;
            }
            text = pageController.getTtsText(paused, false);
        } else {
            if (!autoPageTurn) {
                if (pageController.isTtsPlaying()) {
                    text = pageController.getTtsText(paused, false);
                    re = true;
                } else {
                    text = "";
                }
            }
        }

        if (TextUtils.isEmpty(text)) {
            finishTts();
            return;
        }
        text = text.replaceAll("\\r", "");
        text = text.replaceAll("\\n", "");
        text = text.replaceAll("\\s+", " ");

        if (!handleSpecialTag(text)) {
            if (ttsPlayer != null) {
                ttsPlayer.speak(text);
            }

            pageController.stopTts();
            Log.d("xys", "3 ttsNextPage " + text);
        }
    }

    public void applySpeed() {
        if (ttsPlayer != null) {
            ttsPlayer.setSpeed(QDReaderUserSetting.getInstance().getTtsSpeed());
        }
    }

    public boolean isSpeaking() {
        return ttsPlayer != null && ttsPlayer.isSpeaking();
    }

    public boolean isWaitingNext() {
        return waitingNext;
    }

    public void setAutoPageTurn(boolean b) {
        this.autoPageTurn = b;
    }

    public TtsPlayer getPlayer() {
        return ttsPlayer;
    }

    public void releaseTts() {
        if (ttsPlayer != null)
            ttsPlayer.destroy();
    }

    public TtsController(TtsPageController pageController) {
        this.pageController = pageController;
    }

    //TTS事件处理
    private void onPlayerEvent(int event) {
        // Code 1 first reports the position to pageController with the event code and then ends
        // the session; code 3 just ends it; other codes are ignored.
        switch (event) {
            case 1:
                pageController.setTtsPosition(event, false);
                finishTts();
                break;
            case 3:
                finishTts();
                break;
            default:
                break;
        }
    }


    protected void postEvent(BaseEvent event) {
        try {
            BusProvider.getInstance().post(event);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }
}
