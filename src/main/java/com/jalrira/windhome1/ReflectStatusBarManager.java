/*
 * Finds StatusBarManager.expand() by reflection when the class loads and lets callers invoke it on
 * a status bar object they supply. If the class or method cannot be found, expand does nothing.
 * Each reflection failure is printed, and logged only when DEBUG is true.
 */
package com.jalrira.windhome1;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectStatusBarManager {
	private static boolean DEBUG = false;
	private static String  LOG_TAG = " ReflectStatusBarManager";
	private static Method mExpand = null;
	/**
	 * Public name offered to callers; nothing in this class reads it.
	 */
	public static String STATUS_BAR_SERVICE="statusbar";
	
	static {initCompatibility();}
	
	private static void initCompatibility() {
		try {
			Class<?> c = Class.forName("android.app.StatusBarManager");
			mExpand = c.getMethod("expand");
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
	
    public static void expand(Object statusBarService) {
		if (mExpand != null) { 
			try {
				// The argument must be an instance of the looked-up class. Otherwise invoke throws
				// IllegalArgumentException, which is caught and printed like the other failures.
				mExpand.invoke(statusBarService);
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
		}
    }
}
