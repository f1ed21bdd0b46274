package com.mellevex.smrt.gesture;

import android.view.MotionEvent;

import com.android.gallery3d.ui.d;
import com.android.gallery3d.ui.g;
import com.android.gallery3d.ui.t;
import com.android.gallery3d.ui.y;

public class MapTouchListener implements d {
	private final String tag = "DownUpListener"; 
	private t photoView;
	private y scaler;
	private float downX;
	private float downY;
	private g tapListener;
	
	/**
	 * Callbacks a, b and c are invoked by the caller of this listener; a must run before b so that
	 * downY holds the press position.
	 */
	public MapTouchListener(t photoView, g tapListener){
		this.photoView = photoView;
		this.tapListener = tapListener;
		scaler = photoView.x();
	}
	
	@Override
	public void a(MotionEvent e) {
		downX = e.getX();
		downY = e.getY();
	}

	@Override
	public void b(MotionEvent e){
		// Zooming only happens while photoView.m() is true; otherwise the move is ignored.
		if (!photoView.m()) {
			return;
		}
		
		float curY = e.getY();
		
		float fyOffset = curY - downY;
		
		// dragging by one view height scales the zoom by ten
		float fxyScale = (float) Math.pow(10, -fyOffset / ((float) photoView.f()));
		
		// update scale 
		scaler.a(fxyScale, false);
	}

	@Override
	public void c(MotionEvent e){
		
		tapListener.a();
		if( photoView.a() ){
			photoView.a(false);	
		} else {
			photoView.b(1);
		}
	}
}
