package com.belravel.nba.mobile.accounts.data;

import org.json.JSONObject;

/**
 * Profile attributes as the sign-on server answers them.
 */
public class ProfileData {
    private final JSONObject attributes;

    public ProfileData(JSONObject attributes) {
        this.attributes = attributes;
    }

    /** Date of birth, ISO 8601; null when not given. */
    public String getDob() {
        return attributes.optString("dob", null);
    }

    /** Lower bound of the Facebook age range; 0 when not given. */
    public int getFacebookAgeRangeMin() {
        return attributes.optInt("age_range_min");
    }

    /** The "filter_presets" attribute; null when not given. */
    public String getVideoFilterPresets() {
        return attributes.optString("filter_presets", null);
    }
}
