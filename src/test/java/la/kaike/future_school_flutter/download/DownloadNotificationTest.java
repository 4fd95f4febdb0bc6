/*
 * Drives DownloadNotification through its statuses and reads back the single notification it posts
 * under id 1, inflating its RemoteViews to check which views show. Status 1 shows the progress
 * text. Status 2 shows the success view and, when the APK file exists, adds an install intent
 * through a content URI. Status -1 shows the error view.
 */
package la.kaike.future_school_flutter.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kaike.la.futureschool.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Inflates the content RemoteViews of notification 1 into a throwaway FrameLayout parent, so
     * the test can read the visibility and text of the real views.
     */
    private View shown() {
        Notification n = shadowOf(manager).getNotification(1);
        return n.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void eachStatusShowsItsOwnViewsInOneNotification() throws Exception {
        // The file must exist for status 2 to attach an install intent; the second test shows that
        // a missing file leaves contentIntent null.
        File apk = new File(app.getFilesDir(), "app.apk");
        apk.createNewFile();
        DownloadNotification notification = new DownloadNotification(app, apk.getPath());
        // Constructing the notification is enough to create its channel.
        assertNotNull(manager.getNotificationChannel("xhx_channel"));

        notification.updateProgress(1, "42%");
        View view = shown();
        assertEquals(View.VISIBLE, view.findViewById(R.id.progressText).getVisibility());
        assertEquals("42%", ((TextView) view.findViewById(R.id.progressText)).getText().toString());
        assertEquals(app.getString(R.string.downloading), ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.downloadSuccess).getVisibility());
        assertEquals(1, shadowOf(manager).size());

        notification.updateProgress(2, null);
        view = shown();
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloadSuccess).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressText).getVisibility());
        // Robolectric's shadow of the PendingIntent yields the Intent it wraps.
        Intent install = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("content", install.getData().getScheme());
        assertEquals("la.kaike.tutor_app.fileProvider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());

        notification.updateProgress(-1, null);
        assertEquals(View.VISIBLE, shown().findViewById(R.id.downloadError).getVisibility());
        // There is still one notification after three updates, since each update posts under id 1.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void successForMissingFileHasNoInstallIntent() {
        DownloadNotification notification =
                new DownloadNotification(app, new File(app.getFilesDir(), "none.apk").getPath());
        notification.updateProgress(2, null);
        assertNull(shadowOf(manager).getNotification(1).contentIntent);
        assertEquals(View.VISIBLE, shown().findViewById(R.id.downloadSuccess).getVisibility());
    }
}
