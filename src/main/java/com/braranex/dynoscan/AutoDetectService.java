/*
 * Connects to the vehicle on the IntentService worker thread and reports the outcome by broadcast.
 * It first opens the Bluetooth adapter; if that fails it broadcasts AUTO_DETECT_BLUETOOTH_ERROR
 * with the adapter's last error text in the "message" extra and stops. Otherwise it starts
 * AutoDetect, waits in demo mode, and broadcasts AUTO_DETECT_SUCCESS or AUTO_DETECT_FAILURE, which
 * AutoDetectScreen listens for.
 */
package com.braranex.dynoscan;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.braranex.dynoscan.common.AutoDetect;
import com.braranex.dynoscan.common.MessageHandler;
import com.braranex.dynoscan.common.ObdBtAdapter;
import com.braranex.dynoscan.common.SIO;

public class AutoDetectService extends IntentService
{
    public static final String AUTO_DETECT_FAILURE  = "com.braranex.intent.action.AUTO_DETECT_FAILURE";
    public static final String AUTO_DETECT_BLUETOOTH_ERROR = "com.braranex.intent.action.AUTO_DETECT_BLUETOOTH_ERROR";
    public static final String AUTO_DETECT_SUCCESS = "com.braranex.intent.action.AUTO_DETECT_SUCCESS";
    
    public AutoDetectService()
    {
        super("AutoDetectService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	Intent localIntent = null;
        
    	if (!ObdBtAdapter.Connect())
    	{
        	localIntent = new Intent();
    		localIntent.setAction(AutoDetectService.AUTO_DETECT_BLUETOOTH_ERROR);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	localIntent.putExtra("message", ObdBtAdapter.GetLastErrorMsg());
        	sendBroadcast(localIntent);
        	// Returning here skips AutoDetect entirely when the adapter did not connect.
        	return;
    	}
    		
    	// Connect to the vehicle
        boolean success = ConnectToVehicle();
    	
    	// In demo mode the result is held back 2000 ms before broadcasting; an interrupt only cuts
    	// the wait short.
    	if (PreferencesScreen.getDemoMode(DynoScan.getActivity()))
    	{
    		// Wait a little in demo mode
    		try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
    	}
    
    	// Return result
    	localIntent = new Intent();
        if (success)
        	localIntent.setAction(AutoDetectService.AUTO_DETECT_SUCCESS);
        else
        	localIntent.setAction(AutoDetectService.AUTO_DETECT_FAILURE);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(localIntent);
    }
    
	// Connect the Bluetooth adapter to the vehicle
	private boolean ConnectToVehicle()
	{
		// Returns the AutoDetectVehicleBegin result; a failure is reported by the caller's
		// broadcast rather than a dialog, since this runs off the UI thread.
		boolean result = true;

		// Unlock the BT adapter
		SIO.UnlockAdapter();

		MessageHandler.DeleteAllMessages();

		// Start AutoDetect going
		AutoDetect.Register(null);
		boolean success = AutoDetect.AutoDetectVehicleBegin(true);
		if (!success)
		{
			result = false;
		}
		else
		{
			System.out.println("Connect to Vehicle");
			Log.i("INFO", "Connect to Vehicle");
		}

		return result;
	}
}
