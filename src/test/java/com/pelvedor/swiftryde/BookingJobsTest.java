/*
 * Checks booking from the home screen: entering pickup and drop-off, adding stops, picking a ride
 * type, booking and scheduling, and handling the location permission. Before each test the rider
 * is signed in through the RideSteps helpers, and afterwards every screen is closed. Screens are
 * reached through RideSteps helpers such as next, open and returnResult. Each test compares the
 * RiderBackend's recorded parameters and rider state with what the screens show.
 */
package com.pelvedor.swiftryde;

import static com.pelvedor.swiftryde.RideSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvedor.swiftryde.activity.AddCustomOptionsActivity;
import com.pelvedor.swiftryde.activity.AddWaypointsPlaceActivity;
import com.pelvedor.swiftryde.activity.ArrivingNowActivity;
import com.pelvedor.swiftryde.activity.ConfirmPickupLocationActivity;
import com.pelvedor.swiftryde.activity.LocationActivity;
import com.pelvedor.swiftryde.activity.SearchResultActivity;
import com.pelvedor.swiftryde.activity.WhereToActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.RiderBackend;

/** Issue 8, jobs 12-14: pickup and drop-off, stops, ride type, booking and scheduling, from home. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * Full suggestion texts: tapRow picks the row with exactly this text, and the fares screen
     * shows the same strings.
     */
    private static final String CN_TOWER = "CN Tower, 290 Bremner Blvd, Toronto, ON M5V 3L9, Canada";
    private static final String UNION = "Union Station, 65 Front St W, Toronto, ON M5J 1E6, Canada";

    /**
     * The backend returned by signedIn; tests read its recorded calls, their parameters and the
     * rider's ride.
     */
    private RiderBackend b;

    @Before
    public void signIn() throws Exception {
        b = signedIn();
    }

    @After
    public void close() {
        closeAll();
    }

    /** Job 12: typed text gives suggestions; the chosen pickup and drop-off lead to the fares of each ride type. */
    @Test
    public void typedPlacesLeadToTheFares() throws Exception {
        LocationActivity location = locationFromHome();

        // Choosing "Me" in the who-for dialog must close it before the places are typed.
        location.findViewById(R.id.choose_family_rl).performClick();      // who the ride is for
        Dialog forWhom = ShadowDialog.getLatestDialog();
        assertTrue(forWhom.isShowing());
        tapRow(forWhom.findViewById(R.id.members_list), "Me");
        assertFalse(forWhom.isShowing());

        SearchResultActivity fares = fares(location);

        assertEquals(Arrays.asList("Economy", "Comfort", "XL"), rowTexts(fares.findViewById(R.id.ride_type_rv)));
        assertEquals(CN_TOWER, text(fares, R.id.pickup_tv));
        assertEquals(UNION, text(fares, R.id.destination_tv));
        // getCarFares sends its waypoints as a JSON array string. Entry 0 carries the pickup's
        // latitude and entry 1 the drop-off's, compared within 1e-9.
        JSONArray sent = new JSONArray(b.lastParams("getCarFares").get("waypoints"));
        assertEquals(43.6426, sent.getJSONObject(0).getDouble("latitude"), 1e-9);
        assertEquals(43.6453, sent.getJSONObject(1).getDouble("latitude"), 1e-9);
    }

    /** Job 12: done with no pickup, then with no drop-off, shows the code's messages and asks no fares. */
    @Test
    public void emptyPickupOrDropOffShowsTheMessage() {
        LocationActivity location = locationFromHome();

        assertEquals(View.VISIBLE, location.findViewById(R.id.done_pickup_btn).getVisibility());
        // With neither place chosen, done asks for the pickup first; with the pickup set, it asks
        // for the drop-off. No getCarFares is sent either time.
        location.findViewById(R.id.done_pickup_btn).performClick();
        assertEquals(location.getString(R.string.please_select_pickup_location), infoMessage());

        pickup(location);
        location.findViewById(R.id.done_pickup_btn).performClick();
        assertEquals(location.getString(R.string.please_select_dropoff_location), infoMessage());
        assertFalse(b.calls().contains("getCarFares"));
    }

    /** Job 13: stops added (and one removed and replaced) on AddCustomOptionsActivity: the fares ask for all of them. */
    @Test
    public void twoStopsSendAllWaypoints() throws Exception {
        LocationActivity location = locationFromHome();
        pickup(location);
        // add_waypoints_iv opens the stops screen once the pickup is set.
        location.findViewById(R.id.add_waypoints_iv).performClick();
        AddCustomOptionsActivity stops = next(location, AddCustomOptionsActivity.class);

        stop(stops, 1, "union", "Union Station");
        stop(stops, 2, "museum", "Royal Ontario Museum");
        stop(stops, 3, "high park", "High Park");                      // the last row shows once the others are set
        // Removing row 1 and filling it again with the Eaton Centre checks that the replacement is
        // sent and the removed stop is not.
        row(stops.findViewById(R.id.add_stop_rv), 1).findViewById(R.id.close_iv).performClick();
        stop(stops, 1, "eaton", "CF Toronto Eaton Centre");
        stops.findViewById(R.id.done).performClick();
        SearchResultActivity fares = next(stops, SearchResultActivity.class);

        // Three ride types mean the fares answer has arrived before the sent waypoints are read.
        assertTrue(StandIn.waitFor(() -> fares.<RecyclerView>findViewById(R.id.ride_type_rv).getAdapter().getItemCount() == 3));
        assertEquals("High Park, 1873 Bloor St W, Toronto, ON M6R 2Z3, Canada", text(fares, R.id.destination_tv));
        JSONArray sent = new JSONArray(b.lastParams("getCarFares").get("waypoints"));
        // Four waypoints in order; the first is 43.6426, the same as the pickup in
        // typedPlacesLeadToTheFares. High Park, the last stop set, is shown as the destination.
        double[] lats = {43.6426, 43.6544, 43.6677, 43.6465};
        assertEquals(lats.length, sent.length());
        for (int i = 0; i < lats.length; i++) assertEquals(lats[i], sent.getJSONObject(i).getDouble("latitude"), 1e-9);
    }

    /** Job 14: a ride type chosen, the pickup confirmed, bookCar: home then reports the ride (ArrivingNowActivity). */
    @Test
    public void bookedRideIsWhatHomeReports() {
        SearchResultActivity fares = fares(locationFromHome());
        // Row 1 is Comfort, which the backend records as typeId 2.
        row(fares.findViewById(R.id.ride_type_rv), 1).performClick();      // Comfort
        fares.findViewById(R.id.book_btn).performClick();
        confirmPickup(fares);

        // After booking, the app returns home, and home itself opens ArrivingNowActivity because
        // the backend now reports a ride for this rider.
        WhereToActivity home = next(fares, WhereToActivity.class);
        ArrivingNowActivity arriving = next(home, ArrivingNowActivity.class);
        RiderBackend.Ride ride = b.rider(MOBILE).ride;
        assertEquals(2, ride.typeId);
        assertEquals(CN_TOWER, ride.pickup);
        assertEquals(UNION, ride.destination);
        assertEquals("Sarah Miller", text(arriving, R.id.name_tv));
    }

    /** Job 14: the schedule sheet's date and time: scheduleRide keeps the ride among the upcoming trips. */
    @Test
    public void scheduledRideIsAmongUpcomingTrips() {
        SearchResultActivity fares = fares(locationFromHome());
        // The sheet's time picker is set to 18:30 and its date is left as shown. The backend must
        // then hold that date text plus " 18:30" as the upcoming trip's arrival, with no current
        // ride.
        fares.findViewById(R.id.schedule_iv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.time_tv).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String date = ((TextView) sheet.findViewById(R.id.date_tv)).getText().toString();
        sheet.findViewById(R.id.set_pick_up_btn).performClick();
        confirmPickup(fares);

        next(fares, WhereToActivity.class);
        RiderBackend.Trip upcoming = b.rider(MOBILE).upcomingTrips.get(0);
        assertEquals(date + " 18:30", upcoming.arrivalDate);
        assertEquals(UNION, upcoming.destination);
        assertNull(b.rider(MOBILE).ride);
    }

    /** Job 12: the location permission denied for good is not asked again; allowed, the updates end with the screen. */
    @Test
    public void locationDeniedForGoodThenAllowedUntilTheScreenCloses() {
        // Built directly, not from home, so the permission request comes from this screen alone.
        // Idling the main looper runs the map-ready step that asks for it.
        ActivityController<LocationActivity> location = Robolectric.buildActivity(LocationActivity.class).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();                   // the map is ready: the screen asks
        locationFollowedUntilDestroyed(location, locationDeniedForGood(location.get()));
    }

    /**
     * Opens the places screen through home's "Where to" row.
     */
    private LocationActivity locationFromHome() {
        WhereToActivity home = home();
        home.findViewById(R.id.where_ll).performClick();
        return next(home, LocationActivity.class);
    }

    /** CN Tower to Union Station, typed and chosen: the fares screen with its ride types. */
    private SearchResultActivity fares(LocationActivity location) {
        pickup(location);
        choose(location, R.id.dropof_et, "union", UNION);
        SearchResultActivity fares = next(location, SearchResultActivity.class);
        // Waits for the three ride types, so the fares answer has arrived before the test uses the
        // screen.
        assertTrue(StandIn.waitFor(() -> fares.<RecyclerView>findViewById(R.id.ride_type_rv).getAdapter().getItemCount() == 3));
        return fares;
    }

    /** The pickup typed and chosen: CN Tower (its place details set the start). */
    private void pickup(LocationActivity location) {
        choose(location, R.id.pickup_et, "cn tow", CN_TOWER);
        // The start address is set only when the chosen place's details come back, so this wait
        // covers that request.
        assertTrue(StandIn.waitFor(() -> CN_TOWER.equals(location.sessionController.getStartAddress())));
    }

    private void choose(LocationActivity location, int field, String typed, String suggestion) {
        // Types into the given field, then taps the suggestion row with that exact text.
        type(location, field, typed);
        tapRow(location.findViewById(R.id.list_view), suggestion);
    }

    /** Row `slot` of the stops: AddWaypointsPlaceActivity, the typed place's suggestion, back with it. */
    private void stop(AddCustomOptionsActivity stops, int slot, String typed, String suggestion) {
        // The stops screen starts AddWaypointsPlaceActivity for a result. The request intent is
        // taken, the stops screen left, and the place screen opened from it, so returnResult can
        // hand the chosen place back to the right row.
        row(stops.findViewById(R.id.add_stop_rv), slot).performClick();
        Intent request = started("AddWaypointsPlaceActivity");
        leave(stops);
        AddWaypointsPlaceActivity place = open(AddWaypointsPlaceActivity.class, request);
        type(place, R.id.place_et, typed);
        tapRow(place.findViewById(R.id.list_view), suggestion);
        returnResult(place, stops, request);
    }

    private void confirmPickup(SearchResultActivity fares) {
        // The same hand-off for the pickup confirmation: the screen must show CN Tower before it
        // is confirmed and its result is returned to fares.
        Intent request = started("ConfirmPickupLocationActivity");
        leave(fares);
        ConfirmPickupLocationActivity confirm = open(ConfirmPickupLocationActivity.class, request);
        assertEquals(CN_TOWER, text(confirm, R.id.pickup_tv));
        confirm.findViewById(R.id.confirm_btn).performClick();
        returnResult(confirm, fares, request);
    }
}
