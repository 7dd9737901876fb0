/*
 * Drives the rider app's account screens under Robolectric the way a rider would: from the splash
 * through sign-up, sign-in, password reset, social sign-in and sign-out. Each test checks both the
 * screens it reaches and what the RiderBackend recorded. Tests move between screens with open and
 * go: go waits for the app to start an activity, checks its class and builds it from that intent,
 * and open pauses the screen before. A request listener counts the app's Volley requests still
 * unanswered. settle and tearDown wait for that count to reach zero, so answers arrive before the
 * assertions and never leak into the next test.
 */
package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.login.LoginManager;
import com.pelvedor.swiftryde.activity.CodeDigitsActivity;
import com.pelvedor.swiftryde.activity.EmailPreferencesActivity;
import com.pelvedor.swiftryde.activity.FlashActivity;
import com.pelvedor.swiftryde.activity.ForgotPasswordActivity;
import com.pelvedor.swiftryde.activity.GetAddressActivity;
import com.pelvedor.swiftryde.activity.GetNamesActivity;
import com.pelvedor.swiftryde.activity.IntroActivity;
import com.pelvedor.swiftryde.activity.MobileActivity;
import com.pelvedor.swiftryde.activity.PasswordActivity;
import com.pelvedor.swiftryde.activity.SettingsActivity;
import com.pelvedor.swiftryde.activity.TermsActivity;
import com.pelvedor.swiftryde.activity.WhereToActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.models.RegisterModel;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.preferences.MyPreference;
import com.pelvedor.swiftryde.utils.SessionController;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import standin.RiderBackend;

