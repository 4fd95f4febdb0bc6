package la.kaike.future_school_flutter.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileExtensionKtTest {
    @Test
    public void takesTheExtensionBeforeTheQuery() {
        assertEquals("m3u8", FileExtensionKt.getFileExtension("http://127.0.0.1/live/x.m3u8?a=b.mp4"));
        assertEquals("mp4", FileExtensionKt.getFileExtension("file:///sdcard/a.b/clip.mp4"));
        assertEquals("", FileExtensionKt.getFileExtension("asset:///clip"));
        // The last dot may be in the host: rtmp://127.0.0.1/live gives "1/live", played as a plain URI.
        assertEquals("1/live", FileExtensionKt.getFileExtension("rtmp://127.0.0.1/live"));
    }
}
