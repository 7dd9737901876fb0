// Stand-in for Google Play services Sign-In: GoogleSignInAccount, the signed-in Google user (not served with the support library; needs the Google Play services app).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
