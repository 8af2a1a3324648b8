/*
 * Looks up InputMethodManager's showSoftInputUnchecked(int, ResultReceiver) by reflection once,
 * when the class is first loaded, and lets callers invoke it on a manager instance they pass in.
 * If the lookup fails, the Method stays null and every later call does nothing. Failures are
 * printed as stack traces. The Log calls run only if DEBUG is changed to true.
 */
package com.jalrira.windhome1;

import android.os.ResultReceiver;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectInputMethodManager {
	private static boolean DEBUG = false;
	private static String  LOG_TAG = "ReflectInputMethodManager";
	private static Method mShowSoftInputUnchecked= null;
	
	static {initCompatibility();}
	
	private static void initCompatibility() {
		try {
			Class<?> c = Class.forName("android.view.inputmethod.InputMethodManager");
			mShowSoftInputUnchecked = c.getMethod("showSoftInputUnchecked",new Class[]{int.class,ResultReceiver.class});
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
	
	public static void showSoftInputUnchecked(InputMethodManager inputManager, int flags, ResultReceiver resultReceiver) {
		if (mShowSoftInputUnchecked != null) { 
			try {
				// Exceptions are caught and printed, so the caller gets no sign of failure. An
				// exception thrown inside the target method arrives wrapped in
				// InvocationTargetException.
				mShowSoftInputUnchecked.invoke(inputManager, flags,resultReceiver);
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
