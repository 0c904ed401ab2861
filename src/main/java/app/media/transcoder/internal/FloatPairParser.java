package app.media.transcoder.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FloatPairParser {

    /**
     * Both numbers need an explicit sign and must be adjacent, so "+12.5-45.25" gives 12.5 and
     * -45.25.
     */
    public final Pattern pattern = Pattern
            .compile("([+\\-][0-9.]+)([+\\-][0-9.]+)");

    /**
     * Parses the first pair of signed numbers found in the given string.
     *
     * @param locationString the string to parse.
     * @return the two parsed values, or null if parsing failed
     */
    public float[] parseFloatPair(String locationString) {
        if (locationString == null) {
            return null;
        }

        Matcher m = pattern.matcher(locationString);
        if (!m.find() || m.groupCount() != 2) {
            return null;
        }

        String latitude = m.group(1);
        String longitude = m.group(2);

        // The class allows repeated dots, as in "+1.2.3", so a match can still fail to parse and
        // return null.
        try {
            return new float[]{
                    Float.parseFloat(latitude),
                    Float.parseFloat(longitude)
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
