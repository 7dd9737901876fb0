/*
 * Drives the family-profile, referral-code and web-page screens under Robolectric against the
 * RiderBackend returned by StandIn.start(), using the screen helpers imported from
 * ProfileJobsTest. The Contacts provider serves fixed people for the contacts screens. The main
 * test goes through three stages. First it adds a card through the invite flow. Next it loads the
 * contacts into Room and invites one person. Last it re-invites and removes that member. smsTo,
 * dialogText and loadedUrl read outcomes from Robolectric shadows.
 */
package com.pelvedor.swiftryde;

import static com.pelvedor.swiftryde.ProfileJobsTest.back;
import static com.pelvedor.swiftryde.ProfileJobsTest.next;
import static com.pelvedor.swiftryde.ProfileJobsTest.open;
import static com.pelvedor.swiftryde.ProfileJobsTest.pause;
import static com.pelvedor.swiftryde.ProfileJobsTest.row;
import static com.pelvedor.swiftryde.ProfileJobsTest.signIn;
import static com.pelvedor.swiftryde.ProfileJobsTest.started;
import static com.pelvedor.swiftryde.ProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvedor.swiftryde.activity.CardActivity;
import com.pelvedor.swiftryde.activity.FamilyIntroActivity;
import com.pelvedor.swiftryde.activity.FreeTripsActivity;
import com.pelvedor.swiftryde.activity.HelpActivity;
import com.pelvedor.swiftryde.activity.HelpListActivity;
import com.pelvedor.swiftryde.activity.HelpWebViewActivity;
import com.pelvedor.swiftryde.activity.InviteFamilyActivity;
import com.pelvedor.swiftryde.activity.InviteFamilyIntroActivity;
import com.pelvedor.swiftryde.activity.PaymentOptionsActivity;
import com.pelvedor.swiftryde.activity.TermsActivity;
import com.pelvedor.swiftryde.activity.WebActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.RiderBackend;