/** Jobs 1-6: start, sign-up, sign-in, forgot password, social sign-in, sign-out; run as a rider runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * NUMBER is the local number as typed on the mobile screen; FULL is the number the backend
     * keys riders by. "+1" followed by "4165550123" gives "+14165550123".
     */
    private static final String NUMBER = "4165550123", FULL = "+14165550123";   // Canada (+1), Intro's default
    private RiderBackend backend;
    /**
     * shown is the controller of the screen opened last; screen is its activity, which click and
     * type act on.
     */
    private ActivityController<?> shown;
    /**
     * The setUp listener raises this on REQUEST_QUEUED and lowers it on REQUEST_FINISHED, so zero
     * means every request sent has had its answer.
     */
    private final AtomicInteger inFlight = new AtomicInteger();   // the app's requests not answered yet
    private Activity screen;

    @Before
    public void setUp() {
        // Starts the backend and clears it, so riders, codes and recorded calls from an earlier
        // test are gone.
        backend = StandIn.start();
        backend.reset();
        ((AppController) app()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
        // SessionController is a singleton, so fresh rider and sign-up models keep a previous
        // test's rider or half-filled sign-up from carrying over.
        SessionController.getInstance().setRiderModel(new RiderModel());
        SessionController.getInstance().setRegisterModel(new RegisterModel());
        // With GPS on and fine location already granted, screens that read the position go on
        // without a permission prompt.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);   // allowed on a former run
        // A fixed ANDROID_ID gives the app the same device id on each run.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void tearDown() {
        StandIn.waitFor(() -> inFlight.get() == 0);                     // no late answer reaches the next test
        // Pauses the last screen so it stops reacting once the test is over.
        if (shown != null) shown.pause();
        // Clears the Facebook and Twitter accounts that socialAccountsSignIn sets, so later tests
        // start signed out of both.
        LoginManager.setSignedInAccountForTest(null, null, null, null);
        TwitterAuthClient.setSignedInAccountForTest(null, null);
    }

    /**
     * Full sign-up: number, SMS code read from the backend, address, names, language and email,
     * terms, then home. Afterwards it checks the backend's rider, the login flag and the stored
     * rider row, and a restart must show the name from storage alone.
     */
    @Test
    public void newNumberSignsUpAndLandsHomeSignedIn() {
        open(FlashActivity.class, null);
        go(IntroActivity.class).findViewById(R.id.temp_iv).performClick();
        type(go(MobileActivity.class), R.id.number_et, NUMBER);
        click(R.id.next_btn);
        // The code is the one the backend issued for the full number, so the lookup uses FULL, not
        // NUMBER.
        type(go(CodeDigitsActivity.class), R.id.code_et, backend.verificationCode(FULL));
        click(R.id.next_iv);
        GetAddressActivity address = go(GetAddressActivity.class);
        settle();                                                        // Intro's country (Canada) picked, its states fetched
        pick(address.findViewById(R.id.state_s), "Ontario");
        pick(address.findViewById(R.id.city_s), "Toronto");
        click(R.id.next_iv);
        type(go(GetNamesActivity.class), R.id.first_name_et, "Ana");
        type(screen, R.id.last_name_et, "Silva");
        click(R.id.next_iv);
        EmailPreferencesActivity prefs = go(EmailPreferencesActivity.class);
        RecyclerView languages = prefs.findViewById(R.id.language_rv);
        // The language rows arrive by request. Row 1 is French, and clicking it is what makes the
        // backend record language id 2.
        assertTrue(StandIn.waitFor(() -> languages.getChildCount() > 1));
        assertEquals("French", ((TextView) languages.getChildAt(1).findViewById(R.id.lang_tv)).getText().toString());
        languages.getChildAt(1).performClick();
        type(prefs, R.id.email_et, "ana@example.com");
        type(prefs, R.id.password_et, "pass1234");
        type(prefs, R.id.confirm_et, "pass1234");
        click(R.id.next_iv);
        go(TermsActivity.class).findViewById(R.id.agree_cb).performClick();
        click(R.id.next_iv);
        go(FlashActivity.class);
        go(WhereToActivity.class);

        RiderBackend.Rider rider = backend.rider(FULL);
        assertTrue(rider.registered());
        // The backend's ids for the picked country, state and city, in that order.
        assertEquals(Arrays.asList(1, 11, 111), Arrays.asList(rider.countryId, rider.stateId, rider.cityId));
        assertEquals(Arrays.asList(2), rider.languages);
        assertTrue(new MyPreference(app()).isLogin(app()));
        // The row is looked up by the userId kept in preferences, so this also checks that the id
        // was written.
        RiderModel stored = AppDatabase.getDatabase(app()).riderDao().getUserById(storedUserId());
        assertEquals(Arrays.asList(rider.id, "Ana", "Silva", "ana@example.com"),
                Arrays.asList(stored.getId(), stored.getFirstname(), stored.getLastname(), stored.getEmail()));

        SessionController.getInstance().setRiderModel(new RiderModel());   // started again: only what was stored
        open(FlashActivity.class, null);
        WhereToActivity home = go(WhereToActivity.class);
        assertEquals("Ana Silva", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
    }

    /**
     * A country picked on the mobile screen carries over. The address screen shows it disabled,
     * lists its states after the first entry, and passes its id "4" on in the DATA bundle.
     * Reopening the app before the names step leads back to Intro.
     */
    @Test
    public void pickedCountryIsLockedAndAnUnfinishedSignUpStartsAtIntro() {
        open(FlashActivity.class, null);
        go(IntroActivity.class).findViewById(R.id.temp_iv).performClick();
        MobileActivity mobile = go(MobileActivity.class);
        pick(mobile.findViewById(R.id.code_s), "United Kingdom (+44)");
        type(mobile, R.id.number_et, "7700900123");
        click(R.id.next_btn);
        type(go(CodeDigitsActivity.class), R.id.code_et, backend.verificationCode("+447700900123"));
        click(R.id.next_iv);
        GetAddressActivity address = go(GetAddressActivity.class);
        settle();
        Spinner country = address.findViewById(R.id.country_s), states = address.findViewById(R.id.state_s);
        assertEquals("United Kingdom", country.getSelectedItem());
        assertFalse(country.isEnabled());
        assertEquals(Arrays.asList("England", "Scotland"), Arrays.asList(states.getItemAtPosition(1), states.getItemAtPosition(2)));
        pick(states, "England");
        pick(address.findViewById(R.id.city_s), "London");
        click(R.id.next_iv);
        // GetNamesActivity receives the sign-up so far in its "DATA" bundle extra.
        assertEquals("4", go(GetNamesActivity.class).getIntent().getBundleExtra("DATA").getString("country_id"));

        open(FlashActivity.class, null);                                 // left unfinished: opened again
        go(IntroActivity.class);
        assertFalse(new MyPreference(app()).isLogin(app()));
    }

    /**
     * The resend replaces the first code; only the new one, read from the backend afterwards, is
     * typed.
     */
    @Test
    public void resentCodeIsAccepted() {
        type(open(MobileActivity.class, mobileIntent()), R.id.number_et, NUMBER);
        click(R.id.next_btn);
        CodeDigitsActivity code = go(CodeDigitsActivity.class);
        String first = backend.verificationCode(FULL);
        shown.pause().resume();                                          // left (the web sign-up) and back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));   // the resend countdown runs out
        // click_here_ll shows the resend option, and resend_btn then asks the backend for a new
        // code.
        click(R.id.click_here_ll);
        click(R.id.resend_btn);
        assertTrue(StandIn.waitFor(() -> code.getString(R.string.mobile_verification_code_sent).equals(dialogText())));
        assertNotEquals(first, backend.verificationCode(FULL));
        type(code, R.id.code_et, backend.verificationCode(FULL));
        click(R.id.next_iv);
        go(GetAddressActivity.class);
    }

    /**
     * Each wrong input leaves its screen in place with a message: a dialog for the number and the
     * terms, a field error for the code and the names.
     */
    @Test
    public void mistakesShowTheirMessagesAndStay() {
        MobileActivity mobile = open(MobileActivity.class, mobileIntent());
        click(R.id.next_btn);                                            // empty number
        assertEquals(mobile.getString(R.string.mobile_enter_number), dialogText());
        type(mobile, R.id.number_et, NUMBER);
        click(R.id.next_btn);
        CodeDigitsActivity code = go(CodeDigitsActivity.class);
        EditText codeEt = code.findViewById(R.id.code_et);
        click(R.id.next_iv);                                             // empty code
        assertEquals(code.getString(R.string.enter_pin), String.valueOf(codeEt.getError()));
        type(code, R.id.code_et, "0000");                                // wrong code (codes are 1000-9999)
        click(R.id.next_iv);
        assertEquals(code.getString(R.string.incorrect_pin), String.valueOf(codeEt.getError()));

        // The names and terms screens are opened directly with an empty DATA bundle, since only
        // their own checks are under test.
        GetNamesActivity names = open(GetNamesActivity.class, new Intent().putExtra("DATA", new android.os.Bundle()));
        click(R.id.next_iv);                                             // empty names
        assertEquals(names.getString(R.string.required_field), String.valueOf(((EditText) names.findViewById(R.id.first_name_et)).getError()));
        TermsActivity terms = open(TermsActivity.class, new Intent().putExtra("DATA", new android.os.Bundle()));
        click(R.id.next_iv);                                             // terms not agreed
        assertEquals(terms.getString(R.string.agree_conditions_msg), dialogText());

        // The earlier go call took the CodeDigits intent, so null here means none of the later
        // mistakes started a screen. riderLogin, from the valid number, is the only call the
        // backend saw, so the code, names and terms checks ran without a request.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(Arrays.asList("riderLogin"), backend.calls());
    }

    @Test
    public void registeredNumberSignsInWithItsPassword() {
        // Registering the number first makes the mobile screen lead to the password screen instead
        // of the code screen.
        backend.registerRider(FULL, "secret1", "Omar", "Haddad", "omar@example.com");
        open(FlashActivity.class, null);
        go(IntroActivity.class).findViewById(R.id.temp_iv).performClick();
        type(go(MobileActivity.class), R.id.number_et, NUMBER);
        click(R.id.next_btn);
        type(go(PasswordActivity.class), R.id.password_et, "wrong");
        click(R.id.login_btn);
        // The dialog shows the backend's text for a wrong password, and the screen stays for a
        // second try.
        assertTrue(StandIn.waitFor(() -> "The password you entered is incorrect".equals(dialogText())));
        type(screen, R.id.password_et, "secret1");
        click(R.id.login_btn);
        go(FlashActivity.class);
        go(WhereToActivity.class);
        assertTrue(new MyPreference(app()).isLogin(app()));
        assertEquals("Omar", AppDatabase.getDatabase(app()).riderDao().getUserById(storedUserId()).getFirstname());
    }

    /**
     * The reset dialog quotes the message the backend returns, including the email typed.
     */
    @Test
    public void forgotPasswordShowsTheBackendsMessage() {
        backend.registerRider(FULL, "secret1", "Omar", "Haddad", "omar@example.com");
        open(PasswordActivity.class, new Intent().putExtra("number", NUMBER).putExtra("phonecode", "+1"));
        click(R.id.forgot_btn);
        type(go(ForgotPasswordActivity.class), R.id.email_et, "omar@example.com");
        click(R.id.send_btn);
        assertTrue(StandIn.waitFor(() -> "We have sent a link to reset your password to omar@example.com".equals(dialogText())));
    }

    @Test
    public void socialAccountsSignIn() {
        backend.registerRider(FULL, "secret1", "Omar", "Haddad", "omar@example.com");
        // Links the Facebook id to the rider with type "1", so the Facebook button leads a known
        // rider straight home.
        backend.linkSocial(FULL, "fb-1001", "1");
        LoginManager.setSignedInAccountForTest("fb-1001", "Omar", "Haddad", "omar@example.com");
        open(FlashActivity.class, null);
        go(IntroActivity.class).findViewById(R.id.facebook_iv).performClick();
        go(WhereToActivity.class);                                       // a known rider goes home
        assertEquals("Omar", AppDatabase.getDatabase(app()).riderDao().getUserById(storedUserId()).getFirstname());

        // The Twitter account has no link, so the app opens the mobile screen with its id "777"
        // and type "3" to sign up.
        TwitterAuthClient.setSignedInAccountForTest(777L, "newrider");
        open(IntroActivity.class, null).findViewById(R.id.twitter_iv).performClick();
        Intent mobile = go(MobileActivity.class).getIntent();  // a new one signs up with the social ids
        assertEquals(Arrays.asList("777", "3"),
                Arrays.asList(mobile.getStringExtra("social_network_id"), mobile.getStringExtra("social_network_type")));

        SessionController.getInstance().setRiderModel(new RiderModel());   // started again: only what was stored
        open(FlashActivity.class, null);
        go(WhereToActivity.class);
    }

    /**
     * Both ways out end at Intro with the login flag cleared: drawer row 7, and, after signing in
     * again, the Settings entry at row 4 and its sign-out text.
     */
    @Test
    public void signOutFromDrawerAndFromSettings() {
        WhereToActivity home = signedIn();
        menuRow(home, 7, "Sign out").performClick();
        confirm();
        assertSignedOut();

        menuRow(signedIn(), 4, "Settings").performClick();
        go(SettingsActivity.class).findViewById(R.id.signout_tv).performClick();
        confirm();
        assertSignedOut();
    }

    /**
     * forceStatus makes the backend's status check answer force_logout_required with this message.
     * signedIn keeps this rider because it registers only when none exists.
     */
    @Test
    public void forcedLogoutFromCheckStatusSignsOut() {
        backend.registerRider(FULL, "secret1", "Omar", "Haddad", "omar@example.com");
        backend.forceStatus(FULL, "force_logout_required", "You have been signed in on another phone");
        signedIn();
        assertTrue(StandIn.waitFor(() -> "You have been signed in on another phone".equals(dialogText())));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertSignedOut();
    }

    /**
     * Once the backend answers 401, home's repeated requests raise the session-expired alert.
     */
    @Test
    public void expiredSessionDialogSignsOut() {
        WhereToActivity home = signedIn();
        settle();
        backend.expireSession(FULL, true);
        String expired = home.getString(R.string.session_expire_text);
        // Allows up to four rounds of five seconds, 20 seconds of looper time in all, for a poll
        // to come back 401 and the alert to show. The loop stops early once the alert is up.
        for (int polls = 0; polls < 4 && !expired.equals(alertMessage()); polls++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // home asks for cars and the ride
            settle();                                                          // answered 401
        }
        assertEquals(expired, alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSignedOut();
    }

    // ---------------------------------------------------------------- helpers

    /** Signs the registered rider in through the password screen; returns the home screen it reaches. */
    private WhereToActivity signedIn() {
        // Registers only when no rider exists, so a rider the test set up with a forced status or
        // linked accounts is kept.
        if (backend.rider(FULL) == null) backend.registerRider(FULL, "secret1", "Omar", "Haddad", "omar@example.com");
        type(open(PasswordActivity.class, new Intent().putExtra("number", NUMBER).putExtra("phonecode", "+1")),
                R.id.password_et, "secret1");
        click(R.id.login_btn);
        go(FlashActivity.class);
        return go(WhereToActivity.class);
    }

    /**
     * Signed out means Intro started, no login flag, the stored userId back to 0 and the session
     * rider's id at 0.
     */
    private void assertSignedOut() {
        go(IntroActivity.class);
        assertFalse(new MyPreference(app()).isLogin(app()));
        assertEquals(0L, storedUserId());
        assertEquals(Long.valueOf(0), SessionController.getInstance().getRiderModel().getId());
    }

    /**
     * Scrolls first because the drawer binds only visible rows, then waits until the row at
     * position is bound. Checking its title makes a reordered menu fail here.
     */
    private android.view.View menuRow(WhereToActivity home, int position, String title) {
        RecyclerView menu = home.findViewById(R.id.rv_menu);
        menu.scrollToPosition(position);
        assertTrue(StandIn.waitFor(() -> menu.findViewHolderForAdapterPosition(position) != null));
        android.view.View row = menu.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
        return row;
    }

    /** Answers "Yes" to the sign-out question. */
    private static void confirm() {
        // button1 is the positive button of the sign-out question.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /**
     * Empty social and number extras give the mobile screen as reached without a social account.
     */
    private static Intent mobileIntent() {
        return new Intent().putExtra("social_network_id", "").putExtra("social_network_type", "").putExtra("number", "");
    }

    /**
     * Pausing the previous screen mirrors a phone, where the screen underneath stops reacting.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        if (shown != null) shown.pause();                                // the screen below stops listening, as on a phone
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown = controller;
        screen = controller.get();
        return controller.get();
    }

    /** Waits until the app starts the next screen, checks it is the expected one and opens it from that intent. */
    private <T extends Activity> T go(Class<T> type) {
        // A one-element array lets the lambda hand out the started intent. The failure message
        // names the current screen and any dialog text, to show why no screen came.
        Intent[] next = new Intent[1];
        assertTrue("no screen started after " + screen.getClass().getSimpleName() + "; dialog: " + dialogText(),
                StandIn.waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null));
        // An intent with no component is compared by its toString, so the failure shows what was
        // started instead.
        assertEquals(type.getName(), next[0].getComponent() == null ? next[0].toString() : next[0].getComponent().getClassName());
        return open(type, next[0]);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks an entry of a spinner the app filled, then lets the app's requests for it be answered. */
    private void pick(Spinner spinner, String entry) {
        // Selects the last entry equal to the text. If none matches, the assert below fails with
        // the spinner still on its old entry.
        for (int i = 0; i < spinner.getCount(); i++) if (entry.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        assertEquals(entry, spinner.getSelectedItem());
        settle();
    }

    /** Waits until every request the app sent has been answered (a spinner may ask twice for the same list). */
    private void settle() {
        // Used after a selection too, since picking may send requests for the next list.
        assertTrue(StandIn.waitFor(() -> inFlight.get() == 0));
    }

    /**
     * Reads only the app's own dialogs that have an info_tv view. It returns null when no dialog
     * is showing or it has no such view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView info = dialog.findViewById(R.id.info_tv);
        return info == null ? null : info.getText().toString();
    }

    /**
     * Returns the message of the latest AlertDialog, or null when none is showing.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Reads the userId saved in preferences under the key from R.string.userId; 0 when none is
     * stored.
     */
    private static long storedUserId() {
        return new MyPreference(app()).getLongPrefrence(app().getString(R.string.userId), 0L);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
