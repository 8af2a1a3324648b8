/*
 * Renders two screens under Robolectric for inspection rather than asserting anything: the
 * Launcher with its start menu open, then HomeSwitcherActivity. For each screen it idles the main
 * looper, prints every visible text in the view tree and saves a PNG of the window's decor view.
 */
package com.jalrira.windhome1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric standing in for the device: builds the Launcher (start
 * menu opened) and the HomeSwitcherActivity, prints the texts shown and writes target/<screen>.png.
 * Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		// Installs the default apps so the open start menu has rows.
		TestApps.installDefaults();

		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		launcher.findViewById(R.id.StartButton).performClick();
		show("launcher", launcher);

		show("home_switcher", Robolectric.buildActivity(HomeSwitcherActivity.class).setup().get());
	}

	private static void show(String name, Activity activity) throws Exception {
		// Idling first lets posted layout and menu work finish before anything is printed or
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target folder does not exist.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/" + name + ".png");
	}

	/**
	 * Walks the tree depth-first. A view that is not VISIBLE is skipped together with its whole
	 * subtree.
	 */
	private static void printTexts(View view) {
		if(view.getVisibility() != View.VISIBLE){
			return;
		}
		if(view instanceof TextView){
			System.out.println(((TextView) view).getText());
		}
		if(view instanceof ViewGroup){
			ViewGroup group = (ViewGroup) view;
			for(int i = 0; i < group.getChildCount(); i++){
				printTexts(group.getChildAt(i));
			}
		}
	}
}
