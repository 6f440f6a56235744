/*
 * Checks a server-supplied UpgradeInfo against the installed version code, shows a forced or
 * optional update dialog, downloads the APK into the upgrade directory with a progress dialog, and
 * hands the file to the system package installer. A single shared instance keeps the context,
 * version info, dialog views and download helper in fields, so checkUpgrade or upgrade must set
 * mContext and mVersionInfo before any dialog or download runs. Control goes from the dialog
 * buttons to showDownload, then from DownloadFileHelper callbacks into handleProgressChanged and
 * handleStatusChanged, and finally to installApk, which starts the installer and ends the app's
 * process.
 */
package com.solrotra.busservice.base.upgrade;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.R;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.helper.DownloadFileHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.model.server_model.app_init_data.UpgradeInfo;

import java.io.File;

/**
 *  升级服务管理类
 *
 */
public class UpgradeManager {
    /**
     * Created on the first call to self() and reused afterwards, so every field below is shared by
     * all callers.
     */
    private static UpgradeManager instance;
    /**
     * The update being offered, replaced on each checkUpgrade and on upgrade when a download is
     * needed, and read by the dialogs and download callbacks.
     */
    UpgradeInfo mVersionInfo;
    /**
     * The forced or notice dialog now shown; either show method dismisses the previous one first,
     * so only one hint dialog is open at a time.
     */
    Dialog mUpdateHintDialog;
    private Context mContext;
    /**
     * Target file of the current download, set in showDownload and used when progress reaches 100
     * or when the dialog button asks to install.
     */
    private String mApkPathName = "";
    private CustomDialog mDownloadDialog;
    private Button mUpgradeBtn;
    private ProgressBar mProgressBar;
    private LinearLayout mUpgradeLayout;
    private DownloadFileHelper mDownHelper;
    /**
     * True after a download ends in error, pause or cancel, which makes the dialog button restart
     * the download instead of installing.
     */
    private boolean mIsRedownload = false;
    private TextView mProgressText;
    private TextView mTitle;

    private UpgradeManager(){

    }

    private Application getApp(){
        return BaseApplication.app;
    }

    public static UpgradeManager self(){
        if(instance == null)
            instance = new UpgradeManager();
        return instance;
    }

    /**
     * Does nothing unless update_now, download_url and the server version code are all non-empty
     * and the server code differs from the installed one. With update_now "1" the forced dialog
     * appears on any difference. With "0" the notice appears only when the server code parses to a
     * larger int. Example: installed 11 with server "12" and "0" shows the notice, server "11"
     * returns early, and server "x" throws NumberFormatException, which is logged and reported.
     * Any other update_now value shows nothing.
     */
    public void checkUpgrade(Context context, UpgradeInfo info){
        mContext = context;
        mVersionInfo = info;
        String update_now = info.getUpdate_now();
        String download_url = info.getDownload_url();
        if( !TextUtils.isEmpty(update_now) && !TextUtils.isEmpty(download_url)){
            int versionCode = AppHelper.getVersionCode();
            String versionCodeStr = mVersionInfo.getVersion_code();
            if(TextUtils.isEmpty(versionCodeStr) || versionCodeStr.equals(""+versionCode))
                return;
            if(update_now.equals("1")){//立即更新
                showUpdateNowDialog();
            }else if(update_now.equals("0")){//提示更新
                try {
                    int updateVersionCode = Integer.valueOf(versionCodeStr);
                    if (updateVersionCode > versionCode) {
                        showNoticeDialog();
                    }
                }catch (Exception e){
                    LogUtil.logAndReport(UpgradeManager.class.getName(), e);
                }
            }
        }
    }

    /**
     * Only checks that a file exists at the path derived from the version name; whether it is this
     * app's package is checked separately by callers through AppHelper.isThisAppApk.
     */
    public boolean isDownloadedApk(UpgradeInfo info){
        String path_name = getApkPathName(info);
        File file = new File(path_name);
        return file.exists();
    }

