/*
 * Tests changing the signed-in phone number. codeTyped signs in as OFFICER, opens the screen,
 * requests a code for OTHER_OFFICER and types the code the activity received; each test calls it
 * first. login_click then either switches the per-phone database and saved phone and restarts
 * through ProcessPhoenix, or, with the gateway down, leaves phone and database unchanged.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Intent;
import android.widget.EditText;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.system.SystemConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChangeUserNumberActivityTest extends GatewayTestBase {

    /**
     * Set by codeTyped; it must be read again from the controller after a recreate.
     */
    private ChangeUserNumberActivity activity;

    /** Signed in as the officer, the code for the other officer's phone sent and typed in. */
    private ActivityController<ChangeUserNumberActivity> codeTyped() throws Exception {
        signIn(OFFICER, 1234);
        ActivityController<ChangeUserNumberActivity> controller = Robolectric.buildActivity(ChangeUserNumberActivity.class).setup();
        activity = controller.get();
        // The database name is the phone followed by a fixed suffix, so it shows whose data is
        // open.
        assertEquals(OFFICER + "智能安防.db", DatabaseManager.getInstance(activity).getDatabaseName());
        EditText phone = (EditText) activity.findViewById(R.id.phone_input);
        // The phone input starts out filled with the signed-in number.
        assertEquals(OFFICER, phone.getText().toString());

        phone.setText(OTHER_OFFICER);
        // Clicks the same button the login screen uses to send a code.
        activity.findViewById(R.id.send_yz_num_bt).performClick();
        waitUntil("the code is sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.check_num_input)).setText(String.valueOf(activity.result.getIverifyNum()));
        // Set up before either test clicks login, since the successful path ends in an app
        // restart.
        blockExit();
        return controller;
    }

    @Test
    public void theRightCodeForAnotherPhoneSwitchesTheDatabaseAndRestartsTheApp() throws Exception {
        // recreated in between, as a rotation does: the phone, code and countdown are kept
        ActivityController<ChangeUserNumberActivity> controller = codeTyped();
        // The typed code is saved and set again on the new instance; the phone and the received
        // code must survive recreate for the login to pass.
        String typed = ((EditText) activity.findViewById(R.id.check_num_input)).getText().toString();
        controller.recreate();
        activity = controller.get();
        ((EditText) activity.findViewById(R.id.check_num_input)).setText(typed);
        activity.login_click(null);
        waitUntil("the restart", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), restart.getComponent().getClassName());
        // ProcessPhoenix carries the intents to start after the restart in this extra; the first
        // must be the start screen.
        Intent next = (Intent) restart.getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(StartAppActivity.class.getName(), next.getComponent().getClassName());
        // Both the saved phone and the database name now belong to the other number.
        assertEquals(OTHER_OFFICER, SystemConfig.getLoadedPhone(app).get(SystemConfig.LOADED_PHONE));
        assertEquals(OTHER_OFFICER + "智能安防.db", DatabaseManager.getInstance(activity).getDatabaseName());
    }

    @Test
    public void aCodeThatTheGatewayDoesNotRecordKeepsTheOldPhone() throws Exception {
        codeTyped();
        // With the gateway stopped, the code check cannot succeed.
        gateway.stop();
        activity.login_click(null);
        waitUntil("the failure shows", () -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // No restart was requested, and the saved phone and database still belong to OFFICER.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(OFFICER, SystemConfig.getLoadedPhone(app).get(SystemConfig.LOADED_PHONE));
        assertEquals(OFFICER + "智能安防.db", DatabaseManager.getInstance(activity).getDatabaseName());
    }
}
