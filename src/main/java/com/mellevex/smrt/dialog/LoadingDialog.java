package com.mellevex.smrt.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.mellevex.smrt.R;

/**
 * Runs a progress dialog on its own looper thread so it stays shown while the calling thread is
 * busy.
 */
public class LoadingDialog extends Thread {

	private ProgressDialog progressDialog;
	private Context context;

	public LoadingDialog(final Context context) {
		super();

		this.context = context;
		// Daemon so this thread never keeps the process alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			// The dialog needs a Looper on this thread to show and to receive events.
			Looper.prepare();

			progressDialog = new ProgressDialog(context, R.style.TransparentProgressDialog);
			progressDialog.setCancelable(false);

			progressDialog.show();
			// Content view is set after show because the dialog's window is only ready then.
			progressDialog.setContentView(R.layout.dialog_transparent);

			Looper.loop();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Calling this before run has created the dialog hits a null, which the catch swallows.
	 */
	public void dismiss() {
		try {
			progressDialog.dismiss();
			interrupt();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

}
