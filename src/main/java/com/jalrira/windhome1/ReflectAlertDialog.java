/*
 * Walks the interfaces AlertDialog implements and, for one chosen by name, builds an instance
 * through its no-argument constructor. It returns null when none matches or reflection fails.
 */
package com.jalrira.windhome1;

import android.app.AlertDialog;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectAlertDialog {

    private static boolean DEBUG = false;
    private static String LOG_TAG = "ReflectAlertDialog";

    private static Object OnShowListener(){

        try {
            // The body returns on its first pass, so the do/while runs exactly once.
            do{
            	Class clss[] = AlertDialog.class.getInterfaces();
            	int length = clss.length;
            	for(int count = 0;count < length;count ++){
            		Class<?> cls = clss[count];
            		if(cls.getName() == "OnShowListener"){
            			Constructor<?> constructor = cls.getConstructor();
            			return constructor.newInstance();
            		}
            	}
	                	
				return null;
			} while (true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            if(DEBUG)Log.i(LOG_TAG, "NoSuchMethodException" + e.getMessage());
        } catch (SecurityException e) {
            e.printStackTrace();
            if(DEBUG)Log.i(LOG_TAG, "SecurityException" + e.getMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if(DEBUG)Log.i(LOG_TAG, "IllegalArgumentException" + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
            if(DEBUG)Log.i(LOG_TAG, "InstantiationException" + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if(DEBUG)Log.i(LOG_TAG, "IllegalAccessException" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if(DEBUG)Log.i(LOG_TAG, "InvocationTargetException" + e.getMessage());
        }
        
        return null;
    }
    
}
