package com.belravel.nba.mobile.gamestats.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;

import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A fragment of one game's screens: loads base URL + getLoadingPath() + "/" + the game id (the
 * "ARG_GAME_ID" argument) once its view exists, hands the XML to loadWithNode on the io thread,
 * then calls populate on the main thread.
 */
public abstract class GameLoadingFragment<T> extends Fragment {
    public static final String ARG_GAME_ID = "ARG_GAME_ID";

    private final int type;
    private T data;
    private String gameId;
    private Subscription subscription;

    public GameLoadingFragment(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = (String) requireArguments().getSerializable(ARG_GAME_ID);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = Config.getBaseUrl() + getString(getLoadingPath()) + "/" + gameId;
        subscription = Observable.fromCallable(() -> load(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(node -> populate(type), e -> DLog.v("GameLoadingFragment", "load failed: " + e));
    }

    private Node load(String url) throws IOException {
        Node node = LoadingActivity.fetch(url);
        loadWithNode(type, node);
        return node;
    }

    /** Builds this fragment's data from the loaded XML (io thread). */
    protected abstract void loadWithNode(int type, Node node);

    /** Shows the data (main thread). */
    protected void populate(int type) {
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @StringRes
    protected abstract int getLoadingPath();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
