/*
 * Shows and updates one ongoing download notification whose custom layout changes with the
 * download state, and on success lets a tap open the downloaded file as an Android package. The
 * constructor registers the channel on Android O and later and prepares the builder. Each
 * updateProgress call then edits the shared RemoteViews and re-posts through the lazily fetched
 * NotificationManager under one fixed id, so each post replaces the last.
 */
package la.kaike.future_school_flutter.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.kaike.la.futureschool.R;

import java.io.File;

public class DownloadNotification {
    private NotificationCompat.Builder builder;
    Context context;
    String filePath;
    private boolean firstUpdate;
    private PendingIntent pendingIntent;

    private NotificationManager  notificationManager;
    private final RemoteViews  remoteViews ;
    /**
     * Always 1, so every notify call replaces the same notification instead of stacking new ones.
     */
    private final int notificationId ;

    public DownloadNotification(Context context, String filePath) {
        this.notificationId = 1  ;
        this.firstUpdate = true ;

        this.context = context;
        this.filePath = filePath;

        this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_downloading) ;

        // The channel must exist before the builder below posts to "xhx_channel" on Android O and
        // later, or the notification is not shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("xhx_channel", "xhx_channel", NotificationManager.IMPORTANCE_LOW);
            channel.setVibrationPattern(new long[]{100, 200, 300});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setBypassDnd(true);
            channel.enableVibration(true);
            getNotificationManager().createNotificationChannel(channel);
        }

        builder = new NotificationCompat.Builder(context, "xhx_channel");
        builder.setDefaults(8).setPriority(NotificationCompat.PRIORITY_MIN).setContent(remoteViews).setOngoing(true).setSmallIcon(R.mipmap.ic_launcher);
    }

    /**
     * Fetched on first use and cached, so the constructor's channel setup and every later update
     * share one manager.
     */
    protected NotificationManager getNotificationManager() {
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        return this.notificationManager;
    }
    /**
     * 下载进度显示样式
     *
     * @param status 状态
     * @param params 动态参数
     */
    public void updateProgress(int status, String params) {
        if (remoteViews == null) {
            return;
        }
        // All five views are hidden first, so only the views the chosen case turns back on stay
        // visible. For example, moving from in-progress to error hides the progress text.
        remoteViews.setViewVisibility(R.id.downloadSuccess, View.GONE);
        remoteViews.setViewVisibility(R.id.downloadError, View.GONE);
        remoteViews.setViewVisibility(R.id.title, View.GONE);
        remoteViews.setViewVisibility(R.id.progressText, View.GONE);
        remoteViews.setViewVisibility(R.id.progressBar, View.GONE);

        String title = context.getString(R.string.downloading);

        // The ticker is set only on the first call and is kept on the builder for later posts.
        if (firstUpdate) {
            this.builder.setTicker(title);
            firstUpdate = false;
        }
        builder.setWhen(System.currentTimeMillis());

        // A status other than 1, 2 or -1 leaves every custom view hidden but still posts the
        // notification.
        switch (status) {
            case 1: //进行中
                builder.setContentTitle(title);
                remoteViews.setViewVisibility(R.id.title, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressText, View.VISIBLE);
                remoteViews.setTextViewText(R.id.progressText, params);
                break;
            case 2:
                final File file = new File(filePath);
                if (file.exists()) {
                    // If the file is missing, pendingIntent keeps its earlier value, which may be
                    // null, and that value is what the tap opens.
                    pendingIntent = PendingIntent.getActivity(context, 1, createInstallIntent(file, context), PendingIntent.FLAG_UPDATE_CURRENT);
                }
                remoteViews.setViewVisibility(R.id.downloadSuccess, View.VISIBLE);
                builder.setContentIntent(pendingIntent);
                // Clearing ongoing on success or error lets the user swipe the notification away.
                builder.setOngoing(false);
                break;
            case -1:
                // 下载错误
                remoteViews.setViewVisibility(R.id.downloadError, View.VISIBLE);
                builder.setOngoing(false);
                break;
        }
        // Set on every call, so a tap also dismisses the notification.
        builder.setAutoCancel(true);
        getNotificationManager().notify(this.notificationId, builder.build());
    }


    public static Intent createInstallIntent(File file, Context context) {
        final Intent intent  = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // From Android 7.0 the file is shared as a FileProvider content URI with read permission
        // granted. Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0+
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予目录临时共享权限
            uri = FileProvider.getUriForFile(context,"la.kaike.tutor_app.fileProvider",file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The package-archive MIME type makes the system route the intent to the package
        // installer.
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        return intent;
    }

}
