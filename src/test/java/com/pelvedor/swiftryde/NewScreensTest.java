/*
 * Starts each screen with the extras or session state its caller would provide and checks that it
 * shows data, mostly loaded from the RiderBackend returned by StandIn.start(). Screens that need a
 * rider run signIn first, which registers and logs in on the password screen. Route screens call
 * chooseStops to fill the SessionController singleton. Every controller opened through start is
 * destroyed in tearDown, which also resets the session fields the tests change.
 */
package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.pelvedor.swiftryde.activity.AddWaypointsPlaceActivity;
import com.pelvedor.swiftryde.activity.ConfirmPickupLocationActivity;
import com.pelvedor.swiftryde.activity.ForgotPasswordActivity;
import com.pelvedor.swiftryde.activity.LanguageActivity;
import com.pelvedor.swiftryde.activity.LegalActivity;
import com.pelvedor.swiftryde.activity.LocationSettingsActivity;
import com.pelvedor.swiftryde.activity.MobileActivity;
import com.pelvedor.swiftryde.activity.NotificationsSettingsActivity;
import com.pelvedor.swiftryde.activity.PasswordActivity;
import com.pelvedor.swiftryde.activity.SearchResultActivity;
import com.pelvedor.swiftryde.activity.SyncContactsActivity;
import com.pelvedor.swiftryde.activity.TripStartedActivity;
import com.pelvedor.swiftryde.activity.WhereToActivity;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.models.SavedPlacesModel;
import com.pelvedor.swiftryde.utils.SessionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.RiderBackend;

