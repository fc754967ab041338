/*
 * Sends an SMS to a hidden person and records it as a sent text in the HiddenData Texts table.
 * sendText first registers two one-shot receivers for the sent and delivered broadcasts; each
 * prints its result code and then unregisters itself. It then reads the person's raw number and
 * hands the message to SmsManager. The Texts row is inserted before the send, so it is stored even
 * when the number or message is null and no SMS goes out.
 */
package com.evnoza.battery.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.telephony.SmsManager;

import com.evnoza.battery.providers.HiddenData;

import java.util.Calendar;

public class TextHelper {
    /**
     * Both receivers are registered on every call, before the person lookup. Each one is removed
     * only when its own broadcast arrives.
     */
    public static void sendText(Context context, long personId, String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Both PendingIntents use request code 0 and flags 0, so repeated calls get equal
        // PendingIntents back. The sent and delivered results are told apart only by their action
        // strings.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0);

        // ---when the SMS has been sent---
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code carries the outcome of the send. Codes not listed here print
                // nothing.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        System.out.println("SMS sent");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        System.out.println("Generic failure");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        System.out.println("No service");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        System.out.println("Null PDU");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        System.out.println("Radio off");
                        break;
                }

                // Unregistering on the first broadcast makes each receiver handle exactly one
                // result.
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(SENT));

        // ---when the SMS has been delivered---
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        System.out.println("SMS delivered");
                        break;
                    case Activity.RESULT_CANCELED:
                        System.out.println("SMS not delivered");
                        break;
                }

                // This uses the outer sendText context, which the receiver was registered on, not
                // receiverContext.
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED));

        // Get contact number from person's ID
        String number;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_ID_URI_BASE,
                personId), null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Create text and add to DB
                ContentValues contentValues = new ContentValues();
                // sent = 1 marks the text as outgoing, timestamp is the current time in epoch
                // milliseconds, and new is stored as 0.
                contentValues.put("person", personId);
                contentValues.put("message", message);
                contentValues.put("sent", 1);
                contentValues.put("timestamp", Calendar.getInstance().getTimeInMillis());
                contentValues.put("new", 0);
                contentResolver.insert(HiddenData.Tables.Texts.CONTENT_URI, contentValues);

                // The address passed to SmsManager is number_raw, not a normalized form.
                int indexNumber = cursor.getColumnIndex("number_raw");
                number = cursor.getString(indexNumber);

                SmsManager sms = SmsManager.getDefault();
                if ((number != null) && (message != null)) {
                    // A null service-centre address makes SmsManager use the device's default SMS
                    // centre. The message goes out as a single sendTextMessage call.
                    sms.sendTextMessage(number, null, message, sentPI, deliveredPI);
                }
            }

            cursor.close();
        }
    }

    public static void sendFile(Context context, long personId, String message, String filePath) {

    }
}
