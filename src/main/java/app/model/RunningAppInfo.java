/*
 * Pairs an app's ApplicationInfo with an ActivityManager running-process record and a size kept as
 * a string. Each field is null until its setter runs.
 */
package app.model;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;

public class RunningAppInfo {
	private ApplicationInfo mAppInfo;
	private ActivityManager.RunningAppProcessInfo mProcess;
	private String mSize;


	public ApplicationInfo getAppInfo() {
		return mAppInfo;
	}

	public void setAppInfo(ApplicationInfo mAppInfo) {
		this.mAppInfo = mAppInfo;
	}

	public void setProcess(ActivityManager.RunningAppProcessInfo mProcess) {
		this.mProcess = mProcess;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}
}
