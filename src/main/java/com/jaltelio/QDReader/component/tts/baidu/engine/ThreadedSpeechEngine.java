/*
 * Runs engine initialization and release on a dedicated HandlerThread instead of the caller's
 * thread. The constructor starts the worker and queues the config under code 1; release queues
 * code 11, which releases the synthesizer, clears active and quits the worker. Both go through one
 * queue, so a release always runs after the initialization queued by the constructor. Inherited
 * methods such as speak still call the synthesizer directly on the caller's thread.
 */
package com.jaltelio.QDReader.component.tts.baidu.engine;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jaltelio.QDReader.component.tts.baidu.listener.TtsEventCallback;

public class ThreadedSpeechEngine extends BaseSpeechEngine {

    private HandlerThread workerThread;

    private Handler workerHandler;

    public ThreadedSpeechEngine(Context context, SpeechConfig config, TtsEventCallback listener) {
        super(context, listener);
        // The worker handler must exist before postMessage, which sends to it.
        initWorker();
        postMessage(1, config);
    }

    protected void initWorker() {
        workerThread = new HandlerThread("QDSyntherizer-thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // initialize the engine on the worker thread
                    case 1:
                        SpeechConfig config = (SpeechConfig) msg.obj;
                        initialize(config);
                        break;
                    // release the engine and stop the worker thread
                    case 11:
                        ThreadedSpeechEngine.super.release();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // quitSafely lets messages already due finish; older APIs only offer
                            // quit, which drops pending ones.
                            workerThread.quitSafely();
                        } else {
                            getLooper().quit();
                        }

                        break;
                }
            }
        };
    }

    @Override
    public void release() {
        postCommand(11);
    }


    private void postCommand(int cmd) {
        postMessage(cmd, null);
    }

    private void postMessage(int type, Object message) {
        // Once the worker has processed a release and cleared active, later commands are dropped.
        if (active) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = message;
            workerHandler.sendMessage(msg);
        }
    }

}
