// Stand-in for the Facebook SDK: LoginManager (Facebook login needs the Facebook app or its web login; not available
// here). A sign-in service: a login signs nobody in (the callback's onCancel) unless a test has set the account with
// setSignedInAccountForTest; then onSuccess gets a LoginResult whose AccessToken carries that account's id. The answer
// comes on the main looper, straight to the callback registered through the LoginButton (no activity result).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static String[] signedInAccount;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test hook: the Facebook account the next login returns; a null id signs nobody in again. */
    public static void setSignedInAccountForTest(String id, String firstName, String lastName, String email) {
        signedInAccount = id == null ? null : new String[]{id, firstName, lastName, email};
    }

    /** The account the test set, as {id, first name, last name, email}, or null (read by GraphRequest). */
    public static String[] signedInAccount() {
        return signedInAccount;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String[] account = signedInAccount;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    target.onCancel();
                } else {
                    long sixtyDays = 60L * 24 * 60 * 60 * 1000;
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), account[0],
                            new Date(System.currentTimeMillis() + sixtyDays));
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
