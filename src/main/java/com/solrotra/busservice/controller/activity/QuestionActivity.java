package com.solrotra.busservice.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.crash_handler.CrashHandler;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.UIUtil;

import org.json.JSONObject;

/**
 * Lets the user send a text fault report, with the app's version name and code and, when a log
 * switch is on, the last crash content. The logSwitch field and the persisted AppSettings log flag
 * are kept in step: initView reads the flag, and onClickSwitch flips the field, redraws the switch
 * icon and writes the flag back. onClickUpload checks for empty text, hides the keyboard and posts
 * the report; success thanks the user and closes the screen, while failure shows the server's
 * message and leaves the text in place for another try.
 */
public class QuestionActivity extends BaseActivity {

    private EditText questionText;
    /**
     * Mirrors AppSettings.getLogOn(); initView loads it and onClickSwitch keeps both in step.
     */
    private boolean logSwitch = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bus_activity_question);
        initView();
    }

    private void initView() {
        MyOnclickListener myOnclickListener = new MyOnclickListener();
        View goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(myOnclickListener);

        View upload = findViewById(R.id.upload);
        upload.setOnClickListener(myOnclickListener);

        questionText = (EditText)findViewById(R.id.questionText);

        View logSwitchImageView = findViewById(R.id.switchImageView);
        logSwitchImageView.setOnClickListener(myOnclickListener);
        logSwitch = AppSettings.getLogOn();
        // Draws the switch to match the stored flag before any tap.
        changeSwitch((ImageView)logSwitchImageView, logSwitch);
    }

    private void changeSwitch(ImageView v, boolean is_on){
        if (is_on){
            // The switch drawables come from the com.solrotra.busservice R class, not the
            // com.solrolor.eservice R imported above.
            v.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_switch_focused);
        }else{
            v.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_switch_normal);
        }
    }

    @Override
    public void onDestroy(){
        // Hides the keyboard before super.onDestroy, while the EditText is still attached.
        hideSoftInput();
        super.onDestroy();
    }

    private void hideSoftInput(){
        UIUtil.hideSoftInput(questionText);
    }

    private void onClickSwitch(ImageView v){
        logSwitch = !logSwitch;
        changeSwitch(v, logSwitch);

        // Saving right away means the choice holds across screens and sessions, and onClickUpload
        // reads it back.
        AppSettings.setLogOn(logSwitch);
    }

    private void onClickUpload(){
        String content = questionText.getText().toString();
        // Only exactly "" is rejected, so text made only of spaces is still sent.
        if (content.equals("")){
            UIUtil.showToastShort("请输入故障信息");
        }else{
            hideSoftInput();
            String version_name = AppHelper.getVersionName();
            // Concatenating with "" turns the numeric version code into a string for the request.
            String version_code = "" + AppHelper.getVersionCode();
            String log = "";
            // Reads the stored flag, which onClickSwitch keeps equal to logSwitch.
            boolean log_on = AppSettings.getLogOn();
            if (log_on){
                // When logging is off, log stays "" and the report carries no crash content.
                log = CrashHandler.getInstance().getLastCrashContent();
            }
            InterfaceFunc.postProblems(version_name, version_code, content, log, new IServer.OnServerCallback() {
                @Override
                public void onReturn(IServer server, JSONObject jsRespone) {
                    if (server.getSucc()){
                        UIUtil.showToastShort("感谢您的反馈");
                        finish();
                    }else{
                        // The activity stays open so the user can resend.
                        UIUtil.showToastShort(server.getMessage());
                    }
                }
            });
        }
    }

    class MyOnclickListener implements View.OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goBack:
                    finish();
                    break;
                case R.id.upload:
                    onClickUpload();
                    break;
                case R.id.switchImageView:
                    onClickSwitch((ImageView)v);
                    break;
                default:
                    break;
            }
        }
    }
}
