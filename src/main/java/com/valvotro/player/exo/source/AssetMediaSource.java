/*
 * Parcelable source naming a file by its path inside the app's assets, kept as a plain string that
 * the constructor neither parses nor checks. The path is the only parcelled value, and CREATOR
 * feeds it straight back to the constructor. An empty path is accepted, and MediaSourceDefaults
 * builds exactly such a source as its fallback.
 */
package com.valvotro.player.exo.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvotro.player.core.source.MediaSource;

/**
 * A media file in the app's assets, named by its path there.
 */
public final class AssetMediaSource implements MediaSource {
    private final String assetPath;

    public AssetMediaSource(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.assetPath);
    }

    public static final Parcelable.Creator<AssetMediaSource> CREATOR = new Parcelable.Creator<AssetMediaSource>() {
        @Override
        public AssetMediaSource createFromParcel(Parcel source) {
            return new AssetMediaSource(source.readString());
        }

        @Override
        public AssetMediaSource[] newArray(int size) {
            return new AssetMediaSource[size];
        }
    };

    @Override
    public String toString() {
        return "AssetMediaSource(" + this.assetPath + ")";
    }
}
