/*
 * Activity that asks the vehicle for stored and pending diagnostic trouble codes and lists them in
 * two tables. onCreate and onPause release registered live data and drop unsent messages. onCreate
 * and onResume queue requests for both kinds of code. The activity registers itself with
 * OBDInterface, so each decoded code reaches parsedData, which chooses a table, skips codes
 * already shown and adds rows for every DtcSearch match. Swipes and menu items switch screens, and
 * clear codes empties both tables before requesting a clear followed by fresh reads.
 */
package com.braranex.dynoscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braranex.dynoscan.common.DtcPid;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.OBDClient;
import com.braranex.dynoscan.common.OBDInterface;

import java.util.List;

public class TroubleCodesScreen extends Activity implements
	View.OnClickListener, View.OnLongClickListener, GestureInterface, OBDClient
{
	/**
	 * The native library loads once, when the class is initialized, before onCreate runs.
	 */
	static
	{
		System.loadLibrary("DynoScanCommon");
	}

	GestureDetector m_gestureDetector;
	View.OnTouchListener m_gestureListener;
	TableLayout m_pendingCodesTable;
	TableLayout m_storedCodesTable;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Release all registered live data objects.
    	LiveDataManager.UnregisterAll();
    	
    	// Delete all unsent OBD messages.
    	MessageHandler.DeleteAllMessages();

        // onResume follows onCreate on first launch, so both requests are queued twice. The
        // duplicate check in parsedData keeps repeated codes out of the tables.
        MessageHandler.RequestStoredTroubleCodes();
        MessageHandler.RequestPendingTroubleCodes();

    	// Register the parsing class for trouble codes.
    	OBDInterface.Register(this);
    	
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.trouble_codes_screen);   
    	super.onCreate(savedInstanceState);
    	
		// Paints the parent of the window's title view black, and is skipped when the window has
		// no title view.
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null)
		{
			ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View))
			{
				View parentView = (View) parent;
				parentView.setBackgroundColor(Color.BLACK);
			}
		}

        // GestureProcessor gets this activity as its GestureInterface, so recognized swipes call
        // back into onSwipeLeftToRight and onSwipeRightToLeft.
        m_gestureDetector = new GestureDetector(new GestureProcessor(this));
		m_gestureListener = new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning the detector's result lets a touch count as handled only when the
				// detector consumed it.
				return m_gestureDetector.onTouchEvent(event);
			}
		};

		TextView storedCodesText = (TextView) findViewById(R.id.storedCodesText);
		storedCodesText.setTextColor(Color.RED);
		storedCodesText.setTypeface(null, Typeface.ITALIC);
		
		TextView pendingCodesText = (TextView) findViewById(R.id.pendingCodesText);
		pendingCodesText.setTextColor(Color.RED);
		pendingCodesText.setTypeface(null, Typeface.ITALIC);
		
		m_storedCodesTable = (TableLayout) findViewById(R.id.storedCodesTable);
		m_storedCodesTable.setOnClickListener(this);
		m_storedCodesTable.setOnLongClickListener(this);
		m_storedCodesTable.setOnTouchListener(m_gestureListener);
		
		m_pendingCodesTable = (TableLayout) findViewById(R.id.pendingCodesTable);
		m_pendingCodesTable.setOnClickListener(this);
		m_pendingCodesTable.setOnLongClickListener(this);
		m_pendingCodesTable.setOnTouchListener(m_gestureListener);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.trouble_codes_screen_layout);
		layout.setOnClickListener(this);
		layout.setOnLongClickListener(this);
		layout.setOnTouchListener(m_gestureListener);
    }

    @Override
	public void onResume()
	{
    	super.onResume();

		MessageHandler.RequestStoredTroubleCodes();
		MessageHandler.RequestPendingTroubleCodes();
	}

	@Override
	public void onPause()
	{
		// Mirrors the cleanup in onCreate, so no live data or queued requests outlive the visible
		// screen.
		super.onPause();

    	// Release all registered live data objects.
    	LiveDataManager.UnregisterAll();
    	
    	// Delete all unsent OBD messages.
    	MessageHandler.DeleteAllMessages();
	}

	/** swipe left-to-right => display acceleration screen */
	@Override
	public void onSwipeLeftToRight()
	{
		Intent i = new Intent(TroubleCodesScreen.this, AccelerationScreen.class);
		startActivity(i);
		// Finishing after startActivity keeps only the new screen. overridePendingTransition then
		// applies the slide animation to this switch.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	/** swipe right-to-left => display live data screen */
	@Override
	public void onSwipeRightToLeft()
	{
		Intent i = new Intent(TroubleCodesScreen.this, LiveDataScreen.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onDrag(int x, int y, int xLast, int yLast)
	{
	}

	@Override
	public void onDoubleTap()
	{
	}

	@Override
	public void onClick(View event)
	{
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trouble_codes_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId())
    	{
    	    case R.id.main_menu:
    	    {
    	    	Intent i = new Intent(TroubleCodesScreen.this, DynoScan.class);
    			startActivity(i);
				finish();
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    			break;
    	    }

    	    case R.id.live_data:
    	    {
    	    	Intent i = new Intent(TroubleCodesScreen.this, LiveDataScreen.class);
    			startActivity(i);
				finish();
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    			break;
    	    }
	
    	    case R.id.power_torque:
    	    {
    	    	Intent i = new Intent(TroubleCodesScreen.this, PowerTorqueScreen.class);
    			startActivity(i);
				finish();
    			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    			break;
    	    }

    	    case R.id.acceleration:
    	    {
    	    	Intent i = new Intent(TroubleCodesScreen.this, AccelerationScreen.class);
    			startActivity(i);
				finish();
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    			break;
    	    }
    	    
    	    case R.id.clear_codes:
    	    {
    	    	// Emptying the tables first lets codes that survive the clear be added again.
    	    	// Otherwise the duplicate check in parsedData would skip them.
    	    	m_storedCodesTable.removeAllViews();
    	    	m_pendingCodesTable.removeAllViews();
    	    	
    	    	// The clear request is queued ahead of the two reads.
    	    	MessageHandler.RequestClearTroubleCodes();
    	    	MessageHandler.RequestStoredTroubleCodes();
        	    MessageHandler.RequestPendingTroubleCodes();
    	    	break;
    	    }
    		
    	    default:
    	    {
				result = super.onOptionsItemSelected(item);    			
    			break;
    	    }
    	}
		
		return result;
	}

	@Override
	public void parsedData(DtcPid dtc)
	{
		TableLayout table;
		// OBD-II mode 7 reports pending codes; every other mode is treated as stored.
		if (dtc.dataSource.mode == 7)
			table = m_pendingCodesTable;
		else
			table = m_storedCodesTable;
		
		// Check for this code already in table.
		for (int i = 0; i < table.getChildCount(); i++)
		{
			// The cast assumes every child is a TableRow, which holds as long as addDtc is the
			// only code adding rows.
			TableRow row = (TableRow) table.getChildAt(i);
			
			if (row == null)
				continue;
			
			for (int j = 0; j < row.getChildCount(); j++)
			{
				TextView text = (TextView) row.getChildAt(j);
				
				// Both code rows and description rows are compared, and a match anywhere means the
				// code is already listed.
				if (text != null && text.getText().equals(dtc.dtc))
					return;
			}
			
		}

		// A code with several matches gets one pair of rows per match. An empty result adds
		// nothing, so that code does not appear.
		List<Dtc> dtcList = DtcSearch.Search(dtc.dtc, this);
		
		for (Dtc dtcElem : dtcList)
		{
			addDtc(table, dtcElem);
		}
	}
	
	private void addDtc(TableLayout table, Dtc dtc)
	{
		// Each Dtc takes two rows: the code in large bold yellow text, then its description.
		TableRow row = new TableRow(this);
		
		TextView text = new TextView(this);
		text.setText(dtc.code);
		text.setTextAppearance(this, android.R.style.TextAppearance_Large);
		text.setTextColor(Color.YELLOW);
		text.setTypeface(null, Typeface.BOLD);
		row.addView(text);
		
		table.addView(row);

		row = new TableRow(this);
		
		text = new TextView(this);
		text.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		text.setSingleLine(false);
		// The database name is shown as a prefix only when it is not empty.
		if (!"".equals(dtc.database))
			text.setText(dtc.database + ": " + dtc.description);
		else
			text.setText(dtc.description);
		row.addView(text);

		table.addView(row);
	}
}
