/*
 * Picks which launcher-specific Badge implementation handles badge counts and keeps it in a
 * process-wide singleton. The constructor registers candidate classes. initBadger lists the
 * activities that answer the HOME intent and, for each launcher package, instantiates candidates
 * in registration order until one lists that package. The first match is stored and used by
 * updateBadgeCount, which returns false while nothing has matched, so initBadger must run first.
 */
package com.talrivan.badge.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BadgeManager {
    
    public static final String TAG = "BadgeManager";

    /**
     * List order sets priority when more than one class claims the same launcher package.
     */
    public final List<Class<? extends Badge>> mBadges = new LinkedList<>();
    public Badge mShortcutBadge;

    public static BadgeManager getInstance() {
        return BadgeManager.SingleHolder.sBadgeManager;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization guarantees it is built once.
     */
    public static class SingleHolder {
        //私有单例构造
        public static final BadgeManager sBadgeManager = new BadgeManager();
    }

    private BadgeManager() {
        mBadges.add(HuaWeiBadge.class);
        mBadges.add(VivoBadge.class);
        mBadges.add(OppoBadge.class);
    }

    public void initBadger(Context context) {
        Intent initIntent = new Intent("android.intent.action.MAIN");
        initIntent.addCategory("android.intent.category.HOME");
        // With several home apps installed, each returned package is tried in the order the
        // package manager gives them.
        List<android.content.pm.ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(initIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (android.content.pm.ResolveInfo info : resolveInfoList) {
            String currentHomePackage = info.activityInfo.packageName;
            String message = "initBadger: currentHomePackage = " + currentHomePackage;
            Badge fitBadge = null;

            Iterator<Class<? extends Badge>> iter = mBadges.iterator();
            while (iter.hasNext()) {
                Class<? extends Badge> badgeClazz = iter.next();

                // 检测 launcher 支持情况
                Badge badge = null;
                try {
                    // newInstance needs an accessible no-argument constructor. A class that cannot
                    // be built is skipped silently and the next candidate is tried.
                    badge = badgeClazz.newInstance();
                } catch (Exception e) { }
                if (badge != null && badge.getSupportLaunchers().contains(currentHomePackage)) {
                    fitBadge = badge;
                    break;
                }
            }
            // The outer loop stops at the first launcher with a match. If nothing matches,
            // mShortcutBadge keeps its earlier value, which is null on the first call.
            if (fitBadge != null) {
                mShortcutBadge = fitBadge;
                break;
            }
        }
    }

    public boolean updateBadgeCount(Context context, int count) {
        if (mShortcutBadge == null) return false;
        return mShortcutBadge.updateBadgeCount(context, count);
    }
}
