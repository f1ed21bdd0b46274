/*
 * Mutable pair of float coordinates; the no-argument constructor leaves both at 0 until
 * setPosition.
 */
package com.mellevex.model;

/**
 * A container that represents a position.
 * 
 */

public class Point2 {

	float x;
	float y;
	
	public Point2() { }
	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
}
