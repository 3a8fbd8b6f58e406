/*
 * Runs a feed-backed fragment through its lifecycle. Arguments are read in onCreate. The load
 * starts each time a view is created and is cancelled when that view is destroyed. A page view
 * stays open from each resume to the following pause. Loading errors, including the default error
 * from getLoadingPathObservable when a subclass gives no path, only reach the log, so
 * onDataAvailable is not called for them.
 */
package com.belravel.common.android.loading;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.eagles.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A fragment showing one feed: once its view exists it loads getLoadingUrlObservable() (by
 * default Config.getBaseUrl() + the path from getLoadingPathObservable(), with "/preview" in
 * preview mode), turns the parsed Node into T on the io scheduler with {@link #dataFromNode(Node)}
 * and hands it to onDataAvailable on the main thread.
 */
public abstract class RxLoadingFragment<T> extends Fragment {
    /**
     * Argument keys: ARG_LEAGUE fills leagueParam, the major key overrides the analytics resource,
     * and the minor key supplies the minor string.
     */
    public static final String ARG_LEAGUE = "loading fragment league param";
    public static final String ARG_ANALYTICS_MAJOR = "EXTRA ANALYTICS RESOURCE MAJOR";
    public static final String ARG_ANALYTICS_MINOR = "EXTRA ANALYTICS RESOURCE MINOR";

    protected String leagueParam;
    private Subscription loadSubscription;
    private String pageViewKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when the fragment has no arguments or no league argument.
            leagueParam = getArguments().getString(ARG_LEAGUE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a fragment whose view is rebuilt from the back stack
        // fetches the feed again.
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key is kept for onPause; each resume opens a new page view.
        pageViewKey = AnalyticsManager.startPageView(getAnalyticsMajorString(), getAnalyticsMinorString(), null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.endPageView(pageViewKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the subscription keeps onDataAvailable from running after the view is gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    protected void load() {
        // subscribeOn makes the path observable's work and this map, including fetch and
        // dataFromNode, run on the io scheduler; observeOn then delivers the result on the main
        // thread.
        loadSubscription = getLoadingUrlObservable().map(new Func1<String, T>() {
            @Override
            public T call(String url) {
                // Func1 cannot throw checked exceptions, so fetch and parse failures are wrapped
                // in an IllegalStateException and reach the error action below.
                try {
                    return dataFromNode(LoadingActivity.fetch(url));
                } catch (Exception e) {
                    throw new IllegalStateException("Loading " + url + " failed", e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<T>() {
            @Override
            public void call(T data) {
                onDataAvailable(data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DLog.e("RxLoadingFragment", String.valueOf(throwable));
            }
        });
    }

    /**
     * Turns the loaded feed into T: the Node itself for Node, else T's public constructor taking
     * a Node. Runs on the io scheduler.
     */
    @SuppressWarnings("unchecked")
    protected T dataFromNode(Node node) throws Exception {
        Class<T> clazz = getClazz();
        if (clazz == Node.class) {
            return (T) node;
        }
        // getConstructor finds only public constructors, so a T without a public Node constructor
        // throws NoSuchMethodException, which load wraps and logs.
        return clazz.getConstructor(Node.class).newInstance(node);
    }

    protected Observable<String> getLoadingUrlObservable() {
        return getLoadingPathObservable().map(new Func1<String, String>() {
            @Override
            public String call(String path) {
                // With a path of "/News", the URL is Config.getBaseUrl() followed by "/News", with
                // "/preview" added in preview mode.
                return Config.getBaseUrl() + path + (HiddenSettingsActivity.isInPreviewMode ? "/preview" : "");
            }
        });
    }

    protected Observable<String> getLoadingPathObservable() {
        return Observable.error(new IllegalStateException("No loading path"));
    }

    protected abstract Class<T> getClazz();

    protected abstract void onDataAvailable(T data);

    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_default;
    }

    public String getAnalyticsMajorString() {
        String major = getArguments() == null ? null : getArguments().getString(ARG_ANALYTICS_MAJOR);
        // A major string passed in the arguments wins over the resource default.
        return major != null ? major : getResources().getString(getAnalyticsMajorResource());
    }

    public String getAnalyticsMinorString() {
        return getArguments() == null ? null : getArguments().getString(ARG_ANALYTICS_MINOR);
    }
}
