/*
 * Lets the user file a complaint or praise about the current bus line, choose a top-level feedback
 * type and one of its subtypes, attach up to three cropped photos, and submit. onCreate reads the
 * line and the app init data from DataManager, then builds the type and subtype selectors from
 * that data, linked by a shared index. A photo moves from the popup listener, which creates two
 * empty files, to the gallery or camera (request CROP), then to the system cropper (request
 * CROP_PICTURE), and finally into a thumbnail with its paths recorded. Release checks the text,
 * uploads any cropped files with PostImgAsyncTask, keeps the addresses the server returns in imgs
 * and then calls postFeedback. On success postFeedback prepends a local Feedback to the cached
 * list, deletes the local files and finishes.
 */
package com.solrotra.busservice.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.IServer.OnServerCallback;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.Config;
import com.solrotra.busservice.common.helper.HttpHelper;
import com.solrotra.busservice.common.helper.HttpHelper.FileUploadListener;
import com.solrotra.busservice.common.helper.ImageHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.popup.UserFacePopupWindow;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.FeedbackType;
import com.solrotra.busservice.model.server_model.app_init_data.FtSubType;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.Img;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报或表扬的界面，可填写投诉或表扬信息，并选择具体的子类型。
 */
public class CreateComplaintAndPraiseActivity extends BaseActivity {
    /**
     * Submit button; its clicks reach doRelease through MyOnclickListener.
     */
    private TextView releaseTextView;
    private EditText contentEditText;
    /**
     * addImageView is the fixed add tile and deleteImageView a hidden delete button in the layout;
     * their layout params are copied onto every new thumbnail and its delete button.
     */
    private ImageView addImageView, faceImageView, deleteImageView;

    private ArrayList<LinearLayout> parentLinearLayoutList = new ArrayList<LinearLayout>();

    /**
     * 当前选择的顶级类在AppInitData反馈类型列表中的下标，默认为第一个
     */
    private int parentCurSelect = 0;

    /**
     * 每个顶级类对应的子类型Layout集合
     */
    private ArrayList<LinearLayout> childLinearLayoutList = new ArrayList<LinearLayout>();

    /**
     * 保存每个顶级类所对应的子类中选中的子类下标，初始化为最后一个子选项
     */
    private ArrayList<Integer> postion = new ArrayList<Integer>();

    /**
     * 存放已添加图片的容器
     */
    private LinearLayout frameLayoutHolder;

    /**
     * 添加图片的布局，用于获取图片布局参数
     */
    private FrameLayout imageLayout;

    /**
     * 照相和选择相册的popup window
     */
    private UserFacePopupWindow userFacePopup;

    /**
     * 新增图片时使用的布局参数
     */
    private LayoutParams imageLayoutParams;
    /**
     * Captured in initView so that thumbnails built in addFrameLayoutHolder match the add tile and
     * template delete button in size and position.
     */
    private LayoutParams addImageViewParams;
    private LayoutParams deleteImageViewParams;
    /**
     * imageUri is where the camera or gallery writes the picked image; imageCropedUri is where the
     * cropper writes its output, and the CROP_PICTURE branch decodes from it.
     */
    private Uri imageUri;
    private Uri imageCropedUri;
    /**
     * CROP is the request code for both the gallery and the camera, whose result starts cropping;
     * CROP_PICTURE is the request code for the crop result, whose result adds a thumbnail.
     */
    private static final int CROP = 2;
    private static final int CROP_PICTURE = 3;
    /**
     * Paths of the current original/cropped pair on external storage. They are overwritten on
     * every popup click, so a thumbnail records whichever names are current when its crop returns.
     */
    private String imgName = "";
    private String imgCropedName;

    /**
     * Incremented when a crop result is shown and decremented by a thumbnail's delete button;
     * setAddImageViewVisibility compares it to 3.
     */
    private int curImageNum = 0;// 现在存在的图片的数量,只有少于三个的时候addImageView才可用
    /**
     * Cleared and refilled by PostImgAsyncTask, then sent by postFeedback and copied into the
     * local Feedback; it stays empty when no photo is attached.
     */
    private ArrayList<String> imgs = new ArrayList<String>();// 上传后服务器返回的图片地址
    private ArrayList<String> imgUrls = new ArrayList<String>();// 原始图片文件路径，用于删除原始文件
    private ArrayList<String> imgCropedUrls = new ArrayList<String>();// 裁剪后图片文件路径，用于上传和删除

