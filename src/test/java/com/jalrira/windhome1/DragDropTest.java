/*
 * Drives start menu drags through the launcher's DragLayer with touch events, then checks the rows
 * shown and the menu files written on close. The setup writes a root file holding Browser,
 * Settings and a Programs folder. The folder's file p1 holds an Inner folder, with file p2, and
 * Settings. The tests cover reordering by drop position, opening a folder by hovering over it,
 * drops into and out of submenus, a refused item, and the trash deleting folder files.
 */
package com.jalrira.windhome1;

import static com.jalrira.windhome1.TestApps.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Drag and drop in the start menu, and the trash. */
@RunWith(RobolectricTestRunner.class)
public class DragDropTest {
	private ActivityController<Launcher> mController;
	private Launcher mLauncher;
	private View mLayer;
	private StartMenuListView mMenu;

	@Before
	public void setUp() throws Exception {
		installDefaults();
		writeFile("start.dat", BROWSER_LINE + SETTINGS_LINE + "F:8:Programsp1\n");
		writeFile("p1", "F:5:Innerp2\n" + SETTINGS_LINE);
		writeFile("p2", BROWSER_LINE);
		mController = launcherController();
		mLauncher = mController.get();
		mLayer = mLauncher.findViewById(R.id.drag_layer);
		mMenu = openMenu(mLauncher);
	}

	/** (x, y) of the DragLayer at dy of the row's height, x on the row's icon. */
	private int[] onRow(StartMenuListView menu, int position, float dy) {
		View row = menu.getChildAt(position - menu.getFirstVisiblePosition());
		// x is 20 px in from the row's left; y is the given fraction of the row's height, so 0.1
		// is near its top and 0.9 near its bottom.
		return at(mLayer, row, 20, (int) (row.getHeight() * dy));
	}

	private void drag(int[] from, int[]... to) {
		longPress(mLayer, from);
		for(int[] xy : to){
			touch(mLayer, MotionEvent.ACTION_MOVE, xy);
			touch(mLayer, MotionEvent.ACTION_MOVE, xy);
		}
		touch(mLayer, MotionEvent.ACTION_UP, to[to.length - 1]);
		idle();
	}

	private StartMenuListView reopen() {
		mLauncher.closeStartMenu();
		return openMenu(mLauncher);
	}

	@Test
	public void dropOnAnotherRowsLowerQuarterMovesTheRowThere() throws Exception {
		// Browser, dropped on the lower part of Settings, lands below it; reopening reads the file
		// saved on close, which shows the new order was written.
		drag(onRow(mMenu, 0, 0.5f), onRow(mMenu, 1, 0.9f));
		assertEquals("Settings", rowText(mMenu, 0));
		assertEquals("Browser", rowText(mMenu, 1));
		mMenu = reopen();
		assertEquals("Settings", rowText(mMenu, 0));
		assertEquals("Browser", rowText(mMenu, 1));
		assertEquals("Programs", rowText(mMenu, 2));
	}

	@Test
	public void dropOnAnUpperQuarterPutsTheRowAbove() {
		// Programs, dropped on the top tenth of Browser, goes above it.
		drag(onRow(mMenu, 2, 0.5f), onRow(mMenu, 0, 0.1f));
		assertEquals("Programs", rowText(mMenu, 0));
		assertEquals("Browser", rowText(mMenu, 1));
	}

	@Test
	public void hoveringOverAFolderOpensItAndADropThereGoesToItsTop() throws Exception {
		int[] folder = onRow(mMenu, 2, 0.5f);
		longPress(mLayer, onRow(mMenu, 0, 0.5f));
		touch(mLayer, MotionEvent.ACTION_MOVE, folder);
		touch(mLayer, MotionEvent.ACTION_MOVE, folder);
		// After two moves over the folder only the root menu is in the root layout; after a 600 ms
		// wait, one more move opens the folder as a second child.
		assertEquals(1, mLauncher.getRootLayout().getChildCount());
		Thread.sleep(600);
		touch(mLayer, MotionEvent.ACTION_MOVE, folder);
		assertEquals(2, mLauncher.getRootLayout().getChildCount());
		touch(mLayer, MotionEvent.ACTION_UP, folder);
		idle();
		// The drop on the open folder takes Browser out of the root, which keeps 2 rows, and puts
		// it at the top of the folder. Closing writes p1 with Browser first and the root file
		// without it.
		assertEquals(2, mMenu.getCount());
		assertEquals("Browser", rowText((StartMenuListView) mLauncher.getRootLayout().getChildAt(1), 0));
		mLauncher.closeStartMenu();
		assertEquals(BROWSER_LINE + "F:5:Innerp2\n" + SETTINGS_LINE, readFile("p1"));
		assertEquals(SETTINGS_LINE + "F:8:Programsp1\n", readFile("start.dat"));
	}

