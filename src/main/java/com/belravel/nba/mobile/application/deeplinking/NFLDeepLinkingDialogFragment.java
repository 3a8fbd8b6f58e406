/*
 * Shows a loading dialog that looks up a media item by web id and plays it. Each onResume starts a
 * new Rx chain on an io thread that gets a cached OkHttp client and builds a Media/Item URL from
 * the base URL, the default parameters and the webId argument. It then runs the call and parses
 * the body into Media, delivering the result on the main thread. onPause unsubscribes, and the
 * subscriber plays the first item of the first section when there is one, then dismisses the
 * dialog in every case, including errors.
 */
package com.belravel.nba.mobile.application.deeplinking;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belravel.common.android.model.Media;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nfl.eagles.R;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NFLDeepLinkingDialogFragment extends DialogFragment {

    private static final String KEY_URL = "key_url";

    /**
     * Holds the request started in the latest onResume; it is cancelled in onPause.
     */
    @Nullable
    private Subscription mSubscription;

    /**
     * Creates a dialog that looks up the given media web id and plays the first item found.
     *
     * @param urlToPlay web id of the media item to play
     * @return the new fragment
     */
    public static NFLDeepLinkingDialogFragment newInstance(final String urlToPlay) {
        final NFLDeepLinkingDialogFragment f = new NFLDeepLinkingDialogFragment();
        final Bundle args = new Bundle();

        // The web id is kept in the arguments rather than a field, so it survives the fragment
        // being recreated.
        args.putString(KEY_URL, urlToPlay);

        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_smart_linking, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new request starts on every resume, so a pause during loading cancels it and the next
        // resume starts it over.
        mSubscription = makeNetworkRequest();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    private Subscription makeNetworkRequest() {
        return Observable.fromCallable(new Callable<OkHttpClient>() {
            @Override
            public OkHttpClient call() throws Exception {
                return OkConnectionFactory.getCachedClient();
            }
        }).map(new Func1<OkHttpClient, Response>() {
            @Override
            public Response call(final OkHttpClient client) {
                // The URL is base_url plus /Media/Item, then each default parameter, then webId,
                // e.g. base/Media/Item?k=v&webId=123.
                final Uri.Builder builder = Uri.parse(getString(R.string.base_url)).buildUpon();
                builder.appendPath("Media").appendPath("Item");

                for (final String key : ConnectionFactory.DEFAULT_PARAMETERS.keySet()) {
                    builder.appendQueryParameter(key, ConnectionFactory.DEFAULT_PARAMETERS.get(key));
                }
                // Without arguments the webId parameter is left out and the request still runs.
                if (getArguments() != null) {
                    builder.appendQueryParameter("webId", getArguments().getString(KEY_URL));
                }

                final Uri uri = builder.build();
                final Request request = new Request.Builder().get().url(uri.toString()).build();

                try {
                    // The call blocks, which is why the chain subscribes on Schedulers.io() rather
                    // than the main thread.
                    return client.newCall(request).execute();
                } catch (IOException e) {

                    e.printStackTrace();
                    // A null response goes on to the next map, where response.body() throws, so
                    // the chain ends in onError and the dialog is dismissed.
                    return null;
                }
            }
        }).map(new Func1<Response, Media>() {
            @Override
            public Media call(final Response response) {

                // Stays null if reading the body fails; onNext treats null as nothing to play.
                Media mediaItems = null;

                try {
                    //noinspection ConstantConditions
                    Node node = NodeFactory.nodeFromBytes(response.body().bytes());
                    mediaItems = new Media(node);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return mediaItems;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(buildSubscriber());
    }

    private Subscriber<Media> buildSubscriber() {
        return new Subscriber<Media>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(final Throwable e) {
                // Any failure in the chain closes the dialog without playing anything.
                dismiss();
            }

            @Override
            public void onNext(final Media mediaItems) {
                // The checks run in order, so get(0) is reached only on non-empty lists;
                // getActivity() is null once the fragment is detached.
                if (mediaItems != null
                        && !mediaItems.mediaSections.isEmpty()
                        && !mediaItems.mediaSections.get(0).getItems().isEmpty()
                        && getActivity() != null) {
                    MediaActivity.playMediaItem(
                            getActivity(),
                            mediaItems.mediaSections.get(0).getItems().get(0),
                            "HOME",
                            null,
                            "Deep Link Referrer");
                }
                // Dismissed whether or not an item was played.
                dismiss();
            }
        };
    }
}
