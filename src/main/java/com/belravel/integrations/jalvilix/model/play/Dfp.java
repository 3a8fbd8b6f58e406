/*
 * Holds the ad tag URL from the playback answer. Gson fills it from the adTagUrl key, and it is
 * parcelled as one string inside PlaybackUrlData's Plugins.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Ad server settings of the playback answer. */
public class Dfp implements Parcelable {

    @SerializedName("adTagUrl")
    @Expose
    private String adTagUrl;

    /**
     * Reads back the single string that writeToParcel writes, so the two methods must change
     * together.
     */
    protected Dfp(Parcel in) {
        adTagUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adTagUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dfp> CREATOR = new Creator<Dfp>() {
        @Override
        public Dfp createFromParcel(Parcel in) {
            return new Dfp(in);
        }

        @Override
        public Dfp[] newArray(int size) {
            return new Dfp[size];
        }
    };
}
