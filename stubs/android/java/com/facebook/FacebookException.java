// Stand-in for the Facebook SDK: FacebookException (Facebook login needs the Facebook app or its web login; not available here).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
