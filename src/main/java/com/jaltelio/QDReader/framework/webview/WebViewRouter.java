package com.jaltelio.QDReader.framework.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Runs a link of the form scheme://namespace/method?p=args on a registered plugin without a page,
 * e.g. a deep link to the app plugin.
 */
public class WebViewRouter {

    private final JsPluginEngine engine;

    public WebViewRouter(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        engine = new JsPluginEngine(new JsRuntime(null, activity, context));
    }

    public void registerApi(WebApiRegistration registration) {
        engine.registerPlugins(new WebApiRegistration[]{registration});
    }

    /** true when a registered plugin handled the uri */
    public boolean handleUrl(Uri uri) {
        return uri != null && uri.getHost() != null && engine.dispatch(uri.toString(), uri);
    }
}
