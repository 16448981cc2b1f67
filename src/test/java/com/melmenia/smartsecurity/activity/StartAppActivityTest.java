/*
 * Checks the start screen's routing: each launch finishes it and starts one next screen, the guide
 * on the first start, login on the second and the main screen once signed in.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Intent;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAppActivityTest extends GatewayTestBase {

    private String launch() {
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // Exactly one started activity is read per launch, so each call sees only the screen that
        // launch started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesFirstStartToGuideThenLoginThenMain() {
        // The same launch gives different results in turn, so the first start must leave state
        // that the second one reads.
        assertEquals(GuideAppActivity.class.getName(), launch());
        assertEquals(UserLoginActivity.class.getName(), launch());
        signIn(OFFICER, 1234);
        assertEquals(MainActivity.class.getName(), launch());
    }
}
