package else_.class_.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import calendar.model.AccountInfo;
import calendar.model.CalendarEvent;
import calendar.model.CalendarEvent.Attendee;
import calendar.model.CalendarEvent.ReminderOffset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Description:
 *  This class handles all the primary calendar functions.
 *
 */


public class CalendarHelper {

    //---------------
    //     DATA
    //---------------

    public Activity activity;
    public Context context;

    //Account used for the extended properties sync adapter call
    public static String accountName = "XXXX";
    /**
     * Both account fields are sent with the sync-adapter insert of extended properties in
     * saveEvent.
     */
    public static String accountType = "XXXXX";

    /**
     * FUNCTIONAL ATTRIBUTES
     *  queryEvents         - get a list of Events
     *  insertAttendees     - add attendees to an event
     *  deleteAttendee      - delete an attendee from an event
     *  getEventsInRange    - get a list of Events in a specific time duration
     *  loadReminders       - retrieve reminders for an event
     *  hasCalendarPermission - check for calendar permissions
     *  deleteEvent         - delete an event
     *  deleteReminders     - delete the reminders for an event
     *  updateReminder      - update the reminder for an event
     *  requestPermissions  - request calendar-related permissions for the app to run
     *  addReminder         - Add a reminder to an event
     *  getAttendees        - retrieve a list of attendees for an event
     *  saveEvent           - persist an calendar event into the system
     *  capitalize          - change string to capitalized form
     *  getCalendars        - get list of calendars with their accounts
     *  loadDetails         - get additional important information for an event
     *  findEvent           -  get an event
     *  getEventsForCalendar    - get a list of events for a calendar
     *  deleteAttendees     - delete attendees from an event
     */

    //-----------------
    //  FIXED VALUES
    //-----------------

