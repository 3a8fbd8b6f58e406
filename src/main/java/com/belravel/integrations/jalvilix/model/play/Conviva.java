/*
 * Holds two analytics settings strings from the playback answer. Gson fills them from the JSON
 * keys customerKey and gatewayUrl, and the object travels inside PlaybackUrlData's Plugins as a
 * Parcelable.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Conviva stream analytics settings of the playback answer. */
public class Conviva implements Parcelable {

    @SerializedName("customerKey")
    @Expose
    private String customerKey;

    @SerializedName("gatewayUrl")
    @Expose
    private String gatewayUrl;

    /**
     * Fields are read in the same order writeToParcel writes them. A change to either order must
     * be made in both places.
     */
    protected Conviva(Parcel in) {
        customerKey = in.readString();
        gatewayUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerKey);
        dest.writeString(gatewayUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel.readParcelable looks up this CREATOR to rebuild the object.
     */
    public static final Creator<Conviva> CREATOR = new Creator<Conviva>() {
        @Override
        public Conviva createFromParcel(Parcel in) {
            return new Conviva(in);
        }

        @Override
        public Conviva[] newArray(int size) {
            return new Conviva[size];
        }
    };
}
