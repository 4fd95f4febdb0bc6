package com.valvotro.player.callback;

import android.net.Uri;

/**
 * Transfer callback: the data transfers of the media being played, called on the loading thread.
 */
public interface TransferCallback {
    void onTransferInitializing(Uri uri, boolean isNetwork);

    void onTransferStart(Uri uri, boolean isNetwork);

    void onBytesTransferred(Uri uri, boolean isNetwork, int bytesTransferred);

    void onTransferEnd(Uri uri, boolean isNetwork);
}
