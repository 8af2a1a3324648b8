/*
 * Static helpers shared by the tests. They install activities with launcher intent filters into
 * the shadow package manager, write preferences and private files, and build a Launcher in touch
 * mode. They also open the start menu, read and tap its rows, and make touches. Most helpers that
 * act on the UI idle the main looper afterwards, so posted work is done before the caller asserts.
 */
package com.jalrira.windhome1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.time.Duration;

/** What the tests set up on the stand-in device, and how they touch the screen. */
final class TestApps {
	static final String BROWSER = "com.android.browser";
	static final String SETTINGS = "com.android.settings";
	/** The start menu file's lines of the two default apps that installDefaults installs. */
	static final String SETTINGS_LINE = "A:20:com.android.settingscom.android.settings.Settings\n";
	/**
	 * The number is the length of the package name that follows: com.android.browser has 19
	 * characters and com.android.settings has 20. The activity class name follows directly.
	 */
	static final String BROWSER_LINE = "A:19:com.android.browsercom.android.browser.BrowserActivity\n";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ComponentName install(String pkg, String cls, String label, String category) {
		ComponentName component = new ComponentName(pkg, cls);
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		// The label is set as a non-localized label, so no string resource is needed for it.
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
		// A MAIN filter with the given category makes the activity show up in queries for
		// launchable activities.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Two of the start menu's default apps. */
	static void installDefaults() {
		install(BROWSER, "com.android.browser.BrowserActivity", "Browser", Intent.CATEGORY_LAUNCHER);
		install(SETTINGS, "com.android.settings.Settings", "Settings", Intent.CATEGORY_LAUNCHER);
	}

	static void setPref(int keyId, String value) {
		// commit() writes synchronously, so code run right after sees the value.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(keyId), value).commit();
	}

	static void setPref(int keyId, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(keyId), value).commit();
	}

	static String readFile(String name) throws Exception {
		// Reads from the app's private files directory, where openFileOutput writes.
		return new String(java.nio.file.Files.readAllBytes(app().getFileStreamPath(name).toPath()), "UTF-8");
	}

	static void writeFile(String name, String text) throws Exception {
		// Mode 0 is MODE_PRIVATE, which replaces any earlier content.
		FileOutputStream out = app().openFileOutput(name, 0);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The Launcher, the device in touch mode (as after a touch on the screen). */
	static Launcher launcher() {
		return launcherController().get();
	}

	static ActivityController<Launcher> launcherController() {
		// Touch mode is set before setup, so the activity starts as it would after a finger touch.
		new Instrumentation().setInTouchMode(true);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		idle();
		return controller;
	}

	static StartMenuListView openMenu(Launcher launcher) {
		launcher.findViewById(R.id.StartButton).performClick();
		idle();
		return (StartMenuListView) launcher.getRootLayout().getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String rowText(StartMenuListView menu, int position) {
		// Child views exist only for visible rows, so the adapter position is offset by the first
		// visible position.
		View row = menu.getChildAt(position - menu.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.TextViewAppName)).getText().toString();
	}

	/** Long press on (x, y) of the DragLayer: down, held past the long-press time. */
	static void longPress(View layer, int[] xy) {
		touch(layer, MotionEvent.ACTION_DOWN, xy);
		// Advancing the looper clock 1000 ms runs the long-press work posted on the down event. No
		// up event is sent, so the caller ends the press.
		idleFor(1000);
	}

	static void tapRow(StartMenuListView menu, int position) {
		// Passes the row view, its position and an id equal to the position, as the list would on
		// a tap.
		menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, position);
		idle();
	}

	/** (x, y) of the point (dx, dy) of v, in the coordinates of root. */
	static int[] at(View root, View v, int dx, int dy) {
		int[] r = new int[2];
		int[] p = new int[2];
		root.getLocationInWindow(r);
		v.getLocationInWindow(p);
		// Both locations are window coordinates, so their difference places v's corner within
		// root.
		return new int[] {p[0] - r[0] + dx, p[1] - r[1] + dy};
	}

	static void touch(View root, int action, int[] xy) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
		root.dispatchTouchEvent(ev);
		// Recycles the event, which obtain() hands out from a pool, once it has been dispatched.
		ev.recycle();
	}
}
