/*
 * Drives the rider's settings screens end to end against the backend StandIn starts. Saved places
 * are added by search, named, renamed, chosen and deleted, and each step is checked both in the
 * Room table through SavedPlacesDao and on screen. The place screen's location permission is
 * denied and then granted. The privacy screens sync contacts, switch trip updates and deactivate
 * the account. Each test signs in its own rider by mobile number and moves between screens with
 * ProfileJobsTest's helpers. Searches and server answers arrive on other threads, so checks that
 * depend on them go through StandIn.waitFor.
 */
package com.pelvedor.swiftryde;

import static com.pelvedor.swiftryde.ProfileJobsTest.back;
import static com.pelvedor.swiftryde.ProfileJobsTest.backWithResult;
import static com.pelvedor.swiftryde.ProfileJobsTest.next;
import static com.pelvedor.swiftryde.ProfileJobsTest.open;
import static com.pelvedor.swiftryde.ProfileJobsTest.pause;
import static com.pelvedor.swiftryde.ProfileJobsTest.row;
import static com.pelvedor.swiftryde.ProfileJobsTest.signIn;
import static com.pelvedor.swiftryde.ProfileJobsTest.started;
import static com.pelvedor.swiftryde.ProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvedor.swiftryde.activity.AccountTripUpdateActivity;
import com.pelvedor.swiftryde.activity.AddPlaceActivity;
import com.pelvedor.swiftryde.activity.AddPlaceNameActivity;
import com.pelvedor.swiftryde.activity.ChooseSavedPlaceActivity;
import com.pelvedor.swiftryde.activity.FlashActivity;
import com.pelvedor.swiftryde.activity.IntroActivity;
import com.pelvedor.swiftryde.activity.LocationSettingsActivity;
import com.pelvedor.swiftryde.activity.NotificationsSettingsActivity;
import com.pelvedor.swiftryde.activity.PrivacySettingsActivity;
import com.pelvedor.swiftryde.activity.SavedPlacesActivity;
import com.pelvedor.swiftryde.activity.SettingsActivity;
import com.pelvedor.swiftryde.activity.SyncContactsActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.db.SavedPlacesDao;
import com.pelvedor.swiftryde.models.SavedPlacesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.RiderBackend;

