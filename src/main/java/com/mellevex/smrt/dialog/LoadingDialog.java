package com.mellevex.smrt.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellevex.smrt.R;

/**
 * Runs a progress dialog on its own looper thread so it stays shown while the calling thread is
 * busy.
 */
public class LoadingDialog extends Thread {

	private ProgressDialog progressDialog;
	private Context context;
	private Looper looper;
	private boolean dismissed;

	public LoadingDialog(final Context context) {
		super();

		this.context = context;
		// Daemon so this thread never keeps the process alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				// Dismissed before it was shown: nothing to show.
				if (dismissed) {
					return;
				}
				// The dialog needs a Looper on this thread to show and to receive events.
				Looper.prepare();
				looper = Looper.myLooper();

				progressDialog = new ProgressDialog(context, R.style.TransparentProgressDialog);
				progressDialog.setCancelable(false);

				progressDialog.show();
				// Content view is set after show because the dialog's window is only ready then.
				progressDialog.setContentView(R.layout.dialog_transparent);
			}

			Looper.loop();
		} catch (Exception exception) {
			exception.printStackTrace();
			if (looper != null) {
				looper.quit();
			}
		}
	}

	/**
	 * Closes the dialog on its own thread and ends that thread's loop; called before run has shown
	 * the dialog, it keeps it from showing.
	 */
	public synchronized void dismiss() {
		dismissed = true;
		if (looper != null) {
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					looper.quit();
				}
			});
		}
	}

}