/** Issue 4: each screen it added starts, with what its caller hands it, and shows the stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

    private RiderBackend backend;
    /**
     * The same session instance the screens read; tests write stops into it and tearDown resets
     * it.
     */
    private final SessionController session = SessionController.getInstance();
    /**
     * Every controller start opened, so tearDown can destroy all of them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        backend = StandIn.start();
        // Reset before each test; riders are registered again by signIn where needed.
        backend.reset();
    }

    @After
    public void tearDown() {
        // Unlike HomeJobsTest, this destroys every controller without checking whether it is
        // already destroyed.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // Puts back a blank rider, no arriving-now response, no waypoints, empty addresses and (0,
        // 0) coordinates, undoing signIn and chooseStops.
        session.setRiderModel(new RiderModel());
        session.setArrivingNowResponse(null);
        session.getWayPoints().clear();
        session.setStartAddress("");
        session.setEndAddress("");
        session.setStartLatLng(new LatLng(0, 0));
        session.setEndLatLng(new LatLng(0, 0));
    }

    @Test
    public void mobileFromIntro() {
        Intent intent = intent(MobileActivity.class);
        // The screen is given empty strings for all three extras it reads, as when opened without
        // a social sign-in.
        intent.putExtra("social_network_id", "");
        intent.putExtra("social_network_type", "");
        intent.putExtra("number", "");
        Activity screen = start(MobileActivity.class, intent);
        // Only checks that the code_s spinner was filled with entries.
        assertTrue(((Spinner) screen.findViewById(R.id.code_s)).getCount() > 0);
    }

    @Test
    public void forgotPasswordFromPassword() {
        Activity screen = start(ForgotPasswordActivity.class, intent(ForgotPasswordActivity.class));
        assertTrue(screen.findViewById(R.id.email_et) instanceof EditText);
    }

    @Test
    public void languageFromProfile() {
        signIn();
        Activity screen = start(LanguageActivity.class, intent(LanguageActivity.class));
        // count returns 0 until the adapter exists, so waitFor keeps polling until the screen's
        // request has filled the list.
        assertTrue(StandIn.waitFor(() -> count(screen, R.id.language_rv) > 0));
    }

    @Test
    public void legalFromDrawer() {
        signIn();
        Activity screen = start(LegalActivity.class, intent(LegalActivity.class));
        assertTrue(StandIn.waitFor(() -> count(screen, R.id.legal_rv) > 0));
    }

    @Test
    public void privacySettingsScreens() {
        signIn();
        Activity location = start(LocationSettingsActivity.class, intent(LocationSettingsActivity.class));
        // Each privacy settings screen must fill its main text view when opened.
        assertTrue(text(location, R.id.location_tv).length() > 0);
        Activity notifications = start(NotificationsSettingsActivity.class, intent(NotificationsSettingsActivity.class));
        assertTrue(text(notifications, R.id.account_trip_tv).length() > 0);
        Activity contacts = start(SyncContactsActivity.class, intent(SyncContactsActivity.class));
        assertTrue(text(contacts, R.id.count_tv).length() > 0);
    }

    @Test
    public void confirmPickupFromSearchResult() {
        signIn();
        chooseStops();
        Activity screen = start(ConfirmPickupLocationActivity.class, intent(ConfirmPickupLocationActivity.class));
        // The pickup text comes from the start address chooseStops put in the session.
        assertEquals("CN Tower, Toronto", text(screen, R.id.pickup_tv));
    }

    @Test
    public void addWaypointFromAddCustomOptions() {
        signIn();
        SavedPlacesModel stop = new SavedPlacesModel();     // as AddCustomOptionsActivity builds its stops
        // Builds the stop with type 2, shown, and hinted. The screen must use this hint on its
        // place field.
        stop.setType(2);
        stop.setShow(true);
        stop.setHint("Add a stop");
        Intent intent = intent(AddWaypointsPlaceActivity.class);
        intent.putExtra("DATA", stop);
        Activity screen = start(AddWaypointsPlaceActivity.class, intent);
        assertEquals("Add a stop", ((EditText) screen.findViewById(R.id.place_et)).getHint().toString());
    }

    @Test
    public void searchResultFromLocation() {
        signIn();
        chooseStops();
        Activity screen = start(SearchResultActivity.class, intent(SearchResultActivity.class));
        // Ride types are loaded for the route in the session, so the test waits for a non-empty
        // list.
        assertTrue(StandIn.waitFor(() -> count(screen, R.id.ride_type_rv) > 0));
    }

    @Test
    public void tripStartedFromHome() {
        signIn();
        // Uses the same full number signIn registers; state 1 makes home open the trip-started
        // screen.
        backend.bookRide("+14165550123", 43.6426, -79.3871, "CN Tower, Toronto", 43.6677, -79.3948, "Royal Ontario Museum");
        backend.setRideState("+14165550123", 1);
        Activity home = start(WhereToActivity.class, intent(WhereToActivity.class));
        assertTrue(StandIn.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null));
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(TripStartedActivity.class.getName(), next.getComponent().getClassName());

        // Opens the screen with the intent home sent, so the driver name shown comes from the
        // backend's ride.
        Activity screen = start(TripStartedActivity.class, next);
        assertEquals("Ahmed Khan", text(screen, R.id.name_tv));
        assertTrue(StandIn.waitFor(() -> text(screen, R.id.arrival_time_tv).length() > 0));   // getDriverLocation
    }

    /** Signs the registered rider in on the password screen, as MobileActivity hands a known number there. */
    private void signIn() {
        // Registers the rider first, so the password entered below matches.
        backend.registerRider("+14165550123", "secret1", "Ada", "Lovelace", "ada@example.com");
        Intent intent = intent(PasswordActivity.class);
        intent.putExtra("number", "4165550123");
        intent.putExtra("phonecode", "+1");
        Activity password = start(PasswordActivity.class, intent);
        ((EditText) password.findViewById(R.id.password_et)).setText("secret1");
        password.findViewById(R.id.login_btn).performClick();
        // Waits for login to start the next screen, but does not open it.
        assertTrue(StandIn.waitFor(() -> Shadows.shadowOf(password).peekNextStartedActivity() != null));
    }

    /** The stops LocationActivity leaves in the session before it opens SearchResultActivity. */
    private void chooseStops() {
        // Waypoints are cleared first, then start and end added in that order, so the list holds
        // exactly these two points.
        session.setStartAddress("CN Tower, Toronto");
        session.setStartLatLng(new LatLng(43.6426, -79.3871));
        session.setEndAddress("Royal Ontario Museum");
        session.setEndLatLng(new LatLng(43.6677, -79.3948));
        session.getWayPoints().clear();
        session.getWayPoints().add(session.getStartLatLng());
        session.getWayPoints().add(session.getEndLatLng());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the screen through create, start and resume before the controller is
        // recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static Intent intent(Class<?> type) {
        // Targets the class explicitly, as the callers' intents do.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static int count(Activity screen, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(recyclerId)).getAdapter();
        // A null adapter counts as an empty list, so callers can poll before the screen has set
        // one.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView, or the cast fails the test.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
