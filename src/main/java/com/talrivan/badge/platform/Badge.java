package com.talrivan.badge.platform;

import android.content.Context;

import java.util.List;

/**
 * A launcher's way of showing a count on the app icon.
 */
public interface Badge {

    /**
     * Package names of the launchers this way works with.
     */
    List<String> getSupportLaunchers();

    /**
     * Shows {@code count} on the icon; false when the launcher refused or could not be reached.
     */
    boolean updateBadgeCount(Context context, int count);
}
