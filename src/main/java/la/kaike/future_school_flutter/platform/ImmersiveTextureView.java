package la.kaike.future_school_flutter.platform;

import android.content.Context;
import android.view.TextureView;

/**
 * The TextureView behind a "VideoSurface" platform view; the player renders video into it.
 */
public class ImmersiveTextureView extends TextureView {
    public ImmersiveTextureView(Context context) {
        super(context);
    }
}
