package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Connect to vehicle: demo mode, the Bluetooth OBD-II adapter, and each way it can fail. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Before
	public void setUp() {
		AppHost.install();
	}

	/** Taps Connect to Vehicle on the main menu and waits for the outcome. */
	private static AlertDialog connect() throws Exception {
		Robolectric.buildActivity(DynoScan.class).setup();
		Robolectric.buildActivity(AutoDetectScreen.class).setup();
		return AppHost.awaitDialog(20000);
	}

	@Test
	public void bluetoothOffOrNoAdapterPairedShowsBluetoothError() throws Exception {
		AdapterHost.bluetoothOff();
		AlertDialog dialog = connect();
		assertEquals("Bluetooth Error", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Bluetooth turned off"));

		AdapterHost.pairNoAdapter();
		dialog = connect();
		assertEquals("Bluetooth Error", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("RNBT Bluetooth device not paired"));
	}

	@Test
	public void standInBanner() throws Exception {
		AdapterHost.pairStandIn();
		BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		s.connect();
		String all = "";
		for (String cmd : new String[] { "ATZ", "ATE0", "ATSP0", "0100", "0120", "0140", "010C1", "ATH1", "03", "04", "07", "0160", "ATDPN", "ATS0", "010D" }) {
			s.getOutputStream().write((cmd + "\r").getBytes());
			InputStream in = s.getInputStream();
			StringBuilder b = new StringBuilder();
			long t = System.currentTimeMillis();
			while (true) {
				if (in.available() > 0) {
					int c = in.read();
					if (c == '>') break;
					b.append((char) c);
				}
			}
			all += b.toString().replace("\r", "|") + " (" + (System.currentTimeMillis() - t) + " ms)\n";
		}
		System.out.println(all);
	}
}
