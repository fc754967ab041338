/*
 * Posts a status-bar notification for a hidden person when that person's People row turns
 * notifications on. The text is the person's custom notification text, or a default string when
 * that is empty. Tapping the notification opens InfoActivity, with the person id and an event type
 * as extras.
 */
package com.evnoza.battery.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import com.evnoza.battery.App;
import com.evnoza.battery.R;
import com.evnoza.battery.activities.InfoActivity;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.utilities.StringUtils;

public class NotificationHelper {
    /**
     * Every notification here uses this one id, so posting again replaces the earlier notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1337;

    /**
     * Posts nothing when the cursor is null, the People row is missing, or show_notification is
     * null or anything other than 1. The type argument is only passed on as an intent extra.
     */
    public static void sendNotification(Context context, long personId, String number, String type) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE,
                personId), null, null, null, null);
        String notification;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int indexShowNotification = cursor.getColumnIndex("show_notification");
                // The isNull check comes first, so a null show_notification counts as off rather
                // than being read as an int.
                if (!cursor.isNull(indexShowNotification) && (cursor.getInt(indexShowNotification) == 1)) {
                    int indexNotification = cursor.getColumnIndex("notification");
                    notification = cursor.getString(indexNotification);
                    // Null or empty custom text falls back to R.string.notification_default.
                    if (StringUtils.isNullOrEmpty(notification)) {
                        notification = context.getResources().getString(R.string.notification_default);
                    }

                    // Lights are always included. Sound is added by bitwise OR only when the app
                    // setting turns it on, giving DEFAULT_LIGHTS | DEFAULT_SOUND.
                    int defaults = Notification.DEFAULT_LIGHTS;
                    if (App.Settings.isNotificationSoundOn()) {
                        defaults |= Notification.DEFAULT_SOUND;
                    }

                    // InfoActivity hands the extras on, so MainActivity opens the logs after the PIN.
                    Intent gotoInfoActivity = new Intent(context, InfoActivity.class)
                            .putExtra("com.evnoza.batter.EXTRA_ID", personId)
                            .putExtra("com.evnoza.batter.EXTRA_TYPE", type);
                    // Uses request code 0; FLAG_UPDATE_CURRENT puts this person's extras into an
                    // existing equal PendingIntent for InfoActivity.
                    PendingIntent showInfoIntent = PendingIntent.getActivity(context, 0, gotoInfoActivity, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The same text serves as title and ticker. setAutoCancel removes the
                    // notification once the user taps it.
                    Notification myNotification = new NotificationCompat.Builder(context)
                    .setContentTitle(notification)
                    .setTicker(notification)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(showInfoIntent)
                    .setDefaults(defaults)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .getNotification();

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(NOTIFICATION_ID, myNotification);
                }
            }

            cursor.close();
        }
    }
}
