package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.braranex.dynoscan.adapter.Vehicle;
import com.braranex.dynoscan.common.Constants;
import com.braranex.dynoscan.common.DataSource;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Connect to vehicle: demo mode, the Bluetooth OBD-II adapter, and each way it can fail. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private AutoDetectScreen mScreen;

	@Before
	public void setUp() {
		AppHost.install();
	}

	/** Taps Connect to Vehicle on the main menu; the app starts its service. */
	private void tapConnect(boolean demo) {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("demoMode", demo).commit();
		Robolectric.buildActivity(DynoScan.class).setup();
		mScreen = Robolectric.buildActivity(AutoDetectScreen.class).setup().get();
	}

	private AlertDialog connect(boolean demo) throws Exception {
		tapConnect(demo);
		return AppHost.awaitDialog(20000);
	}

	private static String title(AlertDialog dialog) {
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void demoModeConnectsAndOkReturnsToMainMenu() throws Exception {
		AlertDialog dialog = connect(true);
		assertEquals("Connect Success", title(dialog));
		// With the outcome in, neither broadcast reaches the screen any more.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertFalse(app.hasReceiverForIntent(new Intent(AutoDetectService.AUTO_DETECT_FAILURE)));
		assertFalse(app.hasReceiverForIntent(new Intent(AutoDetectService.AUTO_DETECT_BLUETOOTH_ERROR)));

		shadowOf(mScreen).clearNextStartedActivities();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(mScreen).getNextStartedActivity();
		assertEquals(DynoScan.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void adapterConnectsAndLiveDataComesFromItsVehicle() throws Exception {
		AdapterHost.pairStandIn();
		assertEquals("Connect Success", title(connect(false)));

		List<Float> rpm = new ArrayList<Float>();
		LiveDataManager.Register((LiveData data) -> rpm.add(data.valueFloat));
		LiveDataManager.Start(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.RPM_PID, 0));
		for (int i = 0; i < 100 && rpm.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// The stand-in's engine runs between 800 and 4000 rpm.
		assertTrue(rpm.toString(), !rpm.isEmpty() && rpm.get(0) >= 800 && rpm.get(0) <= 4000);
	}

	@Test
	public void bluetoothOffOrNoAdapterPairedShowsBluetoothError() throws Exception {
		AdapterHost.bluetoothOff();
		AlertDialog dialog = connect(false);
		assertEquals("Bluetooth Error", title(dialog));
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Bluetooth turned off"));

		AdapterHost.pairNoAdapter();
		dialog = connect(false);
		assertEquals("Bluetooth Error", title(dialog));
		assertTrue(shadowOf(dialog).getMessage().toString().contains("RNBT Bluetooth device not paired"));
	}

	@Test
	public void vehicleNotAnsweringFailsToConnect() throws Exception {
		AdapterHost.pairStandIn().setIgnition(false);
		assertEquals("Connect Failure", title(connect(false)));
	}

	@Test
	public void vehicleStoppingToAnswerLosesCommunication() throws Exception {
		Vehicle vehicle = AdapterHost.pairStandIn();
		tapConnect(false);
		// The service finds the vehicle and ends; the ignition goes off before the main thread
		// has read the rest of its supported PIDs.
		Service service = AppHost.runStartedServices().get(0);
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
		vehicle.setIgnition(false);
		assertEquals("Lost Communication", title(AppHost.awaitDialog(20000)));
	}
}
