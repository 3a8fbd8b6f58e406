package com.belravel.nba.mobile.cocacolaexperience;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.*;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.analytics.*;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.eagles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.*;
import java.time.Duration;

import okhttp3.mockwebserver.*;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CocaColaExperienceActivityTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    private ActivityController<CocaColaExperienceActivity> launch(String query) {
        // The intent is built from the link, so query parameters reach the screen exactly as a
        // resolved link would pass them.
        return Robolectric.buildActivity(CocaColaExperienceActivity.class,
                YCUrlResolver.get().getIntent(new YCUrl("yinz://cocacolaexperience?" + query), app)).setup();
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs whatever falls due, including
        // animation frames and the delayed audio preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheTiltExperience() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        MockWebServer server = new MockWebServer();
        // The GIF bytes are read from the stubs directory relative to the working directory and
        // served as the only answer.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/backend/data/cocacola/experience.gif")))));
        server.start();
        // the audio takes 5 s to prepare, longer than the GIF takes to load
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://audio.test/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        // The title is a single space, and the title bar is expected to be hidden for it.
        ActivityController<CocaColaExperienceActivity> c = launch("gifURL=" + server.url("/x.gif") + "&adId=ad1&title=%20"
                + "&ClickthroughURL=https%3A%2F%2Fpromo.test%2Fa&audioURL=https%3A%2F%2Faudio.test%2Fa.mp3");
        CocaColaExperienceActivity a = c.get();
        MediaPlayer audio = ReflectionHelpers.getField(a, "audioPlayer");
        AnalyticsAction ad = AnalyticsManager.AD_VIEWS.get(AnalyticsManager.AD_VIEWS.size() - 1);
        // The latest ad view has major ADCELEROMETER, id ad1 and an end time of 0 while the ad is
        // still showing.
        assertEquals("ADCELEROMETER ad1 0", ad.major + " " + ad.id + " " + ad.endTime);
        assertEquals(View.GONE, a.findViewById(R.id.yinz_titlebar).getVisibility());
        long end = System.currentTimeMillis() + 30000;
        // The GIF download runs off the main thread, so this polls in real time, for at most 30
        // seconds, until the sensor listener registers after the GIF is in.
        while (shadowOf(sensors).getListeners().isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(0);
        }
        assertFalse(audio.isPlaying());
        // Five simulated seconds pass the audio's preparation delay.
        idle(5000);
        assertTrue(audio.isPlaying()); // starts once prepared
        // upright, tilted 5 degrees
        float h = (float) Math.toRadians(5) / 2, q = (float) Math.sqrt(0.5);
        float[] tilt = {q * (float) Math.cos(h), -q * (float) Math.sin(h), q * (float) Math.sin(h), q * (float) Math.cos(h)};
        // A copy is sent, so flipping tilt's components later does not touch the array used for
        // this event.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, tilt.clone()).build());
        View gif = a.findViewById(R.id.coca_cola_experience_gif_player);
        float tilted = gif.getRotation();
        // The GIF view turns by the 5 degrees tilted; only the magnitude is fixed here.
        assertEquals(5f, Math.abs(tilted), 0.01f);
        a.findViewById(R.id.coca_cola_experience_bg).performClick();
        assertEquals("https://promo.test/a", shadowOf(a).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL));
        c.pause();
        // Pausing stamps the ad view's end time.
        assertTrue(ad.endTime > 0);
        c.stop().restart().start().resume(); // back after leaving briefly, tilted the other way
        // Negating components 1 and 2 mirrors the tilt, so after the return trip the rotation
        // should be the opposite of the first.
        tilt[1] = -tilt[1];
        tilt[2] = -tilt[2];
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, tilt).build());
        assertEquals(-tilted, gif.getRotation(), 0.01f);
        server.shutdown();
    }

    @Test
    public void tiltsWithinTheThresholdAndFliesOutInSteps() {
        CocaColaExperienceActivity a = launch("title=Tilt").get();
        View gif = a.findViewById(R.id.coca_cola_experience_gif_player);
        // 11.9 is under the threshold and only turns the GIF, while -12 reaches it by magnitude;
        // the expected values below show one 350 step and a rotation kept at 11.9.
        a.onOrientationChanged(11.9f);
        a.onOrientationChanged(-12f);
        a.onOrientationChanged(30f); // ignored while the step runs
        idle(1100);
        // After one step, the rotation is 11.9 and the GIF has moved down 350.
        assertEquals("11.9 350.0", gif.getRotation() + " " + gif.getTranslationY());
        a.onOrientationChanged(12f);
        idle(1100);
        // The second step adds another 350, giving 700.
        assertEquals(700f, gif.getTranslationY(), 0f);
        a.onOrientationChanged(20f); // 1050 is past 2000 / 2.5: flies out
        idle(1600);
        // The fly-out ends at translation 2500 with the GIF and the overlay image hidden.
        assertEquals(2500f, gif.getTranslationY(), 0f);
        assertEquals(View.GONE, gif.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.coca_cola_experience_overlay_image).getVisibility());
    }
}
