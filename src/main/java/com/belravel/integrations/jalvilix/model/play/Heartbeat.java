/*
 * Holds the heartbeat URL and interval from the playback answer, parcelled in that order. The
 * interval is kept as the JSON string rather than a number, so any caller must parse it itself.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Playback heartbeat settings of the playback answer. */
public class Heartbeat implements Parcelable {

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("interval")
    @Expose
    private String interval;

    /**
     * The read order, url then interval, must match the write order in writeToParcel, or the two
     * values land in each other's fields.
     */
    protected Heartbeat(Parcel in) {
        url = in.readString();
        interval = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Heartbeat> CREATOR = new Creator<Heartbeat>() {
        @Override
        public Heartbeat createFromParcel(Parcel in) {
            return new Heartbeat(in);
        }

        @Override
        public Heartbeat[] newArray(int size) {
            return new Heartbeat[size];
        }
    };
}
