package com.melmenia.smartsecurity;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.gateway.GatewayStandIn;
import com.melmenia.smartsecurity.system.SystemConfig;
import com.melmenia.smartsecurity.util.AppUtils;
import com.melmenia.smartsecurity.util.OssManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh gateway stand-in on loopback and resets what the app keeps in
 * statics, which would otherwise outlive the test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {

    public static final String OFFICER = "13800138001";
    public static final String OTHER_OFFICER = "13800138002";
    public static final String UNREGISTERED = "13900000009";
    public static final String GATE = "GD10100000000001";
    public static final String OFFLINE_CARPORT = "GD10100000000003";
    public static final String EXPIRED_CELL_DOOR = "GD10300000000001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected SmartApplication app;
    protected GatewayStandIn gateway;

    @Before
    public void startGateway() throws Exception {
        app = (SmartApplication) RuntimeEnvironment.getApplication();
        // Each test gets its own gateway with the data from gatewayData.
        gateway = startGateway(gatewayData());
    }

    @After
    public void stopGateway() throws Exception {
        gateway.stop();
        // Allowed because blockExit's manager permits every permission except exit.
        System.setSecurityManager(null);
        // These statics hold objects tied to the previous test's application and would be reused
        // by the next test.
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(DatabaseManager.class, "mDatabaseHelper", null);
        setStatic(AppUtils.class, "sp", null);
        OssManager.ossService = null;
        if (ImageLoader.getInstance().isInited()) {
            // Destroyed so the next test can initialize the loader again.
            ImageLoader.getInstance().destroy();
        }
    }

    /** The officers, cells and doors that every test sees; the cells' dates count from today. */
    protected List<String> gatewayData() {
        // Taken at UTC+8, so the cells' dates do not shift with the test machine's time zone.
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(8));
        // A mutable list, so a test can add or remove lines before the gateway starts.
        return new ArrayList<>(Arrays.asList(
                "officer|" + OFFICER + "|张伟|3|东城分局和平派出所|110023",
                "officer|" + OTHER_OFFICER + "|李秀英|3|东城分局安定门派出所|110047",
                "cell|101|东城区-和平街道-幸福小区|0|" + today.plusDays(365) + " 12:00:00",
                "cell|102|东城区-和平街道-阳光花园|0|" + today.plusDays(30) + " 12:00:00",
                "cell|103|东城区-安定门街道-和谐家园|1|" + today.plusDays(30) + " 12:00:00",
                "access|" + OFFICER + "|101", "access|" + OFFICER + "|102", "access|" + OFFICER + "|103",
                "access|" + OTHER_OFFICER + "|101",
                "door|" + GATE + "|101|东大门|0|online|camera",
                "door|GD10100000000002|101|1单元|1|online|camera",
                "door|" + OFFLINE_CARPORT + "|101|地下车库|2|offline|none",
                "door|GD10100000000004|101|1号电梯|3|online|none",
                "door|GD10200000000001|102|南门|0|online|camera",
                "door|GD10200000000002|102|2单元|1|online|none",
                "door|" + EXPIRED_CELL_DOOR + "|103|北门|0|online|none"));
    }

    protected GatewayStandIn startGateway(List<String> data) throws Exception {
        // TemporaryFolder deletes the file after the test.
        Path file = folder.newFile().toPath();
        Files.write(file, data, StandardCharsets.UTF_8);
        return GatewayStandIn.start(file);
    }

    /** A returning officer: not a first start, phone and code saved as the login saves them. */
    protected void signIn(String phone, int code) {
        // Called once here so the launcher's own check does not count as a first start.
        SystemConfig.isFirstStart(app);
        app.getSharedPreferences(SystemConfig.FIRST_START_PRE_NAME, Context.MODE_PRIVATE).edit()
                .putString(SystemConfig.LOADED_PHONE, phone).putInt(SystemConfig.LOADED_VERIFY, code).commit();
        app.phoneStr = phone;
    }

    /** Signed in as the officer, the main screen as the launcher opens it. */
    protected ActivityController<MainActivity> launchMain() {
        signIn(OFFICER, 1234);
        // setup runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The app ends its process in places; in a test that ending throws SecurityException("exit 0"). */
    protected static void blockExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Runs the main looper until the condition holds, while io threads and the gateway work. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Ten seconds from now; fail throws, which ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs pending main-thread work, such as observeOn callbacks posted by io threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting until " + what);
            }
            // Gives the io threads and the gateway time to work between checks.
            Thread.sleep(10);
        }
    }

    /** Waits until the app has closed every connection that it opened to the gateway. */
    protected void waitUntilConnectionsClose() throws Exception {
        // Polled, because the app closes its sockets on other threads.
        waitUntil("the app closes its connections", () -> gateway.openConnections() == 0);
    }

    /** A finger's tap: unlike performClick it does nothing on a view that is not clickable. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The point (1, 1) is in the view's own coordinates, near its top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view posts its click to the main looper, so idling here makes the click run before tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The field must be static; a renamed field throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
