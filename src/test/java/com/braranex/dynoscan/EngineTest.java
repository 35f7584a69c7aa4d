/*
 * Exercises the live-data engine on the demo vehicle, with the test itself registered as both the
 * live-data client and the OBD client. Every parsed value is appended to mValues and every trouble
 * code to mCodes, and the assertions read the latest entries back. Values come either from
 * sampling on the main looper, which run() advances together with real sleeps, or from
 * ParsedLiveData calls followed by an idle of the looper. Any preference a test changes is set
 * back at its end, so the next test starts in English units with no corrections.
 */
package com.braranex.dynoscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braranex.dynoscan.common.Constants;
import com.braranex.dynoscan.common.DataSource;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.DtcPid;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataInfo;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.OBDClient;
import com.braranex.dynoscan.common.OBDInterface;
import com.braranex.dynoscan.common.Preferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's live-data engine, its demo vehicle and its rules, through the Java classes. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest implements LiveDataManagerClient, OBDClient {
	/**
	 * Holds every LiveData passed to parsedLiveData, oldest first; last() scans it from the start
	 * and keeps the final match.
	 */
	private final List<LiveData> mValues = new ArrayList<LiveData>();
	private final List<DtcPid> mCodes = new ArrayList<DtcPid>();

	@Before
	public void setUp() {
		AppHost.installDemo();
		Robolectric.buildActivity(DynoScan.class).setup();
		// Queued messages are cleared before this test registers, so only the test's own requests
		// produce results.
		MessageHandler.DeleteAllMessages();
		LiveDataManager.Register(this);
		OBDInterface.Register(this);
	}

	@After
	public void tearDown() {
		// Both clients are dropped after each test, so a finished test's lists stop filling.
		LiveDataManager.UnregisterAll();
		OBDInterface.UnregisterAll();
		MessageHandler.DeleteAllMessages();
	}

	public void parsedLiveData(LiveData data) {
		mValues.add(data);
	}

	public void parsedData(DtcPid data) {
		mCodes.add(data);
	}

	private static DataSource pid(int id) {
		return new DataSource(DataSourceType.OBD_PID, Constants.MODE1, id, 0);
	}

	private static DataSource derived(int id) {
		return new DataSource(DataSourceType.DERIVED_VALUE, (byte) 0, id, 0);
	}

	/** Runs the sampling loop for about ms of both looper and wall-clock time. */
	private static void run(int ms) throws InterruptedException {
		// ms / 20 rounds down: run(600) is 30 steps of 20 ms, and run(10) does nothing.
		for (int i = 0; i < ms / 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Returns null when no value from the source has arrived; the callers dereference the result,
	 * so the test then fails.
	 */
	private LiveData last(DataSource source) {
		LiveData found = null;
		for (LiveData value : mValues) {
			if (value.dataSource.equals(source)) {
				found = value;
			}
		}
		return found;
	}

	private static LiveData value(DataSource source, float valueFloat, boolean metric) {
		LiveData data = new LiveData();
		data.dataSource = source;
		data.valueFloat = valueFloat;
		data.metric = metric;
		// Fixed at 1000; the distance check gives a later sample a recvTime 3600 above it.
		data.recvTime = 1000;
		return data;
	}

	@Test
	public void demoVehicleSamplesStartedSourcesInChosenUnits() throws Exception {
		LiveDataManager.Start(pid(13));
		LiveDataManager.Start(pid(12));
		run(600);
		LiveData speed = last(pid(13));
		// English units are the default.
		assertFalse(speed.metric);
		float rpm = last(pid(12)).valueFloat;
		assertTrue(rpm > 1000 && rpm < 3000);
		// Cruising in fourth gear: 2200 rpm or so with 26 in tires is about 46 mph.
		assertEquals(rpm / 47.6f, speed.valueFloat, 3);
		// valueStr is the value rounded to a whole number.
		assertEquals(Integer.toString(Math.round(speed.valueFloat)), speed.valueStr);
		// Only the two started sources are delivered.
		for (LiveData value : mValues) {
			assertTrue(value.dataSource.equals(pid(12)) || value.dataSource.equals(pid(13)));
		}

		// The unit switch applies to the next samples without restarting the sources; clearing
		// mValues keeps last() to values sampled after the switch.
		Preferences.SetMetric(true);
		mValues.clear();
		run(200);
		assertTrue(last(pid(13)).metric);
		// 29.6 rpm per km/h is 47.6 rpm per mph divided by 1.609.
		assertEquals(last(pid(12)).valueFloat / 29.6f, last(pid(13)).valueFloat, 4);
		Preferences.SetMetric(false);
	}

	@Test
	public void speedCorrectionScalesSpeed() throws Exception {
		Preferences.SetMetric(true);
		LiveDataManager.Start(pid(12));
		LiveDataManager.Start(pid(13));
		// 50 means 50% more: at 2200 rpm, 74.3 km/h is shown as 111.5.
		Preferences.SetSpeedCorrection(50);
		run(300);
		float rpm = last(pid(12)).valueFloat;
		assertEquals(rpm / 29.6f * 1.5f, last(pid(13)).valueFloat, 6);
		Preferences.SetSpeedCorrection(0);
		Preferences.SetMetric(false);
	}

	@Test
	public void conversionsRoundTripAtUnitPrecision() {
		LiveData speed = value(pid(13), 100, true);
		speed.ToEnglish();
		// 100 km/h is 62.1371 mph, shown as 62.
		assertEquals(62.1371f, speed.valueFloat, 1e-3);
		assertEquals("62", speed.valueStr);
		assertFalse(speed.metric);
		// A second conversion to English leaves the value alone.
		speed.ToEnglish();
		assertEquals(62.1371f, speed.valueFloat, 1e-3);
		speed.ToMetric();
		// The cast truncates, so the round trip must not come back below 100.
		assertEquals(100, (int) speed.valueFloat);

		LiveData coolant = value(pid(5), 90, true);
		coolant.ToEnglish();
		// 90 C is 194 F.
		assertEquals("194", coolant.valueStr);

		// RPM has no English unit: it stays as it is.
		LiveData rpm = value(pid(12), 2500, true);
		rpm.ToEnglish();
		assertTrue(rpm.metric);
		assertEquals(2500, rpm.valueFloat, 0);
	}

	@Test
	public void pidTableDescribesDecodingAndUnits() {
		LiveDataInfo info = new LiveDataInfo();
		assertTrue(info.Create(pid(12)));
		assertEquals("Engine RPM", info.name);
		assertEquals(16, info.metric.bitLength);
		// 16 bits scaled by 0.25: a raw 10000 is 2500 rpm.
		assertEquals(0.25f, info.metric.scale, 0);
		assertEquals(2, info.metric.obdSendMsgLen);
		// The request is the mode byte 1 followed by the PID.
		assertArrayEquals(new byte[] { 1, 12 }, new byte[] { info.metric.obdSendMsg[0], info.metric.obdSendMsg[1] });
		assertFalse(info.english.valid);

		assertTrue(info.Create(pid(5)));
		// The raw byte is offset by -40, and -40 C is also -40 F.
		assertEquals(-40, info.metric.offset, 0);
		assertEquals("F", info.english.units);
		assertEquals(-40, info.english.floatMin, 0);

		// An O2 sensor PID carries two values, chosen by subId; RPM only one.
		assertTrue(info.Create(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, 0x14, 1)));
		assertEquals(8, info.metric.bitOffset);
		assertFalse(info.Create(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.RPM_PID, 1)));
		// Mode 2 with the RPM PID has no entry.
		assertFalse(info.Create(new DataSource(DataSourceType.OBD_PID, (byte) 2, Constants.RPM_PID, 0)));
		assertTrue(info.Create(derived(0)));
		assertEquals("psi", info.english.units);
		// Acceleration id 2 is described; id 3 is not.
		assertTrue(info.Create(new DataSource(DataSourceType.ACCELERATION, (byte) 0, 2, 0)));
		assertFalse(info.Create(new DataSource(DataSourceType.ACCELERATION, (byte) 0, 3, 0)));
		assertFalse(info.Create(new DataSource(DataSourceType.GPS, (byte) 0, 0, 0)));
		// Derived ids run from 0 to 2: boost, the fuel figure and the distance checked below.
		assertEquals(2, LiveDataManager.GetDerivedValueMaxId());
	}

	@Test
	public void derivedValuesFollowTheirInputsAndPreferences() {
		Preferences.SetMetric(true);
		LiveDataManager.Start(derived(0));
		LiveDataManager.Start(derived(1));
		LiveDataManager.Start(derived(2));
		// 14.7 psi is 101.35 kPa, so a MAP of 150 kPa is 48.65 kPa of boost.
		Preferences.SetBoostCalibration(14.7f);
		LiveDataManager.ParsedLiveData(value(pid(0x0B), 150, true));
		// Derived values are computed on the main looper, so the looper must run before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(150 - 101.35f, last(derived(0)).valueFloat, 0.05);
		// The same MAP given in psi, with a lower calibration.
		Preferences.SetBoostCalibration(13.0f);
		// 150 kPa is 21.76 psi, flagged as English. 13.0 psi is 89.63 kPa, which leaves 60.37 kPa
		// of boost, reported in metric.
		LiveDataManager.ParsedLiveData(value(pid(0x0B), 150 * 0.145038f, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(150 - 89.63f, last(derived(0)).valueFloat, 0.05);

		// 10 g/s of air at 100 km/h: 2.45 l/h of fuel is 3.29 l/100 km; a 10% correction is 10%
		// better.
		LiveDataManager.ParsedLiveData(value(pid(0x10), 10, true));
		// PID 0x10 is given in g/s and PID 0x0D in km/h.
		LiveDataManager.ParsedLiveData(value(pid(0x0D), 100, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3.287f, last(derived(1)).valueFloat, 0.01);
		Preferences.SetMpgCorrection(10);
		Preferences.SetDistanceCorrection(10);
		LiveData later = value(pid(0x0D), 100, true);
		// 3600 later on the recvTime clock, which is 3.6 s going by the expected distance.
		later.recvTime = 1000 + 3600;
		LiveDataManager.ParsedLiveData(later);
		shadowOf(Looper.getMainLooper()).idle();
		// A 10% mpg correction divides the litres per 100 km by 1.1, giving 2.988.
		assertEquals(3.287f / 1.1f, last(derived(1)).valueFloat, 0.01);
		// 3.6 s at 100 km/h is 100 m, 110 m corrected.
		assertEquals(0.11f, last(derived(2)).valueFloat, 0.001);
		Preferences.SetMpgCorrection(0);
		Preferences.SetDistanceCorrection(0);
		Preferences.SetMetric(false);
	}

	@Test
	public void demoTroubleCodesReadAndClear() throws Exception {
		MessageHandler.RequestStoredTroubleCodes();
		MessageHandler.RequestPendingTroubleCodes();
		run(200);
		List<String> codes = new ArrayList<String>();
		for (DtcPid code : mCodes) {
			// Each code is written as mode:code, with ! when it set the MIL.
			codes.add(code.dataSource.mode + ":" + code.dtc + (code.dtcCausedMil ? "!" : ""));
		}
		// Mode 3 returns the stored codes and mode 7 the pending ones; only the stored ones set
		// the MIL.
		assertEquals("[3:P0301!, 3:P0171!, 7:P0420, 7:P1604]", codes.toString());

		// Clearing before the reads leaves both lists empty, as the second read shows.
		MessageHandler.RequestClearTroubleCodes();
		MessageHandler.RequestStoredTroubleCodes();
		MessageHandler.RequestPendingTroubleCodes();
		mCodes.clear();
		run(200);
		assertTrue(mCodes.isEmpty());
	}

	@Test
	public void demoModeResetStartsAPullInOneGear() throws Exception {
		LiveDataManager.Start(pid(12));
		// After the reset, RPM starts near 2000 and climbs by more than 500 within 1.5 s.
		LiveDataManager.DemoModeReset();
		run(200);
		float start = last(pid(12)).valueFloat;
		assertTrue(start >= 1500 && start < 2500);
		run(1500);
		float later = last(pid(12)).valueFloat;
		assertTrue(later > start + 500);
	}
}
