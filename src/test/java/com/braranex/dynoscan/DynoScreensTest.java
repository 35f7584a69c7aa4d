package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.PowerTorque;
import com.braranex.dynoscan.common.PowerTorqueRec;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Power/torque, acceleration, the dyno run, gear ratio, tire diameter and new file, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class DynoScreensTest {
	@Before
	public void setUp() {
		AppHost.installDemo();
		Robolectric.buildActivity(DynoScan.class).setup();
		LiveDataManager.UnregisterAll();
		MessageHandler.DeleteAllMessages();
		ShadowAlertDialog.reset();
	}

	/** Runs the main looper, the library's sampling loop included, for about ms of wall-clock time. */
	static void idle(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the NewFile screen that from started with name, and hands its result back. */
	static void newFile(Activity from, String name) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		NewFile screen = Robolectric.buildActivity(NewFile.class, started.intent).setup().get();
		((EditText) screen.findViewById(R.id.fileName)).setText(name);
		click(screen, R.id.new_file_create_file);
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void powerTorqueShowsSampleInBothUnitsAndOpensAnotherFile() {
		PowerTorqueScreen screen = Robolectric.buildActivity(PowerTorqueScreen.class).setup().get();
		assertEquals("Power Torque - Sample.pt", text(screen, R.id.graph_name));
		assertTrue(text(screen, R.id.textUL1), text(screen, R.id.textUL1).matches("[1-9]\\d+ bhp @ [1-9]\\d+ rpm"));
		assertTrue(text(screen, R.id.textUL2).matches("[1-9]\\d+ lb-ft @ [1-9]\\d+ rpm"));
		assertEquals(null, alert());
		String english = text(screen, R.id.textUL1);

		PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("metric", true).commit();
		screen = Robolectric.buildActivity(PowerTorqueScreen.class).setup().get();
		assertTrue(text(screen, R.id.textUL1).matches("[1-9]\\d+ kW @ [1-9]\\d+ rpm"));
		assertTrue(text(screen, R.id.textUL2).matches("[1-9]\\d+ Nm @ [1-9]\\d+ rpm"));

		// Another file, with a pull of its own, picked from the Open File list.
		PowerTorqueRecorder other = new PowerTorqueRecorder("Other.pt", screen);
		for (PowerTorqueRec rec : DynoTest.pull(120)) {
			other.addData(rec);
		}
		other.writeFile(new RunAppInfo());
		shadowOf(screen).clickMenuItem(R.id.open_file);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		list.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Other.pt", SettingsPrivate.getPowerTorqueFile(screen));
		assertEquals("Power Torque - Other.pt", text(screen, R.id.graph_name));
		assertTrue(text(screen, R.id.textUL1).matches("1\\d\\d kW @ 6000 rpm"));
	}

	@Test
	public void powerTorqueUsesTheRunFilesOwnTireAndDrag() {
		RunAppInfo info = new RunAppInfo();
		info.setup.tireDia = "25.5";
		info.setup.cd = "0.32";
		PowerTorqueRecorder own = new PowerTorqueRecorder("Own.pt", RuntimeEnvironment.getApplication());
		for (PowerTorqueRec rec : DynoTest.pull(120)) {
			own.addData(rec);
		}
		own.writeFile(info);
		SettingsPrivate.setPowerTorqueFile(RuntimeEnvironment.getApplication(), "Own.pt");
		PowerTorqueScreen screen = Robolectric.buildActivity(PowerTorqueScreen.class).setup().get();

		PowerTorque pt = new PowerTorque();
		PowerTorque.DynoTestParameters p = pt.new DynoTestParameters();
		p.mass = 3000;
		p.Cd = 0.32;
		p.frontalArea = 20;
		p.temp = 77;
		p.pressure = 29.24;
		p.humidity = 25;
		p.elevation = 1000;
		p.tireDia = 25.5;
		p.gearRatio = 7;
		p.ticksPerSecond = 1000;
		pt.Create(DynoTest.pull(120), p);
		pt.ComputeCurve(new int[200], new int[200], 200, false);
		PowerTorque.Stats stats = pt.new Stats();
		pt.ComputeStats(stats);
		assertEquals(String.format("%.0f bhp @ %.0f rpm", stats.PeakPower, stats.PeakPowerRPM), text(screen, R.id.textUL1));
		assertEquals(String.format("%.0f lb-ft @ %.0f rpm", stats.PeakTorque, stats.PeakTorqueRPM), text(screen, R.id.textUL2));
	}

	@Test
	public void powerTorqueSaysNotEnoughSamplesForShortFile() {
		PowerTorqueRecorder shortRun = new PowerTorqueRecorder("Short.pt", RuntimeEnvironment.getApplication());
		for (PowerTorqueRec rec : DynoTest.pull(5)) {
			shortRun.addData(rec);
		}
		shortRun.writeFile(new RunAppInfo());
		SettingsPrivate.setPowerTorqueFile(RuntimeEnvironment.getApplication(), "Short.pt");
		PowerTorqueScreen screen = Robolectric.buildActivity(PowerTorqueScreen.class).setup().get();
		assertEquals("Not Enough Samples", alert());
		assertEquals("0 bhp @ 0 rpm", text(screen, R.id.textUL1));
	}

	@Test
	public void accelerationShowsSampleTimesAndOpensAnotherFile() throws Exception {
		AccelerationScreen screen = Robolectric.buildActivity(AccelerationScreen.class).setup().get();
		assertEquals("Acceleration - Sample.ac", text(screen, R.id.graph_name));
		assertTrue(text(screen, R.id.textUL1), text(screen, R.id.textUL1).matches("Zero to 60 mph: [1-9]\\.\\d sec"));
		assertTrue(text(screen, R.id.textUL2).matches("Zero to 100 mph: 1?\\d\\.\\d sec"));
		assertNotEquals("Zero to 100 mph: 0.0 sec", text(screen, R.id.textUL2));
		assertTrue(text(screen, R.id.textUL3).matches("1/8 Mile: [1-9]\\.\\d sec @ \\d+\\.\\d"));

		AccelerationRecorder other = new AccelerationRecorder("Other.ac", screen);
		for (com.braranex.dynoscan.common.AccelerationRec rec : DynoTest.run(200)) {
			other.addData(rec);
		}
		RunAppInfo info = new RunAppInfo();
		info.setup.tireDia = "25.5";
		info.setup.cd = "0.32";
		other.writeFile(info);
		shadowOf(screen).clickMenuItem(R.id.open_file);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Acceleration - Other.ac", text(screen, R.id.graph_name));
		assertEquals("Zero to 60 mph: 6.7 sec", text(screen, R.id.textUL1));
		// The file keeps the setup it was recorded with.
		info = new AccelerationRecorder("Other.ac", screen).readFile();
		assertEquals("25.5", info.setup.tireDia);
		assertEquals("0.32", info.setup.cd);
	}

	@Test
	public void newSetupFileIsEditedWithRangeChecksAndSaved() throws Exception {
		DynoRunScreen.setPowerTorque(true);
		DynoRunScreen run = Robolectric.buildActivity(DynoRunScreen.class).setup().get();
		click(run, R.id.new_dyno_setup_file);
		newFile(run, "Track");
		assertEquals("Track.ds", ((Spinner) run.findViewById(R.id.dyno_setup_file)).getSelectedItem());

		click(run, R.id.edit_dyno_setup_file);
		Intent edit = shadowOf(run).getNextStartedActivity();
		EditDynoSetup setup = Robolectric.buildActivity(EditDynoSetup.class, edit).setup().get();
		assertEquals("Track.ds", text(setup, R.id.edit_dyno_setup_file_name));
		assertEquals("3000", text(setup, R.id.weight));
		int[] fields = { R.id.weight, R.id.elevation, R.id.humidity, R.id.pressure, R.id.temperature,
				R.id.drag_coef, R.id.frontal_area, R.id.gear_ratio, R.id.tire_diameter, R.id.weight };
		String[] bad = { "0", "16000", "101", "25", "151", "1.5", "5", "200", "5", "" };
		String[] titles = { "Weight Range Error", "Elevation Range Error", "Humitidy Range Error",
				"Pressure Range Error", "Temperature Range Error", "Drag Coefficient Range Error",
				"Frontal Area Range Error", "Gear Ratio Range Error", "Tire Diameter Range Error",
				"Number Error" };
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) setup.findViewById(fields[i]);
			String good = field.getText().toString();
			field.setText(bad[i]);
			click(setup, R.id.edit_dyno_setup_save_file);
			assertEquals(titles[i], alert());
			assertFalse(setup.isFinishing());
			field.setText(good);
		}
		((EditText) setup.findViewById(R.id.weight)).setText("3450");
		((EditText) setup.findViewById(R.id.temperature)).setText("120");
		click(setup, R.id.edit_dyno_setup_save_file);
		assertTrue(setup.isFinishing());
		DynoSetupAppInfo saved = new DynoSetupRecorder("Track.ds", setup).readFile();
		assertEquals("3450", saved.weight);
		assertEquals("120", saved.temp);
	}

	@Test
	public void startWithoutAnyRunFileAsksForOne() {
		for (File file : Recorder.getDefaultDir().listFiles((dir, name) -> name.endsWith(".pt"))) {
			assertTrue(file.delete());
		}
		DynoRunScreen.setPowerTorque(true);
		DynoRunScreen run = Robolectric.buildActivity(DynoRunScreen.class).setup().get();
		click(run, R.id.dyno_run_start_run);
		assertEquals("No Run Destination File", alert());
	}

	@Test
	public void newFileWithoutNameAsksForOne() {
		NewFile screen = Robolectric.buildActivity(NewFile.class).setup().get();
		click(screen, R.id.new_file_create_file);
		assertEquals("Enter File Name", alert());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void powerTorqueRunCountsDownBeepsRecordsAndIsShown() throws Exception {
		shadowOf(Beep.m_sound).clearPlayed();
		DynoRunScreen run = startRun(true, "Pull");
		List<String> statuses = new ArrayList<String>();
		for (int i = 0; i < 100 && !text(run, R.id.dyno_run_status).equals("Collecting Data"); i++) {
			statuses.add(text(run, R.id.dyno_run_status));
			idle(200);
		}
		assertTrue(statuses.toString(), statuses.contains("Countdown to Start: 10"));
		assertTrue(statuses.contains("Countdown to Start: 1"));
		assertEquals("Collecting Data", text(run, R.id.dyno_run_status));
		assertTrue(shadowOf(Beep.m_sound).wasResourcePlayed(R.raw.ding));
		idle(7000);
		click(run, R.id.dyno_run_done);
		assertTrue(run.isFinishing());
		assertEquals("Pull.pt", SettingsPrivate.getPowerTorqueFile(run));

		PowerTorqueScreen screen = Robolectric.buildActivity(PowerTorqueScreen.class).setup().get();
		assertEquals("Power Torque - Pull.pt", text(screen, R.id.graph_name));
		assertTrue(text(screen, R.id.textUL1), text(screen, R.id.textUL1).matches("[12]\\d\\d bhp @ [3-6]\\d\\d\\d rpm"));
	}

	@Test
	public void accelerationRunCollectsFromStandstillAndIsShown() throws Exception {
		DynoRunScreen run = startRun(false, "Launch");
		// The demo vehicle launches at Start, so the wait for the first moving sample is short.
		idle(400);
		assertEquals("Collecting Data", text(run, R.id.dyno_run_status));
		idle(12000);
		click(run, R.id.dyno_run_done);
		assertEquals("Launch.ac", SettingsPrivate.getAccelerationFile(run));
		AccelerationRecorder recorder = new AccelerationRecorder("Launch.ac", run);
		recorder.readFile();
		assertTrue(recorder.getData().get(1).speed < 10);

		AccelerationScreen screen = Robolectric.buildActivity(AccelerationScreen.class).setup().get();
		assertEquals("Acceleration - Launch.ac", text(screen, R.id.graph_name));
		assertTrue(text(screen, R.id.textUL1), text(screen, R.id.textUL1).matches("Zero to 60 mph: [2-9]\\.\\d sec"));
		assertTrue(text(screen, R.id.textUL3).matches("1/8 Mile: [5-9]\\.\\d sec @ \\d+\\.\\d"));
	}

	/** A dyno run screen in one mode with a new run file, started. */
	static DynoRunScreen startRun(boolean powerTorque, String name) {
		DynoRunScreen.setPowerTorque(powerTorque);
		DynoRunScreen run = Robolectric.buildActivity(DynoRunScreen.class).setup().get();
		click(run, R.id.new_run_destination_file);
		newFile(run, name);
		assertEquals(name + (powerTorque ? ".pt" : ".ac"),
				((Spinner) run.findViewById(R.id.dyno_run_file)).getSelectedItem());
		click(run, R.id.dyno_run_start_run);
		return run;
	}

	@Test
	public void gearRatioShowsLiveValuesAndMeasuresRatio() throws Exception {
		GearRatio screen = Robolectric.buildActivity(GearRatio.class).setup().get();
		((EditText) screen.findViewById(R.id.tire_diameter)).setText("26.0");
		idle(600);
		assertTrue(text(screen, R.id.rpm), Float.parseFloat(text(screen, R.id.rpm)) > 1000);
		assertTrue(Float.parseFloat(text(screen, R.id.mph_real)) > 10);
		click(screen, R.id.gear_ratio_measure);
		for (int i = 0; i < 150 && alert() == null; i++) {
			idle(200);
		}
		assertEquals("Measured Gear Ratio", alert());
		// The demo vehicle cruises in fourth gear, 3.7 overall, on 26 in tires.
		assertEquals(3.7, Double.parseDouble(text(screen, R.id.gear_ratio_measured)), 0.1);
		assertEquals("Idle", text(screen, R.id.status));
		idle(300);
		assertEquals(Float.parseFloat(text(screen, R.id.mph_real)), Float.parseFloat(text(screen, R.id.mph_computed)), 3);
	}

	@Test
	public void tireDiameterReturnsChosenTiresDiameter() {
		GearRatio gearRatio = Robolectric.buildActivity(GearRatio.class).setup().get();
		click(gearRatio, R.id.compute_tire_diameter);
		ShadowActivity.IntentForResult started = shadowOf(gearRatio).getNextStartedActivityForResult();
		TireDiameter screen = Robolectric.buildActivity(TireDiameter.class, started.intent).setup().get();
		select(screen, R.id.tire_width, "225");
		select(screen, R.id.tire_ratio, "45");
		select(screen, R.id.rim_diameter, "17");
		assertEquals("24.97 inches", text(screen, R.id.tire_diameter));
		click(screen, R.id.tire_diameter_ok);
		shadowOf(gearRatio).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		assertEquals("24.97", text(gearRatio, R.id.tire_diameter));
	}

	static void select(Activity a, int id, String item) {
		Spinner spinner = (Spinner) a.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(item)) {
				spinner.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
