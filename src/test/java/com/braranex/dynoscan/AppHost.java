package com.braranex.dynoscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.braranex.dynoscan.common.SIO;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start. Each test starts the app as a new process on a new device: the
 * manifest's permissions are granted, as an install grants them, and the private settings that a
 * process keeps in memory start from their initial values (Robolectric keeps static fields from
 * one test to the next, while each test gets new storage).
 */
public class AppHost {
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
			// The library starts anew too (loading DynoScan loads it): demo mode off, so that the
			// start that turns it on meets a new demo vehicle.
			Class.forName(DynoScan.class.getName());
			SIO.SetDemoMode(false);
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