    /**
     * Installs at once when an APK for this version already exists and passes isThisAppApk;
     * otherwise stores the context and info so showDownload can use them. In the install branch
     * the stored context is not updated, so installApk uses whatever context an earlier call left.
     */
    public void upgrade(Context context,UpgradeInfo info){
        String apk_path = getApkPathName(info);
        if(isDownloadedApk(info) && AppHelper.isThisAppApk(apk_path)) {
            installApk(apk_path);
        }else{
            mContext = context;
            mVersionInfo = info;
            showDownload();
        }
    }

    /**
     * Forced-update dialog: not cancelable, and its negative button exits the process, so the user
     * can only install, download or quit. The positive label reads install when a valid APK is
     * already present and download otherwise.
     */
    private synchronized void showUpdateNowDialog(){
        if(mUpdateHintDialog != null){
            mUpdateHintDialog.dismiss();
            mUpdateHintDialog = null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        String msg = mContext.getResources().getString(R.string.soft_update_to_new_version_info);
        msg += "\n\n"+mVersionInfo.getUpdate_log_title();
        msg += "\n"+mVersionInfo.getUpdate_log();
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(msg);
        builder.setMessageAlignment(Gravity.LEFT);

        int down_install_id = R.string.soft_update_download;
        String apk_path = getApkPathName(mVersionInfo);
        if(isDownloadedApk(mVersionInfo) && AppHelper.isThisAppApk(apk_path)){
            down_install_id = R.string.soft_update_install;
        }

        String down_install = mContext.getResources().getString(down_install_id);
        builder.setPositiveButton(down_install,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rechecked at click time because the file may have been downloaded or
                        // deleted since the dialog was built.
                        String apk_path = getApkPathName(mVersionInfo);
                        if (isDownloadedApk(mVersionInfo) && AppHelper.isThisAppApk(apk_path)) {
                            String path_name = getApkPathName(mVersionInfo);
                            installApk(path_name);
                        } else {
                            showDownload();
                            dialog.dismiss();
                        }
                    }
                });
        builder.setNegativeButton(R.string.soft_update_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doExit();
                    }
                });
        mUpdateHintDialog = builder.create();
        mUpdateHintDialog.setCancelable(false);
        mUpdateHintDialog.show();
    }

    /**
     * Ends the JVM with status 0; reached when the user declines a forced update.
     */
    private void doExit(){
        System.exit(0);
    }

    /**
     * Optional-update dialog built like the forced one, but its negative button only dismisses it
     * and the app keeps running.
     */
    private synchronized void showNoticeDialog(){
        if(mUpdateHintDialog != null){
            mUpdateHintDialog.dismiss();
            mUpdateHintDialog = null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        String msg = mContext.getResources().getString(R.string.soft_update_info);
        msg += "\n\n"+mVersionInfo.getUpdate_log_title();
        msg += "\n"+mVersionInfo.getUpdate_log();
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(msg);
        builder.setMessageAlignment(Gravity.LEFT);

        int down_install_id = R.string.soft_update_download;
        String apk_path = getApkPathName(mVersionInfo);
        if(isDownloadedApk(mVersionInfo) && AppHelper.isThisAppApk(apk_path)){
            down_install_id = R.string.soft_update_install;
        }

        String down_install = mContext.getResources().getString(down_install_id);
        builder.setPositiveButton(down_install,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String apk_path = getApkPathName(mVersionInfo);
                        if (isDownloadedApk(mVersionInfo) && AppHelper.isThisAppApk(apk_path)) {
                            String path_name = getApkPathName(mVersionInfo);
                            installApk(path_name);
                        } else {
                            showDownload();
                            dialog.dismiss();
                        }
                    }
                });
        builder.setNegativeButton(R.string.soft_update_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mUpdateHintDialog = builder.create();
        mUpdateHintDialog.setCancelable(false);
        mUpdateHintDialog.show();
    }

    /**
     * Builds the upgrade directory plus the version name with ".apk"; getName keeps only the last
     * path segment, so version name "2.1" gives "2.1.apk" and "a/2.1" also gives "2.1.apk".
     */
    private String getApkPathName(UpgradeInfo info){
        String file_name = new File(info.getVersion_name() + ".apk").getName();
        String path_name = AppHelper.getUpgradeDir() + "/" + file_name;
        return path_name;
    }
    /**
     * 显示软件下载对话框
     */
    private void showDownload() {
        // Resets the retry flag and inflates fresh views on each call, so a redownload replaces
        // the view fields with the new dialog's widgets.
        mIsRedownload = false;
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(com.solrolor.eservice.R.layout.bus_upgrade_progress,null);
        mProgressBar = (ProgressBar) v.findViewById(com.solrolor.eservice.R.id.progressBar);
        mTitle = (TextView)v.findViewById(com.solrolor.eservice.R.id.title);
        mProgressText = (TextView)v.findViewById(com.solrolor.eservice.R.id.progressText);
        mUpgradeLayout = (LinearLayout)v.findViewById(com.solrolor.eservice.R.id.upgradeLayout);
        mUpgradeBtn = (Button)v.findViewById(com.solrolor.eservice.R.id.upgradeBtn);
        mUpgradeBtn.setOnClickListener(new MyOnclickListener());
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mProgressText.setText("0%");
        String textDownloading = mContext.getResources().getString(R.string.soft_downloading);
        mTitle.setText(textDownloading);
        builder.setContentView(v);
        mDownloadDialog = builder.create();
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        String apk_url = mVersionInfo.getDownload_url();
        mApkPathName = getApkPathName(mVersionInfo);
        File file = new File(mApkPathName);
        // Removes any earlier file for this version so the download writes into an empty target.
        if(file.exists())
            file.delete();
        //发起下载消息 最新版APP
        mDownHelper = new DownloadFileHelper(apk_url, mApkPathName);
        // Both listeners route into this class, which then updates the view fields set above;
        // those must exist before start is called.
        mDownHelper.setOnProgressChangeListener(new DownloadFileHelper.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
                handleProgressChanged(progress);
            }
        });
        mDownHelper.setOnStatusChangeListener(new DownloadFileHelper.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(DownloadFileHelper.STATUS status) {
                handleStatusChanged(status);
            }
        });
        mDownHelper.start();
    }

    /**
     * Mirrors the percentage on the bar and label; at exactly 100 it reveals the button area and
     * installs at once, without waiting for the COMPLETE status.
     */
    private void handleProgressChanged(int progress){
        Log.v(this.getClass().getName(),"progress:" + progress);
        mProgressBar.setProgress(progress);
        mProgressText.setText(progress + "%");
        if(progress == 100) {
            mUpgradeLayout.setVisibility(View.VISIBLE);
            installApk(mApkPathName);
        }
    }

    /**
     * Error, pause and cancel delete the partial file and turn the button into a redownload
     * action; COMPLETE turns it into install. Any other status leaves the dialog unchanged.
     */
    private void handleStatusChanged(DownloadFileHelper.STATUS status){
        if(status == DownloadFileHelper.STATUS.ERROR
                || status == DownloadFileHelper.STATUS.PAUSED
                || status == DownloadFileHelper.STATUS.CANCELLED){
            String path_name = getApkPathName(mVersionInfo);
            File file = new File(path_name);
            if(file.exists())
                file.delete();
            String text = mContext.getResources().getString(R.string.soft_update_redownload);
            String textDownFailed = mContext.getResources().getString(R.string.soft_download_failed);
            mUpgradeBtn.setText(text);
            mTitle.setText(textDownFailed);
            mUpgradeLayout.setVisibility(View.VISIBLE);
            mIsRedownload = true;
        }else if(status == DownloadFileHelper.STATUS.COMPLETE){
            String text = mContext.getResources().getString(R.string.soft_update_install);
            mUpgradeBtn.setText(text);
            mIsRedownload = false;
        }
    }

    /**
     * 安装APK内容
     */
    private void installApk(String path_name) {
        // Opens the APK through a file Uri with the package-archive MIME type; NEW_TASK is set
        // because starting an activity from a non-activity context requires it. The app's own
        // process is killed right after the installer is started.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path_name)),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Handles the single button in the download dialog; any id other than upgradeBtn is ignored.
     */
    class MyOnclickListener implements android.view.View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case com.solrolor.eservice.R.id.upgradeBtn:
                    onClickUpgrade();
                    break;
            }
        }

        /**
         * Restarts the download after a failure, otherwise installs the file just downloaded.
         */
        private void onClickUpgrade(){
            if(mIsRedownload){
                showDownload();
            }else{
                installApk(mApkPathName);
            }
        }
    }
}
