/*
 * Lets the user pick media filters, run a search with them, and save named combinations of picks
 * as presets. The available filters and the suggested presets are parsed from the node loaded
 * through getLoadingUrl and loadWithNode. The current picks live in filterData, a map from filter
 * key to an ordered list of chosen values; callers change it through the filterData methods, and
 * search passes it, with a joined summary string, to FilterMediaDisplayFragment. User presets are
 * read in onCreate either from the stored account profile (fetched first if absent) or from a
 * private JSON file, and addPreset and removePreset write them back to that same store. filterData
 * is serialized to a private file in onDestroy and read back in onCreate, so picks carry over to
 * the next launch.
 */
package com.belravel.nba.mobile.media.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.media.filter.data.DeepClone;
import com.belravel.nba.mobile.media.filter.data.MediaFilter;
import com.belravel.nba.mobile.media.filter.data.Preset;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.eagles.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the callback target for the preset fragment, the display fragment, back-stack
 * changes and account requests, so those parts reach its filter and preset state only through
 * these interfaces.
 */
public class FilterMediaActivity extends LoadingActivity implements FilterMediaPresetFragment.SearchVideoInterface, FragmentManager.OnBackStackChangedListener, BelravelAccountManager.AccountRequestListener, FilterMediaDisplayFragment.VideoDisplayInterface{

    public static String EXTRA_TITLE = "submenu activity extra title";
    public static String EXTRA_PRESET_BUCKET = "submenu activity extra presetButcket";
    public static final String EXTRA_PATH = "extra filter media path";

    /**
     * Private file holding the presets as a JSON array; it is used only when account storage is
     * off or the app is an AFL app.
     */
    public final String jsonFilename = "preset.json";

    /**
     * Private file holding filterData in Java serialized form, written in onDestroy and read in
     * onCreate.
     */
    public static final String lastFilterSettings = "last_filter_settings";

    /**
     * Null until onCreate loads it and replaced as a whole by parseVideoJson; onCreate swaps null
     * for an empty list before any preset method can use it.
     */
    private CopyOnWriteArrayList<Preset> presets;

    private CopyOnWriteArrayList<Preset> suggestedPresets;

    private MenuItem filterButton;
    private MenuItem presetButton;

    /**
     * Shared by addPreset and removePreset; each call opens and closes its own stream.
     */
    FileOutputStream outputStream;

    private FilterMediaPresetFragment videoFilterFragment;


    private ArrayList<MediaFilter> filters;
    /**
     * Flipped on each preset_button press, so presses alternate between showing and hiding the
     * preset bar.
     */
    private boolean shouldShow = true;

    /**
     * Values are kept in the order they were added; a key may remain with an empty list after
     * filterDataRemove.
     */
    private HashMap<String, LinkedList<String>> filterData;

    private String presetBucket;

    private String mediaPath;

    /**
     * Written only for filters not already in filters, so a repeated equal filter leaves the first
     * mapping; a different filter with the same name overwrites it.
     */
    private HashMap<String, String> nameToQueryParam;

