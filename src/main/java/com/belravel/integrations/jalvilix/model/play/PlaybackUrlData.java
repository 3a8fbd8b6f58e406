/*
 * Gson fills url and the nested Plugins object from the playback JSON. As a Parcelable, the whole
 * tree rides in JalvilixFragmentKot's arguments bundle, and the fragment plays url.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** The playback answer (JSON): the stream URL and the player's plugin settings. */
public class PlaybackUrlData implements Parcelable {

    @SerializedName("url")
    private String url;

    @SerializedName("plugins")
    private Plugins plugins;

    protected PlaybackUrlData(Parcel in) {
        url = in.readString();
        // Plugins' class loader is passed so the nested object's class can be found while
        // unparceling. The order, url then plugins, matches writeToParcel.
        plugins = in.readParcelable(Plugins.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(plugins, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaybackUrlData> CREATOR = new Creator<PlaybackUrlData>() {
        @Override
        public PlaybackUrlData createFromParcel(Parcel in) {
            return new PlaybackUrlData(in);
        }

        @Override
        public PlaybackUrlData[] newArray(int size) {
            return new PlaybackUrlData[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    @Override
    public String toString() {
        // Only whether plugins is present is printed, not the plugin contents.
        return "PlaybackUrlData{url=" + url + ", plugins=" + (plugins != null) + "}";
    }
}
