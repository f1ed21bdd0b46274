package com.mellevex.a.timetable;

/**
 * Log writer.
 * 
 */

public interface LogSink {
	
	/**
	 * Writes a message at the given log level.
	 * 
	 * @param lvl Log level
	 * @param msg Log message
	 */
	public void write(LogLevel lvl, String msg);
	
}
