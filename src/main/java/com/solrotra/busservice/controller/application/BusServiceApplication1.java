/*
 * Application subclass that, on process start, publishes itself through the static app field and
 * then initialises, in order, the crash handler, the Baidu map SDK and the JPush push service with
 * debug mode on.
 */
package com.solrotra.busservice.controller.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.solrotra.busservice.base.crash_handler.CrashHandler;

public class BusServiceApplication1 extends Application {

    public static BusServiceApplication1 app;

    @Override
    public void onCreate() {
        super.onCreate();
        // app is assigned before initApp, so code reached during initialisation can already use
        // it.
        app = this;
        initApp();
    }

    private void initApp() {
        CrashHandler.getInstance().init(this);
        initBaiduMap();
        initUMeng();
        initJpush();
    }

    private void initBaiduMap() {
        SDKInitializer.initialize(this);
    }

    private void initUMeng() {
    }

    private void initJpush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
