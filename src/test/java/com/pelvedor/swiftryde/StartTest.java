/*
 * Smoke-tests launch with no rider signed in: FlashActivity must start IntroActivity during setup,
 * and IntroActivity is then built from that intent. Its visible texts are collected by walking the
 * decor view tree depth first, in layout order, and printed.
 */
package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.swiftryde.activity.FlashActivity;
import com.pelvedor.swiftryde.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The program's start: the stand-in backend, then FlashActivity; prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void flashOpensIntro() {
        StandIn.start();
        Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // No wait is used, so FlashActivity must have recorded its start during setup.
        Intent next = Shadows.shadowOf(flash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, next).setup();
        Activity intro = controller.get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        visibleTexts(intro.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + intro.getClass().getSimpleName() + " " + texts);
        // At least one visible text or content description shows that the layout inflated.
        assertTrue(texts.size() > 0);
        controller.pause();     // stops listening on the shared EventBus before the next test
    }

    static void visibleTexts(View view, List<String> out) {
        // A view that is not VISIBLE returns before its children are visited, so its whole subtree
        // is skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews and other views fall back to their content description, so image-only
        // controls still appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        else if (view.getContentDescription() != null) out.add(view.getContentDescription().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
