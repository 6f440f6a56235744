/*
 * Draws a captcha image of a given size through the shared CodeUtils instance.
 */
package com.solrolor.eservice.utils;

import android.graphics.Bitmap;

/**
 * 指定大小的验证码图片；码由CodeUtils保存，CodeUtils.getInstance().getCode()可取得
 */
public class ValidateCodeGenerator {

	private ValidateCodeGenerator() {
	}

	/**
	 * @param rat 干扰线条数
	 */
	public static Bitmap createBitmap(int width, int height, int rat) {
		// This replaces the shared code, so any image drawn earlier no longer matches getCode.
		return CodeUtils.getInstance().draw(width, height, rat, false);
	}
}
