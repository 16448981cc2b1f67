/*
 * Reads the stored login phone number and checks network connectivity once, when the process
 * starts. Both are kept in public fields that activities read through getApplication().
 * isConnected is not refreshed anywhere in this class afterwards.
 */
package com.melmenia.smartsecurity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melmenia.smartsecurity.system.SystemConfig;

import java.util.Map;

// 智能社区的application，主要处理网络情况等状态信息
public class SmartApplication extends Application {

    public boolean isConnected = false; // 当前网络是否已连接
    public String phoneStr; // 登录用户的手机号字符串
    public String ownerName; // 房主姓名

    @Override
    public void onCreate() {
        super.onCreate();

        Map<String, Object> phoneData = SystemConfig.getLoadedPhone(this);
        if (phoneData != null) {
            phoneStr = (String)phoneData.get(SystemConfig.LOADED_PHONE);
        }

        isConnected = isOnline(this);
    }

    // 检测网络是否已连接
    private boolean isOnline(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();// 获取活动网络连接信息
        // Null network info means no active network. A network that is still connecting counts as
        // connected.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
