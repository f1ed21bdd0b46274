/*
 * Adapts a view click to the DialogInterface listener API. It calls the listener with the
 * builder's dialog and the stored button code, then dismisses the dialog.
 */
package com.mellevex.smrt.dialog;

import android.content.DialogInterface;
import android.view.View;

class ThemedButtonClickListener implements View.OnClickListener {

    final ThemedDialogBuilder builder;
	final DialogInterface.OnClickListener listener;
	final int which;

	ThemedButtonClickListener(
			final ThemedDialogBuilder builder,
			final DialogInterface.OnClickListener listener,
			final int which) {

		this.builder = builder;
		this.listener = listener;
		this.which = which;
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it still sees the dialog open.
		listener.onClick(builder.dialog, which);
		builder.dialog.dismiss();
	}
}
