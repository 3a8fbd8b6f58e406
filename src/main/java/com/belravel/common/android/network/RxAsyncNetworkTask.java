/*
 * Runs one prepared OkHttp request off the main thread and reports back on it. The blocking call
 * starts on the io scheduler when execute subscribes. The callback then gets at most one of
 * onResponse or onFailure, on the main thread, unless the returned Subscription is unsubscribed
 * first.
 */
package com.belravel.common.android.network;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs one OkHttp request on the io scheduler and hands the response (closed once the callback
 * returns) or the IOException to the callback on the main thread.
 */
public class RxAsyncNetworkTask {

    public interface Callback {
        void onResponse(Response response);

        void onFailure(IOException exception);
    }

    private final Request request;

    public RxAsyncNetworkTask(Request request) {
        this.request = request;
    }

    public Subscription execute(final Callback callback) {
        return Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // An HTTP error status still arrives as a Response in onResponse; only a failed
                // call takes the error path.
                return OkConnectionFactory.getCachedClient().newCall(request).execute();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Response>() {
            @Override
            public void call(Response response) {
                try {
                    callback.onResponse(response);
                } finally {
                    // Closing in finally releases the connection even if the callback throws, so
                    // the callback must read the body before returning.
                    response.close();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors that are not IOException, such as a runtime exception from the call, are
                // wrapped so the callback sees one failure type.
                callback.onFailure(throwable instanceof IOException ? (IOException) throwable : new IOException(throwable));
            }
        });
    }
}
