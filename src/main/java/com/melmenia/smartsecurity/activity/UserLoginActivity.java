/*
 * Logs a user in by phone number and SMS verification code. A request thread asks the server for a
 * code through PhoneValideNet and posts SUCCESS or ERROR to a main-looper Handler, while a Timer
 * posts ONE_SECOND ticks that drive a 120-second countdown on the request control. On login, the
 * typed code is compared with the code from the server response; if they match, a second thread
 * confirms with the server through NoticeServerRecodeVerifyNet, and on result 0 it stores the
 * phone through SystemConfig and opens MainActivity. The held code, the countdown start time and
 * the phone number are saved in the instance-state Bundle, so the countdown survives recreation.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.SmartApplication;
import com.melmenia.smartsecurity.bean.PhoneValidationResponse;
import com.melmenia.smartsecurity.listener.CustomFocusChangeListener;
import com.melmenia.smartsecurity.service.NoticeServerRecodeVerifyNet;
import com.melmenia.smartsecurity.service.PhoneValideNet;
import com.melmenia.smartsecurity.system.SystemConfig;

import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that the request thread and the timer ticks are all handled in
 * handleMessage on the main thread.
 */
public class UserLoginActivity extends AppCompatActivity implements Handler.Callback {
    TextView titleView;
    EditText phoneET;
    EditText iverifyNumET;
    Handler handler;
    TextView requestIverifyBT;//获取验证码的控件

    /**
     * The last response delivered with SUCCESS, which may carry a null object; it stays null until
     * a first response arrives.
     */
    PhoneValidationResponse result;

    /**
     * Compared against whole seconds elapsed since beginSystemClock, not against a tick count.
     */
    private static final int RESEND_TIME = 120;//显示重新发送验证码的剩余时间 单位s
    /**
     * Message codes: SUCCESS carries the parsed response (possibly null) in obj, ERROR carries
     * nothing, and ONE_SECOND is posted by the timer.
     */
    private static final int SUCCESS = 200;
    private static final int ERROR = 400;

    private static final int ONE_SECOND = 201;//每隔一秒

