/*
 * Holds one calendar event as public, mutable fields that Gson reads and writes through their
 * SerializedName keys, plus nested types for a reminder offset in minutes and for an attendee. The
 * getters and setters add no checks, so code may also change the fields directly. The constructor
 * sets every event field except duration, which stays 0 unless it is assigned directly or filled
 * by Gson. Attendee equality and hashing use name, email and organiser flag but leave out id.
 */
package calendar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public final class CalendarEvent {

    // No-op.
    public void addReminder(ReminderOffset reminderOffset) {
    }

    @SerializedName("description")
    public String description;

    @SerializedName("duration")
    public long duration;

    @SerializedName("endDate")
    public long endDate;

    @SerializedName("eventId")
    public String eventId;

    @SerializedName("hasAlarm")
    public boolean hasAlarm;

    @SerializedName("isAllDay")
    public boolean isAllDay;

    @SerializedName("location")
    public String location;

    @SerializedName("startDate")
    public long startDate;

    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;

    /**
     * Serializes as a JSON object with a single minutes key.
     */
    public static class ReminderOffset {

        @SerializedName("minutes")
        public final long minutes;

        @Override
        public String toString() {
            // An offset of 15 prints as "Minutes - 15".
            return "Minutes - " + this.minutes;
        }

        public ReminderOffset(long minutes) {
            this.minutes = minutes;
        }
    }

    // No-op.
    public void setAttendees(List<Attendee> list) {
    }

    public static final class Attendee {

        @SerializedName("emailAddress")
        public final String emailAddress;

        @SerializedName("id")
        public final String id;

        @SerializedName("isOrganiser")
        public final boolean isOrganiser;

        @SerializedName("name")
        public final String name;

        public Attendee(String id, String name, String emailAddress, boolean isOrganiser) {
            this.id = id;
            this.name = name;
            this.emailAddress = emailAddress;
            this.isOrganiser = isOrganiser;
        }

        /**
         * Leaves id null; because equals ignores id, this attendee still equals one with an id and
         * the same name, email and flag.
         */
        public Attendee(String name, String emailAddress, boolean isOrganiser) {
            this(null, name, emailAddress, isOrganiser);
        }

        public String getEmailAddress() {
            return this.emailAddress;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Requires the exact Attendee class, so a null or any other type falls through to
            // false.
            if (obj != null && Attendee.class == obj.getClass()) {
                Attendee attendee = (Attendee) obj;
                // Calls equals on this instance's name and email, so both must be non-null here;
                // the other attendee's values may be null.
                return this.isOrganiser == attendee.isOrganiser && this.name.equals(attendee.name) && this.emailAddress.equals(attendee.emailAddress);
            }
            return false;
        }

        public String getName() {
            return this.name;
        }

        public boolean isOrganiser() {
            return this.isOrganiser;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal attendees get equal hash
            // codes even when their ids differ.
            return Objects.hash(new Object[]{this.name, this.emailAddress, Boolean.valueOf(this.isOrganiser)});
        }

        @Override
        public String toString() {
            return "Attendee{id='" + this.id + '\'' + ", name='" + this.name + '\'' + ", emailAddress='" + this.emailAddress + '\'' + ", isOrganiser=" + this.isOrganiser + '}';
        }
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isAllDay() {
        return this.isAllDay;
    }

    public String getEventId() {
        return this.eventId;
    }

    public long getEndDate() {
        return this.endDate;
    }

    public String getLocation() {
        return this.location;
    }

    /**
     * Only eventId and hasAlarm have setters; other fields are changed by assigning them directly.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Stores both dates as given, with no check that endDate follows startDate, and leaves
     * duration at its default.
     */
    public CalendarEvent(String eventId, String title, String description, long startDate, long endDate, String location, String url, boolean isAllDay, boolean hasAlarm) {
        this.eventId = eventId;
        this.title = title;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.location = location;
        this.url = url;
        this.isAllDay = isAllDay;
        this.hasAlarm = hasAlarm;
    }

    @Override
    public String toString() {
        // Leaves out url and isAllDay but includes duration, so an event built by the constructor
        // prints e1-Lunch-null-100-200-Cafe-0-false.
        return this.eventId + "-" + this.title + "-" + this.description + "-" + this.startDate + "-" + this.endDate + "-" + this.location + "-" + this.duration + "-" + this.hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public boolean isHasAlarm() {
        return this.hasAlarm;
    }

    /**
     * Returns the stored value without any unit conversion, just like getEndDate.
     */
    public long getStartDate() {
        return this.startDate;
    }
}
