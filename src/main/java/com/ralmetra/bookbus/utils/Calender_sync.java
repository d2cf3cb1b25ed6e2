/*
 * Writes trip events into the device calendar provider and later deletes one by title. addEvent
 * parses the trip date and times, reads the calendar list and inserts one timed event.
 * ListSelectedCalendars scans all events, keeps the id of the last title match and passes it to
 * DeleteCalendarEntry, which builds the row URI from getCalendarUriBase. The constructor's context
 * supplies every ContentResolver, and the provider needs calendar read and write permission at
 * runtime.
 */
package com.ralmetra.bookbus.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Calender_sync {

    Context context;
    Uri eventsUri;
    ContentResolver contentResolver;


    public Calender_sync(Context mcontext)
    {
        this.context = mcontext;
    }


    /**
     * trip_date must match yyyy-MM-dd and both hour strings must match hh:mm a, such as "07:30
     * PM". If either fails to parse, no event is added.
     */
    @SuppressLint("InlinedApi")
    public void addEvent(String trip_date, String event_Name, String event_desc, String event_location,
                         String start_hour, String end_hour) {

        System.out.println("game date izz"+trip_date+" "+end_hour);

        // Date and time are joined with a single space to match the parse pattern, so a time such
        // as "07:30 PM" follows the date.
        String start_text = trip_date+" "+start_hour;

        String end_text = trip_date+" "+end_hour;

        contentResolver = context.getContentResolver();

        Date event_start_date = null;
        Date event_end_date = null;

        try {
            // hh covers 1 to 12 and needs the AM/PM marker, read as the English AM or PM
            // whatever the default locale.
            SimpleDateFormat start_format = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
            // Parsing uses the device's default time zone, so the same text gives different epoch
            // millis on devices set to different zones.
            event_start_date = start_format.parse(start_text);

            SimpleDateFormat end_format = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);

            event_end_date = end_format.parse(end_text);


            System.out.println("Temp 1 izzz"+event_end_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // getTime yields milliseconds since the epoch, the unit the provider expects for dtstart
        // and dtend.
        long sttDate = event_start_date.getTime();
        long endDate = event_end_date.getTime();

        // The cursor columns follow this order, so index 0 is _id and index 1 is account_name in
        // the loop below.
        String[] projection = new String[] { "_id", "account_name", "calendar_displayName" };
        Uri calendars;
        calendars = Uri.parse("content://com.android.calendar/calendars");

        ContentResolver contentResolver = context.getContentResolver();
        Cursor managedCursor = contentResolver.query(calendars, projection, null, null, null);

        if (managedCursor != null && managedCursor.moveToFirst()) {

            String calName;
            // Both arrays are sized to the row count, giving one slot per calendar; moveToFirst
            // has already shown that there is at least one row, so index 0 exists.
            String[] project = new String[managedCursor.getCount()];
            int[] ProjIDs = new int[managedCursor.getCount()];

            int cont = 0;

            do {
                int calIDCol = managedCursor.getInt(0);
                calName = managedCursor.getString(1);
                project[cont] = calName;
                ProjIDs[cont] = calIDCol;
                cont++;
            } while (managedCursor.moveToNext());
            managedCursor.close();

            // The event is added to the first calendar found
            int currCalID = ProjIDs[0];

            ContentValues eventValues = new ContentValues();
            eventValues.put("calendar_id", currCalID);
            eventValues.put("eventTimezone", "UTC/GMT +5:30");
            eventValues.put("title", event_Name);
            eventValues.put("description", event_desc);
            eventValues.put("eventLocation", event_location);
            eventValues.put("dtstart", sttDate);
            eventValues.put("dtend", endDate);
            // Makes this a timed event. hasAlarm only sets a flag, since no reminder rows are
            // inserted here.
            eventValues.put("allDay", 0);
            eventValues.put("hasAlarm", 1);
            context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), eventValues);
        }
    }


    // Finds the last event whose title contains the given name, deletes it and returns its id
    public int ListSelectedCalendars(String CalName) {

        Cursor cursor = null;
        Uri calendars= null;
        int cal_ID = 0;
        // API level 7 and below use the older provider authority, and newer releases use
        // com.android.calendar.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            calendars = Uri.parse("content://calendar/events");
        } else {
            calendars = Uri.parse("content://com.android.calendar/events");
        }

        String[] columns = new String[] { "_id", "title" };

        ContentResolver contentResolver = context.getContentResolver();
        // A null projection returns every column, so the title and id indices are looked up by
        // name below.
        cursor = contentResolver.query(calendars, null, null, null, null);

        if (cursor.moveToFirst()) {
            String calName;
            String calID;

            final int title_col = cursor.getColumnIndex(columns[1]);
            final int id_col = cursor.getColumnIndex(columns[0]);
            do {
                calName = cursor.getString(title_col);
                calID = cursor.getString(id_col);
                // The match is case-sensitive and rows with no title are skipped. Each match
                // overwrites cal_ID, so the last matching row wins, and with no match the id stays
                // 0.
                if (calName != null && calName.contains(CalName)) {
                    cal_ID = Integer.parseInt(calID);
                }

            } while (cursor.moveToNext());

            cursor.close();

        }
        DeleteCalendarEntry(cal_ID);
        return cal_ID;
    }

    private int DeleteCalendarEntry(int entryID) {
        int iNumRowsDeleted = 0;
        Uri deleteCalendarEntryUri = getCalendarUriBase();
        // Appending the id targets a single row, so id 42 becomes the events URI ending in /42.
        Uri eventUri = ContentUris.withAppendedId(deleteCalendarEntryUri, entryID);
        iNumRowsDeleted = context.getContentResolver().delete(eventUri, null, null);

        return iNumRowsDeleted;
    }

    /**
     * Mirrors the version branch in ListSelectedCalendars so that both methods address the same
     * events table.
     */
    private Uri getCalendarUriBase() {
        Uri calendarURI = null;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            calendarURI = Uri.parse("content://calendar/events");
        } else {
            calendarURI = Uri.parse("content://com.android.calendar/events");
        }
        return calendarURI;
    }
}
