/*
 * Adapts WebView chrome events to a JS plugin engine and to optional page views. Progress drives
 * an optional progress bar, and readable titles go to a title view and a shared history list.
 * Console messages and prompt default values are two channels for the same bridge. A ping string
 * answers by setting a flag in the page. Other strings are offered to the engine's JS and schema
 * handlers before falling back to the default behavior. File choosing becomes an image picker
 * started on the engine's activity.
 */
package com.jaltelio.QDReader.framework.webview;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Log tag prefix; each log call appends a method name to it.
     */
    private final static String TAG = "QDJSSDK." + CustomWebChromeClient.class.getSimpleName() + ".";
    private JsPluginEngine pluginEngine;
    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * Supplied by setTitleViewAndHistory; both it and titleView must be set for titles to be
     * recorded.
     */
    private ArrayList<String> titleHistory;
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set by onShowFileChooser and readable through getFilePathCallback; WebView waits on it for
     * the chosen files.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallback(ValueCallback<Uri> uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public void setPluginEngine(JsPluginEngine pluginEngine2) {
        this.pluginEngine = pluginEngine2;
    }

    public void setProgressBar(ProgressBar pb) {
        progressBar = pb;
    }

    public void setTitleViewAndHistory(TextView tv, ArrayList<String> tl) {
        this.titleView = tv;
        this.titleHistory = tl;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar hides at 100 and reappears for any lower value, so a new load shows it
            // again.
            if (newProgress >= 100) {
                progressBar.setVisibility(ProgressBar.GONE);
            } else {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (titleView != null && titleHistory != null && !TextUtils.isEmpty(title)
                && !title.toLowerCase().startsWith("http://") && !title.toLowerCase().startsWith("https://")) {
            titleView.setText(title);
            // Every accepted title is appended, repeats included, so the list grows with each
            // navigation.
            titleHistory.add(title);
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        super.onConsoleMessage(consoleMessage);

        String cmStr = consoleMessage.message();

        // A ping over the console channel makes the engine's web view set window.CONSOLE_AVAILABLE
        // to true, and the message counts as handled.
        if (TextUtils.equals("pingJsbridge://", cmStr) && pluginEngine != null && pluginEngine.getRuntime() != null) {
            WebView wk2 = pluginEngine.getRuntime().getWebView();
            if (wk2 != null) {
                wk2.loadUrl("javascript:window.{ACTION}_AVAILABLE=true;".replace(
                        "{ACTION}", "CONSOLE"));
                Log.d(TAG + "pingJsbridge", " !!!!! console ok !!!!! ");
            }
        } else {
            if (pluginEngine == null) {
                Log.d(TAG + "onConsoleMessage", "mPluginEngine is null");
            } else {
                // The JS handler is tried before the schema handler; the first to accept the
                // string ends the search.
                if (pluginEngine.handleJsRequest(cmStr)) {
                    return true;
                }

                if (pluginEngine.handleSchemaRequest(cmStr)) {
                    return true;
                }
            }

            // Unhandled messages fall back to the default result, and so does every message when
            // the engine is missing.
            return super.onConsoleMessage(consoleMessage);
        }

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {

        // The same ping arrives here through the prompt's default value and sets
        // window.PROMPT_AVAILABLE instead.
        if (TextUtils.equals("pingJsbridge://", defaultValue) && pluginEngine != null && pluginEngine.getRuntime() != null) {
            WebView wk2 = pluginEngine.getRuntime().getWebView();
            if (wk2 != null) {
                wk2.loadUrl("javascript:window.{ACTION}_AVAILABLE=true;".replace(
                        "{ACTION}", "PROMPT"));
                Log.d(TAG + "pingJsbridge", " !!!!! prompt ok !!!!! ");
            }

            // confirm() completes the pending prompt() so the page's script is not left waiting.
            result.confirm();
        } else {
            if (pluginEngine == null) {
                Log.d(TAG + "onJsPrompt", "mPluginEngine is null");
            } else {
                if (pluginEngine.handleJsRequest(defaultValue)) {
                    result.confirm();
                    return true;
                }

                if (pluginEngine.handleSchemaRequest(defaultValue)) {
                    result.confirm();
                    return true;
                }
            }

            return super
                    .onJsPrompt(view, url, message, defaultValue, result);
        }

        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Keeps the callback and returns true to tell WebView the chooser is handled here.
        this.filePathCallback = filePathCallback;
        openFileChooser();
        return true;
    }


    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Needs pluginEngine and its runtime to be set; the picker offers only openable image
        // content and uses request code 3.
        pluginEngine.getRuntime().getActivity().startActivityForResult(
                Intent.createChooser(i, "Image Chooser"),
                3);
    }


}
