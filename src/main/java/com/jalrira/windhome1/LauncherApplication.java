/*
 * Raises the Dalvik VM's minimum heap size to 4 MB before normal application start-up.
 */
package com.jalrira.windhome1;

import android.app.Application;

import dalvik.system.VMRuntime;

public class LauncherApplication extends Application {
	@Override
	public void onCreate() {
		VMRuntime.getRuntime().setMinimumHeapSize(4*1024*1024);//4MB		
		super.onCreate();
	}
}
