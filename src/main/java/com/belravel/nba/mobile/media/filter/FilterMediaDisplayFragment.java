/*
 * Keeps the summary, both preset lists and the last loaded MediaData in fields. showAll redraws
 * all of them from scratch, does nothing until the view exists, and runs again from onViewCreated.
 * setData builds a query from the host's parameter names and loads the feed with
 * RxAsyncNetworkTask, and a successful response replaces media and redraws it. The host activity
 * has to implement VideoDisplayInterface: setData skips the load without it, and the preset
 * buttons cast to it. A new setData, or onDestroyView, unsubscribes the previous request.
 */
package com.belravel.nba.mobile.media.filter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.RxAsyncNetworkTask;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.media.filter.data.Preset;
import com.belravel.nfl.eagles.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import rx.Subscription;

/**
 * Shows the current selection, the user's and the suggested presets, and the media the selection
 * picks. One shared instance: what is set before it is attached shows once its view exists.
 */
public class FilterMediaDisplayFragment extends Fragment
{
    /**
     * Calls back into the host activity to map filter names to query parameters and to apply or
     * remove presets.
     */
    public interface VideoDisplayInterface
    {
        String getQueryParamForName(String name);

        void filterClear();

        void filterDataAdd(String key, String value);

        void search(boolean popStack);

        void removePreset(int position);
    }

    /**
     * Created on the first getInstance call and held in a static field, so its state outlives any
     * one view.
     */
    private static FilterMediaDisplayFragment instance;

    /**
     * The setters replace these lists with the caller's own lists, which are drawn as they stand
     * at the next showAll.
     */
    private CopyOnWriteArrayList<Preset> userPresets = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Preset> suggestedPresets = new CopyOnWriteArrayList<>();
    private String summary = "";
    /**
     * Stays null until a response parses, and the media list stays empty until then.
     */
    private MediaData media;
    private Subscription mediaSub;

