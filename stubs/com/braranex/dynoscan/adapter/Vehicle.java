package com.braranex.dynoscan.adapter;

/**
 * Part of the stand-in for the Bluetooth OBD-II adapter (see Elm327): the small simulated vehicle
 * behind it, one engine control unit on ISO 15765-4 CAN (11-bit ids, 500 kbaud). It answers
 * SAE J1979 mode 1 PIDs with values that it computes from the time since it was made (the engine
 * warms up and revs between idle and about 4000 rpm every 12 s, the speed following it in one
 * gear), reports its trouble codes in modes 3 (stored) and 7 (pending) and clears them in mode 4.
 * With the ignition off it answers nothing.
 */
public class Vehicle {
	private final long mStart = System.nanoTime();
	private volatile boolean mIgnition = true;
	/** Trouble codes in their two-byte form: stored P0301 and P0171, pending P0420. */
	private int[] mStored = { 0x0301, 0x0171 };
	private int[] mPending = { 0x0420 };

	/** The mode 1 PIDs it answers (the supported-PID bitmaps 0x00, 0x20 and 0x40 aside). */
	private static final int[] PIDS = { 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D,
			0x0E, 0x0F, 0x10, 0x11, 0x1F, 0x2F, 0x33, 0x42, 0x46 };

	/** Turns the ignition on or off: off, the vehicle stops answering. */
	public void setIgnition(boolean on) {
		mIgnition = on;
	}

	boolean answers() {
		return mIgnition;
	}

	/**
	 * The response message to a request message (mode, then its data bytes), or null when the
	 * vehicle does not answer it.
	 */
	synchronized int[] respond(int[] request) {
		if (!mIgnition || request.length == 0) {
			return null;
		}
		switch (request[0]) {
		case 0x01:
			return request.length < 2 ? null : pid(request[1]);
		case 0x03:
			return codes(0x43, mStored);
		case 0x07:
			return codes(0x47, mPending);
		case 0x04:
			mStored = new int[0];
			mPending = new int[0];
			return new int[] { 0x44 };
		default:
			return null;
		}
	}

	private static int[] codes(int mode, int[] codes) {
		int[] out = new int[2 + 2 * codes.length];
		out[0] = mode;
		out[1] = codes.length;
		for (int i = 0; i < codes.length; i++) {
			out[2 + 2 * i] = codes[i] >> 8;
			out[3 + 2 * i] = codes[i] & 0xFF;
		}
		return out;
	}

	private static boolean supported(int pid) {
		for (int p : PIDS) {
			if (p == pid) {
				return true;
			}
		}
		return false;
	}

	private int[] pid(int pid) {
		if (pid % 0x20 == 0) {
			// Supported-PID bitmap of pid+1 to pid+0x20; the last bit says whether the next
			// bitmap is supported.
			long bits = 0;
			for (int p = pid + 1; p <= pid + 0x20; p++) {
				boolean next = p == pid + 0x20 && supportedAbove(p);
				if (supported(p) || next) {
					bits |= 1L << (pid + 0x20 - p);
				}
			}
			if (pid != 0 && !supportedAbove(pid)) {
				return null;
			}
			return new int[] { 0x41, pid, (int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF,
					(int) (bits >> 8) & 0xFF, (int) bits & 0xFF };
		}
		if (!supported(pid)) {
			return null;
		}
		double t = (System.nanoTime() - mStart) / 1e9;
		double rpm = 800 + 1600 * (1 - Math.cos(2 * Math.PI * t / 12));
		double throttle = 10 + (rpm - 800) / 50;
		double map = Math.min(100, 30 + throttle * 0.9);
		double value;
		switch (pid) {
		case 0x04: // calculated load, A*100/255 %
			return bytes(pid, (20 + throttle * 0.8) * 255 / 100);
		case 0x05: // coolant, A-40 degC: warms from 40 to 90
			return bytes(pid, 90 - 50 * Math.exp(-t / 60) + 40);
		case 0x06: case 0x07: case 0x08: case 0x09: // fuel trims, (A-128)*100/128 %
			value = pid % 2 == 0 ? 3 * Math.sin(t) : pid == 0x07 ? 3.1 : -2.3;
			return bytes(pid, 128 + value * 1.28);
		case 0x0A: // fuel pressure, 3A kPa
			return bytes(pid, 380 / 3.0);
		case 0x0B: // intake manifold pressure, A kPa
			return bytes(pid, map);
		case 0x0C: // rpm, (256A+B)/4
			return bytes2(pid, rpm * 4);
		case 0x0D: // speed, A km/h
			return bytes(pid, (rpm - 800) / 30);
		case 0x0E: // timing advance, A/2-64 degrees
			return bytes(pid, (10 + rpm / 400 + 64) * 2);
		case 0x0F: // intake air temperature, A-40 degC
			return bytes(pid, 25 + throttle / 10 + 40);
		case 0x10: // mass air flow, (256A+B)/100 g/s
			return bytes2(pid, rpm * map / 3400 * 100);
		case 0x11: // throttle position, A*100/255 %
			return bytes(pid, throttle * 255 / 100);
		case 0x1F: // run time since engine start, s
			return bytes2(pid, t);
		case 0x2F: // fuel level, A*100/255 %
			return bytes(pid, (62 - t / 600) * 255 / 100);
		case 0x33: // barometric pressure, A kPa
			return bytes(pid, 101);
		case 0x42: // control module voltage, (256A+B)/1000 V
			return bytes2(pid, (14.1 + 0.1 * Math.sin(3 * t)) * 1000);
		default: // 0x46 ambient air temperature, A-40 degC
			return bytes(pid, 22 + 40);
		}
	}

	private static boolean supportedAbove(int pid) {
		for (int p : PIDS) {
			if (p > pid) {
				return true;
			}
		}
		return false;
	}

	private static int[] bytes(int pid, double a) {
		return new int[] { 0x41, pid, clamp(a, 0xFF) };
	}

	private static int[] bytes2(int pid, double ab) {
		int v = clamp(ab, 0xFFFF);
		return new int[] { 0x41, pid, v >> 8, v & 0xFF };
	}

	private static int clamp(double v, int max) {
		return (int) Math.max(0, Math.min(max, Math.round(v)));
	}
}
