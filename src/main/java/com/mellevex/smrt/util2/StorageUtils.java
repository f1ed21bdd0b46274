/*
 * Resolves the app's external files directory as a File or as a path string. On API 8 and above it
 * uses getExternalFilesDir, which can return null; otherwise it builds
 * /Android/data/<package>/files/ under the external storage root. getExternalDirPath adds a
 * trailing "/", and when the File is null it falls back to that same hand-built path.
 */
package com.mellevex.smrt.util2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	public static File getExternalDir(Context ctx) {
		// SDカードのファイル・ディレクトリを取得。
		File extCacheDir;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			// API level 8以上の場合。
			
			// マウント状態によっては null を返したりする。
			extCacheDir = ctx.getExternalFilesDir(null);
		} else {
			// API level 8未満の場合。
			
			// パッケージ名取り出し
			String pkgname = ctx.getPackageName();
			// SDカードのルートを取得
			File sdroot = Environment.getExternalStorageDirectory();
			// /Android/data/パッケージ名/files/ のパスを組み立てる。
			extCacheDir = new File(sdroot.getAbsolutePath() +
					"/Android/data/"+pkgname+"/files/");	
		}
		return extCacheDir;
	}
	
	public static String getExternalDirPath(Context ctx) {
		String result = null;
		File dir = getExternalDir(ctx);
		if(dir != null) {
			// ディレクトリの絶対パスを取得
			result = dir.getAbsolutePath() + "/";
		} else {
			// SDカードのルートを取得
			File sdroot = Environment.getExternalStorageDirectory();
			// パッケージ名取り出し
			String pkgname = ctx.getPackageName();
			// /Android/data/パッケージ名/files/ のパスを組み立てる。
			result = sdroot.getAbsolutePath() +
					"/Android/data/"+pkgname+"/files/";	
		}
		return result;
	}
}
