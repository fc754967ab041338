/*
 * Looks up phone numbers and people in the app's HiddenData content provider, plus two helpers
 * over the system contacts provider. Most lookups first turn the input into E.164 form with
 * PhoneNumberUtil, then match it against the "normalized" column of the Numbers table. If parsing
 * fails, the raw input is used in the query instead. A Numbers row points to its People row
 * through the "person" column, so a person lookup takes two queries: Numbers for the person id,
 * then People by that id. Every cursor opened here is closed before the method returns, except the
 * one getContact returns, which its caller owns.
 */
package com.evnoza.battery.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.evnoza.battery.App;
import com.evnoza.battery.providers.HiddenData;
import com.evnoza.utilities.StringUtils;

import java.util.Locale;

public class ContactsHelper {
    /**
     * Takes the SIM's ISO country code, upper-cased into the form PhoneNumberUtil.parse accepts
     * ("us" becomes "US"). If that code is empty, it falls back to the default locale's country.
     * Only getContact uses this method; the other methods parse with
     * Locale.getDefault().getCountry() directly.
     */
    public static String getRegionCode() {
        // Upper-casing with Locale.US keeps locale-specific casing rules, such as Turkish dotted
        // and dotless i, from changing the code.
        String regionCode = App.getApplication().getTelephonyManager().getSimCountryIso().toUpperCase(Locale.US);

        if (StringUtils.isNullOrEmpty(regionCode)) {
            regionCode = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        }

        return regionCode;
    }

    /**
     * Returns a cursor with columns _id and name for the People row linked to the number. Returns
     * null when no active Numbers row matches or a query returns null. The cursor may be empty if
     * no People row has that id, and the caller must close it.
     */
    public static Cursor getContact(Context context, String phoneNumber) {
        Cursor contact = null;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber normalizedNumber;

        try {
            // For example, "(555) 123-4567" with region "US" is formatted to "+15551234567". On
            // NumberParseException, phoneNumber keeps its raw text, and the query matches only if
            // the column holds exactly that text.
            normalizedNumber = util.parse(phoneNumber, getRegionCode());
            phoneNumber = util.format(normalizedNumber, PhoneNumberFormat.E164); // E.164 to normalize all numbers
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // Only rows with active = 1 count. If several rows match, only the first row's person is
        // used.
        Cursor cursor = context.getContentResolver().query(HiddenData.Tables.Numbers.CONTENT_URI,
                new String[] { "person" }, "normalized = ? AND active = 1", new String[] { phoneNumber }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // cursor.getLong(0) is the person column, the only one projected.
                contact = context.getContentResolver().query(
                        ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_URI, cursor.getLong(0)),
                        new String[] { "_id", "name" }, null, null, null);
            }

            // Closing the Numbers cursor leaves the People cursor open, because it comes from a
            // separate query.
            cursor.close();
        }

