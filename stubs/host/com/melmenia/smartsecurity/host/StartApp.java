/*
 * The app's start on this machine, where Robolectric stands in for the device (it is not a test):
 * starts the gateway stand-in on stubs/gateway/sample-data.txt, launches the launcher activity as
 * the device's launcher would, follows it to the screen that it opens, lets that screen load and
 * writes it to target/start-screen.png.
 *   mvn -B test -Dtest=StartApp                       a first start (the guide)
 *   mvn -B test -Dtest=StartApp -Dphone=13800138001   an officer who logged in before
 */
package com.melmenia.smartsecurity.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melmenia.smartsecurity.SmartApplication;
import com.melmenia.smartsecurity.activity.StartAppActivity;
import com.melmenia.smartsecurity.gateway.GatewayStandIn;
import com.melmenia.smartsecurity.system.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayStandIn gateway = GatewayStandIn.start(Paths.get("stubs/gateway/sample-data.txt"));
        try {
            String phone = System.getProperty("phone");
            if (phone != null) {
                // what an earlier login left on the device
                SmartApplication app = (SmartApplication) RuntimeEnvironment.getApplication();
                SystemConfig.isFirstStart(app);
                app.getSharedPreferences(SystemConfig.FIRST_START_PRE_NAME, Context.MODE_PRIVATE).edit()
                        .putString(SystemConfig.LOADED_PHONE, phone).putInt(SystemConfig.LOADED_VERIFY, 1).commit();
                app.phoneStr = phone;
            }
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity launcher = Robolectric.buildActivity(StartAppActivity.class, launch).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            View decor = screen.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getClass().getSimpleName() + ", which opened "
                    + screen.getClass().getSimpleName() + ": target/start-screen.png");
        } finally {
            gateway.stop();
        }
    }
}
