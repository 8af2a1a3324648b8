/*
 * Robolectric tests drive the Launcher through its real views: the taskbar, the start menu that
 * the Start button opens, folder submenus, folder renaming, the recent-apps strip and the icon
 * cache. Tests seed state through TestApps helpers and then build a Launcher. The state is
 * installed activities in the shadow package manager, shared preferences, or start menu files in
 * the app's private files directory. Interaction goes through clicks and synthetic touches sent to
 * the drag layer. The main looper is idled after each one so that posted work runs before the
 * assertions.
 */
package com.jalrira.windhome1;

import static com.jalrira.windhome1.TestApps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen and the start menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
	@Test
	public void applicationIsLauncherApplication() {
		// Robolectric instantiates the application class that the manifest names, so this checks
		// the manifest's choice.
		assertTrue(app() instanceof LauncherApplication);
	}

	@Test
	public void homeScreenShowsTaskbarInSetOrientation() {
		// The preference is written before the activity is built, so the Launcher reads it during
		// setup.
		setPref(R.string.home_orientation_key, "landscape");
		Launcher launcher = launcher();
		View taskbar = launcher.findViewById(R.id.TaskButtonArea);
		assertEquals(View.VISIBLE, taskbar.getVisibility());
		// The task list sits directly inside the taskbar area, not further nested.
		assertEquals(taskbar, launcher.findViewById(R.id.TaskListView).getParent());
		assertEquals("Start", ((android.widget.Button) launcher.findViewById(R.id.StartButton)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
	}

	@Test
	public void startButtonOpensDefaultMenuAboveItAndClosingSaves() throws Exception {
		installDefaults();
		Launcher launcher = launcher();
		StartMenuListView menu = openMenu(launcher);
		// With no start.dat, the menu holds the two installed default apps and then a Programs
		// folder.
		assertEquals(3, menu.getCount());
		assertEquals("Browser", rowText(menu, 0));
		assertEquals("Settings", rowText(menu, 1));
		assertEquals("Programs", rowText(menu, 2));
		View start = launcher.findViewById(R.id.StartButton);
		// The menu's left edge lines up with the Start button and its bottom with the taskbar's
		// top. Its height is exactly rows times row height, so 3 rows give 3 *
		// getStartMenuItemHeight().
		assertEquals(start.getLeft(), menu.getLeft());
		assertEquals(launcher.findViewById(R.id.TaskButtonArea).getTop(), menu.getBottom());
		assertEquals(3 * launcher.getStartMenuItemHeight(), menu.getHeight());

		// A second click on Start closes the menu, removing it from the root layout, and closing
		// writes start.dat.
		start.performClick();
		idle();
		assertEquals(0, launcher.getRootLayout().getChildCount());
		// Each line is a type letter, the name's length, then the name: com.android.browser has 19
		// characters, hence A:19. startsWith is used because the folder's line goes on past its
		// name.
		assertTrue(readFile("start.dat").startsWith(BROWSER_LINE + SETTINGS_LINE + "F:8:Programs"));

		// The file is rewritten while the menu is closed, and the next opening shows the new
		// contents, so the menu is read again on each open.
		writeFile("start.dat", SETTINGS_LINE);
		menu = openMenu(launcher);
		assertEquals(1, menu.getCount());
		assertEquals("Settings", rowText(menu, 0));
	}

	@Test
	public void tappingAnAppStartsItAndClosesTheMenu() {
		installDefaults();
		Launcher launcher = launcher();
		tapRow(openMenu(launcher), 0);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		// The started intent names the exact activity component, not just the package.
		assertEquals(new ComponentName(BROWSER, "com.android.browser.BrowserActivity"), started.getComponent());
		assertEquals(0, launcher.getRootLayout().getChildCount());
	}

	@Test
	public void anAppThatCannotStartShowsAToast() {
		installDefaults();
		// checkActivities makes startActivity throw ActivityNotFoundException when nothing
		// resolves the intent; Robolectric otherwise lets unresolved starts through.
		shadowOf(app()).checkActivities(true);
		Launcher launcher = launcher();
		StartMenuListView menu = openMenu(launcher);
		// The package is removed after the menu is built, so the row still exists but its activity
		// no longer resolves.
		shadowOf(app().getPackageManager()).removePackage(BROWSER);
		tapRow(menu, 0);
		assertEquals(app().getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foldersOpenAndCloseAndBackClosesTheTopmostMenu() throws Exception {
		installDefaults();
		// A folder line names, after the folder's name, the file that holds its contents. Here
		// Programs is read from p1, and its Inner folder is read from p2.
		writeFile("start.dat", "F:8:Programsp1\n");
		writeFile("p1", SETTINGS_LINE + "F:5:Innerp2\n");
		writeFile("p2", BROWSER_LINE);
		Launcher launcher = launcher();
		ViewGroup root = launcher.getRootLayout();
		StartMenuListView menu = openMenu(launcher);
		tapRow(menu, 0);
		// Tapping a folder adds its contents as a second menu view in the root layout, placed to
		// the right of the parent menu.
		assertEquals(2, root.getChildCount());
		StartMenuListView programs = (StartMenuListView) root.getChildAt(1);
		assertEquals("Settings", rowText(programs, 0));
		assertTrue(programs.getLeft() > menu.getLeft());
		// Tapping the same folder row again closes the submenu it opened.
		tapRow(menu, 0);
		assertEquals(1, root.getChildCount());

		tapRow(menu, 0);
		// Row 1 of p1 is the Inner folder, so three menus are now stacked.
		tapRow((StartMenuListView) root.getChildAt(1), 1);
		assertEquals(3, root.getChildCount());
		assertEquals("Browser", rowText((StartMenuListView) root.getChildAt(2), 0));
		// Each back press closes only the topmost menu. Closing the last one does not finish the
		// activity.
		launcher.onBackPressed();
		assertEquals(2, root.getChildCount());
		launcher.onBackPressed();
		assertEquals(1, root.getChildCount());
		launcher.onBackPressed();
		assertEquals(0, root.getChildCount());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void longPressOnAFolderNameRenamesItAndTheNameIsSaved() throws Exception {
		// No default apps are installed; the menu comes only from this file.
		writeFile("start.dat", "F:8:Programsp1\n");
		Launcher launcher = launcher();
		StartMenuListView menu = openMenu(launcher);
		// The new name holds a colon. It is saved below as F:7:My:Apps followed by p1, where the 7
		// counts the colon too.
		renameRow(launcher, menu, "My:Apps");
		assertEquals("My:Apps", rowText(menu, 0));

		// An empty name is not applied, and the folder keeps its previous name.
		renameRow(launcher, menu, "");
		assertEquals("My:Apps", rowText(menu, 0));

		// Closing the menu writes start.dat. Reopening reads the renamed folder back from it.
		launcher.closeStartMenu();
		assertEquals("F:7:My:Appsp1\n", readFile("start.dat"));
		assertEquals("My:Apps", rowText(openMenu(launcher), 0));
	}

	/**
	 * Long-presses the first row's name through the drag layer, then fills in and confirms the
	 * rename dialog. The point is 2 pixels in from the text's left edge at half its height,
	 * converted into drag-layer coordinates because the layer receives the dispatched touches.
	 */
	private static void renameRow(Launcher launcher, StartMenuListView menu, String name) {
		View layer = launcher.findViewById(R.id.drag_layer);
		View text = menu.getChildAt(0).findViewById(R.id.TextViewAppName);
		int[] xy = at(layer, text, 2, text.getHeight() / 2);
		longPress(layer, xy);
		// The up event ends the press, and the dialog is looked up only after idling.
		touch(layer, MotionEvent.ACTION_UP, xy);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) dialog.findViewById(R.id.folder_name);
		assertEquals("folder name is offered", rowText(menu, 0), input.getText().toString());
		input.setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void insertMarkIsUpperMiddleOrLowerQuarterOfARow() {
		// A row spanning y 100 to 140, 40 high, has 10-pixel quarters. So 109 is upper, 110
		// through 130 are middle, and 131 is lower, which tests both boundaries from each side.
		assertEquals(StartMenuListView.INSERT_MARK_UPPER, StartMenuListView.checkInsertMarkPos(100, 140, 40, 109));
		assertEquals(StartMenuListView.INSERT_MARK_MIDDLE, StartMenuListView.checkInsertMarkPos(100, 140, 40, 110));
		assertEquals(StartMenuListView.INSERT_MARK_MIDDLE, StartMenuListView.checkInsertMarkPos(100, 140, 40, 130));
		assertEquals(StartMenuListView.INSERT_MARK_LOWER, StartMenuListView.checkInsertMarkPos(100, 140, 40, 131));
	}

	@Test
	public void onlyAppsAndFoldersAreAcceptedInTheMenu() {
		Context context = app();
		// Each pair is an item type and the message checkAcceptableItem must return for it. Types
		// 1000 to 1002 share the widget message, and 5 gets the unknown-object message.
		int[][] refused = {{1, R.string.shortcut_not_available_for_startmenu},
				{3, R.string.livefolder_not_available_for_startmenu},
				{4, R.string.widget_not_available_for_startmenu},
				{1000, R.string.widget_not_available_for_startmenu},
				{1001, R.string.widget_not_available_for_startmenu},
				{1002, R.string.widget_not_available_for_startmenu},
				{5, R.string.unknown_object_not_available_for_startmenu}};
		for(int[] r : refused){
			ItemInfo item = new ItemInfo();
			item.itemType = r[0];
			assertEquals(context.getString(r[1]), StartMenuMisc.checkAcceptableItem(item, context));
		}
		// A null result means accepted.
		assertNull(StartMenuMisc.checkAcceptableItem(new ApplicationInfo(), context));
		assertNull(StartMenuMisc.checkAcceptableItem(new FolderInfo(), context));
	}

	/**
	 * Builds a recent-task entry whose base intent names the component; strip passes -1 as the id
	 * of the app it treats as not running.
	 */
	private static ActivityManager.RecentTaskInfo task(ComponentName component, int id) {
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
		task.id = id;
		return task;
	}

	/** Sets the recent tasks (not running A, running B, running home) and waits for the strip. */
	private static List<View> strip(boolean runningFirst) throws Exception {
		ComponentName a = install("com.example.a", "com.example.a.Main", "Alpha", Intent.CATEGORY_LAUNCHER);
		ComponentName b = install("com.example.b", "com.example.b.Main", "Beta", Intent.CATEGORY_LAUNCHER);
		// The Launcher's own component is a home app in the recent list, which the strip must
		// leave out.
		ComponentName home = new ComponentName(app(), Launcher.class);
		setPref(R.string.taskbar_sort_running_app_first_key, runningFirst);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setRecentTasks(Arrays.asList(task(a, -1), task(b, 5), task(home, 7)));
		Launcher launcher = launcher();
		ViewGroup strip = (ViewGroup) launcher.findViewById(R.id.TaskListView);
		// The strip fills in after setup, so this polls up to 200 times, 10 ms apart (about 2
		// seconds), idling the looper each time.
		for(int i = 0; i < 200 && strip.getChildCount() == 0; i++){
			Thread.sleep(10);
			idle();
		}
		// The icons are children of the strip's first child, not of the strip itself.
		ViewGroup icons = (ViewGroup) strip.getChildAt(0);
		List<View> list = new ArrayList<View>();
		for(int i = 0; i < icons.getChildCount(); i++){
			list.add(icons.getChildAt(i));
		}
		return list;
	}

	/**
	 * Reads an icon's label, which a long click shows as a toast.
	 */
	private static String label(View icon) {
		icon.performLongClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean checkMarked(View icon) {
		// Draws the icon and compares the pixel 2 in from its bottom-right corner with a fixed
		// colour that marks a running app.
		Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		icon.draw(new Canvas(bitmap));
		return bitmap.getPixel(icon.getWidth() - 2, icon.getHeight() - 2) == 0xff00c853;
	}

	@Test
	public void stripShowsRecentAppsWithoutHomeAppsInRecentOrder() throws Exception {
		List<View> icons = strip(false);
		// Home is dropped, leaving Alpha then Beta in recent order. Only Beta, which has a task
		// id, is marked.
		assertEquals(2, icons.size());
		assertFalse(checkMarked(icons.get(0)));
		assertTrue(checkMarked(icons.get(1)));

		icons.get(1).performClick();
		assertEquals("com.example.b", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
		assertEquals("Alpha", label(icons.get(0)));
	}

	@Test
	public void stripPutsRunningAppsFirstWhenSet() throws Exception {
		List<View> icons = strip(true);
		// With the preference on, running Beta moves ahead of Alpha.
		assertEquals("Beta", label(icons.get(0)));
		assertEquals("Alpha", label(icons.get(1)));
	}

	@Test
	public void stripAppThatCannotStartShowsAToast() throws Exception {
		List<View> icons = strip(false);
		shadowOf(app()).checkActivities(true);
		// Removing A's package after the strip is built makes its start fail. The strip's message
		// differs from the start menu's.
		shadowOf(app().getPackageManager()).removePackage("com.example.a");
		icons.get(0).performClick();
		assertEquals(app().getString(R.string.can_t_start_application), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iconCacheIsWrittenOnceSetAndMissesGiveNull() {
		installDefaults();
		ComponentName browser = new ComponentName(BROWSER, "com.android.browser.BrowserActivity");
		// By default the icon is still loaded but not cached.
		assertNotNull(Launcher.infoFromApplicationIntent(app(), browser).icon);
		assertNull(Launcher.loadAppIconCache(app(), BROWSER, "Browser"));

		// With caching on, loading the app info also stores its icon under package and label. A
		// lookup under another label therefore misses.
		setPref(R.string.use_icon_cache_key, true);
		assertNotNull(Launcher.infoFromApplicationIntent(app(), browser).icon);
		assertNotNull(Launcher.loadAppIconCache(app(), BROWSER, "Browser"));
		assertNull(Launcher.loadAppIconCache(app(), BROWSER, "Other"));
		// A component that does not resolve gives null instead of info.
		assertNull(Launcher.infoFromApplicationIntent(app(), new ComponentName("no.such", "no.such.App")));
	}
}
