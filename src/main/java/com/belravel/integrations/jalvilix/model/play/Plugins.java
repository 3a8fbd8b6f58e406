/*
 * Holds five optional plugin settings that Gson fills from the JSON keys "conviva", "dfp", "pal",
 * "nielsentvr" and "heartbeat", and passes them between Android components as a Parcelable. The
 * parcel constructor reads the fields back in the same fixed order that writeToParcel writes them.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Plugins implements Parcelable {

    @SerializedName("conviva")
    @Expose
    private Conviva conviva;

    @SerializedName("dfp")
    @Expose
    private Dfp dfp;

    @SerializedName("pal")
    @Expose
    private Pal pal;

    @SerializedName("nielsentvr")
    @Expose
    private Nielsentvr nielsentvr;

    @SerializedName("heartbeat")
    @Expose
    private Heartbeat heartbeat;

    protected Plugins(Parcel in) {
        // Each field uses its own class's loader so that readParcelable can build the concrete
        // type. Reading must follow the write order exactly, or later fields get the wrong bytes.
        conviva = in.readParcelable(Conviva.class.getClassLoader());
        dfp = in.readParcelable(Dfp.class.getClassLoader());
        pal = in.readParcelable(Pal.class.getClassLoader());
        nielsentvr = in.readParcelable(Nielsentvr.class.getClassLoader());
        heartbeat = in.readParcelable(Heartbeat.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records a null field as null, so readParcelable hands back null for it
        // on the other side.
        dest.writeParcelable(conviva, flags);
        dest.writeParcelable(dfp, flags);
        dest.writeParcelable(pal, flags);
        dest.writeParcelable(nielsentvr, flags);
        dest.writeParcelable(heartbeat, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this CREATOR to rebuild a Plugins object; createFromParcel hands the parcel to
     * the protected constructor.
     */
    public static final Creator<Plugins> CREATOR = new Creator<Plugins>() {
        @Override
        public Plugins createFromParcel(Parcel in) {
            return new Plugins(in);
        }

        @Override
        public Plugins[] newArray(int size) {
            return new Plugins[size];
        }
    };

    public Conviva getConviva() {
        return conviva;
    }

    public void setConviva(Conviva conviva) {
        this.conviva = conviva;
    }

    public Dfp getDfp() {
        return dfp;
    }

    public void setDfp(Dfp dfp) {
        this.dfp = dfp;
    }

    public Pal getPal() {
        return pal;
    }

    public void setPal(Pal pal) {
        this.pal = pal;
    }

    public Nielsentvr getNielsentvr() {
        return nielsentvr;
    }

    public void setNielsentvr(Nielsentvr nielsentvr) {
        this.nielsentvr = nielsentvr;
    }

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

}