    //Fields to retrieve when querying events
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,

            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.CUSTOM_APP_URI,

            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,

            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.DURATION,
            CalendarContract.Events.HAS_ALARM
    };



    //----------------
    //  CONSTRUCTOR
    //----------------

    public CalendarHelper(Activity activity, Context context){
        // A null activity turns off both the permission check and the permission request, while
        // context is still used for every provider call.
        this.activity = activity;
        this.context = context;
    }


    //-------------------
    // QUERY OPERATIONS
    //-------------------

    /**
     * queryEvents - Retrieve all details of events
     * @param eventSelectionClause (String)
     *      - String clause to select the records want to retrieve
     * @return ArrayList<CalendarEvent> - a list of CalendarEvent
     */
    public ArrayList<CalendarEvent> queryEvents(String eventSelectionClause) {
        return this.queryEvents(eventSelectionClause, null);
    }

    /**
     * Results are ordered by start time, ascending, and each event gets its reminders and
     * attendees loaded afterwards.
     */
    private ArrayList<CalendarEvent> queryEvents(String eventSelectionClause, String[] selectionArgs) {
        //Check for app permissions
        if(! this.hasCalendarPermission()){
            this.requestPermissions();
            return new ArrayList<>();
        }

        //new ContentResolver and List objects
        final ContentResolver cr = context.getContentResolver();
        ArrayList<CalendarEvent> events = new ArrayList<>();

        //Content resolver processes the query command
        final Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION,
                eventSelectionClause, selectionArgs,
                CalendarContract.Events.DTSTART + " ASC"
        );

        //Run view query on information
        try{
            while (cursor.moveToNext()) {
                //Collect the fields from the record
                String id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID)) + "";
                String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));

                String location = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
                String url = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.CUSTOM_APP_URI));

                long startDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                long endDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                long duration = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DURATION));

                // Any positive stored value counts as true.
                boolean isAllDay = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)) > 0;
                boolean alarm = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events.HAS_ALARM)) > 0;


                //Add to list
                events.add(new CalendarEvent(id, title, description, startDate, endDate, location, url, isAllDay, alarm));
            }
        } catch (Exception ex) { String msg = ex.getMessage(); }
        finally{ cursor.close(); }

        //Load reminders and attendees for events
        this.loadDetails(events);

        //Return a list of CalendarEvent
        return events;
    }



    /**
     * Events of one calendar, not marked deleted, that start and end within [startMil, endMil].
     */
    public ArrayList<CalendarEvent> getEventsInRange(
            String calendarId, long startMil, long endMil){

        //Create a selection clause
        String selection =
                CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                        CalendarContract.Events.DELETED + " != 1 AND " +
                        "((" + CalendarContract.Events.DTSTART + " >= " + startMil + ")" + " AND " +
                        "(" + CalendarContract.Events.DTEND + " <= " + endMil + "))";

        //Return method call
        return this.queryEvents(selection, new String[] { String.valueOf(calendarId) });
    }

    //Check for permissions
    public boolean hasCalendarPermission(){
        boolean hasWritePermissions,
                hasReadPermissions;

        //Device is >= Marshmallow and an activity is present, then check the granted permissions
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && activity != null) {
            //check for permissions
            hasWritePermissions =
                    context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;

            hasReadPermissions =
                    context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;

            // Both read and write must be granted.
            return hasWritePermissions && hasReadPermissions;
        } else { return true; }
    }

    public List<Attendee> getAttendees(String event_id){
        //Check for app permissions
        if (! hasCalendarPermission()) {
            requestPermissions();
        }

        //Prepare fields to retrieve
        ContentResolver cr = context.getContentResolver();
        final String[] ATTENDEE_PROJECTION = new String[] {
                CalendarContract.Attendees.EVENT_ID,
                CalendarContract.Attendees._ID,
                CalendarContract.Attendees.ATTENDEE_NAME,
                CalendarContract.Attendees.ATTENDEE_EMAIL,
                CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                CalendarContract.Attendees.IS_ORGANIZER
        };

        //selection clause
        final String ATTENDEE_SELECTION =  CalendarContract.Attendees.EVENT_ID + " = ?";
        final Cursor cursor = cr.query(CalendarContract.Attendees.CONTENT_URI,
                ATTENDEE_PROJECTION, ATTENDEE_SELECTION, new String[] { String.valueOf(event_id) },
                null);

        //Run view query on information
        int previousAttendeeCount = cursor.getCount();
        Set<Attendee> guestSet = new HashSet<>(); //to eliminate possible duplicates
        Attendee owner = null;

        try {
            while (cursor.moveToNext()) {
                String id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Attendees._ID)) + "";
                String name = cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME));
                String email = cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL));
                // Organizer status comes from the relationship column matching
                // RELATIONSHIP_ORGANIZER.
                boolean isOrganizer = cursor.getInt(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP))
                        == CalendarContract.Attendees.RELATIONSHIP_ORGANIZER;

                //If name is empty, retrieve the email address and generate a name
                if((name == null || name.isEmpty()) && email != null && !email.isEmpty()){
                    name = email.replaceAll("(([@].*)|[^a-zA-Z])+", " ").trim();
                    name = this.capitalize(name);
                }

                //create an attendee object
                Attendee attendee = new Attendee(id, name, email, isOrganizer);


                if(isOrganizer) {
                    owner = attendee;
                    continue;
                }

                //Append to list
                guestSet.add(attendee);
            }
        } catch (Exception ex) { String msg = ex.getMessage(); }
        finally{cursor.close();}

        // The set does not keep cursor order, so the order is fixed by the sort that follows.
        ArrayList<Attendee> guestList = new ArrayList<>(guestSet);
        //sort by email address
        Collections.sort(guestList, new Comparator<Attendee>() {
            @Override
            public int compare(Attendee attendee, Attendee otherAttendee) {
                // This uses String natural order, which is case-sensitive, so uppercase letters
                // sort before lowercase.
                return attendee.getEmailAddress().compareTo(otherAttendee.getEmailAddress());
            }
        });

        // The organizer goes first, ahead of the email-sorted guests.
        if(owner != null)
            guestList.add(0, owner);


        //check if the count is different from previous count of attendees
        if(previousAttendeeCount != guestList.size()) {
            // The raw row count includes any duplicate rows, so the stored attendees are deleted
            // and rewritten from guestList whenever deduplication changed the count.
            this.deleteAttendees(event_id);
            this.insertAttendees(event_id, guestList);
        }
        //Return list of attendees
        return guestList;
    }

    //---------------------
    //  FORMAT OPERATIONS
    //---------------------

    //Capitalize the first character of a string
    public final String capitalize(String str){
        //nothing to capitalize in an empty string
        if(str.isEmpty()) return str;
        //capitalize the first character and amalgamate with the rest of the string
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Every calendar the provider returns, unfiltered, each mapped to an AccountInfo.
     */
    public ArrayList<AccountInfo> getCalendars(){
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        final ArrayList<AccountInfo> accounts = new ArrayList<>();

        //Set parameter for calendar retrieval
        final String[] CALENDAR_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
        };

        //check for permissions
        if(! this.hasCalendarPermission()){
            this.requestPermissions();
        }

        //Perform the search with parameters
        Cursor cursor = cr.query(uri, CALENDAR_PROJECTION, null,null, null);

        try{
            while(cursor.moveToNext()) {

                //Fetch columns attributes and add to list
                String id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID)) + "";
                String display = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                String account = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                String owner = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT));

                //add to account list
                accounts.add(new AccountInfo(id, display, account, owner));
            }
        } catch (Exception ex){
            final String msg = ex.getMessage();
        } finally { cursor.close(); }

        //Return the List ofAccountInfo
        return accounts;
    }

    /********************************
     *      INSERTIONS SECTION      *
     ********************************/

    public void requestPermissions(){
        //Device is >= Marshmallow and an activity is present, then request for permissions
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT  && activity != null) {
            // The activity gets request code 101 back in its permission result callback. This call
            // returns at once, before the user answers.
            activity.requestPermissions(
                    new String[] {
                            Manifest.permission.WRITE_CALENDAR,
                            Manifest.permission.READ_CALENDAR
                    }, 101);
        }
    }


    /**
     * Returns whether the event row was inserted or updated; on false the event was not saved.
     */
    public boolean saveEvent(Context context, String calendarId, String title, String organiserEmail,
                          long startDate, long endDate, int remindAfterMin, CalendarEvent calendarEvent) {

        //Ask for permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        final ContentResolver cr = this.context.getContentResolver();
        String eventId ;

        //Set the calendar's timeZone to get the user's timeZone
        TimeZone calendarTimeZone = Calendar.getInstance().getTimeZone();
        final String timeZone = calendarTimeZone.getID();

        eventId = calendarEvent.getEventId() != null ? calendarEvent.getEventId() : null;

        //Set the values
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, calendarEvent.getStartDate());
        values.put(CalendarContract.Events.DTEND, calendarEvent.getEndDate());
        values.put(CalendarContract.Events.TITLE, calendarEvent.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, calendarEvent.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
        // ALL_DAY is stored as 1 or 0.
        values.put(CalendarContract.Events.ALL_DAY, calendarEvent.isAllDay() ? 1 : 0);
        values.put(CalendarContract.Events.HAS_ALARM, calendarEvent.isHasAlarm());

        // Location and URL are put only when non-null. On the update path an absent key leaves the
        // stored column as it was, rather than clearing it.
        if(calendarEvent.getLocation() != null)
            values.put(CalendarContract.Events.EVENT_LOCATION, calendarEvent.getLocation());

        if(calendarEvent.getUrl() != null)
            values.put(CalendarContract.Events.CUSTOM_APP_URI, calendarEvent.getUrl());

        Uri uri = null;
        boolean saved = false;

        try {
            //update the event if there's an event id
            if (eventId != null && !eventId.isEmpty()) {
                String selection =
                        CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                                CalendarContract.Events._ID + " = ?";
                saved = cr.update(CalendarContract.Events.CONTENT_URI, values, selection,
                        new String[] { String.valueOf(calendarId), eventId }) > 0;
            } else {
                uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                // The new row id is the last path segment of the returned URI. For example
                // ".../events/42" gives "42".
                eventId = Long.parseLong(uri.getLastPathSegment()) + "";
                calendarEvent.setEventId(eventId);
                saved = true;
            }
        } catch (Exception ex) { String msg = ex.getMessage(); }


        //If uri is not null, meaning successful insertion, do operation
        if(uri != null) {
            final String extendedPropertyValue = "{\"need_alarm\":true}";

            //add extended properties for reminder
            final Uri extendedPropertyUri = CalendarContract.ExtendedProperties.CONTENT_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                    .build();

            ContentValues extendedCV = new ContentValues();
            // parseId gives the numeric id of the event just inserted.
            extendedCV.put(CalendarContract.ExtendedProperties.EVENT_ID, ContentUris.parseId(uri));
            extendedCV.put(CalendarContract.ExtendedProperties.VALUE, extendedPropertyValue);
            //set the name of extended property
            extendedCV.put(CalendarContract.ExtendedProperties.NAME, "agenda_info");

            cr.insert(extendedPropertyUri, extendedCV);

            //add a reminder to the new event
            ContentValues reminderCV = new ContentValues();
            reminderCV.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
            // The provider reads MINUTES as the number of minutes before the event start at which
            // the reminder fires.
            reminderCV.put(CalendarContract.Reminders.MINUTES, remindAfterMin);
            reminderCV.put(CalendarContract.Reminders.METHOD, 1);

            context.getContentResolver().insert(
                    CalendarContract.Reminders.CONTENT_URI, reminderCV);
        }
        return saved;
    }


    public void addReminder(String calId, String eventId, long minutes){

        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        CalendarEvent event = this.findEvent(calId, eventId);

        //Add an alarm to an event.
        final ContentResolver cr = context.getContentResolver();
        final ContentValues values = new ContentValues();
        // The reminder is keyed by the id of the event found through findEvent.
        values.put(CalendarContract.Reminders.EVENT_ID, event.getEventId());
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALARM);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
        event.setHasAlarm(true);
    }

    public void insertAttendees(String event_id, List<Attendee> attendees){
        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        //return if there are no attendees
        if(attendees.isEmpty()) return;

        final ContentResolver cr = context.getContentResolver();
        // One ContentValues per attendee, in list order, all written by a single bulkInsert.
        ContentValues values[] = new ContentValues[attendees.size()];

        int counter = 0;
        for(Attendee attendee: attendees){
            //add attendees to the table
            values[counter] = new ContentValues();
            values[counter].put(CalendarContract.Attendees.EVENT_ID, event_id);
            values[counter].put(CalendarContract.Attendees.ATTENDEE_NAME, attendee.getName());
            values[counter].put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendee.getEmailAddress());
            // The organizer flag is mapped back to the relationship value, so getAttendees
            // recognises the organizer when it reads the rows again.
            values[counter].put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                    attendee.isOrganiser() ? CalendarContract.Attendees.RELATIONSHIP_ORGANIZER :
                            CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
            counter++;
        }

        final int result = cr.bulkInsert(CalendarContract.Attendees.CONTENT_URI, values);
    }

    /********************************
     *       DELETION SECTION       *
     ********************************/


    public boolean deleteEvent(String calId, String eventId){
        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        ContentResolver cr = context.getContentResolver();
        String selection = CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                CalendarContract.Events._ID + " = ?";

        int recordCount = cr.delete(CalendarContract.Events.CONTENT_URI, selection,
                new String[] { String.valueOf(calId), String.valueOf(eventId) });
        // True when at least one row matched both the calendar id and the event id.
        return recordCount != 0 ? true : false;
    }

    public int deleteReminders(String eventId){

        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        ContentResolver cr = context.getContentResolver();
        String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
        // All reminders of the event are removed. The count is 0 when there were none.
        return cr.delete(CalendarContract.Reminders.CONTENT_URI, selection,
                new String[] { String.valueOf(eventId) });
    }

    public int updateReminder(String calendarId, String eventId, long minutes){
        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        //retrieve the calendar event
        CalendarEvent event = this.findEvent(calendarId, eventId);

        //prepare the values to update
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, minutes);

        //prepare the uri and values
        Uri uri = CalendarContract.Reminders.CONTENT_URI;
        final String ALARM_SELECTION = CalendarContract.Reminders.EVENT_ID + " = ?";

        //return number of records updated
        ContentResolver cr = context.getContentResolver();
        // Every reminder of the event is set to the same offset. The return value is the number of
        // rows changed, which is 0 when the event has none.
        return (int) cr.update(uri, values, ALARM_SELECTION,
                new String[] { String.valueOf(event.getEventId()) });
    }


    public int deleteAttendee(String eventId, Attendee attendee){
        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        Uri uri = CalendarContract.Attendees.CONTENT_URI;
        String selection = CalendarContract.Attendees.EVENT_ID + " = ? AND " +
                CalendarContract.Attendees.ATTENDEE_EMAIL + " = ?";

        //return number of records deleted
        ContentResolver cr = context.getContentResolver();
        // Matching is by email, so every row of this event with that address is removed, the
        // organizer row included if it shares the address.
        return cr.delete(uri, selection,
                new String[] { String.valueOf(eventId), String.valueOf(attendee.getEmailAddress()) });
    }




    /********************************
     *      HELPER FUNCTIONS        *
     ********************************/

    public final void loadDetails(ArrayList<CalendarEvent> events){
        // Loading details can write as well as read, because getAttendees may delete and reinsert
        // the attendee rows of each event it visits.
        for(CalendarEvent event: events){
            loadReminders(event);
            event.setAttendees(
                    getAttendees(event.getEventId())
            );
        }
    }

    public final void loadReminders(CalendarEvent event){
        String event_id = event.getEventId();

        //Check for app permissions
        if (! this.hasCalendarPermission()) {
            this.requestPermissions();
        }

        ContentResolver cr = context.getContentResolver();
        final String[] ALARM_PROJECTION = new String[] {
                CalendarContract.Reminders.EVENT_ID,
                CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.MINUTES
        };

        final Cursor cursor = cr.query(CalendarContract.Reminders.CONTENT_URI,
                ALARM_PROJECTION,
                CalendarContract.Reminders.EVENT_ID + " = ?", new String[] { String.valueOf(event_id) },
                null);

        try {
            while (cursor.moveToNext()) {
                long minutes = cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders.MINUTES));
                event.addReminder(new ReminderOffset(minutes));
            }
        } catch (Exception ex) { String msg = ex.getMessage(); }
        finally{cursor.close(); }
    }

    /**
     * Looks up a single event, matching both the calendar id and the event id.
     */
    public final CalendarEvent findEvent(String calId, String eventId){
        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        String selection =
                CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                        CalendarContract.Events._ID + " = ?";

        ArrayList<CalendarEvent> event = this.queryEvents(selection,
                new String[] { String.valueOf(calId), String.valueOf(eventId) });
        // The first match is returned. When no event matches, the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        return event.get(0);
    }

    /**
     * All events of the calendar that are not marked deleted, ordered by start time.
     */
    public ArrayList<CalendarEvent> getEventsForCalendar(String calendarId) {
        String selection =
                CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                        CalendarContract.Events.DELETED + " != 1";
        return this.queryEvents(selection, new String[] { String.valueOf(calendarId) });
    }

    public final int deleteAttendees(String eventId){
        //Check for app permissions
        if(! this.hasCalendarPermission())
            this.requestPermissions();

        Uri uri = CalendarContract.Attendees.CONTENT_URI;
        String selection = CalendarContract.Attendees.EVENT_ID + " = ?";

        //return number of records deleted
        ContentResolver cr = context.getContentResolver();
        // Removes every attendee row of the event, organizer included.
        return cr.delete(uri, selection, new String[] { String.valueOf(eventId) });
    }

}
