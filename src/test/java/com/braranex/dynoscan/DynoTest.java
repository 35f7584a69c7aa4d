/*
 * Checks the dyno calculations against physics worked out in the tests themselves. pull() and
 * run() build synthetic sample arrays at 10 samples a second, and create() feeds a pull into a
 * PowerTorque with fixed vehicle settings. Each test calls ComputeCurve before ComputeStats. The
 * boolean given to ComputeCurve picks the units the stats come back in, as the expected values
 * show: false gives hp and lb-ft, true gives kW and Nm.
 */
package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braranex.dynoscan.common.Acceleration;
import com.braranex.dynoscan.common.AccelerationRec;
import com.braranex.dynoscan.common.PowerTorque;
import com.braranex.dynoscan.common.PowerTorqueRec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's dyno math: power and torque from a pull, times and speeds from a run. */
@RunWith(RobolectricTestRunner.class)
public class DynoTest {
	/**
	 * A 26 in tire has a radius of 0.3302 m, and 3000 lb is 1360.8 kg; these match tireDia,
	 * gearRatio and mass in create().
	 */
	static final double RADIUS = 26 * 0.0254 / 2, RATIO = 7.0, MASS = 3000 * 0.45359237;

	@Before
	public void setUp() {
		AppHost.install();
		Robolectric.buildActivity(DynoScan.class).setup();
	}

	/** RPM rising 500 a second from 2000 to 6000 after a second at 2000, then lift-off; 10 a second. */
	static PowerTorqueRec[] pull(int samples) {
		List<PowerTorqueRec> recs = new ArrayList<PowerTorqueRec>();
		// At most 120 samples, the last at t = 11.9 s; pull(8) stays at 2000 rpm throughout.
		for (int i = 0; i < samples && i < 120; i++) {
			double t = i * 0.1;
			PowerTorqueRec rec = new PowerTorqueRec();
			// For example, t = 5 gives 2000 + 500 * 4 = 4000, t = 9 reaches 6000, and t = 11.9
			// falls to 6000 - 1500 * 2.9 = 1650.
			rec.RPM = (int) (t < 1 ? 2000 : t < 9 ? 2000 + 500 * (t - 1) : 6000 - 1500 * (t - 9));
			// Times are in 1 ms ticks, matching ticksPerSecond of 1000; t = 0.1 gives 5000100.
			rec.recvTimeRPM = 5000000 + Math.round(t * 1000);
			recs.add(rec);
		}
		return recs.toArray(new PowerTorqueRec[0]);
	}

	static PowerTorque create(PowerTorqueRec[] recs, double cd) {
		PowerTorque pt = new PowerTorque();
		PowerTorque.DynoTestParameters p = pt.new DynoTestParameters();
		p.mass = 3000;
		p.Cd = cd;
		p.frontalArea = 20;
		p.temp = 59;
		// 59 F and 29.92 inHg at zero elevation and humidity are standard sea-level air, the 1.225
		// kg/m^3 that the drag check below assumes.
		p.pressure = 29.92;
		p.humidity = 0;
		p.elevation = 0;
		p.tireDia = 26;
		p.gearRatio = RATIO;
		p.ticksPerSecond = 1000;
		pt.Create(recs, p);
		return pt;
	}

	@Test
	public void knownPullGivesPeaksInBothUnits() {
		// Force is mass times acceleration: constant torque at the engine, power rising to the top.
		double accel = 500 * 2 * Math.PI / 60 / RATIO * RADIUS;
		// 500 rpm/s at the engine is 52.36 rad/s^2, which is 7.48 at the wheel and 2.470 m/s^2 at
		// the road. 1360.8 kg then needs 3361 N, which is 1110 Nm at the wheel and 158.5 Nm (116.9
		// lb-ft) at the engine.
		double torqueNm = MASS * accel * RADIUS / RATIO;
		double topSpeed = 6000 * 2 * Math.PI / 60 / RATIO * RADIUS;
		// At 6000 rpm the car does 29.64 m/s, so peak power is 3361 * 29.64 = 99.6 kW, or 133.6
		// hp.
		double powerW = MASS * accel * topSpeed;

		PowerTorque pt = create(pull(120), 0);
		int[] power = new int[200], torque = new int[200];
		int n = pt.ComputeCurve(power, torque, 200, false);
		assertTrue(n >= 20 && n <= 200);
		PowerTorque.Stats stats = pt.new Stats();
		pt.ComputeStats(stats);
		assertEquals(powerW / 745.7, stats.PeakPower, powerW / 745.7 * 0.02);
		assertEquals(6000, stats.PeakPowerRPM, 100);
		assertEquals(torqueNm / 1.3558, stats.PeakTorque, torqueNm / 1.3558 * 0.02);
		// The curve runs from the top of the pull down, times 1000.
		assertEquals(stats.PeakPower * 1000, power[0], stats.PeakPower * 20);
		// With constant torque, power follows RPM, so the 2000 rpm end sits near a third of the
		// top value.
		assertTrue(power[n - 1] < power[0] / 2);
		assertEquals(torqueNm / 1.3558 * 1000, torque[n / 2], torqueNm / 1.3558 * 20);

		pt.ComputeCurve(power, torque, 200, true);
		pt.ComputeStats(stats);
		assertEquals(powerW / 1000, stats.PeakPower, powerW / 1000 * 0.02);
		assertEquals(torqueNm, stats.PeakTorque, torqueNm * 0.02);
		// n from the first ComputeCurve call is reused for the metric curve.
		assertEquals(torqueNm * 1000, torque[n / 2], torqueNm * 20);

		// Drag adds 1/2 rho Cd A v^3 at the top, with sea-level standard air (1.225 kg/m^3).
		pt = create(pull(120), 0.35);
		pt.ComputeCurve(power, torque, 200, true);
		pt.ComputeStats(stats);
		// 20 ft^2 is 1.858 m^2, so drag at 29.64 m/s adds about 10.4 kW, for a peak of about 110
		// kW.
		double drag = 0.5 * 1.225 * 0.35 * 20 * 0.3048 * 0.3048 * Math.pow(topSpeed, 3);
		assertEquals((powerW + drag) / 1000, stats.PeakPower, powerW / 1000 * 0.02);
	}

