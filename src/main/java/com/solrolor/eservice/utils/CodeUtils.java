/*
 * Makes captcha images and keeps the code of the most recent one in a single shared instance. Each
 * draw call picks four random characters, stores them as the current code, and paints them in dark
 * random colours over a light background crossed by random lines. Because the code is shared, any
 * later draw, including one through ValidateCodeGenerator, replaces the code that belonged to an
 * image already on screen.
 */
package com.solrolor.eservice.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

/**
 * 图片验证码：每次生成图片都换一个新码，getCode返回当前图片上的码
 */
public class CodeUtils {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int DEFAULT_WIDTH = 200;
	private static final int DEFAULT_HEIGHT = 80;
	private static final int DEFAULT_LINES = 3;

	private static CodeUtils instance;

	private final Random random = new Random();
	private String code = "";

	/**
	 * The instance is created lazily and the method is synchronized, so concurrent first calls
	 * still share one instance.
	 */
	public static synchronized CodeUtils getInstance() {
		if (instance == null) {
			instance = new CodeUtils();
		}
		return instance;
	}

	public String getCode() {
		return code;
	}

	public Bitmap createRectBitmap() {
		return draw(DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_LINES, false);
	}

	public Bitmap createRoundBitmap() {
		return draw(DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_LINES, true);
	}

	/**
	 * 生成新码并画出：lines为干扰线条数，round为圆角背景
	 */
	synchronized Bitmap draw(int width, int height, int lines, boolean round) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		// The code is stored before painting, so getCode matches the image that is returned.
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(238, 238, 238));
		if (round) {
			// The corner radius is a quarter of the height: 20 px for the default 80.
			canvas.drawRoundRect(new RectF(0, 0, width, height), height / 4f, height / 4f, paint);
		} else {
			canvas.drawRect(0, 0, width, height, paint);
		}
		paint.setTextSize(height * 0.6f);
		paint.setFakeBoldText(true);
		// The width is split into CODE_LENGTH + 1 slots. At 200 px each slot is 40 px, so the
		// characters start at x = 20, 60, 100 and 140, on a baseline at 56 px with 48 px text.
		float step = width / (float) (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Text channels stay below 150 to stand out against the 238 grey fill, while line
			// channels go up to 200.
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), height * 0.7f, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < lines; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
		}
		return bitmap;
	}
}
