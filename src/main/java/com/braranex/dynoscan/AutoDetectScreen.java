package com.braranex.dynoscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.braranex.dynoscan.common.AutoDetect;
import com.braranex.dynoscan.common.AutoDetectClient;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.SIO;

import junit.framework.Assert;

/**
 * Connection screen: starts AutoDetectService on start and ends in a dialog whose OK returns to
 * the home screen. Outcomes arrive through AutoDetectClient callbacks or through broadcasts
 * handled by ResponseReceiver.
 */
public class AutoDetectScreen extends Activity implements View.OnClickListener, AutoDetectClient
{
	static Context mContext = null;  // used for AutoDetectClient callbacks and dialogs
	
	private static Intent mAutoDetectServiceIntent = null;
	/**
	 * connectToVehicleComplete unregisters mReceiver only while this is true, then clears it so
	 * the unregister happens at most once.
	 */
	private static boolean mReceiversRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_detect_screen);

		// Set global reference to this object
        mContext = this;  // use "this" instead of getApplicationContext() so that callbacks on the GUI thread can AlertDialog.Builder(mContext)
        
        // Cleared on each create; connectToVehicleComplete calls stopService only while this is
        // non-null.
        mAutoDetectServiceIntent = null;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Register to receive notifications when AutoDetect fails
    	IntentFilter filter = new IntentFilter(AutoDetectService.AUTO_DETECT_FAILURE);
        // Failure and Bluetooth-error broadcasts both go to ResponseReceiver, which tells them
        // apart by action.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mReceiver = new ResponseReceiver();
        mContext.registerReceiver(mReceiver, filter);
        
        // Register to receive notifications on Bluetooth errors, on the same receiver, so one
        // unregister removes both filters
    	filter = new IntentFilter(AutoDetectService.AUTO_DETECT_BLUETOOTH_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mContext.registerReceiver(mReceiver, filter);
        mReceiversRegistered = true;
		
		// Register the application for AutoDetect
        AutoDetect.RegisterClient(this);
        
        // Runs last, so the receivers and the AutoDetect client are in place before the service
        // can report.
        connectToVehicleAsync();
	}
	
	/**
	 * Runs AutoDetect in a background service so that the UI does not block.
	 */
	private static void connectToVehicleAsync()
	{
		// Start service
        mAutoDetectServiceIntent = new Intent(mContext, AutoDetectService.class);
        ComponentName componentName = mContext.startService(mAutoDetectServiceIntent);
        Assert.assertNotNull(componentName.getClassName());
	}
	
	/**
	 * Shared teardown for every outcome. It unregisters the receiver, stops the service and clears
	 * the LiveDataManager, MessageHandler and AutoDetect registrations. Each handler calls it
	 * before showing its dialog.
	 */
	private static void connectToVehicleComplete()
	{
		if (mReceiversRegistered)
		{
			mContext.unregisterReceiver(mReceiver);
			mReceiversRegistered = false;
		}
        
        if (mAutoDetectServiceIntent != null)
        {
        	// The service should be finished, but we can forcibly terminate it anyway
        	mContext.stopService(mAutoDetectServiceIntent);
        	mAutoDetectServiceIntent = null;
        }
        
        LiveDataManager.UnregisterAll();
        MessageHandler.DeleteAllMessages();
		AutoDetect.UnregisterAll();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
    @Override
    public void onStop()
    {
    	// onStart registers the client again, so clearing it here stops AutoDetect callbacks while
    	// the screen is hidden.
    	super.onStop();
    	
    	// Unregister the application from AutoDetect callbacks
    	AutoDetect.UnregisterAll();
    }
	

	// Cases for button presses
	// OnClickListener interface
	public void onClick(View v) 
	{		
		switch (v.getId()) 
		{
			default:
	    }
		// end switch
    }
	// end onClick()
     
    // AutoDetectClient interface
	@SuppressWarnings("deprecation")
    public void LostCommunication()
    {
		// Stop the service and clear the AutoDetect registrations
		connectToVehicleComplete();
    	
    	// Built on mContext, the activity itself, because an AlertDialog needs an activity
    	// context.
    	AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("Lost Communication");
		alertDialog.setMessage("Lost communication with the vehicle!");
		// This single-button setter is deprecated, hence the suppressed warning on the method.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Go to the Home screen
				Intent intent = new Intent(mContext, DynoScan.class);
				// If DynoScan is already in the back stack, the activities above it, this one
				// included, are finished instead of a second home screen being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
    }
	
	@SuppressWarnings("deprecation")
    public void Success()
	{
		// Stop the service and clear the AutoDetect registrations
		connectToVehicleComplete();
		
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("Connect Success");
		alertDialog.setMessage("Successfully connected to the vehicle!");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Go to the Home screen
				Intent intent = new Intent(mContext, DynoScan.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	// Connect the Bluetooth adapter to the vehicle
	private boolean ConnectToVehicle()
	{
		boolean result = true;

		// Unlock the BT adapter
		SIO.UnlockAdapter();

		MessageHandler.DeleteAllMessages();

		// Start AutoDetect going
		AutoDetect.Register(null);
		boolean success = AutoDetect.AutoDetectVehicleBegin(true);
		if (!success)
		{
			Alert.Show(this, "Connect Failure", "Could not connect to the vehicle.");
			result = false;
		}
		else
		{
			System.out.println("Connect to Vehicle");
			Log.i("INFO", "Connect to Vehicle");
		}

		return result;
	}

    /**
     * This is the BroadcastReceiver for the AutoDetectService
     */
    static class ResponseReceiver extends BroadcastReceiver 
    {
		/**
		 * Suppresses the warning for the deprecated AlertDialog.setButton used below.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) 
		{
	        String mAction = intent.getAction();
	        
	        // AutoDetectService could not connect to the vehicle
	        if (mAction.equals(AutoDetectService.AUTO_DETECT_FAILURE))
	        {
				// Stop the service and clear the AutoDetect registrations
				connectToVehicleComplete();
				
				AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
				alertDialog.setTitle("Connect Failure");
				alertDialog.setMessage("Could not connect to the vehicle.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Go to the Home screen
						Intent intent = new Intent(mContext, DynoScan.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
				});
				alertDialog.setIcon(R.drawable.icon);
				alertDialog.show();
	        }
	        else if (mAction.equals(AutoDetectService.AUTO_DETECT_BLUETOOTH_ERROR))
	        {
				// Stop the service and clear the AutoDetect registrations
				connectToVehicleComplete();
				
	        	AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
	    		alertDialog.setTitle("Bluetooth Error");
	    		// AutoDetectService fills this extra from ObdBtAdapter.GetLastErrorMsg().
	    		alertDialog.setMessage(intent.getStringExtra("message"));
	    		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
	    		{
	    			public void onClick(DialogInterface dialog, int which) 
	    			{
	    				// Go to the Home screen
	    				Intent intent = new Intent(mContext, DynoScan.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				mContext.startActivity(intent);
	    			}
	    		});
	    		alertDialog.setIcon(R.drawable.icon);
	    		alertDialog.show();
	        }
		}
    }
    /**
     * Static so the static connectToVehicleComplete can reach it. It holds the receiver that
     * onStart registers for both broadcasts.
     */
    private static ResponseReceiver mReceiver = null; 
}
