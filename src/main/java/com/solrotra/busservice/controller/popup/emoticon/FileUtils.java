/*
 * Reads a bundled UTF-8 text asset line by line into a list and reports any read failure through
 * the app's logging utility, so callers must treat a null result as failure.
 */
package com.solrotra.busservice.controller.popup.emoticon;

import android.content.Context;

import com.solrotra.busservice.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/** 读取 Assets目录下 emoticon.txt 的每一行，出错时返回 null */
	public static List<String> getEmojiFile(Context context) {
		List<String> list = null;
		try {
			list = new ArrayList<String>();
			InputStream in = context.getResources().getAssets()
					.open("emoticon.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
		} catch (IOException e) {
			LogUtil.logAndReport("FileUtils", e);
			// Lines already read are discarded, so a failure partway through yields null rather
			// than a partial list.
			list = null;
		}
		return list;
	}
}
