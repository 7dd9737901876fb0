// Stand-in for Twitter Kit (twitter-core): TwitterAuthToken, a signed-in user's OAuth token (Twitter sign-in needs Twitter's app or web login; not served here).
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
