/*
 * Turns database status messages into a download, update or repair dialog whose OK button starts
 * DatabaseDownloader through DownloadClickListener. msg.what carries a DatabaseStatus ordinal and
 * arg1 carries the download size in bytes. A missing, broken or unprepared database also switches
 * the toggle listener off, and an unprepared one gets no dialog.
 */
package com.mellevex.smrt.database;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.mellevex.data.DatabaseStatus;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.AlertDialogHelper;

final class DownloadStatusHandler extends Handler {
	final Context context;
	final Resources resources;
	final ToggleListener listener;
	final String url;

	DownloadStatusHandler(Context ctx, Resources res,
			ToggleListener toggleListener, String downloadUrl) {
		context = ctx;
		resources = res;
		listener = toggleListener;
		url = downloadUrl;
	}

	@Override
	public void handleMessage(Message msg) {
		AlertDialogHelper dbAlertDialog = new AlertDialogHelper(context);

		float value = 0;
		String unit = "MB";

		// converting bytes to MB
		float sizeInMB = (float) msg.arg1 / 1024 / 1024;
		sizeInMB = (sizeInMB * 100) / 100;

		if (sizeInMB < 1) {
			value = (int) (sizeInMB * 1024);
			unit = "KB";
		} else {
			value = (int) (sizeInMB * 100);
			value = value / 100;
		}

		String message = "";
		if (msg.what == DatabaseStatus.NOT_EXIST
				.ordinal()) {
			// messages for database download
			dbAlertDialog.setTitle(R.string.title_db_download);
			message += resources
					.getString(R.string.message_db_download);

			if(listener != null) {
				listener.onToggle(false);
			}
		} else if (msg.what == DatabaseStatus.OLD.ordinal()) {
			// messages for database update
			dbAlertDialog.setTitle(R.string.title_db_update);
			message += resources
					.getString(R.string.message_db_update);
		} else if (msg.what == DatabaseStatus.LOAD_ERROR
				.ordinal()) {
			// messages for database repair
			dbAlertDialog.setTitle(R.string.title_db_update);
			message += resources
					.getString(R.string.message_db_repair);

			if(listener != null) {
				listener.onToggle(false);
			}
		} else if (msg.what == DatabaseStatus.NOT_PREPARED
				.ordinal()) {
			if(listener != null) {
				listener.onToggle(false);
			}

			return;
		}

		// NETWORK_PROBLEM shows nothing. Any other status not handled above still gets a dialog
		// that holds only the size line.
		if(msg.what != DatabaseStatus.NETWORK_PROBLEM.ordinal()) {
			message += "\n" + resources.getString(R.string.common_db_size)
					+ String.valueOf(value) + unit;

			dbAlertDialog.setMessage(message);
			dbAlertDialog
					.setOnOkListener(new DownloadClickListener(this));
			dbAlertDialog.show();
		}
	}
}
