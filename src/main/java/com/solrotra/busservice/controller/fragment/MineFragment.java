/*
 * Builds the "mine" tab for MainActivity: the user's name and avatar, rows that open other
 * activities, unread-count badges, and a control for the current city's offline map. An avatar
 * change runs in a fixed order. A popup choice creates empty files on external storage and starts
 * the gallery or camera with request code 3. onActivityResult then crops into imageCropedUri under
 * code 4 and decodes the result into photo, PostImgAsyncTask uploads the cropped file, and
 * postProfile saves the returned URL and shows the rounded bitmap. For the map,
 * initDownloadMapView finds the city record, initMapStatus sets mMapStatus, and the click handler,
 * offline listener and delete dialog move it between states; a city-change broadcast repeats the
 * setup.
 */
package com.solrotra.busservice.controller.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.utils.ShowView;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.base.ui.view.BadgeView;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.Config;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.helper.HttpHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.SystemUtils;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.ConfigActivity;
import com.solrotra.busservice.controller.activity.CreateCommentActivity;
import com.solrotra.busservice.controller.activity.MyCardPayRecordActivity;
import com.solrotra.busservice.controller.activity.MyMessageActivity;
import com.solrotra.busservice.controller.activity.MyNotificationActivity;
import com.solrotra.busservice.controller.activity.MyReleasedNotiActivity;
import com.solrotra.busservice.controller.activity.MyServiceCenterActivity;
import com.solrotra.busservice.controller.activity.SplashActivity;
import com.solrotra.busservice.controller.activity.citypicker.CityPickerActivity;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.activity.my_apply.MyApplyActivity;
import com.solrotra.busservice.controller.activity.my_comment.MyCommentActivity;
import com.solrotra.busservice.controller.activity.my_feedback.MyComplaintAndPraiseActivity;
import com.solrotra.busservice.controller.popup.UserFacePopupWindow;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * initView casts getActivity() to MainActivity, so this fragment only works when MainActivity
 * hosts it. Views are bound once in onCreateView. The login-type check that hides or wires the
 * message rows runs again in onHiddenChanged, so the rows follow the current login each time the
 * tab is shown.
 */
public class MineFragment extends Fragment {
    /**
     * Root of the inflated layout, kept so onHiddenChanged can look up rows later and the avatar
     * popup has a view to anchor to.
     */
    private View mMainView;
    private LinearLayout serviceCenterLayout;
    private TextView configBtn;
    private LinearLayout myApplyItemLayout;
    private LinearLayout myCommentItemLayout;
    private LinearLayout myReleasedNoti;
    private LinearLayout myNotiItemLayout;
    private LinearLayout myMessage;
    private LinearLayout myCardPayItemLayout;
    private LinearLayout comAndPraItemLayout;
    private LinearLayout citySelectLayout;
    /**
     * One listener instance is shared by every clickable row and dispatches on the clicked view's
     * id.
     */
    private MyOnclickListener onclickListener;
    private TextView cityName;
    private TextView cityNameNew;

    /**
     * The badge views are attached to their badge layouts in initView and only changed through
     * setTipCount.
     */
    private BadgeView myTalkBadgeView;
    private BadgeView myFeedbackBadgeView;


    /**
     * Set at the start of initView and used to start activities and to finish the host after a
     * logout result.
     */
    private MainActivity mainActivity;

    /**
     * Both divider lines are looked up only when the user type is "0"; onHiddenChanged fetches
     * them itself if they are still null.
     */
    private View lastViewLine;
    private View myMessageLine;


    // 当前城市的离线地图
    private MKOLSearchRecord mCurCityMKOLRecord;
    /**
     * A new instance is created on every initDownloadMapView call, from initView and from each
     * city-change broadcast; onDestroy destroys the instance held at that moment.
     */
    private MKOfflineMap mOffline;


    /**
     * The map bar's views must be bound before initDownloadMapView runs, because initMapStatus
     * writes into them.
     */
    private TextView mapInfoText;
    private TextView downloadText;
    private ImageView downloadMap;
    private LinearLayout mapLayout;

    /**
     * Assigned only inside the login != null block of initView; postProfile and the image loader
     * both draw into it.
     */
    private CircleImageView userFace;
    private TextView userNameText;


