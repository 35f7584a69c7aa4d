package com.braranex.dynoscan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a message in a dialog with a title and an OK button. A call from a worker thread (the
 * adapter's receive errors) is handed to the main thread, which owns the dialogs.
 */
public class Alert {
	public static void Show(final Context context, final String title, final String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Show(context, title, message);
				}
			});
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
}
