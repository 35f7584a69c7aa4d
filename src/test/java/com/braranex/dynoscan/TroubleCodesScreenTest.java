/*
 * Drives the trouble codes screen of the demo app under Robolectric. open builds the main menu,
 * taps its Trouble Codes button, and builds the screen from the intent that tap started. idle lets
 * the demo replies arrive, and texts reads each table back as a list of first-cell texts. Tests
 * check the code rows, their re-reading and clearing, the menu and swipe navigation, and the code
 * database. Name order runs whenCleared... after the other four tests.
 */
package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braranex.dynoscan.common.OBDInterface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * The trouble codes screen in demo mode: stored and pending codes, clearing, navigation. The demo
 * vehicle's codes live in the library for the whole run, so the test that clears them runs last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TroubleCodesScreenTest {
	/**
	 * Controller of the screen that open built last; tests use it to pause and resume that screen.
	 */
	private ActivityController<TroubleCodesScreen> mController;

	@Before
	public void setUp() {
		AppHost.installDemo();
	}

	/** Starts DynoScan, taps Trouble Codes on the main menu and lets the replies arrive. */
	private TroubleCodesScreen open() {
		DynoScan menu = Robolectric.buildActivity(DynoScan.class).setup().get();
		// Drops every client registered so far, including those of the menu just built and of
		// earlier tests.
		OBDInterface.UnregisterAll();
		// Clears intents that the menu started during setup, so the next one read is the tap's.
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.trouble_codes_screen_button).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		mController = Robolectric.buildActivity(TroubleCodesScreen.class, started).setup();
		idle();
		return mController.get();
	}

	/**
	 * Runs the sampling loop. The library answers each request after a few real milliseconds, so
	 * real time passes too: enough for every queued request to be answered.
	 */
	private static void idle() {
		// Sixty rounds, each advancing the looper 20 ms and parking about 2 ms of real time.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			LockSupport.parkNanos(2000000);
		}
	}

	private static List<String> texts(TroubleCodesScreen screen, int table) {
		List<String> texts = new ArrayList<String>();
		TableLayout layout = (TableLayout) screen.findViewById(table);
		for (int i = 0; i < layout.getChildCount(); i++) {
			TableRow row = (TableRow) layout.getChildAt(i);
			// Only the first cell of each row is read. A code and its description take a row each,
			// so two codes give four texts.
			texts.add(((TextView) row.getChildAt(0)).getText().toString());
		}
		return texts;
	}

	@Test
	public void openShowsStoredAndPendingCodesWithDescriptions() {
		TroubleCodesScreen screen = open();
		// P1604 has no database entry, so its row reads "DTC not found".
		assertEquals(Arrays.asList("P0301", "Generic: Cylinder 1 Misfire Detected",
				"P0171", "Generic: System Too Lean (Bank 1)"), texts(screen, R.id.storedCodesTable));
		assertEquals(Arrays.asList("P0420", "Generic: Catalyst System Efficiency Below Threshold (Bank 1)",
				"P1604", "DTC not found"), texts(screen, R.id.pendingCodesTable));
	}

	@Test
	public void repeatedReadsAddNoDuplicateRows() {
		TroubleCodesScreen screen = open();
		// Pausing and resuming reads the codes again; the row counts must stay at four.
		mController.pause().resume();
		idle();
		assertEquals(4, texts(screen, R.id.storedCodesTable).size());
		assertEquals(4, texts(screen, R.id.pendingCodesTable).size());
	}

	@Test
	public void whenClearedBothTablesEmptyAndStayEmpty() {
		TroubleCodesScreen screen = open();
		assertEquals(4, texts(screen, R.id.storedCodesTable).size());
		shadowOf(screen).clickMenuItem(R.id.clear_codes);
		idle();
		assertTrue(texts(screen, R.id.storedCodesTable).isEmpty());
		assertTrue(texts(screen, R.id.pendingCodesTable).isEmpty());

		// A later read after resume must still find nothing.
		mController.pause().resume();
		idle();
		assertTrue(texts(screen, R.id.storedCodesTable).isEmpty());
		assertTrue(texts(screen, R.id.pendingCodesTable).isEmpty());
	}

	@Test
	public void menuAndSwipesOpenOtherScreens() {
		int[] items = { R.id.main_menu, R.id.live_data, R.id.power_torque, R.id.acceleration };
		Class<?>[] screens = { DynoScan.class, LiveDataScreen.class, PowerTorqueScreen.class,
				AccelerationScreen.class };
		for (int i = 0; i < items.length; i++) {
			// Each round opens a fresh screen, because the item selected finishes the previous
			// one.
			TroubleCodesScreen screen = open();
			Menu menu = new RoboMenu(screen);
			assertTrue(screen.onCreateOptionsMenu(menu));
			assertTrue(screen.onOptionsItemSelected(menu.findItem(items[i])));
			assertEquals(screens[i].getName(), nextScreen(screen));
			assertTrue(screen.isFinishing());
		}

		TroubleCodesScreen screen = open();
		// A leftward swipe from x 400 to 50 leads to live data. A rightward one leads to
		// acceleration, and it works even when it starts on a table.
		swipe(screen.findViewById(R.id.trouble_codes_screen_layout), 400, 50);
		assertEquals(LiveDataScreen.class.getName(), nextScreen(screen));
		screen = open();
		swipe(screen.findViewById(R.id.storedCodesTable), 50, 400);
		assertEquals(AccelerationScreen.class.getName(), nextScreen(screen));
	}

	private static String nextScreen(TroubleCodesScreen screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, a move at the midpoint (225 for 400 to 50), then up, 40 ms apart at y 20.
		float[] xs = { fromX, (fromX + toX) / 2, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, actions[i], xs[i], 20, 0));
		}
	}

	@Test
	public void databaseDescribesGenericPowertrainCodes() {
		String[] codes = { "P0100", "P0175", "P0300", "P0312", "P0400", "P0455", "P0500", "P0705" };
		for (String code : codes) {
			List<Dtc> found = DtcSearch.Search(code, RuntimeEnvironment.getApplication());
			// Each generic powertrain code must match exactly one Generic entry with a description
			// longer than ten characters.
			assertEquals(code, 1, found.size());
			assertEquals("Generic", found.get(0).database);
			assertTrue(code, found.get(0).description.length() > 10);
		}
		// An unknown code still yields one entry, whose description says so.
		assertEquals("DTC not found", DtcSearch.Search("P1604", RuntimeEnvironment.getApplication()).get(0).description);
	}
}
