/*
 * Raises the tick count by one per run and shows it on the progress bar when one exists, then
 * posts the fragment's countdownRunnable again after 1000 ms.
 */
package com.mellevex.smrt.fragment;

class ArrivalInfoTicker implements Runnable {
	final ArrivalInfoFragment fragment;

	ArrivalInfoTicker(ArrivalInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.progressBar != null) {
			fragment.progressBar.setProgress(++fragment.elapsedTicks);
		}

		fragment.handler.postDelayed(fragment.countdownRunnable, 1000);
	}
}
