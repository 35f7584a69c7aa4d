/*
 * An Activity that asks for a new file name and passes it back to the activity that started it for
 * a result. Cancel returns RESULT_CANCELED. Create shows an alert if the name is empty; otherwise
 * it returns RESULT_OK with the typed name in the "file_name" extra. Both paths hide the soft
 * keyboard before finish().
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

public class NewFile extends Activity implements View.OnClickListener {
	
	private EditText m_newFile;
	
	public static final int NEW_RUN_DESTINATION_FILE = 1;
	public static final int NEW_DYNO_SETUP_FILE = 2;
	public static final int NEW_LAYOUT_FILE = 3;
	public static final int NEW_LIVE_DATA_FILE = 4;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.new_file);
        
    	View button = findViewById(R.id.new_file_cancel);
    	button.setOnClickListener(this);
    	
    	button = findViewById(R.id.new_file_create_file);
    	button.setOnClickListener(this);
    	
      	m_newFile = (EditText)findViewById(R.id.fileName);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Cancel new file selection.
		case R.id.new_file_cancel:
			setResult(RESULT_CANCELED);
			hideKeyboard();
			finish();
			break;
			
		case R.id.new_file_create_file:
			
			// A file name is required.
			if (m_newFile.getText().toString().equals("")) {
				Alert.Show(this, "Enter File Name", "Enter the file name to create.");
			} else {
			
				Intent i = new Intent();
				i.putExtra("file_name", m_newFile.getText().toString());
				
				setResult(RESULT_OK, i);
				hideKeyboard();
				finish();
			}
			break;
		}
	}	
	
	private void hideKeyboard() {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the name field's window token, so the keyboard opened for typing the name is
		// dismissed before the activity closes.
		imm.hideSoftInputFromWindow(m_newFile.getApplicationWindowToken(),0);
		
	}
}