/** Issue 11, jobs 24 and 25: saved places kept in Room; privacy, notifications and deactivating the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Searches a place on AddPlaceActivity (typed a letter at a time) and picks the first suggestion. */
    private static void searchAndPick(AddPlaceActivity a, String typed) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();        // the map is ready
        EditText et = a.findViewById(R.id.saved_et);
        // Sets the text once per prefix, so "CN T" goes in as "C", "CN", "CN " and then "CN T".
        // Each text-change listener the screen has then fires as if the rider typed it, and the
        // last search is for the whole string.
        for (int i = 1; i <= typed.length(); i++) et.setText(typed.substring(0, i));
        RecyclerView list = a.findViewById(R.id.list_view);
        // Suggestions arrive asynchronously, so this waits until the adapter holds at least one
        // row. If none comes within waitFor's limit, the test fails here.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() > 0));
        // Row 0 must be the expected place; the address and latitude assertions in the caller
        // check what was actually saved.
        row(list, 0).performClick();
    }

    /** The saved places screen AddPlaceNameActivity's saving restarts (home, settings, saved places) with
     *  TaskStackBuilder, which Robolectric (SDK 35: startActivitiesAsUser) does not record: shown here. */
    private static SavedPlacesActivity restarted(AddPlaceNameActivity naming) {
        // Pausing the naming screen first keeps it from staying resumed under the newly opened
        // saved places screen.
        pause(naming);
        // The returned activity is a new instance, so callers must look up its RecyclerViews again
        // rather than reuse the ones from the screen they had before.
        return open(SavedPlacesActivity.class, new Intent(naming, SavedPlacesActivity.class));
    }

    private static SavedPlacesModel only(List<SavedPlacesModel> places) {
        // Exactly one place is required; a duplicate save or a missing row fails here instead of
        // surfacing later as a confusing field mismatch.
        assertEquals(1, places.size());
        return places.get(0);
    }

    /**
     * Follows one rider's saved places: the home place is set from settings, and a second place is
     * named Office, renamed, chosen and deleted, while home stays untouched. The first argument of
     * getSavedPlaces tells the two apart. 0 selects the entry set through the first favorites row,
     * and 2 selects places added from the saved places screen.
     */
    @Test
    public void homeAndOtherPlacesSavedRenamedChosenDeleted() {
        RiderBackend b = StandIn.start();
        // r.id is the rider id that every DAO query below is filtered by.
        RiderBackend.Rider r = signIn(b, "4165550131");
        Application app = RuntimeEnvironment.getApplication();
        // Reading Room directly lets each step check what the screens stored, independent of how
        // the lists render it.
        SavedPlacesDao dao = AppDatabase.getDatabase(app).savedPlacesDao();

        // Home set by search from the settings screen
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        RecyclerView favorites = settings.findViewById(R.id.favorites_saved_places_rv);
        // Row 0 of the favorites list is the home entry. Tapping it starts AddPlaceActivity for a
        // result, which is captured as an IntentForResult so its request can be matched when the
        // result goes back.
        row(favorites, 0).performClick();
        IntentForResult forHome = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        pause(settings);
        // The screen is opened with the exact intent settings started, so it gets the extras the
        // app put there.
        AddPlaceActivity home = open(AddPlaceActivity.class, forHome.intent);
        searchAndPick(home, "CN T");
        // On the home path, picking a suggestion finishes the screen directly. The other-place
        // path below goes on to a naming screen instead.
        assertTrue(StandIn.waitFor(home::isFinishing));
        backWithResult(home, settings, forHome);
        String cnTower = "CN Tower, 290 Bremner Blvd, Toronto, ON M5V 3L9, Canada";
        // The stored address and the latitude 43.6426 come from the picked suggestion. The
        // latitude is a double, so it is compared within 1e-6.
        assertEquals(cnTower, only(dao.getSavedPlaces(0, r.id)).getAddress());
        assertEquals(43.6426, only(dao.getSavedPlaces(0, r.id)).getLat(), 1e-6);
        // The same favorites RecyclerView is read again after the result, so the new address must
        // show without reopening settings.
        assertEquals(cnTower, text(row(favorites, 0), R.id.address_tv));

        // another place added from the saved places screen, named
        settings.findViewById(R.id.more_tv).performClick();
        // The saved places screen must already list the home place stored above.
        SavedPlacesActivity places = next(settings, SavedPlacesActivity.class);
        assertEquals(cnTower, text(row(places.findViewById(R.id.favorites_saved_places_rv), 0), R.id.address_tv));
        places.findViewById(R.id.add).performClick();
        AddPlaceActivity other = next(places, AddPlaceActivity.class);
        searchAndPick(other, "Union");
        // For a place that is not home, picking a suggestion starts AddPlaceNameActivity, where
        // the name is entered.
        assertTrue(started(other, AddPlaceNameActivity.class));
        AddPlaceNameActivity naming = next(other, AddPlaceNameActivity.class);
        ((EditText) naming.findViewById(R.id.name_et)).setText("Office");
        naming.findViewById(R.id.save).performClick();
        // The DAO is read right after the click with no wait, so this check expects the save to be
        // stored by the time the click returns.
        SavedPlacesModel office = only(dao.getSavedPlaces(2, r.id));
        assertEquals("Office", office.getName());
        assertEquals("Union Station, 65 Front St W, Toronto, ON M5J 1E6, Canada", office.getAddress());
        // The restarted screen replaces places, so the others list is looked up again from the new
        // instance.
        places = restarted(naming);
        RecyclerView others = places.findViewById(R.id.other_saved_places_rv);
        assertEquals("Office", text(row(others, 0), R.id.name_tv));

        // renamed
        row(others, 0).findViewById(R.id.edit_tv).performClick();
        // The row's edit control opens the same naming screen. The save below must update the
        // existing row, because only() would fail if a second row were added.
        naming = next(places, AddPlaceNameActivity.class);
        ((EditText) naming.findViewById(R.id.name_et)).setText("Head office");
        naming.findViewById(R.id.save).performClick();
        assertEquals("Head office", only(dao.getSavedPlaces(2, r.id)).getName());
        places = restarted(naming);
        others = places.findViewById(R.id.other_saved_places_rv);
        assertEquals("Head office", text(row(others, 0), R.id.name_tv));

        // chosen (as the pickup/drop-off screen asks for one)
        pause(places);
        // Opened directly, as the pickup and drop-off screen would open it. Tapping a row sets the
        // screen's result, which is read back from its shadow.
        ChooseSavedPlaceActivity choose = open(ChooseSavedPlaceActivity.class, new Intent(app, ChooseSavedPlaceActivity.class));
        row(choose.findViewById(R.id.choose_saved_place_rv), 0).performClick();
        // Result code 1 is what the screen sets on a choice, and the chosen place travels as a
        // Parcelable under the "DATA" extra.
        assertEquals(1, Shadows.shadowOf(choose).getResultCode());
        SavedPlacesModel chosen = Shadows.shadowOf(choose).getResultIntent().getParcelableExtra("DATA");
        assertEquals("Head office", chosen.getName());
        // After returning, places is the screen again, and others is still the list looked up
        // after the rename, so the delete below acts on that list.
        back(choose, places);

        // deleted
        row(others, 0).findViewById(R.id.delete_tv).performClick();
        // The delete must remove the row from both Room and the adapter at once, and must leave
        // the kind 0 home place alone.
        assertTrue(dao.getSavedPlaces(2, r.id).isEmpty());
        assertEquals(0, others.getAdapter().getItemCount());
        assertEquals(cnTower, only(dao.getSavedPlaces(0, r.id)).getAddress());
    }

    /** Job 24: the place screen's location permission denied for good is not asked again; allowed, the updates end with the screen. */
    @Test
    public void placeLocationDeniedForGoodThenAllowedUntilTheScreenCloses() {
        // Built directly rather than through open, so the test holds the ActivityController that
        // locationFollowedUntilDestroyed needs in order to pause, stop and destroy the screen. An
        // empty SavedPlacesModel is supplied under "DATA".
        ActivityController<AddPlaceActivity> place = Robolectric.buildActivity(AddPlaceActivity.class,
                new Intent().putExtra("DATA", new SavedPlacesModel())).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();                   // the map is ready: the screen asks
        // The inner call runs first: it denies the request and checks that no new request
        // followed. It then hands that same request to the outer call, which grants it and checks
        // that the location listener goes away on destroy.
        RideSteps.locationFollowedUntilDestroyed(place, RideSteps.locationDeniedForGood(place.get()));
    }

    /**
     * Covers the privacy screens in turn: location shows off, a contacts sync counts three
     * contacts, trip updates switch from push to messages and stay saved, and deactivation leads
     * to the intro screen both at once and on the next launch.
     */
    @Test
    public void privacyNotificationsAndDeactivation() {
        RiderBackend b = StandIn.start();
        RiderBackend.Rider r = signIn(b, "4165550132");
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.privacy_tv).performClick();
        PrivacySettingsActivity privacy = next(settings, PrivacySettingsActivity.class);

        privacy.findViewById(R.id.location_ll).performClick();
        LocationSettingsActivity location = next(privacy, LocationSettingsActivity.class);
        // The label is compared with the app's own string resource, so the check does not depend
        // on its wording.
        assertEquals(app.getString(R.string.location_settings_off), text(location, R.id.location_tv));
        back(location, privacy);

        // Contacts are served by FamilyJobsTest's provider under the contacts authority.
        // READ_CONTACTS is granted up front, so the sync runs without a permission prompt.
        Robolectric.setupContentProvider(FamilyJobsTest.Contacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        privacy.findViewById(R.id.contacts_ll).performClick();
        SyncContactsActivity contacts = next(privacy, SyncContactsActivity.class);
        contacts.findViewById(R.id.sync_btn).performClick();
        assertEquals(3, AppDatabase.getDatabase(app).phoneContactsDao().countContacts());
        // The expected label is formatted from sync_contacts_count with the same 3 that was
        // counted in Room.
        assertEquals(app.getString(R.string.sync_contacts_count, 3), text(contacts, R.id.count_tv));
        back(contacts, privacy);

        // account and trip updates: switched to messages, saved, read back
        privacy.findViewById(R.id.notifications_ll).performClick();
        NotificationsSettingsActivity notifications = next(privacy, NotificationsSettingsActivity.class);
        notifications.findViewById(R.id.account_trip_tv).performClick();
        AccountTripUpdateActivity trip = next(notifications, AccountTripUpdateActivity.class);
        // Push becomes checked only once the current setting has loaded, hence the wait.
        assertTrue(StandIn.waitFor(() -> ((CheckBox) trip.findViewById(R.id.push_cb)).isChecked()));
        trip.findViewById(R.id.messages_ll).performClick();
        assertTrue(StandIn.waitFor(() -> ((CheckBox) trip.findViewById(R.id.messages_cb)).isChecked()));
        // tripNotification 0 on the backend's rider record is what the app sends when messages is
        // chosen.
        assertEquals(0, b.rider(r.mobile).tripNotification);
        back(trip, notifications);
        notifications.findViewById(R.id.account_trip_tv).performClick();
        // A fresh AccountTripUpdateActivity loads the setting again, so messages checked and push
        // unchecked show the switch was saved and not only drawn.
        AccountTripUpdateActivity reopened = next(notifications, AccountTripUpdateActivity.class);
        assertTrue(StandIn.waitFor(() -> ((CheckBox) reopened.findViewById(R.id.messages_cb)).isChecked()));
        assertFalse(((CheckBox) reopened.findViewById(R.id.push_cb)).isChecked());
        back(reopened, notifications);
        back(notifications, privacy);

        // deactivated: back at the intro screen, and the app starts there again
        privacy.findViewById(R.id.delete_tv).performClick();
        // The delete control asks for confirmation in an AlertDialog, and its positive button
        // confirms.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(started(privacy, IntroActivity.class));
        assertTrue(b.rider(r.mobile).deactivated);
        // Clears the starts recorded so far, so the next started() check sees only what the new
        // FlashActivity starts and not the earlier move to IntroActivity.
        Shadows.shadowOf(privacy).clearNextStartedActivities();
        // A fresh FlashActivity going straight to IntroActivity, as it does with no rider signed
        // in, shows that deactivation also ended the stored sign-in.
        assertTrue(started(open(FlashActivity.class, new Intent(app, FlashActivity.class)), IntroActivity.class));
    }
}
