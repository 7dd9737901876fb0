package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 2: every layout of the app (src/main/res/layout) inflates with the app's theme (AppTheme, from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failures = new ArrayList<>();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (Field field : R.layout.class.getFields()) {
            // The path is relative to the working directory the test runs in.
            File file = new File("src/main/res/layout", field.getName() + ".xml");
            if (!file.exists()) continue;     // the libraries' own layouts
            // map <fragment>s need an activity of their own: their ids repeat between layouts
            AppCompatActivity host = new String(Files.readAllBytes(file.toPath())).contains("<fragment")
                    ? Robolectric.buildActivity(AppCompatActivity.class).setup().get() : activity;
            try {
                // Inflates into a throwaway parent without attaching, so layout params resolve but
                // no views pile up on the host.
                host.getLayoutInflater().inflate(field.getInt(null), new FrameLayout(host), false);
            } catch (RuntimeException e) {
                // Inflation errors come wrapped, so the root cause is recorded.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(field.getName() + ": " + cause);
            }
        }
        // Comparing whole lists makes one failure name every layout that failed.
        assertEquals("layouts that do not inflate", new ArrayList<String>(), failures);
    }
}
