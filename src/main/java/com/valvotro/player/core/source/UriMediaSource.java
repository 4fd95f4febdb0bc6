/*
 * Parcelable source for a file played progressively, keeping its location as a Uri parsed once in
 * the constructor. Parcelling writes the Uri's string form, and CREATOR passes that string back
 * through the constructor, so the receiving side rebuilds the Uri by parsing it again.
 */
package com.valvotro.player.core.source;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file played progressively from its URI (file, asset, http(s), rtmp).
 */
public final class UriMediaSource implements MediaSource {
    private final Uri uri;

    public UriMediaSource(String url) {
        this.uri = Uri.parse(url);
    }

    public Uri getUri() {
        return this.uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the whole parcel layout, and createFromParcel reads just that one
        // value back.
        dest.writeString(this.uri.toString());
    }

    public static final Parcelable.Creator<UriMediaSource> CREATOR = new Parcelable.Creator<UriMediaSource>() {
        @Override
        public UriMediaSource createFromParcel(Parcel source) {
            return new UriMediaSource(source.readString());
        }

        @Override
        public UriMediaSource[] newArray(int size) {
            return new UriMediaSource[size];
        }
    };

    @Override
    public String toString() {
        return "UriMediaSource(" + this.uri.toString() + ")";
    }
}
