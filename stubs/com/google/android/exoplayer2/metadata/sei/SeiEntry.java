/*
 * Stand-in for the SEI metadata entry that the app's forked ExoPlayer emitted for SEI NAL units of
 * the video stream (stock ExoPlayer 2.19.1 has no such entry). It holds the SEI payload bytes as
 * content.
 */
package com.google.android.exoplayer2.metadata.sei;

import android.os.Parcel;

import com.google.android.exoplayer2.metadata.Metadata;

public final class SeiEntry implements Metadata.Entry {
    public final byte[] content;

    public SeiEntry(byte[] content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(content);
    }
}
