/*
 * Collects the matching files of one folder into a flat zip: toRegex turns the wildcard into a
 * regular expression, then zipFile streams each matching file into its own entry through one
 * reused buffer.
 */
package andon.uploadLog.model;

import andon.common.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips log files for a support ticket.
 */
public class CompressUtil {

	private static final String TAG = "CompressUtil ";

	/**
	 * Writes the regular files directly inside srcDir whose names match pattern (a wildcard: '*'
	 * any run of characters, '?' one character) into a new zip at zipPath, flat, each under its
	 * own name. Parent folders of zipPath are created and an old zip is replaced. The zip itself
	 * is never added. Returns false when srcDir is not a folder or writing fails.
	 */
	public static boolean zipFile(String srcDir, String pattern, String zipPath) {
		File dir = new File(srcDir);
		if (!dir.isDirectory()) {
			Log.d(TAG + "zipFile", "no folder: " + srcDir);
			return false;
		}
		Pattern namePattern = Pattern.compile(toRegex(pattern));
		File zip = new File(zipPath);
		if (zip.getParentFile() != null) {
			// The mkdirs result is ignored; if the folders cannot be made, the FileOutputStream
			// below throws and the method returns false.
			zip.getParentFile().mkdirs();
		}
		ZipOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, which is how an old zip gets replaced.
			out = new ZipOutputStream(new FileOutputStream(zip));
			File[] files = dir.listFiles();
			byte[] buffer = new byte[8192];
			for (int i = 0; files != null && i < files.length; i++) {
				File f = files[i];
				if (!f.isFile() || !namePattern.matcher(f.getName()).matches()
						|| f.getCanonicalPath().equals(zip.getCanonicalPath())) {
					continue;
				}
				out.putNextEntry(new ZipEntry(f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
			// Closing writes the zip's central directory; without it the archive cannot be read.
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG + "zipFile", "failed: " + e.getMessage());
			// After a failure the partly written zip stays on disk.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e2) {
			}
			return false;
		}
	}

	private static String toRegex(String pattern) {
		if (pattern == null || pattern.length() == 0) {
			pattern = "*";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else {
				// Each literal character is quoted so regex metacharacters match themselves:
				// "*.log" matches "app.log" but not "applog".
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return sb.toString();
	}
}
