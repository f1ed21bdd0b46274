package com.mellevex.smrt.database;

/*
 * Errors reported to the download status handler
 */
public enum DownloadError {
	NOT_MOUNTED, NOT_ENOUGH_MEMORY
}
