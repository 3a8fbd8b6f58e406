/*
 * Holds the descriptionUrl string from the playback answer. Gson fills it, and it is parcelled as
 * one string inside PlaybackUrlData's Plugins.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Programmatic access library settings of the playback answer. */
public class Pal implements Parcelable {

    @SerializedName("descriptionUrl")
    @Expose
    private String descriptionUrl;

    /**
     * Reads back the one string that writeToParcel writes, so the two methods must change
     * together.
     */
    protected Pal(Parcel in) {
        descriptionUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descriptionUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pal> CREATOR = new Creator<Pal>() {
        @Override
        public Pal createFromParcel(Parcel in) {
            return new Pal(in);
        }

        @Override
        public Pal[] newArray(int size) {
            return new Pal[size];
        }
    };
}
