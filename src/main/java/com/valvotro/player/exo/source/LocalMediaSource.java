/*
 * Parcelable source for a file on the device, holding its path exactly as given, with no check
 * that the file exists. Writing to a Parcel stores just that path, and CREATOR rebuilds the source
 * by passing the path back to the constructor. The write and read sides must therefore each stay a
 * single string.
 */
package com.valvotro.player.exo.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvotro.player.core.source.MediaSource;

/**
 * A media file on the device, named by its path.
 */
public final class LocalMediaSource implements MediaSource {
    private final String path;

    public LocalMediaSource(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
    }

    public static final Parcelable.Creator<LocalMediaSource> CREATOR = new Parcelable.Creator<LocalMediaSource>() {
        @Override
        public LocalMediaSource createFromParcel(Parcel source) {
            return new LocalMediaSource(source.readString());
        }

        @Override
        public LocalMediaSource[] newArray(int size) {
            return new LocalMediaSource[size];
        }
    };

    @Override
    public String toString() {
        return "LocalMediaSource(" + this.path + ")";
    }
}
