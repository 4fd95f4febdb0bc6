package la.kaike.future_school_flutter.platform;

import kotlin.text.StringsKt;

public final class FileExtensionKt {
    public static final String getFileExtension(String url) {
        return stripQuery(url);
    }

    // Drops anything from the first "?" on, then returns the text after the last "." (or "" if none)
    private static final String stripQuery(String url) {
        return StringsKt.substringAfterLast(StringsKt.substringBefore(url, "?", url), ".", "");
    }
}
