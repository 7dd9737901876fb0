// Stand-in for Twitter Kit (twitter-core): TwitterException (Twitter sign-in needs Twitter's app or web login; not served here).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
