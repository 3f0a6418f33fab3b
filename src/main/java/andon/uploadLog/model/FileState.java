/*
 * Gives the download code a file's length, with -1 meaning there is no file to measure.
 */
package andon.uploadLog.model;

import android.util.Log;

import java.io.File;

/**
 * 获取文件信息
 */
public class FileState {
	private static final String TAG = "FileState";
	//没有文件
	private final static long NOFILE = -1;

	/**
	 * 得到文件的大小，文件不存在时返回-1
	 */
	public static long getFileSize(String path) {
		// Null or empty paths also return -1, so callers see them the same as a missing file; an
		// existing empty file returns 0.
		long fileSize = NOFILE;
		if (path != null && !path.equals("")) {
			Log.i(TAG + "::getFileSize", "文件地址 path==" + path);
			File file = new File(path);
			if (file != null && file.exists()) {
				fileSize = file.length();
				Log.i(TAG + "::getFileSize", "文件大小==" + fileSize);
			} else {
				Log.i(TAG + "::getFileSize", "文件不存在==");
			}
		} else {
			Log.i(TAG + "::getFileSize", "传入的文件地址为空");
		}
		return fileSize;
	}
}
