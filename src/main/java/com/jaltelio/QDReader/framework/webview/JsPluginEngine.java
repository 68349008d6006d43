/*
 * Owns the plugin instances of one page, keyed by namespace. registerPlugins creates each plugin
 * from its class, sets the shared runtime and calls onCreate; destroy calls onDestroy on each and
 * empties the map. The broadcast handlers walk the plugins in registration order and stop at the
 * first that returns true. dispatch is the routing step shared by handleJsRequest and
 * WebViewRouter.
 */
package com.jaltelio.QDReader.framework.webview;

import android.content.Intent;
import android.net.Uri;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plugins of one page and hands them the page's requests. A JS request is a url
 * jsbridge://namespace/method?p=arg&p=arg (or jsbridge://namespace/method/arg/arg); it goes to
 * the plugin registered under that namespace. Other requests are offered to every plugin.
 */
public class JsPluginEngine {

    public static final String JS_SCHEME = "jsbridge";

    private final JsRuntime runtime;
    /**
     * LinkedHashMap keeps registration order, which decides who gets the first chance in the
     * broadcast handlers; registering a namespace again replaces the earlier plugin, and destroy
     * then reaches only the replacement.
     */
    private final Map<String, BaseJsPlugin> plugins = new LinkedHashMap<>();

    public JsPluginEngine(JsRuntime runtime) {
        this.runtime = runtime;
    }

    public JsRuntime getRuntime() {
        return runtime;
    }

    public void registerPlugins(WebApiRegistration[] registrations) {
        if (registrations == null) {
            return;
        }
        for (WebApiRegistration registration : registrations) {
            try {
                // Needs an accessible no-argument constructor; any failure, a null entry included,
                // is logged and that registration skipped while the rest continue.
                BaseJsPlugin plugin = registration.pluginClass.newInstance();
                plugin.mRuntime = runtime;
                plugin.onCreate();
                plugins.put(registration.namespace, plugin);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /** a jsbridge:// url goes to the plugin of its namespace; true when that plugin handled it */
    public boolean handleJsRequest(String url) {
        // The prefix check is case-sensitive and also turns away null.
        if (url == null || !url.startsWith(JS_SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return dispatch(url, uri);
    }

    /** offers a url of any other scheme to each plugin in turn */
    public boolean handleSchemaRequest(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        for (BaseJsPlugin plugin : plugins.values()) {
            if (plugin.handleSchemaRequest(url, scheme)) {
                return true;
            }
        }
        return false;
    }

    /** lets plugins veto or rewrite (through the "url" entry) a page load; true vetoes it */
    public boolean handleBeforeLoad(Map<String, Object> info) {
        for (BaseJsPlugin plugin : plugins.values()) {
            if (plugin.handleBeforeLoad(info)) {
                return true;
            }
        }
        return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseJsPlugin plugin : plugins.values()) {
            if (plugin.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public void destroy() {
        for (BaseJsPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
    }

    /** runs namespace/method of the uri on its plugin, whatever the uri's scheme */
    boolean dispatch(String url, Uri uri) {
        BaseJsPlugin plugin = plugins.get(uri.getHost());
        List<String> segments = uri.getPathSegments();
        if (plugin == null || segments.isEmpty()) {
            return false;
        }
        String method = segments.get(0);
        List<String> args = new ArrayList<>();
        if (uri.isHierarchical() && uri.getQueryParameters("p").size() > 0) {
            args.addAll(uri.getQueryParameters("p"));
        } else {
            args.addAll(segments.subList(1, segments.size()));
        }
        try {
            return plugin.handleJsRequest(url, uri.getHost(), method, args.toArray(new String[0]));
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }
}