	@Test
	public void tooFewSamplesGiveNoCurveAndZeroPeaks() {
		PowerTorque pt = create(pull(8), 0.35);
		int[] power = new int[200], torque = new int[200];
		assertEquals(0, pt.ComputeCurve(power, torque, 200, false));
		PowerTorque.Stats stats = pt.new Stats();
		// Preset to 1, so that reading 0 afterwards proves ComputeStats wrote the field.
		stats.PeakPower = 1;
		pt.ComputeStats(stats);
		assertEquals(0, stats.PeakPower, 0);
		assertEquals(0, stats.PeakTorqueRPM, 0);

		Acceleration ac = new Acceleration();
		// Eight samples reach only 8 km/h.
		assertFalse(ac.Create(run(8), 1000));
		assertEquals(0, ac.ComputeCurve(new int[200], 200, false));
		assertEquals(0, create(new PowerTorqueRec[0], 0).ComputeCurve(power, torque, 200, false));
	}

	/** 4 m/s^2 from standstill for 15 s, speed in whole km/h 10 times a second after a standstill. */
	static AccelerationRec[] run(int samples) {
		List<AccelerationRec> recs = new ArrayList<AccelerationRec>();
		for (int i = 0; i < samples && i <= 151; i++) {
			// Sample 0 is the standstill at t = -0.1 s, and i = 151 is t = 15.0 s, so run() never
			// returns more than 152 samples.
			double t = (i - 1) * 0.1;
			AccelerationRec rec = new AccelerationRec();
			// The cast truncates to whole km/h; at t = 15 s the speed is 60 m/s, or 216 km/h.
			rec.speed = (int) (i == 0 ? 0 : 4 * t * 3.6);
			rec.recvTimeSpeed = 700000 + Math.round(t * 1000);
			recs.add(rec);
		}
		return recs.toArray(new AccelerationRec[0]);
	}

	@Test
	public void knownRunGivesTimesSpeedsAndTrapPower() {
		Acceleration ac = new Acceleration();
		assertTrue(ac.Create(run(200), 1000));
		int[] speed = new int[200];
		int n = ac.ComputeCurve(speed, 200, false);
		assertTrue(n >= 20 && n <= 200);
		Acceleration.Stats stats = ac.new Stats();
		// 3000 is the weight used for QuarterMileHp, as the last expected value shows.
		ac.ComputeStats(3000, stats);
		// Converts m/s to mph: the 60 m/s top speed is 134.2 mph.
		double mph = 3.6 / 1.609344;
		assertEquals(60 * mph, stats.TopSpeed, 1);
		assertEquals(60 * mph * 1000, speed[0], 1500);
		assertTrue(speed[n - 1] < 1000);
		// 0-60 mph at 26.82 m/s, 0-100 at 44.70 m/s; 1/8 and 1/4 mile from d = a t^2 / 2.
		assertEquals(6706, stats.ZeroToSixtyTime, 100);
		assertEquals(11176, stats.ZeroToHundredTime, 100);
		// 201.17 m takes sqrt(2 * 201.17 / 4) = 10.03 s, and 402.34 m takes sqrt(201.17) = 14.18
		// s.
		assertEquals(10029, stats.EighthMileTime, 100);
		assertEquals(40.12 * mph, stats.EighthMileSpeed, 1);
		assertEquals(14183, stats.QuarterMileTime, 100);
		assertEquals(56.73 * mph, stats.QuarterMileSpeed, 1);
		// 56.73 m/s is 126.9 mph, and (126.9 / 234)^3 * 3000 is about 478 hp.
		assertEquals(3000 * Math.pow(56.73 * mph / 234, 3), stats.QuarterMileHp, 10);

		ac.ComputeCurve(speed, 200, true);
		ac.ComputeStats(3000, stats);
		assertEquals(216, stats.TopSpeed, 1);
		assertEquals(56.73 * 3.6, stats.QuarterMileSpeed, 1.5);
		// The times do not change with the choice of units.
		assertEquals(6706, stats.ZeroToSixtyTime, 100);
	}
}
