/*
 * Parcelable media source that keeps an HLS URL as a Uri parsed once in the constructor. It
 * crosses a Parcel as the Uri's string form, and CREATOR sends that string back through the
 * constructor, so the receiving side parses it again.
 */
package com.valvotro.player.core.source;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An HLS stream: the URI of its m3u8 playlist.
 */
public final class HlsMediaSource implements MediaSource {
    private final Uri uri;

    public HlsMediaSource(String url) {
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
        // Only this one string is written, so createFromParcel must read exactly one string to
        // stay in step with it.
        dest.writeString(this.uri.toString());
    }

    public static final Parcelable.Creator<HlsMediaSource> CREATOR = new Parcelable.Creator<HlsMediaSource>() {
        @Override
        public HlsMediaSource createFromParcel(Parcel source) {
            return new HlsMediaSource(source.readString());
        }

        @Override
        public HlsMediaSource[] newArray(int size) {
            return new HlsMediaSource[size];
        }
    };

    @Override
    public String toString() {
        return "HlsMediaSource(" + this.uri.toString() + ")";
    }
}
