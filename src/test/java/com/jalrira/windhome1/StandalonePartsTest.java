/*
 * Tests LongClickableTextView's long-click timing and its move slop using hand-built motion
 * events. Also tests ReflectXmlUtils.beginDocument on a parser with a prolog and a comment, and
 * ReflectServiceManager.getService against android.os.ServiceManager.
 */
package com.jalrira.windhome1;

import static com.jalrira.windhome1.TestApps.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** LongClickableTextView and the reflection helpers. */
@RunWith(RobolectricTestRunner.class)
public class StandalonePartsTest {
	/**
	 * Counts the long clicks fired during one press() call; it is reset at each call.
	 */
	private int mLongClicks;

	/** Touches down at (10, 10), then moves to each {ms after down, x}; returns the long clicks. */
	private int press(int[]... moves) {
		// A device gives the view's own ViewConfiguration the default slop; the host's stand-in gives 0.
		Object config = ReflectionHelpers.getStaticField(LongClickableTextView.class, "viewConfig");
		// Sets the platform default slop on the shadow of the view's static ViewConfiguration,
		// which the moves below are judged against.
		ReflectionHelpers.setField(Shadow.extract(config), "touchSlop", ViewConfiguration.getTouchSlop());
		LongClickableTextView view = new LongClickableTextView(app());
		mLongClicks = 0;
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mLongClicks++;
				return true;
			}
		});
		// The down time is fixed at 1000 ms, so each move's offset alone gives how long the press
		// has lasted.
		view.onTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for(int[] move : moves){
			view.onTouchEvent(MotionEvent.obtain(1000, 1000 + move[0], MotionEvent.ACTION_MOVE, move[1], 10, 0));
		}
		return mLongClicks;
	}

	@Test
	public void longClickFiresOnceHeldWithinTheSlopAndAMoveBeyondItAborts() {
		// Holding to 250 ms within a pixel fires once, and a later move does not fire again. A
		// move at 100 ms is too early to fire. A 200-pixel move cancels the press, so moving back
		// at 250 ms does not fire.
		assertEquals(1, press(new int[] {250, 11}, new int[] {300, 12}));
		assertEquals(0, press(new int[] {100, 11}));
		assertEquals(1, press(new int[] {100, 11}, new int[] {250, 11}));
		assertEquals(0, press(new int[] {100, 200}, new int[] {250, 11}));
	}

	@Test
	public void beginDocumentLeavesTheParserOnTheFirstElement() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader("<?xml version=\"1.0\"?><!-- c --><favorites><a/></favorites>"));
		// It must skip the declaration and the comment and stop on the named root's start tag.
		ReflectXmlUtils.beginDocument(parser, "favorites");
		assertEquals(XmlPullParser.START_TAG, parser.getEventType());
		assertEquals("favorites", parser.getName());
	}

	@Test
	public void getServiceReturnsTheHostsBinder() {
		assertNotNull(ReflectServiceManager.getService(Context.WINDOW_SERVICE));
		// An unknown service name gives null.
		assertNull(ReflectServiceManager.getService("no.such.service"));
		assertSame(android.os.ServiceManager.getService(Context.WINDOW_SERVICE), ReflectServiceManager.getService(Context.WINDOW_SERVICE));
	}
}
