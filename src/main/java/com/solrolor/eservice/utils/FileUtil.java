/*
 * Downloads a file from a URL into the eservice folder on external storage, updating a progress
 * dialog as it goes, and deletes files or whole directory trees.
 */
package com.solrolor.eservice.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具：安装包下载与清理
 */
public class FileUtil {

	/** 下载目录，与调用方拼出的路径一致 */
	private static final String DOWNLOAD_DIR = "/eservice/";

	private FileUtil() {
	}

	/**
	 * url最后一个"/"之后的部分
	 */
	public static String getFileName(String url) {
		// A URL without '/' is returned whole, and a query string is kept: ".../app.apk?v=2" gives
		// "app.apk?v=2".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除文件，或目录及其中的全部内容
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			// listFiles gives null for a directory it cannot read; the delete of the directory
			// itself is still attempted.
			File[] childFiles = file.listFiles();
			if (childFiles != null) {
				for (File f : childFiles) {
					RecursionDeleteFile(f);
				}
			}
			file.delete();
		}
	}

	/**
	 * 把url下载到SD卡的eservice目录，进度显示在pd上
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		try {
			// getContentLength gives -1 when the server sends no length, and that value becomes
			// the dialog's maximum.
			pd.setMax(conn.getContentLength());
			File dir = new File(Environment.getExternalStorageDirectory() + DOWNLOAD_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// An existing file with the same name is overwritten.
			File file = new File(dir, getFileName(path));
			InputStream is = new BufferedInputStream(conn.getInputStream());
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				// Both streams are closed even when the copy fails, but a partly written file
				// stays on disk, and the connection is closed in the outer finally.
				fos.close();
				is.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