    public static FilterMediaDisplayFragment getInstance()
    {
        if (instance == null)
        {
            instance = new FilterMediaDisplayFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.filter_media_display_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Draws whatever was set while the view did not exist.
        showAll();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Only the request is dropped; media already loaded stays in the field and is drawn when a
        // new view is created.
        if (mediaSub != null)
        {
            mediaSub.unsubscribe();
        }
    }

    public void setUserPresets(CopyOnWriteArrayList<Preset> presets)
    {
        userPresets = presets;
        showAll();
    }

    public void setSuggestedPresets(CopyOnWriteArrayList<Preset> presets)
    {
        suggestedPresets = presets;
        showAll();
    }

    /** Shows the summary and loads the media for the selection, each value list as one query parameter. */
    public void setData(HashMap<String, LinkedList<String>> filterData, String summary)
    {
        // The summary is drawn right away, even when there is no host to load media for it.
        this.summary = summary;
        showAll();
        // When getActivity is null or not a VideoDisplayInterface, no request is made and the old
        // media stays.
        if (!(getActivity() instanceof VideoDisplayInterface))
        {
            return;
        }
        VideoDisplayInterface host = (VideoDisplayInterface) getActivity();
        HashMap<String, String> query = new HashMap<>();
        for (Map.Entry<String, LinkedList<String>> entry : filterData.entrySet())
        {
            String parameter = host.getQueryParamForName(entry.getKey());
            // A name that the host maps to an empty string, or a key with no values, is left out
            // of the query.
            if (!parameter.isEmpty() && !entry.getValue().isEmpty())
            {
                // For example, values [a, b] under a name that the host maps to "t" become t=a,b.
                query.put(parameter, TextUtils.join(",", entry.getValue()));
            }
        }
        String url = BaseConfig.getBaseUrl() + getString(R.string.LOADING_PATH_FILTER_MEDIA);
        // The default parameters are added first, then the filter query.
        url = ConnectionFactory.addQueryParameters(ConnectionFactory.addQueryParameters(url, ConnectionFactory.DEFAULT_PARAMETERS), query);
        // Only the latest selection's request stays subscribed.
        if (mediaSub != null)
        {
            mediaSub.unsubscribe();
        }
        mediaSub = new RxAsyncNetworkTask(new Request.Builder().url(url).build()).execute(new RxAsyncNetworkTask.Callback()
        {
            @Override
            public void onResponse(Response response)
            {
                try
                {
                    // A failed status, or an IOException or IllegalStateException while reading,
                    // leaves the previous media shown.
                    if (response.isSuccessful())
                    {
                        // The body is parsed as XML into MediaData, which replaces the old result
                        // before the redraw.
                        media = new MediaData(NodeFactory.nodeFromBytes(response.body().bytes()));
                        showAll();
                    }
                }
                catch (IOException | IllegalStateException ignored)
                {
                }
            }

            // Network failures change nothing, so the earlier media stays.
            @Override
            public void onFailure(IOException exception)
            {
            }
        });
    }

    private void showAll()
    {
        View view = getView();
        // Setters may run before onCreateView or after onDestroyView. The state is kept and drawn
        // on the next call that finds a view.
        if (view == null)
        {
            return;
        }
        ((TextView) view.findViewById(R.id.filter_display_summary)).setText(summary);
        showPresets((LinearLayout) view.findViewById(R.id.filter_display_user_presets), userPresets, true);
        showPresets((LinearLayout) view.findViewById(R.id.filter_display_suggested_presets), suggestedPresets, false);

        LinearLayout mediaList = view.findViewById(R.id.filter_display_media);
        // Rows are rebuilt on each call, so repeated calls do not duplicate them.
        mediaList.removeAllViews();
        if (media == null)
        {
            return;
        }
        Iterator<MediaGroup> groups = media.iterator();
        while (groups.hasNext())
        {
            // All groups are flattened into one list of title rows.
            for (final MediaItem item : groups.next())
            {
                TextView title = (TextView) getLayoutInflater().inflate(R.layout.filter_media_item_row, mediaList, false);
                title.setText(item.title);
                title.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens with major "VOD" and a null minor. MediaActivity.getPlayIntent
                        // then uses the item id as the minor for videos, and the item is also
                        // marked read.
                        MediaActivity.playMediaItem(v.getContext(), item, "VOD", null);
                    }
                });
                mediaList.addView(title);
            }
        }
    }

    /** A tap on a preset applies it; user presets can also be removed by position. */
    private void showPresets(LinearLayout list, CopyOnWriteArrayList<Preset> presets, boolean removable)
    {
        // Rows are rebuilt on each call, like the media list.
        list.removeAllViews();
        for (int i = 0; i < presets.size(); i++)
        {
            final Preset preset = presets.get(i);
            // The position is the index at draw time, and it holds only until the list changes and
            // is drawn again.
            final int position = i;
            View row = getLayoutInflater().inflate(R.layout.filter_preset_row, list, false);
            Button apply = row.findViewById(R.id.filter_preset_name);
            apply.setText(preset.name);
            apply.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clears the host's filters, adds each of the preset's key and value pairs one
                    // at a time, then searches with popStack false.
                    VideoDisplayInterface host = (VideoDisplayInterface) getActivity();
                    host.filterClear();
                    for (Map.Entry<String, LinkedList<String>> entry : preset.filters.entrySet())
                    {
                        for (String value : entry.getValue())
                        {
                            host.filterDataAdd(entry.getKey(), value);
                        }
                    }
                    host.search(false);
                }
            });
            View remove = row.findViewById(R.id.filter_preset_remove);
            // Both lists get a remove button, but it only shows for user presets.
            remove.setVisibility(removable ? View.VISIBLE : View.GONE);
            remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((VideoDisplayInterface) getActivity()).removePreset(position);
                }
            });
            list.addView(row);
        }
    }
}
