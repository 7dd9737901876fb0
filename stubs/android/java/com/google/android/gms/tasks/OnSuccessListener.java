// Stand-in for Google Play services Tasks: OnSuccessListener (not served with the support library; needs the Google Play services app).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