/** Issue 12, jobs 26 to 28: the family profile from the phone's contacts, the invite code, the page screens. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    /** The phone's contacts (ContactsContract): people with one number each. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {contact id, display name, number}; the id is what phone-number queries
         * match against their first selection argument.
         */
        static final String[][] PEOPLE = {{"1", "Alice Brown", "+14165550201"}, {"2", "Bob Green", "+14165550202"},
                {"3", "Carol White", "+14165550203"}};

        /**
         * Nothing to set up: query builds its cursors from PEOPLE on each call.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Serves two kinds of query. A path starting "/data/phones" is a phone-number lookup: it
         * returns one DATA1 column, with a row only for the person whose id equals args[0]. Any
         * other path lists every person with HAS_PHONE_NUMBER "1". For example, args {"2"} yields
         * the single row "+14165550202". Projection, selection text and sort order are ignored,
         * and a phone query must pass the contact id as args[0].
         */
        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String o) {
            // The phone lookup goes to the ContactsContract.CommonDataKinds.Phone content URI,
            // whose path begins "/data/phones".
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.DATA1}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] person : PEOPLE) {
                // The contact list always reports a phone number, so callers go on to look up each
                // person's number.
                if (!phones) c.addRow(new Object[]{person[0], person[1], "1"});
                else if (person[0].equals(args[0])) c.addRow(new Object[]{person[2]});
            }
            // The cursor is rebuilt on each call, so repeated queries always see the same three
            // people.
            return c;
        }
        /**
         * The tests only read contacts, so the write and type methods do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The SMS screen the activity opened (waited for), its address. */
    private static String smsTo(Activity a) {
        // peekNextStartedActivity leaves the intent queued, so the loop only watches until an
        // ACTION_SENDTO intent appears without consuming it.
        assertTrue(StandIn.waitFor(() -> {
            Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
            return next != null && Intent.ACTION_SENDTO.equals(next.getAction());
        }));
        // Now consumes that intent and returns its data, e.g. "smsto:+14165550202".
        return Shadows.shadowOf(a).getNextStartedActivity().getDataString();
    }

    /**
     * Returns "" when there is no dialog or the dialog has no info_tv, so it can be polled inside
     * waitFor without a null check.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView info = d == null ? null : d.findViewById(R.id.info_tv);
        return info == null ? "" : info.getText().toString();
    }

    /**
     * The view id is a parameter because HelpWebViewActivity uses R.id.webview, whereas
     * WebActivity uses R.id.web_view.
     */
    private static String loadedUrl(Activity a, int webViewId) {
        return Shadows.shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void memberInvitedFromContactsListedRemovedInvitedAgain() {
        RiderBackend b = StandIn.start();
        RiderBackend.Rider r = signIn(b, "4165550141");
        Application app = RuntimeEnvironment.getApplication();
        // Registers Contacts under the contacts authority so the app's ContentResolver queries
        // reach PEOPLE; the permission grant lets the app read them.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        FamilyIntroActivity intro = open(FamilyIntroActivity.class, new Intent(app, FamilyIntroActivity.class));
        intro.findViewById(R.id.invite_friends_btn).performClick();
        InviteFamilyIntroActivity family = next(intro, InviteFamilyIntroActivity.class);
        // The logo is checked only after the loading bar is gone, i.e. after the screen's request
        // has been answered.
        assertTrue(StandIn.waitFor(() -> family.findViewById(R.id.loading_bar).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, family.findViewById(R.id.logo).getVisibility());

        // no card yet: the payment options (invite flow), then a card added
        family.findViewById(R.id.invite_btn).performClick();
        // The rider has no card yet, so the invite button leads to payment options instead of the
        // contact list.
        assertTrue(started(family, PaymentOptionsActivity.class));
        PaymentOptionsActivity options = next(family, PaymentOptionsActivity.class);
        // The INVITE ordinal in the FLOW extra is what CardActivity receives at the next step,
        // because its intent copies these extras.
        assertEquals(Constants.CARD_FLOW.INVITE.ordinal(), options.getIntent().getIntExtra("FLOW", -1));
        pause(options);
        CardActivity card = open(CardActivity.class, new Intent(app, CardActivity.class).putExtras(options.getIntent()));
        ((EditText) card.findViewById(R.id.holder_name_et)).setText("Amy Lee");
        ((EditText) card.findViewById(R.id.number_et)).setText("4242 4242 4242 4242");
        ((EditText) card.findViewById(R.id.cvc_et)).setText("123");
        card.findViewById(R.id.expire_tv).performClick();
        DatePickerDialog expiry = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 10 selects November 2030.
        expiry.updateDate(2030, 10, 1);
        expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> true);                                     // the dialog's button answers through its handler
        card.findViewById(R.id.done_btn).performClick();
        // The success dialog and the backend's single stored card together confirm the card
        // reached the server.
        assertTrue(StandIn.waitFor(() -> dialogText().equals("Your card has been added")));
        assertEquals(1, b.rider(r.mobile).cards.size());
        back(card, family);

        // the contacts into Room, one found by name and invited
        family.findViewById(R.id.invite_btn).performClick();
        // With a card on file, the same button now opens the contact list and first copies all
        // three PEOPLE into Room.
        assertTrue(started(family, InviteFamilyActivity.class));
        assertEquals(3, AppDatabase.getDatabase(app).phoneContactsDao().countContacts());
        InviteFamilyActivity invite = next(family, InviteFamilyActivity.class);
        ((SearchView) invite.findViewById(R.id.search_view)).setQuery("Bo", false);
        RecyclerView contacts = invite.findViewById(R.id.contacts_rv);
        assertEquals(1, contacts.getAdapter().getItemCount());
        row(contacts, 0).performClick();
        invite.findViewById(R.id.invite_friends_btn).performClick();
        // The invite goes through a confirmation step; accept sends it to the backend and then
        // opens SMS to the contact's number.
        invite.findViewById(R.id.accept).performClick();
        assertTrue(StandIn.waitFor(() -> b.rider(r.mobile).family.size() == 1));
        assertEquals("Bob Green", b.rider(r.mobile).family.get(0).name);
        // The SMS address is the number PEOPLE gives for contact id 2.
        assertEquals("smsto:+14165550202", smsTo(invite));

        // listed, invited again, removed
        back(invite, family);
        RecyclerView members = family.findViewById(R.id.family_rv);
        assertTrue(StandIn.waitFor(() -> members.getAdapter().getItemCount() == 1));
        assertEquals("Bob Green", text(row(members, 0), R.id.name_tv));
        // The row's menu: item 1 re-sends the SMS and leaves the backend family unchanged; item 0
        // removes the member.
        row(members, 0).findViewById(R.id.more_iv).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("smsto:+14165550202", smsTo(family));
        assertEquals(1, b.rider(r.mobile).family.size());
        row(members, 0).findViewById(R.id.more_iv).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(StandIn.waitFor(() -> members.getAdapter().getItemCount() == 0));
        assertTrue(b.rider(r.mobile).family.isEmpty());
        // The removal dialog names the member, read from the latest dialog's info_tv.
        assertEquals("Bob Green has been removed from your family profile", dialogText());
    }

    @Test
    public void familyScreensOpenFromTheCardFlow() {
        RiderBackend b = StandIn.start();
        signIn(b, "4165550142");
        Application app = RuntimeEnvironment.getApplication();
        // the stacks PaymentOptionsActivity and CardActivity start once a card is added on the invite flow
        InviteFamilyIntroActivity family = open(InviteFamilyIntroActivity.class, new Intent(app, InviteFamilyIntroActivity.class));
        // Pauses the intro screen before the next one opens, as happens when one activity starts
        // another.
        pause(family);
        InviteFamilyActivity invite = open(InviteFamilyActivity.class, new Intent(app, InviteFamilyActivity.class));
        assertEquals(0, ((RecyclerView) invite.findViewById(R.id.contacts_rv)).getAdapter().getItemCount());
    }

    @Test
    public void inviteCodeShownAndShared() {
        RiderBackend b = StandIn.start();
        RiderBackend.Rider r = signIn(b, "4165550143");
        Application app = RuntimeEnvironment.getApplication();
        FreeTripsActivity free = open(FreeTripsActivity.class, new Intent(app, FreeTripsActivity.class));
        // Waits for the code the backend assigned to this rider to appear.
        assertTrue(StandIn.waitFor(() -> text(free, R.id.code_tv).equals(r.referralCode)));
        free.findViewById(R.id.invite_friends_btn).performClick();
        // Sharing goes through a chooser; the real ACTION_SEND intent is its EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(free).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with a newline, "Code: " and the rider's code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nCode: " + r.referralCode));

        free.findViewById(R.id.how_tv).performClick();
        WebActivity how = next(free, WebActivity.class);
        // The how-it-works page address is the backend base URL with "/api/" replaced by
        // "/pages/free-trips".
        assertEquals(b.baseUrl().replace("/api/", "/pages/free-trips"), loadedUrl(how, R.id.web_view));
    }

    @Test
    public void pageScreensLoadTheirAddress() {
        Application app = RuntimeEnvironment.getApplication();
        TermsActivity terms = open(TermsActivity.class, new Intent(app, TermsActivity.class));
        terms.findViewById(R.id.terms_tv).performClick();
        WebActivity web = next(terms, WebActivity.class);
        assertEquals("https://rideapp.example/en/terms-conditions", loadedUrl(web, R.id.web_view));
        // Returns to the terms screen so the privacy link is clicked on the same instance.
        back(web, terms);
        terms.findViewById(R.id.privacy_tv).performClick();
        assertEquals("https://rideapp.example/en/privacy-policy", loadedUrl(next(terms, WebActivity.class), R.id.web_view));

        HelpActivity help = open(HelpActivity.class, new Intent(app, HelpActivity.class));
        help.findViewById(R.id.tip_payment).performClick();
        assertEquals("http://rideinfo.example/", loadedUrl(next(help, WebActivity.class), R.id.web_view));

        HelpListActivity list = open(HelpListActivity.class, new Intent(app, HelpListActivity.class));
        // The third row of the help list opens HelpWebViewActivity instead of WebActivity.
        row(list.findViewById(R.id.helplist_rv), 2).performClick();
        assertEquals("https://www.google.com", loadedUrl(next(list, HelpWebViewActivity.class), R.id.webview));
    }
}
