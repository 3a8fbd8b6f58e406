package com.belravel.nba.mobile.fish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.view.*;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.barcodescanner.BarcodeScannerActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.eagles.R;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.*;

import okhttp3.mockwebserver.*;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FishWebActivityTest {
    /**
     * Matches the port passed to server.start in setUp and is sent to the activity as the baseurl
     * query parameter.
     */
    private static final String BASE = "http://localhost:8780/fish/";
    private final MockWebServer server = new MockWebServer();
    /**
     * scans holds the UTF-8 bodies of scan posts and qrs holds the paths of QR image requests.
     * Server threads add to them while the test thread polls or reads them, so they are blocking
     * queues.
     */
    private final BlockingQueue<String> scans = new LinkedBlockingQueue<>(), qrs = new LinkedBlockingQueue<>();
    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * The same preferences file the activity uses, so tests can seed or inspect registration
     * state.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(FishWebActivity.FISH_PREFERENCES_FILE, 0);
    /**
     * Read on the server's dispatch thread and written by the test thread, hence volatile. A value
     * of 500 makes the next scan post fail.
     */
    private volatile int scanStatus = 200;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ByteArrayOutputStream qrPng = new ByteArrayOutputStream();
        // A real encoded PNG lets the downloaded QR image decode into a drawable.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, qrPng);
        final byte[] png = qrPng.toByteArray();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // For example, "/fish/qrcode/f3" goes to qrs and gets 200 with the PNG, while a
                // scan post has its JSON body added to scans and gets scanStatus.
                boolean qr = r.getPath().startsWith("/fish/qrcode/");
                (qr ? qrs : scans).add(qr ? r.getPath() : r.getBody().readUtf8());
                return new MockResponse().setResponseCode(qr ? 200 : scanStatus).setBody(new Buffer().write(qr ? png : new byte[0]));
            }
        });
        server.start(8780);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Going through the app's URL resolver parses the query parameters as a real deep link would.
     * setup() runs the activity through create, start and resume.
     */
    private FishWebActivity launch(String action) {
        return Robolectric.buildActivity(FishWebActivity.class, YCUrlResolver.get().getIntent(new YCUrl("yinz://fish?action="
                + action + "&baseurl=" + BASE + "&scanendpoint=scan&authtoken=tok"), app)).setup().get();
    }

    private static WebView web(Activity a) {
        // Takes the WebView to be the first child of the content container.
        return (WebView) ((ViewGroup) a.findViewById(R.id.yinz_menu_content)).getChildAt(0);
    }

    private static String lastUrl(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /**
     * Polls for up to 30 seconds. Every 20 ms it moves the main looper on by 20 ms so posted work
     * can run, and it fails with "timed out" once the deadline passes.
     */
    private static void await(Callable<Boolean> ready) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!ready.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the device clock moves: layout, Picasso's batches
        }
    }

    private static void scan(Activity a, String code) {
        // The activity must have started BarcodeScannerActivity for a result before this is
        // called.
        Intent scanner = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // RESULT_CANCELED is sent even when a code is present. A null code sends no data intent,
        // which the tests expect to show "No QR code found."
        shadowOf(a).receiveResult(scanner, Activity.RESULT_CANCELED, code == null ? null : new Intent().putExtra("Barcode", code));
    }

    /**
     * Waits for a dialog, clicks the given button and returns the dialog's message, so callers can
     * check both the text and what the click did.
     */
    private static String answer(int button) throws Exception {
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowDialog.reset(); // the next answer waits for a new popup
        popup.getButton(button).performClick();
        // Runs work the click posted, such as finishing the activity or loading a page.
        ShadowLooper.idleMainLooper();
        return shadowOf(popup).getMessage().toString();
    }

    @Test
    public void registersShowsQrCodesAndPostsScans() throws Exception {
        FishWebActivity a = launch("qr");
        // With no saved fish id, the qr action first opens the registration page with a device id.
        assertTrue(lastUrl(a).startsWith(BASE + "appreg/?device_id="));
        // Stands in for the registration page navigating to a fish: URL, which the client must
        // claim by returning true. Afterwards minor1 is saved as m1.
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "fish:r?fishid=f1&minor1=m1&minor2=&minor3=m3"));
        assertEquals("m1", prefs.getString(FishWebActivity.FISH_MINOR_ID_PREF, null));
        await(() -> a.findViewById(R.id.fish_qr_pager) != null);
        // Two pages after this registration, with the QR file named for m1 saved to disk.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.fish_qr_pager)).getAdapter().getCount());
        assertTrue(new File(a.getFilesDir(), "fish_qr_m1.png").exists());
        ImageView qr = a.findViewById(R.id.fish_qr_image);
        await(() -> qr.getDrawable() != null); // the saved QR image is shown

        // This launch reuses the fish id saved by the registration above, so it goes straight to
        // the scanner.
        FishWebActivity b = launch("scan");
        scan(b, "https://gate.test/s?app_event_id=E1&app_event_detail=Gate%20A");
        // Waits up to 5 seconds for the scan post to reach the server and parses its JSON body.
        JSONObject p = new JSONObject(scans.poll(5, TimeUnit.SECONDS));
        // "Gate%20A" in the scanned URL arrives decoded as "Gate A".
        assertEquals("f1 tok E1 Gate A", p.get("fish_id") + " " + p.get("auth_id") + " " + p.get("app_event_id") + " " + p.get("app_event_detail"));
        assertTrue(p.getLong("app_event_timestamp") > 0 && !p.has("transaction_id"));
        assertEquals("Eagles OnePass has been scanned.", answer(AlertDialog.BUTTON_NEGATIVE));
        // Dismissing the success popup sends the WebView to the landing page for the fish id.
        assertEquals(BASE + "landing/f1", lastUrl(b));

        scanStatus = 500; // the server rejects the scan
        FishWebActivity c = launch("scan");
        scan(c, "https://gate.test/s?app_event_id=E2&app_event_detail=Gate%20B");
        assertEquals("There was an error processing the Eagles OnePass QR code. Please try again later", answer(AlertDialog.BUTTON_POSITIVE));
        // A rejected scan ends with the activity finishing after the popup.
        assertTrue(c.isFinishing());
    }

    @Test
    public void qrFlagComesFromTheMainIdsSavedFile() throws Exception {
        // commit() writes synchronously, so the activity sees these values when it launches.
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f2").putString(FishWebActivity.FISH_MINOR_ID_PREF, "m2").commit();
        new File(app.getFilesDir(), "fish_qr_f2.png").createNewFile();
        // A saved file named for the main id makes the pager appear at once, with no wait.
        assertNotNull(launch("qr").findViewById(R.id.fish_qr_pager));
        // No file exists for f3, so the activity downloads images for the main id and then for the
        // minor id, in that order.
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f3").commit();
        launch("qr");
        await(() -> qrs.size() >= 2);
        assertEquals("[/fish/qrcode/f3, /fish/qrcode/m2]", qrs.toString());

        qrs.clear(); // registered without minor ids
        // An empty minor id gives one page and a single download.
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f4").putString(FishWebActivity.FISH_MINOR_ID_PREF, "").commit();
        FishWebActivity a = launch("qr");
        await(() -> a.findViewById(R.id.fish_qr_pager) != null);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.fish_qr_pager)).getAdapter().getCount());
        assertEquals("[/fish/qrcode/f4]", qrs.toString());
    }

    @Test
    public void unknownAndMissingCodesShowPopups() throws Exception {
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f1").commit();
        for (String code : new String[]{"not a url", "https://gate.test/s?app_event_id=E1", null}) {
            FishWebActivity a = launch("scan");
            scan(a, code);
            assertEquals(code == null ? "No QR code found." : "The code you scanned was not recognized as an Eagles OnePass QR code.",
                    answer(AlertDialog.BUTTON_POSITIVE));
            assertTrue(a.isFinishing());
        }
        assertTrue(scans.isEmpty());
    }

    @Test
    public void fakeDeviceSentinelRegistersWithCountedFakeIds() throws Exception {
        // Seeds the counter that fake registrations increment, so the next two use 5 and then 6.
        prefs.edit().putString(FishWebActivity.FISH_ID_PREF, "f1").putInt("fish last transaction id", 4).commit();
        FishWebActivity a = launch("scan");
        // FAKE_DEVICE_ID is handled as a special code: the saved fish id is cleared and no scan is
        // posted.
        scan(a, "https://gate.test/s?app_event_id=FAKE_DEVICE_ID&app_event_detail=FAKE_DEVICE_ID");
        assertTrue(a.isFinishing() && !prefs.contains(FishWebActivity.FISH_ID_PREF));
        // Each registration after the special code uses FAKEDEVICEID plus the next counter value:
        // 4 becomes 5 here and 6 on the following launch.
        assertTrue(lastUrl(launch("scan")).startsWith(BASE + "appreg/?device_id=FAKEDEVICEID5"));
        assertTrue(lastUrl(launch("qr")).startsWith(BASE + "appreg/?device_id=FAKEDEVICEID6"));
        assertTrue(scans.isEmpty());
    }
}
