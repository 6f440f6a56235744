/*
 * Scales bitmaps to an exact size and saves them as JPEG files in the app's temp directory.
 */
package com.solrotra.busservice.common.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.solrotra.busservice.common.util.FileUtil;

/**
 * 图片的缩放与保存
 */
public class ImageHelper {

    /**
     * 把图片缩放到 width x height
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so the aspect ratio is not kept: 400x200 to 100x100 uses
        // factors 0.25 and 0.5.
        matrix.postScale((float) width / w, (float) height / h);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 把图片存成应用临时目录下的 jpg 文件，返回文件全路径；失败返回 ""
     */
    public static String saveBitmap(Bitmap bitmap) {
        // The file name is the current time in milliseconds.
        String path = AppHelper.getAppTempDir() + "/" + System.currentTimeMillis() + ".jpg";
        if (FileUtil.writeBitmapToFile(bitmap, path, FileUtil.FileFormat.JPEG)) {
            return path;
        }
        return "";
    }
}
