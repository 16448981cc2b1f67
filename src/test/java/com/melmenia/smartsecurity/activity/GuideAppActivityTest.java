/*
 * Tests the two-page guide screen. The dots follow the pager, and the enter button on the last
 * page sends the user to the login screen or the main screen depending on whether the saved phone
 * and code pass the gateway's check. openLastPage builds a fresh guide on page index 1.
 * clickEnterAndWait clicks the visible button, requires the guide to finish and returns the class
 * name of the screen it started.
 */
package com.melmenia.smartsecurity.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.service.NoticeServerRecodeVerifyNet;
import com.melmenia.smartsecurity.system.SystemConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideAppActivityTest extends GatewayTestBase {

    private GuideAppActivity openLastPage() {
        GuideAppActivity activity = Robolectric.buildActivity(GuideAppActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.guide_pager)).setCurrentItem(1, false);
        // Idling lets the page change and any posted view updates finish before the button is
        // looked up.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** The last page's button: the one page whose button shows. */
    private static View enterButton(GuideAppActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            View button = page.getView().findViewById(R.id.guide_enter_bt);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        // Fails the test when no page's button is visible; if several were visible, the first in
        // fragment order would be used.
        throw new AssertionError("no page shows the enter button");
    }

    private boolean dotIsCurrent(GuideAppActivity activity, int index) {
        Drawable dot = ((ImageView) ((LinearLayout) activity.findViewById(R.id.circle_point)).getChildAt(index)).getDrawable();
        // The current dot is recognized by sharing its constant state with the current-page image.
        return dot.getConstantState().equals(app.getResources().getDrawable(R.mipmap.guide_page_page_now, null).getConstantState());
    }

    private String clickEnterAndWait(GuideAppActivity activity) throws Exception {
        enterButton(activity).performClick();
        waitUntil("the next screen opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theDotsFollowThePage() {
        GuideAppActivity activity = Robolectric.buildActivity(GuideAppActivity.class).setup().get();
        assertTrue(dotIsCurrent(activity, 0) && !dotIsCurrent(activity, 1));
        ((ViewPager) activity.findViewById(R.id.guide_pager)).setCurrentItem(1, false);
        assertTrue(!dotIsCurrent(activity, 0) && dotIsCurrent(activity, 1));
    }

    @Test
    public void theLastPageChecksTheSavedLoginWithTheGateway() throws Exception {
        // With nothing saved, the enter button leads to the login screen.
        assertEquals(UserLoginActivity.class.getName(), clickEnterAndWait(openLastPage()));

        // Passes code 4321 for OFFICER through the request and response pair first, so that
        // signing in with 4321 afterwards reaches the main screen.
        NoticeServerRecodeVerifyNet.responseRecodeValidity(NoticeServerRecodeVerifyNet.requestRecodeValidity(app, OFFICER, 4321));
        signIn(OFFICER, 4321);
        assertEquals(MainActivity.class.getName(), clickEnterAndWait(openLastPage()));

        // A code the gateway was never given sends the user back to login and clears the saved
        // phone.
        signIn(OFFICER, 1111);
        assertEquals(UserLoginActivity.class.getName(), clickEnterAndWait(openLastPage()));
        assertNull(SystemConfig.getLoadedPhone(app));
    }
}
