package com.galvozo.tahiti.bean;

/**
 * One state of the core service, with the error code and message of the last stop.
 */
public class CoreServiceState {
    private final int mState;
    private final int mErrorCode;
    private final String mErrorMsg;

    public CoreServiceState(int state, int errorCode, String errorMsg) {
        mState = state;
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getState() {
        return mState;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
