/*
 * Builds a check-box list from the current filters and reads and writes each option's checked
 * state through the hosting activity, which must implement SearchVideoInterface or the cast in
 * onCreateView throws. getInstance keeps one static instance and reuses it while it is still
 * added, swapping in only the new filter list, so the next onCreateView uses whichever list was
 * passed last. The fragment keeps no selection of its own: every box change goes straight to the
 * host, and clearing asks the host to clear and then rebuilds the list to re-read the states. The
 * preset bar's visibility survives view recreation through the showPresetBar field.
 */
package com.belravel.nba.mobile.media.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.nba.mobile.media.filter.data.MediaFilter;
import com.belravel.nfl.eagles.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The filter picker: one check box per option of each filter, a clear and a search button, and a
 * preset bar (hidden until asked for) that saves the selection under a name.
 */
public class FilterMediaPresetFragment extends Fragment
{
    /**
     * Callbacks the host provides; key is a filter's name and code is one of its option names, as
     * showOptions passes them.
     */
    public interface SearchVideoInterface
    {
        boolean filterDataContains(String key, String code);

        void filterDataAdd(String key, String code);

        void filterDataRemove(String key, String code);

        void filterClear();

        void search(boolean popStack);

        void addPreset(String name);
    }

    /**
     * Shared across getInstance calls and replaced only when it is null or no longer added to an
     * activity.
     */
    private static FilterMediaPresetFragment instance;

    private ArrayList<MediaFilter> filters = new ArrayList<>();
    /**
     * Remembered so that a view created after hideShowPresetBar was called still gets the
     * requested visibility, applied at the end of onCreateView.
     */
    private boolean showPresetBar;

    /** The attached instance while it is shown, else a new one, for these filters. */
    public static FilterMediaPresetFragment getInstance(ArrayList<MediaFilter> filters, HashMap<String, LinkedList<String>> data)
    {
        if (instance == null || !instance.isAdded())
        {
            instance = new FilterMediaPresetFragment();
        }
        instance.filters = filters;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.filter_media_preset_fragment, container, false);
        final SearchVideoInterface host = (SearchVideoInterface) getActivity();
        showOptions(view, inflater, host);
        view.findViewById(R.id.filter_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                host.filterClear();
                // Rebuilding re-reads filterDataContains for every box, so the boxes show the
                // cleared state; clearing on the host alone would leave them checked on screen.
                showOptions(view, getLayoutInflater(), host);
            }
        });
        view.findViewById(R.id.filter_search).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                host.search(true);
            }
        });
        view.findViewById(R.id.filter_preset_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the typed text as it is, so an empty field gives an empty preset name.
                host.addPreset(((EditText) view.findViewById(R.id.filter_preset_name_input)).getText().toString());
            }
        });
        hideShowPresetBar(showPresetBar);
        return view;
    }

    public void hideShowPresetBar(boolean show)
    {
        showPresetBar = show;
        // Before onCreateView, or once the view is gone, only the field is set.
        if (getView() != null)
        {
            getView().findViewById(R.id.filter_preset_bar).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showOptions(View view, LayoutInflater inflater, final SearchVideoInterface host)
    {
        LinearLayout list = view.findViewById(R.id.filter_options);
        // Drops the old rows so that a rebuild after clearing does not duplicate them.
        list.removeAllViews();
        for (final MediaFilter filter : filters)
        {
            TextView name = new TextView(view.getContext());
            name.setText(filter.name);
            list.addView(name);
            for (final String option : filter.options)
            {
                CheckBox box = (CheckBox) inflater.inflate(R.layout.filter_option_row, list, false);
                box.setText(option);
                // Set before the listener is attached, so restoring the state does not call back
                // into the host.
                box.setChecked(host.filterDataContains(filter.name, option));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked)
                    {
                        if (checked)
                        {
                            host.filterDataAdd(filter.name, option);
                        }
                        else
                        {
                            host.filterDataRemove(filter.name, option);
                        }
                    }
                });
                list.addView(box);
            }
        }
    }
}