	@Test
	public void aDropIntoAFolderIsKeptWhenTheHomeScreenIsRebuiltWithTheMenuOpen() throws Exception {
		drag(onRow(mMenu, 0, 0.5f), onRow(mMenu, 2, 0.5f));
		// recreate pauses the old activity, whose onPause closes and saves the menu, so the new
		// activity reads the moved row from the files.
		mController.recreate();
		mLauncher = mController.get();
		mMenu = openMenu(mLauncher);
		assertEquals(2, mMenu.getCount());
		tapRow(mMenu, 1);
		assertEquals("Browser", rowText((StartMenuListView) mLauncher.getRootLayout().getChildAt(1), 0));
		assertEquals(BROWSER_LINE + "F:5:Innerp2\n" + SETTINGS_LINE, readFile("p1"));
	}

	@Test
	public void aRowDraggedOutOfASubmenuMovesToTheRootMenu() throws Exception {
		tapRow(mMenu, 2);
		StartMenuListView programs = (StartMenuListView) mLauncher.getRootLayout().getChildAt(1);
		// Settings dragged from the Programs submenu to the top of the root: the root grows to 4
		// rows and p1 keeps only Inner.
		drag(onRow(programs, 1, 0.5f), onRow(mMenu, 0, 0.1f));
		assertEquals("Settings", rowText(mMenu, 0));
		assertEquals(4, mMenu.getCount());
		assertEquals("F:5:Innerp2\n", readFile("p1"));
		mLauncher.closeStartMenu();
		assertTrue(readFile("start.dat").startsWith(SETTINGS_LINE + BROWSER_LINE));
	}

	@Test
	public void aRefusedItemIsNotDroppedAndItsMessageShowsOncePerDrag() {
		// Stands in for the desktop as the source; its callback fails the test if any drop reports
		// success.
		DragSource desktop = new DragSource() {
			public void onDropCompleted(View target, boolean success) {
				assertFalse(success);
			}
			public void setDragger(DragController dragger) {
			}
		};
		// An item that is neither an application nor a folder, which the menu refuses with a
		// toast.
		ItemInfo shortcut = new ItemInfo();
		shortcut.id = 42;
		shortcut.itemType = 1;
		DragLayer layer = (DragLayer) mLayer;
		int[] row = onRow(mMenu, 1, 0.5f);
		for(int drag = 1; drag <= 2; drag++){
			// The down records the press point that startDrag turns into the touch offset; the
			// Start button serves as the dragged view.
			touch(layer, MotionEvent.ACTION_DOWN, row);
			layer.startDrag(mLauncher.findViewById(R.id.StartButton), desktop, shortcut, DragController.DRAG_ACTION_MOVE);
			touch(layer, MotionEvent.ACTION_MOVE, row);
			touch(layer, MotionEvent.ACTION_UP, row);
			// The second up arrives after the drag has ended, and DragLayer ignores it. The toast
			// count rising by exactly one per drag shows the message appears once per drag.
			touch(layer, MotionEvent.ACTION_UP, row);
			assertEquals(drag, ShadowToast.shownToastCount());
		}
		assertEquals(app().getString(R.string.shortcut_not_available_for_startmenu), ShadowToast.getTextOfLatestToast());
		assertEquals(3, mMenu.getCount());
	}

	@Test
	public void itemsDroppedOnTheTrashLeaveTheMenuWithTheirFolderFiles() {
		View trash = mLauncher.findViewById(R.id.delete_zone);
		// The trash stays hidden until a drag starts and hides again when it ends.
		assertEquals(View.GONE, trash.getVisibility());
		longPress(mLayer, onRow(mMenu, 0, 0.5f));
		assertEquals(View.VISIBLE, trash.getVisibility());
		idle();
		int[] onTrash = at(mLayer, trash, trash.getWidth() / 2, trash.getHeight() / 2);
		touch(mLayer, MotionEvent.ACTION_MOVE, onTrash);
		touch(mLayer, MotionEvent.ACTION_UP, onTrash);
		idle();
		assertEquals(View.GONE, trash.getVisibility());

		// Browser went to the trash first. Now Programs goes: the menu keeps only Settings, and
		// both p1 and the file of the Inner folder, p2, are deleted.
		drag(onRow(mMenu, 1, 0.5f), onTrash);
		assertEquals(1, mMenu.getCount());
		assertFalse(app().getFileStreamPath("p1").exists());
		assertFalse(app().getFileStreamPath("p2").exists());
		mMenu = reopen();
		assertEquals(1, mMenu.getCount());
		assertEquals("Settings", rowText(mMenu, 0));
	}
}
