package com.braranex.dynoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.braranex.dynoscan.common.SIO;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the main menu, the welcome screen and the preferences screen. */
@RunWith(RobolectricTestRunner.class)
public class DynoScanTest {
	@Before
	public void setUp() {
		AppHost.install();
	}

	@Test
	public void startShowsMenuCopiesSamplesAndOpensEachScreen() {
		DynoScan activity = Robolectric.buildActivity(DynoScan.class).setup().get();
		File dir = Recorder.getDefaultDir();
		for (String sample : new String[] { "Sample.ac", "Sample.pt", "Default.ds" }) {
			assertTrue(sample, new File(dir, sample).length() > 0);
		}
		assertEquals("Connect to Vehicle", ((Button) activity.findViewById(R.id.connect_to_vehicle_button)).getText().toString());

		int[] buttons = { R.id.connect_to_vehicle_button, R.id.live_data_screen_button,
				R.id.trouble_codes_screen_button, R.id.power_torque_screen_button,
				R.id.acceleration_screen_button, R.id.preferences_button };
		Class<?>[] screens = { AutoDetectScreen.class, LiveDataScreen.class, TroubleCodesScreen.class,
				PowerTorqueScreen.class, AccelerationScreen.class, PreferencesScreen.class };
		shadowOf(activity).clearNextStartedActivities();
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void welcomeShowsOnFirstStartAndHideWelcomeKeepsItAway() {
		DynoScan activity = Robolectric.buildActivity(DynoScan.class).setup().get();
		Intent welcome = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpScreen.class.getName(), welcome.getComponent().getClassName());

		HelpScreen help = Robolectric.buildActivity(HelpScreen.class, welcome).setup().get();
		((CheckBox) help.findViewById(R.id.hide_welcome)).setChecked(true);
		help.findViewById(R.id.ok).performClick();
		assertTrue(help.isFinishing());

		activity = Robolectric.buildActivity(DynoScan.class).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void okWithoutTickKeepsWelcome() {
		HelpScreen help = Robolectric.buildActivity(HelpScreen.class).setup().get();
		help.findViewById(R.id.ok).performClick();
		assertTrue(help.isFinishing());
		assertFalse(PreferencesScreen.getHideWelcome(help));
	}

	@Test
	public void demoModeTickedOnPreferencesReachesLibrary() {
		Robolectric.buildActivity(DynoScan.class).setup();
		assertFalse(SIO.GetDemoMode());
		PreferencesScreen prefs = Robolectric.buildActivity(PreferencesScreen.class).setup().get();
		CheckBoxPreference demo = (CheckBoxPreference) prefs.findPreference("demoMode");
		ListView list = prefs.getListView();
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == demo) {
				position = i;
			}
		}
		list.performItemClick(null, position, position);
		assertTrue(demo.isChecked());
		assertTrue(SIO.GetDemoMode());

		// Unticked again, the app talks to the adapter.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertFalse(SIO.GetDemoMode());
	}

	@Test
	public void numericSettingsOpenANumberKeyboard() {
		PreferencesScreen prefs = Robolectric.buildActivity(PreferencesScreen.class).setup().get();
		int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		assertEquals(decimal, ((EditTextPreference) prefs.findPreference("boostCal")).getEditText().getInputType());
		assertEquals(decimal | InputType.TYPE_NUMBER_FLAG_SIGNED,
				((EditTextPreference) prefs.findPreference("speedCorr")).getEditText().getInputType());
	}

	@Test
	public void malformedNumberFallsBackToDefault() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("boostCal", "abc").putString("mpgCorr", "x").commit();
		assertEquals(14.7f, PreferencesScreen.getBoostCal(activity), 0);
		assertEquals(0f, PreferencesScreen.getMpgCorr(activity), 0);
	}
}
