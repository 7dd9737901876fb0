// Stand-in for Google Play services Sign-In: GoogleSignIn (not served with the support library; needs the Google Play
// services app). A sign-in service: it signs nobody in (the result task fails with ApiException 12501, sign-in
// cancelled) unless a test has set the account with setSignedInAccountForTest.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the Google account the next sign-in returns; a null id signs nobody in again. */
    public static void setSignedInAccountForTest(String id, String email) {
        signedInAccount = id == null ? null : new GoogleSignInAccount(id, email);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (signedInAccount == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(signedInAccount);
    }
}
