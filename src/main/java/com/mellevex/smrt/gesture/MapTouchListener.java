package com.mellevex.smrt.gesture;

import android.view.MotionEvent;

import com.android.gallery3d.ui.PhotoView;
import com.android.gallery3d.ui.StationLayer;
import com.android.gallery3d.ui.TouchTracker;
import com.android.gallery3d.ui.Viewport;

public class MapTouchListener implements TouchTracker.Listener {
	private final String tag = "DownUpListener"; 
	private PhotoView photoView;
	private Viewport scaler;
	private float downX;
	private float downY;
	private float downScale;
	private StationLayer tapListener;
	
	/**
	 * Callbacks onDown, onMove and onUp are invoked by the caller of this listener; onDown must run
	 * before onMove so that downY and downScale hold the press position and scale.
	 */
	public MapTouchListener(PhotoView photoView, StationLayer tapListener){
		this.photoView = photoView;
		this.tapListener = tapListener;
		scaler = photoView.getViewport();
	}
	
	@Override
	public void onDown(MotionEvent e) {
		downX = e.getX();
		downY = e.getY();
		downScale = scaler.getScale();
	}

	@Override
	public void onMove(MotionEvent e){
		// Zooming only happens while photoView.isSelecting() is true; otherwise the move is ignored.
		if (!photoView.isSelecting()) {
			return;
		}
		
		float curY = e.getY();
		
		float fyOffset = curY - downY;
		
		// dragging by one view height scales the zoom by ten
		float fxyScale = downScale * (float) Math.pow(10, -fyOffset / ((float) photoView.getHeight()));
		
		// update scale 
		scaler.setScale(fxyScale, false);
	}

	@Override
	public void onUp(MotionEvent e){
		
		tapListener.onRelease();
		if( photoView.isReady() ){
			photoView.setReady(false);	
		} else {
			photoView.setMode(1);
		}
	}
}
