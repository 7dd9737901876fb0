// Stand-in for the Facebook SDK: CallbackManager (Facebook login needs the Facebook app or its web login; not available
// here). The stand-in login answers without an activity result (see login.LoginManager), so there is never a result to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
