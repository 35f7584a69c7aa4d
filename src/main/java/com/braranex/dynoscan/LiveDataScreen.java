/*
 * Runs the live data screen: a grid of up to eight cells, each a meter, gauge or graph widget
 * showing one vehicle parameter, plus a zoom view that enlarges one cell. onCreate inflates the
 * layout picked by the static m_layoutType, then either builds default meter cells and loads the
 * private layout file or, when cells survive from an earlier instance, calls reload to re-register
 * the shared recorder and restart every widget. Touches drive swipes, double-tap zoom and graph
 * dragging, and long presses open a context menu for widgets, parameters and layouts. GPS NMEA
 * sentences and averaged accelerometer readings are appended to the recorder as XML elements.
 */
package com.braranex.dynoscan;

import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.braranex.dynoscan.common.AccelerationManager;
import com.braranex.dynoscan.common.AccelerationType;
import com.braranex.dynoscan.common.Constants;
import com.braranex.dynoscan.common.DataSource;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveDataInfo;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.OSAL;
import com.braranex.dynoscan.common.Parameter;
import com.braranex.dynoscan.common.SupportedPids;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class LiveDataScreen extends Activity 
             implements OnClickListener, OnLongClickListener, GestureInterface, OnItemSelectedListener, 
             GpsStatus.NmeaListener, LocationListener, SensorEventListener {
    // Load the native Dyno-Scan library
	static {
	        // Runs once when the class is first loaded, before onCreate; if the library cannot be
	        // found, class initialization fails with UnsatisfiedLinkError.
	        System.loadLibrary("DynoScanCommon");
	}
	
    /**
     * Size of m_cells and the largest cell count of any layout; idxToId maps only indices 0 to 7,
     * so raising this also needs more button ids.
     */
    static final int NUM_CELLS = 8;
    
    /** Request code for saving a new layout file. */
    private static final int NEW_LAYOUT_ACTIVITY = 3;
    /** Request code for creating a new live data file. */
    private static final int NEW_LIVEDATA_FILE_ACTIVITY = 4;
    
    /** Enumeration used to indicate the current layout type. */
    enum LayoutType { 
    	/**
    	 * Ordinals are written to layout files as layout_id and read back with values()[n], so
    	 * reordering or inserting constants changes which layout a saved file opens.
    	 */
    	INVALID,
    	LAYOUT_4_2,
    	LAYOUT_2_2,
    	LAYOUT_2_1,
    	LAYOUT_1,
    	LAYOUT_4_1,
    	LAYOUT_1_2_2,
    };
    
    /**
     * Name of the layout file kept in app-private storage; it is saved on every layout or
     * parameter change and read on first creation.
     */
    static final String LAYOUT_FILE_NAME = "_private.sc";
    
    /**
     * Static, so one recorder outlives activity restarts such as switchLayout; a later onCreate
     * only hands it the new context.
     */
    static LiveDataRecorder m_liveDataRecorder = null;
    
    /** Current layout type */
    static LayoutType m_layoutType = LayoutType.LAYOUT_4_2;
    /** List of currently displayed button cells */
    static View[] m_cells = null;
    
    /**
     * Set on every touch and on long click; the context menu, onDrag and zoomIn all act on this
     * cell.
     */
    View m_selectedCell = null;

    /**
     * Built in onCreate with this activity, which implements the GestureInterface callbacks
     * onSwipe..., onDoubleTap and onDrag below.
     */
    GestureProcessor m_gestureProcessor;
    GestureDetector  m_gestureDetector;
    /**
     * One listener instance is attached to every cell by configWidget and to the zoom view by
     * zoomIn.
     */
    OnTouchListener  m_gestureListener;
    
    /**
     * True means the next onItemSelected call came from a programmatic selectItem and must be
     * swallowed.
     */
    private Boolean m_skipFirstOnItemSelected = false;
    
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure travel during ACTION_MOVE.
     */
    private int m_touchDownX;
    private int m_touchDownY;
    /**
     * Raised by a steep vertical move or an active pinch and cleared on ACTION_UP; while set, long
     * click and the context menu are suppressed.
     */
    private boolean m_scaleOrDragGestureInProgress = false;
    
    /**
     * Flips between the cell grid and the zoom view; m_zoomed tracks which one is showing.
     */
    ViewSwitcher m_zoomSwitcher;
    Boolean m_zoomed = false;

    /** Select and open layout file spinner. */
    private FileSpinner m_openLayout;
    /**
     * Hidden spinner listing .ld files; it opens only through performClick from the options menu.
     */
    private FileSpinner m_openLiveData;
    
    /**
     * Adapts the platform listener's (message, timestamp) order to onNmeaReceived's (timestamp,
     * message).
     */
    private OnNmeaMessageListener m_nmeaListener = (message, timestamp) -> onNmeaReceived(timestamp, message);
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * Each axis keeps a ring of 4 readings, and every reported value is their mean.
     */
    static final int MAX_GFORCE_SAMPLES = 4;
    /**
     * Static like gForceAvg, so the ring position carries over between activity instances.
     */
    private static int gForceAvgIdx = 0;
    static final int MAX_GFORCE_AXIS = 3;
    /**
     * Indexed [axis][sample]; starts as zeros, which weigh into the mean until the ring has filled
     * once.
     */
    private static float[][] gForceAvg = new float[MAX_GFORCE_AXIS][MAX_GFORCE_SAMPLES];
    
    /** Maps parameter names to the parameters offered in the context menu. */
    TreeMap<String, Parameter> m_stringMap; 

    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        // m_layoutType is static, so after switchLayout restarts the activity this inflates the
        // newly chosen layout.
        setContentView(getLayoutId());
                
        // Give the title bar a black background
        View t = getWindow().findViewById(android.R.id.title);
        // The title view or its parent may be absent depending on the window features, so both are
        // null-checked before recoloring.
        if (t != null) {
             ViewParent p = t.getParent();
             if (p != null && p instanceof View) {
                  ((View)p).setBackgroundColor(Color.BLACK);
             }
        }        
        
     // Get an instance of the SensorManager
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Get an instance of the accelerometer.
        if (apiLevel10OrNewer()) {
    		// Linear acceleration is used when the release check passes; older releases fall back
    		// to the raw accelerometer, which includes gravity.
    		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        } else {
        	mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        
        // Ensure screen stays on when running live data
        View dataScreen = (View) findViewById(R.id.live_data_screen);
        // Keeps the display lit for as long as this view is shown.
        dataScreen.setKeepScreenOn(true);
        
        // Animate zoom in/out
        m_zoomSwitcher = (ViewSwitcher) findViewById(R.id.zoom_switcher);
        m_zoomSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
        m_zoomSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
        
        // Instantiate the select and open layout file spinner
        m_openLayout = new FileSpinner(this);
        // The spinner is invisible and zero-sized, so only its selection list shows when the menus
        // call performClick.
        m_openLayout.setPromptId(R.string.open_layout);
        ViewGroup.LayoutParams openLayoutLayout = new ViewGroup.LayoutParams(0, 0);        
        m_openLayout.setVisibility(View.INVISIBLE);
        m_openLayout.setLayoutParams(openLayoutLayout);
        m_openLayout.setOnItemSelectedListener(this);
        m_openLayout.setOnItemSelectedEvenIfUnchangedListener(this);
        LinearLayout liveDataScreen = (LinearLayout) findViewById(R.id.live_data_screen);
        liveDataScreen.addView(m_openLayout);        
        
        // Instantiate the select and open live data file spinner
        m_openLiveData = new FileSpinner(this);
        m_openLiveData.setPromptId(R.string.select_live_data_file);
        ViewGroup.LayoutParams openLiveDataLayout = new ViewGroup.LayoutParams(0, 0);
        m_openLiveData.setVisibility(View.INVISIBLE);
        m_openLiveData.setLayoutParams(openLiveDataLayout);
        m_openLiveData.setOnItemSelectedListener(this);
        m_openLiveData.setOnItemSelectedEvenIfUnchangedListener(this);
        LinearLayout liveDataLiveData = (LinearLayout) findViewById(R.id.live_data_screen);
        liveDataLiveData.addView(m_openLiveData);
        
        // Register to get GPS data 
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GpsStatus.NmeaListener no longer gets sentences on Android 11 and later.
        lm.addNmeaListener(m_nmeaListener);
        // Updates every 1000 ms with no distance threshold keep the GPS provider running. The
        // LocationListener callbacks are empty, so only NMEA sentences reach the recording. Both
        // are removed in onDestroy.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        
        // On first use the recorder opens the last file stored in settings, or a default file
        // whose name is then saved so the next start reuses it.
        if (m_liveDataRecorder == null) {
        	// Open the last used live data file if available else open the default
        	if (SettingsPrivate.getLiveDataFile(this) == "") {
                m_liveDataRecorder = new LiveDataRecorder("Default" + ".ld", this);	
                SettingsPrivate.setLiveDataFile(this, "Default" + ".ld");
        	} else {
        		String liveDataFileName = SettingsPrivate.getLiveDataFile(this);
                m_liveDataRecorder = new LiveDataRecorder(liveDataFileName, this);   
                SettingsPrivate.setLiveDataFile(this, liveDataFileName);
        	}
        } else {
        	// A surviving recorder still holds the destroyed activity's context, so it is given
        	// this one.
        	m_liveDataRecorder.setContext(this);
        }
        
    	// Restores the recording title when a restart happens mid-recording.
    	if (m_liveDataRecorder.isRecording()) {
    		setTitle("Dyno-Scan - Recording: " + m_liveDataRecorder.getFile());
    	}
        
        m_gestureProcessor = new GestureProcessor(this);
        // Touches reach this detector only through m_gestureListener below, which filters out some
        // moves first.
        m_gestureDetector  = new GestureDetector(m_gestureProcessor);

        // set up the on view touch listener to send touches to the gesture detector
        m_gestureListener = new OnTouchListener() {
        	// Routes each touch to the gesture detector, to the graph's scale detector when the
        	// cell is a graph, and to the drag handler, and returns the gesture detector's result
        	// for the event.
        	public boolean onTouch(View v, MotionEvent event) {
            	boolean retVal = false;
        		
            	m_selectedCell = v;
            	Graph graph = null;
            	if (m_selectedCell instanceof Graph) {
            		graph = (Graph)m_selectedCell;
            	}
            	
        		final int X = (int) event.getRawX();
        	    final int Y = (int) event.getRawY();
                // The mask strips the pointer index so secondary-finger actions reach the default
                // branch.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // The down point is the reference for the steepness test in ACTION_MOVE, and every
                // detector must see it to start tracking.
                case MotionEvent.ACTION_DOWN:
                	m_touchDownX = X;
                	m_touchDownY = Y;                	
                	retVal = m_gestureDetector.onTouchEvent(event);
                	if (graph != null) {
                		graph.getScaleGestureDetector().onTouchEvent(event);
                	}
                	m_gestureProcessor.onDragEvent(event);
                    break;
                	
                case MotionEvent.ACTION_MOVE:
                	// Integer division: moving 30 px down and 10 px across gives ratio 3, and with
                	// Y_diff 30 over 10 the move counts as a vertical drag and is kept from the
                	// gesture detector; 15 down and 10 across gives ratio 1 and goes to the
                	// detector.
                	final int Y_diff = Math.abs(Y - m_touchDownY);
                	final int X_diff = Math.abs(X - m_touchDownX);
                	int ratio = Integer.MAX_VALUE;
                	// Guards the division; with no horizontal travel the move is all vertical.
                	if (X_diff > 0) {
                		ratio = Y_diff / X_diff;
                	}
                	if ((ratio > 2) && (Y_diff > 10)) {
                		m_scaleOrDragGestureInProgress = true;
                	} else if (graph != null) {
                		if (graph.getScaleGestureDetector().isInProgress()) {
                    		m_scaleOrDragGestureInProgress = true;
                    	} else {
                    		retVal = m_gestureDetector.onTouchEvent(event);
                    	}
                	} else {
                		retVal = m_gestureDetector.onTouchEvent(event);
                	}
                	
                	// Drag events feed onDrag only while no pinch is active, so scaling a graph
                	// does not also scroll its y range.
                	if (graph != null) {
                		graph.getScaleGestureDetector().onTouchEvent(event);
                		if ((graph.getScaleGestureProcessor().getScalingActive() == false)) {
                			m_gestureProcessor.onDragEvent(event);
                		}
                	}
                	break;
                	
                // Ending the touch clears the gesture flag so the next long press can open the
                // context menu.
                case MotionEvent.ACTION_UP:
                	retVal = m_gestureDetector.onTouchEvent(event);
                	if (graph != null) {
                		graph.getScaleGestureDetector().onTouchEvent(event);
                	}
                	m_scaleOrDragGestureInProgress = false;
                	break;
                	
                default:
                	retVal = m_gestureDetector.onTouchEvent(event);
                	if (graph != null) {
                		graph.getScaleGestureDetector().onTouchEvent(event);
                	}
                }
                return retVal;
            }
        };
        
        // Cells are static; only the first creation builds default meters and loads the saved
        // private layout, while later instances reuse and restart the existing widgets.
        if (m_cells == null) {
            m_cells = new View[NUM_CELLS];
            populateTable();
            openLayout(LAYOUT_FILE_NAME);  
        } else {
        	reload();        	
        }
    }

	/**
	 * Records only sentences containing GPRMC, tagged with the native tick clock so they line up
	 * with the other recorded samples.
	 */
	public void onNmeaReceived(long timestamp, String nmea) {
    	if (nmea.indexOf("GPRMC") != -1) {
    		String s;
    		// Cuts at the first carriage return so the sentence ends cleanly inside the attribute;
    		// "$GPRMC,...*6A\r\n" keeps "$GPRMC,...*6A".
    		if (nmea.contains("\r")) {
    			s = nmea.substring(0, nmea.indexOf("\r")) ;
    		} else {
    			s = nmea;    			
    		}
    		long time = OSAL.ClockInTicks();
    		// Sentence text goes into the attribute as is, without XML escaping.
    		String nmeaOut = "<g s='" + s + "' r='" + Long.toString(time) + "'/>\n";
    		m_liveDataRecorder.append(nmeaOut);
    	}
	}
	
	/**
	 * Location fixes are not used; updates are requested only to keep the GPS provider running.
	 */
	public void onLocationChanged(Location location) {
	}
	
	public void onProviderDisabled(String provider) {
	}
	public void onProviderEnabled(String provider) {
	}
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    /**
     * Remaps axes by screen orientation, updates each axis's running mean of the last 4 readings,
     * appends the means to the recording and pushes them to AccelerationManager.
     */
    public void onSensorChanged(SensorEvent event) {
    	float axisData[] = new float[MAX_GFORCE_AXIS];
    	// Portrait takes x from values[0], y from values[2] and z from values[1]; landscape takes
    	// x from values[1], keeps y from values[2] and takes z from values[0].
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		axisData[0] = event.values[0];
    		axisData[1] = event.values[2];
    		axisData[2] = event.values[1]; 
    	} else {
    		axisData[0] = event.values[1];
    		axisData[1] = event.values[2];
    		axisData[2] = event.values[0];    
    	}
    	
    	// Advances before writing, so the first reading lands in slot 1 and the ring wraps from 3
    	// back to 0.
    	gForceAvgIdx++;
    	if (gForceAvgIdx >= MAX_GFORCE_SAMPLES) {
    		gForceAvgIdx = 0;
    	}
    	float avgForce[] = new float[MAX_GFORCE_AXIS];
    	for (int axis = 0; axis < MAX_GFORCE_AXIS; axis++) {
    		// The mean always divides by 4: with an empty ring, a first x reading of 2.0 averages
    		// to 0.5, and only after four readings of 2.0 does it reach 2.0.
    		gForceAvg[axis][gForceAvgIdx] = axisData[axis];
    		
    		for (int avgIdx = 0; avgIdx < MAX_GFORCE_SAMPLES; avgIdx++) {
    			avgForce[axis] += gForceAvg[axis][avgIdx];
    		}
    		avgForce[axis] /= MAX_GFORCE_SAMPLES;
    	}
    	
        long time = OSAL.ClockInTicks();
        // The r attribute carries the same native tick clock as the GPS elements.
        String accelOut = "<a x='" + Float.toString(avgForce[0]) + "' y='" + Float.toString(avgForce[1]) + 
        		        "' z='" + Float.toString(avgForce[2]) + "' r='" + Long.toString(time) + "'/>\n";
        m_liveDataRecorder.append(accelOut);
        
        // Notify accel screen
        AccelerationManager.AccelerationChanged(AccelerationType.ACCEL_X_AXIS, avgForce[0]);
        AccelerationManager.AccelerationChanged(AccelerationType.ACCEL_Y_AXIS, avgForce[1]);
        AccelerationManager.AccelerationChanged(AccelerationType.ACCEL_Z_AXIS, avgForce[2]);
    }
    
    @Override
    public void onPause()
    {
        // Stops sensor callbacks and all live data registrations; onResume restores both through
        // registerListener and reload.
        super.onPause();
        mSensorManager.unregisterListener(this);
        LiveDataManager.UnregisterAll();
        MessageHandler.DeleteAllMessages();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // reload runs after the sensor is registered and re-registers the recorder and every
        // widget that onPause dropped.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    	reload();
    }

    @Override
    protected void onDestroy()
    {
        // Undoes both registrations made in onCreate so the location manager stops calling this
        // activity.
        super.onDestroy();
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        lm.removeNmeaListener(m_nmeaListener);
        lm.removeUpdates(this);
    }
    
	public void onClick(View v) {
	}
	
	/**
	 * Returning false lets the view show its registered context menu; returning true swallows the
	 * press, either while a drag or pinch is under way or after zooming out.
	 */
	public boolean onLongClick(View v) {
		if (m_scaleOrDragGestureInProgress) {
			v.setHapticFeedbackEnabled(false);
		} else {
			v.setHapticFeedbackEnabled(true);
			m_selectedCell = v;
			if (m_zoomed == true) {
				zoomOut();
			} else {
				// Not zoomed: hand the long press on so the cell's context menu opens.
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Recording stops before leaving so the file is closed.
	 */
	public void onSwipeLeftToRight() {
		stopRecording();
		finish();
    }
	
    /**
     * Stops recording, then moves to the power and torque screen, closing this one.
     */
    public void onSwipeRightToLeft() {
    	stopRecording();
        Intent i = new Intent(this, PowerTorqueScreen.class);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    /**
     * Toggles between the grid and an enlarged view of m_selectedCell.
     */
    public void onDoubleTap() {
    	if (m_zoomed == false ) {
    		zoomIn();
    	} else {
    		zoomOut();
    	}
    }
    
    /**
     * Only graphs react: a downward drag from y 100 to 130 scrolls plot 0 UP by 30, an upward drag
     * from 130 to 100 scrolls it DOWN by 30, and no motion scrolls DOWN by 0.
     */
    public void onDrag(int x, int y, int xLast, int yLast) {
		if (m_selectedCell instanceof Graph) {
			// affect y-axis ranges
			Graph graphButton = (Graph)m_selectedCell;
			if (y > yLast) {
				graphButton.scrollScaleY(0, LineGraph.DirectionY.UP, y - yLast);    				
			} else {
				graphButton.scrollScaleY(0, LineGraph.DirectionY.DOWN, yLast - y);    				
			}
		}
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.live_data_menu, menu);
        return true;
    }
    
    /**
     * Screen changes stop recording and finish this activity; layout items restart it through
     * switchLayout only when the layout differs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.main_menu: {
        	stopRecording();
            Intent i = new Intent(this, DynoScan.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        }
        
        case R.id.power_torque:
        	stopRecording();
            Intent j = new Intent(this, PowerTorqueScreen.class);
            startActivity(j);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
            
        case R.id.trouble_codes:
        	stopRecording();
            Intent jj = new Intent(this, TroubleCodesScreen.class);
            startActivity(jj);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
            
        case R.id.layout_1:
        	switchLayout(LayoutType.LAYOUT_1);
            break;
        	
        case R.id.layout_1_2_2:
        	switchLayout(LayoutType.LAYOUT_1_2_2);
        	break;
            
        case R.id.layout_2_1:
        	switchLayout(LayoutType.LAYOUT_2_1);
        	break;
        	
        case R.id.layout_2_2:
        	switchLayout(LayoutType.LAYOUT_2_2);
            break;
            
        case R.id.layout_4_1:
        	switchLayout(LayoutType.LAYOUT_4_1);
        	break;
            
        case R.id.layout_4_2:
        	switchLayout(LayoutType.LAYOUT_4_2);
        	break;
        	
        case R.id.start_recording:
        	startRecording();
            break;

        case R.id.stop_recording:
        	stopRecording();
            break;
            
        case R.id.new_live_data_file: {
            Intent i = new Intent(this, NewFile.class);
            startActivityForResult(i, NEW_LIVEDATA_FILE_ACTIVITY);
            break;
        }
        
        // Reloads the .ld list and preselects the current file before opening the picker.
        case R.id.select_live_data_file: {
    		m_openLiveData.populateFileSpinner("ld");
    		int origItemPosition = m_openLiveData.getSelectedItemPosition();
			// Set before selectItem because selectItem may fire onItemSelected at once; it stays
			// true only when the position actually moved, so that one programmatic callback is
			// swallowed while the user's later pick is handled.
			m_skipFirstOnItemSelected = true;
    		m_openLiveData.selectItem(SettingsPrivate.getLiveDataFile(this));
    		if (m_openLiveData.getSelectedItemPosition() != origItemPosition) {
    			m_skipFirstOnItemSelected = true;
    		} else {
    			m_skipFirstOnItemSelected = false;		
    		}
    		// With no files the picker is not opened and an alert explains why.
    		if (m_openLiveData.getCount() == 0) {
             	Alert.Show(this, "No Live Data Files", "No live data files found. Please create a new live data file.");
            } else {
            	m_openLiveData.performClick();
            }	
            break;
        }
        
        case R.id.acceleration:
        	stopRecording();
            Intent ij = new Intent(this, AccelerationScreen.class);
            startActivity(ij);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
            
        default:
        	handled = super.onOptionsItemSelected(item);
            break;
        }
    	return handled;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A drag or pinch that turned into a long press does not open the menu.
		if (m_scaleOrDragGestureInProgress == false) {
	        super.onCreateContextMenu(menu, v, menuInfo);
	    	createCellConextMenu(menu);
	    	createEditParametersSubMenu(menu);	  
		}
    }
    
	/**
	 * Handles both the parameter submenu and the fixed cell menu items, always reporting the item
	 * as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		assertNotNull(m_selectedCell);
		
		LiveDataWidget widget = (LiveDataWidget) m_selectedCell;
		assertNotNull(widget);
		         
		// Parameter items are matched by title first, so a parameter pick never reaches the id
		// switch below.
		Parameter parameter = m_stringMap.get(item.getTitle()); 
		if (parameter != null) {
			parameter.valid = true;
			widget.setParameter(parameter, true);
			saveLayout(LAYOUT_FILE_NAME);			
		} else {
			switch (item.getItemId()) {
			case R.id.gauge_widget:
		    	addGauge(widget.getIdx());
	    		break;
	    		
			case R.id.graph_widget:
		    	addGraph(widget.getIdx());
	    		break;
	    	
			case R.id.meter_widget:
		    	addMeter(widget.getIdx());
	    		break;
	    		
	        case R.id.layout_1:
	        	switchLayout(LayoutType.LAYOUT_1);
	            break;
	        	
	        case R.id.layout_1_2_2:
	        	switchLayout(LayoutType.LAYOUT_1_2_2);
	        	break;
	            
	        case R.id.layout_2_1:
	        	switchLayout(LayoutType.LAYOUT_2_1);
	        	break;
	        	
	        case R.id.layout_2_2:
	        	switchLayout(LayoutType.LAYOUT_2_2);
	            break;
	            
	        case R.id.layout_4_1:
	        	switchLayout(LayoutType.LAYOUT_4_1);
	        	break;
	            
	        case R.id.layout_4_2:
	        	switchLayout(LayoutType.LAYOUT_4_2);
	        	break;
	        	
	        // Same skip-flag sequence as the live data picker, for .sc layout files.
	        case R.id.open_layout: {
	        	stopRecording();
	    		m_openLayout.populateFileSpinner("sc");
	    		int origItemPosition = m_openLayout.getSelectedItemPosition();
    			m_skipFirstOnItemSelected = true;
	    		m_openLayout.selectItem(SettingsPrivate.getLayoutFile(this));
	    		if (m_openLayout.getSelectedItemPosition() != origItemPosition) {
	    			m_skipFirstOnItemSelected = true;
	    		} else {
	    			m_skipFirstOnItemSelected = false;		
	    		}
	    		if (m_openLayout.getCount() == 0) {
                 	Alert.Show(this, "No Layout Files", "No layout files found. Please save a layout file.");
                } else {
                	m_openLayout.performClick();
                }	
	            break;
	        }
		 
	        case R.id.save_layout: {
	            Intent i = new Intent(this, NewFile.class);
	            startActivityForResult(i, NEW_LAYOUT_ACTIVITY);
	            break;
	        }

	        // The submenu itself holds the parameters; this item only warns when the last menu
	        // build found none.
	        case R.id.select_parameter:
	        	stopRecording();
	        	if (m_stringMap.size() == 0) {
	             	Alert.Show(this, "No Vehicle Parameters", "No live data vehicle parameters detected.");            		
	            }	
	    		break;
	    		
	    	default:
	    		break;
			}
		}
        return true;
	}
	
    /**
     * Both request codes get a base name from NewFile and add the matching extension; cancelled
     * results change nothing.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == NEW_LAYOUT_ACTIVITY) {
				String fileName = data.getExtras().getString("file_name");
				fileName += ".sc";
				// The named copy is written first so the file name is stored in settings, then the
				// private copy, so both hold the same layout.
				saveLayout(fileName);
				saveLayout(LAYOUT_FILE_NAME);
			} else if (requestCode == NEW_LIVEDATA_FILE_ACTIVITY) {
				String fileName = data.getExtras().getString("file_name");
				fileName += ".ld";
				stopRecording();
				m_liveDataRecorder.setFile(fileName);
				SettingsPrivate.setLiveDataFile(this, fileName);
			}
		} 
	}
    
	/**
	 * Opens the picked layout or switches the recorder to the picked live data file, unless the
	 * call came from a programmatic selectItem.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		if (m_skipFirstOnItemSelected == true) {
			m_skipFirstOnItemSelected = false;	
		} else {
			if (parent == m_openLayout) {
				openLayout(m_openLayout.getSelectedItem().toString());
			} else if (parent == m_openLiveData) {
				String fileName = m_openLiveData.getSelectedItem().toString();
				stopRecording();
				m_liveDataRecorder.setFile(fileName);
				SettingsPrivate.setLiveDataFile(this, fileName);
			}
		}
	}
	
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
	
	/**
	 * Saves the current cells under the old layout, then restarts this activity with its own
	 * intent so onCreate inflates the new one; picking the current layout does nothing.
	 */
	private void switchLayout(LayoutType layout)
	{		
    	if (m_layoutType != layout) {
        	m_layoutType = layout;
            saveLayout(LAYOUT_FILE_NAME);
    		startActivity(getIntent());
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    	}
	}
    
    /**
     * Swaps the cell at idx for a graph carrying the same parameter and index.
     */
    private void addGraph(int idx) {
    	assertTrue(idx < NUM_CELLS);
    	assertTrue(idx >= 0);
    	
    	LiveDataWidget existingWidget = (LiveDataWidget) m_cells[idx];
    	assertNotNull(existingWidget);
    	
    	Graph graph = new Graph(this);
        graph.setPlots(1);
        graph.setDirectionX(LineGraph.DirectionX.LEFT);
        
		// The one- and two-cell layouts have larger cells, so they get medium text.
		if ((m_layoutType == LayoutType.LAYOUT_1) || (m_layoutType == LayoutType.LAYOUT_2_1)) {
			graph.setTextAppearance(Graph.TextAppearance.MEDIUM);
		} else {
			graph.setTextAppearance(Graph.TextAppearance.SMALL);
		}
		graph.setParameter(existingWidget.getParameter(), true);
		graph.setIdx(existingWidget.getIdx());
		// replaceView also stores the graph in m_cells and wires its listeners through
		// configWidget.
		replaceView(graph, graph.getIdx());
    }
    
    /**
     * Like addGraph, with a meter and no text sizing.
     */
    private void addMeter(int idx) {
    	assertTrue(idx < NUM_CELLS);
    	assertTrue(idx >= 0);
    	
    	LiveDataWidget existingWidget = (LiveDataWidget) m_cells[idx];
    	assertNotNull(existingWidget);
    	
    	MeterButton btn = new MeterButton(this);
        btn.setParameter(existingWidget.getParameter(), true);
        btn.setIdx(existingWidget.getIdx());
        replaceView(btn, btn.getIdx());
    }

    /**
     * Like addMeter, with a gauge.
     */
    private void addGauge(int idx) {
    	assertTrue(idx < NUM_CELLS);
    	assertTrue(idx >= 0);
    	
    	LiveDataWidget existingWidget = (LiveDataWidget) m_cells[idx];
    	assertNotNull(existingWidget);
    	
    	Gauge gauge = new Gauge(this);
        gauge.setParameter(existingWidget.getParameter(), true);
        gauge.setIdx(existingWidget.getIdx());
        replaceView(gauge, gauge.getIdx());
    }
    
    /**
     * Shows the zoom child, makes visible only the zoom widget whose class matches the selected
     * cell, and gives it the cell's parameter; it does nothing when already zoomed.
     */
    private void zoomIn() {
    	if (m_zoomed == false) {
	    	View newView = null;
	    	LiveDataWidget selectedWidget = (LiveDataWidget) m_selectedCell;
	    	assertNotNull(selectedWidget);
	    	
	    	m_zoomSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
	    	m_zoomSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out_short));
	        // The short out animation is used on the way in, and zoomOut uses the short in
	        // animation, so each direction pairs one full and one short animation.
	        m_zoomSwitcher.showNext();
	        
	    	if (m_selectedCell instanceof MeterButton) {
	        	Graph graph = (Graph) findViewById(R.id.zoom_graph);
	            graph.setVisibility(View.GONE);
	    		Gauge gauge = (Gauge) findViewById(R.id.zoom_gauge);
	    		gauge.setVisibility(View.GONE);
	    		MeterButton btn = (MeterButton) findViewById(R.id.zoom_button);
	    		btn.setVisibility(View.VISIBLE);
	    		newView = btn;
	    	} else if (m_selectedCell instanceof Graph) {
	    		MeterButton btn = (MeterButton) findViewById(R.id.zoom_button);
	    		btn.setVisibility(View.GONE);
	    		Gauge gauge = (Gauge) findViewById(R.id.zoom_gauge);
	    		gauge.setVisibility(View.GONE);
	    		Graph graph = (Graph) findViewById(R.id.zoom_graph);
	    		graph.setVisibility(View.VISIBLE);
	    		newView = graph;
	    		// copy graph data
	    		Graph graphButton = (Graph)newView;    			
	    		// A graph also copies its plotted history so the zoomed view does not start empty.
	    		graphButton.copyData((Graph)m_selectedCell);
	    	} else if (m_selectedCell instanceof Gauge) {
	    		Graph graph = (Graph) findViewById(R.id.zoom_graph);
	    		graph.setVisibility(View.GONE);
	    		MeterButton btn = (MeterButton) findViewById(R.id.zoom_button);
	    		btn.setVisibility(View.GONE);
	    		Gauge gauge = (Gauge) findViewById(R.id.zoom_gauge);
	    		gauge.setVisibility(View.VISIBLE);
	    		newView = gauge;
	    	} else {
	    		assertTrue(false);
	    	}
	    	
	    	LiveDataWidget widget = (LiveDataWidget) newView;
	    	assertNotNull(widget);
	    	// The false flag differs from the true used for grid cells; the zoom widget shares the
	    	// cell's parameter.
	    	widget.setParameter(selectedWidget.getParameter(), false);
	    	
	        newView.setOnClickListener(this);
	        newView.setOnLongClickListener(this);
	        newView.setClickable(true);
	        newView.setOnTouchListener(m_gestureListener); 
	    	
	        m_zoomed = true;    	
    	}
    }
    
    /**
     * Flips back to the grid and calls reload, which restarts every cell's live data.
     */
    private void zoomOut() {
		if (m_zoomed == true) {
	    	m_zoomSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in_short));
	    	m_zoomSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
	        m_zoomSwitcher.showNext();
            
	        LiveDataWidget widget = (LiveDataWidget) m_cells[0];
	    	assertNotNull(widget);
	    	// reload unregisters everything first, so the zoom widget stops receiving data along
	    	// with the old registrations.
	    	reload();
	    	
	    	m_zoomed = false;	
		}
    }
    
    /**
     * Rebuilds m_stringMap and fills the first item's submenu with every parameter the vehicle and
     * app support, sorted by name.
     */
    private void createEditParametersSubMenu(ContextMenu menu) {
    	// Assumes the first item of the inflated cell menu carries a submenu.
    	SubMenu subMenu = menu.getItem(0).getSubMenu();
    	assertNotNull(subMenu);

    	m_stringMap = new TreeMap<String, Parameter>();
    	LiveDataInfo info = new LiveDataInfo();
    	// Each pid from 0 to 135 reported as supported in mode 1 is tried with sub-pids 0 to 31;
    	// info.Create accepts only the combinations it knows.
    	for (int pid = 0; pid <= 135; pid++) {
    		if (SupportedPids.IsPidSupported(Constants.MODE1, pid) == true) {
    			for (int subPid = 0; subPid < 32; subPid++) {
    				Parameter parameter = new Parameter();
    				parameter.dataSource = new DataSource(DataSourceType.OBD_PID, Constants.MODE1, pid, subPid);
    				if (info.Create(parameter.dataSource) == true) {
    					// Empty or missing names are skipped, since the title is the lookup key in
    					// onContextItemSelected.
    					if ((info.name != null) && !info.name.equals("") && (info.name.length() != 0)) {
    						m_stringMap.put(info.name, parameter);
    					}
    				}
    			}
    		}
    	}
    	// Derived and acceleration values go in after the PIDs, so any entry with a matching name
    	// replaces the PID entry.
    	populateDerivedValues();
    	populateAccelerationValues();
    	int order = 0;
		for (Map.Entry<String, Parameter> entry : m_stringMap.entrySet()) {
			String menuStr = entry.getKey();
			// Item ids and order are both the position in the sorted map, so the submenu is
			// alphabetical.
			subMenu.add(0, order, order, menuStr);
			order++;
		}
    }
    
    private void createCellConextMenu(ContextMenu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cell_context_menu, menu);
        menu.setHeaderTitle(R.string.live_data_options);
    }
    
    /** Initializes all the table views then populates them. */
    private void populateTable() {
    	// Every cell starts as a meter; configWidget stores it in m_cells before reload places it
    	// in the layout.
    	for (int idx = 0; idx < NUM_CELLS; idx++) {
    		MeterButton meterButton = new MeterButton(this);
    		configWidget(meterButton, idx);
    	}
    	reload();
    }
    
    /**
     * Adds each supported derived value, from id 0 up to and including the manager's maximum id,
     * to m_stringMap by name.
     */
    private void populateDerivedValues() {
    	LiveDataInfo info = new LiveDataInfo();
    	
		for (byte id = 0; id <= LiveDataManager.GetDerivedValueMaxId(); id++) {
			Parameter parameter = new Parameter();
			// Writes into the dataSource that new Parameter() already holds, unlike the PID loop,
			// which replaces it.
			parameter.dataSource.id = id;
			parameter.dataSource.type = DataSourceType.DERIVED_VALUE;
			if (LiveDataManager.IsDataSourceSupported(parameter.dataSource) == true) {
				if (info.Create(parameter.dataSource) == true) {
					if ((info.name != null) && !info.name.equals("") && (info.name.length() != 0)) {
						m_stringMap.put(info.name, parameter);
					}
				}			
			}
		}
    }
    
    /**
     * Adds only the X and Y acceleration axes, and only when the release check passes, matching
     * the sensor choice in onCreate.
     */
    private void populateAccelerationValues() {
        if (apiLevel10OrNewer()) {
	    	LiveDataInfo info = new LiveDataInfo();
	    	
			Parameter parameter = new Parameter();
			parameter.dataSource = new DataSource(DataSourceType.ACCELERATION, (byte) 0, 0, 0);
			parameter.dataSource.id = AccelerationType.ACCEL_X_AXIS;
			
			if (info.Create(parameter.dataSource) == true) {
					m_stringMap.put(info.name, parameter);
			}	
			
			parameter = new Parameter();
			parameter.dataSource = new DataSource(DataSourceType.ACCELERATION, (byte) 0, 0, 0);
			parameter.dataSource.id = AccelerationType.ACCEL_Y_AXIS;
			
			if (info.Create(parameter.dataSource) == true) {
					m_stringMap.put(info.name, parameter);
			}	
        }
		
    }
    
    /**
     * Number of leading cells the current layout shows; for example LAYOUT_1_2_2 shows 5 and
     * LAYOUT_4_2 all 8.
     */
    private int getLayoutNumCells() {
        int numCells = 4;

    	switch(m_layoutType) {
    	case LAYOUT_4_2:
    		numCells = NUM_CELLS;
    		break;
    	case LAYOUT_2_2:
    		numCells = 4;
    		break;
    	case LAYOUT_4_1:
    		numCells = 4;
    		break;
    	case LAYOUT_2_1:
    		numCells = 2;
    		break;
    	case LAYOUT_1:
    		numCells = 1;
    		break;
    	case LAYOUT_1_2_2:
    		numCells = 5;
    		break;
    	default:
    		// INVALID is the only constant that reaches this branch.
    		assertTrue(false);
    		numCells = 1;
    		break;
    	}    	
    	
    	return numCells;
    }
    
    /** Re-registers the recorder and restarts every cell widget. */
    private void reload() {      	
    	// Clearing all registrations and queued messages first leaves no widget registered twice
    	// after repeated reloads.
    	LiveDataManager.UnregisterAll();
    	MessageHandler.DeleteAllMessages();
    	LiveDataManager.Register(m_liveDataRecorder);
    	
    	for (int idx = 0; idx < NUM_CELLS; idx++) {
    		LiveDataWidget liveDataWidget;
    		View newView;
    		if (m_cells[idx] instanceof MeterButton) {
    			newView = (MeterButton) m_cells[idx];
    			// Cells past the layout's count are marked invalid: in LAYOUT_2_1, cells 0 and 1
    			// are valid and cells 2 to 7 are not, and getParameters saves those as empty
    			// entries.
    			if (idx < getLayoutNumCells()) {
    				((MeterButton)m_cells[idx]).getParameter().valid = true;
    			} else {
    				((MeterButton)m_cells[idx]).getParameter().valid = false;
    			}
    		} else if (m_cells[idx] instanceof Gauge) {
    			newView = (Gauge) m_cells[idx];      	
    			if (idx < getLayoutNumCells()) {
    				((Gauge)m_cells[idx]).getParameter().valid = true;
    			} else {
    				((Gauge)m_cells[idx]).getParameter().valid = false;
    			}
        	} else {
        		// Any cell that is neither a meter nor a gauge is cast to Graph.
        		newView = (Graph) m_cells[idx]; 
    			if (idx < getLayoutNumCells()) {
    				((Graph)m_cells[idx]).getParameter().valid = true;
    			} else {
    				((Graph)m_cells[idx]).getParameter().valid = false;
    			}
        	}

    		// Only a cell placed into a view with its button id gets started; with no such view in
    		// the inflated layout the widget stays stopped.
    		if (replaceView(newView, idx) == true) {
    			liveDataWidget = (LiveDataWidget) newView;
    			liveDataWidget.setIdx(idx);
    			liveDataWidget.start();
    		}
    	}
	}
    
	/**
	 * Replaces the oldView with the passed in view with the passed in index.
	 * 
	 * @param newView the new view that will replace the old
	 * @param newViewIdx the index of the new view
	 * @return true if the replacement occurred and false if not
	 */
	private boolean replaceView(View newView, int newViewIdx) {
		// The search covers the whole screen layout for the view whose id matches the cell index.
		assertTrue(newViewIdx < NUM_CELLS);
		int newViewId = idxToId(newViewIdx);
		
		LinearLayout custom = (LinearLayout) findViewById(R.id.live_data_screen);
		assertNotNull(custom);
		return recursiveReplaceView(custom, newView, newViewId, newViewIdx);
	}
	
	/**
	 * Depth-first: a nested group is searched before its later siblings, and the first view with
	 * newViewId is replaced at the same child position.
	 */
	private boolean recursiveReplaceView(ViewGroup viewGroup, View newView, int newViewId, int newViewIdx) {
		boolean replaced = false;
		
		for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
			View childView = viewGroup.getChildAt(idx);
			if ((childView instanceof ViewGroup) && 
					recursiveReplaceView((ViewGroup)childView, newView, newViewId, newViewIdx)) {
				replaced = true;
				break;
			} else if (childView.getId() == newViewId) {
				// reload passes the cell already in place, so here the view is removed and then
				// added back as itself, gaining fresh listeners and layout params.
				viewGroup.removeViewAt(idx);
				
				// Make sure the views are not in other view holders currently
				if (((ViewGroup)childView.getParent()) != null) {
					((ViewGroup)childView.getParent()).removeView(childView);
				}
				
				// A view can have only one parent, so newView is detached from any earlier holder
				// before addView.
				if (((ViewGroup)newView.getParent()) != null) {
					((ViewGroup)newView.getParent()).removeView(newView);
				}
				
				// Layout new button into button holder
				newView.setId(newViewId);
				// configWidget records newView in m_cells at newViewIdx, keeping the array in step
				// with the screen.
				configWidget(newView, newViewIdx);
				viewGroup.addView(newView, idx);
				viewGroup.recomputeViewAttributes(viewGroup.getChildAt(idx));
				replaced = true;
				break;
			}
		}
		
		return replaced;
	}
	
	/**
	 * Maps the current layout enum to the correct resource id.
	 * 
	 * @return the correct resources id  
	 */
	private int getLayoutId() {
        // The initial value covers INVALID, which has no case.
        int layoutId = R.layout.live_data_screen_4_2;
        
    	switch (m_layoutType) {
    	case LAYOUT_4_2:
        	layoutId = R.layout.live_data_screen_4_2;
         	break;
    	case LAYOUT_2_2:
        	layoutId = R.layout.live_data_screen_2_2;
         	break;
    	case LAYOUT_2_1:
    		layoutId = R.layout.live_data_screen_2_1;
    		break;
    	case LAYOUT_1:
    		layoutId = R.layout.live_data_screen_1;
    		break;
    	case LAYOUT_4_1:
    		layoutId = R.layout.live_data_screen_4_1;
    		break;
    	case LAYOUT_1_2_2:
    		layoutId = R.layout.live_data_screen_1_2_2;
    		break;
    	}   
    	
    	return layoutId;
	}
	
	/**
	 * Takes the cell index and makes the corresponding button id.
	 * 
	 * @param idx button index
	 * @return button id
	 */
	private int idxToId(int idx) {
		// Indices outside 0 to 7 fail the assertion and would otherwise return 0.
		int id = 0;
		
		if (idx == 0) {
			id = R.id.button0;
		} else if (idx == 1) {
			id = R.id.button1;
		} else if (idx == 2) {
			id = R.id.button2;
		} else if (idx == 3) {
			id = R.id.button3;
		} else if (idx == 4) {
			id = R.id.button4;
		} else if (idx == 5) {
			id = R.id.button5;
		} else if (idx == 6) {
			id = R.id.button6;
		} else if (idx == 7) {
			id = R.id.button7;
		} else {
			assertTrue(false);
		}
			     
		return id;
	}
	
	
	
	/**
	 * Configures the view with the appropriate onClick listeners and 
	 * the corresponding gesture motion detectors, and layout parameters.
	 * 
	 * @param view the view to configure
	 * @param idx the cell index of the view
	 */
	private void configWidget(View view, int idx) {
		// Stores the view in m_cells and gives it the cell's id, click, long-click and touch
		// listeners, a context menu and equal-weight fill layout.
		assertTrue(idx < NUM_CELLS);
		assertTrue(idx >= 0);
		
		LiveDataWidget widget = (LiveDataWidget) view;
		widget.setIdx(idx);
		
		m_cells[idx] = view;
		
		m_cells[idx].setId(idxToId(idx));
		m_cells[idx].setOnClickListener(this);
		m_cells[idx].setOnLongClickListener(this);
		m_cells[idx].setClickable(true);
		m_cells[idx].setOnTouchListener(m_gestureListener);
		// The cell menu only opens for views registered here.
		registerForContextMenu(view);	
		
		// Layout
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, 
        		ViewGroup.LayoutParams.FILL_PARENT
        		);
        // Weight 1 with fill sizing makes the cells in one row or column share its space equally.
        lp.weight = 1.0f;
        view.setLayoutParams(lp);
	}
	
	/**
	 * Closes and stops the recorder whether or not it was recording, but shows the saved alert
	 * only when a recording was under way.
	 */
	private void stopRecording() {
		setTitle("Dyno-Scan");

		if (m_liveDataRecorder.isRecording() == false) {
			m_liveDataRecorder.close();
			m_liveDataRecorder.stop();
		} else {
			m_liveDataRecorder.close();
			m_liveDataRecorder.stop();
			
			Alert.Show(this, "Live Data File Saved", 
					"Live data file " + m_liveDataRecorder.getFile() + " is saved.");
		}
	}
	
	/**
	 * The recording starts with the current parameters of all eight cells, including empty slots.
	 */
	private void startRecording() {
		LiveDataAppInfo data = new LiveDataAppInfo();
		data.parameters = getParameters();
		m_liveDataRecorder.record(data);
		
		setTitle("Dyno-Scan - Recording: " + m_liveDataRecorder.getFile());
	}
	
	/**
	 * Returns exactly one entry per cell in cell order; invalid cells get a new invalid Parameter
	 * so positions stay aligned when the list is saved and read back.
	 */
	private List<Parameter> getParameters() {
		List<Parameter> parameters = new ArrayList<Parameter>();
		
		for (View cell : m_cells) {
			LiveDataWidget widget = (LiveDataWidget) cell;
			if (widget.getParameter().valid == true) {
				parameters.add(widget.getParameter());
			} else {
				Parameter parameter = new Parameter();
				parameter.valid = false;
				parameters.add(parameter);
			}
		}
		return parameters;
	}
	
	/**
	 * Writes the cells' parameters, widget types and layout type as XML, either to app-private
	 * storage or to the recorder's default directory; any failure becomes a RuntimeException.
	 */
	private void saveLayout(String fileName) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
        	serializer.setOutput(writer);
        	serializer.startDocument("UTF-8", true);
        	serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        	serializer.startTag("", "screen_config");
        	serializer.startTag("", "header");
        	serializer.startTag("", "file_type");
    		serializer.text("screen_config");
    		serializer.endTag("", "file_type");
        	serializer.startTag("", "file_version");
    		serializer.text(Integer.toString(1));
    		serializer.endTag("", "file_version");
        	serializer.startTag("", "sw_version");
    		serializer.text("1.0.0");
    		serializer.endTag("", "sw_version");
        	serializer.startTag("", "platform");
    		serializer.text("android");
    		serializer.endTag("", "platform");
        	serializer.startTag("", "screen_config_app_info");
    		
    		// Parameters are written in cell order, and openLayout assigns the nth parameter
    		// element to cell n.
    		List<Parameter> parameters = getParameters();
    		for (Parameter parameter : parameters) {
       	    	serializer.startTag("", "parameter");
       	    	
           		serializer.startTag("", "valid");
       	    	if (parameter.valid) {
       	    		serializer.text(Integer.toString(1));
       	    	} else {
       	    		serializer.text(Integer.toString(0));    	    		
       	    	}
           		serializer.endTag("", "valid");
           
           		serializer.startTag("", "speed");
           		serializer.text(Integer.toString(parameter.speed));
           		serializer.endTag("", "speed");
           		
           		serializer.startTag("", "type");
           		serializer.text(Integer.toString(parameter.dataSource.type.ordinal()));
           		serializer.endTag("", "type");    		    			    		

           		serializer.startTag("", "mode");
           		serializer.text(Integer.toString(parameter.dataSource.mode));
           		serializer.endTag("", "mode");
           		
           		serializer.startTag("", "id");
           		serializer.text(Integer.toString(parameter.dataSource.id));
           		serializer.endTag("", "id");
           		
           		serializer.startTag("", "sub_id");
           		serializer.text(Integer.toString(parameter.dataSource.subId));
           		serializer.endTag("", "sub_id");
       	    	
           		serializer.endTag("", "parameter");
    		}

    		// Output widget types to file
    		for (View cell : m_cells) {
            	// Widget types are saved by enum ordinal, one per cell, so openLayout can rebuild
            	// each cell's widget class.
            	LiveDataWidget widget = (LiveDataWidget) cell;
            	assertNotNull(widget);
        		serializer.startTag("", "widget_id");
        		serializer.text(Integer.toString(widget.getWidgetType().ordinal()));
        		serializer.endTag("", "widget_id");
    		}
    		
   		    // Output layout id to file
    		serializer.startTag("", "layout_id");
    		// The layout goes last and is applied last on load, because applying it may restart
    		// the activity.
    		serializer.text(Integer.toString(m_layoutType.ordinal()));
    		serializer.endTag("", "layout_id");
    		
    		serializer.endTag("", "screen_config_app_info");
        	serializer.endTag("", "header");        	
        	serializer.endTag("", "screen_config");
        	
        	serializer.endDocument();
	
        	FileOutputStream output; 
        	// Passing the LAYOUT_FILE_NAME constant writes the private file, deleted first so it
        	// is rewritten rather than added to.
        	if (fileName == LAYOUT_FILE_NAME) {
        	    getApplicationContext().deleteFile(fileName);
            	output = getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
        	
        	} else {
	        	// Remembers the named file so the open layout picker preselects it.
	        	SettingsPrivate.setLayoutFile(this, fileName);
	    		final File dir = Recorder.getDefaultDir();
	    		dir.mkdirs();
	    		// Scans the directory so the saved files show up to other apps.
	    		MediaScannerConnection.scanFile(this, new String[] {dir.getAbsolutePath()}, null, null);
	    		File file = new File(dir, fileName);
	    		output = new FileOutputStream(file); 
        	}
            output.write(writer.toString().getBytes());
        	output.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Reads a layout file, gives each cell the saved parameter and widget type, then applies the
	 * saved layout; it returns false when the file is not for android or cannot be read or parsed.
	 */
	private boolean openLayout(String layoutFile) 
	{
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports it
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Parser does not support the feature; continue without it
        }
        DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
	        FileInputStream input;
	        
        	// Only the private layout name is read from app storage; any other name is read from
        	// the recorder's default directory and stored in settings.
        	if (layoutFile.equals(LAYOUT_FILE_NAME)) {
	        	input = getApplicationContext().openFileInput(layoutFile);
	        } else {
	        	SettingsPrivate.setLayoutFile(this, layoutFile);
	        	File file = new File(Recorder.getDefaultDir().toString(), layoutFile);
	        	input = new FileInputStream(file);
	        }
	        Document dom = db.parse(input);
			Element docEle = dom.getDocumentElement();
			// The file must contain a platform element; a missing one fails here rather than
			// returning false.
			String platform = docEle.getElementsByTagName("platform").item(0).getTextContent();
			if (!platform.equals("android")) {
				input.close();
				return false;
			}
			
            NodeList nl = docEle.getElementsByTagName("parameter");
            int numSections = nl.getLength();
	        for (int i = 0; i < numSections; i++) {
	        	Node node = nl.item(i);
	            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
	                Element element = (Element) node;
	                Parameter parameter = new Parameter();
	                if (Integer.parseInt(getTagValue("valid", element)) == 1) {
	                	parameter.valid = true;
	                } else {
	                	parameter.valid = false;         	
	                }
	                parameter.speed = Short.parseShort(getTagValue("speed", element));
	                parameter.dataSource.type = DataSourceType.values()[Integer.parseInt(getTagValue("type", element))];
	                parameter.dataSource.mode = Byte.parseByte(getTagValue("mode", element));
	                parameter.dataSource.id = Integer.parseInt(getTagValue("id", element));
	                parameter.dataSource.subId = Integer.parseInt(getTagValue("sub_id", element));
	                
	                // Parameter element i goes to cell i, so a file may hold at most NUM_CELLS
	                // parameters.
	                LiveDataWidget widget = (LiveDataWidget) m_cells[i];
	        		assertNotNull(widget);
	                widget.setParameter(parameter, true);
	            } 
	        }
	        
	        nl = docEle.getElementsByTagName("widget_id");
            numSections = nl.getLength();
	        // Widget entries past NUM_CELLS are ignored; unknown types leave the cell as it is.
	        for (int idx = 0; idx < numSections; idx++) {
	        	if (idx < NUM_CELLS) {
		        	int widgetId = Integer.parseInt(nl.item(idx).getTextContent());
		        	LiveDataWidget.WidgetType widgetType = LiveDataWidget.WidgetType.values()[widgetId];
		        	if (widgetType == LiveDataWidget.WidgetType.METER) {
		        		addMeter(idx);
		        	} else if (widgetType == LiveDataWidget.WidgetType.GRAPH){
		        		addGraph(idx);
		        	} else if (widgetType == LiveDataWidget.WidgetType.GAUGE){
		        		addGauge(idx);
		        	}
	        	}
	        }
	 
	        nl = docEle.getElementsByTagName("layout_id");
            // switchLayout restarts the activity only when the layout differs; on first start the
            // restarted activity reuses the static cells already filled here.
            LayoutType layoutType = LayoutType.values()[Integer.parseInt(nl.item(0).getTextContent())];
            switchLayout(layoutType);
	           
            input.close();
	        return true;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns the text of the first descendant with tagName; the element must exist and contain
	 * text, or a null dereference follows.
	 */
	private static String getTagValue(String tagName, Element element) {
	    NodeList childNodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node valueNode = (Node) childNodes.item(0);
        return valueNode.getNodeValue();
	}
	
    /**
     * Returns false for release strings starting with 1., 2.0, 2.1, 2.2, 2.3.1 or 2.3.2, or equal
     * to 2.3, and true for all others, such as 2.3.3 or 4.0.
     */
    public static boolean apiLevel10OrNewer() {
    	return (Build.VERSION.RELEASE.startsWith("1.") == false && 
				Build.VERSION.RELEASE.startsWith("2.0") == false &&
				Build.VERSION.RELEASE.startsWith("2.1") == false &&
				Build.VERSION.RELEASE.startsWith("2.2") == false &&
				Build.VERSION.RELEASE.equals("2.3") == false &&
				Build.VERSION.RELEASE.startsWith("2.3.1") == false &&
				Build.VERSION.RELEASE.startsWith("2.3.2") == false);
    }
}
