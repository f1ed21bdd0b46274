/*
 * Forwards a list item click to a DialogInterface listener, passing the builder's dialog and the
 * item position as which. Unlike a button click, it does not dismiss the dialog.
 */
package com.mellevex.smrt.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

class ThemedItemClickListener implements AdapterView.OnItemClickListener {

    final ThemedDialogBuilder builder;
	final DialogInterface.OnClickListener listener;

	ThemedItemClickListener(
			final ThemedDialogBuilder builder,
			final DialogInterface.OnClickListener listener) {

		this.builder = builder;
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		listener.onClick(builder.dialog, position);
	}
}