    // 我的消息的未读消息数目
    private LinearLayout myMessageBadgeLayout;
    /**
     * Stays null when the user type was "0" at creation, which is why setMyMsgTipCount checks it
     * before use.
     */
    private BadgeView myMsgBadgeView;

    // 我的预约的未读申请数目
    private BadgeView myApplyBadgeView;


    // 广播变量
    private BroadcastReceiver mBroadcastReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.bus_fragment_mine, container, false);
        initView(mMainView);
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered on the host activity here and unregistered in onDestroy, so
        // the two calls stay paired over the fragment's life.
        registerBroadCastReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // Only RESULT_OK results are handled, so cancelling the gallery, camera, crop screen or
        // settings screen leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A gallery pick returns the chosen image's Uri in data. A camera capture writes
                // to imageUri and may return no data, so the code falls back to the file at
                // imgName.
                case 3:
                    // 相册选取或拍照的图片会跑到这里来
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        uri = Uri.fromFile(new File(imgName));
                    }
                    // The crop screen gets a 1:1 aspect ratio and a 500x500 output. With
                    // return-data false it writes a JPEG to imageCropedUri instead of returning
                    // the bitmap inline. Its result comes back under request code 4.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("scale", true);
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 500);
                    intent.putExtra("outputY", 500);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropedUri);
                    startActivityForResult(intent, 4);
                    break;
                case 4:
                    try {
                        // Any earlier bitmap is recycled before the new decode, so two avatar
                        // decodes are not held in memory at once.
                        if (photo != null
                                && !photo.isRecycled()) {
                            photo.recycle();
                        }
                        // On FileNotFoundException the error is only logged and the upload below
                        // still runs; postProfile shows photo only if it is non-null and not
                        // recycled.
                        photo = BitmapFactory.decodeStream(getActivity()
                                .getContentResolver().openInputStream(
                                        imageCropedUri));
                    } catch (FileNotFoundException e) {
                        LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
                    }
                    // The upload sends the cropped file at imgCropedName, not the decoded bitmap;
                    // photo is used only for display after the server accepts the change.
                    updateProfile();
                    break;
                case 10:
                    // Code 10 comes from the settings screen started by configBtn. The splash
                    // screen is started first and then the host is finished, so MainActivity does
                    // not stay on the back stack.
                    startActivity(new Intent(mainActivity, SplashActivity.class));
                    mainActivity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateProfile() {
        // The progress view is shown before the task starts. onPostExecute dismisses it on its
        // failure branches, and the postProfile callback dismisses it after a successful upload.
        doShowProgressBar();
        PostImgAsyncTask mAsyncTask = new PostImgAsyncTask();
        mAsyncTask.execute();
    }

    private void doShowProgressBar() {
        LoadingView.self().show(getActivity(), "发送中...");
    }

    private void doDismissProgressBar() {
        LoadingView.self().dismiss();
    }

    //photoName
    private String imgName;
    /**
     * Joined with the external storage directory in itemsOnClick to form imgName, the camera or
     * gallery target.
     */
    private String fileName = "output_image.jpg";

    private String imgCropedName;
    /**
     * Joined the same way to form imgCropedName, which the crop screen writes and PostImgAsyncTask
     * uploads.
     */
    private String fileCropedName = "output_croped_image.jpg";

    /**
     * imageUri is passed as EXTRA_OUTPUT to the gallery or camera; both Uris are set from the
     * freshly created files in itemsOnClick.
     */
    private Uri imageUri;
    /**
     * Target of the crop screen and source of the decode in request code 4, so it must be set
     * before the crop intent is built.
     */
    private Uri imageCropedUri;
    /**
     * Decoded cropped avatar, held from request code 4 until postProfile shows and recycles it.
     */
    private Bitmap photo;

    /**
     * 上传裁剪后的头像图片
     */
    private class PostImgAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Both fields are written by onFinish. Their defaults are 0 and "", so if onFinish has not
         * run by the time upload returns, httpCode is not 200 and onPostExecute takes its failure
         * branch.
         */
        private int httpCode;
        private String response = "";

        @Override
        protected String doInBackground(Void... params) {
            // The session token goes under "T" and the cropped avatar file under "user_image".
            Map<String, String> postParams = new HashMap<>();
            postParams.put("T", AppSettings.getToken());
            Map<String, File> files = new HashMap<>();
            files.put("user_image", new File(imgCropedName));

            HttpHelper.upload(Config.UploadFile, files, postParams, new HttpHelper.FileUploadListener() {
                @Override
                public void onProgress(long pro, double precent) {
                }

                @Override
                public void onFinish(int code, String res, Map<String, List<String>> headers) {
                    response = res;
                    httpCode = code;
                }
            });
            // Returns whatever onFinish stored into response by the time upload returned.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Any status other than 200 shows a retry toast and closes the progress view.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A non-null "E" field marks a server-side error. It is logged and broadcast
                    // as ACTION_APP_FATAL_ERROR, carrying the "M" text or, if "M" is absent, a
                    // fixed fallback message.
                    if (!responseObject.isNull("E")) {
                        //服务器端错误
                        LogUtil.logAndReport("Fatal error:" + response.toString());
                        String action = "android.busservice.solrotra.com.action.ACTION_APP_FATAL_ERROR";
                        Intent intent = new Intent(action);
                        String message = responseObject.optString("M", null);
                        if (message == null) {
                            message = "与服务器通信失败，请您稍后再试";
                        }
                        intent.putExtra("M", message);
                        BaseApplication.app.sendBroadcast(intent);
                    } else {
                        // getBoolean and getJSONObject throw when "S", "D" or "file_url" is
                        // missing. The catch below then shows a toast, logs the error and closes
                        // the progress view.
                        boolean result = responseObject.getBoolean("S");
                        if (result) {
                            String img_url = responseObject.getJSONObject("D").getString("file_url");
                            postProfile(img_url);
                        } else {
                            UIUtil.showToastLong("更新头像失败，请您重试");
                            doDismissProgressBar();
                        }
                    }
                } catch (Exception e) {
                    UIUtil.showToastLong("系统出错!");
                    LogUtil.logAndReport(MineFragment.class.getName(), e);
                    doDismissProgressBar();
                }
            } else {
                UIUtil.showToastLong("更新头像失败，请您重试");
                doDismissProgressBar();
            }
        }
    }

    /**
     * post an update profile request to server
     *
     * @param img_relative_url url of the uploaded user image
     */
    private void postProfile(final String img_relative_url) {
        // On failure the server's message is shown as a toast. On success the cached Login gets
        // the new image URL, so later reads of the login data see the new avatar.
        InterfaceFunc.postProfile(img_relative_url, new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (!server.getSucc()) {
                    UIUtil.showToastLong(server.getMessage());
                } else {
                    Login login = DataManager.self().getLoginData();
                    login.setUser_image(img_relative_url);

                    //set userface
                    int version = SystemUtils.getSystemVersion();

                    // Only system versions 14 through 21 switch the avatar view to software layer
                    // rendering before the new bitmap is set.
                    if (version >= 14 && version < 22) {
                        userFace.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    if (photo != null && !photo.isRecycled()) {
                        Bitmap bitmap = UIUtil.getRoundedCornerBitmap(photo, 1f);
                        // The rounded bitmap stays with the avatar view, which draws it; only the
                        // decoded photo is recycled.
                        userFace.setImageBitmap(bitmap);
                        photo.recycle();
                    }
                    // Cleared after a successful update whether or not it was shown, so the next
                    // request code 4 has nothing left to recycle.
                    photo = null;
                }
                // Runs after both the success and the failure branch, so the progress shown by
                // updateProfile is always closed here.
                doDismissProgressBar();
            }
        });
    }

    private void initView(View view) {
        mainActivity = (MainActivity) getActivity();
        onclickListener = new MyOnclickListener();
        // cityLayout and citySelectLayout both open CityPickerActivity, the first through
        // showCityPicker and the second directly.
        LinearLayout cityBtnLayout = (LinearLayout) view.findViewById(R.id.cityLayout);
        cityBtnLayout.setOnClickListener(onclickListener);
        View goBack = view.findViewById(R.id.goBack);
        goBack.setOnClickListener(onclickListener);
        View shares = view.findViewById(R.id.share);
        shares.setOnClickListener(onclickListener);
        configBtn = (TextView) view.findViewById(R.id.configBtn);
        configBtn.setOnClickListener(onclickListener);

        // 我的提醒
        myNotiItemLayout = (LinearLayout) view.findViewById(R.id.myNotiItemLayout);
        myNotiItemLayout.setOnClickListener(onclickListener);

        // 我的预约
        myApplyItemLayout = (LinearLayout) view.findViewById(R.id.myApplyItemLayout);
        myApplyItemLayout.setOnClickListener(onclickListener);
        // Each badge is attached to its own badge layout with position 5 and text size 12;
        // setTipCount later shows or hides it.
        LinearLayout myApplyBadgeLayout = (LinearLayout) view.findViewById(R.id.myApplyBadgeLayout);
        myApplyBadgeView = new BadgeView(getActivity(), myApplyBadgeLayout);
        myApplyBadgeView.setBadgePosition(5);
        myApplyBadgeView.setTextSize(12);

        // 我的评论
        myCommentItemLayout = (LinearLayout) view.findViewById(R.id.myCommentItemLayout);
        myCommentItemLayout.setOnClickListener(onclickListener);
        LinearLayout myTalkBadgeLayout = (LinearLayout) view.findViewById(R.id.MyTalkBadgeLayout);
        myTalkBadgeView = new BadgeView(getActivity(), myTalkBadgeLayout);
        myTalkBadgeView.setBadgePosition(5);
        myTalkBadgeView.setTextSize(12);


        myCardPayItemLayout = (LinearLayout) view.findViewById(R.id.myCardPayItemLayout);
        myCardPayItemLayout.setOnClickListener(onclickListener);
        comAndPraItemLayout = (LinearLayout) view.findViewById(R.id.comAndPraItemLayout);
        comAndPraItemLayout.setOnClickListener(onclickListener);


        // 我的投诉
        LinearLayout myFeedbackBadgeLayout = (LinearLayout) view.findViewById(R.id.myFeedbackBadgeLayout);
        myFeedbackBadgeView = new BadgeView(getActivity(), myFeedbackBadgeLayout);
        myFeedbackBadgeView.setBadgePosition(5);
        myFeedbackBadgeView.setTextSize(12);

        myReleasedNoti = (LinearLayout) view.findViewById(R.id.myReleasedNoti);
        myMessage = (LinearLayout) view.findViewById(R.id.myMessage);

        // 服务中心
        serviceCenterLayout = (LinearLayout) view.findViewById(R.id.serviceCenterLayout);
        serviceCenterLayout.setOnClickListener(onclickListener);


        citySelectLayout = (LinearLayout) view.findViewById(R.id.citySelectLayout);
        citySelectLayout.setOnClickListener(onclickListener);
        cityNameNew = (TextView) view.findViewById(R.id.cityNameNew);

        // User type "0" hides the released-notification row, the message row and their two divider
        // lines. Other types get click handlers and a message badge, so for type "0"
        // myMsgBadgeView stays null.
        Login login = DataManager.self().getLoginData();
        if (login.getUser_type().equals("0")) {
            myReleasedNoti.setVisibility(View.GONE);
            lastViewLine = view.findViewById(R.id.lastViewLine);
            lastViewLine.setVisibility(View.GONE);
            myMessage.setVisibility(View.GONE);
            myMessageLine = view.findViewById(R.id.myMessageLine);
            myMessageLine.setVisibility(View.GONE);
        } else {
            myReleasedNoti.setOnClickListener(onclickListener);
            myMessage.setOnClickListener(onclickListener);
            // 我的消息
            myMessageBadgeLayout = (LinearLayout) view.findViewById(R.id.myMessageBadgeLayout);
            myMsgBadgeView = new BadgeView(getActivity(), myMessageBadgeLayout);
            myMsgBadgeView.setBadgePosition(5);
            myMsgBadgeView.setTextSize(12);
        }

        if (login != null) {
            String user_id = DataManager.self().getUserId();
            String real_name = login.getReal_name();
            String user_face = login.getUser_image();
            userNameText = (TextView) view.findViewById(R.id.userNameText);
            // The real name and user id are joined with no separator: a real name "A" with id "12"
            // shows as "A12".
            userNameText.setText(real_name + user_id);

            userFace = (CircleImageView) view.findViewById(R.id.userFace);
            userFace.setOnClickListener(onclickListener);
            // The built-in head image is set only when user_image is null or empty; otherwise the
            // view is left for the loader below.
            if (user_face == null || user_face.equals("")) {
                userFace.setImageResource(R.drawable.head3_img);
            }

        }

        // When the app-level userUapp is set, its image URL is loaded into userFace after the
        // default above, so it takes over the displayed avatar.
        if (BaseMainApp.getInstance().userUapp != null) {
            BaseApplication.imageLoader.displayImage(BaseMainApp.getInstance().userUapp.getUser_image(), userFace,
                    BaseApplication.headOptions);
        }

        // The city name is read from settings here and again by the city-change receiver.
        cityNameNew.setText(AppSettings.getCurCityName());
        downloadMap = (ImageView) view.findViewById(R.id.downloadMap);
        downloadMap.setOnClickListener(onclickListener);
        mapInfoText = (TextView) view.findViewById(R.id.mapInfoText);
        downloadText = (TextView) view.findViewById(R.id.downloadText);
        initDownloadMapView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Nothing happens when the fragment is hidden; super is called only when it becomes
        // visible.
        if (!hidden) {
            Login login = DataManager.self().getLoginData();
            if (login.getUser_type().equals("0")) {
                myReleasedNoti.setVisibility(View.GONE);
                // The divider lines are looked up in initView only when the user type was "0"
                // then, so they may still be null here.
                if (lastViewLine == null) {
                    lastViewLine = mMainView.findViewById(R.id.lastViewLine);
                }
                lastViewLine.setVisibility(View.GONE);
                myMessage.setVisibility(View.GONE);
                if (myMessageLine == null) {
                    myMessageLine = mMainView.findViewById(R.id.myMessageLine);
                }
                myMessageLine.setVisibility(View.GONE);
            } else {
                myReleasedNoti.setOnClickListener(onclickListener);
                myMessage.setOnClickListener(onclickListener);
                // 我的消息
                if (myMessageBadgeLayout == null) {
                    myMessageBadgeLayout = (LinearLayout) mMainView.findViewById(R.id.myMessageBadgeLayout);
                }
                // Each time a non-"0" user sees the tab, a new BadgeView is built on the message
                // badge layout and becomes the one setMyMsgTipCount updates.
                myMsgBadgeView = new BadgeView(getActivity(), myMessageBadgeLayout);
                myMsgBadgeView.setBadgePosition(5);
                myMsgBadgeView.setTextSize(12);
            }
            String user_id = DataManager.self().getUserId();
            String real_name = login.getReal_name();
            // The name is rebuilt from the current login so it reflects any change made while the
            // tab was hidden.
            userNameText.setText(real_name + user_id);
            super.onHiddenChanged(hidden);
        }
    }

    class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids that are not listed fall to default and do nothing.
            switch (v.getId()) {
                case R.id.goBack:
                    getActivity().finish();
                    break;
                case R.id.downloadMap:
                    onclickDownloadMap((ImageView) v);
                    break;
                case R.id.cityLayout:
                    showCityPicker();
                    break;
                case R.id.share:
                    ShowView.showShare(getActivity());
                    break;
                case R.id.configBtn:
                    // 设置页退出登录后在 onActivityResult 的 case 10 里回到启动页
                    startActivityForResult(new Intent(mainActivity, ConfigActivity.class), 10);
                    break;
                case R.id.myNotiItemLayout:
                    mainActivity.startActivity(new Intent(mainActivity, MyNotificationActivity.class));
                    break;
                case R.id.userFace:
                    // The popup layout is inflated on every tap. itemsOnClick handles the gallery
                    // or camera choice, the popup is shown at the bottom centre of the root view,
                    // and it is set as its own dismiss listener.
                    View menuView = LayoutInflater.from(mainActivity).inflate(R.layout.bus_popup_window_user_face, null);
                    userFacePopup = new UserFacePopupWindow(mainActivity, menuView, itemsOnClick);
                    userFacePopup.showAtLocation(mMainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    userFacePopup.setOnDismissListener(userFacePopup);
                    break;

                case R.id.myApplyItemLayout:
                    Intent myApplyIntent = new Intent(mainActivity, MyApplyActivity.class);
                    mainActivity.startActivity(myApplyIntent);
                    break;
                case R.id.myCommentItemLayout:
                    Intent myCommentIntent = new Intent(mainActivity, MyCommentActivity.class);
                    mainActivity.startActivity(myCommentIntent);
                    break;
                case R.id.myCardPayItemLayout:
                    Intent myCard = new Intent(mainActivity, MyCardPayRecordActivity.class);
                    mainActivity.startActivity(myCard);
                    break;
                case R.id.comAndPraItemLayout:
                    Intent myFeedbackIntent = new Intent(mainActivity, MyComplaintAndPraiseActivity.class);
                    mainActivity.startActivity(myFeedbackIntent);
                    break;
                case R.id.myReleasedNoti:
                    Intent intent = new Intent(mainActivity, MyReleasedNotiActivity.class);
                    mainActivity.startActivity(intent);
                    break;
                case R.id.myMessage: // 我的消息
                    // Opening the messages clears the row badge and lowers the launcher shortcut
                    // badge by the number of stored message-type pushes. For example, 3 stored
                    // entries give updateShotCutBadger(-3); a count of zero skips the call.
                    setMyMsgTipCount(0);
                    List<String> pushMsgList = SQLiteAppHelper.getMsgData(PushMsgHandler.MSG_TYPE.MyMsg);
                    if (pushMsgList.size() > 0) {
                        AppHelper.updateShotCutBadger(-pushMsgList.size());
                    }
                    Intent myMessageIntent = new Intent(mainActivity, MyMessageActivity.class);
                    mainActivity.startActivity(myMessageIntent);
                    break;
                case R.id.citySelectLayout:
                    Intent mIntent = new Intent(getActivity(), CityPickerActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.serviceCenterLayout:
                    Intent mIntent1 = new Intent(mainActivity, MyServiceCenterActivity.class);
                    mainActivity.startActivity(mIntent1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * init the offline map and look up the current city in it
     */
    private void initDownloadMapView() {
        // The map instance is initialised with the listener before its city list is read, so
        // progress callbacks reach MyMKOfflineMapListener. A null list leaves mCurCityMKOLRecord
        // unchanged.
        mOffline = new MKOfflineMap();
        mOffline.init(new MyMKOfflineMapListener());
        initCurCityFromBaiduMap(mOffline.getOfflineCityList());
    }

    /**
     * Returns the locally known update entry whose cityID matches. A null list or no match returns
     * null, which initMapStatus reads as not downloaded.
     */
    private MKOLUpdateElement getCityUpdateElement(int cityID) {

        ArrayList<MKOLUpdateElement> localMapList = mOffline
                .getAllUpdateInfo();
        if (localMapList == null) {
            return null;
        }
        for (MKOLUpdateElement e : localMapList) {
            if (e.cityID == cityID) {
                return e;
            }
        }
        return null;
    }

    /**
     * Depth-first search over the city tree. Records with cityType 2 are matched by name with and
     * without the "市" suffix: a setting "X" matches "X" or "X市". Any other record is searched
     * through its childCities, and the null guard covers a missing child list. The return ends
     * only the current level, so callers higher up keep scanning their remaining records.
     */
    private void initCurCityFromBaiduMap(ArrayList<MKOLSearchRecord> records) {
        if (records == null) {
            return;
        }
        String city_name = AppSettings.getCurCityName();
        String cityNameWithSuffix = city_name + "市";
        for (MKOLSearchRecord r : records) {
            if (r.cityType == 2) {
                String cname = r.cityName;
                if (cname.equals(city_name) || cname.equals(cityNameWithSuffix)) {
                    mCurCityMKOLRecord = r;
                    initMapStatus(mCurCityMKOLRecord);
                    return;
                }
                continue;
            }
            initCurCityFromBaiduMap(r.childCities);
        }
    }


    /**
     * 离线地图的下载状态
     */
    private enum OLMAP_STATUS {
        /**
         * MAP_NONE is the starting value and stays until a city record is matched; the click
         * handler ignores it.
         */
        MAP_NONE, MAP_NOT_DOWNLOAD, MAP_DOWNLOADING, MAP_PAUSE, MAP_COMPLITED, MAP_NOT_COMPLITED, MAP_UPDATE
    }

    /**
     * Drives onclickDownloadMap; it is set by initMapStatus, the click handler, the offline
     * listener and the delete dialog.
     */
    OLMAP_STATUS mMapStatus = OLMAP_STATUS.MAP_NONE;

    /**
     * init the status of the baidu downloading map bar
     */
    private void initMapStatus(MKOLSearchRecord record) {
        // The size is divided by 1024 twice: 52428800 gives 50.00 and is shown as "（name -
        // 50.00M）".
        double size = record.size;
        double sizeM = size / 1024.0 / 1024.0;
        String info = String.format("（%s - %.2fM）", record.cityName, sizeM);
        mapInfoText.setText(info);

        // The checks run in order. With no local entry the map is not downloaded, and a pending
        // update wins over progress. A ratio below 100, such as 40, shows "40%" as a partial
        // download. Otherwise the map is complete and the icon becomes the clear icon.
        MKOLUpdateElement e = getCityUpdateElement(record.cityID);
        if (e == null) {
            downloadText.setText("未下载");
            mMapStatus = OLMAP_STATUS.MAP_NOT_DOWNLOAD;
        } else if (e.update) {
            // 有新版本
            downloadText.setText("有更新");
            mMapStatus = OLMAP_STATUS.MAP_UPDATE;
        } else if (e.ratio < 100) {
            // 未下载完，继续下载
            downloadText.setText(e.ratio + "%");
            mMapStatus = OLMAP_STATUS.MAP_NOT_COMPLITED;
        } else {
            downloadText.setText("已下载");
            downloadMap.setImageResource(com.solrotra.busservice.R.drawable.bus_clear);
            mMapStatus = OLMAP_STATUS.MAP_COMPLITED;
        }
    }

    /**
     * With no matched city record nothing happens, and MAP_NONE matches no branch. Not-downloaded,
     * paused and partial maps start downloading, and an outdated map updates. Those four all move
     * to MAP_DOWNLOADING with the pause icon. An active download pauses, and a complete map asks
     * before deleting.
     */
    private void onclickDownloadMap(ImageView v) {
        if (mCurCityMKOLRecord != null) {
            int cityID = mCurCityMKOLRecord.cityID;
            if (mMapStatus == OLMAP_STATUS.MAP_NOT_DOWNLOAD) {
                //start download the map
                mOffline.start(cityID);
                mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
                v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
            } else if (mMapStatus == OLMAP_STATUS.MAP_DOWNLOADING) {
                //stop download the map
                mOffline.pause(cityID);
                mMapStatus = OLMAP_STATUS.MAP_PAUSE;
                v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_start);
            } else if (mMapStatus == OLMAP_STATUS.MAP_PAUSE) {
                //start download the map
                mOffline.start(cityID);
                mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
                v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
            } else if (mMapStatus == OLMAP_STATUS.MAP_NOT_COMPLITED) {
                mOffline.start(cityID);
                mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
                v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
            } else if (mMapStatus == OLMAP_STATUS.MAP_UPDATE) {
                mOffline.update(cityID);
                mMapStatus = OLMAP_STATUS.MAP_DOWNLOADING;
                v.setImageResource(com.solrotra.busservice.R.drawable.bus_download_pause);
            } else if (mMapStatus == OLMAP_STATUS.MAP_COMPLITED) {
                hintDeleteOLMap();
            }
        }
    }

    /**
     * Confirming removes the city's offline map and resets the bar to not-downloaded with the
     * start icon; cancelling only closes the dialog.
     */
    private void hintDeleteOLMap() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("您确认删除当前城市的离线地图吗");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOffline.remove(mCurCityMKOLRecord.cityID);
                downloadText.setText("未下载");
                downloadMap.setImageResource(com.solrotra.busservice.R.drawable.bus_download_start);
                mMapStatus = OLMAP_STATUS.MAP_NOT_DOWNLOAD;

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Opens the city picker; the new choice reaches this fragment through the ACTION_CHANGE_CITY
     * broadcast handled in registerBroadCastReceiver.
     */
    private void showCityPicker() {
        Intent intent = new Intent(getActivity(), CityPickerActivity.class);
        startActivity(intent);
    }


    class MyMKOfflineMapListener implements MKOfflineMapListener {

        @Override
        public void onGetOfflineMapState(int type, int state) {
            // For download updates, state is passed to getUpdateInfo to fetch the city's progress
            // entry. A ratio of 37 shows "37%", because "%%" prints a literal percent sign. At 100
            // or above the bar switches to the completed state. New-offline events are only
            // logged.
            switch (type) {
                case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                    MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                    // 处理下载进度更新提示
                    if (update != null) {
                        downloadText.setText(String.format("%d%%", update.ratio));

                        if (update.ratio >= 100) {
                            downloadText.setText("已下载");
                            downloadMap.setImageResource(com.solrotra.busservice.R.drawable.bus_clear);
                            mMapStatus = OLMAP_STATUS.MAP_COMPLITED;
                        }
                    }

                }
                break;
                case MKOfflineMap.TYPE_NEW_OFFLINE:
                    Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * register a broadcastReceiver to accept the city change
     */
    private void registerBroadCastReceiver() {
        // On a city change the label is refreshed and the offline map setup runs again, so the map
        // bar follows the newly selected city.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cityNameNew.setText(AppSettings.getCurCityName());
                initDownloadMapView();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * unregister the receiver
     */
    @Override
    public void onDestroy() {
        // The receiver registered in onActivityCreated is removed before the offline map is
        // destroyed and the fragment is torn down.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        mOffline.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * set my talk tip comment number
     *
     * @param count
     */
    public void setTalkReplyTipCount(int count) {
        // The public badge setters all route through setTipCount, so they share its hide and "+"
        // rules.
        setTipCount(myTalkBadgeView, count);
    }

    /**
     * set myfeedback tip feedback number
     *
     * @param count
     */
    public void setFeedbackTipCount(int count) {
        setTipCount(myFeedbackBadgeView, count);
    }

    /**
     * set my message tip count
     *
     * @param count
     */
    public void setMyMsgTipCount(int count) {
        // The message badge exists only for users whose type was not "0", so the null check skips
        // the update otherwise.
        if (myMsgBadgeView != null) {
            setTipCount(myMsgBadgeView, count);
        }
    }

    /**
     * 设置我的预约中未读的申请数目
     *
     * @param count
     */
    public void setMyApplyReplyTipCount(int count) {
        setTipCount(myApplyBadgeView, count);
    }

    /**
     * Zero or a negative count hides the badge. Counts from 1 to 99 show as is, and above 99 a "+"
     * is appended to the real number: 99 shows "99" and 150 shows "150+".
     */
    private void setTipCount(BadgeView badgeView, int count) {
        if (count <= 0) {
            badgeView.hide();
        } else {
            String text = "" + count;
            if (count > 99) {
                text += "+";
            }
            badgeView.setText(text);
            badgeView.show();
        }
    }


    // -------------------- PopWindows implement User Face select photo

    private UserFacePopupWindow userFacePopup;
    /**
     * Closes the popup and rebuilds both file paths, then recreates each file empty by deleting
     * any old copy and creating a new one. An IOException is only logged. Both choices set
     * imageUri and imageCropedUri and start with request code 3; any other id leaves the files
     * created and starts nothing.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            userFacePopup.dismiss();
            // recreate the empty image files on the sd card
            imgName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;

            imgCropedName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileCropedName;

            File outputImage = new File(imgName);
            try {
                if (outputImage.exists()) {
                    outputImage.delete();
                }
                outputImage.createNewFile();
            } catch (IOException e) {
                LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
            }

            File outputCropedImage = new File(imgCropedName);
            try {
                if (outputCropedImage.exists()) {
                    outputCropedImage.delete();
                }
                outputCropedImage.createNewFile();
            } catch (IOException e) {
                LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
            }

            switch (v.getId()) {
                case R.id.userFaceGallery:
                    imageUri = Uri.fromFile(outputImage);
                    imageCropedUri = Uri.fromFile(outputCropedImage);
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_PICK, null);
                    openAlbumIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The gallery intent also carries EXTRA_OUTPUT, but onActivityResult uses
                    // data.getData() first when the picker returns one.
                    openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openAlbumIntent, 3);
                    break;
                case R.id.userFaceCamera:
                    imageUri = Uri.fromFile(outputImage);
                    imageCropedUri = Uri.fromFile(outputCropedImage);
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The capture uses request code 3, the same as the gallery pick.
                    // onActivityResult tells them apart only by whether a result intent with data came back.
                    startActivityForResult(openCameraIntent, 3);
                    break;
                default:
                    break;
            }

        }

    };
}
