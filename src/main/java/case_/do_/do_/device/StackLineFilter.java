/*
 * Classifies multi-line stack text by the SDK that owns the earliest matching line. It uses four
 * static pattern lists that are seeded in the static initializer and can be extended through the
 * add methods. Each line is tested against a whole list with Matcher.find. AnrReporter uses
 * classify to choose the log category for an ANR.
 */
package case_.do_.do_.device;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class StackLineFilter {
    /**
     * These lists are shared, mutable static state, and the add methods silently drop null
     * patterns.
     */
    public static final List<Pattern> rtcLibPatterns = new ArrayList<>();
    public static final List<Pattern> imLibPatterns = new ArrayList<>();
    public static final List<Pattern> callPatterns = new ArrayList<>();
    public static final List<Pattern> rongPatterns = new ArrayList<>();
    public static void addRtcLibPattern(Pattern pattern) {
        if (pattern == null) {
            return;
        }
        rtcLibPatterns.add(pattern);
    }
    public static void addImLibPattern(Pattern pattern) {
        if (pattern == null) {
            return;
        }
        imLibPatterns.add(pattern);
    }
    public static void addCallPattern(Pattern pattern) {
        if (pattern == null) {
            return;
        }
        callPatterns.add(pattern);
    }
    public static void addRongPattern(Pattern pattern) {
        if (pattern == null) {
            return;
        }
        rongPatterns.add(pattern);
    }
    static {
        // The dots are unescaped, so each "." matches any character. With the surrounding ".*" and
        // find, a pattern hits anywhere in a line.
        addCallPattern(Pattern.compile(".*cn.rongcloud.*"));
        addCallPattern(Pattern.compile(".*io.rong.callkit.*"));
        addCallPattern(Pattern.compile(".*io.rong.calllib.*"));
        addRtcLibPattern(Pattern.compile(".*RongRTC.*.so.*"));
        addRongPattern(Pattern.compile(".*io.rong.*"));
        addImLibPattern(Pattern.compile(".*RongIM.*.so.*"));
    }

    // 2 when an RTC library line comes first, 1 when an IM library line comes first, 0 otherwise
    public static int classifyLib(String stacks) {
        if(TextUtils.isEmpty(stacks)) {
            return 0;
        }
        String[] lines = stacks.split("\n");
        // Within one line, RTC is tested before IM, and the earliest matching line decides the
        // result. For example, "libRongIM.so\nlibRongRTC.so" gives 1.
        for(String line : lines) {
            if(matchesRtcLib(line)) {
                return 2;
            } else if (matchesImLib(line)){
                return 1;
            }
        }
        return 0;
    }

    // 2 when a call-related line comes before any other Rong line, 1 otherwise
    public static int classify(String stacks) {
        if (TextUtils.isEmpty(stacks)) {
            return 1;
        }
        String[] lines = stacks.split("\n");
        // Call patterns must be tested before the general Rong pattern, because "io.rong.callkit"
        // lines also match ".*io.rong.*". For example, "at io.rong.calllib.X" gives 2, while a
        // first line "at io.rong.imlib.Y" gives 1.
        for(String line : lines) {
            if (matchesCallPattern(line)) {
                return 2;
            }
            if (matchesRongPattern(line)) {
                return 1;
            }
        }
        // Unlike classifyLib's 0, text with no Rong line, and empty text, both fall back to 1
        // here.
        return 1;
    }

    public static boolean matchesRtcLib(String line) {
        return matchesAny(line, rtcLibPatterns);
    }

    public static boolean matchesImLib(String line) {
        return matchesAny(line, imLibPatterns);
    }

    public static boolean matchesCallPattern(String line) {
        return matchesAny(line, callPatterns);
    }

    public static boolean matchesRongPattern(String line) {
        return matchesAny(line, rongPatterns);
    }

    /**
     * An empty line, or a null or empty pattern list, never matches.
     */
    public static boolean matchesAny(String line, List<Pattern> patterns) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }

        if (patterns == null || patterns.isEmpty()) {
            return false;
        }

        for (Pattern pattern : patterns) {
            if (pattern.matcher(line).find()) {
                return true;
            }
        }
        return false;
    }
}
