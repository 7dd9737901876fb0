/*
 * Signs a registered rider in through PasswordActivity, then goes from Settings to Profile, edits
 * the names and email, adds a language in LanguageActivity and picks a gallery photo. It saves
 * twice, first with the server unreachable and then reachable. The static helpers map each
 * activity built through open to its ActivityController, so screens can be paused and resumed in
 * back-stack order, and results go back through receiveResult. Gallery is a ContentProvider under
 * the media authority that answers with one temporary file's path. The saved state is checked in
 * the Room database and by opening the profile again.
 */
package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvedor.swiftryde.activity.FlashActivity;
import com.pelvedor.swiftryde.activity.LanguageActivity;
import com.pelvedor.swiftryde.activity.PasswordActivity;
import com.pelvedor.swiftryde.activity.ProfileActivity;
import com.pelvedor.swiftryde.activity.SettingsActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.models.LanguageModel;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.utils.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.RiderBackend;

/** Issue 11, job 23: the profile shown, edited (names, email, languages, photo) and saved. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * The password the rider is registered with and then types on the login screen, so the two
     * must match.
     */
    static final String PASSWORD = "ride1234";

    /** A registered rider signed in through the password screen, as the app leaves it (Room, session, preferences). */
    static RiderBackend.Rider signIn(RiderBackend b, String number) {
        // The backend is reset and the controller map cleared before registering, so nothing from
        // an earlier test remains.
        b.reset();
        controllers.clear();
        // The rider is registered with the country code joined to the number, while
        // PasswordActivity receives the two as separate number and phonecode extras.
        RiderBackend.Rider r = b.registerRider("+1" + number, PASSWORD, "Amy", "Lee", "amy@example.com");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class)
                .putExtra("number", number).putExtra("phonecode", "+1");
        PasswordActivity p = Robolectric.buildActivity(PasswordActivity.class, i).setup().get();
        ((EditText) p.findViewById(R.id.password_et)).setText(PASSWORD);
        p.findViewById(R.id.login_btn).performClick();
        // A successful login starts FlashActivity. The queue is then cleared so that later next()
        // calls do not find that intent.
        assertTrue(started(p, FlashActivity.class));
        Shadows.shadowOf(p).clearNextStartedActivities();
        return r;
    }

    /**
     * Keyed by the activity instance so that pause and resume can find the controller that built
     * it. Only activities built through open are in the map, and pausing or resuming any other
     * activity throws a NullPointerException.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** A screen built and shown (resumed), as the rider reaches it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.put(c.get(), c);
        StandIn.waitFor(() -> true);
        return c.get();
    }

    /** The next screen the activity started, shown over it (the activity paused). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // An intent without a component is compared by its string form instead, so a failure
        // message still shows what was started.
        assertEquals(type.getName(), next.getComponent() == null ? String.valueOf(next) : next.getComponent().getClassName());
        // The screen below is paused before the next one is built, the order Android uses when one
        // activity covers another.
        pause(from);
        return open(type, next);
    }

    static void pause(Activity a) {
        controllers.get(a).pause();
    }

    static void resume(Activity a) {
        controllers.get(a).resume();
    }

    /** Back from a screen (paused) to the one below it (resumed). */
    static void back(Activity from, Activity to) {
        pause(from);
        resume(to);
    }

    /** Back from a screen started for a result: the result handed to the screen below, which resumes. */
    static void backWithResult(Activity from, Activity to, IntentForResult request) {
        // Order matters: the result is delivered after the covering screen pauses and before the
        // screen below resumes, which is when onActivityResult runs on a device.
        pause(from);
        // request.intent tells which startActivityForResult call is being answered. The code and
        // data are whatever the covering screen set before it finished.
        Shadows.shadowOf(to).receiveResult(request.intent, Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
        resume(to);
    }

    /** Waits until the activity's latest start is the given screen. */
    static boolean started(Activity a, Class<?> type) {
        // peek rather than get, so the intent stays queued for a later next() or
        // getNextStartedActivity.
        return StandIn.waitFor(() -> {
            Intent next = Shadows.shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
    }

    /** The row view at a list position (the list laid out first). */
    static View row(RecyclerView rv, int position) {
        // Measuring and laying out at 1080 by 4000 pixels makes the RecyclerView bind holders for
        // the rows that fit. Without a layout pass, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The gallery's images (MediaStore, authority "media"): each row's file path in `_data`. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is queried. Every query answers with this file's
         * path, whatever its URI, projection or selection.
         */
        static File image;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{image.getAbsolutePath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The rider saves twice. The first save goes to a closed port, to check the error dialog and
     * that the loading bar is hidden again. The second runs after StandIn.start(), so the edited
     * name, email, photo URL and two languages reach the database.
     */
    @Test
    public void profileEditedWithLanguagesAndPhoto() throws IOException {
        RiderBackend b = StandIn.start();
        RiderBackend.Rider r = signIn(b, "4165550123");
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.edit_iv).performClick();
        ProfileActivity profile = next(settings, ProfileActivity.class);
        // The name fills in after the profile loads, so it is waited for. The mobile field holds
        // the number without the +1 code.
        assertTrue(StandIn.waitFor(() -> text(profile, R.id.first_name_et).equals("Amy")));
        assertEquals("4165550123", text(profile, R.id.mobile_tv));

        ((EditText) profile.findViewById(R.id.first_name_et)).setText("Amelia");
        ((EditText) profile.findViewById(R.id.email_et)).setText("amelia@example.com");

        // languages: French ticked besides English
        profile.findViewById(R.id.change_lang_iv).performClick();
        // The language screen is started for a result, and the request is kept so that
        // backWithResult can answer it.
        IntentForResult forLang = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        pause(profile);
        LanguageActivity lang = open(LanguageActivity.class, forLang.intent);
        RecyclerView langs = lang.findViewById(R.id.language_rv);
        // Five languages are offered. Ticking row 1 makes knows_tv read English and French once
        // the result is back.
        assertTrue(StandIn.waitFor(() -> langs.getAdapter().getItemCount() == 5));
        // row() lays the list out first, so the holder for position 1 exists when it is clicked.
        row(langs, 1).performClick();
        lang.findViewById(R.id.done_btn).performClick();
        backWithResult(lang, profile, forLang);
        assertEquals("Knows English and French", text(profile, R.id.knows_tv));

        // a photo from the gallery
        Gallery.image = File.createTempFile("avatar", ".png");
        Gallery.image.deleteOnExit();
        // A few bytes are written so that the file is not empty.
        try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.profile_rl).performClick();
        // Item 1 of the photo dialog leads to an ACTION_PICK request, as the next assertion
        // checks.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult forPhoto = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, forPhoto.intent.getAction());
        pause(profile);
        // The pick result carries a content URI under the media authority, and Gallery answers its
        // query with the temporary file's path.
        Shadows.shadowOf(profile).receiveResult(forPhoto.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        resume(profile);

        int closed;                                                      // the server out of reach: the upload fails
        // Binding port 0 lets the system choose a free port. Closing the socket leaves that port
        // with no listener, so connections to it are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        // baseURL is a static field, so the change applies to every request the app makes from
        // here on.
        URLs.baseURL = "http://127.0.0.1:" + closed + "/api/";
        profile.findViewById(R.id.save_btn).performClick();
        String error = profile.getString(R.string.server_error);
        // Before the error arrives, the latest dialog may be null or have no info_tv, so both are
        // checked.
        assertTrue(StandIn.waitFor(() -> {
            TextView info = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.info_tv);
            return info != null && error.equals(info.getText().toString());
        }));
        // After the failure the loading bar must be hidden again, or the screen would still look
        // busy.
        assertEquals(View.GONE, profile.findViewById(R.id.loading_bar).getVisibility());
        StandIn.start();                                                 // reached again

        profile.findViewById(R.id.save_btn).performClick();
        // The second save is awaited through the Room record, read by the registered rider's id,
        // rather than through a dialog.
        assertTrue(StandIn.waitFor(() -> "Amelia".equals(AppDatabase.getDatabase(app).riderDao().getUserById(r.id).getFirstname())));
        RiderModel stored = AppDatabase.getDatabase(app).riderDao().getUserById(r.id);
        assertTrue(stored.getImage(), stored.getImage().matches("http://127\\.0\\.0\\.1:\\d+/images/avatar-" + r.id + "-\\d+\\.png"));
        assertEquals("amelia@example.com", stored.getEmail());
        List<LanguageModel> known = AppDatabase.getDatabase(app).languageDao().getAllLanguages();
        // Both languages ticked, English and French, reach the language table.
        assertEquals(2, known.size());

        // reopened, the profile shows the saved name
        pause(profile);
        // A new ProfileActivity reads the saved state, showing that the name and languages outlast
        // the edited screen.
        ProfileActivity again = open(ProfileActivity.class, new Intent(app, ProfileActivity.class));
        assertTrue(StandIn.waitFor(() -> text(again, R.id.first_name_et).equals("Amelia")));
        assertEquals("Knows English and French", text(again, R.id.knows_tv));
    }
}
