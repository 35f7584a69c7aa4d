/*
 * Compound view that shows one live value on a dial, with the value's name beside it. A Parameter
 * chooses the data source and the dial range, metric or English. OBD and derived values arrive
 * through LiveDataManager callbacks, acceleration values through AccelerationManager, and each
 * sample matching the parameter's source goes to the dial. onLayout scales the name text to the
 * gauge width, and drawing is handed to a Cell built on this view.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class Gauge extends LinearLayout implements LiveDataManagerClient, LiveDataWidget, AccelerationManagerClient
{	
	/**
	 * Static, so every gauge posts through the same handler.
	 */
	private static Handler	 mHandler = new Handler();
	private GaugeView m_gaugeView;
	private TextView  m_name;
	
	private int m_idx;
	private Parameter m_parameter;
	private Cell	  m_cell;
	
	/**
	 * Posted from onLayout rather than run there, so the name is laid out again with its new text
	 * size after the current pass ends.
	 */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		public void run()
		{			
			m_name.requestLayout();
		}
	};

    private boolean m_layoutRequired = false; 
    
	public Gauge(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_cell = new Cell(this);
		Init(context);
	}
	
	public Gauge(Context context)
	{
		super(context);
		m_cell = new Cell(this);
		Init(context);
	}
	
	private void Init(final Context context)
	{
		setOrientation(HORIZONTAL);
		setClickable(true);
		m_idx = 0;
		
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. Inflating into this
		// view attaches the gauge layout's children to it, so the lookups below find them.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		inflater.inflate(R.layout.gauge, this);
		
		// In the layout editor the registration and lookups are skipped, leaving m_name,
		// m_gaugeView and m_parameter null. This is why onDraw and onLayout test isInEditMode as
		// well.
		if (!isInEditMode())
		{
			// ViewGroups skip onDraw by default; without this call the Cell would never be drawn.
			setWillNotDraw(false);
			m_parameter = new Parameter();
			LiveDataManager.Register(this);
			AccelerationManager.Register(this);
		
			m_name = (TextView)findViewById(R.id.name);
			m_name.setTextColor(Color.YELLOW);
			m_name.setTypeface(null, Typeface.ITALIC);
			
			m_gaugeView = (GaugeView)findViewById(R.id.gaugeView);
		}
	}

	@Override
	public WidgetType getWidgetType()
	{
		return WidgetType.GAUGE;
	}
	
	@Override
	public int getIdx()
	{
		return m_idx;
	}
	
	@Override
	public void setIdx(int idx)
	{
		m_idx = idx;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (!isInEditMode())
		{
			Assert.assertNotNull(canvas);
			
			m_cell.draw(canvas);
		}
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    	/* Resize only when dirty */
    	if (changed && !isInEditMode())
    	{
        	// Width is converted to density-independent pixels, and one fourteenth of it becomes
        	// the text size in sp, capped at 20. For example, 560 px at density 2.0 gives 280, so
        	// 20; 420 px at density 3.0 gives 140, so 10.
        	int actualW = (int)(getMeasuredWidth()/getResources().getDisplayMetrics().density);
    		
        	/* Make text size proportional to size of gauge. */
        	int textSize = actualW/14;
        	if (textSize > 20)
        		textSize = 20;
			m_name.setTextSize(textSize);
			
			mHandler.post(mUpdateTimeTask);
    		
    		m_layoutRequired = true;
    	}
    	
        super.onLayout(changed, left, top, right, bottom);
    }
	
	@Override
	public void setParameter(Parameter parameter, boolean updateMinMax)
	{
		// A null parameter is ignored and the previous one kept. The metric range is used when the
		// metric preference is on or the source has no valid English range.
		if (parameter != null)
		{
			m_parameter = parameter;
			LiveDataInfo liveDataInfo = new LiveDataInfo();
			liveDataInfo.Create(m_parameter.dataSource);
				
			m_name.setText(liveDataInfo.name);
			
			if ((PreferencesScreen.getMetric(getContext())) || !liveDataInfo.english.valid)
				m_gaugeView.setRange(liveDataInfo.metric.floatMin, liveDataInfo.metric.floatMax);
			else
				m_gaugeView.setRange(liveDataInfo.english.floatMin, liveDataInfo.english.floatMax);
			
			start();
		}
	}
	
	@Override
	public void start()
	{			
		// Only OBD PID and derived-value sources start live data here; an acceleration parameter
		// relies on the AccelerationManager registration made in Init.
		if (m_parameter.valid && ((m_parameter.dataSource.type == DataSourceType.OBD_PID) || (m_parameter.dataSource.type == DataSourceType.DERIVED_VALUE)))
		{
			LiveDataManager.Register(this);
			AccelerationManager.Register(this);
			
			LiveDataManager.Start(m_parameter.dataSource);
		}
	}
	
	@Override
	public Parameter getParameter()
	{
		return m_parameter;
	}

	/*
	 * LiveDataManagerClient overrides
	 */
	
	@Override
	public void parsedLiveData(LiveData liveData)
	{
		if ((m_parameter.valid) || ((m_parameter.dataSource.type == DataSourceType.OBD_PID) && (m_parameter.dataSource.type == DataSourceType.DERIVED_VALUE)))
		{
			// Samples for any other data source are ignored.
			if (liveData.dataSource.equals(m_parameter.dataSource))
			{
			    if (m_layoutRequired)
			    {
    		    	// The flag set by onLayout is cleared by the next matching sample.
    		    	m_layoutRequired = false;
			    }

    	        m_gaugeView.setTargetValue(liveData.valueFloat);
			}
		}
	}

	/*
	 * AccelerationManagerClient overrides
	 */
	
	@Override
	public void onAccelerationChanged(int axis, float value)
	{
		if (m_parameter.valid && (m_parameter.dataSource.type == DataSourceType.ACCELERATION))
		{
			// Only the axis this parameter names moves the dial.
			if (axis == m_parameter.dataSource.id)
				m_gaugeView.setTargetValue(value);
		}
	}
}
