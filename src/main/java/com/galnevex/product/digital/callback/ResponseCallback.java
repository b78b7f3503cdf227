/*
 * onStart comes before any outcome; onSuccess carries the result text, and onFail carries a
 * message.
 */
package com.galnevex.product.digital.callback;

/**
 * What a caller of ApiRequester hears of its request.
 */
public interface ResponseCallback {
    void onStart();

    void onSuccess(String result);

    void onFail(String msg);
}
