/*
 * Static checks and helpers around the downloadable database. They report storage or file problems
 * as a DatabaseStatus and block station and timetable screens with an alert dialog when data is
 * missing. They also pick the database language from the device locale and build the
 * DownloadStatusHandler that offers downloads.
 */
package com.mellevex.smrt.database;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.DatabaseStatus;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.util2.StorageUtils;
import com.mellevex.smrt.util.LocaleUtil;

import java.io.File;

@SuppressWarnings("rawtypes")
public class DatabaseHelper {
	/**
	 * Language suffix that DatabaseDownloader reads when building the download file name; it
	 * defaults to English.
	 */
	public static String language = "en";

	/**
	 * check database status
	 * 
	 * @param ctxt
	 * @param languageDir
	 * @param databaseName
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static DatabaseStatus checkDatabaseStatus(Context ctxt, String languageDir, String databaseName) {
		// checking storage mount status
		String state = android.os.Environment.getExternalStorageState();
		if (!android.os.Environment.MEDIA_MOUNTED.equals(state))
			return DatabaseStatus.MOUNT_ERROR;

		// checking database file existance
		String databaseDir = StorageUtils.getExternalDirPath(ctxt) + File.separator + languageDir
				+ File.separator;

		// The file sits at external dir / languageDir / databaseName.
		File databaseFile = new File(databaseDir + databaseName);
		
		if (!databaseFile.exists())
			return DatabaseStatus.NOT_EXIST;

		// null means storage is mounted and the file exists, so callers must treat null as no
		// problem found.
		return null;
	}

	/**
	 * check if database is ready for use.
	 * 
	 * @param ctxt
	 * @return
	 */
	public static boolean checkDatabase(Context ctxt, ArrivalRepository dbManager,
			Station station) {
		boolean isDbReady = true;

		// A null station fails without showing a dialog.
		if(station == null) 
			isDbReady = false;
		else if (!dbManager.isAvailable()) {
			String stateMessage = "";
			// Inside this branch isAvailable() is already false, so the must-have-database message
			// is the one shown.
			if (!dbManager.isAvailable()) {
				stateMessage = ctxt.getResources().getString(R.string.message_must_have_database);
			} else {
				stateMessage = ctxt.getResources()
						.getString(R.string.message_databse_not_prepared);
			}

			new AlertDialogHelper(ctxt, R.string.title_sorry, stateMessage).show();

			isDbReady = false;
		}

		return isDbReady;
	}
	
	/**
	 * check if timetable is ready for use
	 * @param ctxt
	 * @param dbManager
	 * @return
	 */
	public static boolean checkTimetable(Context ctxt, ArrivalRepository dbManager, StationRecord record,
			Station station) {
		boolean isDbReady = true;
		
		Resources resources = ctxt.getResources();

		if(station == null) 
			isDbReady = false;
		else if (record != null && (record.isStopsAll() || !resources.getBoolean(R.bool.app_timetable_exist))) {
			isDbReady = true;
		} else {
			String stateMessage = "";
			// The message tells apart a repository that is unavailable from one that is available
			// but has no usable timetable for this record.
			if (!dbManager.isAvailable()) {
				stateMessage = resources.getString(R.string.message_must_have_database);
			} else {
				stateMessage = resources
						.getString(R.string.message_databse_not_prepared);
			}

			new AlertDialogHelper(ctxt, R.string.title_sorry, stateMessage).show();
			
			isDbReady = false;
		}

		return isDbReady;
	}
	
	public static String getLanguage(Context ctx, String externalDirPath, String databaseName, String databaseLanguage) {
		String sqliteLang = LocaleUtil.findSupportedLanguage(ctx);
		
		// This is a substring test. With databaseLanguage "en,zh", a locale result of "zh" is
		// kept, while "ja" becomes "en".
		if (!databaseLanguage.contains(sqliteLang)) {
			// fall back to English
			sqliteLang = "en";
		}

		return sqliteLang;
	} // end getLanguage
	
	public static Handler createStatusHandler(final Context context, final String url, final ToggleListener toggleListener) {
		Log.d("SmrtExpress", "URL: " + url);

		final Resources resources = context.getResources();

		// The handler keeps the URL so that a later OK click can start DatabaseDownloader with it.
		DownloadStatusHandler handler = new DownloadStatusHandler(context, resources, toggleListener, url);
		
		return handler;
	}
}
