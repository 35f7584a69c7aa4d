/*
 * Shows the peak power and torque curves of a saved power/torque file, and moves to the app's
 * other screens through the options menu and horizontal swipes. Each time the screen resumes, and
 * whenever a different file is chosen in the file spinner, updateGraph rereads the file named in
 * SettingsPrivate. It parses the file's setup strings into PowerTorque.DynoTestParameters, has
 * PowerTorque compute up to 200 curve points and the peak stats, then draws them as plots 0 and 1.
 * ShowStats and InitStats fill the two coloured peak labels and the title. onPause drops every
 * live-data registration and queued message.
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
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.PowerTorque;
import com.braranex.dynoscan.common.PowerTorqueRec;

import java.util.List;

public class PowerTorqueScreen extends Activity implements View.OnClickListener, View.OnLongClickListener, GestureInterface, AdapterView.OnItemSelectedListener {

    private Graph m_graph;
    private boolean m_longClick;
    private FileSpinner m_openFile;
    GestureDetector m_gestureDetector;
    View.OnTouchListener m_gestureListener;

    static
    {
        // The DynoScanCommon native library is loaded once, when the class is first initialized,
        // so it is already present before onCreate runs.
        System.loadLibrary("DynoScanCommon");
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dyno_run_screen);
        super.onCreate(savedInstanceState);

        //paint the background behind the window title black
        View mActionBar = getWindow().findViewById(android.R.id.title);
        if (mActionBar != null) {
            ViewParent mParent = mActionBar.getParent();
            if (mParent != null && mParent instanceof View) {
                View mParentView = (View) mParent;
                mParentView.setBackgroundColor(0xFF000000);
            }
        }

        // GestureProcessor receives this activity as its GestureInterface, and the touch listener
        // passes every graph touch to it, which is how the onSwipe callbacks below are reached.
        m_gestureDetector = new GestureDetector(new GestureProcessor(this));
        m_gestureListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                return m_gestureDetector.onTouchEvent(event);
            }
        };

        //initialize the text values
        InitStats();

        m_graph = (Graph)findViewById(R.id.dyno_run_graph);
        m_graph.setOnClickListener(this);
        m_graph.setOnLongClickListener(this);
        m_graph.setOnTouchListener(m_gestureListener);
        // Plot 0 holds power and plot 1 holds torque, as filled in updateGraph.
        m_graph.setPlots(2);
        m_graph.setDirectionX(LineGraph.DirectionX.RIGHT);
        m_graph.setTextAppearance(Graph.TextAppearance.MEDIUM);

        // Portrait applies two zoomInX steps and landscape applies three.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)
        {
            m_graph.zoomInX();
            m_graph.zoomInX();
        }
        else
        {
            m_graph.zoomInX();
            m_graph.zoomInX();
            m_graph.zoomInX();
        }

        m_openFile = (FileSpinner)findViewById(R.id.open_file_spinner);
        m_openFile.setOnItemSelectedListener(this);

        // ShowStats sets these same colours again each time it fills the labels: red for power and
        // blue for torque.
        TextView upperLeft1 = (TextView)findViewById(R.id.textUL1);
        upperLeft1.setTextColor(Color.RED);
        TextView upperLeft2 = (TextView)findViewById(R.id.textUL2);
        upperLeft2.setTextColor(Color.BLUE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The graph reloads on every resume, so it shows the current file after returning from
        // screens started without finish(), such as GearRatio or DynoRunScreen.
        updateGraph();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Live-data registrations and pending messages are cleared whenever the screen leaves the
        // foreground, not only when it is finished.
        LiveDataManager.UnregisterAll();
        MessageHandler.DeleteAllMessages();
    }

    @Override
    public void onClick(View v)
    {
        m_longClick = false;

        // A plain click on the graph opens its context menu; onContextItemSelected accepts any
        // item without acting on it.
        openContextMenu(v);
    }

    @Override
    public boolean onLongClick(View v)
    {
        m_longClick = true;
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Initialize options menu
     *
     * @param menu Pointer to options menu
     * @return True if the menu was created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.power_torque_menu, menu);
        return true;
    }

    /**
     * Handle the options clicked events
     *
     * @param item Pointer to the clicked menu item
     * @return True if the operation is successful
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;

        try
        {
            Intent i;

            // Handle item selection
            switch (item.getItemId()) {

                case R.id.gear_ratio:
                    i = new Intent(this, GearRatio.class);
                    startActivity(i);
                    break;

                case R.id.open_file:
                    // Lists the "pt" files and preselects the stored one before showing anything.
                    // With no files the user gets an alert; otherwise the spinner's dropdown is
                    // opened.
                    m_openFile.populateFileSpinner("pt");
                    m_openFile.selectItem(SettingsPrivate.getPowerTorqueFile(this));
                    if (m_openFile.getCount() == 0) {
                        Alert.Show(this, "No Power Torque Files", "No Power Torque files found. Please create a Power Torque file.");
                    }
                    else {
                        m_openFile.performClick();
                    }
                    break;

                // Cases that call finish() replace this screen, whereas gear_ratio and dyno_run
                // leave it on the back stack.
                case R.id.main_menu:
                    i = new Intent(this, DynoScan.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.live_data:
                    i = new Intent(this, LiveDataScreen.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;

                case R.id.dyno_run:
                    // A static flag on DynoRunScreen is set before that screen is launched.
                    DynoRunScreen.setPowerTorque(true);
                    i = new Intent(this, DynoRunScreen.class);
                    startActivity(i);
                    break;

                case R.id.trouble_codes:
                    i = new Intent(this, TroubleCodesScreen.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.acceleration:
                    i = new Intent(this, AccelerationScreen.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                default:
                    retVal = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
            // Any exception from the menu handling is rethrown wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(ex);
        }

        return retVal;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return true;
    }

    @Override
    public void onSwipeLeftToRight()
    {
        Intent i;

        // A left-to-right swipe has the same effect as the live_data menu item.
        i = new Intent(this, LiveDataScreen.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onSwipeRightToLeft()
    {
        Intent i;

        // A right-to-left swipe has the same effect as the acceleration menu item.
        i = new Intent(this, AccelerationScreen.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onDoubleTap() { }

    @Override
    public void onDrag(int x1, int y1, int x2, int y2) { }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Reselecting the name that is already stored, for example after selectItem in the
        // open_file case, does not reload the graph. Only a different name is saved and then
        // redrawn.
        if (parent == m_openFile
                && !m_openFile.getSelectedItem().toString().equals(SettingsPrivate.getPowerTorqueFile(this)))
        {
            SettingsPrivate.setPowerTorqueFile(this, m_openFile.getSelectedItem().toString());
            updateGraph();        }
    }

    public void onNothingSelected(AdapterView<?> parent) { }

    private void updateGraph()
    {
        // Old points are cleared first, so a failed or empty read leaves the graph blank rather
        // than showing the previous file.
        m_graph.deleteData();

        PowerTorqueRecorder recorder = new PowerTorqueRecorder(SettingsPrivate.getPowerTorqueFile(this), this);
        try
        {
            // Read errors are swallowed, and the rest of the method uses whatever app info and
            // records the recorder holds afterwards.
            recorder.readFile();
        }
        catch (Exception e)
        {
            //read errors are ignored
        }

        RunAppInfo info = recorder.getAppInfo();
        List<PowerTorqueRec> records = recorder.getData();
        PowerTorque pt = new PowerTorque();

        PowerTorqueRec[] array = records.toArray(new PowerTorqueRec[0]);
        PowerTorque.DynoTestParameters params = pt.new DynoTestParameters();

        // Each setup value is stored as a string. A non-numeric value makes parseDouble throw
        // NumberFormatException here, outside the try block, and a null value throws
        // NullPointerException.
        params.mass = Double.parseDouble(info.setup.weight);
        params.Cd = Double.parseDouble(info.setup.cd);
        params.elevation = Double.parseDouble(info.setup.elevation);
        params.frontalArea = Double.parseDouble(info.setup.frontalArea);
        params.gearRatio = Double.parseDouble(info.setup.gearRatio);
        params.humidity = Double.parseDouble(info.setup.humidity);
        params.temp = Double.parseDouble(info.setup.temp);
        params.tireDia = Double.parseDouble(info.setup.tireDia);
        params.pressure = Double.parseDouble(info.setup.pressure);
        params.ticksPerSecond = info.ticksPerSecond;

        pt.Create(array, params);

        // ComputeCurve is given a capacity of 200 and returns how many hp/torque pairs it wrote.
        // The metric preference is passed through to it.
        int[] hp = new int[200];
        int[] torque = new int[200];

        int numHpTorqueValues = pt.ComputeCurve(hp, torque, 200, PreferencesScreen.getMetric(this));
        // A zero count resets the labels to a blank Stats before the alert is shown.
        if (numHpTorqueValues == 0)
        {
            InitStats();
            Alert.Show(this, "Not Enough Samples", "Not enough data samples were taken to create a curve.");
        }
        else
        {
            PowerTorque.Stats stats = pt.new Stats();
            pt.ComputeStats(stats);

            ShowStats(stats);

            // Both plots get the same Y range so power and torque share one scale. For example,
            // PeakPower 300 and PeakTorque 350 give a maximum of 350000 for plot 0 and plot 1.
            float peak = stats.PeakPower;
            if (stats.PeakTorque > peak)
                peak = stats.PeakTorque;
            m_graph.setMinMaxY(0, 0, (int)(peak * 1000.0f));
            m_graph.setMinMaxY(1, 0, (int)(peak * 1000.0f));

            // Points are added pairwise, so index i of both arrays lands at the same X position.
            for (int i = 0; i < numHpTorqueValues; i++)
            {
                m_graph.addPoint(0, hp[i], false);
                m_graph.addPoint(1, torque[i], true);
            }
        }
    }

    void InitStats()
    {
        // Fills the labels from a freshly constructed Stats, whatever values it starts with.
        PowerTorque pt = new PowerTorque();
        PowerTorque.Stats stats = pt.new Stats();

        ShowStats(stats);
    }

    void ShowStats(PowerTorque.Stats stats)
    {
        TextView graphName = (TextView)findViewById(R.id.graph_name);
        // The title always names the stored file, even when its data could not be read.
        graphName.setText("Power Torque - " + SettingsPrivate.getPowerTorqueFile(this));

        TextView upperLeft1 = (TextView)findViewById(R.id.textUL1);
        upperLeft1.setTextColor(Color.RED);
        // Values are rounded to whole numbers with %.0f. For example, PeakPower 301.6 at 5800 rpm
        // shows "302 bhp @ 5800 rpm", or "302 kW @ 5800 rpm" when metric is on.
        String powerString = String.format("%.0f", stats.PeakPower);
        if (!PreferencesScreen.getMetric(this))
            powerString += " bhp @ ";
        else
            powerString += " kW @ ";
        powerString += String.format("%.0f", stats.PeakPowerRPM) + " rpm";
        upperLeft1.setText(powerString);

        TextView upperLeft2 = (TextView)findViewById(R.id.textUL2);
        upperLeft2.setTextColor(Color.BLUE);
        String torqueString = String.format("%.0f", stats.PeakTorque);
        if (!PreferencesScreen.getMetric(this))
            torqueString += " lb-ft @ ";
        else
            torqueString += " Nm @ ";
        torqueString += String.format("%.0f", stats.PeakTorqueRPM) + " rpm";
        upperLeft2.setText(torqueString);
    }
}
