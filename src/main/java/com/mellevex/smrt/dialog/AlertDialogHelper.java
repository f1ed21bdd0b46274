/*
 * Wraps an AlertDialog.Builder and keeps the dialog last created from it. The builder is the
 * platform builder when VersionUtil.isAboveApi20() is true, and a ThemedDialogBuilder otherwise.
 * The constructors that take a title and message create a one-button OK dialog at once, and
 * setOnOkListener recreates the dialog with OK and Cancel. The setters change only the builder, so
 * their effect reaches a dialog only when one is created afterwards.
 */
package com.mellevex.smrt.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mellevex.smrt.R;
import com.mellevex.smrt.util.VersionUtil;

public class AlertDialogHelper {

	private AlertDialog dialog;
	private Context context;
	private AlertDialog.Builder builder;

	/**
	 * Here dialog stays null until setOnOkListener creates it, so that call must come before show
	 * or setOnDismissListener.
	 */
	public AlertDialogHelper(final Context context) {
		this.context = context;

	    if (VersionUtil.isAboveApi20()) {
	        this.builder = new AlertDialog.Builder(context);
	    } else {
	    	this.builder = new ThemedDialogBuilder(context);
	    }

	}

	public AlertDialogHelper(final Context context, final int titleId, final String message) {
		this.context = context;

	    if (VersionUtil.isAboveApi20()) {
	        this.builder = new AlertDialog.Builder(context);
	    } else {
	    	this.builder = new ThemedDialogBuilder(context);
	    }

		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_ok, null);

		dialog = builder.create();
	}

	public AlertDialogHelper(final Context context, final int titleId, final int message) {
		this.context = context;

	    if (VersionUtil.isAboveApi20()) {
	        this.builder = new AlertDialog.Builder(context);
	    } else {
	    	this.builder = new ThemedDialogBuilder(context);
	    }

		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_ok, null);

		dialog = builder.create();
	}

	/**
	 * A dialog that already exists keeps its old message unless setOnOkListener creates a new one
	 * after this call.
	 */
	public void setMessage(final String message) {
		builder.setMessage(message);
	}

	public void setTitle(final int titleId) {
		builder.setTitle(titleId);
	}

	public void setOnOkListener(final DialogInterface.OnClickListener okListener) {
		builder.setPositiveButton(R.string.common_ok, okListener);
		builder.setNegativeButton(R.string.common_cancel, null);

		// This replaces any earlier dialog, so a dismiss listener set before this call is not
		// attached to the new one.
		dialog = builder.create();
	}

	public void show() {
		// The cast requires the context to be an Activity; if the activity is finishing, nothing
		// is shown.
		if (context == null || ((Activity) context).isFinishing()) {
			return;
		}

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
		dialog.setOnDismissListener(dismissListener);
	}
}
