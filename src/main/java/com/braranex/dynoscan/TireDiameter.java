/*
 * Activity in which the user picks tire width, aspect ratio and rim diameter from three spinners,
 * and which shows the resulting overall tire diameter in inches. Any spinner selection recomputes
 * the value from all three. OK returns the last formatted value as the "tire_diameter" extra with
 * RESULT_OK, while Cancel returns RESULT_CANCELED with no data.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class TireDiameter extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Holds the diameter with two decimals and no unit; this is the exact text returned on OK.
     */
    private String m_tireDiameterStr = "";
    private TextView m_tireDiameter;
    private Spinner m_rimDiameter;
    private Spinner m_tireRatio;
    private Spinner m_tireWidth;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	setContentView(R.layout.tire_diameter);
        
		View button = findViewById(R.id.tire_diameter_cancel);
		button.setOnClickListener(this);
		
		button = findViewById(R.id.tire_diameter_ok);
		button.setOnClickListener(this);
		
		m_tireDiameter = (TextView) findViewById(R.id.tire_diameter);

		m_rimDiameter = (Spinner) findViewById(R.id.rim_diameter);
	    // Each spinner is filled from a string array resource. Every entry must parse as a double
	    // in ComputeDiameter.
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            this, R.array.rim_diameters, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    m_rimDiameter.setAdapter(adapter);
	    m_rimDiameter.setOnItemSelectedListener(this);
	    
	    m_tireRatio = (Spinner) findViewById(R.id.tire_ratio);
	    adapter = ArrayAdapter.createFromResource(
	            this, R.array.tire_ratios, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    m_tireRatio.setAdapter(adapter);
	    m_tireRatio.setOnItemSelectedListener(this);
	    
	    m_tireWidth = (Spinner) findViewById(R.id.tire_width);
	    adapter = ArrayAdapter.createFromResource(
	            this, R.array.tire_widths, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    m_tireWidth.setAdapter(adapter);
	    m_tireWidth.setOnItemSelectedListener(this);

		// Computing once here gives the label and m_tireDiameterStr values for the default
		// selections before any selection callback arrives.
		ComputeDiameter();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tire_diameter_cancel:
			{
				this.setResult(RESULT_CANCELED);
				finish();
				break;
			}

			case R.id.tire_diameter_ok:
			{
				Intent i = new Intent();
				// The value is passed as a string, so the caller must parse it.
				i.putExtra("tire_diameter", m_tireDiameterStr);
				this.setResult(RESULT_OK, i);
				finish();
				break;
			}
			
			default:
			{
				break;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// It does not matter which spinner changed; all three current selections are read again.
		ComputeDiameter();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
	
	private void ComputeDiameter()
	{
		// A spinner item that does not parse as a number throws NumberFormatException here.
		double w = Double.parseDouble(m_tireWidth.getSelectedItem().toString());
		double r = Double.parseDouble(m_tireRatio.getSelectedItem().toString());
		double d = Double.parseDouble(m_rimDiameter.getSelectedItem().toString());
		double tireDiam = ComputeDiameter(w, r, d);
		// String.format uses the default locale, so the decimal separator in the returned text
		// follows the device locale.
		m_tireDiameterStr = String.format("%.2f", tireDiam);
		m_tireDiameter.setText(m_tireDiameterStr + " inches");
	}
	
	/**
	 * Computes diameter of a given tire
	 * 
	 * @param width tire width in mm
	 * @param ratio the ratio of height to width
	 * @param diam rim diameter in inches to which tire is mounted
	 * @return diameter of tire in inches
	 */
	private double ComputeDiameter(double width, double ratio, double diam)
	{
		// Two sidewalls, one above and one below the rim. For example, width 225, ratio 60 and rim
		// 17 give 2 × 135 × 0.03937 = 10.63, so the diameter is 27.63.
		double sidewall = 2.0 * ((ratio/100.0) * width) * 0.03937; // 0.03937 = mm to inch conversion
		return sidewall + diam;
	}
}
