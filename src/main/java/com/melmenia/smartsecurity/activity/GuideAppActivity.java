/*
 * Shows guide images in a ViewPager with a row of dot indicators, and on click decides where the
 * user goes next. onClick sends the user straight to UserLoginActivity when no login is saved.
 * Otherwise it starts checkOne, which asks the server about the saved phone and code and polls for
 * a status. The result comes back to a main-looper Handler as CHECK_SUCCESS with the status in
 * arg1, or as CHECK_ERROR. Status 0 opens MainActivity, any other status clears the saved login
 * and opens login, and errors are retried up to twice.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.adapter.GuidePagerAdapter;
import com.melmenia.smartsecurity.service.CheckVerifyNet;
import com.melmenia.smartsecurity.system.SystemConfig;

import java.net.Socket;
import java.util.Map;

/**
 * Guide pages. On click it checks the saved phone login and jumps to the home page or the login page.
 */
public class GuideAppActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, Handler.Callback {
    /**
     * Number of retries made after CHECK_ERROR, never reset in this class. A first click can
     * therefore lead to at most three server checks in all.
     */
    private int count = 0;
    /**
     * Set in onDestroy; the check thread does not post its result once it is true.
     */
    private boolean isFinish;
    private Handler handler;
    private static final int CHECK_SUCCESS = 200;//校验成功
    private static final int CHECK_ERROR = 400;//校验出错
    /**
     * The adapter gets the same array, so one dot is made per page and the counts always match.
     */
    private static final int[] IMG_RES_IDS = {R.mipmap.guide_page1_bg, R.mipmap.guide_page3_bg};//引导界面的数据
    @Nullable
    ViewPager viewPager;
    @Nullable
    LinearLayout guidePointsLayout;//页面指示器布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_app);
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        guidePointsLayout = (LinearLayout) findViewById(R.id.circle_point);

        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), IMG_RES_IDS);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // This local shadows the retry field count.
        final int count = IMG_RES_IDS.length;
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(this);
            iv.setAdjustViewBounds(true);
            iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setPadding(5,5,5,5);
            guidePointsLayout.addView(iv);
        }
        // Page 0 is shown first, so its dot is highlighted from the start.
        guideCircleIndicate(0);


        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFinish = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinish = true;
    }

    /**
     * 显示指示圆点提示当前页
     */
    private void guideCircleIndicate(int selected){
        // selected must be below the child count, otherwise getChildAt returns null and the next
        // call fails.
        final int count = guidePointsLayout.getChildCount();
        ImageView pointIV = (ImageView) guidePointsLayout.getChildAt(selected);
        pointIV.setImageResource(R.mipmap.guide_page_page_now);
        for (int i = 0; i < count; i++) {
            if (i == selected){
                continue;
            }
            ImageView point = (ImageView) guidePointsLayout.getChildAt(i);
            point.setImageResource(R.mipmap.guide_page_page);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 禁用返回键
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        guideCircleIndicate(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // A null map means no saved login, which goes straight to the login screen.
        Map<String, Object> loadedMap = SystemConfig.getLoadedPhone(this);
        if (loadedMap == null){
            Intent intent = new Intent(GuideAppActivity.this, UserLoginActivity.class);
            startActivity(intent);
            finish();
        }else {
            String loadedPhone = (String) loadedMap.get(SystemConfig.LOADED_PHONE);
            // Unboxes the stored Integer, so the map must hold a value for this key.
            int loadedIverify = (Integer) loadedMap.get(SystemConfig.LOADED_VERIFY);
            checkOne(loadedPhone, loadedIverify).start();
        }
    }

    private Thread checkOne(final String checkPhone, final int checkIverify){
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Socket tcpSocket = null;
                Integer status = null;
                Message message;
                try {
                    tcpSocket = CheckVerifyNet.requestCheckValidity(GuideAppActivity.this, checkPhone, checkIverify);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Polls up to 40 times at 50 ms each, about 2 s of sleeping, and stops at the
                // first non-null status. A poll that throws still uses up one attempt.
                if (tcpSocket != null) {
                    // 最多轮询40次，每次间隔50毫秒
                    for (int k = 0; k < 40; k++) {
                        try {
                            Thread.sleep(50);
                            status = CheckVerifyNet.responseCheckValidity(tcpSocket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (status != null) {
                            break;
                        }
                    }
                    // The socket is closed whether or not a status arrived.
                    try {
                        tcpSocket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                message = handler.obtainMessage();
                // A null status, from a failed connect or 40 empty polls, is reported as
                // CHECK_ERROR.
                if (status != null) {
                    message.what = CHECK_SUCCESS;
                    message.arg1 = status;
                } else {
                    message.what = CHECK_ERROR;
                }
                if (!isFinish) {
                    message.sendToTarget();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CHECK_SUCCESS:
                // Only status 0 keeps the login. Status 1 and every other value clear the saved
                // phone to "" with code 0 and send the user to log in.
                switch (msg.arg1){
                    case 0:
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                    default:
                        SystemConfig.setLoadedPhone(this, "", 0);//将保存登录的记录清除
                        intent = new Intent(this, UserLoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
                break;
            case CHECK_ERROR:
                // Each retry reads the saved login again and starts a new thread. After two
                // retries, errors leave the user on this screen.
                if (count < 2){
                    Map<String, Object> loadedMap = SystemConfig.getLoadedPhone(GuideAppActivity.this);
                    String loadedPhone = (String) loadedMap.get(SystemConfig.LOADED_PHONE);
                    int loadedIverify = (Integer) loadedMap.get(SystemConfig.LOADED_VERIFY);
                    checkOne(loadedPhone, loadedIverify).start();
                    count++;
                }
                break;
        }
        return false;
    }
}
