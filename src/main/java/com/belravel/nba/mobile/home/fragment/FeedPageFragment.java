package com.belravel.nba.mobile.home.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rx.Observable;

/**
 * A tab page showing its feeds (paths under the base URL, or full URLs) as a list of the loaded
 * items' texts, or, for a web page, the first feed in a WebView. The page types differ only in the
 * feeds and arguments their factories put in.
 */
public class FeedPageFragment extends RxLoadingFragment<Node> {
    static final String ARG_FEEDS = "feed page feeds";
    static final String ARG_FEED_RES = "feed page feed resource";
    static final String ARG_QUERY = "feed page query";
    static final String ARG_TITLE = "FRAGMENT TITLE";
    protected static final String ARG_SHOW_HEADER = "feed page show header";
    protected static final String ARG_SORTABLE = "feed page sortable";

    private final ArrayList<String> rows = new ArrayList<>();
    private final ArrayList<Node> feedsLoaded = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private WebView webView;
    private boolean descending;

    /** Arguments of a page loading the feed path string resource feedRes; query holds name, value pairs (null values left out). */
    protected static <F extends FeedPageFragment> F page(F fragment, int feedRes, String title, String major, String minor, String... query) {
        fragment.setArguments(args(null, title, major, minor, query));
        fragment.getArguments().putInt(ARG_FEED_RES, feedRes);
        return fragment;
    }

    /** Arguments of a page loading the given feeds, one after the other. */
    protected static <F extends FeedPageFragment> F pageOf(F fragment, String[] feeds, String title, String major, String minor, String... query) {
        fragment.setArguments(args(feeds, title, major, minor, query));
        return fragment;
    }

    private static Bundle args(String[] feeds, String title, String major, String minor, String[] query) {
        Bundle args = new Bundle();
        args.putStringArray(ARG_FEEDS, feeds);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ANALYTICS_MAJOR, major);
        args.putString(ARG_ANALYTICS_MINOR, minor);
        args.putStringArray(ARG_QUERY, query);
        return args;
    }

    protected boolean isWebPage() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isWebPage()) {
            webView = new WebView(getContext());
            webView.setWebViewClient(new WebViewClient());
            return webView;
        }
        View view = inflater.inflate(R.layout.home_feed_page, container, false);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows);
        ((ListView) view.findViewById(R.id.home_page_list)).setAdapter(adapter);
        if (getArguments().getBoolean(ARG_SHOW_HEADER)) {
            TextView header = view.findViewById(R.id.home_page_header);
            header.setText(getArguments().getString(ARG_TITLE));
            header.setVisibility(View.VISIBLE);
        }
        if (getArguments().getBoolean(ARG_SORTABLE)) {
            View sort = view.findViewById(R.id.home_page_sort);
            sort.setVisibility(View.VISIBLE);
            sort.setOnClickListener(v -> {
                descending = !descending;
                sortRows();
            });
        }
        return view;
    }

    @Override
    protected void load() {
        if (webView != null) {
            webView.loadUrl(urls().get(0));
            return;
        }
        feedsLoaded.clear();
        super.load();
    }

    /** Each feed as a full URL, with "/preview" in preview mode and the query parameters added. */
    List<String> urls() {
        String[] feeds = getArguments().getStringArray(ARG_FEEDS);
        if (feeds == null) {
            feeds = new String[]{getString(getArguments().getInt(ARG_FEED_RES))};
        }
        String[] query = getArguments().getStringArray(ARG_QUERY);
        List<String> urls = new ArrayList<>();
        for (String feed : feeds) {
            if (feed == null) {
                continue;
            }
            Uri.Builder builder = Uri.parse(feed.startsWith("/") ? Config.getBaseUrl() + feed : feed).buildUpon();
            if (HiddenSettingsActivity.isInPreviewMode) {
                builder.appendEncodedPath("preview");
            }
            for (int i = 0; query != null && i + 1 < query.length; i += 2) {
                if (query[i + 1] != null) {
                    builder.appendQueryParameter(query[i], query[i + 1]);
                }
            }
            urls.add(builder.build().toString());
        }
        return urls;
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        return Observable.from(urls());
    }

    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }

    @Override
    protected void onDataAvailable(Node data) {
        feedsLoaded.add(data);
        sortRows();
    }

    /**
     * Depth first, each element's row, when not blank; on a sortable page the children of each
     * element are sorted by their rows, so a section's rows stay under its title.
     */
    private void addRows(Node node) {
        List<Node> children = new ArrayList<>(node.children);
        if (getArguments().getBoolean(ARG_SORTABLE)) {
            Comparator<Node> byRow = Comparator.comparing(FeedPageFragment::row, Comparator.nullsFirst(Comparator.naturalOrder()));
            children.sort(descending ? byRow.reversed() : byRow);
        }
        for (Node child : children) {
            String row = row(child);
            if (row != null) {
                rows.add(row);
            }
            addRows(child);
        }
    }

    /** The element's Title or Name attribute, else its text, when not blank. */
    private static String row(Node node) {
        return firstNotBlank(node.getAttributeWithName("Title"), node.getAttributeWithName("Name"), node.text);
    }

    private static String firstNotBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return null;
    }

    private void sortRows() {
        rows.clear();
        for (Node feed : feedsLoaded) {
            addRows(feed);
        }
        adapter.notifyDataSetChanged();
    }
}
