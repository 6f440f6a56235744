/*
 * ImageView that draws its bitmap clipped to a circle. onDraw scales the bitmap to cover the
 * smaller side of the view, centers it, and paints a circle through a BitmapShader. Non-bitmap
 * drawables, zero-sized views and empty bitmaps fall back to normal ImageView drawing. The paint
 * and matrix are reused across draws.
 */
package com.solrolor.eservice.common.cusview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView（头像）
 */
public class CircularImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// A width or height of 0 means the view has no size yet, which would make the scale zero.
		if (!(drawable instanceof BitmapDrawable) || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		float diameter = Math.min(width, height);
		// 居中裁剪填满圆
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Centers the scaled bitmap in the view. With the numbers above, the x offset is (100 -
		// 160)/2 = -30 and the y offset is (80 - 80)/2 = 0.
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
		// CLAMP repeats the edge pixels wherever the scaled image falls short of the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// Padding and scaleType are not applied here; the circle is centered in the full view.
		canvas.drawCircle(width / 2f, height / 2f, diameter / 2f, paint);
	}
}
