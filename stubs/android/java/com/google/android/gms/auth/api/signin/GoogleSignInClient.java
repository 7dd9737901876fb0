// Stand-in for Google Play services Sign-In: GoogleSignInClient (not served with the support library; needs the Google
// Play services app, whose sign-in screen the intent would open; here nothing answers it, a test hands back the result).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
