/*
 * Resolves the static ServiceManager.getService(String) by reflection when the class loads,
 * keeping both the class and the Method. It exposes that method as getService, which returns an
 * IBinder. A failed lookup leaves the Method null. Failures are printed, and logged only when
 * DEBUG is true.
 */
package com.jalrira.windhome1;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectServiceManager {
	private static boolean DEBUG = false;
	private static String  LOG_TAG = "ReflectServiceManager";
	private static Method mGetService= null;
	private static Class<?> c;
	
	static {initCompatibility();}
	
	private static void initCompatibility() {
		try {
			c = Class.forName("android.os.ServiceManager");
			mGetService = c.getMethod("getService",new Class[]{String.class});
    	} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if(DEBUG){
				Log.i(LOG_TAG,"ClassNotFoundException" + e.getMessage());
			}
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
			if(DEBUG){
				Log.i(LOG_TAG,"NoSuchMethodException" + nsme.getMessage());
			}
    	} catch (SecurityException e) {
			e.printStackTrace();
			if(DEBUG){
				Log.i(LOG_TAG,"SecurityException" + e.getMessage());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if(DEBUG){
				Log.i(LOG_TAG,"IllegalArgumentException" + e.getMessage());
			}
		}	
	}
	
	public static IBinder getService(String name) {
		IBinder service = null;
		// When the lookup failed at class load, this returns null without attempting a call.
		if (mGetService == null) { 
			return null;
		} else {
			try {
				// For a static method the receiver argument of invoke is ignored, so passing the
				// Class object has no effect. If the call throws, service keeps its initial null
				// and that null is returned.
				service = (IBinder)mGetService.invoke(c,name);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if(DEBUG){
					Log.i(LOG_TAG,"IllegalArgumentException" + e.getMessage());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				if(DEBUG){
					Log.i(LOG_TAG,"IllegalAccessException" + e.getMessage());
				}
			} catch (InvocationTargetException e) {
				if(DEBUG){
					Log.i(LOG_TAG,"InvocationTargetException" + e.getMessage());
				}
				e.printStackTrace();
			}
			return service;
		}
	}
}
