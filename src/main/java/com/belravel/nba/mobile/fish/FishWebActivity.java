/*
 * Runs a web-view screen that registers a user id, downloads and shows QR code images, and sends
 * scanned codes to a scan endpoint. onCreate reads the saved id, the comma-joined minor ids and
 * the intent extras, and checks whether the main id's PNG is already in private files before the
 * base class starts. load then picks a path. With no saved id it opens the registration page,
 * whose "fish:" redirect is caught by the web-view client, saved to preferences and followed by a
 * background download of the QR images. With an id it shows the QR pager, launches the barcode
 * scanner or opens the landing page, depending on the action. Scan results become a JSON POST on
 * an io thread, with popups shown on the main thread, and onDestroy unsubscribes both pending
 * subscriptions.
 */
package com.belravel.nba.mobile.fish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.NetworkUtilities;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.barcodescanner.BarcodeScannerActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.eagles.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FishWebActivity extends WebActivity
{
    /**
     * Only the presence of this key is checked. Once the test code has been scanned,
     * getRegisterUrl puts a counter-based value in front of the device id.
     */
    private final static String PREF_FAKE_DEVICEID = "fake device id for testing";

    /**
     * Ties the startActivityForResult call in load to the result handled in onActivityResult.
     */
    private static final int QR_SCAN_REQUEST_CODE = 876;

    /**
     * One of the FISH_ACTION_* values taken from the intent. A successful scan switches it to
     * FISH_ACTION_BADGES when the user picks "View badges".
     */
    private int action;
    private String authToken;

    private SharedPreferences prefs;

    public final static String FISH_PREFERENCES_FILE = "fish preferences file";
    public final static String FISH_ID_PREF = "fish id preferences";
    public final static String FISH_MINOR_ID_PREF = "fish minor id comma separated list";
    public final static String FISH_CLEAR_2018 = "fish clear 2018 data";
    private final static String FISH_TRX_ID = "fish last transaction id";

    public final static String EXTRA_FISH_ACTION = "fish activity action extra";
    public final static String EXTRA_FISH_SCAN_ENDPOINT = "fis activity fan scan endpoint";
    public final static String EXTRA_BASE_URL = "fish activity base url";
    public final static String EXTRA_FISH_AUTH_TOKEN = "fish extra auth token";

    public final static int FISH_ACTION_QR = 1;
    public final static int FISH_ACTION_SCAN = 2;
    public final static int FISH_ACTION_BADGES = 3;

    private String fishId = null;
    /**
     * Null when no minor ids are stored. It is rebuilt from the comma-joined preference in
     * onCreate and replaced whenever a "fish:" URL is handled.
     */
    ArrayList<String> minorIds = null;

    private Subscription qrDownloadSub;
    private Subscription scanSub;
    private String fishBaseUrl;

    /**
     * Set once the main id's PNG exists in the app's files, either found in onCreate or after all
     * downloads succeed. For the QR action, load uses it to choose between showing the pager and
     * downloading again.
     */
    private boolean hasQrCodeForId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Read before super.onCreate so these fields are ready if the base class calls load or
        // getWebViewClient during its own onCreate.
        prefs = getSharedPreferences(FISH_PREFERENCES_FILE, Context.MODE_PRIVATE);
        fishId = prefs.getString(FISH_ID_PREF, null);

        String minorIdCommaSeparatedList = prefs.getString(FISH_MINOR_ID_PREF, null);
        // An empty stored string means no minor ids: split would give one empty entry.
        if(!TextUtils.isEmpty(minorIdCommaSeparatedList))
        {
            minorIds = new ArrayList<>(Arrays.asList(minorIdCommaSeparatedList.split(",")));
        }
        else
        {
            minorIds = null;
        }

        // A missing extra defaults to the QR action.
        action = getIntent().getIntExtra(EXTRA_FISH_ACTION, FISH_ACTION_QR);
        fishBaseUrl = getIntent().getStringExtra(EXTRA_BASE_URL);
        authToken = getIntent().getStringExtra(EXTRA_FISH_AUTH_TOKEN);
        if(fishId != null)
        {
            // Only the main id's file is looked for; the minor ids' files are not checked. For
            // example, id "42" matches "fish_qr_42.png".
            for(String file : fileList())
            {
                if(file.equals(getQRFileName(fishId)))
                {
                    hasQrCodeForId = true;
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(qrDownloadSub != null && !qrDownloadSub.isUnsubscribed())
        {
            qrDownloadSub.unsubscribe();
        }
        if(scanSub != null && !scanSub.isUnsubscribed())
        {
            scanSub.unsubscribe();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Results with any other request code are ignored.
        if (requestCode == QR_SCAN_REQUEST_CODE)
        {
            //The scanner hands back the scanned barcode with RESULT_CANCELED.
            if (resultCode == RESULT_CANCELED && data != null && data.hasExtra("Barcode"))
            {
                postShowSpinner();

                // The barcode has to parse as a full URL whose app_event_id and app_event_detail
                // query parameters carry the event; other text ends in the "not recognized" popup.
                String barcode = data.getStringExtra("Barcode");

                URL barcodeUrl = null;
                try
                {
                    barcodeUrl = new URL(barcode);
                }
                catch (MalformedURLException e)
                {
                    // A malformed barcode leaves barcodeUrl null, which leads to the "not
                    // recognized" popup below.
                    e.printStackTrace();
                }

                if (barcodeUrl != null)
                {
                    FishScanPayload payload = new FishScanPayload();
                    payload.eventDetail = NetworkUtilities.getQueryParameterValue(barcodeUrl, "app_event_detail");
                    payload.eventId = NetworkUtilities.getQueryParameterValue(barcodeUrl, "app_event_id");
                    payload.authId = authToken;
                    // Milliseconds since the epoch, as a string. transactionId is never set here,
                    // and a default Gson leaves null fields out of the JSON.
                    payload.timestamp = "" + System.currentTimeMillis();
                    payload.fishId = fishId;

                    if (payload.eventDetail != null && payload.eventId != null)
                    {
                        // When both parameters are the test value, the flag is set and the stored
                        // id removed, so the next launch starts at registration. The activity then
                        // finishes without posting.
                        if(payload.eventId.equals("FAKE_DEVICE_ID") && payload.eventDetail.equals("FAKE_DEVICE_ID"))
                        {
                            prefs.edit().putBoolean(PREF_FAKE_DEVICEID, true).remove(FISH_ID_PREF).commit();
                            finish();
                        }
                        else
                        {
                            // The spinner shown above stays up until the success or error handler
                            // hides it.
                            scanSub = postToScanApi(payload);
                        }
                    }
                    else
                    {
                        Popup.actionPopup(this, "Code not recognized", "The code you scanned was not recognized as an Eagles OnePass QR code.",
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                finish();
                            }
                        }, "Done");
                    }
                }
                else
                {
                    Popup.actionPopup(this, "Code not recognized", "The code you scanned was not recognized as an Eagles OnePass QR code.",
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    finish();
                                }
                            }, "Done");
                }
            }
            else
            {
                Popup.actionPopup(FishWebActivity.this, "Eagles OnePass Scan", "No QR code found.", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FishWebActivity.this.finish();
                    }
                }, "OK");
            }
        }
    }

    /**
     * Request body for the scan endpoint. Each field is written under the JSON key given in its
     * SerializedName.
     */
    private static class FishScanPayload
    {
        @SerializedName("transaction_id")
        String transactionId;
        @SerializedName("auth_id")
        String authId;
        @SerializedName("fish_id")
        String fishId;
        @SerializedName("app_event_detail")
        String eventDetail;
        @SerializedName("app_event_id")
        String eventId;
        @SerializedName("app_event_timestamp")
        String timestamp;
    }

    /**
     * The network call runs on an io thread and the handlers run on the main thread. The returned
     * subscription is kept so onDestroy can cancel it. The success popup offers "Done", which
     * finishes the activity, or "View badges", which reloads in place.
     */
    private Subscription postToScanApi(final FishScanPayload payload)
    {
        return Observable.fromCallable(new Callable<String>()
        {
            @Override
            public String call() throws Exception
            {
                final MediaType JSON
                        = MediaType.parse("application/json; charset=utf-8");

                RequestBody body = RequestBody.create( JSON, new Gson().toJson(payload));
                Request request = new Request.Builder()
                        .url(getFanScanUrl())
                        .post(body)
                        .build();

                // A non-2xx status is closed and turned into an IOException, so it reaches the
                // same error popup as a network failure.
                OkHttpClient client = OkConnectionFactory.getCachedClient();
                // Only a successful response reaches the success handler. An error status code, like
                // a thrown exception such as a network failure, reaches the error handler.
                Response response = client.newCall(request).execute();
                if(!response.isSuccessful())
                {
                    response.close();
                    throw new IOException("Scan API answered " + response.code());
                }

                // The body text is passed on but the success handler does not use it.
                return response.body().string();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>()
        {
            @Override
            public void call(String s)
            {
                hideSpinner();
                Popup.actionPopup(FishWebActivity.this, "Success", "Eagles OnePass has been scanned.", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, "Done", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The action is set before load so the switch reaches the badges branch
                        // when an id is stored.
                        action = FISH_ACTION_BADGES;
                        load();
                    }
                }, "View badges");

            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                hideSpinner();
                Popup.actionPopup(FishWebActivity.this, "Error processing QR code.", "There was an error processing the Eagles OnePass QR code. Please try again later", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, "OK");
            }
        });
    }

    /**
     * Persistent counter. With 4 stored, it writes 5 and returns "5"; with nothing stored, the
     * first call returns "1".
     */
    private String getNextTransactionId()
    {
        int lastTransactionId = prefs.getInt(FISH_TRX_ID, 0)+1;
        prefs.edit().putInt(FISH_TRX_ID, lastTransactionId).commit();

        return "" + lastTransactionId;
    }

    private String getRegisterUrl()
    {
        // Built on every call, even when the flag is absent, so each registration URL moves the
        // counter forward by one.
        String fakeDeviceId = "FAKE" + "DEVICEID" + getNextTransactionId();

        // The base URL is joined directly, so it needs its own trailing slash. With the flag set
        // and the counter at 5, device_id is "FAKEDEVICEID5" followed directly by getYinzId's
        // value; without the flag it is that value alone.
        return fishBaseUrl + "appreg/?device_id=" + (prefs.contains(PREF_FAKE_DEVICEID) ? fakeDeviceId : "") +
        BelravelAccountManager.getYinzId() + "&ticket=" + BelravelAccountManager.getCachedAccessTicket();
    }

    /**
     * A null id falls back to the stored fishId.
     */
    private String getQRCodeUrl(String id)
    {
        if(id == null)
        {
            return fishBaseUrl + "qrcode/" + fishId;
        }
        return fishBaseUrl + "qrcode/" + id;
    }

    private String getLandingPageUrl()
    {
        return fishBaseUrl + "landing/" + fishId;
    }

    private String getFanScanUrl()
    {
        // The endpoint path comes from the intent extra and is appended to the base URL.
        return fishBaseUrl + getIntent().getStringExtra(EXTRA_FISH_SCAN_ENDPOINT);
    }

    /**
     * The same name is used when writing the file, when checking for it in onCreate and when the
     * pager reads it.
     */
    private static String getQRFileName(final String id)
    {
        return "fish_qr_"+ id + ".png";
    }

    @Override
    protected WebViewClient getWebViewClient()
    {
        return new YinzWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The registration page signals completion by navigating to a "fish:" URL. minor1
                // to minor5 are read in order and reading stops at the first missing or empty one.
                // For example, minor1=a, minor2=b and minor4=d give [a, b].
                if(url.startsWith("fish:"))
                {
                    YCUrl ycUrl = new YCUrl(url);
                    fishId = ycUrl.getQueryParameter("fishid");
                    minorIds = new ArrayList<>();
                    for(int i=1; i<6; i++)
                    {
                        String minor = ycUrl.getQueryParameter("minor" + i);
                        if(TextUtils.isEmpty(minor))
                        {
                            break;
                        }
                        else
                        {
                            minorIds.add(minor);
                        }
                    }

                    // commit writes synchronously. An empty list is joined to "", which onCreate
                    // treats as no minor ids.
                    prefs.edit()
                            .putString(FISH_ID_PREF, fishId)
                            .putString(FISH_MINOR_ID_PREF, TextUtils.join(",", minorIds))
                            .commit();

                    downloadFishQRFiles();

                    // Returning true keeps the web view from trying to load the "fish:" URL
                    // itself.
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * Picasso's get blocks, so this runs only inside the io-thread callable. Each call overwrites
     * that id's PNG in private storage, and PNG output ignores the quality value.
     */
    private void downloadQrBitmap(final String id) throws IOException
    {
        try
        {
            Bitmap fishIdQr = Picasso.get().load(getQRCodeUrl(id)).get();

            FileOutputStream fos = openFileOutput(getQRFileName(id), Context.MODE_PRIVATE);
            fishIdQr.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (IOException e)
        {
            // No QR for this id: the caller's error handler reports it.
            throw e;
        }
    }

    /**
     * Downloads the main id's image first, then each minor id's image in list order. The first
     * failure skips the remaining downloads and goes to the error handler, and files already
     * written stay on disk.
     */
    private void downloadFishQRFiles()
    {
        showSpinner();

        qrDownloadSub = Observable.fromCallable(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                downloadQrBitmap(fishId);
                if(minorIds != null && minorIds.size() > 0)
                {
                    for(String id : minorIds)
                    {
                        downloadQrBitmap(id);
                    }
                }

                return Boolean.TRUE;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean aBoolean)
            {
                // Every download succeeded: a failed one reaches the error handler instead.
                hasQrCodeForId = true;
                // load runs again with hasQrCodeForId now true, so the QR action shows the pager
                // instead of downloading.
                load();
                hideSpinner();
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                hideSpinner();
                // The activity stays open on this screen; nothing retries the download.
                Popup.popup(FishWebActivity.this, "Registration Error", "There was an error getting your Fan Scan code.  Please try again later");
            }
        });
    }

    /**
     * With no stored id every action goes to registration; otherwise the current action picks the
     * screen.
     */
    @Override
    protected void load()
    {
        String url;
        if(fishId == null)
        {
            url = getRegisterUrl();
            webView.loadUrl(url);
        }
        else
        {
            switch(action)
            {
                case FISH_ACTION_QR:
                    if(hasQrCodeForId)
                    {
                        // The pager is added full screen on top of the existing content rather
                        // than replacing the web view.
                        addContentView(getQRCodeView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        hideSpinner();
                    }
                    else
                    {
                        downloadFishQRFiles();
                    }
                    break;
                case FISH_ACTION_SCAN:
                    Intent intent = new Intent(this, BarcodeScannerActivity.class);
                    intent.putExtra("Yinz Menu Activity is low level feature", true);
                    intent.putExtra("Auto Select", true);
                    intent.putExtra("AutoFocus", true);
                    // The result comes back through onActivityResult under QR_SCAN_REQUEST_CODE.
                    startActivityForResult(intent, QR_SCAN_REQUEST_CODE);
                    break;
                case FISH_ACTION_BADGES:
                    url = getLandingPageUrl();
                    webView.loadUrl(url);
                    break;
            }
        }
    }

    private View getQRCodeView()
    {
        // Inflated without a parent; addContentView in load supplies the layout parameters.
        View view = getLayoutInflater().inflate(R.layout.fish_qr_pager_layout, null);
        ViewPager qrPager = view.findViewById(R.id.fish_qr_pager);
        qrPager.setAdapter(new QRPagerAdapter(this, fishId, minorIds));
        return view;
    }

    /**
     * Page 0 shows the main id and pages 1 to n show the minor ids in stored order. Each page
     * loads the PNG written by downloadQrBitmap.
     */
    private static class QRPagerAdapter extends PagerAdapter
    {
        private Context context;
        private String fishId;
        private List<String> minorIds;

        public QRPagerAdapter(Context context, String fishId, List<String> minorIds)
        {
            this.context = context;
            this.fishId = fishId;
            this.minorIds = minorIds;
        }

        @Override
        public int getCount()
        {
            // Two minor ids give three pages; a null list still gives one page for the main id.
            int count = minorIds != null ? minorIds.size() : 0;
            return count+1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.fish_qr_code_view, container, false);

            String qrId;
            if(position==0)
            {
                qrId = fishId;
            }
            else
            {
                // position - 1 maps pages 1 to n onto list indexes 0 to n - 1.
                qrId = minorIds.get(position-1);
            }

            File qrFile = new File(context.getFilesDir() + "/" + getQRFileName(qrId));

            Picasso.get().load(qrFile).fit().into((ImageView) view.findViewById(R.id.fish_qr_image));

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Works because instantiateItem returns the page view itself, which isViewFromObject
            // compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
}
