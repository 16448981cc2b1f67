/*
 * Reads the app's own version name from the package manager.
 */
package com.melmenia.smartsecurity.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用自身的信息
 */
public class ApplicationMessage {

    /**
     * 获取应用的版本名称，即清单中的versionName
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 asks for no extra package data; NameNotFoundException is passed up to the
        // caller.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
