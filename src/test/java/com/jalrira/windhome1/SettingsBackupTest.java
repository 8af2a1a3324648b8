/*
 * Tests the options menu's backup, restore and settings items, the settings screen and its static
 * getters, the start menu's row tint, the taskbar's auto-hide delay, and SDCardAccess's
 * storage-state messages. Menu items are chosen by matching their titles against string resources.
 * Backup and restore results are seen through the toast they post; toast() polls for it and then
 * clears it, so the next call sees only its own message. Backups sit in a fixed folder under
 * external storage, and the storage state is set through ShadowEnvironment where a step needs it.
 */
package com.jalrira.windhome1;

import static com.jalrira.windhome1.TestApps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalrira.checksdlib.SDCardAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The options menu, settings, backup and restore, the taskbar's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
	/**
	 * Builds the options menu into a RoboMenu and selects every item whose title equals the given
	 * string. If none matches, nothing is selected and no error is raised.
	 */
	private static void select(Launcher launcher, int titleId) {
		RoboMenu menu = new RoboMenu(launcher);
		launcher.onCreateOptionsMenu(menu);
		for(int i = 0; i < menu.size(); i++){
			MenuItem item = menu.getItem(i);
			if(item.getTitle().toString().equals(launcher.getString(titleId))){
				launcher.onOptionsItemSelected(item);
			}
		}
		idle();
	}

	/** Waits for the background task's toast. */
	private static String toast() throws Exception {
		// Polls up to 300 times, 10 ms apart (about 3 seconds), idling the main looper so the
		// result of the work reaches the UI.
		for(int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++){
			Thread.sleep(10);
			idle();
		}
		String text = ShadowToast.getTextOfLatestToast();
		// Clearing the toasts makes the next call wait for a new one instead of returning this
		// one.
		ShadowToast.reset();
		return text;
	}

	private static File backupFolder() {
		return new File(Environment.getExternalStorageDirectory(), "windhome/backup");
	}

	/**
	 * Returns the entry names sorted, so comparisons do not depend on the order they were written.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipFile file = new ZipFile(zip);
		for(ZipEntry entry : Collections.list(file.entries())){
			names.add(entry.getName());
		}
		file.close();
		Collections.sort(names);
		return names;
	}

	@Test
	public void backupZipsTheMenuFilesButNotThePreferences() throws Exception {
		writeFile("start.dat", "F:8:Programsp1\n");
		writeFile("p1", SETTINGS_LINE);
		// A preferences-named file sits beside the menu files to show that it stays out of the
		// backup.
		writeFile("x.preferences", "keep");
		Launcher launcher = launcher();
		select(launcher, R.string.menu_wind_home_backup);
		// Before storage is set to mounted, backup reports the card as removed.
		assertEquals(app().getString(R.string.SDCardRemoved), toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		select(launcher, R.string.menu_wind_home_backup);
		assertEquals(app().getString(R.string.backup_complete), toast());
		File[] backups = backupFolder().listFiles();
		assertEquals(1, backups.length);
		// The name is the fixed prefix, then digits, dashes and dots, then .whb.
		assertTrue(backups[0].getName().matches("WindHomeBackup[-0-9.]+\\.whb"));
		assertEquals(java.util.Arrays.asList("p1", "start.dat"), entries(backups[0]));

		// With start.dat gone there is nothing to back up, even though p1 still exists.
		app().deleteFile("start.dat");
		select(launcher, R.string.menu_wind_home_backup);
		assertEquals(app().getString(R.string.no_file_to_backup), toast());
	}

	/**
	 * Each entry holds BROWSER_LINE, so an entry restored as start.dat yields a menu with one
	 * Browser row.
	 */
	private static void writeZip(File file, String... entries) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for(String entry : entries){
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(BROWSER_LINE.getBytes("UTF-8"));
		}
		zip.close();
	}

	/** Picks the file from the restore picker, which must list only the .whb files. */
	private static String restore(Launcher launcher, String name, String... listed) throws Exception {
		select(launcher, R.string.menu_wind_home_restore);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) shadowOf(dialog).getView();
		List<String> rows = new ArrayList<String>();
		for(int i = 0; i < list.getCount(); i++){
			rows.add((String) list.getItemAtPosition(i));
		}
		// The click uses the position in the dialog's own order, so the sort happens only
		// afterwards, for comparing against the expected names.
		list.performItemClick(null, rows.indexOf(name), 0);
		Collections.sort(rows);
		assertEquals(java.util.Arrays.asList(listed), rows);
		return toast();
	}

	@Test
	public void restoreReplacesTheMenuFilesAndReportsBadFiles() throws Exception {
		// Default apps are installed so the restored Browser row resolves.
		installDefaults();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeFile("start.dat", SETTINGS_LINE);
		Launcher launcher = launcher();
		select(launcher, R.string.menu_wind_home_restore);
		// With no backup folder yet, restore reports that no backup exists.
		assertEquals(app().getString(R.string.no_backup_file), toast());

		backupFolder().mkdirs();
		// The files cover each outcome. good holds start.dat, invalid holds only another name,
		// broken is empty and so is not a zip, and nested adds an entry in a subfolder. notes.txt
		// checks the picker's .whb filter.
		writeZip(new File(backupFolder(), "good.whb"), "start.dat");
		writeZip(new File(backupFolder(), "invalid.whb"), "other.dat");
		new FileOutputStream(new File(backupFolder(), "broken.whb")).close();
		writeZip(new File(backupFolder(), "nested.whb"), "start.dat", "missing/p1");
		new FileOutputStream(new File(backupFolder(), "notes.txt")).close();
		String[] listed = {"broken.whb", "good.whb", "invalid.whb", "nested.whb"};
		assertEquals(app().getString(R.string.invalid_backup_file), restore(launcher, "invalid.whb", listed));
		assertEquals(app().getString(R.string.broken_backup_file), restore(launcher, "broken.whb", listed));
		// Neither the invalid nor the broken file changed start.dat.
		assertEquals(SETTINGS_LINE, readFile("start.dat"));
		assertEquals(app().getString(R.string.restore_aborted), restore(launcher, "nested.whb", listed));

		// The good backup replaces start.dat, so the menu shows Browser instead of Settings.
		assertEquals(app().getString(R.string.restore_complete), restore(launcher, "good.whb", listed));
		StartMenuListView menu = openMenu(launcher);
		assertEquals(1, menu.getCount());
		assertEquals("Browser", rowText(menu, 0));
	}

	@Test
	public void settingsOpenFromTheMenuWithEveryPreference() {
		Launcher launcher = launcher();
		select(launcher, R.string.menu_wind_home_settings);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WindHomeSettingActivity.class.getName(), intent.getComponent().getClassName());

		// The started intent is used to build the settings activity, so its preferences can be
		// inspected.
		WindHomeSettingActivity settings = Robolectric.buildActivity(WindHomeSettingActivity.class, intent).setup().get();
		int[] keys = {R.string.home_orientation_key, R.string.desktop_icon_num_key, R.string.desk_top_icon_show_name_key,
				R.string.home_screen_num_key, R.string.home_screen_overshoot_key, R.string.over_scroll_color_key,
				R.string.taskbar_disappear_portrait_key, R.string.taskbar_disappear_landscape_key,
				R.string.taskbar_sort_running_app_first_key, R.string.start_list_color_key, R.string.use_icon_cache_key};
		for(int key : keys){
			// The key's string is the assert message, naming any missing preference.
			assertNotNull(settings.getString(key), settings.findPreference(settings.getString(key)));
		}
		Preference icons = settings.findPreference(settings.getString(R.string.desktop_icon_num_key));
		// Calling the change listeners directly shows that each one accepts the value and toasts
		// its summary.
		assertTrue(icons.getOnPreferenceChangeListener().onPreferenceChange(icons, "5x5"));
		assertEquals(settings.getString(R.string.desktop_icon_num_summary), ShadowToast.getTextOfLatestToast());
		Preference screens = settings.findPreference(settings.getString(R.string.home_screen_num_key));
		// Reset so this check cannot see the first listener's toast.
		ShadowToast.reset();
		assertTrue(screens.getOnPreferenceChangeListener().onPreferenceChange(screens, "5"));
		assertEquals(settings.getString(R.string.home_screen_num_summary), ShadowToast.getTextOfLatestToast());
	}

	/** Each value the settings screen offers, read back by its getter. */
	@Test
	public void gettersReadTheOfferedValuesDefaultsAndFallBacks() {
		Context c = app();
		// With nothing stored, each getter returns its default.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, WindHomeSettingActivity.getScreenOrientation(c));
		assertEquals(-1, WindHomeSettingActivity.getTaskbarDisappearTimePort(c));
		assertEquals(-1, WindHomeSettingActivity.getTaskbarDisappearTimeLand(c));
		assertEquals(4, WindHomeSettingActivity.getDesktopColumns(c));
		assertEquals(4, WindHomeSettingActivity.getDesktopRows(c));
		assertEquals(3, WindHomeSettingActivity.getHomeScreenNum(c));
		assertEquals(1.3f, WindHomeSettingActivity.getScreenOvershoot(c), 0f);
		assertEquals(R.drawable.overscroll_glow_c, WindHomeSettingActivity.getOverScrollGlowResID(c));
		assertEquals(0, WindHomeSettingActivity.getStartMenuBackgroundEvenColor(c));
		assertTrue(WindHomeSettingActivity.getShowDesktopIconTitle(c));
		assertFalse(WindHomeSettingActivity.getUseIconCache(c));
		assertFalse(WindHomeSettingActivity.isShowRunningApps1st(c));

		// Each offered entry value is set and read back in array order. The expected arrays follow
		// that order.
		String[] orientations = c.getResources().getStringArray(R.array.list_home_orientation_entryvalues);
		int[] orientation = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
		for(int i = 0; i < orientation.length; i++){
			setPref(R.string.home_orientation_key, orientations[i]);
			assertEquals(orientation[i], WindHomeSettingActivity.getScreenOrientation(c));
		}
		String[] delays = c.getResources().getStringArray(R.array.list_taskbar_disappear_entryvalues);
		long[] delay = {-1, 2000, 5000, 10000};
		for(int i = 0; i < delay.length; i++){
			setPref(R.string.taskbar_disappear_landscape_key, delays[i]);
			assertEquals(delay[i], WindHomeSettingActivity.getTaskbarDisappearTimeLand(c));
		}
		String[] colors = c.getResources().getStringArray(R.array.start_list_color_entryvalues);
		int[] color = {0, 0xff0000, 0x00ff00, 0x0000ff, 0x00ffff, 0xff00ff, 0xffff00, 0xffffff};
		for(int i = 0; i < color.length; i++){
			setPref(R.string.start_list_color_key, colors[i]);
			assertEquals(color[i], WindHomeSettingActivity.getStartMenuBackgroundOddColor(c));
			// The even colour is the odd colour with alpha 0x20 added: 0x0000ff gives 0x200000ff.
			// The first entry's colour 0 leaves both at 0.
			assertEquals(i == 0 ? 0 : 0x20000000 | color[i], WindHomeSettingActivity.getStartMenuBackgroundEvenColor(c));
		}
		String[] glows = c.getResources().getStringArray(R.array.over_scroll_color_entryvalues);
		int[] glow = {R.drawable.overscroll_glow_r, R.drawable.overscroll_glow_g, R.drawable.overscroll_glow_b,
				R.drawable.overscroll_glow_c, R.drawable.overscroll_glow_m, R.drawable.overscroll_glow_y};
		for(int i = 0; i < glow.length; i++){
			setPref(R.string.over_scroll_color_key, glows[i]);
			assertEquals(glow[i], WindHomeSettingActivity.getOverScrollGlowResID(c));
		}
		// The edge drawable is read after the glow was last set to the array's final entry.
		assertEquals(R.drawable.overscroll_edge_y, WindHomeSettingActivity.getOverScrollEdgeResID(c));
		// Entry 7 reads back as 4 columns and 6 rows.
		setPref(R.string.desktop_icon_num_key, c.getResources().getStringArray(R.array.list_desktop_icon_num_entryvalues)[7]);
		assertEquals(4, WindHomeSettingActivity.getDesktopColumns(c));
		assertEquals(6, WindHomeSettingActivity.getDesktopRows(c));
		// Entry 2 gives 7 screens, and entry 0 of the overshoot values gives 0.
		setPref(R.string.home_screen_num_key, c.getResources().getStringArray(R.array.list_home_scren_num_entryvalues)[2]);
		assertEquals(7, WindHomeSettingActivity.getHomeScreenNum(c));
		setPref(R.string.home_screen_overshoot_key, c.getResources().getStringArray(R.array.list_home_screen_overshoot_entryvalues)[0]);
		assertEquals(0f, WindHomeSettingActivity.getScreenOvershoot(c), 0f);

		// Every string preference is set to an unparsable value to show each getter's fallback.
		// The fallback is not always the default: orientation falls to portrait and overshoot to
		// 0, not unspecified and 1.3.
		for(int key : new int[] {R.string.home_orientation_key, R.string.taskbar_disappear_landscape_key,
				R.string.start_list_color_key, R.string.over_scroll_color_key, R.string.desktop_icon_num_key,
				R.string.home_screen_num_key, R.string.home_screen_overshoot_key}){
			setPref(key, "bad");
		}
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, WindHomeSettingActivity.getScreenOrientation(c));
		assertEquals(-1, WindHomeSettingActivity.getTaskbarDisappearTimeLand(c));
		assertEquals(0, WindHomeSettingActivity.getStartMenuBackgroundEvenColor(c));
		assertEquals(R.drawable.overscroll_glow_c, WindHomeSettingActivity.getOverScrollGlowResID(c));
		assertEquals(4, WindHomeSettingActivity.getDesktopRows(c));
		assertEquals(3, WindHomeSettingActivity.getHomeScreenNum(c));
		assertEquals(0f, WindHomeSettingActivity.getScreenOvershoot(c), 0f);
		// A malformed column count falls back to 4 columns.
		setPref(R.string.desktop_icon_num_key, "ax5");
		assertEquals(4, WindHomeSettingActivity.getDesktopColumns(c));
	}

	@Test
	public void startMenuEvenRowsCarryTheSetColoursTint() {
		installDefaults();
		setPref(R.string.start_list_color_key, "1");
		StartMenuListView menu = openMenu(launcher());
		// Value "1" tints the first row 0x20ff0000, while the second row's background has alpha 0,
		// so rows alternate.
		assertEquals(0x20ff0000, ((ColorDrawable) menu.getChildAt(0).getBackground()).getColor());
		assertEquals(0, Color.alpha(((ColorDrawable) menu.getChildAt(1).getBackground()).getColor()));
	}

	@Test
	public void taskbarHidesAfterTheSetDelayAndShowsOnATouch() throws Exception {
		// The portrait delay is the one that applies here, as the next test confirms by contrast.
		setPref(R.string.taskbar_disappear_portrait_key, "2000");
		Launcher launcher = launcher();
		View taskbar = launcher.findViewById(R.id.TaskButtonArea);
		Thread.sleep(1000);
		idle();
		// At about 1000 ms the taskbar is still shown, and by 2300 ms, past the 2000 ms delay, it
		// is gone.
		assertEquals(View.VISIBLE, taskbar.getVisibility());
		Thread.sleep(1300);
		idle();
		assertEquals(View.GONE, taskbar.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A touch down on the activity shows the taskbar again at once, with no idling needed.
		launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, taskbar.getVisibility());
	}

	@Test
	public void taskbarSetNeverToHideStays() throws Exception {
		// The portrait value -1 means never hide. The 2000 ms landscape value does not apply.
		setPref(R.string.taskbar_disappear_portrait_key, "-1");
		setPref(R.string.taskbar_disappear_landscape_key, "2000");
		Launcher launcher = launcher();
		Thread.sleep(2300);
		idle();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.TaskButtonArea).getVisibility());
	}

	@Test
	public void sdCardStatesGiveTheirMessages() {
		// The states and messages are parallel arrays; "odd" is outside the known constants and
		// maps to the unknown-error message.
		String[] states = {Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_REMOVED, Environment.MEDIA_SHARED,
				Environment.MEDIA_BAD_REMOVAL, Environment.MEDIA_CHECKING, Environment.MEDIA_NOFS,
				Environment.MEDIA_UNMOUNTABLE, Environment.MEDIA_UNMOUNTED, "odd"};
		int[] messages = {R.string.SDCardReadOnly, R.string.SDCardRemoved, R.string.SDCardShared,
				R.string.SDCardBadRemoval, R.string.SDCardChecking, R.string.SDCardNOFS,
				R.string.SDCardUnMountable, R.string.SDCardUnMounted, R.string.SDCardUnknownError};
		for(int i = 0; i < states.length; i++){
			ShadowEnvironment.setExternalStorageState(states[i]);
			// The state is the assert message, so a failure names it.
			assertEquals(states[i], messages[i], SDCardAccess.checkSDCard(app()));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(SDCardAccess.NO_ERROR, SDCardAccess.checkSDCard(app()));
	}
}
