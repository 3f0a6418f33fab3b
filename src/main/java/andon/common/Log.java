/*
 * Writes the app's log entries to a timestamped text file and sets up the app's storage folders.
 * getInstance must run first: its constructor picks a root folder (external storage when mounted,
 * otherwise an internal path), publishes sub-folder paths through C, creates them, and then
 * createFile opens the writer. The public level methods format an entry and pass it to the
 * synchronized log method, which queues it in listValue and drains the queue into the file. The d,
 * v, i, w and e methods write only when showDetail is true, while c, r, p and setUserInfo need
 * only canWirte. closeFile and closeLog end the session.
 */
package andon.common;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Log {
	/**
	 * Single shared instance; cleanLog and closeFile set it back to null, so the next getInstance
	 * repeats the folder setup and opens a new file.
	 */
	private static Log log = null;
	/**
	 * Queue of formatted entries waiting to be written; log appends to the tail and the drain loop
	 * removes from the head.
	 */
	private static List<String> listValue = new ArrayList<String>();
	/**
	 * Set to false when createFile finds less than 10 MB free, and by closeLog; every public write
	 * method checks it first.
	 */
	private static boolean canWirte = true;
	/**
	 * Starts false, so d, v, i, w and e do nothing until it is true.
	 */
	private static boolean showDetail = false;
	/**
	 * True while no drain loop is running, so entries added during a drain are written by that
	 * same loop.
	 */
	private static boolean toWrite = true;
	private static String path = "";
	private static File filePath = null;
	private static File file = null;
	private static FileWriter fileWriter = null;
	private static BufferedWriter writer = null;
	private static String fileName = null;
	private static Context context;

	/**
	 * 0 means the root is on external storage and 1 means the internal path; isAvaiableSpace uses
	 * it to choose which filesystem to measure.
	 */
	private static int status;

	/**
	 * Clears the writer fields before building the instance, because the constructor calls
	 * createFile, which opens them again.
	 */
	public static synchronized Log getInstance(Application app) {
		if (log == null) {
			fileWriter = null;
			writer = null;
			log = new Log();
			context = app.getApplicationContext();
			android.util.Log.i("Log:getInstance", "create new instance");
		} else {
			android.util.Log.i("Log:getInstance", "exist one instance");
		}
		return log;
	}

	/**
	 * Only drops the instance reference; the open writer and canWirte stay as they are.
	 */
	public static void cleanLog() {
		log = null;
	}

	private Log() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/iBabyView/";
			status = 0;
		} else {
			path = "data/data/andon.common/iBabyView/";
			status = 1;
		}
		// Every derived path ends in a slash, so names can be appended directly, e.g. path +
		// "Image/Alarm/".
		C.rootPath = path;
		C.image_Path = path + "Image/";
		C.alarm_Path = path + "Image/Alarm/";
		C.log_path = path + "log/";
		C.firmware_Path = path + "Firmware/";
		C.cache_Path = path + "Cache/";

		filePath = new File(C.image_Path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		filePath = new File(C.cache_Path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		filePath = new File(C.alarm_Path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		filePath = new File(C.firmware_Path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// Runs last because it needs C.log_path and the status value chosen above.
		createFile();
	}

	static private void createFile() {
		filePath = new File(C.log_path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// Below 10 MB free, no file is opened and canWirte becomes false, so every later write
		// call returns at once.
		if (!isAvaiableSpace(status, 10)) {
			canWirte = false;
		} else {

			// can only save two log files
			File[] fileList = filePath.listFiles();
			
			android.util.Log.d("Log:createFile", "File Number :"+ (fileList == null ? 0 : fileList.length));
			
			// With two or more files listed, it compares the first two listed entries by the
			// numeric part of their names (the name minus its four-character ".txt") and deletes
			// the smaller one, e.g. "100.txt" over "250.txt". A name that is not a number makes
			// parseLong throw outside the try block.
			if (fileList != null && fileList.length > 1) {
				
				String name0 = fileList[0].getName();
				String name1 = fileList[1].getName();
				
				String n0 = name0.substring(0,name0.length()-4);
				String n1 = name1.substring(0,name1.length()-4);
				
				String strtmp = Long.parseLong(n0) < Long.parseLong(n1)
						? name0
						: name1;
				// A reference comparison is enough here because strtmp is always one of the two
				// string objects.
				if (strtmp == name0) {
						fileList[0].delete();
				}
				else {
						fileList[1].delete();
				}
				
			}

			// The name is the compact timestamp yyyyMMddHHmmss plus ".txt". FileWriter opens
			// without append, so a file with the same name from the same second is overwritten.
			fileName = getTime(false).append(".txt").toString();
			file = new File(filePath, fileName);
			try {
				fileWriter = new FileWriter(file);
				writer = new BufferedWriter(fileWriter);
				if (writer != null) {
					writer.append( "\t\tTitle:" + getTime(false));
					writer.newLine();
					writer.newLine();
				}
			} catch (IOException e) {

				android.util.Log.e("Log: CreateFile",
						"write file error:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses empty code and tag values, so the entry starts with "  :" before the user block, and it
	 * bypasses showDetail.
	 */
	public static void setUserInfo(String userName) {
		if (canWirte) {
			StringBuffer buf = new StringBuffer();
			buf = buf.append("\tUserName:\t" + userName + " ");
			buf.append("\n\n");
			buf.append("\t\tTimeZone:\t" + TimeZone.getDefault().getDisplayName() + " ");
			buf.append("\n\n");
			buf.append("\t\tTime:\t" + getTime(true).toString());
			log(buf.toString(), "", "");
		}

	}
	
	/**
	 * Free space in whole MB is blocks times block size, divided by 1048576 with integer division.
	 * For example, 5000 blocks of 4096 bytes gives 20480000 bytes, which is 19 MB, and 19 >= 10
	 * passes. Exactly size MB also passes.
	 */
	private static boolean isAvaiableSpace(int status, int size) {

		String sdcard = "";
		if (status == 0) {
			sdcard = Environment.getExternalStorageDirectory().getPath();
		} else {
			sdcard = Environment.getDataDirectory().getPath();
		}

		StatFs statFs = new StatFs(sdcard);
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		long availableSpare = (blocks * blockSize) / (1024 * 1024);

		boolean result = false;
		if (size > availableSpare) {
			result = false;
			android.util.Log.d("Log:isAvaiableSpace", "false, no space");
		} else {
			result = true;
			android.util.Log.d("Log:isAvaiableSpace", "true, have space");
		}
		return result;
	}

	/**
	 * Builds "yyyyMMddHHmmss", or "yyyy-MM-dd  HH:mm:ss" with two spaces when readable. Fields
	 * below 10 are zero-padded, so 9:05:03 becomes "090503".
	 */
	private static StringBuffer getTime(boolean isReadable) {
		Calendar cal = Calendar.getInstance();
		StringBuffer buffer = new StringBuffer();

		Integer year = cal.get(Calendar.YEAR);
		buffer.append(year);
		if (isReadable) {
			buffer.append("-");
		}

		Integer month = cal.get(Calendar.MONTH) + 1;
		if (month < 10) {
			buffer.append("0" + month);
		} else {
			buffer.append(month);
		}
		if (isReadable) {
			buffer.append("-");
		}

		Integer day = cal.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			buffer.append("0" + day);
		} else {
			buffer.append(day);
		}
		if (isReadable) {
			buffer.append("  ");
		}

		Integer hour = cal.get(Calendar.HOUR_OF_DAY);
		if (hour < 10) {
			buffer.append("0" + hour);
		} else {
			buffer.append(hour);
		}
		if (isReadable) {
			buffer.append(":");
		}

		Integer mintute = cal.get(Calendar.MINUTE);
		if (mintute < 10) {
			buffer.append("0" + mintute);
		} else {
			buffer.append(mintute);
		}
		if (isReadable) {
			buffer.append(":");
		}

		Integer second = cal.get(Calendar.SECOND);
		if (second < 10) {
			buffer.append("0" + second);
		} else {
			buffer.append(second);
		}
		return buffer;
	}

	static private synchronized void log(String code, String tag, String msg) {
		// Each entry has the form newline, level, two spaces, tag, colon, newline, message.
		String entry = "\n" + code + "  " + tag + ":" + "\n" + msg;
		addList(entry);
		
		// A call arriving while a drain runs waits for it to finish; the running loop rechecks the
		// size on each pass.
		if (toWrite) {
			toWrite = false;
			// entries are removed from the head of the list as they are written
			for (int i = 0; i < listValue.size();) {
				try {
					if (writer != null) {
						// Each entry is prefixed with the readable time and the raw millisecond
						// clock.
						writer.write(getTime(true).toString() + "   "
								+ System.currentTimeMillis());
						writer.append(listValue.get(0));
						writer.newLine();
						writer.newLine();
						writer.flush();
					} else {
						android.util.Log.e("Log: log",
								"write file error:writer is null");
					}
					move();
				} catch (Exception e) {
					android.util.Log.e("Log: log",
							"write file error:" + e.getMessage());
					e.printStackTrace();
					move();
				}
			}
			toWrite = true;
		}
	}

	static private void addList(String entry) {
		listValue.add(entry);
	}

	static private void move() {
		if (listValue != null && listValue.size() > 0) {
			listValue.remove(0);
		}
	}

	/**
	 * Acts only while canWirte is true. The writer fields keep the closed streams, and canWirte is
	 * left unchanged here.
	 */
	public static void closeFile() {
		if (canWirte) {
			try {
				if (writer != null)
					writer.close();
				if (fileWriter != null)
					fileWriter.close();
				log = null;
			} catch (IOException e) {
				android.util.Log.e("Log: closeFile",
						"close file error:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the file, then sets canWirte to false so every write method becomes a no-op; no code
	 * in this class sets it back to true.
	 */
	public static void closeLog() {
		try {
			closeFile();
		} catch (Exception e) {
			android.util.Log.e("Log: closeLog",
					"close Log error:" + e.getMessage());
		}
		canWirte = false;
	}

	/**
	 * Writes to both the file and logcat, but only when showDetail is true.
	 */
	public static void d(String tag, String msg) {
		if (canWirte && showDetail) {
			log("debug", tag, msg);
			android.util.Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (canWirte && showDetail) {
			log("verbose", tag, msg);
			android.util.Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (canWirte && showDetail) {
			log("info", tag, msg);
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (canWirte && showDetail) {
			log("warn", tag, msg);
			android.util.Log.w(tag, msg);
		}
	}
	
	/**
	 * Appends the throwable's message to both the file entry and the logcat line.
	 */
	public static void w(String tag, String msg, Throwable e) {
		if (canWirte && showDetail) {
			log("warn", tag, msg + " e: "+e.getMessage());
			android.util.Log.w(tag, msg + " e: "+e.getMessage());
		}
	}

	public static void e(String tag, String msg) {
		if (canWirte && showDetail) {
			log("error", tag, msg);
			android.util.Log.e(tag, msg);
		}
	}

	/**
	 * Like r and p, ignores showDetail and writes whenever canWirte is true.
	 */
	public static void c(String tag, String msg) {
		if (canWirte) {
			log("crash", tag, msg);
			android.util.Log.e(tag, msg);
		}
	}

	public static void r(String tag, String msg) {
		if (canWirte) {
			log("runtime", tag, msg);
			android.util.Log.e(tag, msg);
		}
	}

	public static void p(String tag, String msg) {
		if (canWirte) {
			log("print", tag, msg);
			android.util.Log.i(tag, msg);
		}
	}

	/**
	 * Null until createFile has opened a file, and also when the free-space check failed.
	 */
	public static File getCurrentFile() {
		return file;
	}
}
