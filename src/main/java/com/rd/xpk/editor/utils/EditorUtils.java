/*
 * Provides static helpers shared by the editor. A path provider, stored once through initialize,
 * backs the temp, asset and log path getters, which return null until it is set. The other helpers
 * do not depend on that state or on each other. The exception is the timing pair, which shares one
 * start stamp: the end call logs the time since the last begin call.
 */
package com.rd.xpk.editor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 编辑器通用工具：资源文件路径、文件信息、系统版本判断等
 */
public class EditorUtils {

	/**
	 * Set by initialize and read back through both getters.
	 */
	public static boolean debuggable;
	/**
	 * This is one shared value in uptime milliseconds, so each begin call replaces the stamp that
	 * the next end call measures from.
	 */
	public static long useTimeStart;
	/**
	 * Supplies the folders and file names used by the path helpers.
	 */
	public interface PathProvider {
		public String getAssetsPath();
		public String getTempPath();
		public String getTempFileNameForSdcard(String prefix, String extName);
		public String getFileLogPath();
	}
    public static PathProvider pathProvider;
	/**
	 * context is not kept; only the provider and the debug flag are stored.
	 */
	public static void initialize( Context context, boolean debuggable,PathProvider pathProvider) {
	    EditorUtils.pathProvider = pathProvider;
		EditorUtils.debuggable = debuggable;
	}

	public static boolean getDebuggable() {
		return debuggable;
	}

	public static boolean isDebuggable() {
		return debuggable;
	}

	/**
	 * 得到sdcard上的临时文件
	 * 
	 * @param prefix
	 *            文件前缀
	 * @param extName
	 *            扩展名
	 * @return 临时文件名，未设置路径提供者时返回null
	 */

	public static String getTempFileNameForSdcard(String prefix, String extName) {
		if(pathProvider != null)
			return pathProvider.getTempFileNameForSdcard(prefix, extName);
		return null;
	}

	/**
	 * 创建文件夹，并在其中创建.nomedia文件
	 * 
	 * @param dir
	 *            文件夹
	 */
	public static void checkPath(File dir) {
		File file = null;
		// Missing parent folders are created too. The .nomedia marker is added whether or not the
		// folder already existed, and a failure to create it is ignored.
		if (!dir.exists()) {
			file = dir;
			file.mkdirs();

		}
		file = new File(dir, ".nomedia");
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (IOException e) {
			}

	}

	/**
	 * 返回Assets资源目录下指定资源对应的文件路径
	 * 
	 * @param resId
	 *            资源文件名
	 * @param extName
	 *            扩展名
	 * @return 文件路径，未设置路径提供者时返回null
	 */
	public static String getAssetsFileName(String resId, String extName) {
		if(pathProvider != null){
			// The assets folder is made sure to exist before the path is built; the named file
			// itself is neither checked nor created. For example, "bg" and "png" give the folder
			// path followed by /bg.png.
			File file = new File(pathProvider.getAssetsPath());
			checkPath(file);
			String fileName = String.format("%s/%s.%s", file.getAbsolutePath(),
					resId, extName);
			return fileName;
		}
		return null;
	}

	public static String getFileLogPath() {
		if(pathProvider != null)
			return pathProvider.getFileLogPath();
		return null;
	}
	/**
	 * 判断android系统版本
	 */
	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * 判断android系统版本
	 */
	public static boolean hasJellyBeanMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * 判断android系统版本
	 */
	public static boolean hasKITKAT() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * 判断android系统版本
	 */
	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * 判断android系统版本
	 */
	public static boolean hasMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 判断android系统版本
	 */
	public static boolean hasNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	/**
	 * 判断android系统版本
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 返回指定的文件的扩展名。 例如：d:/abc/test.mp3 则返回： mp3。
	 * 
	 * @param path
	 *            文件路径。
	 * @return 返回扩展名，不包含小数点，不存在扩展名则返回null。
	 */
	public static String getFileExtension(String path) {
		// The extension is lower-cased with Locale.US, so "test.MP3" gives "mp3".
		int pos = path.lastIndexOf('.');
		String ext = null;

		if (pos != -1)
			ext = path.substring(pos + 1).toLowerCase(Locale.US);

		return ext;
	}

	/**
	 * 返回指定的文件的扩展名。 例如：d:/abc/test.mp3 则返回： mp3。
	 * 
	 * @param file
	 *            包含路径的文件。
	 * @return 返回扩展名，不包含小数点，文件不存在或不存在扩展名则返回null。
	 */
	public static String getFileExtension(File file) {

		String ext = null;
		// do/while(false) lets each failed check break straight to the null return. A missing
		// file, a folder or a name ending in a dot all give null.
		do {
			if (file == null || !file.exists() || file.isDirectory())
				break;
			String name = file.getName();
			if (name.equals("") || name.endsWith("."))
				break;
			int pos = name.lastIndexOf('.');

			if (pos != -1)
				ext = name.substring(pos + 1).toLowerCase(Locale.US);
		} while (false);

		return ext;
	}

	/**
	 * 根据文件名，返回文件的Mime。
	 * 
	 * @param file
	 *            带路径的文件名。
	 */

