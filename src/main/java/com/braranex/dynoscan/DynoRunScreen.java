/*
 * Runs a dyno session: the user picks a setup file and a run file, then the screen records live
 * OBD samples into the run file. A static flag chooses the mode for every instance. In
 * power/torque mode it records RPM samples to ".pt" files, and in acceleration mode it records
 * speed samples to ".ac" files. startRun builds the recorder, starts LiveDataManager on the
 * matching PID and sets the waiting state. parsedLiveData then feeds each sample through a
 * three-state machine: idle, waiting, collecting. Most user actions drop back to idle through
 * cancelDynoRun. Chosen file names are stored in SettingsPrivate, and the spinners reselect from
 * there after each repopulate.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;

import com.braranex.dynoscan.common.AccelerationRec;
import com.braranex.dynoscan.common.Constants;
import com.braranex.dynoscan.common.DataSource;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.PowerTorqueRec;

import java.util.Calendar;

public class DynoRunScreen extends Activity implements LiveDataManagerClient, OnClickListener, OnTouchListener, OnItemSelectedListener {
  /**
   * The waiting state gates recording. In power/torque mode it waits for a ten-second countdown,
   * and in acceleration mode it waits for the first positive speed.
   */
  private enum DynoRunState {
    ST_IDLE,
    ST_WAITING_TO_START,
    ST_COLLECT_DATA
  };

  private FileSpinner m_dynoSetupFile;
  private FileSpinner m_dynoRunFile;
  private TextView m_dynoRunStatus;
  /**
   * Becomes true once a non-positive speed sample has been kept in m_accelerationRec while
   * waiting, so that standstill sample can be recorded just before the first moving one. It is
   * cleared by any sample arriving while idle.
   */
  private boolean m_speedValid = false;
  /**
   * Wall-clock milliseconds at the moment startRun set the waiting state; powerTorqueData counts
   * the countdown from here.
   */
  long m_startTime;
  private DynoRunState m_dynoRunState;
  /**
   * Built by createDynoRunFile around the setup read from the selected setup file, then handed to
   * the recorder's create and writeFile.
   */
  private RunAppInfo m_runAppInfo;
  /**
   * Only one of these two recorders is built, depending on the mode. Each call to
   * createDynoRunFile replaces it with a fresh one holding no data.
   */
  private PowerTorqueRecorder m_powerTorqueRecorder;
  private AccelerationRecorder m_accelerationRecorder;
  /**
   * The latest acceleration sample; while waiting, only the most recent non-positive reading
   * survives here.
   */
  private AccelerationRec m_accelerationRec;
  /**
   * Static, so a value set through setPowerTorque applies to every instance. It decides the PID,
   * the file extension, the settings key and which data handler runs.
   */
  static boolean m_powerTorque = true;

  /** Called when first creating the activity. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dyno_run);

    m_dynoSetupFile = (FileSpinner) findViewById(R.id.dyno_setup_file);
    m_dynoSetupFile.setOnTouchListener(this);
    m_dynoSetupFile.setOnItemSelectedListener(this);

    m_dynoRunFile = (FileSpinner) findViewById(R.id.dyno_run_file);
    m_dynoRunFile.setOnTouchListener(this);
    m_dynoRunFile.setOnItemSelectedListener(this);

    View button = findViewById(R.id.dyno_run_done);
    button.setOnClickListener(this);

    button = findViewById(R.id.dyno_run_start_run);
    button.setOnClickListener(this);

    button = findViewById(R.id.new_dyno_setup_file);
    button.setOnClickListener(this);

    button = findViewById(R.id.new_run_destination_file);
    button.setOnClickListener(this);

    button = findViewById(R.id.edit_dyno_setup_file);
    button.setOnClickListener(this);

    m_dynoRunStatus = (TextView) findViewById(R.id.dyno_run_status);

    populateDynoSetupFileSpinner();
    populateDynoRunFileSpinner();

    // Registers this screen as a LiveDataManager client so parsedLiveData receives samples;
    // onResume registers again after onPause removed every client.
    LiveDataManager.Register(this);

  }

  @Override
  public void onResume() {
    super.onResume();
    LiveDataManager.Register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering every client and dropping queued messages stops samples from reaching this
    // screen while it is paused.
    LiveDataManager.UnregisterAll();
    MessageHandler.DeleteAllMessages();
  }

  static public void setPowerTorque(boolean pt) {
    m_powerTorque = pt;
  }

  /**
   * Every button except Start cancels any run first, so no samples are recorded while another
   * screen or dialog is open.
   */
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.new_run_destination_file:
      cancelDynoRun();
      Intent i = new Intent(this, NewFile.class);
      startActivityForResult(i, NewFile.NEW_RUN_DESTINATION_FILE);
      break;
    case R.id.new_dyno_setup_file:
      cancelDynoRun();
      i = new Intent(this, NewFile.class);
      startActivityForResult(i, NewFile.NEW_DYNO_SETUP_FILE);
      break;
    case R.id.edit_dyno_setup_file:
      cancelDynoRun();
      // An empty stored name means no setup file has been chosen.
      if (SettingsPrivate.getDynoSetupFile(this).equals("")) {
        Alert.Show(this, "No Dyno Setup File", "No Dyno Setup file selected. Please select or create a Dyno Setup file.");
      } else {
        i = new Intent(this, EditDynoSetup.class);
        startActivity(i);
      }
      break;
    case R.id.dyno_run_done:
      // Taken before cancelDynoRun sets the state to idle: a run was under way.
      boolean running = (m_dynoRunState != DynoRunState.ST_IDLE);
      cancelDynoRun();
      // On Done the recorder file is written whenever a recorder exists. The settings point at
      // that file only when a run had left the idle state.
      if (m_powerTorque && m_powerTorqueRecorder != null) {
        m_powerTorqueRecorder.writeFile(m_runAppInfo);
        if (running) {
          SettingsPrivate.setPowerTorqueFile(this, m_powerTorqueRecorder.getFile());
        }
      }
      else if (m_accelerationRecorder != null){
        m_accelerationRecorder.writeFile(m_runAppInfo);
        if (running) {
          SettingsPrivate.setAccelerationFile(this, m_accelerationRecorder.getFile());
        }
      }
      finish();
      break;
    case R.id.dyno_run_start_run:
      startRun();
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful NewFile result is used. The returned base name gets the mode's extension,
    // so "Track1" in power/torque mode becomes "Track1.pt".
    if (resultCode == RESULT_OK) {
      String fileName = data.getExtras().getString("file_name");
      if (requestCode == NewFile.NEW_RUN_DESTINATION_FILE) {
        if (m_powerTorque) {
          fileName = fileName + ".pt";
          // The name is saved before createDynoRunFile, because that method repopulates the
          // spinner, which reselects the saved name.
          SettingsPrivate.setPowerTorqueFile(this, fileName);
        } else {
          fileName = fileName + ".ac";
          SettingsPrivate.setAccelerationFile(this, fileName);
        }
        createDynoRunFile(fileName);
      } else if (requestCode == NewFile.NEW_DYNO_SETUP_FILE) {
        fileName = fileName + ".ds";
        createDynoSetupFile(fileName);
      }
    }
  }

  /**
   * Any touch on either spinner cancels a run. With an empty spinner, returning true consumes the
   * event so no dropdown opens, and the alert appears only on ACTION_DOWN, so one gesture gives
   * one alert. Returning false lets the spinner handle the touch normally.
   */
  public boolean onTouch(View v, MotionEvent event) {
    cancelDynoRun();
    switch (v.getId()) {
    case R.id.dyno_setup_file:
      if (m_dynoSetupFile.getCount() == 0) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          Alert.Show(this, "No Dyno Setup Files", "No Dyno Setup files found. Please create a Dyno Setup file.");
        }
        return true;
      }
      break;
    case R.id.dyno_run_file:
      if (m_dynoRunFile.getCount() == 0) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          Alert.Show(this, "No Dyno Run Files", "No Dyno Run files found. Please create a Dyno Run file.");
        }
        return true;
      }
      break;
    }
    return false;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Persists the choice under the setting that matches the spinner and mode, so later
    // repopulates select it again.
    if (parent.getId() == R.id.dyno_setup_file) {
      SettingsPrivate.setDynoSetupFile(this, m_dynoSetupFile.getSelectedItem().toString());
    } else if (parent.getId() == R.id.dyno_run_file) {
      if (m_powerTorque) {
        SettingsPrivate.setPowerTorqueFile(this, m_dynoRunFile.getSelectedItem().toString());
      } else {
        SettingsPrivate.setAccelerationFile(this, m_dynoRunFile.getSelectedItem().toString());
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
  }

  private void startRun() {
    // Both a run file and a setup file must be selected, and the run file is checked first.
    if (m_dynoRunFile.getSelectedItem() == null || m_dynoRunFile.getSelectedItem().toString().length() == 0) {
      Alert.Show(this, "No Run Destination File", "Please enter a run destination file name to store the run results.");
    } else if (m_dynoSetupFile.getSelectedItem() == null || m_dynoSetupFile.getSelectedItem().toString().length() == 0) {
      Alert.Show(this, "No Dyno Setup File", "Please select a Dyno Setup file.");
    } else {
      try {
        String fileName = m_dynoRunFile.getSelectedItem().toString();
        // Recreates the recorder for the selected file with cleared data, so each start begins an
        // empty run.
        createDynoRunFile(fileName);
        if (m_powerTorque) {
          // RPM feeds power/torque runs and vehicle speed feeds acceleration runs, both read as
          // mode 1 PIDs.
          DataSource ds = new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.RPM_PID, 0);
          LiveDataManager.Start(ds);
        } else {
          DataSource ds = new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.SPEED_PID, 0);
          LiveDataManager.Start(ds);
        }
        LiveDataManager.DemoModeReset();
        // The state and start time are set only after the data source has started, so an exception
        // leaves the previous state unchanged.
        m_dynoRunState = DynoRunState.ST_WAITING_TO_START;
        m_startTime = Calendar.getInstance().getTimeInMillis();
      } catch (Exception e) {
        Alert.Show(this, "Dyno Run Start Error", "An error occurred while starting the dyno run.");
      }
    }
  }

  /**
   * Callback from LiveDataManager for each parsed sample, dispatched by the current mode.
   */
  public void parsedLiveData(LiveData liveData) {
    if (m_powerTorque) {
      powerTorqueData(liveData);
    } else {
      accelerationData(liveData);
    }
  }
 
  /**
   * Reads the selected setup file into m_runAppInfo. If no setup is selected, a "Default.ds"
   * holding default values is written first and then read. Errors from any step show a single
   * alert.
   */
  private void createDynoRunFile(String fileName) {
    try {
      String dsFileName;
      if (m_dynoSetupFile.getSelectedItem() != null) {
        dsFileName = m_dynoSetupFile.getSelectedItem().toString();
      } else {
        dsFileName = "Default.ds";
        createDynoSetupFile(dsFileName);
      }
      DynoSetupRecorder dsRecorder = new DynoSetupRecorder(dsFileName, this);
      DynoSetupAppInfo dynoSetupAppInfo = dsRecorder.readFile();
      m_runAppInfo = new RunAppInfo();
      m_runAppInfo.setup = dynoSetupAppInfo;
      if (m_powerTorque) {
        m_powerTorqueRecorder = new PowerTorqueRecorder(fileName, this);
        m_powerTorqueRecorder.create(m_runAppInfo);
        m_powerTorqueRecorder.clearData();
      } else {
        m_accelerationRecorder = new AccelerationRecorder(fileName, this);
        m_accelerationRecorder.create(m_runAppInfo);
        m_accelerationRecorder.clearData();
      }
      // Repopulating makes a newly created run file appear in the spinner.
      populateDynoRunFileSpinner();
    } catch (Exception e) {
      Alert.Show(this, "Dyno Run Save Error", "An error occurred while saving the dyno run file.");
    }
  }

  /**
   * Writes a setup file with default values, stores its name as the current setup and repopulates,
   * so the new file becomes the selection.
   */
  private void createDynoSetupFile(String dsFileName) {
    try {
      DynoSetupRecorder dsRecorder = new DynoSetupRecorder(dsFileName, this);
      DynoSetupAppInfo info = new DynoSetupAppInfo();
      dsRecorder.writeFile(info);
      SettingsPrivate.setDynoSetupFile(this, dsFileName);
      populateDynoSetupFileSpinner();
    } catch (Exception e) {
      Alert.Show(this, "Dyno Setup Save Error", "An error occurred while saving the dyno setup file.");
    }
  }

  private void populateDynoSetupFileSpinner() {
    // Lists files with the given extension, then selects the name saved in settings.
    m_dynoSetupFile.populateFileSpinner("ds");
    m_dynoSetupFile.selectItem(SettingsPrivate.getDynoSetupFile(this));
  }

  private void populateDynoRunFileSpinner() {
    if (m_powerTorque) {
      m_dynoRunFile.populateFileSpinner("pt");
      m_dynoRunFile.selectItem(SettingsPrivate.getPowerTorqueFile(this));
    } else {
      m_dynoRunFile.populateFileSpinner("ac");
      m_dynoRunFile.selectItem(SettingsPrivate.getAccelerationFile(this));
    }   
  }
  
  /**
   * Values are converted to metric before any state uses them, and speed and receive time are
   * truncated to int. For example, waiting samples of 0 at time 100, 0 at time 200 and then 5 at
   * time 300 record (0, 200) and (5, 300) before switching to collecting.
   */
  private void accelerationData(LiveData data) {
    View screen;
    data.ToMetric();
    switch (m_dynoRunState) {
    case ST_IDLE:
      m_speedValid = false;
      screen = findViewById(R.id.dyno_run);
      screen.setKeepScreenOn(false);
      break;
    case ST_WAITING_TO_START:
      screen = findViewById(R.id.dyno_run);
      screen.setKeepScreenOn(true);
      m_dynoRunStatus.setText("Waiting to Start");
      if (data.valueFloat > 0) {
          LiveDataManager.DemoModeReset();
          // In demo mode the saved standstill sample is skipped and the run starts at the first
          // positive speed.
          if (m_speedValid && !PreferencesScreen.getDemoMode(this)) {
            m_accelerationRecorder.addData(m_accelerationRec);
          }
          m_accelerationRec = new AccelerationRec();
          m_accelerationRec.speed = (int) data.valueFloat;
          m_accelerationRec.recvTimeSpeed = (int)data.recvTime;
          m_accelerationRecorder.addData(m_accelerationRec);
          m_dynoRunStatus.setText("Collecting Data");
          m_dynoRunState = DynoRunState.ST_COLLECT_DATA;
      } else {
        m_accelerationRec = new AccelerationRec();
        m_accelerationRec.speed = (int) data.valueFloat;
        m_accelerationRec.recvTimeSpeed = (int) data.recvTime;
        m_speedValid = true;
      }
      break;
    case ST_COLLECT_DATA:
      m_accelerationRec = new AccelerationRec();
      m_accelerationRec.speed = (int) data.valueFloat;
      m_accelerationRec.recvTimeSpeed = (int) data.recvTime;
      m_accelerationRecorder.addData(m_accelerationRec);
      break;
    }
  }

  /**
   * Samples received while waiting only drive the countdown and are not recorded.
   */
  private void powerTorqueData(LiveData data) {
    switch (m_dynoRunState) {
    case ST_IDLE:
      View screen = findViewById(R.id.dyno_run);
      screen.setKeepScreenOn(false);
      break;
    case ST_WAITING_TO_START:
      screen = findViewById(R.id.dyno_run);
      screen.setKeepScreenOn(true);
      // Elapsed whole seconds, truncated. At 3.5 s the display shows 7, at 10.x s it shows 0, and
      // the switch to collecting happens on the first sample with diffTime at 11 or more.
      long diffTime = (Calendar.getInstance().getTimeInMillis() - m_startTime) / 1000;
      m_dynoRunStatus.setText("Countdown to Start: " + Long.toString(10 - diffTime));
      if (diffTime > 10) {
        LiveDataManager.DemoModeReset();
        m_dynoRunState = DynoRunState.ST_COLLECT_DATA;
        m_dynoRunStatus.setText("Collecting Data");
        Beep.start();
      }
      break;
    case ST_COLLECT_DATA:
      // Each collected sample becomes a new record carrying only RPM and its receive time.
      PowerTorqueRec rec = new PowerTorqueRec();
      rec.RPM = (int) data.valueFloat;
      rec.recvTimeRPM = (int) data.recvTime;
      m_powerTorqueRecorder.addData(rec);
      break;
    }
  }

  /**
   * Only the state and the label change; data already added stays in the recorder until the file
   * is recreated or written.
   */
  private void cancelDynoRun() {
    m_dynoRunState = DynoRunState.ST_IDLE;
    m_dynoRunStatus.setText("Idle");
  }

}
