package com.talrivan.badge.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * OPPO launcher badge: a call on the launcher's badge provider.
 */
public class OppoBadge implements Badge {
    public static final Uri BADGE_URI = Uri.parse("content://com.android.badge/badge");

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList("com.oppo.launcher");
    }

    @Override
    public boolean updateBadgeCount(Context context, int count) {
        Bundle extra = new Bundle();
        extra.putInt("app_badge_count", count);
        try {
            context.getContentResolver().call(BADGE_URI, "setAppBadgeCount", null, extra);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
