/*
 * Application subclass that holds state shared across the process. Its onCreate stores itself in
 * the static mInstance, which the activities use to record which screen is current. It also builds
 * one Volley RequestQueue on first use and tags each request, so a group of requests can be
 * cancelled together.
 */
package com.pelvedor.swiftryde;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set only in onCreate, so it is null until the Application has been created.
     */
    public static AppController mInstance;

    private RequestQueue mRequestQueue;

    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * The lock covers only this read; it returns whatever onCreate stored.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built on the first call and reused after that. It uses the application context, so the queue
     * is not tied to any activity's lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so untagged requests can be cancelled as one group
     * with cancelPendingRequests(TAG).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if no request was ever queued, because only getRequestQueue creates the queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Returns the last activity passed in; nothing in this class resets it when that activity
     * pauses.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
