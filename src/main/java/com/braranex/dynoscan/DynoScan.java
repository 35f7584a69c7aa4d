/*
 * Starts the app and shows its main menu. Static initialization loads the native "DynoScanCommon"
 * library. onCreate creates the OBDInterface and OSAL objects once per process in static fields,
 * copies the bundled sample files on first launch, and initializes Beep, LiveDataManager and the
 * preferences before the layout appears. Each menu button opens one screen, and the help screen
 * opens on start unless the preference hides it. getActivity returns the most recently created
 * instance.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;

import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.OBDInterface;
import com.braranex.dynoscan.common.OSAL;
import com.braranex.dynoscan.common.ObdBtAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DynoScan extends Activity implements OnClickListener {
  /**
   * Kept static and created only while null, so a recreated activity reuses the existing objects.
   */
  static OBDInterface m_obdInterface = null;
  static OSAL m_osal = null;
  static Activity m_activity;

  static {
    // Runs when the class is first initialized, before any instance exists.
    System.loadLibrary("DynoScanCommon");
  }

  /** Called when first creating the activity. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    m_activity = this;
    
    ObdBtAdapter.SetActivity(this);
    if (m_obdInterface == null) {
      m_obdInterface = new OBDInterface();
    }
    if (m_osal == null) {
      m_osal = new OSAL();
    }
    CopySampleFiles();
    
    Beep.init(this);
    LiveDataManager.Start();
    PreferencesScreen.Initialize(this);
    setContentView(R.layout.main);

    View titleView = getWindow().findViewById(android.R.id.title);
    // The title view can be absent, for example when the window has no title bar, so both it and
    // its parent are checked before use.
    if (titleView != null) {
      ViewParent parent = titleView.getParent();
      if (parent != null && (parent instanceof View)) {
          // Change background of title bar only
          View parentView = (View) parent;
          parentView.setBackgroundColor(Color.BLACK);
      }
    }

    View button = findViewById(R.id.connect_to_vehicle_button);
    button.setOnClickListener(this);

    button = findViewById(R.id.live_data_screen_button);
    button.setOnClickListener(this);

    button = findViewById(R.id.power_torque_screen_button);
    button.setOnClickListener(this);

    button = findViewById(R.id.acceleration_screen_button);
    button.setOnClickListener(this);

    button = findViewById(R.id.trouble_codes_screen_button);
    button.setOnClickListener(this);

    button = findViewById(R.id.preferences_button);
    button.setOnClickListener(this);

    if (!PreferencesScreen.getHideWelcome(this)) {
      Intent i = new Intent(this, HelpScreen.class);
      startActivity(i);
    }

  }
  
  @Override
  public void onPause() {
    super.onPause();
  }
  
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.connect_to_vehicle_button:
      Intent i = new Intent(this, AutoDetectScreen.class);
      startActivity(i);
      break;
    case R.id.live_data_screen_button:
      i = new Intent(this, LiveDataScreen.class);
      startActivity(i);
      break;
    case R.id.trouble_codes_screen_button:
      i = new Intent(this, TroubleCodesScreen.class);
      startActivity(i);
      break;
    case R.id.power_torque_screen_button:
      i = new Intent(this, PowerTorqueScreen.class);
      startActivity(i);
      break;
    case R.id.acceleration_screen_button:
      i = new Intent(this, AccelerationScreen.class);
      startActivity(i);
      break;
    case R.id.preferences_button:
      i = new Intent(this, PreferencesScreen.class);
      startActivity(i);
      break;
    }
  }

  private void CopySampleFiles() {
    // The settings flag limits the copy to launches before it is set; it is set once all three
    // copies have been attempted.
    if (!SettingsPrivate.getSampleFilesCopied(this)) {
      CopyFromResourceToFile(R.raw.accel_sample, "Sample.ac");
      CopyFromResourceToFile(R.raw.pt_sample, "Sample.pt");
      CopyFromResourceToFile(R.raw.dyno_setup, "Default.ds");
      SettingsPrivate.setSampleFilesCopied(this, true);
    }
  }
  
  /**
   * Creates the default directory and asks the media scanner to index it. It then copies the raw
   * resource into the named file and scans that file as well, so it shows up through the media
   * store. Any exception ends the copy without reporting it.
   */
  private void CopyFromResourceToFile(int resourceId, String fileName) {
    try {
      File file;
      File dir = Recorder.getDefaultDir();
      dir.mkdirs();
      String [] sampleDirs = new String[1];
      sampleDirs[0] = dir.getAbsolutePath();
      MediaScannerConnection.scanFile(this, sampleDirs, null, null);
      file = new File(dir, fileName);
      FileOutputStream fos = new FileOutputStream(file);
      InputStream inputStream = getResources().openRawResource(resourceId);
      // Copies one byte per call until read returns -1 at the end of the resource.
      while (true) {
        int c = inputStream.read();
        if (c == -1) {
          break;
        }
        fos.write(c);
      }
      fos.close();
      inputStream.close();
      sampleDirs[0] = file.getAbsolutePath();
      MediaScannerConnection.scanFile(this, sampleDirs, null, null);      
    } catch (Exception e) {
      
    }
  }
  static Activity getActivity() {
    return m_activity;
  }

}
