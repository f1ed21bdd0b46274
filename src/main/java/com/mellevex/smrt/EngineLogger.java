/*
 * Adapts the engine's LogSink to Android Log under one tag, mapping DEBUG, INFO, WARN and SEVERE
 * to d, i, w and e; levels without a case are not logged.
 */
package com.mellevex.smrt;

import android.util.Log;

import com.mellevex.a.timetable.LogLevel;
import com.mellevex.a.timetable.LogSink;

class EngineLogger implements LogSink {
	
	EngineLogger(DataLoadingThread loader) {
		this.loader = loader;
	}
	
	@Override
	public void write(LogLevel level, String message) {
		switch (level) {
		case DEBUG:
			Log.d("ExpressEngine", message);
			break;
		case INFO:
			Log.i("ExpressEngine", message);
			break;	
		case WARN:
			Log.w("ExpressEngine", message);
			break;
		case SEVERE:
			Log.e("ExpressEngine", message);
			break;
		}
	}
	
	final DataLoadingThread loader;

}
