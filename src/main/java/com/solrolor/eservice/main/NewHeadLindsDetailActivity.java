/*
 * Shows one activity article. onCreate sets up the WebView, then initView reads the "id" extra and
 * posts it to the csActive detail path. UserInfoTask fills the title texts from the reply and
 * loads the returned HTML into the WebView. The id field is written by initView and read by
 * httpPost, so the extra has to be read before the request is made.
 */
package com.solrolor.eservice.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.WebViewInitTool;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHeadLindsDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBackimg;
    private TextView tvTitle;

    private TextView tvNewTitle;
    private TextView tvNextTitle;
    private TextView tvNewTime;
    private WebView bodyHtml;

    private String id;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMainApp.getInstance().addActivity(this);
        setContentView(R.layout.layout_hop_headlinds_datail);
        /*获取布局View*/
        bodyHtml=(WebView)findViewById(R.id.wv_text);
        // The WebView is configured before initView runs, so it is ready before the request whose
        // callback loads HTML into it.
        WebViewInitTool.init(this, bodyHtml);
        initView();
    }

    private void initView() {
        ivBackimg=(ImageView)findViewById(R.id.title_left_back);
        tvTitle=(TextView)findViewById(R.id.title_content_text);
        tvNewTitle=(TextView)findViewById(R.id.tvNewTitle);
        tvNextTitle=(TextView)findViewById(R.id.tvNextTitle);
        tvNewTime=(TextView)findViewById(R.id.tvNewTime);

        Intent intent=getIntent();
        id=intent.getStringExtra("id");

        ivBackimg.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivBackimg.setOnClickListener(this);

        httpPost(1, getString(R.string.loading_tip));

    }

    /**
     * With flag 1 the id is wrapped as {"id": id} under the single form field "param" and sent to
     * the detail path. Any other flag posts empty params to an empty relative URL.
     */
    private void httpPost(int flag,String msg){
        RequestParams params=new RequestParams();
        JSONObject object=new JSONObject();
        String relativeUrl = "";
        try {
            if (flag == 1) {
                object.put("id", id);
                params.put("param", object);
                relativeUrl = "common/1234/csActive/detail";
            }
            ConnectUtil.postRequest(this, relativeUrl, params, new UserInfoTask(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Receives the detail reply on the activity's behalf and writes straight into the outer views.
     */
    public class UserInfoTask extends AsyncCallBack {

        public UserInfoTask(Context context) {
            super(context);
        }

        @Override
        public String getLoadingMsg() {
            return "正在加载...";
        }

        /**
         * 联网获取数据并解析处理
         */
        @Override
        protected void resultCallBack(JSONObject result) {
            try {
                // The record sits two levels down, at data.data. A missing key throws and is
                // caught below, so texts set before the failing key keep their new values and the
                // HTML is not loaded.
                JSONObject object=result.getJSONObject("data").getJSONObject("data");
                // The long title goes both to the header bar and to the article heading, and the
                // short title goes to the second line.
                tvTitle.setText(object.getString("activeLongTitle"));
                tvNewTitle.setText(object.getString("activeLongTitle"));
                tvNextTitle.setText(object.getString("activeTitle"));
                tvNewTime.setText(object.getString("activeTime"));

                String htmlContent = (String) object.getString("activeContent");
                // The content is passed through getHtmlData and then loaded as UTF-8 text/html,
                // with null for both the base URL and the history URL.
                bodyHtml.loadDataWithBaseURL(null, com.solrolor.eservice.utils.WebViewInitTool.getHtmlData(htmlContent), "text/html", "utf-8", null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
