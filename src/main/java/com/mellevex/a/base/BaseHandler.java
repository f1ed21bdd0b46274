package com.mellevex.a.base;

import com.mellevex.data.PathMode;

/**
 * Subclasses override only the hooks they need; both defaults leave state untouched.
 */
public abstract class BaseHandler {
	
	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param mode Path mode
	 */
	public void process(PathMode mode) { }
	
	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void reset() { }
	
}
