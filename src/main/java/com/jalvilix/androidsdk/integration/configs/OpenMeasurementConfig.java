/*
 * Reads the openMeasurement plugin settings through the PluginConfig superclass, using defaults
 * built from JalvilixConfig.OpenMeasurementParam.class, then resolves five string fields from
 * paths under that plugin. Each lookup passes a second argument: the SDK version for
 * partnerAppVersion, one shared vendor constant for partnerName and namespace, a constant script
 * URL, and null for omidApiVersion.
 */
package com.jalvilix.androidsdk.integration.configs;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.PluginConfig;

public class OpenMeasurementConfig extends PluginConfig {
    static final String pluginPath = "plugins/openMeasurement/";
    static final String omidJsServiceUrlDefault = "https://w3.cdn.example/omsdk/omsdk-v1.js";
    static final String defaultVendor = "examplevendor";

    public String partnerAppVersion;
    public String partnerName;
    public String namespace;
    public String omidJsServiceUrl;
    public String omidApiVersion;

    public OpenMeasurementConfig() {
        super(pluginPath,
                JalvilixConfig.createDefaultJSON(JalvilixConfig.OpenMeasurementParam.class),
                JalvilixConfig.Plugin.openmeasurement,
                JalvilixConfig.OpenMeasurementParam.class
        );

        partnerAppVersion = getString("plugins/openMeasurement/partnerAppVersion", JalvilixSDK.getSDKVersion());
        partnerName = getString("plugins/openMeasurement/partnerName", defaultVendor);
        namespace = getString("plugins/openMeasurement/namespace", defaultVendor);
        omidJsServiceUrl = getString("plugins/openMeasurement/omidJsServiceUrl", omidJsServiceUrlDefault);
        // Unlike the other fields, this lookup has null as its second argument.
        omidApiVersion = getString("plugins/openMeasurement/omidApiVersion", null);
    }
}