    protected void onCreate(Bundle bundle)
    {
        // Extras are read before super.onCreate so the title, presetBucket and mediaPath are in
        // place before the base class starts.
        if(getIntent() != null)
        {
            Intent intent = getIntent();
            String title = intent.getStringExtra(EXTRA_TITLE);
            if(title != null)
            {
                setTitle(title);
            }
            presetBucket = intent.getStringExtra(EXTRA_PRESET_BUCKET);

            if (intent.hasExtra(EXTRA_PATH)) {
                mediaPath = intent.getStringExtra(EXTRA_PATH);
            }
        }
        super.onCreate(bundle);

        filters = new ArrayList<>();
        suggestedPresets = new CopyOnWriteArrayList<>();
        filterData = new HashMap<>();
        nameToQueryParam = new HashMap<>();

        // The preset store chosen here must match the one addPreset and removePreset write to.
        if(BelravelAccountManager.YC_ACCOUNT_ENABLED && !Config.isAFLApp())
        {
            if(BelravelAccountManager.getStoredUserProfile() != null
                    && BelravelAccountManager.getStoredUserProfile().getVideoFilterPresets() != null
                    && !BelravelAccountManager.getStoredUserProfile().getVideoFilterPresets().isEmpty())
            {
                // Presets already stored in the profile are parsed now; otherwise 228 requests the
                // segment and onSuccess parses it once it arrives.
                parseVideoJson(presetBucket);
            }

            else
            {
                DLog.v("JSON", "calling get profile seg");
                BelravelAccountManager.getProfileSegment("USER", this);

            }

        }
        else {

            try{

                FileInputStream inputStream = openFileInput(jsonFilename);

                InputStreamReader isr = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                String jfile = sb.toString();
                Gson gson = new Gson();
                java.lang.reflect.Type collectionType = new TypeToken<CopyOnWriteArrayList<Preset>>(){}.getType();
                presets = gson.fromJson(jfile, collectionType );

            }catch (IOException e) {
                e.printStackTrace();
            }

        }

        try
        {

            FileInputStream inputStream = openFileInput(lastFilterSettings);
            ObjectInputStream ois = new ObjectInputStream(inputStream);
            filterData = (HashMap<String, LinkedList<String>>) ois.readObject();
            ois.close();
            inputStream.close();

        }catch (IOException | ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        if(presets == null)
        {
            presets = new CopyOnWriteArrayList<>();
        }

        // The listener keeps the menu buttons in step with the filter fragment being pushed or
        // popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // On the account path that still waits for the profile, this passes the empty list;
        // parseVideoJson passes the loaded list later.
        FilterMediaDisplayFragment.getInstance().setUserPresets(presets);

    }

    /**
     * The profile holds one JSON object with one preset array per bucket key; if the bucket key is
     * absent, getJSONArray throws, the exception is caught and presets is left unchanged.
     */
    private void parseVideoJson(String presetBucket)
    {

        String vfp = BelravelAccountManager.getStoredUserProfile().getVideoFilterPresets();

        JSONObject jNode;

        try {
            jNode = new JSONObject(vfp);
            Gson gson = new Gson();
            java.lang.reflect.Type collectionType = new TypeToken<CopyOnWriteArrayList<Preset>>(){}.getType();
            presets = gson.fromJson(jNode.getJSONArray(presetBucket).toString(), collectionType );
            FilterMediaDisplayFragment.getInstance().setUserPresets(presets);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void populateViews()
    {
        super.populateViews();

        setContentView(R.layout.filter_video_activity);

        // The display fragment is a shared instance that search, populate and the preset methods
        // also reach through getInstance.
        getSupportFragmentManager().beginTransaction().add(R.id.filter_video_fragment_container, FilterMediaDisplayFragment.getInstance()).commit();

    }

    @Override
    protected String getLoadingUrl() {

        // With no EXTRA_PATH extra there is no URL, so the media path is simply appended to the
        // league base URL.
        if(mediaPath == null)
        {
            return null;
        }

        return BaseConfig.getBaseUrl(getOverrideLeagueString()) + mediaPath;
    }

    @Override
    protected void loadWithNode(Node n)
    {
        super.loadWithNode(n);

        Node filters = n.getChildWithName("Filters");
        // The local name filters hides the field, so the field is reached as this.filters below.
        List<Node> filterNodes = filters.getChildrenWithName("Filter");

        for(Node filterNode : filterNodes)
        {
            MediaFilter mediaFilter = new MediaFilter(filterNode);
            // The contains checks stop a repeated load, such as a refresh, from adding the same
            // filter or suggested preset twice.
            if(!this.filters.contains(mediaFilter)) {
                this.filters.add(mediaFilter);

                nameToQueryParam.put(mediaFilter.name, mediaFilter.queryParameter);
            }
        }

        Node suggestedPresets = n.getChildWithName("SuggestedPresets");
        List<Node> suggestedNodes = suggestedPresets.getChildrenWithName("Preset");

        for(Node preset : suggestedNodes)
        {
            // Each suggested preset is built from its Name attribute and its own Filters child.
            Preset p = new Preset(preset.getAttributeWithName("Name"), preset.getChildWithName("Filters"));

            if(!this.suggestedPresets.contains(p))
            {
                this.suggestedPresets.add(p);
            }

        }

    }

    @Override
    protected void populate()
    {
        super.populate();

        if(FilterMediaDisplayFragment.getInstance() != null)
        {
            // The first search runs without popping the back stack, because the filter fragment
            // has not been pushed yet.
            search(false);
        }
        FilterMediaDisplayFragment.getInstance().setSuggestedPresets(suggestedPresets);
    }

    /**
     * Values of all keys are joined with ", ", e.g. [A, B] and [C] give "A, B, C". Key order
     * follows HashMap iteration.
     */
    public void search(boolean popStack)
    {

        StringBuilder sb = new StringBuilder();

        for(String key : filterData.keySet())
        {
            int i = 1;
            for(String s : filterData.get(key))
            {
                // A separator goes before a key's first value only when earlier keys already wrote
                // text, and after each value except the key's last; a key with an empty list
                // writes nothing, so no doubled comma appears.
                if(i == 1 && sb.length() > 0)
                {
                    sb.append(", ");
                }
                sb.append(s);
                if(i < filterData.get(key).size())
                {
                    sb.append(", ");
                }
                i++;
            }
        }

        FilterMediaDisplayFragment.getInstance().setData(filterData, sb.toString());

        if(popStack)
        {
            getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * An existing value is moved to the end instead of being added twice: with team [A, B], adding
     * A gives [B, A].
     */
    public void filterDataAdd(String key, String string)
    {
        if(!filterData.containsKey(key))
        {
            filterData.put(key, new LinkedList<String>());
        }
        else if(filterData.get(key).contains(string))
        {
            filterData.get(key).remove(string);
        }

        filterData.get(key).add(string);
    }

    @Override
    public boolean filterDataContains(String key, String code) {

        if(!filterData.containsKey(key))
        {
            return false;
        }
        if(filterData.get(key).contains(code))
        {
            return true;
        }

        return false;
    }

    public void filterDataRemove(String key, String code)
    {
        // The key stays even when its list becomes empty; addPreset strips such empty lists before
        // saving.
        if(filterData.containsKey(key))
        {
            filterData.get(key).remove(code);
        }

    }

    public CopyOnWriteArrayList<Preset> getPresets()
    {
        return presets;
    }

    public void addPreset(String name)
    {

        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing during the loop throws no
        // ConcurrentModificationException and every preset with this name is dropped, which makes
        // the save a replacement.
        for(Preset preset : presets)
        {
            if(preset.name.equals(name))
            {
                presets.remove(preset);
            }

        }

        // The clone keeps later edits to filterData from changing the saved preset.
        HashMap<String, LinkedList<String>> tempFilterMap = DeepClone.deepClone(filterData);


        Iterator iterator = tempFilterMap.entrySet().iterator();

        // Keys with empty lists are dropped, so {team:[X], year:[]} is saved as {team:[X]}.
        while(iterator.hasNext())
        {
            Map.Entry element = (Map.Entry) iterator.next();
            LinkedList<String> list = (LinkedList<String>) element.getValue();
            if(list.size() == 0)
            {
                iterator.remove();
            }
        }

        Preset preset = new Preset(name, tempFilterMap);
        presets.add(preset);
        FilterMediaDisplayFragment.getInstance().setUserPresets(presets);

        if(BelravelAccountManager.YC_ACCOUNT_ENABLED && !Config.isAFLApp())
        {
            updateJson();
        }
       else {

            Gson gson = new Gson();
            String jsonPresets = gson.toJson(presets);

            try {
                // MODE_PRIVATE overwrites the file with the whole current list, matching the way
                // onCreate reads it back.
                outputStream = openFileOutput(jsonFilename, Context.MODE_PRIVATE);
                outputStream.write(jsonPresets.getBytes());
                outputStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }

        }
    }

    public void removePreset(int position)
    {
        // position is an index into presets; an index out of range makes
        // CopyOnWriteArrayList.remove throw IndexOutOfBoundsException.
        presets.remove(position);
        FilterMediaDisplayFragment.getInstance().setUserPresets(presets);

        if(BelravelAccountManager.YC_ACCOUNT_ENABLED && !Config.isAFLApp())
        {
            updateJson();
        }

        else {

            Gson gson = new Gson();
            String jsonPresets = gson.toJson(presets);

            try {
                outputStream = openFileOutput(jsonFilename, Context.MODE_PRIVATE);
                outputStream.write(jsonPresets.getBytes());
                outputStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    public void filterClear()
    {
        // The cleared picks reach the display only on the next search and reach the file only in
        // onDestroy.
        filterData.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.filter_video_activity, menu);

        filterButton = menu.findItem(R.id.filter_button);
        presetButton = menu.findItem(R.id.preset_button);

        final int actionBarColor = ContextCompat.getColor(this, R.color.filter_bar_icon_tint);
        // set correct icon tint
        Drawable drawable = filterButton.getIcon();
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            // mutate gives this icon its own drawable state, so the tint does not reach other
            // users of the same drawable.
            drawable.mutate();
            DrawableCompat.setTint(drawable, actionBarColor);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {

        if(item.getItemId() == R.id.filter_button)
        {
            videoFilterFragment = FilterMediaPresetFragment.getInstance(filters, filterData);
            // The isAdded check stops a second press from adding the same fragment instance again.
            if(!videoFilterFragment.isAdded())
            {
                getSupportFragmentManager().beginTransaction().addToBackStack(null).setCustomAnimations(R.anim.slide_in_right, android.R.anim.slide_out_right).add(R.id.filter_video_fragment_container, videoFilterFragment).commit();
            }
        }
        else if(item.getItemId() == R.id.preset_button)
        {
            // videoFilterFragment is set only by a filter_button press, so this branch depends on
            // that press having happened first.
            videoFilterFragment.hideShowPresetBar(shouldShow);
            shouldShow = !shouldShow;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.androidOnBackPressed();

    }

    @Override
    public void onBackStackChanged() {

        // Each back-stack change flips both buttons, so pushing the filter fragment and popping it
        // switch their visibility back and forth.
        filterButton.setVisible(!filterButton.isVisible());
        presetButton.setVisible(!presetButton.isVisible());

    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();

        try {

            // The whole map is written each time, replacing the file that onCreate reads at the
            // next launch.
            FileOutputStream fos = openFileOutput(lastFilterSettings, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(filterData);
            oos.close();
            fos.close();

        }catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    protected int getLoadingPath() {
        return R.string.LOADING_PATH_FILTER_MEDIA;
    }

    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_my_feed;
    }

    public void updateJson()
    {

        Gson gson = new Gson();

        // A stored user profile must exist here, because its preset document is read without a
        // null check.
        String vfp = BelravelAccountManager.getStoredUserProfile().getVideoFilterPresets();

        JSONObject jNode;

        try {

            // A profile with no presets yet starts an empty document.
            jNode = vfp == null || vfp.isEmpty() ? new JSONObject() : new JSONObject(vfp);

            //delete the old data
            jNode.remove(presetBucket);

            ArrayList<KeyValuePair> attributes = new ArrayList<>();

            HashMap<String, CopyOnWriteArrayList<Preset>> presetWrap = new HashMap<>();
            // Wrapping the list in a map under presetBucket lets Gson produce the same
            // object-of-arrays shape that parseVideoJson reads.
            presetWrap.put(presetBucket, presets);

            // The bucket's array replaces its entry in the whole document, which is sent so the
            // other buckets keep their presets; parseVideoJson reads the array under that key.
            String jsonPreset = gson.toJson(presetWrap);

            jNode.put(presetBucket, new JSONObject(jsonPreset).getJSONArray(presetBucket));

            // The whole multi-bucket document is sent as the single filter_presets attribute of
            // the USER segment.
            attributes.add(new KeyValuePair("filter_presets", jNode.toString()));

            //update with the new json
            BelravelAccountManager.updateProfileSegment("USER", attributes, this);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(AccountRequestType accountRequestType, Object response) {
        switch (accountRequestType) {

            case GET_PROFILE_SEGMENT:
                // The fetched segment is read back from the stored profile, not from response, so
                // the account manager must store it before this callback runs.
                if(BelravelAccountManager.getStoredUserProfile().getVideoFilterPresets() != null)
                {
                    parseVideoJson(presetBucket);
                }
                break;
            case UPDATE_PROFILE_SEGMENT:
                DLog.v("JSON", "It worked!");
                break;


        }
    }

    @Override
    public void onFailure(AccountRequestType accountRequestType, int responseCode, SSOErrorResponse ssoErrorResponse) {
        // Failures are ignored: the presets keep what onCreate loaded, and a failed update leaves
        // the local list and the profile different.
        switch (accountRequestType) {

            case GET_PROFILE_SEGMENT:
                break;
            case UPDATE_PROFILE_SEGMENT:
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        refresh(false, false);
    }

    @Override
    public String getQueryParamForName(String name)
    {
        // An unknown name yields an empty string instead of null, so callers can use the result
        // without a null check.
        if(nameToQueryParam.containsKey(name))
        {
            return nameToQueryParam.get(name);
        }
        return "";
    }
}
