/*
 * Request body for a DMA play call, serialized by Gson under the SerializedName keys. Field
 * initializers fill in the device, screen and ad-tracking values when an instance is created.
 * Callers supply the club name, host network and encoder through the setters before the body is
 * serialized.
 */
package com.belravel.nba.mobile.home.dma;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.util.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DMAPlayBody {

    @SerializedName("advertisingId")
    String advertisingId = AnalyticsManager.advertisingId;

    /**
     * Field initializers run in textual order, so advertisingId is read from AnalyticsManager
     * before this line and the next ones test it. An empty or null id gives an empty type.
     */
    @SerializedName("advertisingIdType")
    String advertisingIdType = TextUtils.isEmpty(advertisingId) ? "" : "google_advertising_id";

    @SerializedName("clubs")
    Boolean clubs =true;

    @SerializedName("clubName")
    String clubName;

    @SerializedName("live")
    Boolean live = true;

    @SerializedName("hostNetwork")
    String hostNetwork;
    @SerializedName("encoder")
    String encoder;

    @SerializedName("init")
    Boolean init = true;
    @SerializedName("defaultMuted")
    Boolean defaultMuted = false;

    @SerializedName("isLimitAdTrackingEnabled")
    Boolean isLimitAdTrackingEnabled = TextUtils.isEmpty(advertisingId);
    @SerializedName("adCcpa")
    Boolean adCcpa = isLimitAdTrackingEnabled;
    @SerializedName("adCoppa")
    Boolean adCoppa = false;

    @SerializedName("autoplay")
    Boolean autoPlay = true;
    @SerializedName("dev")
    Boolean dev =false;
    @SerializedName("device")
    String device;

    @SerializedName("screenHeight")
    int screenHeight= Config.DISPLAY_HEIGHT;
    @SerializedName("screenWidth")
    int screenWidth= Config.DISPLAY_WIDTH;
    @SerializedName("userAgent")
    String userAgent;

    public DMAPlayBody() {
        // setDevice must run before userAgent is assigned, because userAgent copies the device
        // string.
        setDevice();
        userAgent = device;
    }

    public void setClubName(String clubName) { this.clubName = clubName;}
    public void setHostNetwork(String network) { this.hostNetwork = network;}
    public void setEncoder(String encoder) { this.encoder = encoder;}

    void setDevice(){
        String userAgentString = Build.MANUFACTURER+"_"+Build.BRAND+"_"+Build.MODEL+"_Android_"+Build.VERSION.RELEASE;
        // Every character other than a letter, digit or underscore becomes an underscore. For
        // example, maker "Maker", brand "maker", model "X 1" and release "13" give
        // Maker_maker_X_1_Android_13.
        userAgentString = userAgentString.replaceAll("[^A-Za-z0-9_]", "_");
        Log.d("DMAPlayBody", "setDevice() called device info string: "+userAgentString);

        try {
            // After the replacement the string holds only letters, digits and underscores, which
            // URL encoding leaves unchanged, so device normally equals userAgentString.
            device = URLEncoder.encode(userAgentString, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the unencoded string is used so that device is still set.
            device = userAgentString;
        }

        Log.d("DMAPlayBody", "setDevice() called : "+device);
        Log.d("DMAPlayBody", "manufacturer: ["+Build.MANUFACTURER+"], model:["+Build.MODEL+"], osVersion: ["+Build.VERSION.RELEASE+"], hardware: ["+Build.HARDWARE+"]");
    }
}
