package com.braranex.dynoscan.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a device: the Bluetooth OBD-II adapter, an RN42 Bluetooth serial module (which
 * passes bytes through unchanged) in front of an ELM327 OBD interpreter, plugged into a small
 * simulated vehicle (Vehicle). Written from the ELM327 command set as its data sheet documents
 * it, with the commands that the app's library sends. On its own thread it reads the bytes that
 * the app writes and writes its answers for the app to read: a command ends with CR; the
 * interpreter echoes it (after ATE1, the default), then answers in lines ending with CR (CR LF
 * after ATL1), then an empty line and the ">" prompt.
 * <ul>
 * <li>AT commands: Z (reset, answers the ELM327 v1.5 banner), I, @1, E/L/H/S 0 or 1 (echo,
 * linefeeds, headers, spaces), SP n and TP n (protocol, 0 automatic), DPN, AT n (adaptive timing),
 * ST hh (timeout, hh x 4 ms), D (defaults); a few settings it does not model answer OK, the
 * rest "?".
 * <li>Hex requests (mode, then data bytes) go to the vehicle on ISO 15765-4 CAN 11/500 (protocol
 * 6). The answer waits out the timeout for more replies (a quarter of it with adaptive timing)
 * unless the request ends with a digit naming the count of replies expected (010C1), which
 * answers at once. Under protocol 0 the first request searches: "SEARCHING..." before its reply,
 * or "UNABLE TO CONNECT" when the vehicle does not answer. A request that no ECU answers, on
 * another protocol or with the ignition off, answers "NO DATA" after the timeout.
 * </ul>
 */
public class Elm327 {
	private static final String BANNER = "ELM327 v1.5";
	/** How long the automatic search takes before "UNABLE TO CONNECT". */
	private static final int SEARCH_MS = 500;

	private final Vehicle mVehicle;
	private final InputStream mFromApp;
	private final OutputStream mToApp;
	private volatile boolean mOpen = true;

	private boolean mEcho;
	private boolean mLinefeeds;
	private boolean mHeaders;
	private boolean mSpaces;
	private int mProtocol;   // 0 automatic, else the protocol number set
	private int mFound;      // the protocol that the automatic search found, 0 before
	private int mTimeout;    // in units of 4 ms
	private int mAdaptive;   // adaptive timing 0 (off), 1 or 2
	private String mLast = "";

	/** Starts the interpreter, reading the app's bytes from fromApp and answering on toApp. */
	public Elm327(Vehicle vehicle, InputStream fromApp, OutputStream toApp) {
		mVehicle = vehicle;
		mFromApp = fromApp;
		mToApp = toApp;
		defaults();
		Thread thread = new Thread(this::run, "ELM327 stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	/** Unplugs it: its thread ends. */
	public void close() {
		mOpen = false;
	}

	private void defaults() {
		mEcho = true;
		mLinefeeds = false;
		mHeaders = false;
		mSpaces = true;
		mProtocol = 0;
		mFound = 0;
		mTimeout = 0x32;
		mAdaptive = 1;
	}

	private void run() {
		StringBuilder line = new StringBuilder();
		try {
			while (mOpen) {
				// Polls, so that a pipe's reader does not fail once the app's writing thread ends.
				if (mFromApp.available() == 0) {
					Thread.sleep(1);
					continue;
				}
				int c = mFromApp.read();
				if (c != '\r') {
					if (c > ' ') {
						line.append(Character.toUpperCase((char) c));
					}
					continue;
				}
				if (mEcho) {
					send(line + "\r");
				}
				// An empty line repeats the last command.
				String command = line.length() == 0 ? mLast : line.toString();
				line.setLength(0);
				mLast = command;
				String reply = command.startsWith("AT") ? at(command.substring(2)) : request(command);
				send((reply + "\r\r").replace("\r", mLinefeeds ? "\r\n" : "\r") + ">");
			}
		} catch (IOException | InterruptedException e) {
			// the link is gone
		}
	}

	private void send(String text) throws IOException {
		mToApp.write(text.getBytes(StandardCharsets.US_ASCII));
		mToApp.flush();
	}

	private String at(String c) {
		if (c.equals("Z")) {
			defaults();
			return "\r" + BANNER;
		} else if (c.equals("I")) {
			return BANNER;
		} else if (c.equals("@1")) {
			return "OBDII to RS232 Interpreter";
		} else if (c.equals("DPN")) {
			return mProtocol == 0 ? "A" + mFound : Integer.toString(mProtocol);
		} else if (c.matches("[ELHS][01]")) {
			boolean on = c.charAt(1) == '1';
			switch (c.charAt(0)) {
			case 'E': mEcho = on; break;
			case 'L': mLinefeeds = on; break;
			case 'H': mHeaders = on; break;
			default: mSpaces = on; break;
			}
		} else if (c.matches("[ST]PA?[0-9]")) {
			// SP A6 and TP A6: automatic, starting with protocol 6
			mProtocol = c.charAt(2) == 'A' ? 0 : Character.digit(c.charAt(2), 16);
			mFound = 0;
		} else if (c.matches("AT[012]")) {
			mAdaptive = c.charAt(2) - '0';
		} else if (c.matches("ST[0-9A-F]{1,2}")) {
			mTimeout = Integer.parseInt(c.substring(2), 16);
			mTimeout = mTimeout == 0 ? 0x32 : mTimeout;
		} else if (c.equals("D")) {
			defaults();
		} else if (!c.matches("(CAF|CFC|M|R)[01]|SH[0-9A-F]{3}|PC")) {
			return "?";
		}
		return "OK";
	}

	private String request(String c) throws InterruptedException {
		if (!c.matches("([0-9A-F]{2})+[0-9A-F]?")) {
			return "?";
		}
		int[] message = new int[c.length() / 2];
		for (int i = 0; i < message.length; i++) {
			message[i] = Integer.parseInt(c.substring(2 * i, 2 * i + 2), 16);
		}
		boolean counted = c.length() % 2 == 1 && c.charAt(c.length() - 1) != '0';
		String searching = "";
		if (mProtocol == 0 && mFound == 0) {
			searching = "SEARCHING...\r";
			if (!mVehicle.answers()) {
				Thread.sleep(SEARCH_MS);
				return searching + "UNABLE TO CONNECT";
			}
			mFound = 6;
		}
		int protocol = mProtocol == 0 ? mFound : mProtocol;
		int[] reply = protocol == 6 ? mVehicle.respond(message) : null;
		if (reply == null) {
			Thread.sleep(mTimeout * 4);
			return searching + "NO DATA";
		}
		if (!counted) {
			Thread.sleep(mTimeout * 4 / (mAdaptive == 0 ? 1 : 4));
		}
		String space = mSpaces ? " " : "";
		StringBuilder out = new StringBuilder(searching);
		if (mHeaders) {
			// the ECU's CAN id, then the ISO 15765-2 single frame's length byte
			out.append("7E8").append(space).append(String.format("%02X", reply.length)).append(space);
		}
		for (int i = 0; i < reply.length; i++) {
			out.append(i == 0 ? "" : space).append(String.format("%02X", reply[i]));
		}
		return out.toString();
	}
}
