/*
 * Exposes the app's declared permission names as compile-time string constants.
 */
package com.pelvedor.swiftryde;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelvedor.swiftryde.permission.C2D_MESSAGE";
    }
}
