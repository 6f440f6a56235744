/*
 * Event object that carries an int code, an int type and a message; the code and type have setters
 * but the message is fixed once constructed.
 */
package com.solrolor.eservice.common.eventbus;

public class MyBusEvent {

	private String mMsg;
	private int mCode;

	private int mType;

	/**
	 * The arguments go in the order code, type, message, so swapping the two ints still compiles
	 * without error.
	 */
	public MyBusEvent(int mCode, int type, String mMsg) {
		this.mCode = mCode;
		this.mType = type;
		this.mMsg = mMsg;
	}

    public String getMsg() {
    	return mMsg;
    }
	
    public int getCode() {
    	return mCode;
    }

	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}
}
