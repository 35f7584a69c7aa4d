/*
 * Measures a vehicle's final gear ratio from live OBD engine RPM and vehicle speed. Between
 * measurements it shows RPM, the reported mph, and the mph implied by the shown ratio and the tire
 * diameter. onResume registers this activity and starts the RPM and speed streams, and each
 * reading then arrives in parsedLiveData, which acts as a three-state machine. Pressing measure
 * starts a ten-second countdown, collection then pairs forty RPM and speed readings, and
 * ComputeGearRatio averages them and shows a ratio that later idle readings use for the computed
 * mph. Cancel and the switch to the tire-diameter screen both return the state to idle first.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braranex.dynoscan.common.Constants;
import com.braranex.dynoscan.common.DataSource;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.MessageHandler;

import java.util.Calendar;

public class GearRatio extends Activity implements View.OnClickListener,
LiveDataManagerClient {

	private static final int MAX_SAMPLES = 40;
	private TextView m_rpm;
	private TextView m_mphComputed;
	private TextView m_mphReal;
	private TextView m_gearRatio;
	private EditText m_tireDiameter;
	private long m_startTime = 0;
	private int m_sampleCount = 0;
	private TextView m_gearRatioStatus;
	/**
	 * Parallel sample buffers: index i of each holds one RPM and speed pair, kept in the metric
	 * units produced by ToMetric.
	 */
	private double[] m_speedArray = new double[MAX_SAMPLES];
	private double[] m_rpmArray = new double[MAX_SAMPLES];
	private double m_rpmSample;
	/**
	 * Set when a reading of that kind arrives during collection and cleared once the pair is
	 * stored, so a pair is kept only after both have arrived; a repeated reading of one kind
	 * before the other just replaces the held value.
	 */
	private boolean m_rpmValid;
	private double m_speedSample;
	private boolean m_speedValid;

    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gear_ratio);
        // Our UI controls
        View gear_ratio_cancel = findViewById(R.id.gear_ratio_cancel);
        gear_ratio_cancel.setOnClickListener(this);
        
        View gear_ratio_measure = findViewById(R.id.gear_ratio_measure);
        gear_ratio_measure.setOnClickListener(this);

        View compute_tire_diameter = findViewById(R.id.compute_tire_diameter);
        compute_tire_diameter.setOnClickListener(this);
        m_tireDiameter = (EditText) findViewById(R.id.tire_diameter);
        // Default diameter in inches, used until the user types one or the tire-diameter screen
        // returns one.
        m_tireDiameter.setText("25.0");
		m_tireDiameter.clearFocus();

        
        m_rpm = (TextView) findViewById(R.id.rpm);
        m_mphComputed = (TextView) findViewById(R.id.mph_computed);
        m_mphReal = (TextView) findViewById(R.id.mph_real);
        m_gearRatio = (TextView) findViewById(R.id.gear_ratio_measured);        
        m_gearRatioStatus = (TextView) findViewById(R.id.status);
        
    }
    
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.gear_ratio_cancel:
			CancelGearRatioTest();
        	hideKeyboard();
		    finish();
		    break;
        case R.id.gear_ratio_measure:
			// The sample count and the display are reset by the next reading handled in the
			// waiting state, not here.
			m_gearRatioState = GearRatioState.ST_WAITING_TO_START;
			m_startTime = Calendar.getInstance().getTimeInMillis();
		    break;		    
        case R.id.compute_tire_diameter:
			// Going idle first means no collection resumes when this screen comes back;
			// onActivityResult then fills in the returned diameter.
			CancelGearRatioTest();
			Intent i = new Intent(this, TireDiameter.class);
            startActivityForResult(i,1);	
            break;
        }
        
    } 
        
    public void onPause() {
    	super.onPause();
    	LiveDataManager.UnregisterAll();
    	MessageHandler.DeleteAllMessages();
    }
    
    public void onResume() {
    	super.onResume();
    	// Unregistering first leaves this activity as the only registered client, so readings
    	// meant for an earlier screen do not arrive here.
    	LiveDataManager.UnregisterAll();
    	LiveDataManager.Register(this);
    	MessageHandler.DeleteAllMessages();

    	DataSource ds = new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.RPM_PID, 0);
    	LiveDataManager.Start(ds);
    	ds = new DataSource(DataSourceType.OBD_PID, Constants.MODE1, Constants.SPEED_PID, 0);
    	LiveDataManager.Start(ds);
    	
    }
    
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {

    	// Any other result, such as the user backing out, leaves the typed diameter as it was;
    	// requestCode is not checked.
    	if ( resultCode == RESULT_OK) {
    		final Bundle extras = data.getExtras();
    		String tire_diameter = extras.getString("tire_diameter");
    		m_tireDiameter.setText(tire_diameter);
    		m_tireDiameter.clearFocus();
    	} else {
    		return;
    	}
    }
    
    private void hideKeyboard() {
    	//Hide keyboard
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(m_tireDiameter.getApplicationWindowToken(), 0);
    }

	private enum GearRatioState {
		ST_IDLE,
		ST_WAITING_TO_START,
		ST_COLLECT_DATA
	}
	
	private GearRatioState m_gearRatioState = GearRatioState.ST_IDLE;

	public void parsedLiveData(LiveData liveData) {
		// Converting to metric first means every branch starts from metric values; the idle branch
		// converts speed back to English only for display.
		liveData.ToMetric();
		switch(m_gearRatioState) {
		case ST_IDLE:
			findViewById(R.id.gear_ratio).setKeepScreenOn(false);
	    	if (liveData.dataSource.id == Constants.SPEED_PID) {
	    		liveData.ToEnglish();
	    		m_mphReal.setText(liveData.valueStr);	    		    		
	    	} else if (liveData.dataSource.id == Constants.RPM_PID) {
	    		m_rpm.setText(liveData.valueStr);
	    		try {
		    		// Double.valueOf throws on empty or non-numeric text, and the catch below
		    		// swallows it, so the computed mph keeps its last value.
		    		double gearRatio = Double.valueOf(m_gearRatio.getText().toString());
		    		double dia = Double.valueOf(m_tireDiameter.getText().toString());
		    		double rpm = liveData.valueFloat;
		            // Speed returns km/h, so this factor turns it back into mph: at 2000 rpm, 25
		            // in tires and ratio 3.5, Speed gives 42.52 × 1.60935 ≈ 68.43, and this yields
		            // 42.52.
		            double speedViaRPM = Speed(rpm, dia, gearRatio) * 0.62137;
		            m_mphComputed.setText(String.format("%.1f", speedViaRPM));
	    		} catch (Exception e ) {
	    			// User probably cleared the gear ratio
	    		}
	    	}
			break;
		case ST_WAITING_TO_START:
			// Keeps the display awake from the countdown through collection; the idle branch turns
			// it off again.
			findViewById(R.id.gear_ratio).setKeepScreenOn(true);
			m_rpm.setText("---");
			m_mphComputed.setText("---");
			m_mphReal.setText("---");
			m_sampleCount = 0;
			// Whole seconds since measure was pressed, updated only as readings arrive: the status
			// counts 10 down to 0, and at 11 seconds the state moves to collection.
			Long diffTime = ((Calendar.getInstance().getTimeInMillis() - m_startTime)/1000);
			m_gearRatioStatus.setText("Countdown to Start: " +
					Long.toString(10 - diffTime));
			if (diffTime > 10) {
				m_gearRatioState = GearRatioState.ST_COLLECT_DATA;
				m_gearRatioStatus.setText("Collecting Data");
				Beep.start();
			}
			break;
		case ST_COLLECT_DATA:
	    	if (liveData.dataSource.id == Constants.SPEED_PID) {
	    		m_speedSample = liveData.valueFloat;
	    		m_speedValid = true;
	    	} else if (liveData.dataSource.id == Constants.RPM_PID) {
	    		m_rpmSample = liveData.valueFloat;
	    		m_rpmValid = true;	    		
	    	}
	    	
	    	if (m_speedValid && m_rpmValid) {
	    		m_rpm.setText(String.format("%.0f", m_rpmSample));
	    		
	    		// m_sampleCount stays below MAX_SAMPLES here because it is reset to zero as soon
	    		// as it reaches that value.
	    		m_rpmArray[m_sampleCount] = m_rpmSample; 
	    		m_speedArray[m_sampleCount] = m_speedSample; 
	    		
	    		m_speedValid = false;
	    		m_rpmValid = false;
	    		
	    		m_sampleCount++;
	    		if (m_sampleCount < MAX_SAMPLES) {
	    			;
	    		} else {
	    			// Compute
	    			m_gearRatioState = GearRatioState.ST_IDLE;
	    			m_gearRatioStatus.setText("Idle");
	    			// Runs after the state is set to idle, so the readings that follow update the
	    			// display again and use the newly shown ratio.
	    			ComputeGearRatio();
	    			m_sampleCount = 0;
	    		}
	    	}

	    	break;
		}	
		
	}
	
	/**
	 * Averages all MAX_SAMPLES pairs. If the tire diameter does not parse, an alert asks for it and
	 * the shown ratio stays unchanged.
	 */
	private void ComputeGearRatio() {
		double speedTotal = 0, rpmTotal = 0, speedAvg, rpmAvg;
		double gearRatio;
		try {
			for (int i = 0; i < MAX_SAMPLES; i++) {
				speedTotal += m_speedArray[i];
				rpmTotal += m_rpmArray[i];			
			}
			
			// Converts the averaged metric speed to mph, since the formula below expects mph.
			speedAvg = speedTotal / MAX_SAMPLES * .62137; // Miles please
			rpmAvg = rpmTotal / MAX_SAMPLES;
			double dia = Double.valueOf(m_tireDiameter.getText().toString());
			
			// Example: an average of 2000 rpm, a 25 in diameter and 42.52 mph give 2000 × 25 /
			// (336 × 42.52) ≈ 3.500, shown with three decimals.
			gearRatio = ComputeGearRatio(rpmAvg, dia, speedAvg);
			m_gearRatio.setText(String.format("%.3f", gearRatio));
			
			Alert.Show(this, "Measured Gear Ratio", "Measured gear ratio: " + m_gearRatio.getText().toString());

		} catch (Exception e) {
			Alert.Show(this, "Tire Diameter Error", "Enter the tire diameter in inches to compute the gear ratio.");
		} 
	}
	
	private void CancelGearRatioTest() {
		// Resets the state and the count so that a later measure starts a fresh countdown.
		m_gearRatioState = GearRatioState.ST_IDLE;
		m_gearRatioStatus.setText("Idle");
		m_sampleCount = 0;			
	}
	
	private double Speed(double rpm, double tireDia, double gearRatio) {
		// rpm × diameter in inches / (336 × ratio) gives mph; the next line scales it to km/h.
		double mph = (rpm *  tireDia) / (336.0 * gearRatio);
		
		return 1.60934708 * mph;
	}
	
	double ComputeGearRatio(double rpm, double tireDia, double mph) {
		// The same relation solved for the ratio; it takes mph, not km/h.
		double gearRatio = (rpm *  tireDia) / (336.0 * mph);
		
		return gearRatio;
	}
}
