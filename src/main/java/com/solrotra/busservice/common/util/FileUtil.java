/*
 * Saves a Bitmap to a file path as PNG or JPEG at quality 100.
 */
package com.solrotra.busservice.common.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static enum FileFormat{
		JPEG,PNG
	}
	
	//图片写入文件
	public static boolean writeBitmapToFile(Bitmap b, String file_full_path, FileFormat ff) {
		// A null bitmap, path or format, or an empty path, returns false before any file is
		// opened.
		if (b == null || file_full_path == null || file_full_path.length() <= 0 ||
			ff == null)
			return false;
		
		FileOutputStream fos = null;
		boolean ret = false;
		try {
			// The format defaults to PNG and switches only for JPEG; Android ignores the quality
			// value for PNG.
			Bitmap.CompressFormat file_format = Bitmap.CompressFormat.PNG;
			if (ff == FileFormat.JPEG)
				file_format = Bitmap.CompressFormat.JPEG;
			
			fos = new FileOutputStream(file_full_path);
			
			b.compress( file_format, 100,fos );			
			
			return true;
			
		} catch (IOException e) {
			LogUtil.logAndReport("FileUtil",e);
		}
		finally {
			// The finally block closes the stream on both the success and the IOException path.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtil.logAndReport("FileUtil",e);
					return ret;
				}
			}
		}
		
		return ret;
	}
}
