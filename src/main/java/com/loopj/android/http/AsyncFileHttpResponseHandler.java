/*
 * Routes handler messages for responses saved to a file by their what code: 0 goes to
 * handleSuccessMessage, 1 to handleFailureMessage and 4 to handleSuccessProgressMessage, each
 * unpacking an Object[] payload, while other codes go to the superclass. cancelRequest stops work
 * in order: first the future, then the AsyncHttpRequest, and then it sends a cancel message.
 */
package com.loopj.android.http;

import android.os.Message;

import cn.com.talletia.android.common.log.Log;

import java.io.File;
import java.util.concurrent.Future;

public class AsyncFileHttpResponseHandler extends FileHttpResponseHandler {
    /** cls name. */
    private static final String TAG = AsyncFileHttpResponseHandler.class.getSimpleName();

    /**
     * @param filePath
     *            Target file to save response contents to
     */
    public AsyncFileHttpResponseHandler(final String filePath) {
        super(filePath);
    }

    @Override
    protected void handleMessage(final Message msg) {
        try {
            Object[] response;
            switch (msg.what) {
            case 0:
                response = (Object[]) msg.obj;
                handleSuccessMessage(((Integer) response[0]).intValue(),
                    (File) response[1]);
                break;
            case 1:
                response = (Object[]) msg.obj;
                // If slot 1 of a failure payload is not a File, a File for mFilePath is passed
                // instead, so the failure callback always receives a file.
                if (!(response[1] instanceof File)) {
                    final File file = new File(mFilePath);
                    handleFailureMessage((Throwable) response[0], file);
                } else {
                    handleFailureMessage((Throwable) response[0],
                            (File) response[1]);
                }
                
                break;
            case 4:
            	response = (Object[]) msg.obj;
                handleSuccessProgressMessage(((Integer) response[0]).intValue(),
                        (File) response[1],
                        ((Integer)response[2]).intValue());
            	break;
            default:
                super.handleMessage(msg);
                break;
            }
        } catch (final Exception e) {
            // A payload with the wrong types or too few slots throws inside the switch; it is
            // logged and dropped instead of propagating out of handleMessage.
            Log.w(TAG, "handleMessage error", e);
        }
    }
    
    public void cancelRequest() {
    	Log.v("AsyncHttpResponseHandler", "cancelRequest start...");
    	
    	Future<?> requestFuture = this.getRequestFuture();
    	if (requestFuture != null) {
    		Log.i("AsyncHttpResponseHandler", "cancelRequest cancel requestFuture...");
    		// cancel(true) also interrupts the worker thread if the task is already running.
    		requestFuture.cancel(true);
    	}
    	
    	Log.v("AsyncHttpResponseHandler", "cancelRequest cancel asyncHttpRequest...");
		AsyncHttpRequest objAsyncHttpRequest = this.getAsyncHttpRequest();
		
		objAsyncHttpRequest.cancelRequest();
		
		Log.v("AsyncHttpResponseHandler", "cancelRequest sendCancelMessage ...");
        sendCancelMessage();
    	
		Log.v("AsyncHttpResponseHandler", "cancelRequest end...");
    }
}
