/*
 * Exercises the Your Trips screen and its three ViewPager tabs. Past trips are paged in blocks of
 * 30 and refreshed, upcoming trips are rescheduled and cancelled, and family trips are loaded once
 * per view; a trip's fare receipt is checked too. Each test calls signedIn, which puts the rider
 * into Room, the preferences and SessionController, and then reaches YourTripsActivity through the
 * home drawer. Lists are always fetched through fragment and list, which wait for the fragment,
 * because the pager makes and drops tab views. Blocks synchronized on the backend hold back its
 * answers while the test acts on screens still waiting for them.
 */
package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pelvedor.swiftryde.activity.TripDetailActivity;
import com.pelvedor.swiftryde.activity.WebActivity;
import com.pelvedor.swiftryde.activity.WhereToActivity;
import com.pelvedor.swiftryde.activity.YourTripsActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.fragments.FamilyTripFragment;
import com.pelvedor.swiftryde.fragments.PastTripFragment;
import com.pelvedor.swiftryde.fragments.UpcomingTripFragment;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.preferences.MyPreference;
import com.pelvedor.swiftryde.utils.SessionController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import standin.RiderBackend;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-19: your trips (past, upcoming, family; refresh, paging, detail) and an upcoming trip edited or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class TripsJobsTest {

    /**
     * The registered rider and every seeded trip use this number; PaymentJobsTest shares it
     * through signedIn.
     */
    static final String MOBILE = "+14165550142";

    @After
    public void signOut() {
        // SessionController is a singleton that outlives each test, so the rider and payment
        // methods are cleared to keep the next test from starting signed in.
        SessionController.getInstance().setRiderModel(new RiderModel());
        SessionController.getInstance().setPaymentMethodsModel(null);
    }

    /**
     * Seeds 32 past trips (Union Station last, so it is the newest), 15 family trips and one
     * upcoming trip, then checks paging, refresh, each tab's contents and the receipt.
     */
    @Test
    public void yourTripsTabsPagingRefreshAndReceipt() throws Exception {
        RiderBackend b = signedIn();
        // 31 stops plus Union Station make 32 past trips: a first page of 30 and a second page of
        // 2.
        for (int i = 1; i <= 31; i++) b.seedPastTrip(MOBILE, "Stop " + i, 2);
        RiderBackend.Trip union = b.seedPastTrip(MOBILE, "Union Station", 5);
        for (int i = 1; i <= 14; i++) b.seedFamilyTrip(MOBILE, "Family stop " + i, 4);   // more than a screen: no next page asked
        b.seedFamilyTrip(MOBILE, "High Park", 8);
        b.seedUpcomingTrip(MOBILE, "CN Tower", "Royal Ontario Museum", "24-12-2030 09:30");

        AppCompatActivity trips = Robolectric.buildActivity(YourTripsActivity.class, fromDrawer(1)).setup().get();
        RecyclerView past = list(trips, PastTripFragment.class);
        // The first page holds exactly 30 rows, with the newest trip first.
        assertTrue(StandIn.waitFor(() -> past.getAdapter().getItemCount() == 30));
        assertEquals("Union Station", text(past, 0, R.id.address_tv));
        past.scrollToPosition(29);                                   // the end of the first page: the next one loads
        assertTrue(StandIn.waitFor(() -> past.getAdapter().getItemCount() == 32));
        // An offset of 30 shows that the second request continues right after the first page.
        assertEquals("30", b.lastParams("getPastTrips").get("offset"));
        assertEquals("Stop 1", text(past, 31, R.id.address_tv));     // at the end the next page is asked again
        View pastLoading = ((Fragment) fragment(trips, PastTripFragment.class)).getView().findViewById(R.id.loading_bar);
        // Once the request made at the end of the list answers, the loading bar must be hidden
        // again.
        assertTrue(StandIn.waitFor(() -> pastLoading.getVisibility() == View.GONE));

        // A trip seeded after loading appears only through a refresh. The refresh replaces the
        // list with a fresh first page of 30 (out of 33 trips) led by that trip.
        b.seedPastTrip(MOBILE, "Distillery District", 3);
        past.scrollToPosition(0);                                    // pulled down at the top of the list
        refresh(trips, PastTripFragment.class);
        assertTrue(StandIn.waitFor(() -> past.getAdapter().getItemCount() == 30 && "Distillery District".equals(text(past, 0, R.id.address_tv))));

        ((ViewPager) trips.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView upcoming = list(trips, UpcomingTripFragment.class);
        assertTrue(StandIn.waitFor(() -> upcoming.getAdapter().getItemCount() == 1));
        // The date is shown in the same dd-MM-yyyy HH:mm form it was seeded with.
        assertEquals("24-12-2030 09:30", text(upcoming, 0, R.id.date_time_tv));
        assertEquals("Royal Ontario Museum", text(upcoming, 0, R.id.to_tv));
        ((ViewPager) trips.findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView family = list(trips, FamilyTripFragment.class);
        View familyLoading = ((Fragment) fragment(trips, FamilyTripFragment.class)).getView().findViewById(R.id.loading_bar);
        // Waiting for both the rows and the hidden loading bar makes sure the family load has
        // fully answered before calls are counted.
        assertTrue(StandIn.waitFor(() -> family.getAdapter().getItemCount() > 0 && familyLoading.getVisibility() == View.GONE));
        // calls() records each request name, so a second family request made on scrolling or on
        // the tab switch would show up here.
        assertEquals(1, b.calls().stream().filter("getFamilyTrips"::equals).count());   // loaded once on open
        assertEquals(15, family.getAdapter().getItemCount());
        assertEquals("High Park", text(family, 0, R.id.address_tv));

        ((ViewPager) trips.findViewById(R.id.pager)).setCurrentItem(0);
        RecyclerView pastAgain = list(trips, PastTripFragment.class);
        // The past list is looked up again because the pager may have remade its view, and row 1
        // must be laid out before it is clicked.
        assertTrue(StandIn.waitFor(() -> pastAgain.getAdapter().getItemCount() == 30 && pastAgain.findViewHolderForAdapterPosition(1) != null));
        pastAgain.findViewHolderForAdapterPosition(1).itemView.performClick();   // Union Station
        // The detail screen is built from the intent the row click started, so the trip id it
        // carries is the one the app put there.
        Intent detail = shadowOf(trips).getNextStartedActivity();
        assertEquals(TripDetailActivity.class.getName(), detail.getComponent().getClassName());
        AppCompatActivity receipt = Robolectric.buildActivity(TripDetailActivity.class, detail).setup().get();
        TextView total = receipt.findViewById(R.id.total_tv);
        assertTrue(StandIn.waitFor(() -> total.getText().length() > 0));
        // The trip_id sent for fares must be Union Station's id, which matches the row tapped.
        assertEquals(String.valueOf(union.id), b.lastParams("getTripFareDetails").get("trip_id"));
        assertEquals("5.0 KM", ((TextView) receipt.findViewById(R.id.distance_tv)).getText().toString());
        assertEquals("10 MIN(s)", ((TextView) receipt.findViewById(R.id.receipt_time_tv)).getText().toString());
        // Worked figures: a 12.00 subtotal with 13 percent tax gives 1.56, and 12.00 + 1.56 =
        // 13.56.
        assertEquals("$ 12.00", ((TextView) receipt.findViewById(R.id.subtotal_tv)).getText().toString());
        assertEquals("$ 1.56", ((TextView) receipt.findViewById(R.id.hst_tax_tv)).getText().toString());
        assertEquals("$ 13.56", total.getText().toString());
        RecyclerView help = receipt.findViewById(R.id.help_rv);
        assertTrue(StandIn.waitFor(() -> help.findViewHolderForAdapterPosition(0) != null));
        TextView lost = help.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("I lost an item", lost.getText().toString());
        lost.performClick();
        Intent page = shadowOf(receipt).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Only the path's ending is checked, since the host comes from URLs.baseURL, which StandIn
        // points at the backend.
        assertTrue(page.getStringExtra("URL").endsWith("/pages/lost-item"));
    }

    /**
     * Moves the only upcoming trip to 18:45 and then cancels it, each time checking the info
     * dialog, the list row and the backend's record.
     */
    @Test
    public void upcomingTripTimeChangedThenCancelled() {
        RiderBackend b = signedIn();
        RiderBackend.Trip trip = b.seedUpcomingTrip(MOBILE, "CN Tower", "Toronto Pearson International Airport", "24-12-2030 09:30");

        AppCompatActivity trips = Robolectric.buildActivity(YourTripsActivity.class, fromDrawer(1)).setup().get();
        ((ViewPager) trips.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView upcoming = list(trips, UpcomingTripFragment.class);
        assertTrue(StandIn.waitFor(() -> upcoming.findViewHolderForAdapterPosition(0) != null));
        // The edit button opens a sheet dialog, and its time row opens a TimePickerDialog; each is
        // reached as the latest dialog.
        upcoming.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_time_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.time_tv).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();                       // the dialog's button answers through its handler
        sheet.findViewById(R.id.set_pick_up_btn).performClick();
        // Only the time was picked, so the expected value is today's date in dd-MM-yyyy followed
        // by 18:45.
        String moved = new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + " 18:45";
        assertTrue(StandIn.waitFor(() -> dialogText().equals("Your trip has been moved to " + moved)
                && upcoming.findViewHolderForAdapterPosition(0) != null && moved.equals(text(upcoming, 0, R.id.date_time_tv))));
        // arrivalDate on the backend's trip holds the new value, so the change reached the server.
        assertEquals(moved, trip.arrivalDate);

        upcoming.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancel_ride_btn).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // no_trip_tv must become visible once the last upcoming trip is gone.
        View none = ((Fragment) fragment(trips, UpcomingTripFragment.class)).getView().findViewById(R.id.no_trip_tv);
        assertTrue(StandIn.waitFor(() -> dialogText().equals("Your scheduled trip has been cancelled")
                && upcoming.getAdapter().getItemCount() == 0 && none.getVisibility() == View.VISIBLE));
        assertTrue(b.rider(MOBILE).upcomingTrips.isEmpty());
    }

    /**
     * The family tab's view is dropped and remade, which asks for its first page again; the list
     * must still hold exactly the two seeded trips afterwards.
     */
    @Test
    public void familyTripsListedOnceAfterSwitchingTabs() {
        RiderBackend b = signedIn();
        b.seedFamilyTrip(MOBILE, "Toronto Zoo", 30);
        b.seedFamilyTrip(MOBILE, "Casa Loma", 6);
        AppCompatActivity trips = Robolectric.buildActivity(YourTripsActivity.class, fromDrawer(1)).setup().get();
        ViewPager pager = trips.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        assertTrue(StandIn.waitFor(() -> list(trips, FamilyTripFragment.class).getAdapter().getItemCount() == 2));
        Fragment family = (Fragment) fragment(trips, FamilyTripFragment.class);
        pager.setCurrentItem(0);
        assertTrue(StandIn.waitFor(() -> family.getView() == null));   // the family tab's view is let go
        pager.setCurrentItem(2);                                     // and made again: its first page asked again
        assertTrue(StandIn.waitFor(() -> family.getView() != null
                && family.getView().findViewById(R.id.loading_bar).getVisibility() == View.GONE));
        // The list is looked up again because the remade view holds a new RecyclerView.
        assertEquals(2, list(trips, FamilyTripFragment.class).getAdapter().getItemCount());
    }

    /** Back on the past trips, or the family trips pulled to refresh: until the answer no row stands for a cleared trip. */
    @Test
    public void clearedTripListsShowNoRowsUntilTheAnswer() throws Exception {
        // While the backend's lock is held the reload cannot answer, so the rows tapped in that
        // window are the ones shown between clearing the list and the new answer.
        RiderBackend b = signedIn();
        b.seedPastTrip(MOBILE, "Union Station", 5);
        b.seedFamilyTrip(MOBILE, "High Park", 8);
        ActivityController<YourTripsActivity> trips = Robolectric.buildActivity(YourTripsActivity.class, fromDrawer(1)).setup();
        RecyclerView past = list(trips.get(), PastTripFragment.class);
        assertTrue(StandIn.waitFor(() -> past.findViewHolderForAdapterPosition(0) != null));
        synchronized (b) {                                           // the stand-in holds its answers
            trips.pause().resume();                                  // back from a trip's detail
            tapRows(past);
        }
        ((ViewPager) trips.get().findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView family = list(trips.get(), FamilyTripFragment.class);
        assertTrue(StandIn.waitFor(() -> family.findViewHolderForAdapterPosition(0) != null));
        synchronized (b) {
            // A refresh clears the family list in the same way, and once the lock is released the
            // answer fills it again.
            refresh(trips.get(), FamilyTripFragment.class);
            tapRows(family);
        }
        assertTrue(StandIn.waitFor(() -> family.findViewHolderForAdapterPosition(0) != null));
        assertEquals("High Park", text(family, 0, R.id.address_tv));
    }

    /** A trip's detail left while its fares load shows the receipt when the rider is back. */
    @Test
    public void tripDetailLeftWhileLoadingShowsTheReceiptWhenBack() {
        // The receipt here is Union Station's 5 km trip, whose total is 13.56 as in the first
        // test.
        RiderBackend b = signedIn();
        b.seedPastTrip(MOBILE, "Union Station", 5);
        AppCompatActivity trips = Robolectric.buildActivity(YourTripsActivity.class, fromDrawer(1)).setup().get();
        RecyclerView past = list(trips, PastTripFragment.class);
        assertTrue(StandIn.waitFor(() -> past.findViewHolderForAdapterPosition(0) != null));
        past.findViewHolderForAdapterPosition(0).itemView.performClick();
        boolean[] answered = {false};
        ((AppController) RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) ->
                answered[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED && "getTripFareDetails".equals(request.getTag()));
        ActivityController<TripDetailActivity> detail;
        synchronized (b) {                                           // answered once the screen is left
            // The screen is set up and paused while the lock holds the fares answer back, so the
            // answer can only arrive after the screen is left.
            detail = Robolectric.buildActivity(TripDetailActivity.class, shadowOf(trips).getNextStartedActivity()).setup().pause();
        }
        assertTrue(StandIn.waitFor(() -> answered[0]));
        // Resuming must show the total built from the answer received while the screen was paused.
        detail.resume();
        assertEquals("$ 13.56", ((TextView) detail.get().findViewById(R.id.total_tv)).getText().toString());
    }

    /** A frame later (the list laid out from its adapter), taps each row the list shows: none should be left. */
    private static void tapRows(RecyclerView list) {
        // 100 ms of looper time lets a posted layout pass run, so the children counted are built
        // from the cleared adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) list.getChildAt(i).performClick();
        assertEquals(0, list.getChildCount());
    }

    // ---------------------------------------------------------------- shared with PaymentJobsTest

    /** A rider signed in as the app leaves it after sign-in: in Room, the session and the preferences. */
    static RiderBackend signedIn() {
        // StandIn keeps one backend across tests, so reset drops riders and trips left by earlier
        // tests.
        RiderBackend b = StandIn.start();
        b.reset();
        RiderBackend.Rider r = b.registerRider(MOBILE, "secret12", "Maya", "Patel", "maya@example.com");
        Context ctx = RuntimeEnvironment.getApplication();
        RiderModel m = new RiderModel();
        m.setId(r.id);
        m.setSecret_key(r.secretKey);
        m.setFirstname(r.firstname);
        m.setLastname(r.lastname);
        m.setMobile(r.mobile);
        m.setEmail(r.email);
        AppDatabase.getDatabase(ctx).riderDao().insertOrReplaceUser(m);
        MyPreference pref = new MyPreference(ctx);
        // The preference keys come from the app's string resources, so they match the keys the app
        // itself uses.
        pref.saveIntegerLongPrefrence(ctx.getString(R.string.userId), r.id);
        pref.saveString(ctx.getString(R.string.token), r.token);
        pref.setLogin(ctx, true);
        SessionController.getInstance().setRiderModel(m);
        // GPS is enabled so that screens checking the provider find it switched on.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return b;
    }

    /** Home, the drawer's row (0 Payment, 1 Your Trips) tapped: the screen it starts; home paused behind it. */
    static Intent fromDrawer(int row) {
        ActivityController<WhereToActivity> home = Robolectric.buildActivity(WhereToActivity.class).setup();
        RecyclerView menu = home.get().findViewById(R.id.rv_menu);
        menu.scrollToPosition(row);
        // Scrolling first and then waiting makes sure the row's holder exists before it is
        // clicked.
        assertTrue(StandIn.waitFor(() -> menu.findViewHolderForAdapterPosition(row) != null));
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The started intent is read before home pauses, and the caller builds the next screen
        // from it.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        return next;
    }

    /** The message of the app's info dialog on screen ("" if none). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView info = d == null || !d.isShowing() ? null : d.findViewById(R.id.info_tv);
        // Returns "" rather than null, so callers can call equals on it inside waitFor conditions.
        return info == null ? "" : info.getText().toString();
    }

    static String text(RecyclerView rv, int position, int id) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        // A row not yet laid out is scrolled to and waited for before its holder is read again.
        if (h == null) {
            rv.scrollToPosition(position);
            StandIn.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
            h = rv.findViewHolderForAdapterPosition(position);
        }
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    static Object fragment(AppCompatActivity a, Class<?> type) {
        // The pager adds tab fragments later, so this waits for one of the type; findFirst().get()
        // throws if none appears.
        StandIn.waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    static RecyclerView list(AppCompatActivity a, Class<?> type) {
        // Each trip tab uses the same your_trips_rv id, so the fragment chosen decides which list
        // comes back.
        return ((Fragment) fragment(a, type)).getView().findViewById(R.id.your_trips_rv);
    }

    /** The pull-to-refresh gesture's end: the layout calls its listener. */
    static void refresh(AppCompatActivity a, Class<?> type) throws Exception {
        SwipeRefreshLayout swipe = ((Fragment) fragment(a, type)).getView().findViewById(R.id.swipe_layout);
        // The listener is read by reflection and called directly in place of a real swipe gesture.
        // setRefreshing(true) first puts the layout in the state a real pull leaves it in.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }
}
