package com.pelvedor.swiftryde;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelvedor.swiftryde.activity.FlashActivity;
import com.pelvedor.swiftryde.activity.PasswordActivity;
import com.pelvedor.swiftryde.activity.WhereToActivity;
import com.pelvedor.swiftryde.utils.SessionController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.RiderBackend;

/** Steps the booking and riding tests share: a signed-in rider, screens opened and left as Android does. */
final class RideSteps {

    /**
     * The number signedIn registers and signs in with; steps that seed trips or places for this
     * rider must use the same number.
     */
    static final String MOBILE = "+14165550123";

    /**
     * Each screen opened through open, kept with its controller so leave, returnResult and
     * closeAll can drive its lifecycle. Insertion order is kept, so closeAll destroys screens in
     * the order they were opened.
     */
    private static final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();
    /**
     * Screens that are resumed right now. leave acts only on members, so leaving a screen twice
     * pauses and stops it once.
     */
    private static final Set<Activity> resumed = new LinkedHashSet<>();

    private RideSteps() {
    }

    /** A fresh stand-in and session (the statics reset); the rider signs in with number and password on PasswordActivity. */
    static RiderBackend signedIn() throws Exception {
        // StandIn.start returns the same backend to every test, so reset clears riders left by
        // earlier tests.
        RiderBackend b = StandIn.start();
        b.reset();
        // Clearing SessionController's static controller keeps an earlier test's session out of
        // this one. It must happen before the sign-in screen opens.
        Field controller = SessionController.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(null, null);
        // GPS is reported as on, so screens that check the provider go on without asking.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The rider must exist on the backend before the sign-in screen checks the password.
        b.registerRider(MOBILE, "secret12", "Maria", "Lopez", "maria@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class)
                .putExtra("number", MOBILE).putExtra("phonecode", "1");
        // Opened with the number and phone code extras it is given after the number has been
        // entered.
        PasswordActivity password = open(PasswordActivity.class, intent);
        type(password, R.id.password_et, "secret12");
        password.findViewById(R.id.login_btn).performClick();
        // The sign-in counts as done once FlashActivity is started; only then is the password
        // screen left.
        started("FlashActivity");
        leave(password);
        return b;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume. The intent goes through parceled, so extras arrive
        // as they would after a real start.
        ActivityController<T> c = Robolectric.buildActivity(cls, parceled(intent)).setup();
        screens.put(c.get(), c);
        resumed.add(c.get());
        // Runs what onCreate and onResume posted before the caller reads any views.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The next screen the app started of this class (waits for it), opened; the screen left behind pauses. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The started intent is taken from the queue before the old screen pauses and the new one
        // opens.
        Intent intent = started(cls.getSimpleName());
        leave(from);
        return open(cls, intent);
    }

    /** Waits until the app starts a screen of this class; returns its intent (other starts are passed over). */
    static Intent started(String simpleName) {
        Intent[] found = new Intent[1];
        assertTrue(simpleName + " not started", StandIn.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so starts passed over here
            // are gone for later calls. A screen started twice needs two calls.
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Matching on "." plus the name keeps "FlashActivity" from matching a class such
                // as "XFlashActivity". Intents with no component, such as those for other apps,
                // are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + simpleName)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // Null only if the wait failed, and assertTrue has already thrown in that case.
        return found[0];
    }

    /** The rider leaves the screen: it pauses and stops (it stays in the back stack). */
    static void leave(Activity activity) {
        // remove is false for a screen never opened here or already left, so screens.get is only
        // reached for a known screen.
        if (resumed.remove(activity)) screens.get(activity).pause().stop();
    }

    /** The intent as the other screen gets it from the system: a copy, its extras written and read back. */
    static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy is read from the start of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Parcelable extras of the app's own classes, such as SavedPlacesModel, need a class
        // loader that sees them.
        copy.setExtrasClassLoader(RideSteps.class.getClassLoader());
        return copy;
    }

    /** A screen started for a result finished: its result goes back to the screen that started it, which resumes. */
    static void returnResult(Activity child, Activity parent, Intent request) {
        // The result is only complete once the child has called finish.
        assertTrue(child.getClass().getSimpleName() + " did not finish", StandIn.waitFor(child::isFinishing));
        leave(child);
        // Removed before destroy, so closeAll does not destroy the child a second time.
        screens.remove(child).destroy();
        screens.get(parent).restart();         // as Android does: started again, the result, then resumed
        Intent result = Shadows.shadowOf(child).getResultIntent();
        // A missing result intent stays null; a present one is parceled like any intent crossing
        // screens.
        Shadows.shadowOf(parent).receiveResult(request, Shadows.shadowOf(child).getResultCode(), result == null ? null : parceled(result));
        screens.get(parent).resume();
        // The parent counts as resumed again, so a later leave pauses it.
        resumed.add(parent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void closeAll() {
        // Iterates over a copy, because leave removes from resumed and would otherwise break the
        // loop.
        for (Activity a : new ArrayList<>(resumed)) leave(a);
        // Screens already left are destroyed too. screens is emptied so the next test starts with
        // none.
        for (ActivityController<?> c : screens.values()) c.destroy();
        screens.clear();
    }

    static void type(Activity activity, int id, String text) {
        EditText et = activity.findViewById(id);
        // Focus comes first, so anything tied to focus sees the field as if the rider typed into
        // it.
        et.requestFocus();
        et.setText(text);
    }

    /** Lets the app's timers (every 5 s) run once. */
    static void fiveSecondsLater() {
        // Moves the main looper's clock 5 s ahead and runs every task due in that span.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    }

    /** The row at this position, laid out as on screen (waits until the list has it). */
    static View row(RecyclerView list, int position) {
        View[] v = new View[1];
        assertTrue("no row " + position, StandIn.waitFor(() -> {
            // Scrolling on every try lets rows past the first screenful get bound.
            list.scrollToPosition(position);
            // The list has no real window, so it is measured and laid out by hand at 1080 px wide.
            // AT_MOST lets a short list take only its rows' height, up to 1920 px.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            v[0] = h == null ? null : h.itemView;
            return v[0] != null;
        }));
        return v[0];
    }

    /** The texts of a list's rows (their first TextView with text). */
    static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // row fails the test if any position never shows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(firstText(row(list, i)));
        return texts;
    }

    static String firstText(View view) {
        // Depth first: the first TextView with non-empty text wins. Empty ones are skipped, and
        // the result is null if no view has text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app as a signed-in rider starts it: FlashActivity, then home. */
    static WhereToActivity home() {
        Activity flash = open(FlashActivity.class, new Intent(RuntimeEnvironment.getApplication(), FlashActivity.class));
        return next(flash, WhereToActivity.class);
    }

    /** Waits until the app starts an activity for this action (an intent to another app). */
    static Intent startedAction(String action) {
        Intent[] found = new Intent[1];
        assertTrue(action + " not started", StandIn.waitFor(() -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** The screen's map (the stand-in GoogleMap of its SupportMapFragment). */
    static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static boolean markerAt(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkersForTest()) {
            // A tolerance of 1e-6 degrees is about 0.11 m of latitude. Markers without a position
            // are skipped.
            if (m.getPosition() != null && Math.abs(m.getPosition().latitude - lat) < 1e-6
                    && Math.abs(m.getPosition().longitude - lng) < 1e-6) return true;
        }
        return false;
    }

    /** The message of the info dialog on screen (Utils.infoDialog's info_tv), once one shows it. */
    static String infoMessage() {
        String[] text = new String[1];
        // The result is not asserted, so this returns null if no dialog shows within about 10 s.
        StandIn.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and only while it is showing.
            TextView info = d == null || !d.isShowing() ? null : d.findViewById(R.id.info_tv);
            text[0] = info == null ? null : info.getText().toString();
            return text[0] != null;
        });
        return text[0];
    }

    /** The location permission the screen asked for, denied for good ("don't ask again"): it is not asked again. */
    static ShadowActivity.PermissionsRequest locationDeniedForGood(Activity screen) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(screen).getLastRequestedPermission();
        // One PERMISSION_DENIED per requested permission; the two arrays must have the same
        // length.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // The same request object still being the last one means the screen did not ask again.
        assertSame(asked, Shadows.shadowOf(screen).getLastRequestedPermission());
        return asked;
    }

    /** Then allowed with no location known yet: the screen asks for location updates until it is destroyed. */
    static void locationFollowedUntilDestroyed(ActivityController<? extends Activity> screen, ShadowActivity.PermissionsRequest asked) {
        // The grant is recorded first, so checks the screen makes on the result see the permission
        // as held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as allowed.
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().contains(screen.get()));
        // Destroy must drop the activity from the listeners, or the assertion below fails.
        screen.pause().stop().destroy();
        assertFalse(Shadows.shadowOf(lm).getLocationUpdateListeners().contains(screen.get()));
    }

    /** Waits for the list row that starts with this text and taps it. */
    static void tapRow(RecyclerView list, String startsWith) {
        View[] found = new View[1];
        // The whole list is scanned again on each try, and each row call can itself wait up to
        // about 10 s.
        assertTrue("no row " + startsWith, StandIn.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View v = row(list, i);
                String t = firstText(v);
                if (t != null && t.startsWith(startsWith)) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        }));
        found[0].performClick();
    }
}
