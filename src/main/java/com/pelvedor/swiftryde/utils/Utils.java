/*
 * Static helpers for the rider app: a country list read from assets and phone hints, marker and
 * camera motion on a Google map, info and date/time dialogs, and login/session handling. Shared
 * state lives in the static dialog field, in the SessionController singleton, and in the
 * preferences and Room database behind MyPreference and AppDatabase. The schedule sheet chains the
 * helpers together: its date and time views open the picker dialogs, and the Set button joins
 * their texts into one arrival string. afterLogout and getUser both set the rider in
 * SessionController: the first stores a blank model and user id 0, and the second reloads the
 * model for the stored id.
 */
package com.pelvedor.swiftryde.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.activity.IntroActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.listeners.DateListener;
import com.pelvedor.swiftryde.listeners.ScheduleListener;
import com.pelvedor.swiftryde.models.Country;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.preferences.MyPreference;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Utils {
    /**
     * Mutable process-wide flag, false until some caller sets it.
     */
    public static boolean SERVICE_SUCCESS = false;

    /**
     * Each call reads country_codes.json from the assets again through AssetsReader, then sorts
     * the list in place by Country's natural ordering. findCountry and resetCountry both depend on
     * that sorted order.
     */
    public static List<Country> getCountryList(Context mContext) {
        List<Country> countries = AssetsReader.read(mContext, "country_codes.json", Country[].class);
        Collections.sort(countries);

        return countries;


    }

    /**
     * Prints the hash of each signing certificate to logcat, one line per signature. Failures are
     * logged and never thrown to the caller.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // The digest is Base64-encoded with flag 0 (Base64.DEFAULT), so the logged string
                // ends with a line break.
                final String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.e("Hash Key", hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("UTILS", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("UTILS", "printHashKey()", e);
        }
    }

    /**
     * Adds a new marker at startPosition on every call and slides it in a straight line to
     * toPosition over one second. ishide decides whether the marker stays visible after it
     * arrives. The Handler is bound to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread.
     */
    public static void animateMarkers(final GoogleMap map, final int speed, final LatLng startPosition, final LatLng toPosition, boolean ishide) {
        final Marker marker = map.addMarker(new MarkerOptions().position(startPosition)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_select)));

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The fraction is clamped to 1, so a late frame never overshoots the target. For
                // example, 500 ms after start t is 0.5 and the marker sits halfway between the two
                // points.
                float t = interpolator.getInterpolation(Math.min(1f, elapsed / 1000.0f));
                double lng = t * toPosition.longitude + (1 - t) * startPosition.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startPosition.latitude;

                marker.setPosition(new LatLng(lat, lng));
                // Frames repeat about every 16 ms until t reaches 1. After that the runnable stops
                // posting itself.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (ishide) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Animates the camera to center on the location at zoom 16.
     */
    public static void animateCamera(Location location, GoogleMap mGoogleMap) {

        LatLng latLng = new LatLng(location.getLatitude(),
                location.getLongitude());
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(getCameraPositionWithBearing(latLng)));
    }

    /**
     * Only the target and zoom 16 are set. Bearing and tilt keep the builder's default of zero.
     */
    private static CameraPosition getCameraPositionWithBearing(LatLng latLng) {
        return new CameraPosition.Builder().target(latLng)
                .zoom(16).build();
    }

    /**
     * Moves an existing marker from where it is now to newPosition over 2000 ms by linear
     * interpolation, and keeps its anchor centered while it moves.
     */
    public static void instantMovingVehical(final LatLng newPosition, final Marker marker) {
        final LatLng[] endPosition = new LatLng[1];
        final LatLng[] latLngDum = new LatLng[1];
        ArrayList<LatLng> latLngArrayList = new ArrayList<>();

        latLngArrayList.clear();

        endPosition[0] = newPosition;
        final LatLng from = marker.getPosition();
        // Each frame reads getAnimatedFraction, which runs from 0 to 1, so the 0 to 100 value
        // range has no effect on the position. At 1000 ms the fraction is 0.5 and the marker is at
        // the midpoint.
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);

        valueAnimator.setDuration(2000);

        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float v = animation.getAnimatedFraction();
                double lng = v * endPosition[0].longitude + (1 - v)
                        * from.longitude;
                double lat = v * endPosition[0].latitude + (1 - v)
                        * from.latitude;
                latLngDum[0] = new LatLng(lat, lng);
                marker.setPosition(latLngDum[0]);
                // Anchoring at (0.5, 0.5) puts the icon's center, not its bottom edge, on the
                // coordinate.
                marker.setAnchor(0.5f, 0.5f);
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns the first country in sorted order whose dial code is a prefix of phone. A null phone
     * throws NullPointerException.
     */
    public static Country findCountry(String phone, Context mContext) {
        Country country = new Country();
        ArrayList<Country> countries = new ArrayList<>(Utils.getCountryList(mContext));
        for (int i = 0; i < countries.size(); i++) {
            // A plain prefix test, so when several dial codes are prefixes of the same number, the
            // one that comes first in the sorted list wins.
            if (phone.startsWith(countries.get(i).getDial_code())) {
                country = countries.get(i);
                break;
            }
        }
        // When nothing matches, the result is a fresh empty Country rather than null.
        return country;
    }

    /**
     * Uses libphonenumber to get an example mobile number for the region and formats it in
     * national form, for use as an input hint.
     */
    public static String getPhoneHintFormat(String countryISO) {
        String exampleNumber = "";
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber myNumberProto = phoneNumberUtil.getExampleNumberForType(countryISO, PhoneNumberUtil.PhoneNumberType.MOBILE);
            if (myNumberProto != null) {
                exampleNumber = phoneNumberUtil.format(myNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when the region has no example number or when libphonenumber throws.
        return exampleNumber;
    }

    /**
     * Opens the system share sheet with code sent as plain text.
     */
    public static void shareCode(Context mContext, String code) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, code);
        intent.setType("text/plain");
        mContext.startActivity(intent);
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // If no view in the activity has focus, there is no window token to use, so the keyboard
        // is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Attaches the left_to_right animation to the view and starts it. The RtL version below is the
     * same except that it uses right_to_left.
     */
    public static void backButtonAnimationLtR(final View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        view.setAnimation(animation);
        animation.start();
    }

    public static void backButtonAnimationRtL(final View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
        view.setAnimation(animation);
        animation.start();
    }

    /**
     * Unlike the two methods above, this one uses startAnimation, which attaches the scale_up
     * animation and starts it in a single call.
     */
    public static void scaleUpAnimation(final View view,Context context){
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_up);
        view.startAnimation(animation);
    }

    /**
     * The most recent info dialog. It is shared across calls so that a new infoDialog first closes
     * the one already on screen.
     */
    private static Dialog dialog;

    /**
     * Shows a non-cancelable dialog with a message and an OK button. Any exception raised while
     * building it is logged and swallowed. A null context makes the call do nothing.
     */
    public static void infoDialog(final Context context, String title, String message, boolean hideBtn, final boolean exit) {
        if (context != null) {
            try {
                // Dismissing first means at most one info dialog shown by this method is on screen
                // at a time.
                if(dialog != null) {
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                View view = LayoutInflater.from(context).inflate(R.layout.info_dialog_layout, null);
                builder.setView(view);
                dialog = builder.create();
                dialog.show();
                TextView titleTV = view.findViewById(R.id.dialog_title);
                // An empty title keeps the layout's default title. A null title throws, and the
                // catch below logs it.
                if (!title.isEmpty()) {
                    titleTV.setText(title);
                }
                TextView infoTV = view.findViewById(R.id.info_tv);
                infoTV.setText(message);
                Button button = view.findViewById(R.id.ok_btn);
                // With the button hidden and back-press cancel turned off, this class closes the
                // dialog only when a later infoDialog call replaces it.
                if (hideBtn) {
                    button.setVisibility(View.GONE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (exit) {
                            ((Activity) context).finish();
                        }
                    }
                });

            } catch (Exception e) {
                Log.e("InfoDialog", e.toString());
            }
        }
    }

    /**
     * Tries the store app's market: URI first.
     */
    public static void openAppInStore(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // If no installed app handles market: links, opens the same listing as an https web
            // page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Writes a default country back to the database on logout.
     */
    private static void resetCountry(Context mContext) {

        List<Country> countries = Utils.getCountryList(mContext);
        AppDatabase appDatabase = AppDatabase.getDatabase(mContext);
        appDatabase.countryDao().getCountry();
        // Takes the second entry of the sorted list, so a list with fewer than two countries
        // throws IndexOutOfBoundsException.
        Country country = countries.get(1);
        appDatabase.countryDao().insert(country);

    }

    /**
     * Clears the session in this order: default country, login flag set to false, stored user id
     * set to 0, and a blank RiderModel in SessionController. Only then does it open the intro
     * screen. getUser later treats id 0 as "no user".
     */
    public static void afterLogout(Context mContext) {
        resetCountry(mContext);
        MyPreference myPreference = new MyPreference(mContext);
        myPreference.setLogin(mContext,false);
        myPreference.saveIntegerLongPrefrence(mContext.getString(R.string.userId),0l);
        SessionController.getInstance().setRiderModel(new RiderModel());
        Intent intent = new Intent(mContext, IntroActivity.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TASK drops the old back
        // stack, so pressing Back cannot return to screens from the signed-in session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Shows a cancelable card with the vehicle and driver details. Each empty string leaves that
     * view's layout default in place. A null argument throws NullPointerException when .isEmpty()
     * is called on it.
     */
    public static void driveQuickInfoDialog(Context context, String type, String name, String color, String plNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_drive_quick_info, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

        ImageView carImage = view.findViewById(R.id.car_img);
        TextView typeTV = view.findViewById(R.id.type);
        TextView nameTV = view.findViewById(R.id.name_tv);
        TextView colorTV = view.findViewById(R.id.color_tv);
        TextView genderTV = view.findViewById(R.id.gender_tv);
        // The plNumber text goes into the view with id gender_tv.
        if (!type.isEmpty()) {
            typeTV.setText(type);
        }
        if (!name.isEmpty()) {
            nameTV.setText(name);
        }
        if (!color.isEmpty()) {
            colorTV.setText(color);
        }
        if (!plNumber.isEmpty()) {
            genderTV.setText(plNumber);
        }
    }

    /**
     * Opens a date picker set to today. pastDate false blocks days before now. The picked date is
     * written to view as weekday, month and year.
     */
    public static void datePickerDialog(Context context, final TextView view, final boolean pastDate, final DateListener dateListener) {
        final Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int date = today.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = null;

        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String pattern = "dd/MM/yyyy";
                // DatePicker months are zero-based. For example, index 2 becomes 3, so day 5
                // produces the string "5/3/" followed by the year.
                month = month + 1;
                String format = day + "/" + month + "/" + year;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String displayPattern = "EEE, MMM yyyy";
                SimpleDateFormat displayFormat = new SimpleDateFormat(displayPattern);
                try {
                    // The listener receives the year and the one-based month as strings, and only
                    // after parsing succeeds.
                    Date date = simpleDateFormat.parse(format);
                    view.setText(displayFormat.format(date));
                    dateListener.onDatePick(String.valueOf(year), String.valueOf(month));
                } catch (Exception e) {
                    // If parsing fails, the view shows today's date in the same display pattern
                    // and the listener is not called.
                    view.setText(getCurrentDayDate());
                }
            }
        }

                , year, month, date);

        // setMinDate takes epoch milliseconds, so the current instant disables every earlier day.
        if (!pastDate) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Same flow as datePickerDialog but with its own patterns. The schedule sheet calls it and
     * passes a listener that does nothing.
     */
    public static void datePickerScheduleDialog(Context context, final TextView view, final boolean pastDate,
                                                final DateListener dateListener) {
        final Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int date = today.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = null;

        datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String pattern = "dd/mm/yyyy";
                month = month + 1;
                String format = day + "/" + month + "/" + year;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String displayPattern = "dd-mm-yyyy";
                SimpleDateFormat displayFormat = new SimpleDateFormat(displayPattern);
                try {
                    Date date = simpleDateFormat.parse(format);
                    view.setText(displayFormat.format(date));
                    dateListener.onDatePick(String.valueOf(year), String.valueOf(month));
                } catch (Exception e) {
                    view.setText(getCurrentDayDate());
                }
            }
        }

                , year, month, date);

        if (!pastDate) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Shows a time picker starting at the current time and writes a 15-minute window such as
     * "09:05 - 09:20" into textView. The picker uses a 12-hour display, but the callback still
     * gets the hour as 0 to 23.
     */
    public static void tripTimePickerDialog(Context context, final TextView textView) {
        final Calendar currentTime = Calendar.getInstance();
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);

        final int minute = currentTime.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = null;

        timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                // Fields are not padded here. For example, 9 and 5 give "9:5", which HH:mm parses
                // and then formats back as "09:05".
                String mTime = selectedHour + ":" + selectedMinute;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String resultTime = "";
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                try {
                    Date mDate = simpleDateFormat.parse(mTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mDate);
                    resultTime = formatter.format(calendar.getTime());
                    // The Calendar rolls past midnight and only hours and minutes are printed, so
                    // 23:50 gives "23:50 - 00:05".
                    calendar.add(Calendar.MINUTE,15);
                    resultTime = resultTime + " - "+ formatter.format(calendar.getTime());

                    textView.setText(resultTime);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, hour, minute, false);

        timePickerDialog.show();


    }

    /**
     * Bottom sheet for booking a scheduled ride. The date view starts at today and opens the
     * schedule date picker. The time view opens the trip time picker. Set sends "date start-time"
     * to both SessionController and the listener.
     */
    public static void scheduleSheetDialog(final Context context,final ScheduleListener scheduleListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.trip_schedule_layout, null, false);

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        final LinearLayout mTripLL = view.findViewById(R.id.trip_ll);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mTripLL);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Any drag is pushed back to EXPANDED, so the sheet cannot be dragged shut. It
                // closes only through Set or the dialog's own dismissal.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        bottomSheetDialog.show();
        final TextView dateTV = view.findViewById(R.id.date_tv);
        // Starts with today in dd-MM-yyyy form. The time view keeps its layout text until a time
        // is picked.
        dateTV.setText(getCurrentDayDateSchedule());
        final TextView timeTV = view.findViewById(R.id.time_tv);
        dateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerScheduleDialog(context, dateTV, false, new DateListener() {
                    @Override
                    public void onDatePick(String year, String month) {

                    }
                });
            }
        });
        timeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tripTimePickerDialog(context,timeTV);
            }
        });
        Button setBtn = view.findViewById((R.id.set_pick_up_btn));
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Only the text before the first '-' in the time view is kept, so "09:05 - 09:20"
                // becomes "09:05". If the text has no '-', it is used whole.
                SessionController.getInstance().setArrivalDate(dateTV.getText().toString() + " " + timeTV.getText().toString().split("-")[0].trim());
                scheduleListener.onSchedule(dateTV.getText().toString() + " " + timeTV.getText().toString().split("-")[0].trim());
            }
        });

    }

    /**
     * Weekday, short month and year, with no day of month. This matches what datePickerDialog
     * shows and is its fallback text.
     */
    public static String getCurrentDayDate() {
        Calendar calendar = Calendar.getInstance();
        String pattern = "EEE, MMM yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(calendar.getTime());

    }

    /**
     * Day-month-year with dashes, used as the schedule sheet's starting date text.
     */
    public static String getCurrentDayDateSchedule() {
        Calendar calendar = Calendar.getInstance();
        String pattern = "dd-MM-yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(calendar.getTime());

    }

    /**
     * Null or empty input is false. Anything else must fully match Android's built-in email
     * address pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Returns a value from 0 up to maxLimit - 1, using a new Random each call. A maxLimit of zero
     * or less makes nextInt throw IllegalArgumentException.
     */
    public static final long getRandomNumber(int maxLimit) {
        Random generator = new Random();
        return generator.nextInt(maxLimit);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver.
     */
    public static String getDeviceID(Context mContext){
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the saved token from preferences, passing an empty string as the default.
     */
    public static String getAuthToken(Context mContext) {
        MyPreference preference = new MyPreference(mContext);
        return preference.getString(mContext.getString(R.string.token),"");
    }

    /**
     * True if any running process reported by ActivityManager has a name equal to this app's
     * package name. A null process list counts as not running.
     */
    public static boolean isAppRunning(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Restores the signed-in rider into SessionController from the user id saved in preferences,
     * with 0 when no id is stored.
     */
    public static void getUser(Context mContext){
        MyPreference preference = new MyPreference(mContext);
        long id = preference.getLongPrefrence(mContext.getString(R.string.userId),0l);
        RiderModel riderModel= AppDatabase.getDatabase(mContext).riderDao().getUserById(id);
        // A missing row, or a row whose id is 0, leaves the session with a blank RiderModel, which
        // is the same state afterLogout sets.
        if (riderModel != null && riderModel.getId() !=0){
            SessionController.getInstance().setRiderModel(riderModel);

        }else {
            SessionController.getInstance().setRiderModel(new RiderModel());

        }

    }
}
