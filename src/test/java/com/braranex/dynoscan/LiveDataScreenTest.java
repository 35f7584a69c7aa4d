/*
 * Drives the Live data screen through Robolectric. open() clicks through the main menu, and
 * follow() builds each Live data screen that gets started. Helpers then long-press cells, pick
 * dialog items, fire options-menu items, and feed in accelerometer readings and touch gestures,
 * while the tests read views, static fields and written files. The screen keeps its cells, layout
 * type and recorder in static fields, so newProcess() clears them before each test and again
 * wherever a test mimics a restart. Layout changes finish the screen and start a new one, which is
 * why tests reassign screen from follow().
 */
package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.Parameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** What the Live data screen does in demo mode: cells, widgets, layouts, zoom, layout files, recording. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataScreenTest {
	/**
	 * The main activity built by the latest open().
	 */
	private Activity mMain;

	@Before
	public void setUp() {
		AppHost.installDemo();
		newProcess();
		Context app = RuntimeEnvironment.getApplication();
		// The device has an accelerometer.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Added before any screen is built in the test.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
	}

	/** The screen's cells, layout type and recorder are static: a new process starts without them. */
	private static void newProcess() {
		// Null cells keep cells from an earlier test out of the next screen; LAYOUT_4_2 is the
		// eight-cell layout.
		LiveDataScreen.m_cells = null;
		LiveDataScreen.m_layoutType = LiveDataScreen.LayoutType.LAYOUT_4_2;
		LiveDataScreen.m_liveDataRecorder = null;
	}

	private static void idle(int ms) {
		// Moves only looper time; drive() adds real time as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the screen for this long, in real time too: the demo vehicle moves with the clock. */
	private static void drive(int ms) throws InterruptedException {
		// 10 ms steps: drive(500) is 50 idles and 50 sleeps.
		for (int t = 0; t < ms; t += 10) {
			idle(10);
			Thread.sleep(10);
		}
	}

	/** One reading of the accelerometer, raw axes as the sensor gives them. */
	private static void accelerate(LiveDataScreen screen, float... values) {
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		// A fresh sensor of the same type carries each reading to the registered listeners.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION)).setValues(values).build());
	}

	/** Main menu, Live Data; then the restarts that the screen asks for. */
	private LiveDataScreen open() {
		// setup() runs create, start and resume; the click then leaves the main activity with an
		// intent for the screen.
		mMain = Robolectric.buildActivity(DynoScan.class).setup().get();
		mMain.findViewById(R.id.live_data_screen_button).performClick();
		return follow(mMain);
	}

	/** Starts the activity that the given one started, as long as it is the Live data screen. */
	private static LiveDataScreen follow(Activity from) {
		Activity screen = from;
		Intent next;
		// Stops at the first intent for another class, or when none is pending; if nothing was
		// started, the given activity itself is cast and returned.
		while ((next = shadowOf(screen).getNextStartedActivity()) != null
				&& next.getComponent().getClassName().equals(LiveDataScreen.class.getName())) {
			screen = Robolectric.buildActivity(LiveDataScreen.class, next).setup().get();
			// Lets the new screen's posted work run before it is used or followed again.
			idle(300);
		}
		return (LiveDataScreen) screen;
	}

	/** Picks the items with these titles in turn from the dialog on top (a menu or a list). */
	private static void pick(String... titles) {
		for (String title : titles) {
			// Read again for each title, since picking a submenu entry brings up a new dialog.
			ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			int found = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// The last item with the title wins; if none matches, found stays -1 and the
				// assertion fails with the title as its message.
				if (list.getAdapter().getItem(i).toString().equals(title)) {
					found = i;
				}
			}
			assertTrue(title, found >= 0);
			// No view is passed; the position and the id are both the index.
			list.performItemClick(null, found, found);
			idle(50);
		}
	}

	/** Long press on the cell, then the context menu's items. */
	private static void cellMenu(LiveDataScreen screen, int cellId, String... titles) {
		// performLongClick returns true only when a listener handled the press.
		assertTrue(screen.findViewById(cellId).performLongClick());
		pick(titles);
	}

	/** The options menu as the screen builds it, and one of its items (submenus included). */
	private static void optionsMenu(LiveDataScreen screen, int itemId) {
		// The PopupMenu only supplies an empty Menu for the screen to fill; findItem also searches
		// submenus.
		Menu menu = new PopupMenu(screen, screen.findViewById(R.id.live_data_screen)).getMenu();
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(itemId));
		idle(50);
	}

	/** The file picker that the screen opened: picks the file as a tap in its list does. */
	private static void pickFile(LiveDataScreen screen, String name) {
		ViewGroup root = (ViewGroup) screen.findViewById(R.id.live_data_screen);
		for (int i = 0; i < root.getChildCount(); i++) {
			// The first FileSpinner among the root's direct children that lists the name is used.
			if (root.getChildAt(i) instanceof FileSpinner) {
				FileSpinner files = (FileSpinner) root.getChildAt(i);
				for (int f = 0; f < files.getCount(); f++) {
					if (files.getItemAtPosition(f).equals(name)) {
						// Selecting fires the spinner's listener as a tap would; the idle lets the
						// screen act on it.
						files.setSelection(f);
						idle(50);
						return;
					}
				}
			}
		}
		throw new AssertionError("no " + name);
	}

	private static String text(LiveDataScreen screen, int cellId, int textId) {
		return ((TextView) screen.findViewById(cellId).findViewById(textId)).getText().toString();
	}

	/** The NewFile screen that the given screen started: types the name and creates it. */
	private static void newFile(LiveDataScreen screen, String name) {
		// peek leaves the request in place; receiveResult then hands NewFile's result back to the
		// screen.
		Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
		NewFile newFile = Robolectric.buildActivity(NewFile.class, intent).setup().get();
		((EditText) newFile.findViewById(R.id.fileName)).setText(name);
		newFile.findViewById(R.id.new_file_create_file).performClick();
		shadowOf(screen).receiveResult(intent, shadowOf(newFile).getResultCode(), shadowOf(newFile).getResultIntent());
		idle(50);
	}

	private static void touch(View v, int action, long down, long at, float x) {
		// y is fixed at 100 and meta state at 0; only x varies.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		// Two 50 ms taps at the same x, the second starting 150 ms after the first.
		touch(v, MotionEvent.ACTION_DOWN, t, t, 50);
		touch(v, MotionEvent.ACTION_UP, t, t + 50, 50);
		touch(v, MotionEvent.ACTION_DOWN, t + 150, t + 150, 50);
		touch(v, MotionEvent.ACTION_UP, t + 150, t + 200, 50);
		idle(50);
	}

	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time; the move comes at the midpoint after 20 ms and the
		// lift after 40 ms.
		touch(v, MotionEvent.ACTION_DOWN, t, t, from);
		touch(v, MotionEvent.ACTION_MOVE, t, t + 20, (from + to) / 2);
		touch(v, MotionEvent.ACTION_UP, t, t + 40, to);
	}

	@Test
	public void pickedParameterShowsLiveValues() throws Exception {
		LiveDataScreen screen = open();
		// Select Parameter opens a submenu, from which the parameter is picked by name.
		cellMenu(screen, R.id.button0, "Select Parameter", "Engine RPM");
		drive(500);
		assertEquals("Engine RPM", text(screen, R.id.button0, R.id.name));
		assertEquals("rpm", text(screen, R.id.button0, R.id.units));
		String first = text(screen, R.id.button0, R.id.value);
		// The demo vehicle keeps moving, so the value shown a second later differs.
		drive(1000);
		String later = text(screen, R.id.button0, R.id.value);
		assertTrue(first, Float.parseFloat(first) > 500);
		assertNotEquals(first, later);

		// The submenu offers derived values and acceleration as well, by name.
		cellMenu(screen, R.id.button1, "Select Parameter", "Boost");
		cellMenu(screen, R.id.button2, "Select Parameter", "Acceleration X");
		drive(500);
		assertEquals("Boost", text(screen, R.id.button1, R.id.name));
		assertFalse(text(screen, R.id.button1, R.id.value).isEmpty());
		assertEquals("Acceleration X", text(screen, R.id.button2, R.id.name));
	}

	@Test
	public void accelerationReachesOnlyTheCellsOfItsAxis() throws Exception {
		LiveDataScreen screen = open();
		cellMenu(screen, R.id.button0, "Select Parameter", "Acceleration X");
		cellMenu(screen, R.id.button1, "Select Parameter", "Acceleration Y");
		cellMenu(screen, R.id.button1, "Select Widget", "Gauge");
		cellMenu(screen, R.id.button2, "Select Parameter", "Boost");
		cellMenu(screen, R.id.button2, "Select Widget", "Graph");
		drive(500);
		// The graph's first plot series, reached by reflection, and its point count before the
		// readings.
		Object lineGraph = ReflectionHelpers.getField(screen.findViewById(R.id.button2), "m_lineGraph");
		PlotData boost = ((PlotData[]) ReflectionHelpers.getField(lineGraph, "m_plotData"))[0];
		int points = boost.getPointCount();

		// Portrait: the channels are x = 4.5, y = -1.2, z = 2.4; four readings fill the average.
		for (int i = 0; i < 4; i++) {
			// The X cell must get the first raw value and the Y cell the third, -1.2.
			accelerate(screen, 4.5f, 2.4f, -1.2f);
		}
		// Shown with two decimals.
		assertEquals("4.50", text(screen, R.id.button0, R.id.value));
		Object dial = screen.findViewById(R.id.button1).findViewById(R.id.gaugeView);
		// The gauge keeps the Y value as its target.
		assertEquals(-1.2f, (float) ReflectionHelpers.getField(dial, "mTarget"), 0.01f);
		// The Boost graph gains no points from the acceleration readings.
		assertEquals(points, boost.getPointCount());
	}

	@Test
	public void cellTurnsIntoGaugeGraphAndMeter() throws Exception {
		LiveDataScreen screen = open();
		cellMenu(screen, R.id.button0, "Select Parameter", "Vehicle Speed");
		cellMenu(screen, R.id.button0, "Select Widget", "Gauge");
		// The widget choice puts a Gauge under the same view id, and the parameter's name is kept.
		assertTrue(screen.findViewById(R.id.button0) instanceof Gauge);
		assertEquals("Vehicle Speed", text(screen, R.id.button0, R.id.name));

		cellMenu(screen, R.id.button0, "Select Widget", "Graph");
		drive(500);
		assertTrue(screen.findViewById(R.id.button0) instanceof Graph);
		// The graph name must no longer read -name-, and a corner label must be filled.
		assertFalse(text(screen, R.id.button0, R.id.graph_name).equals("-name-"));
		assertFalse(text(screen, R.id.button0, R.id.textUL1).isEmpty());

		cellMenu(screen, R.id.button0, "Select Widget", "Meter");
		drive(500);
		assertTrue(screen.findViewById(R.id.button0) instanceof MeterButton);
		assertFalse(text(screen, R.id.button0, R.id.value).isEmpty());
	}

	@Test
	public void switchesAmongTheSixLayouts() throws Exception {
		LiveDataScreen screen = open();
		cellMenu(screen, R.id.button0, "Select Parameter", "Engine RPM");
		int[] items = { R.id.layout_1, R.id.layout_2_1, R.id.layout_2_2, R.id.layout_4_1, R.id.layout_1_2_2, R.id.layout_4_2 };
		// Cell counts for the six items in order; any button beyond the count must be absent.
		int[] cells = { 1, 2, 4, 4, 5, 8 };
		int[] buttons = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7 };
		for (int i = 0; i < items.length; i++) {
			optionsMenu(screen, items[i]);
			// A layout change finishes the screen and starts a new one, which follow() builds.
			assertTrue(screen.isFinishing());
			screen = follow(screen);
			for (int b = 0; b < buttons.length; b++) {
				assertEquals(b < cells[i], screen.findViewById(buttons[b]) != null);
			}
			// The first cell keeps Engine RPM through every restart.
			assertEquals("Engine RPM", text(screen, R.id.button0, R.id.name));
		}
		// The cell menu switches too.
		cellMenu(screen, R.id.button0, "Select Layout", "1 Cell");
		// 1 Cell leaves no second cell.
		assertTrue(follow(screen).findViewById(R.id.button1) == null);
	}

	@Test
	public void doubleTapZoomsCellAndBack() throws Exception {
		LiveDataScreen screen = open();
		cellMenu(screen, R.id.button3, "Select Parameter", "Engine RPM");
		ViewSwitcher switcher = (ViewSwitcher) screen.findViewById(R.id.zoom_switcher);
		doubleTap(screen.findViewById(R.id.button3));
		// Child 1 of the switcher is the zoom view, and a plain cell is shown in zoom_button.
		assertEquals(1, switcher.getDisplayedChild());
		View zoomed = screen.findViewById(R.id.zoom_button);
		assertEquals(View.VISIBLE, zoomed.getVisibility());
		drive(500);
		assertEquals("Engine RPM", ((TextView) zoomed.findViewById(R.id.name)).getText().toString());
		assertFalse(((TextView) zoomed.findViewById(R.id.value)).getText().toString().isEmpty());

		doubleTap(zoomed);
		// A second double tap on the zoomed view goes back to child 0.
		assertEquals(0, switcher.getDisplayedChild());

		// A graph zooms into the zoom graph, with the cell's name.
		cellMenu(screen, R.id.button3, "Select Widget", "Graph");
		doubleTap(screen.findViewById(R.id.button3));
		assertEquals(1, switcher.getDisplayedChild());
		// A graph cell hides zoom_button and shows zoom_graph instead.
		assertEquals(View.GONE, zoomed.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.zoom_graph).getVisibility());
		// The zoom graph's name reads RPM here.
		assertEquals("RPM", text(screen, R.id.zoom_graph, R.id.graph_name));
	}

	@Test
	public void savedLayoutOpensAgain() throws Exception {
		LiveDataScreen screen = open();
		cellMenu(screen, R.id.button0, "Select Parameter", "Engine RPM");
		cellMenu(screen, R.id.button1, "Select Widget", "Gauge");
		cellMenu(screen, R.id.button0, "Select Layout", "Save Layout");
		newFile(screen, "Mine");
		// Save Layout asks for a name through NewFile, and the layout is written as Mine.sc in the
		// recorder's default directory.
		assertTrue(new File(Recorder.getDefaultDir(), "Mine.sc").length() > 0);

		cellMenu(screen, R.id.button0, "Select Parameter", "Vehicle Speed");
		cellMenu(screen, R.id.button1, "Select Widget", "Meter");
		// Opening the saved file brings back both the parameter and the widget that were changed
		// after saving.
		cellMenu(screen, R.id.button0, "Select Layout", "Open Layout");
		pickFile(screen, "Mine.sc");
		assertEquals("Engine RPM", text(screen, R.id.button0, R.id.name));
		assertTrue(screen.findViewById(R.id.button1) instanceof Gauge);
	}

	@Test
	public void privateLayoutBringsCellsBackAfterRestart() throws Exception {
		LiveDataScreen screen = open();
		cellMenu(screen, R.id.button1, "Select Parameter", "Vehicle Speed");
		cellMenu(screen, R.id.button1, "Select Widget", "Graph");
		// Changing the layout restarts the screen; the restart is followed before the statics are
		// cleared.
		optionsMenu(screen, R.id.layout_2_2);
		follow(screen);

		newProcess();
		// With the statics cleared, the layout type, cell count and graph come back; 13 is the
		// Vehicle Speed PID picked above.
		screen = open();
		assertEquals(LiveDataScreen.LayoutType.LAYOUT_2_2, LiveDataScreen.m_layoutType);
		assertNull(screen.findViewById(R.id.button4));
		assertTrue(screen.findViewById(R.id.button1) instanceof Graph);
		assertEquals(13, ((Graph) screen.findViewById(R.id.button1)).getParameter().dataSource.id);
	}

	@Test
	public void recordsToNewFileAndReadsHeaderBack() throws Exception {
		LiveDataScreen screen = open();
		cellMenu(screen, R.id.button0, "Select Parameter", "Engine RPM");
		// The name typed into NewFile becomes Trip.ld and is kept in the private settings.
		optionsMenu(screen, R.id.new_live_data_file);
		newFile(screen, "Trip");
		assertEquals("Trip.ld", SettingsPrivate.getLiveDataFile(screen));

		optionsMenu(screen, R.id.start_recording);
		// The title names the recording file.
		assertEquals("Dyno-Scan - Recording: Trip.ld", screen.getTitle().toString());
		drive(1000);
		// One accelerometer reading and one NMEA sentence arrive during the recording; the file
		// checks below look for an a entry and a g entry for them.
		accelerate(screen, 1, 2, 3);
		LocationManager location = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).simulateNmeaMessage("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n", 1000);
		// Runs the looper so the NMEA sentence is handled before recording stops.
		shadowOf(Looper.getMainLooper()).idle();
		optionsMenu(screen, R.id.stop_recording);
		// Stopping shows a dialog with this title.
		assertEquals("Live Data File Saved", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

		String file = new String(Files.readAllBytes(new File(Recorder.getDefaultDir(), "Trip.ld").toPath()));
		assertTrue(file, file.contains("<file_type>live_data</file_type>"));
		assertTrue(file, file.contains("<l v=\""));
		assertTrue(file, file.contains("<a x='"));
		// The g entry quotes the sentence exactly as it was received.
		assertTrue(file, file.contains("<g s='$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A' r='"));
		assertTrue(file, file.trim().endsWith("</live_data>"));

		// readFile parses the header back: year 2000, with RPM as the first parameter, read as
		// mode 1 PID 12.
		LiveDataAppInfo info = new LiveDataRecorder("Trip.ld", screen).readFile();
		assertEquals("2000", info.year);
		Parameter rpm = info.parameters.get(0);
		assertTrue(rpm.valid);
		assertEquals(DataSourceType.OBD_PID, rpm.dataSource.type);
		assertEquals(1, rpm.dataSource.mode);
		assertEquals(12, rpm.dataSource.id);
	}

	@Test
	public void gpsIsReleasedWhenTheScreenIsDestroyed() {
		ActivityController<LiveDataScreen> controller = Robolectric.buildActivity(LiveDataScreen.class).setup();
		LocationManager location = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// The screen registers itself for location updates during setup and must be unregistered
		// by the time it is destroyed.
		assertTrue(shadowOf(location).getLocationUpdateListeners().contains(controller.get()));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(location).getLocationUpdateListeners().contains(controller.get()));
	}

	@Test
	public void headerReadsFromUnclosedFileAndMissingFileAlerts() throws Exception {
		Activity activity = Robolectric.buildActivity(DynoScan.class).setup().get();
		// A recorder used directly on the main activity, without the screen.
		LiveDataRecorder recorder = new LiveDataRecorder("Cut.ld", activity);
		LiveDataAppInfo data = new LiveDataAppInfo();
		data.make = "Ford";
		// The ampersand checks that text survives writing and then reading the header.
		data.note = "a & b";
		Parameter boost = new Parameter();
		boost.valid = true;
		boost.dataSource.type = DataSourceType.DERIVED_VALUE;
		data.parameters.add(boost);
		// record() writes the header for the given info, and parsedLiveData adds an l line
		// carrying valueStr; stop() and close() then end the file.
		recorder.record(data);
		LiveData value = new LiveData();
		value.dataSource = boost.dataSource;
		value.valueStr = "7.5";
		recorder.parsedLiveData(value);
		recorder.stop();
		recorder.close();
		File file = new File(Recorder.getDefaultDir(), "Cut.ld");
		String text = new String(Files.readAllBytes(file.toPath()));
		// The value line follows the header's closing tag after one newline, and the file ends
		// with the closing tag and a newline.
		assertTrue(text, text.contains("</header>\n<l v=\"7.5\"") && text.endsWith("</live_data>\n"));
		// Cut off before the end, as when the app is killed while recording.
		Files.write(file.toPath(), text.substring(0, text.indexOf("</live_data>")).getBytes());

		// The header still reads when the closing tag is gone.
		LiveDataAppInfo info = new LiveDataRecorder("Cut.ld", activity).readFile();
		assertEquals("Ford", info.make);
		assertEquals("a & b", info.note);
		assertEquals(1, info.parameters.size());
		assertEquals(DataSourceType.DERIVED_VALUE, info.parameters.get(0).dataSource.type);
		assertTrue(info.parameters.get(0).valid);

		// A missing file shows an error dialog and gives empty info: a blank make and no
		// parameters.
		info = new LiveDataRecorder("None.ld", activity).readFile();
		assertEquals("Live Data File Open Error", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals("", info.make);
		assertTrue(info.parameters.isEmpty());
	}

	@Test
	public void selectedFileTakesTheNextRecording() throws Exception {
		File dir = Recorder.getDefaultDir();
		dir.mkdirs();
		// Created before the screen opens, so the picker can list it.
		new File(dir, "Earlier.ld").createNewFile();
		LiveDataScreen screen = open();
		optionsMenu(screen, R.id.select_live_data_file);
		pickFile(screen, "Earlier.ld");
		// The picked file becomes both the recorder's file and the saved setting.
		assertEquals("Earlier.ld", LiveDataScreen.m_liveDataRecorder.getFile());
		assertEquals("Earlier.ld", SettingsPrivate.getLiveDataFile(screen));
	}

	@Test
	public void menuAndSwipesLeadToOtherScreens() throws Exception {
		int[] items = { R.id.main_menu, R.id.power_torque, R.id.trouble_codes, R.id.acceleration };
		Class<?>[] screens = { DynoScan.class, PowerTorqueScreen.class, TroubleCodesScreen.class,
				AccelerationScreen.class };
		for (int i = 0; i < items.length; i++) {
			// A fresh screen each time, since each menu item finishes the one before.
			LiveDataScreen screen = open();
			optionsMenu(screen, items[i]);
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}

		// Right to left: Power/Torque; left to right: back to where it came from.
		LiveDataScreen screen = open();
		swipe(screen.findViewById(R.id.button0), 400, 150);
		assertEquals(PowerTorqueScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen = open();
		swipe(screen.findViewById(R.id.button0), 150, 400);
		// Left to right only finishes the screen; no new activity is started.
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
