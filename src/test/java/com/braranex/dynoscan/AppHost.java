package com.braranex.dynoscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.braranex.dynoscan.common.ObdBtAdapter;
import com.braranex.dynoscan.common.SIO;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start. Each test starts the app as a new process on a new device: the
 * manifest's permissions are granted, as an install grants them, and the private settings that a
 * process keeps in memory start from their initial values (Robolectric keeps static fields from
 * one test to the next, while each test gets new storage). It also runs the services that the app
 * starts, and waits for an outcome as a user waits.
 */
public class AppHost {
	/** As install, with demo mode on and the welcome hidden, as a user who has chosen both. */
	public static void installDemo() {
		install();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("demoMode", true).putBoolean("hideWelcome", true).commit();
	}

	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			shadowOf(app).grantPermissions(info.requestedPermissions);
			set(SettingsPrivate.class, "m_powerTorqueFile", "Sample.pt");
			set(SettingsPrivate.class, "m_accelerationFile", "Sample.ac");
			set(SettingsPrivate.class, "m_dynoSetupFile", "Default.ds");
			set(SettingsPrivate.class, "m_liveDataFile", "");
			set(SettingsPrivate.class, "m_layoutFile", "");
			set(SettingsPrivate.class, "m_sampleFilesCopied", false);
			set(ObdBtAdapter.class, "m_btSocket", null);
			AdapterHost.reset();
			// The library starts anew too (loading DynoScan loads it): demo mode off, so that the
			// start that turns it on meets a new demo vehicle.
			Class.forName(DynoScan.class.getName());
			SIO.SetDemoMode(false);
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static int sStartId = 0;

	/**
	 * Runs each service that the app has started, as Android does: creates it and hands it the
	 * intent (an IntentService works on its own thread). The host does not destroy a service that
	 * the app stops: the shadow Bluetooth socket's streams are pipes, which fail once the thread
	 * that last read them has ended, and an IntentService's thread ends when it is destroyed.
	 * Returns the services run.
	 */
	public static List<Service> runStartedServices() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		List<Service> services = new ArrayList<Service>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			services.add(Robolectric.buildService(cls, intent).create().startCommand(0, ++sStartId).get());
		}
		return services;
	}

	/**
	 * Waits as a user waits for an outcome: runs the services that the app starts and idles the
	 * main looper while real time passes, until a new dialog shows (returned) or timeoutMs have
	 * passed (null).
	 */
	public static AlertDialog awaitDialog(long timeoutMs) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != before && dialog instanceof AlertDialog && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(10);
		}
		return null;
	}

	private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
