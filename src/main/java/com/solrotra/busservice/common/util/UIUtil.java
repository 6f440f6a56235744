/*
 * Static UI helpers that use the application instance from BaseApplication for resources and
 * system services, while the view- and bitmap-building methods take their context or source from
 * the caller. Nothing here keeps state between calls.
 */
package com.solrotra.busservice.common.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.controller.popup.emoticon.FaceConversionUtil;

/**
 * 界面相关的常用方法：提示、颜色、尺寸、软键盘、角标、位图
 */
public class UIUtil {

    public static Application getApp() {
        return BaseApplication.app;
    }

    public static void showToastShort(String msg) {
        // Uses the application context, so the toast does not depend on any activity; call it from
        // a thread with a Looper, normally the main thread.
        Toast.makeText(getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(String msg) {
        Toast.makeText(getApp(), msg, Toast.LENGTH_LONG).show();
    }

    public static int getColorById(int colorId) {
        return getApp().getResources().getColor(colorId);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // plus 0.5 gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window the view belongs to, found through its window
        // token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because the input method shows the keyboard for the focused view;
        // SHOW_IMPLICIT marks it as not explicitly asked for by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 把文字中的表情编码换成表情图片，图片大小与 paint 的字号一致
     */
    public static SpannableString getEmoticonString(String str, Paint paint) {
        // A null str is treated as "".
        return FaceConversionUtil.getInstace(getApp()).getExpressionString(getApp(), str == null ? "" : str, paint);
    }

    /**
     * 不带数字的红点角标（图片视图：按 WRAP_CONTENT 布局时取红点自身的大小）
     */
    public static View createTipView(Context context) {
        ImageView view = new ImageView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        int size = dip2px(context, 8);
        // setSize gives the drawable an intrinsic size of 8 dp square, which is what the ImageView
        // measures when wrapped.
        dot.setSize(size, size);
        view.setImageDrawable(dot);
        return view;
    }

    /**
     * 带数字的红色角标
     */
    public static TextView createTipTextView(Context context) {
        TextView textView = new TextView(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.RED);
        textView.setBackgroundDrawable(bg);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setGravity(Gravity.CENTER);
        int size = dip2px(context, 16);
        // A 16 dp minimum in both directions keeps a one-digit badge round; longer text widens the
        // oval.
        textView.setMinWidth(size);
        textView.setMinHeight(size);
        return textView;
    }

    /**
     * 圆角（roundPx 为圆角半径）位图
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Starting fully transparent keeps the corners outside the rounded rectangle clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the opaque rounded rectangle was drawn, clipping
        // the bitmap to it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 把一个视图画成位图（截图）
     */
    public static Bitmap createViewBitmap(View view) {
        // A view not yet laid out has size 0, which createBitmap rejects, so 1x1 is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 1;
        int height = view.getHeight() > 0 ? view.getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
