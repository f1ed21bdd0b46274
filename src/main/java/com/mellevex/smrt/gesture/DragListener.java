/*
 * Receives drag start, vertical movement since the press, and the final direction.
 */
package com.mellevex.smrt.gesture;

public interface DragListener {
	public void onDragStart();
	public void onDragMove(int yChange, boolean firstMove, boolean touching);
	public void onDragEnd(ScrollState scrollState);
}
