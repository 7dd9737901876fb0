// Stand-in for Twitter Kit (twitter-core): Callback (Twitter sign-in needs Twitter's app or web login; not served here).
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
