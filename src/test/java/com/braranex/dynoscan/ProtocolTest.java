/*
 * Runs the library's connection, sampling and trouble-code paths under Robolectric against a
 * scripted adapter thread that answers over a shadow Bluetooth socket. setUp maps each command to
 * a canned reply, starts that thread and opens the link. The test class registers itself as the
 * client of auto-detection, live data and OBD parsing, so the library's callbacks land in
 * mOutcome, mValues and mCodes. A test changes replies with reply, starts detection with connect,
 * drives the main looper with run, and then checks the logged commands and the callbacks received.
 * tearDown removes the registrations and preference changes that the library keeps between tests.
 */
package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.braranex.dynoscan.common.AutoDetect;
import com.braranex.dynoscan.common.AutoDetectClient;
import com.braranex.dynoscan.common.Constants;
import com.braranex.dynoscan.common.DataSource;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.DtcPid;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.OBDClient;
import com.braranex.dynoscan.common.OBDInterface;
import com.braranex.dynoscan.common.ObdBtAdapter;
import com.braranex.dynoscan.common.Preferences;
import com.braranex.dynoscan.common.SIO;
import com.braranex.dynoscan.common.SupportedPids;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The library's ELM327 protocol rules, against an adapter whose every reply the test scripts:
 * protocol search, supported-PID bitmaps, reply parsing, trouble-code decoding and timeouts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest implements AutoDetectClient, LiveDataManagerClient, OBDClient {
	/**
	 * Maps a command to its reply; a null value makes the adapter stay silent. This map is also
	 * the lock for mCommands, because the adapter thread and the test both touch these lists.
	 */
	private final Map<String, String> mReplies = new HashMap<String, String>();
	private final List<String> mCommands = new ArrayList<String>();
	private final List<LiveData> mValues = new ArrayList<LiveData>();
	private final List<String> mCodes = new ArrayList<String>();
	/**
	 * Stays null until auto-detection calls Success or LostCommunication; the latest call wins.
	 */
	private String mOutcome = null;
	private Thread mAdapter;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("hideWelcome", true).commit();
		Robolectric.buildActivity(DynoScan.class).setup();
		ShadowBluetoothSocket socket = shadowOf(AdapterHost.pair("RN42-0001")
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
		final InputStream fromApp = socket.getOutputStreamSink();
		final OutputStream toApp = socket.getInputStreamFeeder();
		// Each set-up and protocol-select command answers OK until a test overrides it.
		for (String command : new String[] { "ATZ", "ATE0", "ATL0", "ATH0", "ATS1", "ATSP0", "ATSP6", "ATSP7", "ATSP8", "ATSP9" }) {
			mReplies.put(command, "OK");
		}
		mReplies.put("ATZ", "\r\rELM327 v1.5");
		// The scripted adapter: a command's reply, "?" for one without, then the prompt.
		mAdapter = new Thread(new Runnable() {
			public void run() {
				StringBuilder line = new StringBuilder();
				try {
					while (true) {
						// Polled: a blocking read of a pipe sees new bytes only once a second.
						if (fromApp.available() == 0) {
							Thread.sleep(1);
							continue;
						}
						int c = fromApp.read();
						if (c != '\r') {
							line.append((char) c);
							continue;
						}
						String command = line.toString();
						line.setLength(0);
						String reply;
						synchronized (mReplies) {
							mCommands.add(command);
							// Unknown commands answer "?". The command is logged under the same
							// lock that reply uses, so logging and lookup see one consistent
							// state.
							reply = mReplies.containsKey(command) ? mReplies.get(command) : "?";
						}
						// A null reply sends nothing, not even the prompt, so the library sees a
						// request that never completes.
						if (reply != null) {
							toApp.write((reply + "\r\r>").getBytes());
						}
					}
				} catch (Exception e) {
					// the socket closed
				}
			}
		});
		// Made a daemon so that a thread still polling here does not keep the test JVM alive.
		mAdapter.setDaemon(true);
		mAdapter.start();
		assertTrue(ObdBtAdapter.Connect());
		AutoDetect.RegisterClient(this);
		LiveDataManager.Register(this);
		OBDInterface.Register(this);
	}

	@After
	public void tearDown() {
		// These are class-level calls, so registrations and queued messages outlive a test unless
		// removed here. The two preferences that tests set are reset too.
		AutoDetect.UnregisterAll();
		LiveDataManager.UnregisterAll();
		OBDInterface.UnregisterAll();
		MessageHandler.DeleteAllMessages();
		Preferences.SetCAN6x(false);
		Preferences.SetFastSampling(false);
	}

	public void Success() {
		mOutcome = "success";
	}

	public void LostCommunication() {
		mOutcome = "lost";
	}

	public void parsedLiveData(LiveData data) {
		mValues.add(data);
	}

	public void parsedData(DtcPid data) {
		mCodes.add(data.dataSource.mode + ":" + data.dtc + ":" + Integer.toHexString(data.ecuAddr));
	}

	private void reply(String command, String reply) {
		synchronized (mReplies) {
			mReplies.put(command, reply);
		}
	}

	/**
	 * Takes a copy under the lock so the test can iterate while the adapter thread appends.
	 */
	private List<String> commands() {
		synchronized (mReplies) {
			return new ArrayList<String>(mCommands);
		}
	}

	/** Runs the sampling loop for ms of wall-clock time. */
	private void run(int ms) throws InterruptedException {
		// Each round advances the main looper 10 ms and also lets real time pass, so both posted
		// messages and the adapter thread move forward.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	private boolean connect() throws InterruptedException {
		// The return value only says whether detection began. Its outcome arrives later through
		// Success or LostCommunication, which the 300 ms run gives time to happen.
		SIO.UnlockAdapter();
		AutoDetect.Register(null);
		boolean begun = AutoDetect.AutoDetectVehicleBegin(true);
		run(300);
		return begun;
	}

	@Test
	public void detectionReadsEveryBitmapAndSkipsStatusLines() throws Exception {
		// The SEARCHING... status line comes before the real reply and must be skipped.
		reply("0100", "SEARCHING...\r41 00 98 3B 80 11");
		reply("ATDPN", "A6");
		// 80 01 80 01 sets PIDs 21, 30, 31 and 40. The 40 in 0140's reply sets only PID 42, and
		// because its last bit (PID 60) is clear, 0160 is never sent.
		reply("0120", "41 20 80 01 80 01");
		reply("0140", "41 40 40 00 00 00");
		assertTrue(connect());
		assertEquals("success", mOutcome);
		// 98 3B 80 11: PIDs 01, 04, 05, 0B, 0C, 0D, 0F, 10, 11, 1C, 20.
		for (int pid : new int[] { 0x01, 0x04, 0x05, 0x0B, 0x0C, 0x0D, 0x0F, 0x10, 0x11, 0x1C, 0x20, 0x21, 0x30, 0x31, 0x40, 0x42 }) {
			assertTrue(Integer.toHexString(pid), SupportedPids.IsPidSupported(Constants.MODE1, pid));
		}
		for (int pid : new int[] { 0x02, 0x0A, 0x0E, 0x12, 0x1F, 0x22, 0x41, 0x60, 0x61 }) {
			assertFalse(Integer.toHexString(pid), SupportedPids.IsPidSupported(Constants.MODE1, pid));
		}
		assertFalse(SupportedPids.IsPidSupported((byte) 2, Constants.RPM_PID));
		assertFalse(commands().contains("0160"));

		// With headers off and spaces on or off, values decode the same.
		reply("010C", "41 0C 1A F8");
		// 0x1AF8 = 6904, and 6904 / 4 = 1726 rpm. 0x7B = 123, and 123 − 40 = 83 C, which the
		// expected "181" matches in Fahrenheit. The second reply has no spaces.
		reply("0105", "41057B");
		LiveDataManager.Start(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.RPM_PID, 0));
		LiveDataManager.Start(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, 5, 0));
		run(300);
		assertTrue(commands().contains("010C"));
		boolean rpm = false, coolant = false;
		for (LiveData value : mValues) {
			rpm |= value.dataSource.id == 12 && value.valueFloat == 1726;
			coolant |= value.dataSource.id == 5 && value.valueStr.equals("181");
		}
		assertTrue(rpm && coolant);
	}

	@Test
	public void can6xTriesCanProtocolsAndFastSamplingNamesReplyCount() throws Exception {
		Preferences.SetCAN6x(true);
		Preferences.SetFastSampling(true);
		reply("0100", "NO DATA");
		reply("ATDPN", "8");
		// No protocol answers 0100, so detection fails after selecting and probing protocols 6, 7,
		// 8 and 9 in turn.
		assertTrue(connect() == false);
		assertEquals("[ATSP6, 0100, ATSP7, 0100, ATSP8, 0100, ATSP9, 0100]",
				commands().subList(commands().indexOf("ATSP6"), commands().size()).toString());

		// The byte 0x08 sets only PID 0D, vehicle speed.
		reply("0100", "41 00 00 08 00 00");
		assertTrue(connect());
		LiveDataManager.Start(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.SPEED_PID, 0));
		run(200);
		// With fast sampling, the request ends with 1, the count of replies expected.
		assertTrue(commands().contains("010D1"));
		// ATSP0, the automatic search, goes out in neither detection attempt.
		assertFalse(commands().contains("ATSP0"));
	}

	@Test
	public void troubleCodesDecodeLettersFromMultiFrameCanReplies() throws Exception {
		reply("0100", "41 00 00 00 00 00");
		reply("ATDPN", "A6");
		assertTrue(connect());
		// 00A announces ten bytes over two CAN frames: 43, a count of 04, then the pairs 0133,
		// 4035, 8123 and C100. The top two bits of each pair pick P, C, B or U, so 4035 is C0035
		// and C100 is U0100.
		reply("03", "00A\r0: 43 04 01 33 40 35\r1: 81 23 C1 00 00 00 00");
		// 47 00 reports no pending codes, so only the four stored codes are parsed.
		reply("07", "47 00");
		MessageHandler.RequestStoredTroubleCodes();
		MessageHandler.RequestPendingTroubleCodes();
		run(300);
		assertEquals("[3:P0133:7e8, 3:C0035:7e8, 3:B0123:7e8, 3:U0100:7e8]", mCodes.toString());
	}

	@Test
	public void troubleCodesWithoutCanCountThreeToAMessage() throws Exception {
		reply("0100", "41 00 00 00 00 00");
		reply("ATDPN", "A3");
		assertTrue(connect());
		// Without CAN, each 47 line holds three two-byte codes, padded with zeros: 0171 and 0300,
		// then 1340. The zero pairs yield no code.
		reply("07", "47 01 71 03 00 00 00\r47 13 40 00 00 00 00");
		MessageHandler.RequestPendingTroubleCodes();
		run(300);
		assertEquals("[7:P0171:10, 7:P0300:10, 7:P1340:10]", mCodes.toString());
	}

	@Test
	public void unansweredRequestTimesOutAndTheNextIsSent() throws Exception {
		reply("0100", "41 00 00 18 00 00");
		reply("ATDPN", "6");
		assertTrue(connect());
		// 010C now gets no reply at all.
		reply("010C", null);
		LiveDataManager.Start(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.RPM_PID, 0));
		run(500);
		int sent = commands().size();
		assertEquals("010C", commands().get(sent - 1));
		// Nothing more goes out while the reply may still come, then the request is given up.
		run(1500);
		// The count is unchanged, so nothing was sent while waiting for the reply.
		assertEquals(sent, commands().size());
		run(1500);
		assertTrue(commands().size() > sent);
		// An unanswered request does not end in LostCommunication.
		assertEquals("success", mOutcome);
	}

	@Test
	public void fuelEconomyWithoutMafEstimatesAirFromEngineSize() throws Exception {
		// 0x3A sets PIDs 0B, 0C, 0D and 0F but not 10 (MAF), so air flow must be estimated from
		// pressure, rpm, temperature and engine size.
		reply("0100", "41 00 00 3A 00 00");
		reply("ATDPN", "6");
		assertTrue(connect());
		reply("010B", "41 0B 64");
		reply("010C", "41 0C 2E E0");
		reply("010D", "41 0D 64");
		reply("010F", "41 0F 41");
		Preferences.SetMetric(true);
		Preferences.SetEngineSize(3.0f);
		DataSource economy = new DataSource(DataSourceType.DERIVED_VALUE, (byte) 0, 1, 0);
		assertTrue(LiveDataManager.IsDataSourceSupported(economy));
		LiveDataManager.Start(economy);
		run(400);
		// 100 kPa, 3000 rpm, 25 C, 3.0 l at 85%: 74.5 g/s of air, 24.5 l/h of fuel at 100 km/h.
		assertEquals(24.49f, lastValue(economy), 0.05);
		// Doubling the displacement doubles the estimated air and fuel: 2 × 24.49 = 48.98.
		Preferences.SetEngineSize(6.0f);
		run(400);
		assertEquals(48.98f, lastValue(economy), 0.1);
		// tearDown does not reset units, so the test restores them itself.
		Preferences.SetMetric(false);
	}

	private float lastValue(DataSource source) {
		// Returns -1 when no value from the source has arrived; otherwise it returns the latest
		// one.
		float found = -1;
		for (LiveData value : mValues) {
			found = value.dataSource.equals(source) ? value.valueFloat : found;
		}
		return found;
	}

	@Test
	public void vehicleThatStopsAnsweringIsLost() throws Exception {
		reply("0100", "41 00 00 18 00 00");
		reply("ATDPN", "6");
		assertTrue(connect());
		// Unlike silence, NO DATA for the sampled PID ends in LostCommunication and drops the PID
		// from the supported set.
		reply("010C", "NO DATA");
		LiveDataManager.Start(new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.RPM_PID, 0));
		run(500);
		assertEquals("lost", mOutcome);
		assertFalse(SupportedPids.IsPidSupported(Constants.MODE1, Constants.RPM_PID));
	}
}
