package com.quavatro.cyvozo.ikdnsoptimize.utils;

/**
 * Checks whether a string is a literal ipv4 or ipv6 address. Only the text is looked at; no name
 * is ever resolved.
 */
public class IPAddressUtils {

    /**
     * Dotted-decimal form: four parts of 1 to 3 digits, each 0..255.
     */
    public static boolean isIPv4LiteralAddress(String src) {
        if (src == null || src.isEmpty()) {
            return false;
        }
        String[] parts = src.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c < '0' || c > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * RFC 4291 text form: up to eight groups of 1 to 4 hex digits, at most one "::", an optional
     * trailing dotted ipv4 part, an optional "%zone"; surrounding brackets are accepted.
     */
    public static boolean isIPv6LiteralAddress(String src) {
        if (src == null || src.isEmpty()) {
            return false;
        }
        String s = src;
        if (s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
        }
        int zone = s.indexOf('%');
        if (zone >= 0) {
            if (zone == s.length() - 1) {
                return false;
            }
            for (int i = zone + 1; i < s.length(); i++) {
                char c = s.charAt(i);
                if (!(Character.isLetterOrDigit(c) && c < 128) && c != '.' && c != '_' && c != '-') {
                    return false;
                }
            }
            s = s.substring(0, zone);
        }
        if (s.indexOf(':') < 0) {
            return false;
        }
        int doubleColon = s.indexOf("::");
        if (doubleColon >= 0 && s.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }

        String hexPart = s;
        int extraGroups = 0;
        int lastColon = s.lastIndexOf(':');
        String tail = s.substring(lastColon + 1);
        if (tail.indexOf('.') >= 0) {
            // An embedded ipv4 address takes the room of two groups.
            if (!isIPv4LiteralAddress(tail)) {
                return false;
            }
            extraGroups = 2;
            hexPart = s.substring(0, lastColon + 1);
            if (!hexPart.endsWith("::")) {
                hexPart = hexPart.substring(0, hexPart.length() - 1);
            }
        }

        if (doubleColon >= 0) {
            String[] halves = hexPart.split("::", -1);
            int left = countGroups(halves[0]);
            int right = countGroups(halves.length > 1 ? halves[1] : "");
            if (left < 0 || right < 0) {
                return false;
            }
            return left + right + extraGroups <= 7;
        }
        int n = countGroups(hexPart);
        return n >= 0 && n + extraGroups == 8;
    }

    /**
     * Number of colon-separated hex groups, 0 for an empty string, -1 when a group is malformed.
     */
    private static int countGroups(String s) {
        if (s.isEmpty()) {
            return 0;
        }
        String[] groups = s.split(":", -1);
        for (String g : groups) {
            if (g.isEmpty() || g.length() > 4) {
                return -1;
            }
            for (int i = 0; i < g.length(); i++) {
                char c = g.charAt(i);
                if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'))) {
                    return -1;
                }
            }
        }
        return groups.length;
    }
}
