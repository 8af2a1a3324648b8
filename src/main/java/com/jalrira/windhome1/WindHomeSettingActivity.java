/*
 * Shows the settings screen built from wind_home_pref and offers static getters that read those
 * settings from the default SharedPreferences on every call. Each getter falls back to a default
 * when the key is missing, and the parsing ones also when the stored string does not parse,
 * printing the exception. Colour choices are stored as index strings into the tables here, the
 * desktop grid as a string split on x. Changing the icon grid or screen count shows that setting's
 * summary as a toast.
 */
package com.jalrira.windhome1;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class WindHomeSettingActivity extends PreferenceActivity {
	/**
	 * Indexed by the stored over-scroll colour number; the edge and glow tables share one order so
	 * the two always match.
	 */
	private static final int[] RES_LIST_OVERSCROLL_EDGE = {R.drawable.overscroll_edge_r,
		R.drawable.overscroll_edge_g,
		R.drawable.overscroll_edge_b,
		R.drawable.overscroll_edge_c,
		R.drawable.overscroll_edge_m,
		R.drawable.overscroll_edge_y};
	
	private static final int[] RES_LIST_OVERSCROLL_GLOW = {R.drawable.overscroll_glow_r,
		R.drawable.overscroll_glow_g,
		R.drawable.overscroll_glow_b,
		R.drawable.overscroll_glow_c,
		R.drawable.overscroll_glow_m,
		R.drawable.overscroll_glow_y};
	
	/**
	 * Fallback index when the stored value does not parse; it picks the _c drawables of both
	 * tables.
	 */
	private static final int DEFAULT_OVER_SCROLL_COLOR = 3;
	
	/**
	 * Indexed by the stored start menu colour number; index 0, the fallback, is transparent.
	 */
	private static final int[] COLOR_LIST = {Color.TRANSPARENT, Color.RED,
			Color.GREEN, 
            Color.BLUE,
            Color.CYAN,
            Color.MAGENTA,
            Color.YELLOW,
            Color.WHITE};
	
	private static final int DEFAULT_START_MENU_BACK_COLOR = 0;
	/**
	 * Masks for the chosen colour: the odd one clears the alpha byte and keeps RGB, the even one
	 * keeps RGB and ANDs alpha with 0x20.
	 */
	private static final int ODD_TRANSPARENCY = 0xffffff;
	private static final int EVEN_TRANSPARENCY = 0x20ffffff;
	private static final int DEFAULT_COL_ROW_NUM = 4;
	private static final int DEFAULT_SCREEN_NUM = 3;
	/**
	 * Serves as both the stored default and the parse fallback of the two taskbar delays.
	 */
	private static final long TASK_BAR_DISAPPEAR_DEFAULT_LENGTH = -1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.wind_home_pref);
        
        ListPreference desktopIconNumPref = (ListPreference) findPreference(getString(R.string.desktop_icon_num_key));
        // Returning true lets the new value be saved; the toast only informs.
        desktopIconNumPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	Toast.makeText(WindHomeSettingActivity.this, R.string.desktop_icon_num_summary,
            			Toast.LENGTH_SHORT).show();
            	return true;
            }
        });
        
        
        ListPreference homeScreenNumPref = (ListPreference) findPreference(getString(R.string.home_screen_num_key));
        homeScreenNumPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	Toast.makeText(WindHomeSettingActivity.this, R.string.home_screen_num_summary,
            			Toast.LENGTH_SHORT).show();
            	return true;
            }
        });
        
    }
    
    /**
     * The stored string is the table index itself; its default comes from a string resource, and
     * DEFAULT_OVER_SCROLL_COLOR applies only when parsing fails.
     */
    private static int getOverScrollColor(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key = prefs.getString(context.getString(R.string.over_scroll_color_key),
    			context.getString(R.string.over_scroll_color_key_C));    	
    	int colorNum = DEFAULT_OVER_SCROLL_COLOR;
    	try {
    		colorNum = Integer.parseInt(key); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return colorNum;
    }
    
    /**
     * The preference is read afresh on each call, so a changed colour takes effect on the next
     * lookup.
     */
    public static int getOverScrollGlowResID(Context context) {
    	return RES_LIST_OVERSCROLL_GLOW[getOverScrollColor(context)];
    }
    
    public static int getOverScrollEdgeResID(Context context) {
    	return RES_LIST_OVERSCROLL_EDGE[getOverScrollColor(context)];
    }
    
    /**
     * Same scheme as getOverScrollColor, but the index picks an ARGB colour from COLOR_LIST; a
     * parse failure gives index 0, transparent.
     */
    private static int getStartMenuBackgroundColor(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key = prefs.getString(context.getString(R.string.start_list_color_key),
    			context.getString(R.string.start_list_color_key_none));    	
    	int colKey = DEFAULT_START_MENU_BACK_COLOR;
    	try {
    		colKey = Integer.parseInt(key); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return COLOR_LIST[colKey];
    }
    
    /**
     * For red, 0xFFFF0000, this gives 0x00FF0000, fully transparent, while the even getter gives
     * 0x20FF0000, a faint tint; transparent stays 0 in both.
     */
    public static int getStartMenuBackgroundOddColor(Context context) {
    	return getStartMenuBackgroundColor(context) & ODD_TRANSPARENCY;
    }
    
    public static int getStartMenuBackgroundEvenColor(Context context) {
    	return getStartMenuBackgroundColor(context) & EVEN_TRANSPARENCY;
    }
    
    /*
     * ホーム画面の向きを取得
     */
    public static int getScreenOrientation(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key = prefs.getString(context.getString(R.string.home_orientation_key),
    			context.getString(R.string.home_orientation_auto_val));
    	
    	// The initial value is overwritten by every branch: a missing key counts as auto, giving
    	// UNSPECIFIED, and any string other than the auto and landscape values gives portrait.
    	int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	if(key.equals(context.getString(R.string.home_orientation_auto_val))) {
    		orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    	} else if(key.equals(context.getString(R.string.home_orientation_landscape_val))) {
    		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    	} else {
    		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	}
    	return orientation;
    }
    
    /*
     * 縦向き時のタスクバーを非表示にするディレイを取得する
     */
    public static long getTaskbarDisappearTimePort(Context context) {
    	// Missing or unparsable values give TASK_BAR_DISAPPEAR_DEFAULT_LENGTH; the landscape
    	// getter below works the same on its own key.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key = prefs.getString(context.getString(R.string.taskbar_disappear_portrait_key),
    			String.valueOf(TASK_BAR_DISAPPEAR_DEFAULT_LENGTH));    	
    	long disappearTime = TASK_BAR_DISAPPEAR_DEFAULT_LENGTH;
    	try {
    		disappearTime = Long.parseLong(key); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return disappearTime;
    }
    
    /*
     * 横向き時のタスクバーを非表示にするディレイを取得する
     */
    public static long getTaskbarDisappearTimeLand(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key = prefs.getString(context.getString(R.string.taskbar_disappear_landscape_key),
    			String.valueOf(TASK_BAR_DISAPPEAR_DEFAULT_LENGTH));    	
    	long disappearTime = TASK_BAR_DISAPPEAR_DEFAULT_LENGTH;
    	try {
    		disappearTime = Long.parseLong(key); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return disappearTime;
    }

    /**
     * Splits the stored grid string on x: 5x4 gives 5 columns and 4 rows. A string not splitting
     * into exactly two parts, or a non-numeric part, gives DEFAULT_COL_ROW_NUM for the requested
     * side.
     */
    private static int getDesktopColumnRow(Context context, boolean isColumn) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key = prefs.getString(context.getString(R.string.desktop_icon_num_key),
    			context.getString(R.string.desk_top_icon_num_key_4x4));
    	String[] split = key.split("x");
    	int colRow = DEFAULT_COL_ROW_NUM;
    	if(split.length == 2) {
    		try {
    			if(isColumn) {
    				colRow = Integer.parseInt(split[0]);
    			} else {
    				colRow = Integer.parseInt(split[1]);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
        	}
    	}
    	return colRow;
    }
    
    public static int getDesktopColumns(Context context) {
    	return getDesktopColumnRow(context, true);
    }
    
    public static int getDesktopRows(Context context) {
    	return getDesktopColumnRow(context, false);
    }
    
    /**
     * A missing key shows titles; the icon cache and running-apps-first settings below default to
     * false instead.
     */
    public static boolean getShowDesktopIconTitle(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean(context.getString(R.string.desk_top_icon_show_name_key), true);
    }
    
    public static boolean getUseIconCache(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean(context.getString(R.string.use_icon_cache_key), false);
    }
    
    public static int getHomeScreenNum(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key =  prefs.getString(context.getString(R.string.home_screen_num_key),
    			String.valueOf(DEFAULT_SCREEN_NUM));
    	// DEFAULT_SCREEN_NUM serves as both the stored default and the parse fallback.
    	int homeNum = DEFAULT_SCREEN_NUM;
    	try {
    		homeNum = Integer.parseInt(key);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}	
    	return homeNum;
    }
    
    public static boolean isShowRunningApps1st(Context context) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean(context.getString(R.string.taskbar_sort_running_app_first_key), false);
    }
    
    public static float getScreenOvershoot(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.home_screen_overshoot_key_mid);
        key = prefs.getString(context.getString(R.string.home_screen_overshoot_key), key);
        float overshoot;
        // The default comes from the home_screen_overshoot_key_mid string resource, but a value
        // that does not parse gives 0.0f rather than that default.
        try {
        	overshoot = Float.parseFloat(key);
        } catch (Exception e) {
        	overshoot = 0.0f;
        	e.printStackTrace();
        }
    	return overshoot;
    }
}
