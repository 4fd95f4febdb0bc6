package la.kaike.future_school_flutter.platform;

import com.valvotro.player.core.source.MediaSource;
import com.valvotro.player.exo.source.AssetMediaSource;

/**
 * The source prepared when a call names no playable media: the same empty asset source a new
 * player starts with. The exo player cannot convert it and reports error 3000.
 */
public final class MediaSourceDefaults {
    private MediaSourceDefaults() {
    }

    public static MediaSource get() {
        return new AssetMediaSource("");
    }
}
