/*
 * Four log levels that Log2 passes to LogSink.write.
 */
package com.mellevex.a.timetable;

/**
 * Log level
 * 
 */

public enum LogLevel {
	DEBUG,
	INFO,
	WARN,
	SEVERE
}
