/*
 * Immutable registration record: JsPluginEngine reads pluginClass and namespace directly, creates
 * pluginClass through its no-argument constructor and uses namespace as the uri host that selects
 * the plugin.
 */
package com.jaltelio.QDReader.framework.webview;

/**
 * Names a plugin class and the namespace that pages call it by, e.g. "app" for jsbridge://app/...
 */
public class WebApiRegistration {

    final Class<? extends BaseJsPlugin> pluginClass;
    final String namespace;
    final String description;
    final String version;

    public WebApiRegistration(Class<? extends BaseJsPlugin> pluginClass, String namespace, String description, String version) {
        this.pluginClass = pluginClass;
        this.namespace = namespace;
        this.description = description;
        this.version = version;
    }
}
