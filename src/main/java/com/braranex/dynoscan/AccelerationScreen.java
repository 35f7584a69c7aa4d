/*
 * Displays a speed-versus-time curve and acceleration times for the recorded run whose file name
 * is stored in SettingsPrivate. Each resume and each new choice in the file spinner goes through
 * updateGraph, which reads the file with AccelerationRecorder, passes the samples and a
 * ticks-per-second value to Acceleration to compute up to 200 curve points and the stats, then
 * plots the points on a single-plot graph and shows the stats in three red labels. Options menu
 * entries and horizontal swipes move to other screens, most of them finishing this activity.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;

import com.braranex.dynoscan.common.Acceleration;
import com.braranex.dynoscan.common.AccelerationRec;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.MessageHandler;

import java.util.List;

public class AccelerationScreen extends Activity implements
	OnClickListener,
	OnLongClickListener,
	GestureInterface,
	OnItemSelectedListener {

	static {
		// Runs once when the class is first initialized, so the native library is loaded before
		// onCreate or any other code of this activity runs.
		System.loadLibrary("DynoScanCommon");
	}

	private boolean			m_longClick;
	private Graph			m_graph;
	private FileSpinner		m_openFile;
	/**
	 * Turns raw touches on the graph into gestures; its processor is given this activity as the
	 * GestureInterface whose swipe, drag and double-tap methods are implemented below.
	 */
	GestureDetector			m_gestureDetector;
	OnTouchListener			m_gestureListener;

	// //////////////////////////////////////////////////////////////////////////////////
	//
	// This is to keep formatting from being screwed up by the code formatters
	//
	// //////////////////////////////////////////////////////////////////////////////////
	//@formatter:off

	/***********************************************************************************
	onCreate
	***********************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.dyno_run_screen);
		super.onCreate(savedInstanceState);

		// Sets the title bar background to black
		@SuppressWarnings("deprecation")
		View titleView = getWindow().findViewById(android.R.id.title);
		// The title view and its parent are each checked because findViewById returns null when
		// the window has no title view.
		if (titleView != null) {
			ViewParent parent = titleView.getParent();
			if (parent != null && parent instanceof View) {
				((View) parent).setBackgroundColor(Color.BLACK);
			}
		}

		// Initialize gesture swipes
		m_gestureDetector = new GestureDetector(new GestureProcessor(this));
		m_gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets touches it does not consume fall through to
				// the graph's own click and long-click handling.
				return m_gestureDetector.onTouchEvent(event);
			}
		};

		// Fills the labels and graph title from a default Stats before any file is read; it
		// touches only TextViews, so it can run before m_graph is set up.
		InitStats();

		// Initialize graph
		m_graph = (Graph) findViewById(R.id.dyno_run_graph);
		m_graph.setOnClickListener(this);
		m_graph.setOnLongClickListener(this);

		// Attach gesture listener
		m_graph.setOnTouchListener(m_gestureListener);

		// Set number of readings (plots) to display in the graph
		m_graph.setPlots(1);

		// Put X axis values on right side and increase text size
		m_graph.setDirectionX(LineGraph.DirectionX.RIGHT);
		m_graph.setTextAppearance(Graph.TextAppearance.MEDIUM);

		// Show more data when in landscape mode
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			m_graph.zoomInX();
			m_graph.zoomInX();
		}
		else {
			m_graph.zoomInX();
			m_graph.zoomInX();
			m_graph.zoomInX();
		}

		// Initialize file spinner
		m_openFile = (FileSpinner) findViewById(R.id.open_file_spinner);
		// Selections arrive at onItemSelected, which compares the chosen name with the saved file
		// name before reloading.
		m_openFile.setOnItemSelectedListener(this);

		// Make stats text red
		TextView textUL1 = (TextView) findViewById(R.id.textUL1);
		textUL1.setTextColor(Color.RED);

		TextView textUL2 = (TextView) findViewById(R.id.textUL2);
		textUL2.setTextColor(Color.RED);

		TextView textUL3 = (TextView) findViewById(R.id.textUL3);
		textUL3.setTextColor(Color.RED);
	}

	/***********************************************************************************
	onResume
	***********************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		
		// Rereads the current file each time the screen becomes visible, including the first time
		// right after onCreate, so a file chosen on another screen shows up here.
		updateGraph();
	}

	/***********************************************************************************
	onPause
	***********************************************************************************/
	@Override
	public void onPause() {

		super.onPause();

		LiveDataManager.UnregisterAll();
		MessageHandler.DeleteAllMessages();
	}

	/***********************************************************************************
	onClick
	***********************************************************************************/
	@Override
	public void onClick(View v) {

		m_longClick = false;
		// A short tap on the graph opens its context menu; onContextItemSelected accepts every
		// choice without acting on it.
		openContextMenu(v);
	}

	/***********************************************************************************
	Return value of onLongClick should be true unless other interaction with longClick
	is desired. onCreateContextMenu is called after onLongClick returns.
	***********************************************************************************/
	@Override
	public boolean onLongClick(View v) {
		m_longClick = true;
		return false;
	}

	/***********************************************************************************
	onCreateOptionsMenu
	***********************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.acceleration_menu, menu);
		return true;
	}

	/***********************************************************************************
	onOptionsItemSelected
	***********************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retval = true;

		switch (item.getItemId()) {
			case R.id.dyno_run:
			{
				// Called before startActivity so the value is in place when DynoRunScreen is
				// created. This is the only navigation case that does not call finish, so Back
				// returns to this screen.
				DynoRunScreen.setPowerTorque(false);
				Intent i = new Intent(this, DynoRunScreen.class);
				startActivity(i);
				break;
			}

			case R.id.open_file: {
				// Lists files for the "ac" argument and preselects the saved acceleration file,
				// then either reports an empty list or opens the dropdown with performClick. If
				// preselecting triggers onItemSelected, the name equals the saved one and nothing
				// is reloaded.
				m_openFile.populateFileSpinner("ac");
				m_openFile.selectItem(SettingsPrivate.getAccelerationFile(this));
				if (m_openFile.getCount() == 0)
					Alert.Show(this, "No Acceleration Files", "No Acceleration files found. Please create an Acceleration file.");
				else
					m_openFile.performClick();
				break;
			}

			case R.id.live_data: {
				Intent i = new Intent(this, LiveDataScreen.class);
				startActivity(i);
				finish();
				// overridePendingTransition has to follow startActivity and finish directly to
				// apply the slide animation to this switch; the cases below use the same order.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}

			case R.id.main_menu: {
				Intent i = new Intent(this, DynoScan.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}

			case R.id.power_torque: {
				Intent i = new Intent(this, PowerTorqueScreen.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			}

			case R.id.trouble_codes: {
				Intent i = new Intent(this, TroubleCodesScreen.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}

			default:
				// Unknown ids, such as home, go to the base Activity's options handler.
				retval = super.onOptionsItemSelected(item);
		}

		return retval;
	}

	/***********************************************************************************
	onContextItemSelected
	***********************************************************************************/
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning true marks every context menu choice as handled, so none is passed on further.
		return true;
	}

	/***********************************************************************************
	onSwipeLeftToRight
	***********************************************************************************/
	@Override
	public void onSwipeLeftToRight() {

		// Goes to the same screen with the same animation as the power_torque menu entry; the
		// right-to-left swipe below matches the trouble_codes entry.
		Intent i = new Intent(this, PowerTorqueScreen.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/***********************************************************************************
	onSwipeRightToLeft
	***********************************************************************************/
	@Override
	public void onSwipeRightToLeft() {
		Intent i = new Intent(this, TroubleCodesScreen.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/***********************************************************************************
	onDoubleTap
	***********************************************************************************/
	@Override
	public void onDoubleTap() {
	}

	/***********************************************************************************
	onDrag
	***********************************************************************************/
	@Override
	public void onDrag(int x, int y, int xLast, int yLast) {
	}

	/***********************************************************************************
	onItemSelected
	***********************************************************************************/
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		// Only the file spinner is handled. The graph reloads only when the chosen name differs
		// from the saved one, so reselecting the current file does not read it again.
		if (parent == m_openFile) {
			if (!m_openFile.getSelectedItem().toString().equals(SettingsPrivate.getAccelerationFile(this))) {
				// The name is saved before updateGraph runs because updateGraph takes the file
				// name from SettingsPrivate, not from the spinner.
				SettingsPrivate.setAccelerationFile(this, m_openFile.getSelectedItem().toString());
				updateGraph();
			}
		}
	}

	/***********************************************************************************
	onNothingSelected
	***********************************************************************************/
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/***********************************************************************************
	updateGraph
	***********************************************************************************/
	private void updateGraph() {

		// The graph is cleared before reading, so a file that fails to load leaves an empty graph
		// while the labels keep their previous text.
		m_graph.deleteData();

		AccelerationRecorder recorder = new AccelerationRecorder(SettingsPrivate.getAccelerationFile(this), this);

		try {
			// Any exception ends the update with the graph empty. Parse and I/O failures have
			// already been shown in an alert by the recorder; other exceptions, such as a missing
			// header tag, show nothing.
			recorder.readFile();
		}
		catch (Exception e) {
			return;
		}
		RunAppInfo info = recorder.getAppInfo();

		List<AccelerationRec> records = recorder.getData();

		Acceleration ac = new Acceleration();
		// The samples are copied into an array in their file order for Acceleration.Create.
		ac.Create(records.toArray(new AccelerationRec[0]), info.ticksPerSecond);

		// Compute the speed versus time curve used for the graph data points
		int[] speed = new int[200];
		// ComputeCurve writes at most speed.length, here 200, values into speed and returns how
		// many it wrote, with the metric preference passed along; a result of 0 takes the else
		// branch below.
		int numSpeedValues = ac.ComputeCurve(speed, speed.length,
				PreferencesScreen.getMetric(this));

		if (numSpeedValues != 0) {
			// Compute various acceleration values
			Acceleration.Stats stats = ac.new Stats();
			// weight is stored as text in the setup values; a blank or non-numeric string throws
			// NumberFormatException, which is not caught here.
			float weight = Float.parseFloat(info.setup.weight);

			ac.ComputeStats(weight, stats);

			// Show acceleration stats
			TextView textUL1 = (TextView) findViewById(R.id.textUL1);
			textUL1.setTextColor(Color.RED);
			// Times are divided by 1000 and shown with one decimal, so a ZeroToSixtyTime of 5430
			// displays as 5.4 sec.
			textUL1.setText("Zero to 60 mph: " +
				String.format("%.1f", (float)stats.ZeroToSixtyTime / 1000.0F) + " sec");

			TextView textUL2 = (TextView) findViewById(R.id.textUL2);
			textUL2.setTextColor(Color.RED);
			textUL2.setText("Zero to 100 mph: " +
				String.format("%.1f", (float)stats.ZeroToHundredTime / 1000.0F) + " sec");

			TextView textUL3 = (TextView) findViewById(R.id.textUL3);
			textUL3.setTextColor(Color.RED);
			textUL3.setText("1/8 Mile: " + String.format("%.1f", (float)stats.EighthMileTime / 1000.0F)
				+ " sec @ " + String.format("%.1f", stats.EighthMileSpeed));

			// The Y range is set only when TopSpeed exceeds 1.0; a TopSpeed of 95.5 gives an upper
			// bound of 95500. Otherwise setMinMaxY is not called.
			if ( stats.TopSpeed > 1.0F ) {
				m_graph.setMinMaxY(0, 0, (int)(stats.TopSpeed * 1000.0F));
			}

			// Add acceleration data points to graph
			for (int idx = 0; idx < numSpeedValues; idx++) {
				// Every point goes to plot 0, the only plot set up in onCreate, in the order
				// ComputeCurve produced them.
				m_graph.addPoint(0, speed[idx], true);
			}

			// ShowStats writes the same three labels again and also updates the graph title with
			// the current file name.
			ShowStats(stats);
		}

		else {
			// InitStats replaces the labels with default Stats values, so numbers from a
			// previously shown file do not stay next to the alert.
			InitStats();
			Alert.Show(this, "Not Enough Samples", "Not enough data samples were taken to create a curve.");
		}
	}

	/***********************************************************************************
	InitStats
	***********************************************************************************/
	void
	InitStats()
	{
		// A freshly constructed Stats supplies the default values shown before any curve exists.
		Acceleration ac = new Acceleration();
		Acceleration.Stats stats = ac.new Stats();

		ShowStats(stats);
	}

	/***********************************************************************************
	ShowStats
	***********************************************************************************/
	void
		ShowStats(Acceleration.Stats stats) {

		// Update screen with acceleration stats
		TextView graphName = (TextView) findViewById(R.id.graph_name);
		// The title names the file saved in SettingsPrivate at the moment ShowStats runs.
		graphName.setText("Acceleration - " + SettingsPrivate.getAccelerationFile(this));

		TextView textUL1 = (TextView) findViewById(R.id.textUL1);
		textUL1.setTextColor(Color.RED);
		textUL1.setText("Zero to 60 mph: " +
			String.format("%.1f", (float)stats.ZeroToSixtyTime / 1000.0F) + " sec");

		TextView textUL2 = (TextView) findViewById(R.id.textUL2);
		textUL2.setTextColor(Color.RED);
		textUL2.setText("Zero to 100 mph: " +
				String.format("%.1f", (float)stats.ZeroToHundredTime / 1000.0F) + " sec");

		TextView textUL3 = (TextView) findViewById(R.id.textUL3);
		textUL3.setTextColor(Color.RED);
		// EighthMileSpeed is shown with one decimal exactly as given, unlike the times, which are
		// divided by 1000 first.
		textUL3.setText("1/8 Mile: " + String.format("%.1f", (float)stats.EighthMileTime / 1000.0F)
				+ " sec @ " + String.format("%.1f", stats.EighthMileSpeed));
	}
}
