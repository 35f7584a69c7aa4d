/*
 * Screen for viewing and editing the dyno setup held in the file named by SettingsPrivate.
 * onCreate wires the two buttons and ten text fields, creates a DynoSetupRecorder on that file and
 * fills the fields from it. Save runs validateFields, copies the field text into a
 * DynoSetupAppInfo, writes it through the recorder and closes the screen. Cancel closes the screen
 * without writing. The recorder is the one piece of state the load and save paths share.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class EditDynoSetup extends Activity implements View.OnClickListener, TextView.OnEditorActionListener
{
	/**
	 * Created once in onCreate on the settings file name, and used both to load the fields and to
	 * save them.
	 */
	DynoSetupRecorder	 m_dynoSetupRecorder;
	
	EditText			 m_weight;
	EditText			 m_elevation;
	EditText			 m_humidity;
	EditText			 m_pressure;
	EditText			 m_temperature;
	EditText			 m_note;
	EditText			 m_dragCoef;
	EditText			 m_frontalArea;
	EditText			 m_gearRatio;
	EditText			 m_tireDiameter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_dyno_setup);

		// The lookups need the layout set just above; before setContentView, findViewById would
		// return null.
		TextView fileName = (TextView) findViewById(R.id.edit_dyno_setup_file_name);
		fileName.setText(SettingsPrivate.getDynoSetupFile(this));
		
		// Both buttons share this activity as their listener, and onClick tells them apart by view
		// id.
		View button = findViewById(R.id.edit_dyno_setup_cancel);
		button.setOnClickListener(this);
		button = findViewById(R.id.edit_dyno_setup_save_file);
		button.setOnClickListener(this);
		
		m_weight = (EditText)findViewById(R.id.weight);
		m_weight.setOnEditorActionListener(this);
		
		m_elevation = (EditText)findViewById(R.id.elevation);
		m_elevation.setOnEditorActionListener(this);
		
		m_humidity = (EditText)findViewById(R.id.humidity);
		m_humidity.setOnEditorActionListener(this);
		
		m_pressure = (EditText)findViewById(R.id.pressure);
		m_pressure.setOnEditorActionListener(this);
		
		m_temperature = (EditText)findViewById(R.id.temperature);
		m_temperature.setOnEditorActionListener(this);
		
		m_note = (EditText)findViewById(R.id.note);
		m_note.setOnEditorActionListener(this);
		
		m_dragCoef = (EditText)findViewById(R.id.drag_coef);
		m_dragCoef.setOnEditorActionListener(this);
		
		m_frontalArea = (EditText)findViewById(R.id.frontal_area);
		m_frontalArea.setOnEditorActionListener(this);
		
		m_gearRatio = (EditText)findViewById(R.id.gear_ratio);
		m_gearRatio.setOnEditorActionListener(this);
		
		m_tireDiameter = (EditText)findViewById(R.id.tire_diameter);
		m_tireDiameter.setOnEditorActionListener(this);
		
		// Must be created before populateFields runs, since that method reads the file through it.
		m_dynoSetupRecorder = new DynoSetupRecorder(SettingsPrivate.getDynoSetupFile(this), this);
		
		populateFields();
	}
	
	@Override
	public void onClick(View v)
	{
		// Save closes the screen only when saveFields reports success. On a range error the screen
		// stays open with the failing field focused; on a field that is empty or not a number it
		// stays open with an alert.
		switch (v.getId())
		{
		case R.id.edit_dyno_setup_cancel:
			{
				hideKeyboard();
				finish();
			}
			break;
			
		case R.id.edit_dyno_setup_save_file:
			{
				try
				{
					if (saveFields())
						finish();
				}
				catch (NumberFormatException e)
				{
					Alert.Show(this, "Number Error", "Each field except the note must hold a number.");
				}
			}
			break;
		}
	}

	/**
	 * Returning false leaves each editor action, such as Done or Next on the soft keyboard, to the
	 * field's default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean consumed = false;
		return consumed;
	}
	
	/**
	 * Copies the file's values into the fields. If readFile throws for any reason, including a
	 * missing file or a missing tag, the method returns and every field keeps the text the layout
	 * gave it. For a missing file, a parse error or an I/O error, the recorder has already shown
	 * an alert.
	 */
	private void populateFields()
	{
    	DynoSetupAppInfo dynoSetupAppInfo;
    	
    	try
    	{
			dynoSetupAppInfo = m_dynoSetupRecorder.readFile();
    	}
    	catch (Exception e)
    	{
    		return;
    	}
    	
		m_weight.setText(dynoSetupAppInfo.weight);
		m_elevation.setText(dynoSetupAppInfo.elevation);
		m_humidity.setText(dynoSetupAppInfo.humidity);
		m_pressure.setText(dynoSetupAppInfo.pressure);
		// The stored keys and field names differ here: temp feeds m_temperature, cd feeds
		// m_dragCoef and tireDia feeds m_tireDiameter.
		m_temperature.setText(dynoSetupAppInfo.temp);
		m_note.setText(dynoSetupAppInfo.note);
		m_dragCoef.setText(dynoSetupAppInfo.cd);
		m_frontalArea.setText(dynoSetupAppInfo.frontalArea);
		m_gearRatio.setText(dynoSetupAppInfo.gearRatio);
		m_tireDiameter.setText(dynoSetupAppInfo.tireDia);
	}
	
	/**
	 * Returns true once validation passes and writeFile has returned. Text is stored exactly as
	 * typed, not as the parsed float. For example, " 3000 " or "3e3" passes validation as 3000 and
	 * is written with its spaces or exponent intact. The note is never validated and may hold any
	 * text, including an empty string.
	 */
	private boolean saveFields()
	{
		boolean saved = false;
		
		if (validateFields())
		{
	    	DynoSetupAppInfo dynoSetupAppInfo = new DynoSetupAppInfo();
			
	    	dynoSetupAppInfo.weight = m_weight.getText().toString();
	    	dynoSetupAppInfo.elevation = m_elevation.getText().toString();
	    	dynoSetupAppInfo.humidity = m_humidity.getText().toString();
	    	dynoSetupAppInfo.pressure = m_pressure.getText().toString();
	    	dynoSetupAppInfo.temp = m_temperature.getText().toString();
	    	dynoSetupAppInfo.note = m_note.getText().toString();
	    	dynoSetupAppInfo.cd = m_dragCoef.getText().toString();
	    	dynoSetupAppInfo.frontalArea = m_frontalArea.getText().toString();
	    	dynoSetupAppInfo.gearRatio = m_gearRatio.getText().toString();
	    	dynoSetupAppInfo.tireDia = m_tireDiameter.getText().toString();
	    	
	    	try
	    	{
		    	m_dynoSetupRecorder.writeFile(dynoSetupAppInfo);
		    	
		    	saved = true;
	    	}
	    	catch (Exception e)
	    	{
	    	}
		}
		
		return saved;
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first out-of-range value, alerting and
	 * focusing that field. Returns true only when every check passes. Bounds are inclusive: weight
	 * 1 or 99999 passes, 0.5 fails. Empty or non-numeric text makes Float.valueOf throw
	 * NumberFormatException, which onClick catches.
	 */
	private boolean validateFields()
	{
		boolean valid = false;
		float val;
		
		// Only the first failing check shows an alert, and later fields are not even parsed. With
		// weight 0 and elevation "abc", the user sees the weight range alert, not the number
		// error.
		val = Float.valueOf(m_weight.getText().toString());
		if ((val < 1.0f) || (val > 99999.0f))
		{
			Alert.Show(this, "Weight Range Error", "Weight must be in the range of 1 to 99999 pounds.");
			showKeyboard(m_weight);
		}
		else
		{
			val = Float.valueOf(m_elevation.getText().toString());
			if ((val < 0.0f) || (val > 15000.0f))
			{
				Alert.Show(this, "Elevation Range Error", "Elevation must be in the range of 0 to 15000 feet.");
				showKeyboard(m_elevation);
			}
			else
			{
				val = Float.valueOf(m_humidity.getText().toString());
				if ((val < 0.0f) || (val > 100.0f))
				{
					Alert.Show(this, "Humitidy Range Error", "Humidity must be in the range of 0 to 100 percent.");
					showKeyboard(m_humidity);
				}
				else
				{
					val = Float.valueOf(m_pressure.getText().toString());
					if ((val < 26.0f) || (val > 34.0f))
					{
						Alert.Show(this, "Pressure Range Error", "Pressure must be in the range of 26 to 34 in. Hg.");
						showKeyboard(m_pressure);
					}
					else
					{
						val = Float.valueOf(m_temperature.getText().toString());
						if ((val < 0.0f) || (val > 150.0f))
						{
							Alert.Show(this, "Temperature Range Error", "Temperature must be in the range of 0 to 150 degrees F.");
							showKeyboard(m_temperature);
						}
						else
						{
							val = Float.valueOf(m_dragCoef.getText().toString());
							// A drag coefficient of 0 passes and 1.0 fails, since the upper bound
							// is 0.99.
							if ((val < 0.0f) || (val > 0.99f))
							{
								Alert.Show(this, "Drag Coefficient Range Error", "Drag coefficient must be in the range of 0 to 0.99 cw.");
								showKeyboard(m_dragCoef);
							}
							else
							{
								val = Float.valueOf(m_humidity.getText().toString());
								if ((val < 0.0f) || (val > 100.0f))
								{
									Alert.Show(this, "Humitidy Range Error", "Humidity must be in the range of 0 to 100 percent.");
									showKeyboard(m_elevation);
								}
								else
								{
									val = Float.valueOf(m_frontalArea.getText().toString());
									if ((val < 10.0f) || (val > 50.0f))
									{
										Alert.Show(this, "Frontal Area Range Error", "Frontal area must be in the range of 10 to 50 square feet.");
										showKeyboard(m_frontalArea);
									}
									else
									{
										val = Float.valueOf(m_gearRatio.getText().toString());
										if ((val < 1.0f) || (val > 199.99))
										{
											Alert.Show(this, "Gear Ratio Range Error", "Gear ratio must be in the range of 1 to 199.99.");
											showKeyboard(m_gearRatio);
										}
										else
										{
											val = Float.valueOf(m_tireDiameter.getText().toString());
											if ((val < 10.0f) || (val > 99.99f))
											{
												Alert.Show(this, "Tire Diameter Range Error", "Tire diameter must be in the range of 10 to 99.99 inches.");
												showKeyboard(m_tireDiameter);
											}
											else
											{
												valid = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return valid;
	}

	/**
	 * Focus moves first so the soft keyboard opens for the field that failed; showSoftInput is
	 * called with no flags.
	 */
	private void showKeyboard(EditText editText)
	{
		editText.requestFocus();
		final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);		
	}
	
	private void hideKeyboard()
	{
	}
}
