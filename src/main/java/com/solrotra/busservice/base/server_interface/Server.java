/*
 * Sends POST requests with string parameters through one shared Volley queue and turns each
 * outcome into a single JSON object that the caller reads back through getters. post stores the
 * caller's callback, builds the request with this instance's success and error listeners, and
 * enqueues it. The listeners either keep the server's JSON with LS set to true, or build a
 * replacement JSON holding S, LS, M and C. A response with a non-null E key is instead broadcast
 * as an app-wide fatal error, and the callback is not called. The callback is given this Server,
 * so it reads results through getSucc, getMessage, getCode or getResponse.
 */
package com.solrotra.busservice.base.server_interface;

import android.app.Application;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Server implements IServer {
    /**
     * Replaced on every post, so responses reach the callback of the most recent post made on this
     * instance.
     */
    private OnServerCallback mCallback = null;
    private static RequestQueue mQueue;
    /**
     * Latest outcome read by the getters: either the server body plus LS, or an error object built
     * locally. It is null until a response or error arrives, so the getters then return false or
     * an empty string.
     */
    JSONObject mJSONObject;
    private Object mTag;
    /**
     * Code stored in C when the Volley error carries no network response at all.
     */
    public static final String C_ERROR_NETWORK = "-2";
    /**
     * Message for that case asks the user to check network settings; M_ERROR_SERVER asks them to
     * try later and covers HTTP errors and fatal broadcasts that have no M.
     */
    public static final String M_ERROR_NETWORK = "网络请求失败，请您检查网络设置";
    public static final String M_ERROR_SERVER = "与服务器通信失败，请您稍后再试";

    /**
     * Created on the first call with the application context and kept in a static field, so every
     * Server instance shares one queue.
     */
    public static RequestQueue getVoQueue() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(BaseApplication.app);
        }
        return mQueue;
    }

    @Override
    public void post(String url, Map<String, String> param, OnServerCallback callback) {
        int timeoutMs = 5000;
        post(url, param, callback, timeoutMs);
    }

    @Override
    public void post(String url, Map<String, String> param, OnServerCallback callback, int timeoutMs) {

        mCallback = callback;
        // Null url and params become empty values so that the request can still be built.
        if (url == null) {
            url = "";
        }
        if (param == null) {
            param = new HashMap<String, String>();
        }

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, param, createRequestSuccessListener(), createRequestErrorListener());

        // The policy is built and applied to the request
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                timeoutMs,
                1, // maxNumRetries
                1f // backoffMultiplier
        );
        // The request carries this policy, so timeoutMs sets its timeout.
        jsObjRequest.setRetryPolicy(policy);
        // Enqueuing runs the request asynchronously. With one retry and backoff multiplier 1, a
        // 5000 ms call gets 5000 ms, then 10000 ms, before the error listener fires.
        getVoQueue().add(jsObjRequest);
    }


    @Override
    public void cancel() {

    }



    public Response.Listener createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
        };
    }

    public Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorResponse(error);
            }
        };
    }

    private Application getApp(){
        return BaseApplication.app;
    }
    private void handleResponse(JSONObject response) {
        try {
            // isNull is true for both a missing key and JSON null, so any other E value, even
            // false or an empty string, takes the fatal path.
            if(!response.isNull("E")){
                LogUtil.logAndReport("Fatal error:"+response.toString());
                // The message travels as extra M. mJSONObject is not updated on this path, so the
                // getters keep reporting the previous result.
                String action = "android.busservice.solrotra.com.action.ACTION_APP_FATAL_ERROR";
                Intent intent = new Intent(action);
                // A missing "M" gives null, so the default server error message is sent.
                String message = response.optString("M", null);
                if(message == null){
                    message = M_ERROR_SERVER;
                }
                intent.putExtra("M",message);
                getApp().sendBroadcast(intent);
            }else {
                mJSONObject = response;
                // LS marks that a reply arrived and was parsed; S still comes from the server
                // body, so getSucc needs both.
                mJSONObject.put("LS", true);
                if (mCallback != null) {
                    mCallback.onReturn(this, mJSONObject);
                }
            }
        } catch (Exception e) {
            // The try also wraps the callback, so an exception thrown inside onReturn is logged
            // and reported here rather than propagated.
            LogUtil.logAndReport(this.getClass().getName(), e);
        }
    }

    private void handleErrorResponse(VolleyError error) {
        try {
            LogUtil.logAndReport(this.getClass().getName(), error.toString());

            mJSONObject = new JSONObject();
            mJSONObject.put("S", false);
            // Example: an error without a response gives {S:false, LS:false, C:"-2"}. An HTTP 404
            // gives {S:false, LS:true, C:"404"}, so getLocalSucc is true and getSucc is false.
            if (error.networkResponse == null) {
                mJSONObject.put("LS", false);
                mJSONObject.put("M", M_ERROR_NETWORK);
                mJSONObject.put("C", C_ERROR_NETWORK);
            } else {
                int statusCode = error.networkResponse.statusCode;
                mJSONObject.put("LS", true);
                mJSONObject.put("M", M_ERROR_SERVER);
                mJSONObject.put("C", statusCode + "");
            }
            if (mCallback != null) {
                mCallback.onReturn(this, mJSONObject);
            }

        } catch (Exception e) {
            LogUtil.logAndReport(this.getClass().getName(), e);
        }
    }

    @Override
    public boolean getSucc() {
        // True only if both flags are true. A network failure fails on LS, and a server body
        // lacking S fails on S.
        return getLocalSucc() && getServerSucc();
    }

    @Override
    public boolean getLocalSucc() {
        boolean ret = false;
        try {
            if (mJSONObject != null && !mJSONObject.isNull("LS")) {
                ret = mJSONObject.getBoolean("LS");
            }
        } catch (Exception e) {
            LogUtil.logAndReport(this.getClass().getName(), e);
        }
        return ret;
    }

    @Override
    public boolean getServerSucc() {
        boolean ret = false;
        try {
            if (mJSONObject != null && !mJSONObject.isNull("S")) {
                ret = mJSONObject.getBoolean("S");
            }
        } catch (Exception e) {
            LogUtil.logAndReport(this.getClass().getName(), e);
        }
        return ret;
    }

    @Override
    public String getMessage() {
        String ret = "";
        try {
            if (mJSONObject != null && !mJSONObject.isNull("M")) {
                ret = mJSONObject.getString("M");
            }
        } catch (Exception e) {
            LogUtil.logAndReport(this.getClass().getName(), e);
        }
        return ret;
    }

    @Override
    public String getCode() {
        String ret = "";
        try {
            if (mJSONObject != null && !mJSONObject.isNull("C")) {
                ret = mJSONObject.getString("C");
            }
        } catch (Exception e) {
            LogUtil.logAndReport(this.getClass().getName(), e);
        }
        return ret;
    }

    @Override
    public JSONObject getResponse() {
        // Returns the stored object itself, including the added LS key, or null before any result.
        return mJSONObject;
    }

    @Override
    public void setTag(Object t) {
        mTag = t;
    }

    @Override
    public Object getTag() {
        return mTag;
    }
}
