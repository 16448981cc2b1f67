/*
 * Tests the login screen: phone checks, hints hidden on focus, requesting a code from the gateway
 * with its countdown button, and login_click's checks of code and phone before the login is saved
 * and the main screen opens. openLogin gives every test a freshly set up activity, and closeLogin
 * runs pause, stop and destroy on it afterwards. requestCode types a number and clicks the code
 * button; codeSent does that for OFFICER and returns the code the activity received.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.service.CheckVerifyNet;
import com.melmenia.smartsecurity.system.SystemConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserLoginActivityTest extends GatewayTestBase {

    /**
     * Kept so that tests can recreate the activity and closeLogin can end its lifecycle.
     */
    private ActivityController<UserLoginActivity> controller;
    private UserLoginActivity activity;
    private EditText phone;
    private EditText code;
    private TextView codeButton;

    @Before
    public void openLogin() {
        controller = Robolectric.buildActivity(UserLoginActivity.class).setup();
        activity = controller.get();
        phone = (EditText) activity.findViewById(R.id.phone_input);
        code = (EditText) activity.findViewById(R.id.check_num_input);
        codeButton = (TextView) activity.findViewById(R.id.send_yz_num_bt);
    }

    @After
    public void closeLogin() {
        controller.pause().stop().destroy();
    }

    private void requestCode(String number) {
        phone.setText(number);
        codeButton.performClick();
    }

    @Test
    public void emptyAndShortPhonesAreRefusedAndNothingIsSent() throws Exception {
        requestCode("");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits are refused with a different toast than an empty input.
        requestCode("1380013800");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // After a short sleep the button keeps its first label and stays clickable, so neither
        // refusal started a countdown.
        Thread.sleep(300);
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
        // Login before any code was requested is refused with its own toast.
        activity.login_click(null);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInputHidesItsHintWhileItHasFocus() {
        phone.requestFocus();
        // The focused input's hint is empty, and the phone's hint comes back once focus moves to
        // the code input.
        assertEquals("", phone.getHint().toString());
        code.requestFocus();
        assertEquals("请输入手机号", phone.getHint().toString());
        assertEquals("", code.getHint().toString());
    }

    @Test
    public void anUnregisteredPhoneGetsItsToastAndTheButtonBack() throws Exception {
        requestCode(UNREGISTERED);
        waitUntil("the refusal shows", () -> "未登录的手机号,请先到警务点登录手机号！".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button reads as a retry and is clickable again.
        assertEquals("重新获取", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
    }

    @Test
    public void aRegisteredPhoneGetsACodeAndOnlyTheRightCodeForItLogsIn() throws Exception {
        requestCode(OFFICER);
        waitUntil("the code is sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown label must show between 110 and 129 seconds while a new code cannot be
        // requested.
        assertTrue(codeButton.getText().toString().matches("1[12][0-9]秒后可以重新获取"));
        assertFalse(codeButton.isClickable());
        // The real code is read from the activity's result so that the test can type it and a
        // wrong one.
        int sent = activity.result.getIverifyNum();

        // One more than the real code is always wrong; 9999 maps to 1000 to keep four digits, so
        // 1234 gives 1235.
        code.setText(String.valueOf(sent == 9999 ? 1000 : sent + 1));
        activity.login_click(null);
        assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The right code typed with a different phone is refused, and nothing is saved.
        phone.setText(OTHER_OFFICER);
        code.setText(String.valueOf(sent));
        activity.login_click(null);
        assertEquals("你获取验证码所用的号码与你输入的号码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(SystemConfig.getLoadedPhone(app));

        // Returning to OFFICER with the same code now logs in.
        phone.setText(OFFICER);
        activity.login_click(null);
        waitUntil("the main screen opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Map<String, Object> saved = SystemConfig.getLoadedPhone(app);
        assertEquals(OFFICER, saved.get(SystemConfig.LOADED_PHONE));
        assertEquals(sent, saved.get(SystemConfig.LOADED_VERIFY));
        // The gateway answers 0 when asked to check the saved phone and code.
        assertEquals(0, (int) CheckVerifyNet.responseCheckValidity(CheckVerifyNet.requestCheckValidity(app, OFFICER, sent)));
    }

    private int codeSent() throws Exception {
        requestCode(OFFICER);
        waitUntil("the code is sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        return activity.result.getIverifyNum();
    }

    @Test
    public void aCodeThatTheGatewayDoesNotRecordLogsNobodyIn() throws Exception {
        code.setText(String.valueOf(codeSent()));
        // The gateway stops after the code arrives, so the login check fails and nothing is saved
        // or started.
        gateway.stop();
        activity.login_click(null);
        waitUntil("the failure shows", () -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SystemConfig.getLoadedPhone(app));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void theCodeAndCountdownOutliveARecreatedScreen() throws Exception {
        int sent = codeSent();
        // The new instance must keep the sent code and resume the countdown, since it accepts the
        // same code afterwards.
        controller.recreate();
        activity = controller.get();
        final TextView button = (TextView) activity.findViewById(R.id.send_yz_num_bt);
        waitUntil("the countdown goes on", () -> button.getText().toString().matches("1[12][0-9]秒后可以重新获取"));
        ((EditText) activity.findViewById(R.id.check_num_input)).setText(String.valueOf(sent));
        activity.login_click(null);
        waitUntil("the main screen opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
    }
}
