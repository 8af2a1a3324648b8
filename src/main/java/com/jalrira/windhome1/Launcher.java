/*
 * Hosts the home screen. onCreate wires the running-task view, a taskbar that fades out after a
 * delay read from the settings, the Start button and the trash, which listens to the DragLayer for
 * the whole life of the activity. The Start button toggles a root StartMenuListView, which sits in
 * the root layout and listens for drags only while it is open. Closing it closes its submenus,
 * saves it, unregisters it and removes it; onPause, the options menu and Back all use that path.
 * Static helpers build start menu items for installed activities and keep their icons in a PNG
 * cache.
 */
package com.jalrira.windhome1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;

/**
 * The home activity: a taskbar with the Start button and the recent apps, the start menu above it
 * and the trash for dragged items.
 */
public class Launcher extends Activity implements StartMenuParentInfo {
	private static final String LOG_TAG = "Launcher";
	/** スタートメニューの1行の高さ(dip)、start_list.xml と同じ */
	private static final int START_MENU_ITEM_HEIGHT = 48;
	/**
	 * Option menu ids, consecutive from Menu.FIRST.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_BACKUP = MENU_SETTINGS + 1;
	private static final int MENU_RESTORE = MENU_BACKUP + 1;

	private DragLayer mDragLayer;
	private AbsoluteLayout mRootLayout;
	private AutoInvisibleLinearLayout mTaskbar;
	private View mStartButton;
	private RunningTaskView mRunningTaskView;
	private StartMenuListView mStartMenu = null;
	/**
	 * Shared with the taskbar for its hide delay; cancelled in onDestroy, so its thread does not
	 * outlive the activity.
	 */
	private final Timer mTimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(WindHomeSettingActivity.getScreenOrientation(this));
		setContentView(R.layout.launcher);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mRootLayout = (AbsoluteLayout) findViewById(R.id.RootLayout);
		mRunningTaskView = (RunningTaskView) findViewById(R.id.TaskListView);
		mRunningTaskView.setLauncher(this);

