/*
 * Robolectric tests for the player SDK: plugin configs read from the global configuration JSON,
 * caption settings applied to a player UI, and a playback answer that must survive a Parcel round
 * trip unchanged.
 */
package com.jalvilix.androidsdk.player;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData;
import com.google.gson.Gson;
import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.configs.AdobeExperienceConfig;
import com.jalvilix.androidsdk.integration.configs.OpenMeasurementConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerSdkTest {

    @Test
    public void pluginConfigsTakeConfiguredValuesOverDefaults() throws Exception {
        // The configuration is global, so an empty one is set first to get the built-in defaults.
        JalvilixConfig.setConfiguration(new JSONObject());
        OpenMeasurementConfig om = new OpenMeasurementConfig();
        assertEquals("examplevendor", om.partnerName);
        assertNull(om.omidApiVersion);
        assertNull(new AdobeExperienceConfig().mDefaultValues);

        // Android's JSON parser accepts unquoted names and values, which keeps the literal short.
        JalvilixConfig.setConfiguration(new JSONObject("{plugins:{openMeasurement:{partnerName:club,omidApiVersion:'1.3'},"
                + "adobeExperience:{mapping:{ad:{context:{id:adId}}}}}}"));
        om = new OpenMeasurementConfig();
        // namespace keeps its default, while the two configured fields replace theirs.
        assertEquals("club examplevendor 1.3", om.partnerName + " " + om.namespace + " " + om.omidApiVersion);
        AdobeExperienceConfig adobe = new AdobeExperienceConfig();
        assertEquals("adId", adobe.mAdContextData.getString("id"));
        // Default values are expected to be keyed by the mapping's top-level names, here only ad.
        assertEquals("[\"ad\"]", adobe.mDefaultValues.names().toString());
    }

    @Test
    public void captionSettingsStyleThePlayersCaptions() {
        Context context = RuntimeEnvironment.getApplication();
        JalvilixPlayerUI player = new JalvilixPlayerUI(context);
        JalvilixCCConfigUI settings = new JalvilixCCConfigUI(context);
        // Links the settings view to the player whose caption view it styles.
        settings.setPlayerUI(player);
        ((RadioGroup) settings.findViewById(R.id.fontSelection)).check(R.id.Monospace);
        ((RadioGroup) settings.findViewById(R.id.edgeSelection)).check(R.id.Shadow);
        SeekBar opacity = settings.findViewById(R.id.opacitySeekbar);
        opacity.setProgress(50);
        // Opacity is handed over when the drag ends, so the listener is called directly after
        // setProgress.
        settings.onStopTrackingTouch(opacity);
        // Spinner position 2 chooses the text color.
        settings.onItemSelected(settings.findViewById(R.id.txtSpinner), null, 2, 2);

        assertEquals(Typeface.MONOSPACE, player.ccUi.getTypeface());
        assertEquals(3f, player.ccUi.getShadowDx(), 0f);
        // 0x7F is 127, about half of 255, the alpha expected for opacity 50; the RGB part is the
        // color expected from position 2.
        assertEquals(0x7FFF0000, player.ccUi.getCurrentTextColor());
    }

    @Test
    public void playbackAnswerPluginsSurviveAParcel() {
        Gson gson = new Gson();
        // Gson reads this unquoted JSON leniently.
        PlaybackUrlData data = gson.fromJson("{url:u,plugins:{conviva:{customerKey:k},heartbeat:{interval:30}}}", PlaybackUrlData.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(data, 0);
        // Rewound so the read starts where the write began.
        parcel.setDataPosition(0);
        PlaybackUrlData copy = parcel.readParcelable(getClass().getClassLoader());
        // Comparing Gson's JSON of both objects checks every serialized field, plugins included.
        assertEquals(gson.toJson(data), gson.toJson(copy));
        // A plugin absent from the answer must stay null after the round trip.
        assertNull(copy.getPlugins().getDfp());
    }
}
