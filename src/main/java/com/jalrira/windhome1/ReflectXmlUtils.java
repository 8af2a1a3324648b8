/*
 * Binds the static XmlUtils.beginDocument(XmlPullParser, String) by reflection when the class
 * loads and forwards calls to it through beginDocument. A failed lookup leaves the Method null,
 * which turns every call into a no-op. Failures are printed, and logged only under DEBUG.
 */
package com.jalrira.windhome1;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

public class ReflectXmlUtils {
	private static boolean DEBUG = false;
	private static String  LOG_TAG = "ReflectXmlUtils";
	private static Method mBeginDocument = null;
	/**
	 * Kept so the static method can be invoked with the class as its receiver, which invoke
	 * ignores for static methods.
	 */
	static Class<?> c;
	
	static {initCompatibility();}
	
	private static void initCompatibility() {
		try {
			c = Class.forName("com.android.internal.util.XmlUtils");
			mBeginDocument = c.getMethod("beginDocument",new Class[]{XmlPullParser.class,String.class});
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
	public static void beginDocument(XmlPullParser parser, String firstElementName) {
		if (mBeginDocument != null) { 
			try {
				// An exception from the target arrives as InvocationTargetException and is
				// swallowed, so callers cannot tell from this method whether the call succeeded.
				mBeginDocument.invoke(c,parser,firstElementName);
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
