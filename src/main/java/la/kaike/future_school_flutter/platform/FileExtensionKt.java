package la.kaike.future_school_flutter.platform;

import kotlin.Metadata;
import kotlin.text.StringsKt;

@Metadata(a = {1, 1, 16}, b = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u001a\u000e\u0010\0\u001a\u0004\u0018\u00010\u0001*\u00020\u0001H\u0002\u00a8\u0006\u0002", c = {"getFileExtension", "", "app_release"})
public final class FileExtensionKt {
    public static final String getFileExtension(String getFileExtension) {
        return stripQuery(getFileExtension);
    }

    // Drops anything from the first "?" on, then returns the text after the last "." (or "" if none)
    private static final String stripQuery(String str) {
        return StringsKt.d(StringsKt.a(str, "?", null, 2, null), ".", "");
    }
}
