package com.belravel.nba.mobile.fish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.barcodescanner.BarcodeScannerActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.*;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FishWebActivityTest {
    private static final String BASE = "http://localhost:8780/fish/";
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> scans = new LinkedBlockingQueue<>();
    private final AtomicInteger qrRequests = new AtomicInteger();
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        prefs = app.getSharedPreferences(FishWebActivity.FISH_PREFERENCES_FILE, 0);
        Robolectric.setupContentProvider(PicassoProvider.class);
        final byte[] png = Files.readAllBytes(Paths.get("stubs/backend/data/fish/qrcode/fan1001.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getPath().startsWith("/fish/qrcode/")) {
                    qrRequests.incrementAndGet();
                    return new MockResponse().setBody(new Buffer().write(png));
                }
                if (r.getPath().equals("/fish/scan")) {
                    scans.add(r.getBody().readUtf8());
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start(8780);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private FishWebActivity launch(String action) {
        Intent intent = YCUrlResolver.get().getIntent(new YCUrl("yinz://fish?action=" + action + "&baseurl=" + BASE
                + "&scanendpoint=scan&authtoken=tok"), app);
        return Robolectric.buildActivity(FishWebActivity.class, intent).setup().get();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String lastUrl(Activity a) {
        return shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    static AlertDialog await(Callable<Boolean> ready) throws Exception {
        for (int i = 0; i < 100 && !ready.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void scanned(Activity a, Intent data) {
        Intent scanner = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(a).receiveResult(scanner, Activity.RESULT_CANCELED, data);
    }

    @Test
    public void registersShowsQrCodesAndPostsScans() throws Exception {
        FishWebActivity a = launch("qr");
        assertTrue(lastUrl(a).startsWith(BASE + "appreg/?device_id="));
        WebView web = find(a.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fish:r?fishid=f1&minor1=m1&minor2=&minor3=m3"));
        assertEquals("m1", prefs.getString(FishWebActivity.FISH_MINOR_ID_PREF, null));
        await(() -> find(a.getWindow().getDecorView(), ViewPager.class) != null);
        assertEquals(2, find(a.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
        assertTrue(new File(a.getFilesDir(), "fish_qr_f1.png").exists() && new File(a.getFilesDir(), "fish_qr_m1.png").exists());

        FishWebActivity b = launch("scan");
        scanned(b, new Intent().putExtra("Barcode", "https://gate.test/s?app_event_id=E1&app_event_detail=Gate%20A"));
        JSONObject payload = new JSONObject(scans.poll(5, TimeUnit.SECONDS));
        assertEquals("f1 tok E1 Gate A", payload.getString("fish_id") + " " + payload.getString("auth_id") + " "
                + payload.getString("app_event_id") + " " + payload.getString("app_event_detail"));
        assertTrue(payload.getLong("app_event_timestamp") > 0 && !payload.has("transaction_id"));
        AlertDialog success = await(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("Eagles OnePass has been scanned.", shadowOf(success).getMessage());
        success.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BASE + "landing/f1", lastUrl(b));
    }

    @Test
    public void qrFlagComesFromTheMainIdsSavedFile() throws Exception {
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f2").putString(FishWebActivity.FISH_MINOR_ID_PREF, "m2").commit();
        new File(app.getFilesDir(), "fish_qr_f2.png").createNewFile();
        assertNotNull(find(launch("qr").getWindow().getDecorView(), ViewPager.class));
        assertEquals(0, qrRequests.get());

        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f3").commit();
        new File(app.getFilesDir(), "fish_qr_m2.png").createNewFile();
        launch("qr");
        await(() -> qrRequests.get() >= 2);
        assertEquals(2, qrRequests.get());
    }

    @Test
    public void unknownAndMissingCodesShowPopups() throws Exception {
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f1").commit();
        for (String code : new String[]{"not a url", "https://gate.test/s?app_event_id=E1", null}) {
            ShadowAlertDialog.reset();
            FishWebActivity a = launch("scan");
            scanned(a, code == null ? null : new Intent().putExtra("Barcode", code));
            AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(code == null ? "No QR code found." : "The code you scanned was not recognized as an Eagles OnePass QR code.",
                    shadowOf(popup).getMessage());
            popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(a.isFinishing());
        }
        assertTrue(scans.isEmpty());
    }

    @Test
    public void fakeDeviceSentinelRegistersWithCountedFakeIds() throws Exception {
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f1").putInt("fish last transaction id", 4).commit();
        FishWebActivity a = launch("scan");
        scanned(a, new Intent().putExtra("Barcode", "https://gate.test/s?app_event_id=FAKE_DEVICE_ID&app_event_detail=FAKE_DEVICE_ID"));
        assertTrue(a.isFinishing() && !prefs.contains(FishWebActivity.FISH_ID_PREF));
        assertTrue(lastUrl(launch("scan")).startsWith(BASE + "appreg/?device_id=FAKEDEVICEID5"));
        assertTrue(lastUrl(launch("qr")).startsWith(BASE + "appreg/?device_id=FAKEDEVICEID6"));
        assertTrue(scans.isEmpty());
    }
}
