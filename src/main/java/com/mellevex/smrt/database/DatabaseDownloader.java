/*
 * Downloads a language-specific zipped SQLite database in the background, unzips it over the
 * repository's database file and reports the result on the UI thread. onPreExecute shows a
 * progress dialog, or, when external storage is absent, posts NOT_MOUNTED to the handler and
 * cancels. doInBackground checks free space against the unzipped file's size, copies the archive
 * to the database path plus .zip, unpacks it, reopens the repository and posts
 * DownloadFinishedRunnable, which deletes the archive. The cancelled flag is shared with
 * DownloadCancelListener and onCancelled and stops the copy loop; DownloadFinishedRunnable reads
 * context, preference and dbManager.
 */
package com.mellevex.smrt.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.Preference;
import android.util.Log;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.R;
import com.mellevex.smrt.util.VersionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipInputStream;

public class DatabaseDownloader extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Receives DownloadError ordinals as empty messages when storage is missing or too small.
	 */
	private Handler handler;

	/**
	 * Must be an Activity, because doInBackground casts it to post the finish runnable.
	 */
	Context context;
	private ProgressDialog progressDialog;

	ArrivalRepository dbManager;

	// Preference whose summary is updated after the download
	Preference preference;

	// Set on cancel; stops the download loop
	boolean cancelled = false;

	/**
	 * Base URL whose last extension is replaced by the language-specific file name.
	 */
	private String databaseUrl;

	public DatabaseDownloader(Context ctx, Handler h, String url) {
		context = ctx;
		handler = h;

		databaseUrl = url;
		dbManager = ServiceLocator.getArrivalRepository();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String state = android.os.Environment.getExternalStorageState();

		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			// From API 21 the plain dialog is used; older versions get ThemedProgressDialog, which
			// recolors the title.
			progressDialog = VersionUtil.isAboveApi20() ? new ProgressDialog(context)
					: new ThemedProgressDialog(this, context);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.apptheme_progress_horizontal_holo_dark);
			progressDialog.setProgressDrawable(drawable);

			progressDialog.setTitle(R.string.title_update);
			progressDialog.setMessage(context.getText(R.string.message_database_downloading));
			// Stays indeterminate until the first progress update switches it to a byte count.
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCanceledOnTouchOutside(false);
			
			// dialog cancel listener
			progressDialog.setOnCancelListener(new DownloadCancelListener(this));
			progressDialog.show();
		} else {
			handler.sendEmptyMessage(DownloadError.NOT_MOUNTED.ordinal());
			this.cancel(true);
		}
	}

	@Override
	protected Boolean doInBackground(String... arg) {
		InputStream input = null;
		FileOutputStream output = null;
		BufferedInputStream bufferedInput = null;

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Multiplied as doubles so that a large block count times the block size cannot overflow
		// an int.
		double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();

		String targetPath = dbManager.getPath();
		targetPath = targetPath.concat(".zip");

		String unzippedDatabaseFile = "";

		try {
			// Example: a URL ending in smrt.db with language en gives smrt_en.sqlite at the same
			// location, and the archive fetched is smrt_en.sqlite.zip.
			String fileName = databaseUrl.substring(0, databaseUrl.lastIndexOf('.'));
			fileName += "_" + DatabaseHelper.language + ".sqlite";
			Log.d("SmrtExpress", "DatabaseDownloader.doInBackground() URL: " + fileName);

			URL url = new URL(fileName);

			// This first connection only reads the uncompressed file's length to compare with free
			// space; getContentLength returns -1 when no length is known, which passes the check.
			URLConnection conn = url.openConnection();

			int lengthOfFile = conn.getContentLength();
			((HttpURLConnection) conn).disconnect();
			if (lengthOfFile > sdAvailSize) {
				handler.sendEmptyMessage(DownloadError.NOT_ENOUGH_MEMORY.ordinal());
				cancel(true);
				return false;
			}

			// The .zip variant is the file actually downloaded, and its length sets the progress
			// maximum.
			conn = new URL(fileName.concat(".zip")).openConnection();
			int contentLength = conn.getContentLength();

			progressDialog.setMax(contentLength);

			// download the file
			Log.d("SmrtExpress", "DatabaseDownloader() URL: " + conn);

			Log.d("SmrtExpress", "DatabaseDownloader() Target: " + targetPath);

			File f = new File(targetPath);
			// Creates missing parent directories so that the FileOutputStream can be opened.
			if (!f.exists()) {
				f.getParentFile().mkdirs();
			}

			input = conn.getInputStream();
			bufferedInput = new BufferedInputStream(input);

			output = new FileOutputStream(targetPath);

			byte data[] = new byte[1024];
			int count;

			int total = 0;
			// The flag is tested after each read, so a cancel stops the copy at the next 1 KB
			// chunk without writing that chunk.
			while ((count = bufferedInput.read(data, 0, 1024)) != -1 && !cancelled) {
				// Running byte count passed to onProgressUpdate, on the same scale as the
				// contentLength maximum.
				total += count;
				// writing data to file
				output.write(data, 0, count);

				// update progress bar
				publishProgress(total);
			}

			// A cancel stops the loop early; the partial archive is not unzipped
			if (cancelled) {
				return false;
			}

			// flushing output
			output.flush();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Each failure calls cancel(true) so that AsyncTask runs onCancelled, which dismisses
			// the dialog, rather than onPostExecute.
			cancel(true);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			this.cancel(true);
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			this.cancel(true);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			this.cancel(true);
			return false;
		} finally {
			// Closes the streams whatever the outcome; a failure while closing is only logged.
			try {
				if (output != null)
					output.close();
				if (bufferedInput != null)
					bufferedInput.close();
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.d("SmrtExpress", "Downloading database complete!");

		//
		// Unzip .zip file
		//
		ZipInputStream zipInput = null;
		OutputStream unzipOutput = null;
		FileOutputStream fileOutput = null;

		try {
			Log.d("SmrtExpress", "Unzip input : " + targetPath);

			// Dropping .zip gives back the repository's database path, so unpacking overwrites the
			// database file in place.
			unzippedDatabaseFile = targetPath.replace(".zip", "");
			Log.d("SmrtExpress", "Unzip output : " + unzippedDatabaseFile);

			long unzipStartTime = System.currentTimeMillis();
			fileOutput = new FileOutputStream(unzippedDatabaseFile);
			unzipOutput = new BufferedOutputStream(fileOutput);
			zipInput = new ZipInputStream(new FileInputStream(targetPath));

			// every entry of the archive is written to the same output file
			byte[] buffer = new byte[1024];
			// getNextEntry positions the stream at the next entry, and read returns -1 at the end
			// of that entry, which ends the inner loop.
			while (zipInput.getNextEntry() != null) {
				int len = 0;

				while ((len = zipInput.read(buffer, 0, buffer.length)) > -1) {
					unzipOutput.write(buffer, 0, len);
				}

				unzipOutput.flush();
			}

			Log.d("SmrtExpress",
					"Unzip database completed : taken "
							+ (System.currentTimeMillis() - unzipStartTime) + "ms");
		} catch (IOException e) {
			e.printStackTrace();
			this.cancel(true);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			this.cancel(true);
			return false;
		} finally {
			try {
				if (zipInput != null)
					zipInput.close();

				if (unzipOutput != null)
					unzipOutput.close();

				if (fileOutput != null)
					fileOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Dismisses the dialog after both a successful unzip and an unzip failure; failures
			// during the download are dismissed by onCancelled.
			progressDialog.dismiss();
		}

		// The repository is opened only after the new file is fully written and closed. The
		// runnable goes to the UI thread because it shows a toast and updates a preference.
		dbManager.open();
		((Activity) context).runOnUiThread(new DownloadFinishedRunnable(this, targetPath));

		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread for each publishProgress call; the first call switches the bar
		// from indeterminate to the byte position.
		super.onProgressUpdate(progress);

		Log.d("SmrtExpress", String.valueOf(progress[0]));
		progressDialog.setIndeterminate(false);
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onCancelled() {
		Log.d("SmrtExpress", "onCancelled()");

		super.onCancelled();

		cancelled = true;
		// Null when storage was not mounted, since onPreExecute then creates no dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Must be set before the download finishes for the finish runnable to update the summary.
	 */
	public void setPreference(Preference p) {
		preference = p;
	}
}
