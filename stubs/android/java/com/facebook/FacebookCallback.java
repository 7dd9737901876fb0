// Stand-in for the Facebook SDK: FacebookCallback (Facebook login needs the Facebook app or its web login; not available here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
