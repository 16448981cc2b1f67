/*
 * Chooses the first real screen and then closes itself. On a first start it opens the guide. With
 * no saved phone it opens the login screen; otherwise it opens the main screen.
 */
package com.melmenia.smartsecurity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.system.SystemConfig;

/**
 * 启动页：首次启动进入引导页，未登录进入登录页，否则进入主页面
 */
public class StartAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next;
        if (SystemConfig.isFirstStart(this)) {
            next = GuideAppActivity.class;
        } else if (SystemConfig.getLoadedPhone(this) == null) {
            next = UserLoginActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finishing removes this screen from the back stack, so pressing Back on the opened screen
        // does not come back here.
        finish();
    }
}
