/*
 * Describes a bus-server client that posts form parameters and calls back once a reply or a
 * failure arrives, after which the caller reads the outcome, message, code and response from the
 * same object.
 */
package com.solrotra.busservice.base.server_interface;

import java.util.Map;

import org.json.JSONObject;

/**
 * 与公交服务器通信的接口：提交一个表单请求，回调时读取结果。
 */
public interface IServer {

    /**
     * 请求返回（成功或失败）时回调
     */
    interface OnServerCallback {
        /**
         * The client object is passed back, so one callback can serve several requests and tell
         * them apart by getTag.
         */
        void onReturn(IServer server, JSONObject jsRespone);
    }

    void post(String url, Map<String, String> param, OnServerCallback callback);

    /**
     * Same as post, with a timeout in milliseconds.
     */
    void post(String url, Map<String, String> param, OnServerCallback callback, int timeoutMs);

    void cancel();

    boolean getSucc();

    boolean getLocalSucc();

    boolean getServerSucc();

    String getMessage();

    String getCode();

    JSONObject getResponse();

    /**
     * An arbitrary caller object stored on the client and read back with getTag.
     */
    void setTag(Object t);

    Object getTag();
}
