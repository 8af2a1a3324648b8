/*
 * Tests the home switcher under Robolectric. start installs two home apps besides this one, makes
 * the second the preferred home, grants or denies the permission to set preferred apps and waits
 * until the list shows three rows. The tests check the rows and the default mark, and that
 * resuming twice during loading lists each app once. They also check that tapping the default home
 * starts it while another home asks first. The last two check what the clear button does with and
 * without the permission.
 */
package com.jalrira.windhome1;

import static com.jalrira.windhome1.TestApps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home switcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeSwitcherTest {
	/**
	 * Granting or denying this permission decides whether the clear button clears the preferred
	 * home or opens the app's settings screen.
	 */
	private static final String SET_PREFERRED = android.Manifest.permission.SET_PREFERRED_APPLICATIONS;

	private ComponentName mSecond;
	private ActivityController<HomeSwitcherActivity> mController;

	/** This app and two other home apps, the second one the preferred home. */
	private HomeSwitcherActivity start(boolean canClear) throws Exception {
		if(canClear){
			shadowOf(app()).grantPermissions(SET_PREFERRED);
		} else {
			shadowOf(app()).denyPermissions(SET_PREFERRED);
		}
		PackageManager pm = app().getPackageManager();
		ComponentName first = install("com.example.first", "com.example.first.Home", "First", Intent.CATEGORY_HOME);
		mSecond = install("com.example.second", "com.example.second.Home", "Second", Intent.CATEGORY_HOME);
		for(ComponentName c : new ComponentName[] {first, mSecond}){
			// Each installed home gets a solid color icon, so its row has a drawable to show.
			shadowOf(pm).setApplicationIcon(c.getPackageName(), new ColorDrawable(0xff00ff00));
		}
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		// The second home becomes the preferred one of the two for the main home intent.
		pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[] {first, mSecond}, mSecond);
		mController = Robolectric.buildActivity(HomeSwitcherActivity.class).setup();
		HomeSwitcherActivity activity = mController.get();
		// Three rows: the two installed homes and this app.
		waitForList(activity, 3);
		return activity;
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.homeAppList);
	}

	private static void waitForList(Activity activity, int count) throws Exception {
		// Polls up to 300 times, 10 ms apart (about 3 seconds), running pending main thread work
		// each time, because the list fills asynchronously; the assertion then reports the count
		// actually reached.
		for(int i = 0; i < 300 && list(activity).getChildCount() != count; i++){
			Thread.sleep(10);
			idle();
		}
		assertEquals(count, list(activity).getChildCount());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int row(Activity activity, String pkg) {
		ListView list = list(activity);
		for(int i = 0; i < list.getChildCount(); i++){
			if(text(list.getChildAt(i), R.id.textPackageName).equals(pkg)){
				return i;
			}
		}
		return -1;
	}

	private static void tap(Activity activity, String pkg) {
		int i = row(activity, pkg);
		// Clicks the row's view, passing its index as both position and id.
		list(activity).performItemClick(list(activity).getChildAt(i), i, i);
		idle();
	}

	@Test
	public void listsHomeAppsWithThePreferredOneMarkedAndOnTop() throws Exception {
		HomeSwitcherActivity activity = start(true);
		ListView list = list(activity);
		List<String> names = new ArrayList<String>();
		for(int i = 0; i < list.getChildCount(); i++){
			View v = list.getChildAt(i);
			names.add(text(v, R.id.textAppName) + "/" + text(v, R.id.textPackageName));
			assertNotNull(((ImageView) v.findViewById(R.id.image_home_icon)).getDrawable());
			boolean preferred = text(v, R.id.textPackageName).equals("com.example.second");
			assertEquals(preferred ? View.VISIBLE : View.INVISIBLE, v.findViewById(R.id.image_default_app_check).getVisibility());
		}
		assertTrue(names.toString(), names.contains("First/com.example.first"));
		assertTrue(names.contains("Second/com.example.second"));
		assertTrue(names.contains("WindHome/com.jalrira.windhome1"));
		assertEquals("Second", text(activity.getWindow().getDecorView(), R.id.textDefaultName));
		assertTrue(activity.findViewById(R.id.buttonClearDeaault).isEnabled());
		assertEquals(activity.getString(R.string.clear_default_button), text(activity.getWindow().getDecorView(), R.id.buttonClearDeaault));
	}

	@Test
	public void resumingTwiceBeforeTheLoadsEndListsEachHomeAppOnce() throws Exception {
		HomeSwitcherActivity activity = start(true);
		List<Runnable> loads = new ArrayList<Runnable>();
		// Each AsyncTask body is queued in loads instead of being run, so both resumes start their
		// load before either one ends.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		mController.pause().resume().pause().resume();
		for(Runnable load : loads){
			load.run();
		}
		idle();
		// Two queued loads show that each resume started one. The adapter still holds three
		// entries, not six, and the loading dialog is closed.
		assertEquals(2, loads.size());
		assertEquals(3, list(activity).getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theDefaultStartsAtOnceAnotherAsksFirst() throws Exception {
		HomeSwitcherActivity activity = start(true);
		tap(activity, "com.example.second");
		// Tapping the preferred home starts it directly.
		assertEquals(mSecond, shadowOf(activity).getNextStartedActivity().getComponent());

		tap(activity, "com.example.first");
		// Another home starts nothing until its dialog is confirmed; the negative button starts
		// nothing either.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ask_launch_home_app), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		tap(activity, "com.example.first");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("com.example.first", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void clearWithThePermissionClearsThePreferredHome() throws Exception {
		HomeSwitcherActivity activity = start(true);
		Dialog loading = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.buttonClearDeaault).performClick();
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		List<ComponentName> names = new ArrayList<ComponentName>();
		// After the clear, the second package holds no preferred activities.
		assertEquals(0, activity.getPackageManager().getPreferredActivities(filters, names, "com.example.second"));
		// A new dialog being shown is the sign that the list reloads after the clear.
		assertNotSame("the list reloads", loading, ShadowDialog.getLatestDialog());
		waitForList(activity, 3);
	}

	@Test
	public void clearWithoutThePermissionOpensTheAppsDetailsOrSaysItCannot() throws Exception {
		HomeSwitcherActivity activity = start(false);
		View clear = activity.findViewById(R.id.buttonClearDeaault);
		assertEquals(activity.getString(R.string.setting_default_button), ((TextView) clear).getText().toString());
		clear.performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		// Without the permission the button is labelled as a settings button and opens the
		// installed app details screen for the preferred home's package.
		assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
		assertEquals(Uri.fromParts("package", "com.example.second", null), details.getData());

		// With activity checking on, the shadow refuses to start activities that nothing resolves,
		// so the second click cannot open the details screen and a toast says it does not work.
		shadowOf(app()).checkActivities(true);
		clear.performClick();
		assertEquals(activity.getString(R.string.not_work_on_this_machine), ShadowToast.getTextOfLatestToast());
	}
}
