package com.jalvilix.androidsdk.integration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player SDK's configuration JSON, which the plugin configs read, and the parameters each
 * plugin knows with the value a parameter takes when the configuration leaves it out.
 */
public class JalvilixConfig {
    private static JSONObject configuration = new JSONObject();

    public enum Plugin {adobeExperience, openmeasurement}

    public interface Param {
        Object defaultValue();
    }

    public enum AdobeExperienceParams implements Param {
        debugLevel(0), mapping(null);

        private final Object defaultValue;

        AdobeExperienceParams(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Object defaultValue() {
            return defaultValue;
        }
    }

    /** Their defaults are given where they are read (OpenMeasurementConfig). */
    public enum OpenMeasurementParam implements Param {
        partnerAppVersion, partnerName, namespace, omidJsServiceUrl, omidApiVersion;

        @Override
        public Object defaultValue() {
            return null;
        }
    }

    public static JSONObject getConfiguration() {
        return configuration;
    }

    public static void setConfiguration(JSONObject json) {
        configuration = json;
    }

    /** {name: default} for each parameter of the class that has a default. */
    public static <P extends Enum<P> & Param> JSONObject createDefaultJSON(Class<P> params) {
        JSONObject json = new JSONObject();
        for (P param : params.getEnumConstants()) {
            try {
                json.putOpt(param.name(), param.defaultValue());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return json;
    }
}
