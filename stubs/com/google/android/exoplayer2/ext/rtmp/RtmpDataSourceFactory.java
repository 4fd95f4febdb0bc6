/*
 * Stand-in for ExoPlayer's RTMP extension (extension-rtmp, which needs the native librtmp and is not
 * served here). Same shape: a DataSource.Factory whose sources report to the given TransferListener.
 * Without librtmp the source cannot connect: open() announces the transfer and then fails with an
 * IOException, as the real source does when librtmp cannot open the stream.
 */
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {
    private final TransferListener listener;

    public RtmpDataSourceFactory(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        RtmpDataSource dataSource = new RtmpDataSource();
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

    private static final class RtmpDataSource extends BaseDataSource {
        private Uri uri;

        RtmpDataSource() {
            super(true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            throw new IOException("Cannot open " + uri + ": RTMP needs librtmp, which this build lacks");
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            throw new IOException("RTMP source is not open");
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            uri = null;
        }
    }
}
