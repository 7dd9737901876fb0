/*
 * Runs the ride screens against a ride booked in RiderBackend before each test, from the driver
 * arriving through the trip to rating the driver. Each test enters through home() and next() from
 * RideSteps and moves the ride on with setRideState. It checks both the views and the backend's
 * rider record, and closeAll runs after every test. Timed updates are advanced with
 * fiveSecondsLater and then awaited with StandIn.waitFor.
 */
package com.pelvedor.swiftryde;

import static com.pelvedor.swiftryde.RideSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.pelvedor.swiftryde.activity.ArrivingNowActivity;
import com.pelvedor.swiftryde.activity.RatingComplimentActivity;
import com.pelvedor.swiftryde.activity.RatingMessageActivity;
import com.pelvedor.swiftryde.activity.TripStartedActivity;
import com.pelvedor.swiftryde.activity.WhereToActivity;
import com.pelvedor.swiftryde.models.UnratedDriverModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.RiderBackend;

/** Issue 9, jobs 15-17: the driver arriving, the trip, the rating; the ride booked on the stand-in, home reports it. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

    private RiderBackend b;
    private RiderBackend.Ride ride;

    @Before
    public void bookedRide() throws Exception {
        b = signedIn();
        // Pickup and drop-off coordinates with their names. The drop-off name is what the screens
        // show as the current trip.
        ride = b.bookRide(MOBILE, 43.6426, -79.3871, "CN Tower", 43.6453, -79.3806, "Union Station");
    }

    @After
    public void close() {
        closeAll();
    }

    /** Job 15: driver, car and status; the driver followed on the map; call, SMS, share; cancel with a reason → home. */
    @Test
    public void arrivingDriverIsFollowedAndTheRideCancelledWithAReason() {
        // With a ride freshly booked, home() leads to ArrivingNowActivity.
        ArrivingNowActivity arriving = next(home(), ArrivingNowActivity.class);
        assertEquals("Ahmed Khan", text(arriving, R.id.name_tv));
        assertEquals("White - Toyota - ABCD 123", text(arriving, R.id.model_tv));
        assertEquals("Union Station", text(arriving, R.id.current_trip_tv));

        locationDeniedForGood(arriving);
        GoogleMap map = map(arriving);
        fiveSecondsLater();                                                  // every 5 s the screen asks where the driver is
        assertTrue(StandIn.waitFor(() -> driverShown(map)));
        // The latitude is captured so that the next wait can require both that the backend moved
        // the driver and that the map followed.
        double lat = ride.driverLat;
        fiveSecondsLater();
        assertTrue(StandIn.waitFor(() -> ride.driverLat != lat && driverShown(map)));
        assertTrue(map.getMarkersForTest().stream().anyMatch(m -> String.valueOf(m.getTitle()).startsWith("Arriving In: ")));

        arriving.findViewById(R.id.call_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.call_tv).performClick();
        // The dial URI's scheme-specific part is the driver's number with its country code.
        assertEquals("+14165550101", startedAction(Intent.ACTION_DIAL).getData().getSchemeSpecificPart());
        arriving.findViewById(R.id.call_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sms_tv).performClick();
        assertEquals("sms", startedAction(Intent.ACTION_VIEW).getData().getScheme());
        arriving.findViewById(R.id.status_ll).performClick();
        // Sharing the status goes through a chooser, and the intent wrapped in EXTRA_INTENT is the
        // ACTION_SEND one.
        Intent share = startedAction(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // Cancelling takes four steps: the cancel button, a yes confirmation, a reason picked in a
        // dialog, then an AlertDialog asking whether the rider is sure.
        arriving.findViewById(R.id.cancel_booking_btn).performClick();
        arriving.findViewById(R.id.yes_cancel_btn).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        tapRow(reasons.findViewById(R.id.cancel_reason_rv), "I changed my plans");
        reasons.findViewById(R.id.done_tv).performClick();
        // Waits until the latest AlertDialog is a new one rather than the reasons dialog before
        // its message is read.
        assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != reasons));
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Shadows.shadowOf(sure).getMessage().toString().startsWith("Are you sure"));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        next(arriving, WhereToActivity.class);
        assertNull(b.rider(MOBILE).ride);
        assertEquals(4, b.rider(MOBILE).pastTrips.get(0).status);          // cancelled
        // The chosen reason reaches cancelBooking both as reason_id "2" and as its text.
        assertEquals("2", b.lastParams("cancelBooking").get("reason_id"));
        assertEquals("I changed my plans", b.lastParams("cancelBooking").get("cancellation_reason"));
    }

    /** Job 16: a started ride shows on the trip screen with the driver's position and the language dialog; when it ends the rider rates. */
    @Test
    public void startedRideShowsUntilItEndsThenTheRiderRates() {
        // Setting state 1 before home() opens sends home to TripStartedActivity instead of the
        // arriving screen.
        b.setRideState(MOBILE, 1);
        TripStartedActivity trip = next(home(), TripStartedActivity.class);
        assertEquals("Ahmed Khan", text(trip, R.id.name_tv));
        assertEquals("Union Station", text(trip, R.id.current_trip_tv));
        GoogleMap map = map(trip);
        assertTrue(StandIn.waitFor(() -> driverShown(map)));

        trip.findViewById(R.id.change_language_tv).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("English", "French", "Urdu", "Arabic", "Spanish"), rowTexts(languages.findViewById(R.id.language_rv)));
        languages.findViewById(R.id.cancel_btn).performClick();
        assertFalse(languages.isShowing());

        b.setRideState(MOBILE, 2);                                           // the driver ends the trip
        fiveSecondsLater();
        // started reads the intent that launched RatingMessageActivity. Its DATA extra carries the
        // booking id and the driver's first name.
        UnratedDriverModel rate = started("RatingMessageActivity").getParcelableExtra("DATA");
        assertEquals(Long.valueOf(ride.id), rate.getBooking_id());
        assertEquals("Ahmed", rate.getFirstname());
    }

    /** Job 17: from home's unrated card: stars, a compliment and a note → rateDriver → home without the card. */
    @Test
    public void ratingWithComplimentAndNoteIsStoredAndTheCardIsGone() {
        // With state 2 set before home opens, the ended ride is still unrated, and home shows it
        // as the unrated-driver card.
        b.setRideState(MOBILE, 2);
        WhereToActivity home = home();
        assertTrue(StandIn.waitFor(() -> home.findViewById(R.id.unrated_driver_ll).getVisibility() == View.VISIBLE));
        assertEquals("Ahmed Khan", text(home, R.id.driver_name_tv));
        home.findViewById(R.id.unrated_driver_ll).performClick();
        RatingMessageActivity message = next(home, RatingMessageActivity.class);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at x 40, y 10 on the rating bar is enough for RatingMessageActivity
        // to move on to the compliment screen.
        message.findViewById(R.id.rating_bar).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 10, 0));
        RatingComplimentActivity rating = next(message, RatingComplimentActivity.class);

        ((RatingBar) rating.findViewById(R.id.rating_rb)).setRating(5f);
        rating.findViewById(R.id.add_btn).performClick();
        // The backend stores "Clean car" as complimentId 3.
        tapRow(rating.findViewById(R.id.compliments_rv), "Clean car");
        type(rating, R.id.note_et, "Spotless car, thank you");
        rating.findViewById(R.id.done_btn).performClick();
        assertEquals("Thank you for rating Ahmed", infoMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        WhereToActivity after = next(rating, WhereToActivity.class);
        RiderBackend.Trip rated = b.rider(MOBILE).pastTrips.get(0);
        assertEquals(5f, rated.rating, 0f);
        assertEquals("3", rated.complimentId);
        assertEquals("Spotless car, thank you", rated.note);
        // After the rating, home loads its offer list, and the unrated card stays hidden.
        assertTrue(StandIn.waitFor(() -> after.<RecyclerView>findViewById(R.id.offer_message_rv).getAdapter().getItemCount() > 0));
        assertEquals(View.GONE, after.findViewById(R.id.unrated_driver_ll).getVisibility());
    }

    /** Whether the map shows a marker where the stand-in has the driver now. */
    private boolean driverShown(GoogleMap map) {
        // Synchronized on the backend so that driverLat and driverLng are read as one pair while
        // the backend may be moving the driver.
        synchronized (b) {
            return markerAt(map, ride.driverLat, ride.driverLng);
        }
    }
}
