/*
 * Base activity bundling map helpers, locale switching, dp conversion and the session and version
 * checks against the backend. checkStatus sends a request and remembers the loading view. A
 * CheckStatusResponse received by OnCheckStatus opens a dialog whose OK button, depending on the
 * okAction set when the dialog was filled, either starts the logout request or opens the store. A
 * LogoutModel received by onGetData finishes the logout through Utils, while the static
 * logoutDialog counts failed service results across activities and, past a limit, sends the user
 * back to IntroActivity.
 */
package com.pelvedor.swiftryde.base;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvedor.swiftryde.AppController;
import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.activity.FlashActivity;
import com.pelvedor.swiftryde.activity.IntroActivity;
import com.pelvedor.swiftryde.models.CheckStatusResponse;
import com.pelvedor.swiftryde.models.LogoutModel;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.network.NetworkController;
import com.pelvedor.swiftryde.preferences.MyPreference;
import com.pelvedor.swiftryde.utils.SessionController;
import com.pelvedor.swiftryde.utils.Utils;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so failures counted from any activity add to one shared tally; it resets on success
     * or when Logout is pressed in the dialog.
     */
    public static int logoutCount = 0;
    protected NetworkController networkController = NetworkController.getInstance();
    public SessionController sessionController = SessionController.getInstance();
    /**
     * Set by checkStatus and later passed to logout from the status dialog, so checkStatus must
     * run before a status response is handled.
     */
    private RelativeLayout loadingBar;
    private int okAction = 0; // 1 is logout and 2 is update
    private static final int maxLogoutCount = 5;

    protected void setLocationButton() {
        // The button is found by first finding one view by id, then searching its parent's
        // descendants for a second id.
        int locationButtonId = Integer.parseInt("1");
        // Get the button view
        View locationButton = ((View) findViewById(locationButtonId).getParent()).findViewById(Integer.parseInt("2"));
// and next place it on the bottom right
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                locationButton.getLayoutParams();
// position on right bottom
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // Removing the top rule first leaves only the bottom rule positioning the view; margins
        // keep it 20dp from the right and 100dp above the bottom.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, convertDpToPixel(20), convertDpToPixel(100));
    }

    /**
     * Animates from 0 to radius over duration milliseconds, restarting forever, so the caller must
     * keep the returned animator to stop it.
     */
    protected ValueAnimator valueAnimate(float radius, long duration, ValueAnimator.AnimatorUpdateListener updateListener) {
        Log.d("valueAnimate: ", "called");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, radius);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * Multiplies the radius by how far the camera sits below the maximum zoom, with larger factors
     * the farther out. Example: max zoom 21 and camera zoom 15 give a gap of 6, which falls in the
     * under-7 band and returns radius × 6 × 2, that is 12 × radius; a gap under 3 returns the
     * radius unchanged.
     */
    protected float getDisplayPulseRadius(float radius, GoogleMap mGoogleMap) {
        float maxZoom = mGoogleMap.getMaxZoomLevel();
        float zoom = mGoogleMap.getCameraPosition().zoom;
        zoom = maxZoom - zoom;

        if (zoom < 3)
            return radius;
        else if (zoom < 3.7)
            return (radius * (zoom / 2));
        else if (zoom < 4.5)
            return (radius * zoom);
        else if (zoom < 5.5)
            return (radius * zoom * 1.5f);
        else if (zoom < 7)
            return (radius * zoom * 2);
        else if (zoom < 7.8)
            return (radius * zoom * 3.5f);
        else if (zoom < 8.5)
            return (radius * zoom * 5);
        else if (zoom < 10)
            return (radius * zoom * 10);
        else if (zoom < 12)
            return (radius * zoom * 18);
        else if (zoom < 13)
            return (radius * zoom * 28);
        else if (zoom < 16)
            return (radius * zoom * 40);
        else if (zoom < 18)
            return (radius * zoom * 60);
        else
            return (radius * zoom * 80);
    }

    /**
     * Sets the locale on the resources' configuration, then finishes this activity and relaunches
     * FlashActivity so screens are rebuilt with the new language.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        finish();

        Intent refresh = new Intent(this, FlashActivity.class);

        TaskStackBuilder.create(this).addNextIntent(refresh).startActivities();

    }

    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 160 dpi is Android's baseline density; at 480 dpi, 20 dp becomes 20 × 3 = 60 px, and the
        // int cast drops any fraction.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Utils.SERVICE_SUCCESS resets the counter; otherwise it grows by one until it reaches
     * maxLogoutCount. From 0, five failures raise it to 5 and the sixth shows the session-expired
     * dialog; the count stays at 5 until Logout is pressed, so each further failure shows another
     * dialog.
     */
    public static void logoutDialog() {
        if (Utils.SERVICE_SUCCESS) {
            BaseActivity.logoutCount = 0;
        } else {

            int count = BaseActivity.logoutCount;

            if (count < maxLogoutCount) {
                BaseActivity.logoutCount = count + 1;
            } else {

                // If AppController knows no current activity, nothing is shown and the counter
                // stays at its limit.
                final Activity context = AppController.getInstance().getCurrentActivity();

                if (context != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    final MyPreference preference = new MyPreference(context);
                    final SessionController sessionController = SessionController.getInstance();
                    builder.setTitle(context.getString(R.string.app_name));
                    builder.setMessage(context.getString(R.string.session_expire_text));
                    builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BaseActivity.logoutCount = 0;
                            // Clears the login flag, rider model and stored user id before
                            // starting IntroActivity with a cleared task, so Back cannot return to
                            // signed-in screens.
                            preference.setLogin(context, false);
                            Intent intent = new Intent(context, IntroActivity.class);
                            sessionController.setRiderModel(new RiderModel());
                            preference.saveIntegerLongPrefrence(context.getString(R.string.userId), 0L);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            context.finish();
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * The response is not returned here; it arrives later as a CheckStatusResponse event handled
     * by OnCheckStatus.
     */
    protected void checkStatus(RelativeLayout relativeLayout) {
        loadingBar = relativeLayout;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(sessionController.getRiderModel().getId()));
        map.put("app_version", "1.0.0");
        map.put("app_platform", "1");
        map.put("role_id", "4");
        String url = "checkStatus";
        networkController.initRequest(BaseActivity.this, url, 1, map, CheckStatusResponse.class, false, relativeLayout, false, false, true);
    }

    @Subscribe
    public void OnCheckStatus(CheckStatusResponse response) {
        if (response.getStatus() != 0)
            checkStatusDilaog(BaseActivity.this, loadingBar, response);
    }

    /**
     * Flags are checked in a fixed order: forced logout, logout, forced update, update; only the
     * first equal to 1 shows the dialog, and none shows nothing. The forced cases hide Cancel,
     * leaving OK as the only way out.
     */
    private void checkStatusDilaog(final Context context, final RelativeLayout loading_bar, CheckStatusResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        View v = LayoutInflater.from(context).inflate(R.layout.info_dialog_status_layout, null);
        builder.setView(v);
        final AlertDialog alertDialog = builder.create();
        TextView infoTextView = (TextView) v.findViewById(R.id.info_tv);
        Button ok_button = (Button) v.findViewById(R.id.ok_btn);
        Button cancel_button = (Button) v.findViewById(R.id.cancel_btn);


        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // okAction is read when OK is tapped, so it reflects the branch chosen below; on
                // the update path the dialog is not dismissed.
                if (okAction == 1) {
                    alertDialog.dismiss();
                    logout(loading_bar);
                } else if (okAction == 2) Utils.openAppInStore(context);
            }
        });

        if (response.getForce_logout_required() == 1) {
            infoTextView.setText(response.getLogout_message());
            cancel_button.setVisibility(View.GONE);
            ok_button.setText(context.getString(R.string.logout));
            alertDialog.setCancelable(false);
            okAction = 1;
            alertDialog.show();
        } else if (response.getLogout_required() == 1) {
            infoTextView.setText(response.getLogout_message());
            ok_button.setText(context.getString(R.string.logout));
            okAction = 1;
            alertDialog.show();
        } else if (response.getForce_update_required() == 1) {
            alertDialog.setCancelable(false);
            cancel_button.setVisibility(View.GONE);
            infoTextView.setText(response.getUpdate_required_message());
            ok_button.setText(context.getString(R.string.update));
            okAction = 2;
            alertDialog.show();
        } else if (response.getUpdate_required() == 1) {
            infoTextView.setText(response.getUpdate_required_message());
            ok_button.setText(context.getString(R.string.update));
            okAction = 2;
            alertDialog.show();
        }
    }

    /**
     * Sends user and device id to the logout endpoint; the result is handled in onGetData when a
     * LogoutModel event arrives.
     */
    private void logout(RelativeLayout loadingBar) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", sessionController.getRiderModel().getId().toString());
        map.put("device_id", Utils.getDeviceID(this));
        networkController.initRequest(BaseActivity.this, "logout", 1, map, LogoutModel.class, true, loadingBar, true, false, true);
    }

    /**
     * Any LogoutModel received triggers Utils.afterLogout, whatever its contents.
     */
    @Subscribe
    public void onGetData(LogoutModel model) {
        Utils.afterLogout(BaseActivity.this);
    }
}