	public static String getMimeType(String file) {

		String ext = null;

		if (file.startsWith("asset://"))
			ext = getFileExtension(file);
		else
			ext = getFileExtension(new File(file));
		if (ext == null)
			return "file/*";
		ext = MimeTypeUtils.guessMimeTypeFromExtension(ext);
		return TextUtils.isEmpty(ext) ? "file/*" : ext;

	}


	/**
	 * 返回指定的字串的哈希。
	 * 
	 * @param str
	 *            字串。
	 */
	public static int getStringHashCode(String str) {

		if (str.length() == 0)
			return 0;
		int hash = 0;

		try {
			byte[] bytes = str.getBytes("utf-8");
			for (int i = 0; i < bytes.length; i++) {
				// Each UTF-8 byte is masked to 7 bits before the multiply-by-31 step, so the
				// result can differ from String.hashCode, and overflow wraps. Example: "ab" gives
				// 97*31+98 = 3105.
				hash = hash * 31 + (bytes[i] & 127);
			}

		} catch (UnsupportedEncodingException e) {
		}

		return hash;
	}

	public static void checkUseTimeBegin() {
		useTimeStart = SystemClock.uptimeMillis();
	}

	public static void checkUseTimeEnd(String tag, String info) {
		// Without a prior checkUseTimeBegin, the stamp is 0 and the logged time is the whole
		// uptime.
		long useTimeEnd = SystemClock.uptimeMillis();
		LogUtils.d(tag,
				String.format("%s use time:%dms*******************************",
						info, useTimeEnd - useTimeStart));
	}

	public static void cleanTempFilesByPrefix(final String prefix) {
		// Only entries directly inside the temp folder whose names start with prefix are deleted.
		// listFiles returns null for a missing folder, and the check below handles that.
		File tempFolder = new File(pathProvider.getTempPath());
		File[] files = tempFolder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(prefix);
			}
		});
		
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * 把asset下的资源释放到指定目录的文件里。
	 * 
	 * @param assetRes
	 *            资源文件名。
	 * @param newFile
	 *            生成的文件名（带路径）。
	 * @return 文件已存在或释放成功返回true
	 */
	public static boolean assetRes2File(AssetManager assets, String assetRes,String newFile) throws IOException {

		boolean res = false;
		File f = new File(newFile);
		// An existing file counts as success without its content being checked.
		if (f.exists()) {
			res = true;
		} else {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// The output file is opened before the asset. If the asset then fails to open, the
				// file already made is removed in finally.
				fos = new FileOutputStream(newFile);
				byte[] buf = new byte[1024];
				int len = 0;
				// With null assets, no file is left behind and false is returned.
				if (assets != null) {
					is = assets.open(assetRes);
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
					fos.close();
					is.close();
					res = true;
				}
			} catch (Exception e) {
				// Any failure is rethrown as IOException; finally still closes the streams and
				// deletes the incomplete file.
				throw new IOException(e);
			} finally {
				// On success the streams were already closed; closing them here covers the failure
				// path.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}

				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				// A failed or partial copy is not left to count as an extracted file later.
				if (!res) {
					f.delete();
				}
			}
		}
		return res;
	}
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		
		// Only a source larger than the target on either side is reduced; otherwise the result
		// stays 1.
		if (height > reqHeight || width > reqWidth) {
			// 取宽高比率中较小的一个，再保证像素数不超过目标的两倍
			inSampleSize = Math.round((float) height / (float) reqHeight);
			int tmp = Math.round((float) width / (float) reqWidth);
			inSampleSize = inSampleSize < tmp ? inSampleSize : tmp;
			float pixel = width * height;
			float maxSize = 2 * reqWidth * reqHeight;
			// Example: a 4000x3000 source with a 1000x1000 target gives ratios 3 and 4, so 3. Then
			// 12,000,000 / 9 ≈ 1,333,333 does not exceed 2,000,000, so the result stays 3.
			while (pixel / (inSampleSize * inSampleSize) > maxSize) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	public static String getFormatPackageSizeInfo(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0);
			// Returns the size in bytes of the installed package file as a decimal string. Any
			// failure gives "0".
			return new File(appInfo.publicSourceDir).length() + "";
		} catch (Exception e) {
		}
		return "0";

	}

	/** 获取文件MD5值 */
	public static String getFileMD5(File file) {
		// Folders and missing paths give null.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			// Signum 1 keeps the digest positive, so the hex form has no minus sign.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			// Zero-padded to the 32 hex digits of an MD5.
			return String.format("%032x", bigInt);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, the stream is closed here and null is returned; on success it was closed
			// inside the try.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
			return null;
		}
	}

	public static boolean trySetProfileAndLevel(String codecType, int profileNo,
			int levelNo) {

		MediaCodec enDecoder = null;
		try {
			// A real encoder is created just to read its capabilities, and finally releases it
			// whenever it was created.
			enDecoder = MediaCodec.createEncoderByType(codecType);

			MediaCodecInfo codecInfo = enDecoder.getCodecInfo();
			MediaCodecInfo.CodecCapabilities capabilities = codecInfo
					.getCapabilitiesForType(codecType);

			MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
			if (profileLevels == null) {
				return false;
			}
			for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
				// The profile must match exactly, while any supported level at or above levelNo
				// counts. Only IOException is caught; other exceptions reach the caller after
				// release.
				if (profileLevel.profile == profileNo
						&& profileLevel.level >= levelNo) {

					return true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (enDecoder != null)
				enDecoder.release();
		}

		return false;
	}

}