        return contact;
    }

    /**
     * Does the same two-step lookup as getContact, but returns the People row's _id and closes
     * both cursors. Returns -1 when no active number matches, no People row exists, or a query
     * returns null. It parses with the locale's country rather than getRegionCode, so a number
     * without a country prefix can normalize differently here when the SIM country and the locale
     * country differ.
     */
    public static long getPersonId(Context context, String phoneNumber) {
        long personId = -1;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber normalizedNumber;

        try {
            normalizedNumber = util.parse(phoneNumber, Locale.getDefault().getCountry());
            phoneNumber = util.format(normalizedNumber, PhoneNumberFormat.E164); // E.164 to normalize all numbers
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        Cursor cursor = context.getContentResolver().query(HiddenData.Tables.Numbers.CONTENT_URI,
                new String[] { "person" }, "normalized = ? AND active = 1", new String[] { phoneNumber }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Cursor personCursor = context.getContentResolver().query(
                        ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_URI, cursor.getLong(0)),
                        new String[] { "_id", "name" }, null, null, null);
                if (personCursor != null) {
                    if (personCursor.moveToFirst()) {
                        // Column 0 of this projection is _id.
                        personId = personCursor.getLong(0);
                    }

                    personCursor.close();
                }
            }

            cursor.close();
        }

        return personId;
    }

    /**
     * Returns the _id of the first active Numbers row whose normalized value equals the E.164 form
     * of the input. Returns -1 when nothing matches or the query returns null.
     */
    public static long getNumberId(Context context, String phoneNumber) {
        long numberId = -1;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber normalizedNumber;

        try {
            normalizedNumber = util.parse(phoneNumber, Locale.getDefault().getCountry());
            phoneNumber = util.format(normalizedNumber, PhoneNumberFormat.E164); // E.164 to normalize all numbers
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        Cursor cursor = context.getContentResolver().query(HiddenData.Tables.Numbers.CONTENT_URI, new String[] { "_id" },
                "normalized = ? AND active = 1", new String[] { phoneNumber }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                numberId = cursor.getLong(0);
            }

            cursor.close();
        }

        return numberId;
    }

    /**
     * Reads the stored "value" column of the Numbers row with this id through CONTENT_ID_URI_BASE.
     * Returns null if the row is missing or the query returns null.
     */
    public static String getNumber(Context context, long numberId) {
        String value = null;

        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(HiddenData.Tables.Numbers.CONTENT_ID_URI_BASE, numberId),
                new String[] { "value" }, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }

            cursor.close();
        }

        return value;
    }

    /**
     * Applies the same E.164 normalization as the lookups, using the locale's country as region.
     * Input that cannot be parsed comes back unchanged.
     */
    public static String getNormalizedNumber(Context context, String phoneNumber) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber normalizedNumber;

        try {
            normalizedNumber = util.parse(phoneNumber, Locale.getDefault().getCountry());
            phoneNumber = util.format(normalizedNumber, PhoneNumberFormat.E164); // E.164 to normalize all numbers
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return phoneNumber;
    }

    /**
     * Reads the "number" column of the People row with this id. Returns null when there is no such
     * row.
     */
    public static String getContactNumber(Context context, long personId) {
        String value = null;

        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(HiddenData.Tables.People.CONTENT_URI, personId),
                new String[] { "number" }, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }

            cursor.close();
        }

        return value;
    }

    /**
     * This query has no active = 1 filter, unlike the lookups above, so inactive Numbers rows also
     * count, and only the first match decides. Returns true only when that row's hide_calls is
     * exactly 1. No match, a null cursor, or any other value gives false.
     */
    public static boolean isContactHiddenForCalls(Context context, String phoneNumber) {
        boolean isHiddenForCalls = false;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber normalizedNumber;

        try {
            normalizedNumber = util.parse(phoneNumber, Locale.getDefault().getCountry());
            phoneNumber = util.format(normalizedNumber, PhoneNumberFormat.E164); // E.164 to normalize all numbers
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        ContentResolver cResolver = context.getContentResolver();
        Cursor cursor = cResolver.query(HiddenData.Tables.Numbers.CONTENT_URI, new String[] { "_id", "hide_calls" },
                "normalized = ?", new String[] { phoneNumber }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(1) == 1) {
                    isHiddenForCalls = true;
                }
            }

            cursor.close();
        }

        return isHiddenForCalls;
    }

    /**
     * Works like isContactHiddenForCalls but reads hide_texts. It also skips the active filter and
     * returns false unless the first match holds exactly 1.
     */
    public static boolean isContactHiddenForMessages(Context context, String phoneNumber) {
        boolean isHiddenForMessages = false;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber normalizedNumber;

        try {
            normalizedNumber = util.parse(phoneNumber, Locale.getDefault().getCountry());
            phoneNumber = util.format(normalizedNumber, PhoneNumberFormat.E164); // E.164 to normalize all numbers
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        ContentResolver cResolver = context.getContentResolver();
        Cursor cursor = cResolver.query(HiddenData.Tables.Numbers.CONTENT_URI, new String[] { "_id", "hide_texts" },
                "normalized = ?", new String[] { phoneNumber }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getInt(1) == 1) {
                    isHiddenForMessages = true;
                }
            }

            cursor.close();
        }

        return isHiddenForMessages;
    }

    /**
     * Matches the number against device contacts through the system PhoneLookup filter and prints
     * each match's id, name, number, type and label to standard output. Nothing is returned.
     */
    public static void getContactsByPhoneNumber(Context context, String phoneNumber) {
        System.out.println("Looking up...");
        ContentResolver cr = context.getContentResolver();
        // Uri.encode keeps characters such as '+', '#' and spaces inside the single path segment
        // that the filter URI expects.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                System.out.println("Count: " + cursor.getCount());
                while (cursor.moveToNext()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("ID: ").append(cursor.getString(cursor.getColumnIndex(PhoneLookup._ID))).append('\n');
                    sb.append("NAME: ").append(cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME))).append('\n');
                    sb.append("NUMBER: ").append(cursor.getString(cursor.getColumnIndex(PhoneLookup.NUMBER))).append('\n');
                    sb.append("TYPE: ").append(cursor.getString(cursor.getColumnIndex(PhoneLookup.TYPE))).append('\n');
                    sb.append("LABEL: ").append(cursor.getString(cursor.getColumnIndex(PhoneLookup.LABEL))).append('\n');
                    System.out.println(sb.toString());
                }
            }
            finally {
                // The finally block closes the cursor even if reading a column throws partway
                // through the loop.
                cursor.close();
            }
        }
    }

    public static boolean hasPhoto(Context context, long contactId) {
        return false;
    }

    /**
     * Builds the system Contacts row URI for contactId and appends the photo sub-directory. No
     * query is made, so the URI is built whether or not the contact has a photo.
     */
    public static Uri getContactPhotoUri(Context context, long contactId) {
        Uri uri = ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(uri, android.provider.ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }
}
