/*
 * Holds the assetId string from the playback answer's ratings settings. Gson fills it, and it is
 * parcelled as one string inside PlaybackUrlData's Plugins.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Nielsen TV ratings settings of the playback answer. */
public class Nielsentvr implements Parcelable {

    @SerializedName("assetId")
    @Expose
    private String assetId;

    /**
     * Reads back the one string that writeToParcel writes, so the two methods must change
     * together.
     */
    protected Nielsentvr(Parcel in) {
        assetId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Nielsentvr> CREATOR = new Creator<Nielsentvr>() {
        @Override
        public Nielsentvr createFromParcel(Parcel in) {
            return new Nielsentvr(in);
        }

        @Override
        public Nielsentvr[] newArray(int size) {
            return new Nielsentvr[size];
        }
    };
}
