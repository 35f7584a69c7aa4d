package com.braranex.dynoscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android starts it, with Robolectric as the host: the launcher activity that
 * the manifest names is started, and so is every activity that the app starts after it. The host
 * does nothing else. Run through the README's start command:
 * -Ddemo=true sets the demo mode preference before the start; -Dadapter=stub pairs the Bluetooth
 * OBD-II adapter's stand-in (AdapterHost); -Dtap="Live Data;..." taps, in order, the view showing
 * each text on the dialog or the top screen; -Dback=true presses Back at the end. A service that
 * the app starts is run, and the start waits for the dialog that ends it.
 * It prints the texts that the top screen shows and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final List<Activity> mScreens = new ArrayList<Activity>();

	@Test
	public void start() throws Exception {
		AppHost.install();
		Application app = RuntimeEnvironment.getApplication();
		if (System.getProperty("demo") != null) {
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putBoolean("demoMode", Boolean.getBoolean("demo")).commit();
		}
		if ("stub".equals(System.getProperty("adapter"))) {
			AdapterHost.pairStandIn();
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		mScreens.add(Robolectric.buildActivity(launchedClass(launch), launch).setup().get());
		settle();
		String taps = System.getProperty("tap", "");
		for (String text : taps.split(";")) {
			if (!text.isEmpty()) {
				tap(text.trim());
			}
		}
		if (Boolean.getBoolean("back")) {
			top().onBackPressed();
			settle();
		}
		show();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launchedClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private Activity top() {
		for (int i = mScreens.size() - 1; i >= 0; i--) {
			if (!mScreens.get(i).isFinishing()) {
				return mScreens.get(i);
			}
		}
		return mScreens.get(0);
	}

	/**
	 * Runs what the app posted, and starts the activities that it asked for; when it starts a
	 * service, runs it and waits for the outcome's dialog.
	 */
	private void settle() throws Exception {
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Real time passes too, as for a user: the library and the adapter run on the clock.
			Thread.sleep(50);
			startActivities();
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
				AppHost.awaitDialog(60000);
				startActivities();
			}
		}
	}

	private void startActivities() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		for (Activity screen : new ArrayList<Activity>(mScreens)) {
			for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
				// Activities of other apps (the system's request to turn Bluetooth on, which
				// Bluetooth being on already answers) are not the app's.
				if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app)) {
					continue;
				}
				if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					// The running instance and the screens above it finish; a new one starts.
					boolean above = false;
					for (Activity open : mScreens) {
						above |= !open.isFinishing() && open.getClass().getName().equals(next.getComponent().getClassName());
						if (above) {
							open.finish();
						}
					}
				}
				mScreens.add(Robolectric.buildActivity(launchedClass(next), next).setup().get());
			}
		}
	}

	/** Taps the view showing the text on the dialog that shows, else on the top screen. */
	private void tap(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
		view = view != null ? view : find(top().getWindow().getDecorView(), text);
		if (view == null) {
			throw new IllegalArgumentException("Nothing shows \"" + text + "\" on " + top().getClass().getSimpleName());
		}
		view.performClick();
		settle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	private void show() throws Exception {
		Activity screen = top();
		View root = screen.getWindow().getDecorView();
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
		texts(root, out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("Dialog:\n");
			root = dialog.getWindow().getDecorView();
			texts(root, out);
		}
		System.out.print(out);

		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screen.png"));
		try (FileOutputStream stream = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