    private static final String VERIFY_KEY = "verify_key";
    /**
     * Code value taken from the server response; 0 means no code is held, and any nonzero value
     * makes onStart restart the ticks.
     */
    private int iverifyNum;
    private static final String SYSTEM_CLOCK = "system_clock_key";
    /**
     * Wall-clock milliseconds, so the remaining time stays correct after skipped ticks or
     * recreation.
     */
    private long beginSystemClock;//开始计时的系统时间毫秒
    private static final String PHONE_NUM = "phone_num";
    private String phoneNumStr;//获取验证码使用的手机号码
    private boolean isIverifyEnable = true;//是否允许获取验证码  当已经获取至少120s后才可以再次获得
    /**
     * Set in onDestroy and read by worker threads and handleMessage to drop late results; onResume
     * clears it.
     */
    private boolean activityIsFinish;
    /**
     * Null whenever no countdown runs; every stop path cancels it and sets it to null so that the
     * next request can schedule a fresh one.
     */
    private Timer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());
        phoneET = (EditText) findViewById(R.id.phone_input);
        iverifyNumET = (EditText) findViewById(R.id.check_num_input);
        CustomFocusChangeListener customFocusChangeListener = new CustomFocusChangeListener();
        phoneET.setOnFocusChangeListener(customFocusChangeListener);
        iverifyNumET.setOnFocusChangeListener(customFocusChangeListener);

        requestIverifyBT = (TextView) findViewById(R.id.send_yz_num_bt);

        //横竖屏切换  或  程序后台切换 从Bundle里获取数据
        if (savedInstanceState != null) {
            // Read here as well as in onRestoreInstanceState, because onStart runs before that
            // callback and needs iverifyNum to decide whether to resume the countdown.
            iverifyNum = savedInstanceState.getInt(VERIFY_KEY, 0);
            beginSystemClock = savedInstanceState.getLong(SYSTEM_CLOCK, 0);
            phoneNumStr = savedInstanceState.getString(PHONE_NUM);

            phoneET.setText(phoneNumStr);

        }

        initContent();

        // Bound to the main looper so handleMessage can touch views; clicks cannot arrive before
        // onCreate returns, so the timer task always finds this handler set.
        handler = new Handler(Looper.getMainLooper(), this);

    }

    private void initContent() {
        //设置点击获取验证码监听事件
        if (requestIverifyBT != null) {
            requestIverifyBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SmartApplication smartApplication = (SmartApplication) getApplication();
                    // Trusts the cached flag first; only when it is false does isOnline query
                    // ConnectivityManager and refresh it, and the toast shows only if both report
                    // no connection.
                    if (!smartApplication.isConnected && !isOnline()) {
                        Toast.makeText(UserLoginActivity.this, "网络已断开，请打开网络连接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isIverifyEnable) {

                        // Drops any leftover timer, so the mTimer null check below always
                        // schedules a new one.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;

                        }
                        if (inputValid()) {
                            phoneNumStr = phoneET.getText().toString();
                            requestRequestIverifyThread(phoneNumStr).start();

                            // Closes the gate and clears the held code until a SUCCESS response
                            // supplies a new one; handleMessage re-enables the control.
                            isIverifyEnable = false;
                            iverifyNum = 0;
                            //先让该按钮失效
                            requestIverifyBT.setClickable(false);
                            //开始计时
                            if (mTimer == null) {
                                mTimer = new Timer();
                                // Start time is taken before scheduling; the first tick runs at
                                // delay 0 and shows the full 120 seconds.
                                beginSystemClock = System.currentTimeMillis();
                                TimerTask mTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        Message msg = handler.obtainMessage(ONE_SECOND);
                                        msg.sendToTarget();
                                    }
                                };
                                // TimerTask runs on the Timer's own thread, so it only posts
                                // ONE_SECOND once per second; all view changes happen in
                                // handleMessage.
                                mTimer.schedule(mTimerTask, 0, 1000);
                            }
                        }
                    }
                }
            });

        }
    }


    @Override
    protected void onResume() {
        activityIsFinish = false;
        // Reopens the request gate each time the activity comes to the foreground.
        isIverifyEnable = true;
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A nonzero held code means a countdown was in progress; ticks resume from the restored
        // beginSystemClock, so if 30 s have passed the first tick shows 90, and if 150 s have
        // passed it ends at once. After onStop without onDestroy, mTimer is still set, so no
        // second timer is made.
        if (iverifyNum != 0) {
            if (mTimer == null) {
                mTimer = new Timer();

                TimerTask mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage(ONE_SECOND);
                        msg.sendToTarget();
                    }
                };
                mTimer.schedule(mTimerTask, 0, 1000);
            }
            phoneET.setText(phoneNumStr);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        //将验证码等内容保存
        outState.putInt(VERIFY_KEY, iverifyNum);
        outState.putLong(SYSTEM_CLOCK, beginSystemClock);
        outState.putString(PHONE_NUM, phoneNumStr);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        /*
         * 再次初始化成员变量
         */
        iverifyNum = savedInstanceState.getInt(VERIFY_KEY, 0);
        beginSystemClock = savedInstanceState.getLong(SYSTEM_CLOCK, 0);
        phoneNumStr = savedInstanceState.getString(PHONE_NUM);

    }


    /**
     * 设置登录响应函数
     */
    public void login_click(View view) {

        // With no held code, login goes on only if a response exists with result 0.
        if (iverifyNum == 0) {
            //没有获得验证码
            if (result == null || phoneNumStr == null) {
                Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show();
                return;
            }
            int result_val = result.getResult();
            if (result_val != 0) {
                Toast.makeText(this, "请输入正确的手机号重新获取验证码", Toast.LENGTH_LONG).show();
                return;
            }

        }

        /*
         *如果修改了获取验证码的号码 ，则认为操作无效
         */
        if (TextUtils.equals(phoneET.getText(), phoneNumStr)) {
            String verifyStr = iverifyNumET.getText().toString();
            // -1 marks a failed parse: for "abc" or an empty field, Integer.valueOf throws, the
            // value stays -1 and the input is rejected; a typed "-1" is rejected the same way, and
            // "0123" parses to 123.
            int verifyInt = -1;
            try {
                verifyInt = Integer.valueOf(verifyStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (verifyInt == -1) {
                Toast.makeText(this, "输入有误", Toast.LENGTH_LONG).show();
                return;
            }
            if (result != null) {
                // Takes the code from the latest response when one exists; otherwise the value
                // restored from the Bundle is used.
                iverifyNum = result.getIverifyNum();
            }

            if (verifyInt == iverifyNum) {

                // Navigation happens only when this thread gets the server's confirmation.
                Thread thread = noticeServerRecodeVerify(phoneNumStr, verifyStr);
                thread.start();
                return;
            } else {
                Toast.makeText(this, "验证码输入有误，请重新输入", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "你获取验证码所用的号码与你输入的号码不一致", Toast.LENGTH_LONG).show();
            return;
        }


    }


    /**
     * 判断手机号是否有效。
     */
    private boolean inputValid() {
        boolean isValid = false;

        String phoneNum = phoneET.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
        } else if (!phoneNum.matches("\\d{11}")) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Drops every message after onDestroy; returning true marks it as handled.
        if (activityIsFinish) {
            return true;
        }
        switch (msg.what) {
            case SUCCESS: {
                if (msg.obj != null && msg.obj instanceof PhoneValidationResponse) {

                    result = (PhoneValidationResponse) msg.obj;
                    //0 成功，1~4 失败
                    int result_val = result.getResult();
                    if (result_val == 0) {
                        iverifyNum = result.getIverifyNum();
                        //服务器已经发送验证码 请注意查收
                        Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
                    } else if (result_val == 1) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (requestIverifyBT != null) {
                            requestIverifyBT.setText("重新获取");
                            requestIverifyBT.setClickable(true);
                        }
                        isIverifyEnable = true;
                        Toast.makeText(this, "该手机号获取短信数目已达到当天最大值，请明天再试", Toast.LENGTH_LONG).show();
                    } else if (result_val == 2) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (requestIverifyBT != null) {
                            requestIverifyBT.setText("重新获取");
                            requestIverifyBT.setClickable(true);
                        }
                        isIverifyEnable = true;
                        Toast.makeText(this, "未登录的手机号,请先到警务点登录手机号！", Toast.LENGTH_LONG).show();
                    } else if (result_val == 3) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (requestIverifyBT != null) {
                            requestIverifyBT.setText("重新获取");
                            requestIverifyBT.setClickable(true);
                        }
                        isIverifyEnable = true;
                        Toast.makeText(this, "该手机号获取短信数目已达到当天最大值，请明天再试", Toast.LENGTH_LONG).show();
                    } else if (result_val == 4) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (requestIverifyBT != null) {
                            requestIverifyBT.setText("重新获取");
                            requestIverifyBT.setClickable(true);
                        }
                        isIverifyEnable = true;

                        Toast.makeText(this, "该手机号获取短信数目已达到当天最大值，请明天再试", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Null or foreign obj: the control and gate are restored, but mTimer is not
                    // cancelled here, so later ticks keep rewriting the text until the 120 seconds
                    // run out.
                    requestIverifyBT.setClickable(true);
                    requestIverifyBT.setText("重新获取");
                    isIverifyEnable = true;
                }
                break;
            }
            case ERROR: {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                isIverifyEnable = true;
                if (requestIverifyBT != null) {
                    requestIverifyBT.setClickable(true);
                    requestIverifyBT.setText("重新获取");
                }
                Toast.makeText(this, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
                break;
            }
            case ONE_SECOND: {

                // Integer division gives whole elapsed seconds: 45500 ms becomes 45, so the
                // control reads 75 seconds remaining.
                long offTime = System.currentTimeMillis() - beginSystemClock;
                offTime = offTime / 1000;
                if (requestIverifyBT != null) {
                    requestIverifyBT.setText((RESEND_TIME - (int) offTime) + "秒后可以重新获取");
                }
                // At 120000 ms elapsed, offTime is 120 and 120 <= 120, so the countdown stops and
                // the control becomes clickable again.
                if (RESEND_TIME <= (int) offTime) {
                    isIverifyEnable = true;

                    if (requestIverifyBT != null) {
                        requestIverifyBT.setClickable(true);
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }

                    requestIverifyBT.setText("重新获取");
                }
                break;
            }
            default: {
                break;
            }
        }
        // Returning false lets Handler's own handleMessage run as well, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * 返回请求验证码的线程
     */
    private Thread requestRequestIverifyThread(final String phoneStr) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket mSocket = null;
                // One Message is obtained up front and sent at most once; if the request throws,
                // ERROR is sent and the null socket ends the thread, and if it returns null
                // without throwing, no message is sent and the countdown runs on.
                Message msg = handler.obtainMessage();
                try {
                    mSocket = PhoneValideNet.requestPhoneValidity(UserLoginActivity.this, phoneStr);
                } catch (Exception e) {
                    if (!activityIsFinish) {
                        msg.what = ERROR;
                        msg.sendToTarget();
                    }
                    e.printStackTrace();
                }
                if (mSocket == null) {
                    return;
                }
                try {
                    PhoneValidationResponse mPhoneValidationResponse = PhoneValideNet.responsePhoneValidity(mSocket);
                    // A null response is still posted as SUCCESS with a null obj, which
                    // handleMessage treats as a failed fetch.
                    if (mPhoneValidationResponse == null) {
                        Log.v("ye", "未能获取到PhoneValidationResponse");
                    } else {
                        Log.v("ye", mPhoneValidationResponse.toString());
                    }
                    // Skips posting after onDestroy; handleMessage would drop the message anyway.
                    if (activityIsFinish) {
                        return;
                    }
                    msg.what = SUCCESS;
                    msg.obj = mPhoneValidationResponse;
                    msg.sendToTarget();
                } catch (Exception e) {
                    if (!activityIsFinish) {
                        msg.what = ERROR;
                        msg.sendToTarget();
                    }
                    e.printStackTrace();
                }
            }
        });
        return thread;
    }

    /**
     * 通知服务器移动电话入库
     */
    private Thread noticeServerRecodeVerify(final String phoneStr, final String verifyStr) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Socket mSocket = null;
                Integer recodeResult = null;

                // An empty code skips the network, leaving recodeResult null, which leads to the
                // busy toast below.
                if (verifyStr != null && !TextUtils.isEmpty(verifyStr)) {
                    try {
                        int uiVerifyCode = Integer.valueOf(verifyStr);
                        // Parse or request exceptions are swallowed, leaving mSocket null and
                        // recodeResult null.
                        mSocket = NoticeServerRecodeVerifyNet.requestRecodeValidity(UserLoginActivity.this, phoneStr, uiVerifyCode);
                    } catch (Exception e) {
                    }
                    if (mSocket != null) {
                        try {
                            recodeResult = NoticeServerRecodeVerifyNet.responseRecodeValidity(mSocket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Checks isFinishing rather than activityIsFinish before acting on the result.
                if (!UserLoginActivity.this.isFinishing()) {
                    // Only 0 counts as confirmation; null or any other value shows a toast through
                    // runOnUiThread, since this runs on the worker thread.
                    if (recodeResult == null || recodeResult != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UserLoginActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    // verifyStr already parsed as an integer in login_click, so this parse gets
                    // the same value; startActivity and finish are called from this worker thread.
                    SystemConfig.setLoadedPhone(UserLoginActivity.this, phoneStr, Integer.valueOf(verifyStr));
                    Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
                    //Removes all Activity objects in the current task above the target activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
        return thread;
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so worker threads and handleMessage ignore late results, and the
        // timer is cancelled so no more ticks are posted.
        activityIsFinish = true;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private boolean isOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        SmartApplication smartApplication = (SmartApplication) getApplication();
        // Writes the fresh state into the shared isConnected flag that the click handler reads
        // first; a network that is still connecting also counts as online.
        smartApplication.isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


}
