/*
 * Runs a network diagnosis against a fixed list of four hosts through TraceRoute and shows the
 * growing report, which the user can share or copy. A static block loads the native "tracepath"
 * library once per class load, records success in libraryLoaded and prints any failure instead of
 * throwing. onCreate wires up the buttons and views, fills in the hosts and then starts the trace.
 * TraceListener callbacks append to resultBuffer and update resultView, and onDestroy stops the
 * trace.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.network.traceroute.TraceListener;
import com.jaltelio.QDReader.core.network.traceroute.TraceRoute;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.progressbar.CircleProgressBar;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;

public class CheckNetworkActivity extends BaseActivity implements TraceListener {

    private String[] hosts;
    private TextView resultView;
    private StringBuffer resultBuffer;
    private CircleProgressBar loadingView;
    private static boolean libraryLoaded = false;
    private TraceRoute traceRoute;

    static {
        try {
            System.loadLibrary("tracepath");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_network_layout);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The share chooser is launched first. The same report text is then copied to
                    // the clipboard and a toast confirms it; any exception along the way is only
                    // logged.
                    share();
                    // API 11 and later use the android.content clipboard with a ClipData; older
                    // versions use the text ClipboardManager.
                    if (Build.VERSION.SDK_INT >= 11) {
                        ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, resultView.getText()));
                    } else {
                        android.text.ClipboardManager mClipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        mClipboardManager.setText(resultView.getText());
                    }
                    QDToast.show(CheckNetworkActivity.this, getString(R.string.fuzhidaojianqieban), 0, ToastUtil.getToastStyle(CheckNetworkActivity.this));
                } catch(Exception e){
                    Logger.exception(e);
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = (CircleProgressBar) findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        resultView = (TextView) findViewById(R.id.network_info);
        // The buffer starts with the start message and holds the whole transcript, so each update
        // shows everything gathered so far.
        resultBuffer = new StringBuffer(getString(R.string.zhenduankaishi));
        resultView.setText(resultBuffer);
        // The hosts have to be filled in before showLoadingMore, which passes them to the
        // TraceRoute constructor.
        onNoticeClick();
        showLoadingMore();
        withParams(CheckNetworkActivity.this, new HashMap());
    }

    private void onNoticeClick()
    {
        hosts = new String[] {
                "node1.netcheck.example",
                "node2.netcheck.example",
                "node3.netcheck.example",
                "node4.netcheck.example"
        };
    }

    private void showLoadingMore()
    {
        // The tracer is built only once; a later call reuses it and starts it again.
        if (traceRoute == null) {
            traceRoute = new TraceRoute(getApplicationContext(), hosts, this);
            traceRoute.setTraceEnabled(true);
        }
        traceRoute.startTrace(new String[0]);
    }

    @Override
    public void onTraceOutput(String result) {
        // For example, after two chunks the view shows the start text, then chunk one, then chunk
        // two.
        resultBuffer.append(result);
        resultView.setText(resultBuffer);
    }

    @Override
    public void onTraceFinished(String result) {
        resultView.setText(result);
        // The end message is appended to the full buffer, and the spinner is hidden once tracing
        // is over.
        resultBuffer.append(getString(R.string.zhenduanjieshu));
        resultView.setText(resultBuffer);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (traceRoute != null) {
            traceRoute.stopTrace();
        }
    }

    private void share() {
        // The shared text is whatever resultView shows when the button is clicked, so a report
        // shared during the trace is partial.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*"); // 分享发送的数据类型
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.baogao_wangluo)); // 分享的主题
        intent.putExtra(Intent.EXTRA_TEXT, resultView.getText()); // 分享的内容
        startActivity(Intent.createChooser(intent, getString(R.string.baogao_wangluo))); // 目标应用选择对话框的标题
    }
}
