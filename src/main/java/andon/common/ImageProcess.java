/*
 * Static image helpers: encode a Bitmap as Base64 PNG, load bitmaps from a Bitmap, a content Uri,
 * a file path or an HTTPS URL, and save a bitmap as a file. Both uriToBitmap forms turn their
 * input into bytes and pass them to getPicFromByteArray, which can downsample in two passes using
 * calculateCompressRate. Failures are logged and yield null, an empty string or false instead of
 * an exception.
 */
package andon.common;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageProcess {

	public static final String TAG = "ImageProcesss: ";

	public static String PicPathToBase64(Bitmap imageBitmap) {
		String stringBase64 = "";
		Log.d(TAG +"  PicPathToBase64", "begin");
		try {
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality of 100 is ignored; Base64.DEFAULT adds line breaks.
			// A null bitmap or any failure returns the empty string.
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			stringBase64 = Base64.encodeToString(bStream.toByteArray(),
					Base64.DEFAULT);

		} catch (Exception e) {
			return stringBase64;
		}
		Log.d("stringBase64===", stringBase64 + "   ===>"
				+ stringBase64.length());
		return stringBase64;
	}

	public static boolean isHaveSdcard() {
		// A read-only card reports a different state, so only a writable mount gives true.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static Bitmap uriToBitmap(ContentResolver mContentResolver,
			Bitmap pic, boolean isCompress, int cHeight, int cWidth) {
		Bitmap bitmap = null;
		if (pic == null) {
			Log.d(TAG + "uriToBitmap", "pic is null =========");
		} else {
			Log.d(TAG + "uriToBitmap", "pic is not null");
			ByteArrayOutputStream outps = new ByteArrayOutputStream();
			try {
				// The bitmap is re-encoded to PNG bytes so it can be decoded again with optional
				// downsampling.
				boolean ret = pic.compress(Bitmap.CompressFormat.PNG, 100,
						outps);
				if (ret) {
					byte[] in2b = outps.toByteArray();
					outps.flush();
					outps.close();
					bitmap = getPicFromByteArray(in2b, isCompress, cHeight,
							cWidth);
				}
			} catch (Exception e) {
				Log.e(TAG + ":uriToBitmap",
						"uriToBitmap Constructor 2 error 1:" + e.getMessage());
			}
		}
		return bitmap;
	}

	private static Bitmap getPicFromByteArray(byte[] picture, boolean isCompress, int cHeight,
			int cWidth) {
		Bitmap bitmap = null;
		if (picture != null) {
			if (isCompress) { // 根据屏幕大小进行图片压缩
				// 先取得图片的尺寸，并不读入内存
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(picture, 0, picture.length,
						options);
				// 设置压缩比率
				options.inSampleSize = calculateCompressRate(options, cWidth,
						cHeight);
				// 可以读取该图片了
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(picture, 0,
						picture.length, options);
			} else {
				bitmap = BitmapFactory.decodeByteArray(picture, 0,
						picture.length); // 不需要压缩
			}
		}
		return bitmap;
	}

	private static int calculateCompressRate(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int compressRate = 1;
		if (height > reqHeight || width > reqWidth) {
			// Each ratio is rounded and the larger kept. Example: 2000x1000 with a request of
			// 1000x800 gives widthRatio 2 and heightRatio round(1.25)=1, so 2; an image within
			// both limits stays at 1.
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			compressRate = (heightRatio < widthRatio) ? widthRatio
					: heightRatio;
		}
		return compressRate;
	}


	public static Bitmap getImage(String path) {
		Bitmap newBitmap = null;
		if (path == null || path.equals("")) {
			Log.e(TAG + ":" + "getImage(String path)", "地址参数path为空" + path);
		} else {
			try {
				File file = new File(path);
				if (file.exists()) {
					// A missing file, an empty path, an undecodable file or a caught
					// OutOfMemoryError all give null.
					newBitmap = BitmapFactory.decodeFile(path);
				} else {
					newBitmap = null;
				}
			} catch (Exception e) {
				Log.d(TAG + ":" + "getImage(String path)", "catch 错误信息" + path);

				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Log.d(TAG + ":" + "getImage(String path)", "catch 错误信息" + path);
				e.printStackTrace();
			}
		}

		return newBitmap;
	}

	public static boolean SaveImageToPath(String path, String fileName,
			Bitmap bitmap) {
		File file = null;
		boolean isSaved = false;
		if (path == null || path.length() == 0) {
			Log.d(TAG + ":" + "SaveImageToPath", "文件路径为空  path = " + path);
		} else {
			File filePath = new File(path);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			if (fileName == null || fileName.equals("")) {
				// With no name, the time in units of ten seconds is used, e.g. 1234567890000 ms
				// gives 123456789.png, so saves within one window write the same file. A name with
				// any dot keeps it; the content is PNG either way.
				fileName = System.currentTimeMillis() / 10000 + ".png";
			} else {
				// 判断文件是否包含后缀名
				if (fileName.indexOf(".") < 0) {
					fileName += ".png";// 图片文件以.png 命名
				}
			}
			try {
				file = new File(filePath, fileName);
				file.createNewFile();
				FileOutputStream fOut = new FileOutputStream(file);
				// A null bitmap still leaves an empty file created, and false is returned.
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
					isSaved = true;// 保存成功
				} else {
					Log.d(TAG + ":" + "SaveImageToPath", "需要保存的图片文件为空  bitmap="
							+ bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSaved;
	}

	public static void UploadImage(final Handler imageHandler,
			final String picUrl) {
		// Runs blocking network I/O, so it must be called off the main thread; every outcome is
		// one Message whose obj is the Bitmap or null.
		if (picUrl == null || picUrl.equals("")) {
			Log.d(TAG + ":" + "UploadImage(Handler imageHandler,String picUrl)",
					"piuUrl 为空 ");
			Message message = new Message();
			message.obj = null;
			imageHandler.sendMessage(message);
		} else {
			try {
				URL url = new URL(picUrl);
				// The cast admits only https URLs; any other scheme throws, and the catch sends
				// null.
				HttpsURLConnection connection = (HttpsURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				InputStream in = connection.getInputStream();
				// 将inputStream转为bitmap
				if (in != null) {
					final Bitmap newBitmap = BitmapFactory.decodeStream(in);
					in.close();
					Message message = new Message();
					message.obj = newBitmap;
					imageHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.obj = null;
					imageHandler.sendMessage(message);
					Log.d(TAG
							+ ":"
							+ "UploadImage(Handler imageHandler,String picUrl)",
							"inputStream为空 ");
				}
			} catch (Exception e) {
				Log.d(TAG
						+ ":"
						+ "UploadImage(Handler imageHandler,String picUrl)",
						"===" + e.getMessage());
				Message message = new Message();
				message.obj = null;
				imageHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}

	public static Bitmap uriToBitmap(ContentResolver mContentResolver, Uri uri,
			boolean isCompress, int cHeight, int cWidth) {
		Bitmap result = null;
		try {
			// Any failure in opening, reading or decoding is logged and gives null.
			InputStream fin = mContentResolver.openInputStream(Uri
					.parse(uri.toString()));
			byte[] in2b = readStream(fin); // converting to byte array
			result = getPicFromByteArray(in2b, isCompress, cHeight, cWidth);
		} catch (Exception err) {
			Log.e(TAG + ":uriToBitmap", "uriToBitmap error:" + err.getMessage());
		}
		return result;
	}

	private static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		try {
			// Reads in 1024-byte chunks until read returns -1, writing only the len bytes actually
			// filled.
			while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
				outstream.write(buffer, 0, len);
				buffer = new byte[1024]; // 清空buffer缓存
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError ends reading, and the bytes gathered so far are returned.
			Log.e(TAG + ":readStream", "UriToBitmap  readStream OOM error : "
					+ e.getMessage());
		}
		byte[] data = outstream.toByteArray();
		outstream.close();
		inStream.close();
		return data;
	}

}
