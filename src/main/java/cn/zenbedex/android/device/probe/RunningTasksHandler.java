package cn.zenbedex.android.device.probe;

import android.app.ActivityManager;

import cn.zenbedex.android.shell.inter.InvokeHandler;

import java.util.List;

public final class RunningTasksHandler implements InvokeHandler {

	public final ActivityManager activityManager;

	public RunningTasksHandler(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	@Override
	public Object invoke() {
		return getRunningTasks();
	}

	public List getRunningTasks() {
		// Integer.MAX_VALUE requests every task, but since Android 5.0 only the caller's own tasks
		// are returned.
		return activityManager.getRunningTasks(Integer.MAX_VALUE);
	}

}
