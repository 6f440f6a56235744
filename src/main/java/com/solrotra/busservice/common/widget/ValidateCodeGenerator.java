/*
 * Draws a verification image of four random characters and keeps its text in one static field
 * shared by all callers. createBitmap replaces that text each time and getCode returns the latest,
 * both synchronized, so input must be checked against getCode before the next createBitmap.
 */
package com.solrotra.busservice.common.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：createBitmap 生成一张新的 4 位验证码图片，getCode 返回图中的文字
 */
public class ValidateCodeGenerator {

    /**
     * 52 characters: 8 digits, 21 lowercase and 23 uppercase letters, leaving out 0, 1, i, j, l,
     * o, z, I, O and Z.
     */
    private static final char[] CHARS = {
            '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y'};
    private static final int CODE_LENGTH = 4;
    private static final int LINE_NUMBER = 3;

    private static final Random random = new Random();
    private static String code = "";

    public static synchronized Bitmap createBitmap(int width, int height) {
        // Sizes below 1 become 1 because createBitmap and random.nextInt need positive values.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bp);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        c.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(height * 0.6f);
        // The width is split into five slots for four characters; at width 200 the step is 40 and
        // characters start at x = 20, 60, 100 and 140.
        int step = width / (CODE_LENGTH + 1);
        for (int i = 0; i < code.length(); i++) {
            // Channels below 150 keep the text dark on the white background, while the noise lines
            // use the full range.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            paint.setFakeBoldText(random.nextBoolean());
            c.drawText(String.valueOf(code.charAt(i)), step / 2 + i * step, height * 0.7f, paint);
        }
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            c.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        c.save();
        c.restore();
        return bp;
    }

    public static synchronized String getCode() {
        return code;
    }
}
