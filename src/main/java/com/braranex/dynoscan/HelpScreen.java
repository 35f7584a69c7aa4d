/*
 * Shows the help layout with an OK button; pressing it closes the screen and, if the hide-welcome
 * box is checked, saves that choice in preferences.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

public class HelpScreen extends Activity implements View.OnClickListener  {

    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);
        // Our UI controls
        View ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
        
    }

	public void onClick(View arg0) {
		
		// Remember the choice to hide the welcome screen
    	CheckBox button = (CheckBox)findViewById(R.id.hide_welcome);
    	// An unchecked box writes nothing, so a choice saved earlier stays in effect.
    	if (button.isChecked()) {
    		PreferencesScreen.setHideWelcome(this, true);
    	}

	    finish();
		
	} 

}
