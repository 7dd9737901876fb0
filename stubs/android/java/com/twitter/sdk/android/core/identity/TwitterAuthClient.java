// Stand-in for Twitter Kit (twitter-core): TwitterAuthClient (Twitter sign-in needs Twitter's app or web login; not
// served here). A sign-in service: authorize signs nobody in (the callback's failure) unless a test has set the account
// with setSignedInAccountForTest; then success gets a TwitterSession with that user id and name. The answer comes on the
// main looper, straight to the callback (no activity result).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    private static Long signedInUserId;
    private static String signedInUserName;

    /** Test hook: the Twitter account the next authorize returns; a null id signs nobody in again. */
    public static void setSignedInAccountForTest(Long userId, String userName) {
        signedInUserId = userId;
        signedInUserName = userName;
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final Long userId = signedInUserId;
        final String userName = signedInUserName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    TwitterAuthToken token = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
                    callback.success(new Result<>(new TwitterSession(token, userId, userName)));
                }
            }
        });
    }

    /** authorize answers without an activity result, so there is nothing to route here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
