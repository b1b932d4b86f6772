package com.brivetor.android.sdk.model;

/**
 * Receives a gateway call's outcome on the Looper of the thread that made the call: onStart, then
 * onSuccess or onError, then onFinish.
 */
public interface BrivetorResponseHandler {

    void onStart();

    /**
     * response is the object the call passed in, already read; cast it to that call's type.
     */
    void onSuccess(BrivetorResponse response);

    /** errorCode is the gateway's code, or the HTTP status (0 when no answer came). */
    void onError(int errorCode, String errorMsg, Throwable throwable);

    void onFinish();
}
