package case_.do_.do_.device;

import java.text.SimpleDateFormat;

/**
 * Parses an ISO-8601 ("yyyy-MM-dd'T'HH:mm:ss.SSSZ") timestamp to epoch millis as a string.
 * Parse failures fall back to the current time.
 */
public final class IsoTimeParser {

    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * A null or unparsable input returns the current time instead, so callers always get a number.
     */
    public static final String parseTimeMillis(String time) {
        try {
            synchronized (dateFormat) {
                return String.valueOf(dateFormat.parse(time.trim()).getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(System.currentTimeMillis());
        }
    }
}
