/*
 * Lets the user replace the logged-in phone number. An 11-digit number is checked, then a
 * background thread requests a verification code over a TCP socket while a Timer posts ONE_SECOND
 * ticks to a main-looper Handler that drive a 120-second resend countdown. The request thread
 * reports back as SUCCESS or ERROR to handleMessage, which keeps the returned code in iverifyNum.
 * login_click compares the typed code with that value, and on a match a second thread reports the
 * verification to the server. If the server answers 0, that thread saves the new number, switches
 * the database and restarts the process into StartAppActivity.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.SmartApplication;
import com.melmenia.smartsecurity.bean.PhoneValidationResponse;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.listener.CustomFocusChangeListener;
import com.melmenia.smartsecurity.service.NoticeServerRecodeVerifyNet;
import com.melmenia.smartsecurity.service.PhoneValideNet;
import com.melmenia.smartsecurity.system.SystemConfig;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 更换已登录的手机号码.<br>
 * 输入手机号及收到的验证码后通知服务器，然后重启应用进入{@link StartAppActivity}.
 */
public class ChangeUserNumberActivity extends AppCompatActivity implements Handler.Callback{
    /**
     * ONE_SECOND, SUCCESS and ERROR are all Message.what codes switched on in handleMessage, so
     * the three values must stay distinct.
     */
    private static final int ONE_SECOND = 201;//通过Handler控制时间的消息what码
    /**成功*/
    private static final int SUCCESS = 200;//发送验证码请求结果为成功
    /**出错*/
    private static final int ERROR = 400;//发送验证码请求时连接网络遇到错误
    /**请求验证码按钮可点的等待的时间长，以秒为单位*/
    private static final int RESEND_TIME = 120;//秒
    // 保存当前Activity的状态数据或保存的恢复数据的key
    private static final String PHONE_NUM = "phone_num";//输入框里的号码
    /**
     * These keys are read in both onCreate and onRestoreInstanceState and written in
     * onSaveInstanceState. Renaming one side alone loses the restored state.
     */
    private static final String VERIFY_KEY = "verify_key";//后台给出的验证码值
    private static final String SYSTEM_CLOCK = "system_clock_key";//记录请求验证码时间的键值

    EditText phoneET;
    EditText iverifyNumET;
    TextView requestIverifyBT;//其作用是发送请求手机号验证的网络请求

    TextView titleView;

    /**
     * Bound to the main looper so the Timer thread and the network threads can post messages whose
     * handling touches views on the UI thread.
     */
    Handler handler;

    /**
     * Latest server response, replaced only when a SUCCESS message carries a
     * PhoneValidationResponse. It is not saved in the Bundle, so it is null after recreation.
     */
    PhoneValidationResponse result;
    /**
     * The number the code was requested for, fixed at click time. login_click rejects the attempt
     * if the text box no longer matches it.
     */
    private String phoneNumStr;
    /**
     * A value of 0 means no code is held. It is reset to 0 on every new request and set from the
     * response when the result code is 0.
     */
    private int iverifyNum;
    /**
     * Wall-clock millisecond time of the last request. The countdown is computed from this value
     * rather than by counting ticks, so stopped timers or recreation do not shift it.
     */
    private long beginSystemClock;
    /**
     * Set true in onDestroy and false in onResume. Background threads check it before posting, and
     * handleMessage ignores every message while it is true.
     */
    private boolean activityIsFinish;
    /**
     * Non-null only while a countdown runs. Every stop path cancels it and sets it to null,
     * because the click handler and onStart create a new timer only when it is null.
     */
    private Timer mTimer;
    /**
     * Click gate for the request button. It is false from a successful click until the countdown
     * ends or a failure result comes back.
     */
    private boolean isIverifyEnable = true;

    SmartApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_user_number);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getTitle());

        phoneET = (EditText) findViewById(R.id.phone_input);
        iverifyNumET = (EditText) findViewById(R.id.check_num_input);
        requestIverifyBT = (TextView) findViewById(R.id.send_yz_num_bt);
        CustomFocusChangeListener focusChangeListener = new CustomFocusChangeListener();
        phoneET.setOnFocusChangeListener(focusChangeListener);
        iverifyNumET.setOnFocusChangeListener(focusChangeListener);

        application = (SmartApplication) getApplication();
        phoneET.setText(application.phoneStr);

        // Reading the Bundle here as well matters because onRestoreInstanceState runs after
        // onStart, and onStart needs iverifyNum and phoneNumStr already set.
        if (savedInstanceState != null){//此Activity在被销毁时保存数据
            iverifyNum = savedInstanceState.getInt(VERIFY_KEY, 0);
            beginSystemClock = savedInstanceState.getLong(SYSTEM_CLOCK, 0);
            phoneNumStr = savedInstanceState.getString(PHONE_NUM);
        }

        initContent();
        // Created before onStart runs, since onStart may schedule a timer that posts to this
        // handler.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    private void initContent(){
        if (requestIverifyBT != null) {//设置网络请求按钮被点击监听
            requestIverifyBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //检查网络是否连上
                    SmartApplication application = (SmartApplication) getApplication();
                    // The cached isConnected flag is trusted first. The ConnectivityManager is
                    // queried only when the flag is false, and that query also refreshes the flag.
                    if (application.isConnected != true){
                        if (isOnline() != true){
                            Toast.makeText(ChangeUserNumberActivity.this, "网络已断开，请打开网络连接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (isIverifyEnable == true) {
                        // Drops any leftover timer so that only one countdown posts ticks at a
                        // time.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        // inputValid shows its own toast when the number is rejected.
                        if (inputValid() == true) {
                            phoneNumStr = phoneET.getText().toString();
                            requestRequestIverifyThread(phoneNumStr).start();
                            isIverifyEnable = false;//防止快速重复点击按钮
                            // Clearing the code makes login_click fall back to checking result
                            // until the new response arrives.
                            iverifyNum = 0;//重新设置一次后台返回的验证码
                            requestIverifyBT.setClickable(false);
                            if (mTimer == null) {
                                mTimer = new Timer();
                                // The start time is captured together with the new timer. With
                                // zero delay the first tick fires at once, so the label shows 120
                                // immediately.
                                beginSystemClock = System.currentTimeMillis();
                                // The task runs on the Timer's own thread, so it only posts a
                                // message; the label is changed in handleMessage.
                                mTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Message msg = handler.obtainMessage(ONE_SECOND);
                                        msg.sendToTarget();
                                    }
                                }, 0, 1000);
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
        // Reopens the click gate on every resume.
        isIverifyEnable = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A non-zero code means one was received, possibly restored from the Bundle. The ticking
        // restarts from the saved beginSystemClock, so a request made 30 s before recreation
        // resumes showing 90.
        if (iverifyNum != 0){//说明获取验证码过手机
            if (mTimer == null){//计时器只在onDestroy()中销毁，若已销毁则重新开始
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = handler.obtainMessage(ONE_SECOND);
                        msg.sendToTarget();//发送消息
                    }
                }, 0, 1000); // 1s的间隔
            }
            // Puts back the number the held code belongs to.
            phoneET.setText(phoneNumStr);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {//在销毁时记录手机号、验证码、时间数据
        super.onSaveInstanceState(outState);
        outState.putInt(VERIFY_KEY, iverifyNum);
        outState.putLong(SYSTEM_CLOCK, beginSystemClock);
        outState.putString(PHONE_NUM, phoneNumStr);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {//还原前一状态的数据
        super.onRestoreInstanceState(savedInstanceState);
        // Repeats the reads done in onCreate with the same keys and defaults.
        iverifyNum = savedInstanceState.getInt(VERIFY_KEY, 0);
        beginSystemClock = savedInstanceState.getLong(SYSTEM_CLOCK, 0);
        phoneNumStr = savedInstanceState.getString(PHONE_NUM);
    }

    public void login_click(View view) {
        // With no code held, login is allowed to go on only if a response exists for a requested
        // number and its result code is 0.
        if (iverifyNum == 0) {
            if (result == null || phoneNumStr == null) {
                Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show();
                return;
            }
            int resultInt = result.getResult();
            if (resultInt != 0){
                Toast.makeText(this, "请输入正确的手机号重新获取验证码", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // TextUtils.equals compares the Editable and the String by their characters, so typing the
        // same digits again still counts as equal.
        if (TextUtils.equals(phoneET.getText(), phoneNumStr) == true) {//输入的号码与获取验证码的是同一号码
            String iverifyStr = iverifyNumET.getText().toString();
            // -1 is the marker for a parse failure, which covers empty text, non-digits and int
            // overflow. A typed "-1" is also treated as invalid input.
            int insertIverifyNum = -1;
            try {
                insertIverifyNum = Integer.valueOf(iverifyStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (insertIverifyNum == -1){
                Toast.makeText(this, "输入有误", Toast.LENGTH_LONG).show();
                return;
            }
            // The newest server code wins when a response exists. After recreation result is null,
            // so the iverifyNum restored from the Bundle is used instead.
            if (result != null) {
                iverifyNum = result.getIverifyNum();
            }
            // Comparison is numeric. For a server code 4821, typing "04821" parses to 4821 and
            // matches, and that typed string is what gets sent to the server.
            if (insertIverifyNum == iverifyNum){
                noticeServerRecodeVerify(phoneNumStr, iverifyStr).start();
            }else {
                Toast.makeText(this, "验证码输入有误，请重新输入", Toast.LENGTH_LONG).show();
                return;
            }
        }else {
            Toast.makeText(this, "你获取验证码所用的号码与你输入的号码不一致", Toast.LENGTH_LONG).show();
            return;
        }
    }

    private boolean inputValid(){
        boolean valid = false;//默认不合法
        String editPhoneStr = phoneET.getText().toString();
        if (TextUtils.isEmpty(editPhoneStr)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
        } else if (!editPhoneStr.matches("\\d{11}")) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        }else{
            valid = true;
        }
        return valid;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After onDestroy, queued ticks and late results are all dropped here.
        if (activityIsFinish == true){
            return true;
        }
        switch (msg.what) {
            case SUCCESS://发送验证码请求结果为成功
                // A null obj, which happens when the response could not be read, takes the else
                // branch and only re-enables the button.
                if (msg.obj != null && msg.obj instanceof PhoneValidationResponse) {
                    result = (PhoneValidationResponse) msg.obj;
                    int retCode = result.getResult();
                    // Code 0 stores the code. Codes 1 to 4 stop the countdown, re-enable the
                    // button and show a message. Any other code changes nothing beyond result.
                    switch (retCode){
                        case 0:
                            iverifyNum = result.getIverifyNum();
                            Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_LONG).show();
                            break;
                        case 1:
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
                            break;
                        case 2:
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
                            break;
                        case 3:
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
                            break;
                        case 4:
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
                            break;
                    }
                } else {
                    requestIverifyBT.setClickable(true);
                    requestIverifyBT.setText("重新获取");
                    isIverifyEnable = true;
                }
                break;
            case ONE_SECOND://控制请求验证码按钮显示信息
                long currentTime = System.currentTimeMillis();
                // Integer division floors the elapsed time. For example, 45,300 ms after the
                // request gives 45, so the label reads 75.
                int time = (int) ((currentTime - beginSystemClock) / 1000);
                if (requestIverifyBT != null) {
                    requestIverifyBT.setText((RESEND_TIME - time) + "秒后可以重新获取");
                }

                // At 120 s or more the gate reopens and the timer stops; the last tick overwrites
                // the countdown text with the retry label.
                if (RESEND_TIME <= time) {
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
            // Posted when connecting to or reading from the server threw an exception.
            case ERROR:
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
        // Returning false passes the message on to the Handler's own handleMessage, which the
        // plain Handler used here leaves empty.
        return false;
    }

    /**
     * 请求服务器向当前手机号发送验证码，并把结果发给handler
     */
    private Thread requestRequestIverifyThread(String phoneStr){
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Socket tcpSocket = null;
                // A single message is obtained up front and is sent at most once. The second block
                // runs only when the socket call returned without throwing, and the catch block
                // runs only when it threw.
                Message handlerMsg = handler.obtainMessage();
                try {
                    tcpSocket = PhoneValideNet.requestPhoneValidity(ChangeUserNumberActivity.this, phoneStr);
                }catch (Exception e){
                    if (activityIsFinish != true) {
                        handlerMsg.what = ERROR;//建立TCP连接时出错
                        handlerMsg.sendToTarget();
                    }
                    e.printStackTrace();
                }
                PhoneValidationResponse result = null;
                    // The socket is non-null only if the request call did not throw.
                    if (tcpSocket != null) {
                        try {
                            result = PhoneValideNet.responsePhoneValidity(tcpSocket);
                            if (result == null) {
                                Log.v("ye", "未能获取到PhoneValidationResponse");
                            } else {
                                Log.v("ye", result.toString());
                            }
                            // A null result is still sent as SUCCESS; handleMessage treats a null
                            // obj as a failed read.
                            if (activityIsFinish != true) {
                                handlerMsg.what = SUCCESS;
                                handlerMsg.obj = result;
                                handlerMsg.sendToTarget();
                            }
                        } catch (Exception e) {
                            if (activityIsFinish != true) {
                                handlerMsg.what = ERROR;
                                handlerMsg.sendToTarget();
                            }
                            e.printStackTrace();
                        }
                    }
            }
        });
    }

    /**
     * 告知服务器记录此次验证，然后重启应用
     */
    private Thread noticeServerRecodeVerify(String phoneStr, String iverifyStr){
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Socket tcpSocket = null;
                Integer recodeResult = null;
                // With empty input nothing is sent, recodeResult stays null, and the busy message
                // is shown.
                if (iverifyStr != null && !TextUtils.isEmpty(iverifyStr)) {
                    try {
                        // Any exception here is swallowed, leaving tcpSocket null, which leads to
                        // the busy message below.
                        int uiVerifyCode = Integer.valueOf(iverifyStr);
                        tcpSocket = NoticeServerRecodeVerifyNet.requestRecodeValidity(ChangeUserNumberActivity.this, phoneStr, uiVerifyCode);
                    } catch (Exception e) {
                    }
                    if (tcpSocket != null){
                        try {
                            recodeResult = NoticeServerRecodeVerifyNet.responseRecodeValidity(tcpSocket);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs on the worker thread, so the toast is posted back through runOnUiThread.
                if (!isFinishing()){//如果Activity还在运行，则切换数据库并重启应用
                    // Only a server answer of exactly 0 switches the number. A null answer or any
                    // other value keeps the old login.
                    if (recodeResult == null || recodeResult != 0) {//服务器没有记录此次验证，仍用原号码
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChangeUserNumberActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    // The new phone and code are saved before the database switch and the restart,
                    // so they are in place when the app starts again.
                    SystemConfig.setLoadedPhone(ChangeUserNumberActivity.this, phoneStr, Integer.valueOf(iverifyStr));
                    DatabaseManager databaseManager = DatabaseManager.getInstance(ChangeUserNumberActivity.this);
                    if (databaseManager != null){
                        databaseManager.openDatabase();
                        databaseManager.closeAndChangeDatabase();
                    }
                    Intent intent = new Intent(getApplicationContext(), StartAppActivity.class);
                    // ProcessPhoenix restarts the app process and launches StartAppActivity in the
                    // new process.
                    ProcessPhoenix.triggerRebirth(getApplicationContext(), intent);
                    Intent returnIntent = getIntent();
                    setResult(RESULT_OK, returnIntent);
                    // finishAndRemoveTask exists only from API 21 (LOLLIPOP); older versions fall
                    // back to finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that ticks still queued are ignored once the timer is
        // cancelled.
        activityIsFinish = true;
        if( mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        SmartApplication application = (SmartApplication) getApplication();
        // Refreshes the shared flag so later clicks can skip this query.
        application.isConnected = (netInfo != null && netInfo.isConnectedOrConnecting());
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}
