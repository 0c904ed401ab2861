/*
 * Wraps a context and an ActivityManager in a ThrowingSupplier so the activity-info lookup can be
 * deferred; each get() passes both held values to DeviceInfoCollector.getActivityInfo and returns
 * its result unchanged.
 */
package cn.zenbedex.android.device;

import android.app.ActivityManager;
import android.content.Context;

import cn.zenbedex.android.device.info.device.ThrowingSupplier;

public final class ActivityInfoSupplier implements ThrowingSupplier {
  public final Context context;
  public final ActivityManager activityManager;

  public ActivityInfoSupplier(Context context, ActivityManager activityManager) {
    this.context = context;
    this.activityManager = activityManager;
  }

  @Override
  public Object get() {
    return DeviceInfoCollector.getActivityInfo(context, activityManager);
  }

  public static ActivityInfoSupplier create(Context context, ActivityManager activityManager) {
    return new ActivityInfoSupplier(context, activityManager);
  }
}
