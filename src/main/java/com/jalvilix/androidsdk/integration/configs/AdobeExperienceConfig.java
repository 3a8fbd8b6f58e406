/*
 * Reads the adobeExperience plugin settings through the PluginConfig superclass, using defaults
 * built from JalvilixConfig.AdobeExperienceParams. When a mapping section is present, the
 * constructor copies out the ad, chapter and video context maps and gathers the adBreak, ad, video
 * and chapter mapping objects into one JSON object keyed by those names.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.PluginConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdobeExperienceConfig extends PluginConfig {
    static final String pluginPath = "plugins/adobeExperience/";

    public Integer debugLevel = 0;

    public JSONObject mAdContextData;
    public JSONObject mChapterContextData;
    public JSONObject mVideoContextData;
    public JSONObject mDefaultValues;

    public AdobeExperienceConfig() {
        super(pluginPath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.AdobeExperienceParams.class),
                JalvilixConfig.Plugin.adobeExperience,
                JalvilixConfig.AdobeExperienceParams.class
        );

        // Without a mapping section, all four JSONObject fields stay null, so readers must allow
        // for that.
        if (getJSONObject("plugins/adobeExperience/mapping") != null) {
            mAdContextData = getJSONObject("plugins/adobeExperience/mapping/ad/context");
            mChapterContextData = getJSONObject("plugins/adobeExperience/mapping/chapter/context");
            mVideoContextData = getJSONObject("plugins/adobeExperience/mapping/video/context");

            mDefaultValues = new JSONObject();
            putDefaultValue("adBreak", "plugins/adobeExperience/mapping/adBreak");
            putDefaultValue("ad", "plugins/adobeExperience/mapping/ad");
            putDefaultValue("video", "plugins/adobeExperience/mapping/video");
            putDefaultValue("chapter", "plugins/adobeExperience/mapping/chapter");
        }
    }

    /**
     * Adds the object at path under key only when it exists, so mDefaultValues holds just the
     * sections actually configured; a put failure is logged and that key is left out.
     */
    private void putDefaultValue(String key, String path) {
        JSONObject obj = getJSONObject(path);
        if (obj == null) {
            return;
        }
        try {
            mDefaultValues.put(key, obj);
        } catch (JSONException ex) {
            AnvtLog.w("TAG", "Unable to parse config obj: " + key + "->" + path);
        }
    }
}
