package com.braranex.dynoscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranex.dynoscan.common.AccelerationManager;
import com.braranex.dynoscan.common.AccelerationManagerClient;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataInfo;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.Parameter;

import junit.framework.Assert;

/*
 * MeterButton displays a parameter in auto scaling text.
 */
public class MeterButton extends LinearLayout implements LiveDataManagerClient, LiveDataWidget, AccelerationManagerClient {

	/**
	 * Holds the value set through setIdx(). It starts at 0.
	 */
	private int m_idx; // Index

	private TextView m_name;
	private TextView m_value;
	private TextView m_units;
	private static Handler mHandler = new Handler(); // Used to synchronize with live data update thread.
	private Parameter m_parameter; // The parameter the meter is displaying.
	private boolean m_layoutRequired;
	private Cell m_cell; // Cell that manages highlighting cell.
	
	public MeterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Init(context);	
	}
	
	public MeterButton(Context context) {
		super(context);
		
		Init(context);
	}
	
	private void Init(Context context) {

		m_layoutRequired = false;
		m_cell = new Cell(this);

		setOrientation(HORIZONTAL);
		setClickable(true);
		
		m_idx = 0;
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.meter_button, this);
		
		// The layout editor preview skips registration and view lookup. In edit mode the text
		// views and parameter stay null, so drawing and layout code check isInEditMode() too.
		if (! isInEditMode()) {

			setWillNotDraw(false);
			
			m_parameter = new Parameter();

			// Register to get parsed live data and acceleration data.
			LiveDataManager.Register(this);
			AccelerationManager.Register(this);
			
			m_name = (TextView) findViewById(R.id.name);
			m_name.setTextColor(Color.YELLOW);
			m_name.setTypeface(null, Typeface.ITALIC);

			m_value = (TextView) findViewById(R.id.value);

			m_units = (TextView) findViewById(R.id.units);
			m_units.setTextColor(Color.YELLOW);
			m_units.setTypeface(null, Typeface.ITALIC);		
		}		
	}

	@Override
	public WidgetType getWidgetType() {
		return WidgetType.METER;
	}

	@Override
	public int getIdx() {
		return m_idx;
	}
	
	@Override
	public void setIdx(int idx) {
		m_idx = idx;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (! isInEditMode()) {
			Assert.assertNotNull(canvas);
			m_cell.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		//
		// Any time the view size changes modify the text to fit nicely.
		//
		if (changed && ! isInEditMode()) {
			
			// Display density scale factor.
			final float dpi = getResources().getDisplayMetrics().density;

			// Convert from device pixels to density independent pixels.
			int width = (int) (getMeasuredWidth() / dpi);

			// Scale the text to make it reasonably large.
			m_value.setTextSize(width / 4);

			
			// Scale down the name so it looks less imposing.
			int scaleDown = width / 14;
			int maxSize = 20;
			if (scaleDown > maxSize) {
				scaleDown = maxSize;
			}
			m_name.setTextSize(scaleDown);
			m_units.setTextSize(scaleDown);
		
			// Request a new layout of the text views on the UI thread.
			mHandler.post(mUpdateTimeTask);
			m_layoutRequired = true;
		}		
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	private Runnable mUpdateTimeTask = new Runnable() {
	public void run() {

		m_value.requestLayout();
		m_name.requestLayout();
		m_units.requestLayout();
	}
	};
	
	@Override
	public void setParameter(Parameter parameter, boolean updateMinMax) {

		// A null parameter is ignored and the previous one is kept.
		if (parameter != null) {

			m_parameter = parameter;

			LiveDataInfo info = new LiveDataInfo();
			info.Create(m_parameter.dataSource);
	
			m_name.setText(info.name);
	
			// TODO Currently the widget doesn't get updated when English/Metric changes.
			// Show the English units unless metric is selected or there are no English units.
			if (! PreferencesScreen.getMetric(getContext()) && (info.english.valid)) {
				m_units.setText(info.english.units);
			} else {
				m_units.setText(info.metric.units);
			}
			
			start();
		}
	}

	/**
	 * Live data is started only for OBD_PID and DERIVED_VALUE sources. ACCELERATION parameters get
	 * their values through onAccelerationChanged() instead.
	 */
	@Override
	public void start() {
		
		// Only use this parameter if it is a real value.
		if (m_parameter.valid && (
				(m_parameter.dataSource.type == DataSourceType.OBD_PID) || 
				(m_parameter.dataSource.type == DataSourceType.DERIVED_VALUE))) {

			LiveDataManager.Register(this);
			AccelerationManager.Register(this);
			
			// Start getting parsed live data values for this parameter.
			LiveDataManager.Start(m_parameter.dataSource);;
		}		
	}
	
	@Override
	public Parameter getParameter() {
		return m_parameter;
	}	
	
	@Override
	public void parsedLiveData(LiveData liveData) {
	
		// Reject the received parsed live data if the parameter is not valid
		// or the data is for another data source.
		if (((m_parameter.valid) ||
				((m_parameter.dataSource.type == DataSourceType.OBD_PID) && (m_parameter.dataSource.type == DataSourceType.DERIVED_VALUE))) &&
			(liveData.dataSource.equals(m_parameter.dataSource))) {		
		
			// This is the first value after a resize, so the value text is laid out again once to
			// fit its new size.
			if (m_layoutRequired) {

				m_value.requestLayout();
				m_layoutRequired = false;
			}

			m_value.setText(liveData.valueStr);
		}
	}
	
	@Override
	public void onAccelerationChanged(int axis, float value) {
		if (m_parameter.valid && (m_parameter.dataSource.type == DataSourceType.ACCELERATION)) {
			// Only the axis this parameter names updates the text. The format keeps two decimals,
			// for example 9.8123 becomes "9.81".
			if (axis == m_parameter.dataSource.id) {
				m_value.setText(String.format("%.2f", value));
			}
		}
	}
}
