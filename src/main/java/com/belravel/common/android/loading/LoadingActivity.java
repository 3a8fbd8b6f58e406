package com.belravel.common.android.loading;

import android.os.Bundle;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A screen built from one XML feed. onCreate calls populateViews(); after it, when loadRequired(),
 * the screen fetches getLoadingUrl() on the io scheduler and hands the parsed Node to loadWithNode(Node)
 * there; populate() then runs on the main thread. Without a load, populate() is posted to the
 * main thread.
 */
public abstract class LoadingActivity extends YinzMenuActivity {
    private Subscription loadSubscription;
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so everything loadWithNode uses is in place.
        refresh(true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loaded && shouldRefreshOnResume()) {
            refresh(false, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Loads the feed again (or, without a load, just populates).
     * @param showSpinner whether the spinner shows while loading
     * @param force whether a load still running is dropped for a new one
     */
    public void refresh(boolean showSpinner, boolean force) {
        final String url = loadRequired() ? getLoadingUrl() : null;
        if (url == null || url.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    populate();
                }
            });
            return;
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            if (!force) {
                return;
            }
            loadSubscription.unsubscribe();
        }
        if (showSpinner) {
            showLoadingSpinner();
        }
        loadSubscription = Observable.fromCallable(new Callable<Node>() {
            @Override
            public Node call() throws Exception {
                Node node = fetch(url);
                loadWithNode(node);
                return node;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Node>() {
            @Override
            public void call(Node node) {
                loaded = true;
                hideSpinner();
                populate();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DLog.e("LoadingActivity", "Loading " + url + " failed: " + throwable);
                hideSpinner();
            }
        });
    }

    /** GETs url with the default parameters and headers and parses the XML it answers. */
    public static Node fetch(String url) throws IOException {
        Request request = new Request.Builder()
                .url(ConnectionFactory.addQueryParameters(url, ConnectionFactory.DEFAULT_PARAMETERS))
                .headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS)).build();
        try (Response response = OkConnectionFactory.getCachedClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return NodeFactory.nodeFromBytes(response.body().bytes());
        }
    }

    /** Builds the views; runs in onCreate before any load. */
    protected void populateViews() {
    }

    /** Reads the loaded feed; runs on the io scheduler. */
    protected void loadWithNode(Node node) {
    }

    /** Shows what was loaded; runs on the main thread. */
    protected void populate() {
    }

    protected boolean loadRequired() {
        return true;
    }

    /** Base URL (of the override league) + the loading path, with "/preview" in preview mode; null for no path. */
    protected String getLoadingUrl() {
        if (getLoadingPath() == 0) {
            return null;
        }
        return BaseConfig.getBaseUrl(getOverrideLeagueString()) + getString(getLoadingPath())
                + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
    }

    /** A string resource id; 0 for none. */
    protected int getLoadingPath() {
        return 0;
    }

    /** Another league whose content this screen shows; null for the app's own. */
    protected String getOverrideLeagueString() {
        return null;
    }

    protected int getAnalyticsMajorResource() {
        return 0;
    }

    @Override
    public String getAnalyticsMajorString() {
        return getAnalyticsMajorResource() == 0 ? null : getString(getAnalyticsMajorResource());
    }

    protected boolean shouldRefreshOnResume() {
        return true;
    }

    public boolean shouldAutoupdate() {
        return false;
    }

    protected boolean usesRefreshButton() {
        return false;
    }

    public void onRefresh() {
        refresh(true, true);
    }

    /** The plain Activity back behaviour. */
    protected void androidOnBackPressed() {
        super.onBackPressed();
    }
}
