package com.mellevex.smrt.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Forwards vertical drags to the context, only if that context implements DragListener; otherwise
 * every event is ignored.
 */
public class DragTouchHandler {
	private static final String TAG = DragTouchHandler.class.getSimpleName();
	private DragListener listener;
	private int lastY;
	private int downY;
	private boolean touching;
	private boolean firstMove;
	private int currentY;
	private ScrollState direction;
	
	public DragTouchHandler(Context context){
		if( context != null && context instanceof DragListener) {
			this.listener = (DragListener) context;
		}
	}
	
	public void handleTouch(MotionEvent ev) {
		if( listener == null ) return;
		
		switch( ev.getActionMasked() ){ 
		case MotionEvent.ACTION_DOWN:
			touching = true;
			firstMove = true;
			listener.onDragStart();
			downY = (int)ev.getY();
			// Each gesture starts from the press point with no direction yet.
			lastY = downY;
			direction = null;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int)ev.getY();
			currentY = y;
			// The change is measured from the press point, so dragging up gives a positive value.
			listener.onDragMove(downY-y, firstMove, touching);
			if( firstMove ) firstMove = false;
			// Equal positions keep the previous direction; the first move compares against the
			// press point.
			if( lastY > y ) {
				direction = ScrollState.UP;
			} else if( y > lastY ) {
				direction = ScrollState.DOWN;
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			// The direction is null if there was no move since the press.
			listener.onDragEnd(direction);
			break;
		}
	}

	/**
	 * @return the currentY
	 */
	public int getCurrentY() {
		return currentY;
	}
}
