/*
 * Posts and cancels system notifications on behalf of an activity, and a tap on one brings that
 * same activity class back to the front. The icons are looked up by drawable resource name in the
 * app's own package. Each notification gets its id from a process-wide counter, and
 * triggerNotification returns that id so the caller can later pass it to cancelNotification.
 */
package melratec.rusdk.runotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.util.logging.Logger;

public class Notifications
{
    private final static Logger LOGGER = Logger.getLogger("RuApp_"+Notifications.class.getName());
    /**
     * Next id to hand out. It starts at 0 in each process, so the first notification gets 0 and
     * the next gets 1.
     */
    private static int m_NumCreatedNotifications = 0;

    Notifications()
    {
    }

    public static int triggerNotification(Activity activity, String title, String text, String largeIconName,String smallIconName)
    {
        Intent resultIntent = new Intent(activity.getApplicationContext(), activity.getClass());
        // CLEAR_TOP with SINGLE_TOP makes the tap reuse an instance of the activity that is
        // already running, instead of stacking a fresh one on top of it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Resources res = activity.getResources();
        // getIdentifier returns 0 when no drawable has the given name.
        int smallIconID = res.getIdentifier(smallIconName, "drawable", activity.getPackageName());
        int largeIconID = res.getIdentifier(largeIconName, "drawable", activity.getPackageName());
        Bitmap largeIcon = BitmapFactory.decodeResource(res, largeIconID);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which each new call updates in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity.getApplicationContext());

        Notification notif = builder.setSmallIcon(smallIconID)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // The id is read before the increment, so the first call returns 0.
        int id = m_NumCreatedNotifications;
        m_NumCreatedNotifications++;

        NotificationManager notifManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying again with an id that is still shown replaces that notification.
        notifManager.notify(id, notif);
        return id;
    }

    public static void cancelNotification(Activity activity, int id)
    {
        NotificationManager notifManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(id);
    }

    public static void cancelAllNotifications(Activity activity)
    {
        NotificationManager notifManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancelAll();
    }
}
