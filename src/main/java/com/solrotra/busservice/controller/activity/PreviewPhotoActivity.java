/*
 * Shows one image full screen and closes when the image is tapped. show puts "imgUrl" and "from"
 * into an Intent; initData reads them back, and initView picks a loader from the "from" value.
 * When "from" equals "uapp" the image goes through Universal Image Loader; any other value,
 * including the empty string from the two-argument show, goes through the Volley loader from
 * ImageMgr. Both paths keep the hint image in place until a bitmap arrives, then hide the hint and
 * show the gesture view.
 */
package com.solrotra.busservice.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.common.widget.gestureimageview.GestureImageView;
import com.solrotra.busservice.thirdparty.volley.ImageMgr;

public class PreviewPhotoActivity extends BaseActivity {

    /**
     * A placeholder view that stays visible until an image loads, and stays visible if loading
     * fails.
     */
    private ImageView lintPhoto;
    private GestureImageView photo;
    private String imgUrl;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bus_activity_preview_photo);
        // initData must run first because initView reads from, which initData sets.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        imgUrl = intent.getStringExtra("imgUrl");
        //区分uapp 端点击的图片和 电子站务 端点击的图片，因为处理图片的方式不一样
        from = intent.getStringExtra("from");
    }

    private void initView() {
        lintPhoto = (ImageView) findViewById(R.id.hintPhoto);
        photo = (GestureImageView) findViewById(R.id.photo);

        if (from.equals("uapp")){
            showUappImage();
        }else{
            showBusImage();
        }

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showUappImage() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // displayImage puts the bitmap into photo itself, so only the visibility swap is needed on
        // completion.
        imageLoader.displayImage(imgUrl, photo, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                lintPhoto.setVisibility(View.GONE);
                photo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void showBusImage() {
        com.android.volley.toolbox.ImageLoader imageLoader = ImageMgr.getImageLoader();
        com.android.volley.toolbox.ImageLoader.ImageListener listener = new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response,
                                   final boolean isImmediate) {
                // Volley may call onResponse right away with a null bitmap (isImmediate true)
                // while the fetch is still pending, then again with the result; this check skips
                // that first call.
                if (response.getBitmap() != null) {
                    lintPhoto.setVisibility(View.GONE);
                    photo.setVisibility(View.VISIBLE);
                    photo.setImageBitmap(response.getBitmap());
                }
            }
        };
        // Exceptions thrown by get are printed, and the hint image stays showing.
        try {
            imageLoader.get(
                    imgUrl,
                    listener
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing "" as from sends the image through the Volley branch.
     */
    public static void show(Activity activity, String imgUrl){
        show(activity, imgUrl, "");
    }

    public static void show(Activity activity, String imgUrl, String from) {
        Intent intent = new Intent(activity, PreviewPhotoActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