    /**
     * Both are read once in initData; mRoute must be set before initView reads its name and type.
     */
    private AppInitData mAppInitData;
    private QueryStationRoute mRoute;

    /**
     * 选择相册或拍照的弹窗点击监听
     */
    private OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            // Both names come from separate currentTimeMillis calls, and the cropped one gets the
            // "croped.jpg" suffix, so the two files never share a path.
            imgName = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + System.currentTimeMillis()+".jpg";
            imgCropedName = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + System.currentTimeMillis()+"croped.jpg";
            // An existing file is deleted and an empty one created, so the camera has a file to
            // write into; an IOException is only logged and the launch still goes ahead.
            File outputImage = new File(imgName);
            try {
                if (outputImage.exists())
                    outputImage.delete();
                outputImage.createNewFile();
            } catch (IOException e) {
                LogUtil.logAndReport(CreateComplaintAndPraiseActivity.class.getName(),e);
            }

            File outputCropedImage = new File(imgCropedName);
            try {
                if (outputCropedImage.exists())
                    outputCropedImage.delete();
                outputCropedImage.createNewFile();
            } catch (IOException e) {
                LogUtil.logAndReport(CreateComplaintAndPraiseActivity.class.getName(),e);
            }

            // Both branches set the same two Uris and use the same request code, so
            // onActivityResult handles gallery and camera results on one path; any other id only
            // dismisses the popup.
            switch (v.getId()) {
                case R.id.userFaceGallery:
                    imageUri = Uri.fromFile(outputImage);
                    imageCropedUri = Uri.fromFile(outputCropedImage);
                    Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
                    openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openAlbumIntent, CROP);
                    break;
                case R.id.userFaceCamera:
                    imageUri = Uri.fromFile(outputImage);
                    imageCropedUri = Uri.fromFile(outputCropedImage);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CROP);
                    break;
                default:
                    break;
            }
            userFacePopup.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CROP:// 选择相册或拍照后，进入裁剪
                    // Gallery picks return a content Uri in data. The camera, given EXTRA_OUTPUT,
                    // may return no Intent or one without data, so the fallback reads the file
                    // written to imgName.
                    Uri uri = null;
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        uri = Uri.fromFile(new File(imgName));
                    }
                    // Asks the system cropper for a 1:1 frame scaled to 500x500 JPEG. With
                    // return-data false the result is written to imageCropedUri and not returned
                    // in the Intent, which is why the CROP_PICTURE branch reads the file.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra("crop", "true");// crop=true有这句才能叫出裁剪页面.
                    intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 500);
                    intent.putExtra("outputY", 500);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("scaleUpIfNeeded", true);// 去黑边
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropedUri);
                    startActivityForResult(intent, CROP_PICTURE);
                    break;
                case CROP_PICTURE:// 裁剪完成后显示图片

                    try {
                        // If the cropped file cannot be opened, the FileNotFoundException is
                        // logged and nothing is added, so the counter, the path lists and the
                        // thumbnails stay in step.
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageCropedUri));
                        // addFrameLayoutHolder tags the thumbnail with imgCropedName before that
                        // name is appended to imgCropedUrls, and the count is raised before the
                        // add tile's visibility is checked, so the third photo hides it.
                        addFrameLayoutHolder(bitmap);
                        curImageNum++;
                        imgUrls.add(imgName);
                        imgCropedUrls.add(imgCropedName);
                        setAddImageViewVisibility();
                    } catch (FileNotFoundException e) {
                        LogUtil.logAndReport(CreateComplaintAndPraiseActivity.class.getName(),e);
                    }
                    break;
            }
        }
    }

    /**
     * Launches the cropper on the given Uri with a 1:1 frame of outputX by outputY. It points
     * imgName at a new timestamped file as the output, asks for the data back in the result, and
     * reports under the caller's requestCode.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);

        imgName = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + System.currentTimeMillis()+".jpg";

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bus_activity_create_complaint_and_praise);
        // initData has to run first, because initView reads mRoute for the line labels and
        // initParentTypeData reads mAppInitData.
        initData();
        initView();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        MyOnclickListener mMyOnclickListener = new MyOnclickListener();
        // These layout params are kept for reuse by addFrameLayoutHolder instead of being rebuilt
        // per thumbnail.
        imageLayout = (FrameLayout) findViewById(R.id.addImageFragmeLayout);
        imageLayoutParams = imageLayout.getLayoutParams();
        addImageView = (ImageView) findViewById(R.id.addImageView);
        addImageViewParams = addImageView.getLayoutParams();
        addImageView.setOnClickListener(mMyOnclickListener);
        faceImageView = (ImageView) findViewById(R.id.faceImageView);
        faceImageView.setOnClickListener(mMyOnclickListener);
        deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
        deleteImageViewParams = deleteImageView.getLayoutParams();
        // Only the per-thumbnail copies of the delete button are ever shown; this template stays
        // hidden.
        deleteImageView.setVisibility(View.GONE);
        frameLayoutHolder = (LinearLayout) findViewById(R.id.frameLayoutHolder);
        releaseTextView = (TextView) findViewById(R.id.releaseTextView);
        releaseTextView.setOnClickListener(mMyOnclickListener);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        // The filter caps input at 100 characters, and checkFormData enforces the lower bound of
        // 3, which together match its "3-100" message.
        contentEditText.setFilters(new InputFilter[]{new LengthFilter(100)});
        /**
         * 显示线路名称和类型
         */
        View goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(mMyOnclickListener);
        TextView lineCodeName = (TextView) findViewById(R.id.lineCodeName);
        lineCodeName.setText(mRoute.getSname());
        TextView lineType = (TextView) findViewById(R.id.lineType);
        lineType.setText(StringUtil.getStypeName(mRoute.getStype()));

        initParentTypeData();
    }

    /**
     * 获取线路和初始化数据
     */
    private void initData() {
        mRoute = DataManager.self().getBusLineData();
        mAppInitData = DataManager.self().getAppInitData();

    }

    /**
     * 初始化顶级反馈类型和对应的子类型选项
     */
    private void initParentTypeData() {
        // Without init data no type selectors are built.
        if (mAppInitData == null)
            return;
        LinearLayout parentTypeLayout = (LinearLayout) findViewById(R.id.parentTypeLayout);
        LinearLayout childTypeLayout = (LinearLayout) findViewById(R.id.childTypeLayout);
        ArrayList<FeedbackType> parentTypes = mAppInitData.getFeedback_types();
        LinearLayout.LayoutParams subTextViewlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subTextViewlp.setMargins(0, 10, 20, 10);
        // For each top-level type i it adds a selector row to parentTypeLayout and a vertical
        // subtype block to childTypeLayout. The same i serves as the row tag, the index into
        // childLinearLayoutList and the slot in postion.
        for (int i = 0; i < parentTypes.size(); i++) {
            // The default subtype is the last one: 5 subtypes store 4. A type with no subtypes
            // stores -1, which makes the lookup in postFeedback throw and leaves the subtype id at
            // "0".
            postion.add(new Integer(parentTypes.get(i).getFtsubtypes().size() - 1));
            LinearLayout mLinearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mLinearLayout.setLayoutParams(params);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLinearLayout.setPadding(0, 0, 50, 0);
            // The tag carries the type index, which the click handler turns back into an int
            // through string concatenation and parseInt.
            mLinearLayout.setTag(i);
            mLinearLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Clicking the type that is already selected does nothing, so its subtype
                    // block and icons stay as they are.
                    if (parentCurSelect != Integer.parseInt("" + view.getTag())) {
                        parentCurSelect = Integer.parseInt("" + view.getTag());
                        LinearLayout pLayout = (LinearLayout) view.getParent();
                        // 设置其余的不是选中模式,并选中当前的
                        for (int j = 1; j < pLayout.getChildCount(); j++) {
                            ((ImageView) ((LinearLayout) pLayout.getChildAt(j)).getChildAt(0))
                                    .setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
                        }
                        ((ImageView) ((LinearLayout) view).getChildAt(0))
                                .setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
                        // Hides every subtype block, then shows only the block whose index matches
                        // the new parentCurSelect.
                        for (int j = 0; j < childLinearLayoutList.size(); j++) {
                            ((LinearLayout) childLinearLayoutList.get(j)).setVisibility(View.GONE);
                        }
                        // 显示当前顶级类对应的子类型
                        ((LinearLayout) childLinearLayoutList.get(parentCurSelect)).setVisibility(View.VISIBLE);
                    }
                }
            });
            // The first type starts with the focused icon to match the default parentCurSelect of
            // 0.
            ImageView mImageView = new ImageView(this);
            mImageView.setLayoutParams(params);
            if (i == 0) {
                mImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
            } else {
                mImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
            }
            mLinearLayout.addView(mImageView);
            TextView mTextView = new TextView(this);
            mTextView.setLayoutParams(params);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setText(parentTypes.get(i).getFtname());
            mLinearLayout.addView(mTextView);
            parentTypeLayout.addView(mLinearLayout);
            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout subParentLayout = new LinearLayout(this);
            subParentLayout.setLayoutParams(subParams);
            subParentLayout.setOrientation(LinearLayout.VERTICAL);
            // Only the block of type 0 starts visible, matching the default selection.
            if (i != 0)
                subParentLayout.setVisibility(View.GONE);// 默认显示第一个
            childTypeLayout.addView(subParentLayout);
            childLinearLayoutList.add(subParentLayout);

            ArrayList<FtSubType> childTypes = parentTypes.get(i).getFtsubtypes();
            // 每行显示两个子类型
            int linearLayoutNum = (int) Math.ceil(childTypes.size() / 2.0);
            // Counts the cells 1-based across both columns; the cell whose count equals the
            // subtype total is the last subtype and gets the selected background, matching the
            // default in postion. With 3 subtypes there are ceil(3/2.0)=2 rows with cells 1,2 and
            // 3, and cell 3 is highlighted.
            int childTypeCurlId = 1;
            for (int j = 0; j < linearLayoutNum; j++) {
                LinearLayout subLinearLayout = new LinearLayout(this);
                subLinearLayout.setLayoutParams(subParams);
                subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView textView = new TextView(this);
                textView.setText(childTypes.get(j * 2).getFtsname());
                textView.setLayoutParams(subTextViewlp);
                textView.setWidth(UIUtil.dip2px(this, 100));
                textView.setHeight(UIUtil.dip2px(this, 30));
                // The tag is the subtype's index in childTypes and becomes the stored selection
                // when the cell is clicked.
                textView.setTag(j * 2);
                textView.setGravity(Gravity.CENTER);

                if (childTypeCurlId == childTypes.size()) {
                    textView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
                } else {
                    textView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
                }
                childTypeCurlId++;

                textView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        doOnClickOfChildType(v);
                    }
                });
                subLinearLayout.addView(textView);
                // The second cell is added only when that index exists, so an odd count leaves the
                // last row with one cell: 5 subtypes give rows of 2, 2 and 1.
                if (j * 2 + 1 < childTypes.size()) {
                    TextView textView2 = new TextView(this);
                    textView2.setText(childTypes.get(j * 2 + 1).getFtsname());
                    textView2.setLayoutParams(subTextViewlp);
                    textView2.setWidth(UIUtil.dip2px(this, 100));
                    textView2.setHeight(UIUtil.dip2px(this, 30));
                    textView2.setGravity(Gravity.CENTER);
                    textView2.setTag(j * 2 + 1);
                    if (childTypeCurlId == childTypes.size()) {
                        textView2.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
                    } else {
                        textView2.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
                    }
                    childTypeCurlId++;
                    textView2.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            doOnClickOfChildType(v);
                        }
                    });
                    subLinearLayout.addView(textView2);
                }
                subParentLayout.addView(subLinearLayout);
            }
        }
    }

    /**
     * 点击子title的时候需要的操作
     *
     * @param view
     */
    private void doOnClickOfChildType(View view) {
        // Walks up from the cell to its row and then to the type's subtype block, so the reset
        // covers every cell of this type only.
        LinearLayout mLinearLayout = (LinearLayout) view.getParent();
        LinearLayout mmLinearLayout = (LinearLayout) mLinearLayout.getParent();
        // 重置同组子类型的背景
        for (int i = 0; i < mmLinearLayout.getChildCount(); i++) {
            LinearLayout ssLinearLayout = (LinearLayout) mmLinearLayout.getChildAt(i);
            for (int j = 0; j < ssLinearLayout.getChildCount(); j++) {
                ssLinearLayout.getChildAt(j).setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
            }
        }
        view.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
        // 记录当前顶级类下选中的子类型下标
        postion.set(parentCurSelect, new Integer(Integer.parseInt("" + view.getTag())));
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard still tied to the text field before the activity is torn down.
        hideSoftInput();
        super.onDestroy();
    }

    private void hideSoftInput() {
        UIUtil.hideSoftInput(contentEditText);
    }

    /**
     * A failed check leaves only a toast. With cropped images the upload runs first and its
     * onPostExecute calls postFeedback; otherwise the feedback is posted right away with imgs
     * empty.
     */
    private void doRelease() {
        if (checkFormData()) {
            hideSoftInput();
            doShowProgressBar();
            if (imgCropedUrls.size() > 0) {
                doPostFiles();
            } else {
                postFeedback();
            }
        }
    }

    private void doShowProgressBar() {
        LoadingView.self().show(this, "发送中...");
    }

    private void doDismissProgressBar() {
        LoadingView.self().dismiss();
    }

    /**
     * 发送Feedback信息，如果有图片的，会首先上传图片，再发送
     */
    private void postFeedback() {

        // Collects the line id, the selected type id and the selected subtype id; the subtype id
        // stays "0" when the lookup fails.
        String sid = mRoute.getSid();

        String ftid = mAppInitData.getFeedback_types().get(parentCurSelect).getFtid();
        String tempFtsid = "0";
        // Any exception, including an index of -1 from a type without subtypes, falls back to the
        // default "0".
        try {
            tempFtsid = mAppInitData.getFeedback_types().get(parentCurSelect).getFtsubtypes()
                    .get(postion.get(parentCurSelect)).getFtsid();
        } catch (Exception e1) {
            // 数组越界 以防万一
        }
        final String ftsid = tempFtsid;
        final String content = contentEditText.getText().toString();
        // On failure it shows the server message, hides the loading view and stays on the screen
        // for another try. On success it builds a local Feedback from the "id" and "time" inside
        // the response's "D" object and the values that were sent.
        InterfaceFunc.postFeedback(sid, ftid, ftsid, content, imgs, new OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (!server.getSucc()) {
                    UIUtil.showToastShort(server.getMessage());
                    doDismissProgressBar();
                } else {
                    UIUtil.showToastShort("发布成功");
                    try {
                        JSONObject data = jsRespone.getJSONObject("D");
                        String tid = data.getString("id");
                        String time = data.getString("time");
                        Feedback feedback = new Feedback();
                        feedback.setFid(tid);
                        feedback.setTime(time);
                        feedback.setContent(content);
                        feedback.setFtid(ftid);
                        feedback.setFtsid(ftsid);
                        ArrayList<Img> imgList = new ArrayList<Img>();
                        for (int i = 0; i < imgs.size(); i++) {
                            Img img = new Img();
                            img.setImg_url(imgs.get(i));
                            imgList.add(img);
                        }
                        feedback.setImgs(imgList);
                        feedback.setSid(mRoute.getSid());
                        feedback.setSname(mRoute.getSname());
                        feedback.setStype(mRoute.getStype());
                        ArrayList<Feedback> feedbacks = DataManager.self().getMyFeedbackList();
                        // Inserting at index 0 puts the new feedback at the head of the cached
                        // list before it is stored back.
                        feedbacks.add(0, feedback);
                        DataManager.self().setMyFeedbackList(feedbacks);
                        // 删除本地图片文件
                        clearImage();
                    } catch (JSONException e) {
                        LogUtil.logAndReport(CreateComplaintAndPraiseActivity.class.getName(),e);
                        doDismissProgressBar();
                    }
                    // Runs after the try, so the screen hides the loading view and finishes even
                    // when parsing the response threw and was logged.
                    doDismissProgressBar();
                    CreateComplaintAndPraiseActivity.this.finish();
                }
            }
        });
    }

    /**
     * Deletes every recorded original and cropped file and skips paths that no longer exist; it
     * runs only after a successful post.
     */
    private void clearImage() {
        for(int i=0;i<imgUrls.size();i++){
            File file = new File(imgUrls.get(i));
            if(file.exists())
                file.delete();
        }
        for(int i=0;i<imgCropedUrls.size();i++){
            File file = new File(imgCropedUrls.get(i));
            if(file.exists())
                file.delete();
        }
    }

    /**
     * 上传图片，成功后再发送反馈
     */
    private void doPostFiles() {
        // A fresh task is created on each release, because an AsyncTask instance can be executed
        // only once.
        PostImgAsyncTask mAsyncTask = new PostImgAsyncTask();
        mAsyncTask.execute();
    }

    /**
     * Returns true only for content of 3 or more characters: "" and "ab" are rejected with a
     * toast, while "abc" and even three spaces pass.
     */
    private boolean checkFormData() {
        boolean r = false;
        String contentString = contentEditText.getText().toString();
        if (contentString.equals("")) {
            UIUtil.showToastShort("请输入内容");
        } else if (contentString.length() < 3) {
            UIUtil.showToastShort("内容长度为3-100");
        } else {
            r = true;
        }
        return r;
    }

    /**
     * 显示新添加的图片及其删除按钮，插入到frameLayoutHolder的最后一个子视图之前
     *
     * @param mBitmap
     */
    private void addFrameLayoutHolder(Bitmap mBitmap) {
        // Each photo gets its own FrameLayout holding the bitmap and a delete button; the tag
        // keeps the cropped path so the delete handler can find its entry.
        FrameLayout mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(imageLayoutParams);
        // 记录对应的裁剪图片路径，删除时据此移除
        mFrameLayout.setTag(imgCropedName);
        ImageView mImageView = new ImageView(this);
        mImageView.setImageBitmap(mBitmap);
        mImageView.setLayoutParams(addImageViewParams);
        mImageView.setScaleType(ScaleType.FIT_XY);
        mFrameLayout.addView(mImageView);
        ImageView mDelImageView = new ImageView(this);
        mDelImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_delete_button);
        mDelImageView.setLayoutParams(deleteImageViewParams);
        mDelImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View mView) {
                // Reads the cropped path from the tag, removes the first equal entry from
                // imgCropedUrls, lowers the count, removes the view and shows the add tile again.
                FrameLayout frameLayout = (FrameLayout) mView.getParent();
                String cropedUrl = (String) frameLayout.getTag();
                imgCropedUrls.remove(cropedUrl);
                curImageNum--;
                LinearLayout linearLayout = (LinearLayout) frameLayout.getParent();
                linearLayout.removeView(frameLayout);
                setAddImageViewVisibility();
            }
        });
        mFrameLayout.addView(mDelImageView);
        // Inserting at childCount - 1 keeps the holder's last child at the end: with only one
        // child the first thumbnail goes in at index 0, ahead of it.
        frameLayoutHolder.addView(mFrameLayout, frameLayoutHolder.getChildCount() - 1);
    }

    private void setAddImageViewVisibility() {
        // The add tile is hidden at exactly three photos and shown for any other count.
        if (curImageNum == 3)
            addImageView.setVisibility(View.GONE);
        else
            addImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard, then opens the emoticon panel bound to contentEditText; the click
     * listener given here does nothing itself.
     */
    private void onClickFace(){
        hideSoftInput();
        EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(
                this);

        replayPopWnd.showEmoticonPannelOnly(contentEditText, new EmoticonEditorPopWnd.OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(int id, String name) {
            }
        });
    }

    /**
     * Routes clicks on the back button, emoticon icon, add tile and release button by view id.
     */
    class MyOnclickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goBack:
                    CreateComplaintAndPraiseActivity.this.finish();
                    break;

                case R.id.faceImageView:
                    onClickFace();
                    break;

                case R.id.addImageView:
                    // 显示拍照和选择相册的弹窗
                    LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View mMenuView = mLayoutInflater.inflate(R.layout.bus_popup_window_user_face, null);
                    userFacePopup = new UserFacePopupWindow(CreateComplaintAndPraiseActivity.this, mMenuView,
                            itemsOnClick);

                    // 显示窗口
                    userFacePopup
                            .showAtLocation((View) CreateComplaintAndPraiseActivity.this.findViewById(R.id.addImageView),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                    userFacePopup.setOnDismissListener(userFacePopup);
                    break;

                case R.id.releaseTextView:
                    doRelease();
                    break;
            }
        }
    }

    /**
     * Saves a bitmap with ImageHelper.saveBitmap on a background thread and appends the returned
     * path to imgUrls on the UI thread.
     */
    private class SaveImgAsyncTask extends AsyncTask<Void, Void, String> {
        private Bitmap bitmap;

        public SaveImgAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... params) {
            return ImageHelper.saveBitmap(bitmap);
        }

        @Override
        protected void onPostExecute(String result) {
            imgUrls.add(result);
        }

    }

    /**
     * 上传图片，返回一组文件名
     */
    private class PostImgAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * 返回的JSON内容
         */
        private String response = "";
        /**
         * 服务器返回的HTTP CODE
         */
        private int httpCode;

        /**
         * Uploads all cropped files in one request, with the token under "T" and the files named
         * filename1, filename2 and so on in list order.
         */
        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("T", AppSettings.getToken());
            Map<String, File> files = new HashMap<String, File>();
            for (int i = 0; i < imgCropedUrls.size(); i++) {
                File file = new File(imgCropedUrls.get(i));
                files.put("filename" + (i + 1), file);
            }
            // The listener stores the status code and body in the task's fields; onPostExecute
            // reads httpCode from the field, and the body arrives through the value returned here.
            HttpHelper.upload(Config.UploadFiles, files, postParams,
                    new FileUploadListener() {
                        @Override
                        public void onProgress(long pro, double precent) {

                        }

                        @Override
                        public void onFinish(int code, String res,
                                             Map<String, List<String>> headers) {
                            httpCode = code;
                            response = res;

                        }

                    });

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Any status other than 200 ends the release with a failure toast and hides the
            // loading view.
            if (httpCode == 200) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    // A non-null "E" is handled as a fatal error: it is logged and broadcast with
                    // the server's "M" text, or a default message when "M" is absent.
                    if (!mJsonObject.isNull("E")) {
                        LogUtil.logAndReport("Fatal error:"
                                + response.toString());
                        String action = "android.busservice.solrotra.com.action.ACTION_APP_FATAL_ERROR";
                        Intent intent = new Intent(action);
                        String message = mJsonObject.optString("M", null);
                        if (message == null)
                            message = "与服务器通信失败，请您稍后再试";
                        intent.putExtra("M", message);
                        BaseApplication.app.sendBroadcast(intent);
                    } else {
                        // getBoolean throws a JSONException when "S" is missing, and the catch
                        // below turns that into the same failure toast.
                        boolean S = mJsonObject.getBoolean("S");
                        if (S) {
                            // "D" holds one object per uploaded file, and the value under the
                            // first key the iterator yields is kept. For example [{"k":"a.jpg"}]
                            // makes imgs ["a.jpg"].
                            JSONArray fileNames = mJsonObject.getJSONArray("D");
                            // Clearing first means a repeated release never sends addresses left
                            // over from an earlier upload.
                            imgs.clear();
                            for (int i = 0; i < fileNames.length(); i++) {
                                JSONObject dataJsonObject = fileNames
                                        .getJSONObject(i);
                                Iterator<String> keys = dataJsonObject.keys();
                                String key = keys.next();
                                imgs.add(dataJsonObject.getString(key));
                            }
                            // The feedback is posted only after the addresses are filled, so it
                            // carries the uploaded images.
                            postFeedback();
                        } else {
                            doDismissProgressBar();
                            UIUtil.showToastShort("班车服务：发布照片失败");
                        }
                    }
                } catch (JSONException e) {
                    doDismissProgressBar();
                    UIUtil.showToastShort("班车服务：发布照片失败");
                    LogUtil.logAndReport(CreateComplaintAndPraiseActivity.class
                            .getName(), e);
                }

            } else {
                doDismissProgressBar();
                UIUtil.showToastShort("班车服务：发布照片失败");
            }

        }

    }

}