		mTaskbar = (AutoInvisibleLinearLayout) findViewById(R.id.TaskButtonArea);
		mTaskbar.setFadeinAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_fast));
		mTaskbar.setFadeoutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_fast));
		// The hide delay comes from the setting for the orientation in effect when the activity is
		// created.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		mTaskbar.setHandlerAndTimer(new Handler(), mTimer, landscape ?
				WindHomeSettingActivity.getTaskbarDisappearTimeLand(this) :
				WindHomeSettingActivity.getTaskbarDisappearTimePort(this));

		mStartButton = findViewById(R.id.StartButton);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mStartMenu is null exactly when no menu is shown, so each press opens or closes
				// it.
				if(mStartMenu == null){
					openStartMenu();
				} else {
					closeStartMenu();
				}
			}
		});

		DeleteZone deleteZone = (DeleteZone) findViewById(R.id.delete_zone);
		deleteZone.setLauncher(this);
		// The trash is registered once and stays registered, so it appears on every drag.
		mDragLayer.setDragListener(deleteZone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRunningTaskView.resetView();
		// 表示し直してタスクバーを消すタイマーを始める
		mTaskbar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved before the home screen goes to the background, so a rebuild or the end of the app keeps it.
		closeStartMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the down of each gesture shows the taskbar; the event still goes on to the views.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mTaskbar.setVisibility(View.VISIBLE);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// 一番上のサブメニュー、最後にスタートメニューを閉じる。ホームなので終了はしない
		if(mStartMenu != null && mStartMenu.closeHighestMenu() == false){
			closeStartMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_wind_home_settings);
		menu.add(0, MENU_BACKUP, 0, R.string.menu_wind_home_backup);
		menu.add(0, MENU_RESTORE, 0, R.string.menu_wind_home_restore);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The open menus are saved first, so the backup holds them and a restore is not overwritten.
		closeStartMenu();
		switch(item.getItemId()){
		case MENU_SETTINGS:
			startActivity(new Intent(this, WindHomeSettingActivity.class));
			return true;
		case MENU_BACKUP:
			new StartMenuBackup(this).backup();
			return true;
		case MENU_RESTORE:
			// A failed restore is only printed to the stack trace; the user sees no message.
			try {
				new StartMenuBackup(this).restore();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new root menu each time, so that it reads start.dat as it is now.
	 */
	private void openStartMenu() {
		// The menu gets the launcher, the drag controller and this as its parent before it loads,
		// and as its parent this supplies its position through getChildPos.
		mStartMenu = new StartMenuListView(this);
		mStartMenu.setLauncher(this);
		mStartMenu.setDragger(mDragLayer);
		mStartMenu.setParentMenuInfo(this);
		// On a failed load the menu is neither added nor registered, and mStartMenu stays null so
		// that the next press tries again.
		if(mStartMenu.loadItemAndSetMenu(StartMenuListView.ROOT_FILE_NAME, 0) == false){
			Log.w(LOG_TAG, "openStartMenu: can't set the menu");
			mStartMenu = null;
			return;
		}
		mDragLayer.setDragListener(mStartMenu);
		mRootLayout.addView(mStartMenu);
	}

	/**
	 * Saves the open menus and closes them.
	 */
	public void closeStartMenu() {
		if(mStartMenu == null){
			return;
		}
		// Child menus close first and this menu then saves its items. It is unregistered before
		// removal so that later drags no longer reach a detached view.
		mStartMenu.closeChildMenu();
		mStartMenu.saveAppInfo();
		mDragLayer.removeDragListener(mStartMenu);
		mRootLayout.removeView(mStartMenu);
		mStartMenu = null;
	}

	/**
	 * The root menu: from the Start button's left edge, its bottom on the taskbar's top, as tall
	 * as its rows and clamped to the root layout.
	 */
	@Override
	public boolean getChildPos(Rect pos) {
		if(mStartMenu == null){
			return false;
		}
		// With density 2 a row is 96 px. A taskbar top at 1200 in a root layout spanning 0 to 1280
		// with 3 rows gives bottom 1200 and top 912; with 20 rows the top would be -720 and is
		// clamped to 0.
		pos.left = mStartButton.getLeft();
		pos.right = pos.left + mStartMenu.getMenuWidth();
		pos.bottom = Math.min(mTaskbar.getTop(), mRootLayout.getBottom());
		pos.top = Math.max(mRootLayout.getTop(), pos.bottom - getStartMenuItemHeight() * mStartMenu.getCount());
		return true;
	}

	public AbsoluteLayout getRootLayout() {
		return mRootLayout;
	}

	public int getStartMenuItemHeight() {
		// Converts dip to pixels, rounded to the nearest pixel: 48 at density 1.33 is 63.84, which
		// becomes 64.
		return (int) (START_MENU_ITEM_HEIGHT * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void startActivitySafely(Intent intent) {
		// The flag is added to the caller's intent object itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, "Launcher does not have the permission to launch " + intent, e);
		}
	}

	/**
	 * フォルダ名の変更ダイアログ。空の名前では変更しない
	 */
	public void showRenameMenuFolder(final FolderInfo info) {
		View layout = getLayoutInflater().inflate(R.layout.rename_folder, null);
		final EditText input = (EditText) layout.findViewById(R.id.folder_name);
		input.setText(info.title);
		new AlertDialog.Builder(this)
			.setTitle(R.string.rename_folder_title)
			.setView(layout)
			.setPositiveButton(R.string.rename_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String name = input.getText().toString();
					// An empty name is ignored. The new title is set on the FolderInfo itself,
					// which the open menus show.
					if(name.length() > 0){
						info.title = name;
						// The menu may have been closed while the dialog was open; the title still
						// changes, but nothing is redrawn.
						if(mStartMenu != null){
							mStartMenu.notifyAllMenuDataSetChanged();
						}
					}
				}
			})
			.setNegativeButton(R.string.cancel_action, null)
			.show();
	}

	/**
	 * The start menu item of an installed activity, or null when it is not installed.
	 */
	static ApplicationInfo infoFromApplicationIntent(Context context, ComponentName component) {
		PackageManager pm = context.getPackageManager();
		ActivityInfo activityInfo;
		try {
			activityInfo = pm.getActivityInfo(component, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An uninstalled component gives null instead of an exception.
			return null;
		}
		ApplicationInfo info = new ApplicationInfo();
		info.title = activityInfo.loadLabel(pm);
		info.intent = new Intent(Intent.ACTION_MAIN);
		info.intent.addCategory(Intent.CATEGORY_LAUNCHER);
		info.intent.setComponent(component);
		info.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// With the cache on, the icon is read from the cache file for this package and label. On a
		// miss it is drawn at the standard icon size and written there. Either way the bitmap is
		// wrapped in a BitmapDrawable.
		if(WindHomeSettingActivity.getUseIconCache(context)){
			String label = info.title.toString();
			Bitmap icon = loadAppIconCache(context, component.getPackageName(), label);
			if(icon == null){
				icon = ((BitmapDrawable) Utilities.createIconThumbnail(activityInfo.loadIcon(pm), context)).getBitmap();
				saveAppIconCache(context, component.getPackageName(), label, icon);
			}
			info.icon = new BitmapDrawable(context.getResources(), icon);
		} else {
			info.icon = activityInfo.loadIcon(pm);
		}
		return info;
	}

	private static File getAppIconCacheFile(Context context, String packageName, String label) {
		// The label enters the name as its hash in hex: the label "A" has hash 65, so package p
		// gives p_41.png. A renamed app therefore gets a new cache entry.
		return new File(context.getCacheDir(), packageName + "_" + Integer.toHexString(label.hashCode()) + ".png");
	}

	/**
	 * The cached icon of the app, or null when none is cached.
	 */
	static Bitmap loadAppIconCache(Context context, String packageName, String label) {
		File file = getAppIconCacheFile(context, packageName, label);
		// decodeFile returns null for a file it cannot decode, which the caller treats like a
		// miss.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private static void saveAppIconCache(Context context, String packageName, String label, Bitmap icon) {
		try {
			OutputStream out = new FileOutputStream(getAppIconCacheFile(context, packageName, label));
			// PNG is lossless, so the quality value 100 has no effect.
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// A failed write is only logged; the caller still uses the icon it drew.
			Log.w(LOG_TAG, "saveAppIconCache", e);
		}
	}
}
