/*
 * An empty public class with no fields or methods.
 */
package com.solrotra.busservice.thirdparty.umeng.message;

public class MyPushIntentService
{}
