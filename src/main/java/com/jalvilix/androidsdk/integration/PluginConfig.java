/*
 * get walks the shared configuration along the slash-separated path. Only when that finds nothing
 * and the path starts with pluginPath does it try the remainder in the defaults object.
 */
package com.jalvilix.androidsdk.integration;

import org.json.JSONObject;

/**
 * One plugin's view of the SDK configuration. Paths are absolute ("plugins/x/key"); a path under
 * the plugin's own path that the configuration leaves out falls back to the plugin's defaults.
 */
public class PluginConfig {
    public final JalvilixConfig.Plugin plugin;
    private final String pluginPath;
    private final JSONObject configuration;
    private final JSONObject defaults;

    protected PluginConfig(String pluginPath, JSONObject defaults, JalvilixConfig.Plugin plugin, Class<?> paramsClass) {
        this.pluginPath = pluginPath;
        this.defaults = defaults;
        this.plugin = plugin;
        // Keeps the configuration object current at construction, so a later setConfiguration does
        // not reach this instance.
        this.configuration = JalvilixConfig.getConfiguration();
    }

    public JSONObject getJSONObject(String path) {
        Object value = get(path);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public String getString(String path, String defaultValue) {
        Object value = get(path);
        return value == null ? defaultValue : value.toString();
    }

    private Object get(String path) {
        Object value = find(configuration, path);
        if (value == null && path.startsWith(pluginPath)) {
            // pluginPath must end in '/': with "plugins/x" and the path "plugins/x/key", the
            // remainder "/key" splits into an empty first key and no default is found.
            value = find(defaults, path.substring(pluginPath.length()));
        }
        return value;
    }

    private static Object find(Object at, String path) {
        for (String key : path.split("/")) {
            if (!(at instanceof JSONObject)) {
                return null;
            }
            at = ((JSONObject) at).opt(key);
        }
        // An explicit JSON null counts as missing, so that key falls back to the default as well.
        return at == JSONObject.NULL ? null : at;
    }
}
