/*
 * Once-a-second ticker that adds one to the fragment's elapsed count and shows it on the progress
 * bar. It reposts timeUpdater after 1000 ms even when the bar is null, so the loop keeps running.
 */
package com.mellevex.smrt.fragment.tablet;

class ProgressTicker implements Runnable {

    ProgressTicker(ArrivalInfoFragment fragment) {
    	
    	this.fragment = fragment;
    }

    public void run() {

        if (fragment.progressBar != null) {
        	
        	fragment.elapsed++;
            fragment.progressBar.setProgress(fragment.elapsed);
        }

        fragment.handler.postDelayed(fragment.timeUpdater, 1000);
    }
    
    final ArrivalInfoFragment fragment;
}
