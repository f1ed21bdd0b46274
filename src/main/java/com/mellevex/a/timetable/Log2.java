/*
 * Static logging helpers that prefix each message with its tag and a colon, then pass it at a
 * fixed level to the sink from ServiceLocator. When no sink is registered, the message is dropped.
 */
package com.mellevex.a.timetable;

import com.mellevex.data.ServiceLocator;

public class Log2 {
	
	public static void debug(String tag, String msg) {
		// The sink is looked up on every call, so a sink registered later is used from then on.
		LogSink logger = ServiceLocator.getLogSink();
		if (logger != null) {
			logger.write(LogLevel.DEBUG, tag + ": " + msg);
		}
	}
	
	public static void info(String tag, String msg) {
		LogSink logger = ServiceLocator.getLogSink();
		if (logger != null) {
			logger.write(LogLevel.INFO, tag + ": " + msg);
		}
	}
	
	public static void warn(String tag, String msg) {
		LogSink logger = ServiceLocator.getLogSink();
		if (logger != null) {
			logger.write(LogLevel.WARN, tag + ": " + msg);
		}
	}
	
	public static void error(String tag, String msg) {
		LogSink logger = ServiceLocator.getLogSink();
		if (logger != null) {
			// error writes at SEVERE, since LogLevel has no ERROR value.
			logger.write(LogLevel.SEVERE, tag + ": " + msg);
		}
	}
	
}
