/*
 * Runs the home screen after a real sign-in against RiderBackend: password screen, then
 * FlashActivity, then WhereToActivity. setUp registers the rider, fixes the device id and a GPS
 * location, and counts the app's Volley requests in inFlight. signIn waits for that count to reach
 * zero before returning home. The tests cover the map and profile, ride hand-over, offers, drawer
 * entries and the language restart. The poll helper advances the main looper to trigger home's
 * periodic requests.
 */
package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pelvedor.swiftryde.activity.*;
import com.pelvedor.swiftryde.models.UnratedDriverModel;
import com.pelvedor.swiftryde.services.SendTokenToServer;
import com.pelvedor.swiftryde.utils.SessionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.RiderBackend;

/** Jobs 7-11: home (WhereToActivity) from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static final double LAT = 43.6426, LNG = -79.3871;   // the rider stands at the CN Tower
    /**
     * Entered without the country code; the backend knows the rider as "+1" followed by this
     * number.
     */
    static final String NUMBER = "4165550177";

    private RiderBackend b;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Rises on each request queued and falls on each one finished, so zero means every request
     * sent so far has been answered.
     */
    private final AtomicInteger inFlight = new AtomicInteger();   // the app's requests not answered yet

    @Before
    public void setUp() {
        b = StandIn.start();
        // Reset before registering, so the rider registered next is set up fresh for each test.
        b.reset();
        b.registerRider("+1" + NUMBER, "secret1", "Ayesha", "Raza", "ayesha@example.com");
        Application app = RuntimeEnvironment.getApplication();
        // This ANDROID_ID is what job7 expects the backend to store as the rider's device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The listener is added to the app's single request queue, so it sees every Volley request
        // the screens send.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
        // Location permissions plus an enabled GPS provider with a last known fix are what home
        // needs to look for nearby cars at LAT, LNG.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setAccuracy(5);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Skips activities that are already destroyed, then pauses, stops and destroys the rest in
        // opening order.
        for (ActivityController<?> c : opened) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // job11 switches the app to French; setting "en" back keeps that choice out of later
        // tests.
        SessionController.getInstance().setLanguage("en");
    }

    /**
     * Every controller is recorded so tearDown can shut down every screen a test opened.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        opened.add(c);
        return c.setup().get();
    }

    /** Signs in through the password screen (as MobileActivity hands on); FlashActivity then opens home. */
    private WhereToActivity signIn() {
        PasswordActivity password = open(PasswordActivity.class,
                new Intent().putExtra("number", NUMBER).putExtra("phonecode", "+1"));
        ((EditText) password.findViewById(R.id.password_et)).setText("secret1");
        password.findViewById(R.id.login_btn).performClick();
        // The login answer arrives asynchronously, so the test waits until the password screen has
        // started its next activity.
        assertTrue(StandIn.waitFor(() -> shadowOf(password).peekNextStartedActivity() != null));
        // Flash gets the exact intent the password screen sent and must hand on straight to
        // WhereToActivity.
        Activity flash = open(FlashActivity.class, shadowOf(password).getNextStartedActivity());
        Intent home = shadowOf(flash).getNextStartedActivity();
        assertEquals(WhereToActivity.class.getName(), home.getComponent().getClassName());
        WhereToActivity where = open(WhereToActivity.class, home);
        // Returns only after home's start-up requests are all answered, so callers can assert on
        // loaded data.
        assertTrue(StandIn.waitFor(() -> inFlight.get() == 0));
        return where;
    }

    /**
     * Measures and lays out the list at 480 by 2000 so the RecyclerView binds holders; a position
     * not laid out gives a null holder and fails here.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Consumes the next started intent and checks its target class; the intent is returned so
     * callers can read its extras.
     */
    private static Intent expect(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Returns null instead of failing when nothing was started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void poll() {   // home asks for cars and the ride every 5 s
        // Advancing the main looper clock by 5 s runs the delayed tasks that send the next round
        // of requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void job7_homeMap() {
        b.bookRide("+1" + NUMBER, LAT, LNG, "CN Tower", 43.6677, -79.3948, "Royal Ontario Museum");
        // Books a ride and puts it in state 2; in this state home stays on the map instead of
        // opening a ride screen.
        b.setRideState("+1" + NUMBER, 2);
        WhereToActivity home = signIn();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) home.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        poll();                                                    // the cars near the rider's location found since
        // Passes only once the map holds exactly three markers, each within 0.01 degrees of the
        // rider.
        assertTrue(StandIn.waitFor(() -> map[0].getMarkersForTest().size() == 3
                && map[0].getMarkersForTest().stream().allMatch(m -> Math.abs(m.getPosition().latitude - LAT) < 0.01
                && Math.abs(m.getPosition().longitude - LNG) < 0.01)));
        // The nearby-car request sent the device's latitude, not a default.
        assertEquals(String.valueOf(LAT), b.lastParams("nearByCar").get("latitude"));
        assertEquals("Ayesha Raza", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("4.9", ((TextView) home.findViewById(R.id.stars_tv)).getText().toString());
        // The booked ride's drop-off becomes the newest entry in the session's latest
        // destinations.
        assertEquals("Royal Ontario Museum", SessionController.getInstance().getLatestDestinations().get(0).toString());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendTokenToServer.class.getName(), service.getComponent().getClassName());
        // Robolectric records the service start but does not run it, so the test creates it and
        // starts it by hand.
        Robolectric.buildService(SendTokenToServer.class, service).create().startCommand(0, 1);
        assertTrue(StandIn.waitFor(() -> b.lastNotificationToken != null));
        // The backend stores the rider's token and the ANDROID_ID set in setUp.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), b.rider("+1" + NUMBER).notificationToken);
        assertEquals("a1b2c3d4e5f60718", b.rider("+1" + NUMBER).deviceId);
    }

    @Test
    public void job8_activeRideHandsOver() {
        WhereToActivity home = signIn();
        // No ride is booked yet, so home starts nothing.
        assertNull(next(home));                                    // no ride: home stays
        b.bookRide("+1" + NUMBER, LAT, LNG, "CN Tower", 43.6453, -79.3806, "Union Station");
        poll();
        assertTrue(StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        // A newly booked ride sends home to the arriving screen on the next poll; state 1 then
        // sends it to the trip-started screen.
        expect(home, ArrivingNowActivity.class);
        b.setRideState("+1" + NUMBER, 1);
        poll();
        assertTrue(StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        expect(home, TripStartedActivity.class);
    }

    @Test
    public void job9_offers() {
        b.bookRide("+1" + NUMBER, LAT, LNG, "CN Tower", 43.6453, -79.3806, "Union Station");
        b.setRideState("+1" + NUMBER, 2);
        WhereToActivity home = signIn();
        RecyclerView offers = home.findViewById(R.id.offer_message_rv);
        // The backend offers three; accepting the first must remove it from the list and show a
        // confirmation dialog.
        assertEquals(3, offers.getAdapter().getItemCount());
        assertEquals("Welcome offer", ((TextView) row(offers, 0).findViewById(R.id.title_tv)).getText().toString());
        row(offers, 0).findViewById(R.id.btn_tv).performClick();
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && offers.getAdapter().getItemCount() == 2));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.info_tv);
        assertTrue(message.getText().toString().startsWith("\"Welcome offer\" has been added"));
        // After the removal, the former second offer moves up to row 0.
        assertEquals("Weekend rides", ((TextView) row(offers, 0).findViewById(R.id.title_tv)).getText().toString());
        row(offers, 1).findViewById(R.id.btn_tv).performClick();  // "Refer a friend": a link
        assertTrue(expect(home, WebActivity.class).getStringExtra("URL").endsWith("/pages/offer-3"));
        home.findViewById(R.id.unrated_driver_ll).performClick();
        // The unrated-driver banner passes its driver as a parcelable under "DATA".
        UnratedDriverModel driver = expect(home, RatingMessageActivity.class).getParcelableExtra("DATA");
        assertEquals("Ahmed", driver.getFirstname());
    }

    @Test
    public void job10_drawerEntries() {
        WhereToActivity home = signIn();
        RecyclerView menu = home.findViewById(R.id.rv_menu);
        List<View> entries = new ArrayList<>();
        // Seven menu rows plus three header views give ten entries, matched by index to screens
        // and pages.
        for (int i = 0; i < 7; i++) entries.add(row(menu, i));    // the list's last row, sign out, is job 6
        entries.add(home.findViewById(R.id.family_tv));
        entries.add(home.findViewById(R.id.profile_ll));
        entries.add(home.findViewById(R.id.legal_ll));
        List<Class<? extends Activity>> screens = Arrays.asList(PaymentActivity.class, YourTripsActivity.class,
                WebActivity.class, FreeTripsActivity.class, SettingsActivity.class, WebActivity.class, WebActivity.class,
                FamilyIntroActivity.class, ProfileActivity.class, LegalActivity.class);
        // A null entry means that screen gets no URL to check; the others must end with the given
        // path.
        String[] pages = {null, null, "/faqs", null, null, "/privacy-policy", "/terms-conditions", null, null, null};
        Activity screen = null;
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).performClick();
            Intent intent = expect(home, screens.get(i));
            if (pages[i] != null) assertTrue(intent.getStringExtra("URL").endsWith(pages[i]));
            // Each screen is opened from its intent and must not finish itself right away; the
            // last one opened is LegalActivity.
            screen = open(screens.get(i), intent);
            assertFalse(screen.isFinishing());
        }
        RecyclerView links = screen.findViewById(R.id.legal_rv);   // LegalActivity: the CMS pages
        // Legal links come from a request, so the test waits for all four to arrive.
        assertTrue(StandIn.waitFor(() -> links.getAdapter().getItemCount() == 4));
        assertEquals("Privacy Policy", ((TextView) row(links, 1).findViewById(R.id.links_tv)).getText().toString());
        row(links, 1).performClick();
        assertTrue(expect(screen, WebActivity.class).getStringExtra("URL").endsWith("/pages/privacy-policy"));
    }

    @Test
    public void job11_languageRestartsTheApp() {
        WhereToActivity home = signIn();
        NavigationView nav = home.findViewById(R.id.design_navigation_view);
        // The language entry is a NavigationView menu item, not a list row, so it is triggered
        // through the menu.
        nav.getMenu().performIdentifierAction(R.id.nav_app_language, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.language_rv);
        assertEquals(5, languages.getAdapter().getItemCount());
        // The language list has five entries, and row 1 is French.
        row(languages, 1).performClick();                          // French
        dialog.findViewById(R.id.done_btn).performClick();
        // Confirming a language finishes home and restarts through FlashActivity, whose
        // configuration now uses "fr".
        assertTrue(home.isFinishing());
        Activity flash = open(FlashActivity.class, expect(home, FlashActivity.class));
        assertEquals("fr", flash.getResources().getConfiguration().locale.getLanguage());
        open(WhereToActivity.class, expect(flash, WhereToActivity.class));
        assertTrue(StandIn.waitFor(() -> inFlight.get() == 0));
        // The restarted home's ride-info request carries the new language.
        assertEquals("fr", b.lastParams("getRideInfo").get("language"));
    }
}
