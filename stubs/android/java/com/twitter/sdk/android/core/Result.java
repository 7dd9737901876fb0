// Stand-in for Twitter Kit (twitter-core): Result, a successful answer (Twitter sign-in needs Twitter's app or web login; not served here).
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
