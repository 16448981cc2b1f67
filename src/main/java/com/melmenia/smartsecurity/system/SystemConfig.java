/*
 * Stores app-level flags in private shared-preference files. These are a version-code marker that
 * detects the first launch after an install or upgrade, the bound phone number with its
 * verification number, a version-check status string and a one-shot flag for the door-sharing
 * prompt. All of these except the door-sharing flag live in the "first_start_pre" file, and the
 * flag has a file of its own. Every write goes through commit, so it blocks until the value is
 * saved, and setLoadedPhone also copies the phone into the application object's phoneStr field.
 */
package com.melmenia.smartsecurity.system;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melmenia.smartsecurity.SmartApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemConfig {

	/**
	 * 程序首次启动标志文件
	 */
	public static final String FIRST_START_PRE_NAME = "first_start_pre";
	/**
	 * Name of a separate preference file, read only by neverDisplayShareDoorsIndecate.
	 */
	public static final String FIRST_SHARE_DOOR = "first_share_door";

	/**
	 * 检测网络链接的版本状态
	 */
	public static final String CHECK_VERSION = "check_version";

	/**
	 * 是否是已加载的手机号码,和验证码（如果已经绑定，直接读入）
	 */
	public static final String LOADED_PHONE = "b6aa132sd1f3";
	/**
	 * Preference keys, which getLoadedPhone also uses as the keys of the map it returns.
	 */
	public static final String LOADED_VERIFY = "djf32j3452fd";

	/**
	 * Holds the highest version code seen so far and reads as 0 when absent.
	 */
	private static final String VERSION_CODE = "version_code";

	/**
	 * 检测程序是否第一次启动
	 *
	 * @param context
	 */
	public static boolean isFirstStart(Context context) {

		// 获取程序保存参数
		SharedPreferences sp = context.getSharedPreferences(FIRST_START_PRE_NAME, Context.MODE_PRIVATE);
		// A stored 0 on a fresh install means any real version code counts as a first start.
		Integer storeVersionCode = sp.getInt(VERSION_CODE, 0);

		// 获取程序当前版本号参数
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Fallback used when package info cannot be read, so with nothing stored 0 < 100 still
		// reports a first start.
		int nowVersionCode = 100;
		if (pi != null)
			nowVersionCode = pi.versionCode;

		// Example: with 5 stored and 6 installed this is true and 6 is written, so the next call
		// on version 6 returns false. The result is true once per upgrade.
		boolean isFirst = storeVersionCode < nowVersionCode;
		if (isFirst) {// 如果程序第一次启动
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(VERSION_CODE, nowVersionCode);
			editor.commit();
		}
		return isFirst;

	}

	/**
	 * 得到的手机号和验证码
	 *
	 * @return
	 */
	public static Map<String, Object> getLoadedPhone(Context context) {
		Map<String, Object> map = new ConcurrentHashMap<String, Object>();
		SharedPreferences sp = context.getSharedPreferences(FIRST_START_PRE_NAME, Context.MODE_PRIVATE);
		String phoneStr = sp.getString(LOADED_PHONE, "");
		Integer verifyNum = sp.getInt(LOADED_VERIFY, 0);
		// Both parts must be present, and an empty phone or a verify number of 0 yields null
		// rather than an empty map, so callers must check for null.
		if (TextUtils.isEmpty(phoneStr) || verifyNum == 0) {
			map = null;
		} else {
			map.put(LOADED_PHONE, phoneStr);
			map.put(LOADED_VERIFY, verifyNum);
		}
		return map;
	}

	/**
	 * 存放到达的手机号(已经绑定的手机号)
	 *
	 * @param phoneStr
	 */
	public static void setLoadedPhone(Context context, String phoneStr, int verifyNum) {
		SharedPreferences sp = context.getSharedPreferences(FIRST_START_PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LOADED_PHONE, phoneStr);
		editor.putInt(LOADED_VERIFY, verifyNum);
		editor.commit();
		SmartApplication smartApplication;
		if (context instanceof Activity)
			smartApplication = (SmartApplication) ((Activity) context).getApplication();
		else
			smartApplication = (SmartApplication) ((Service) context).getApplication();
		// Keeps the in-memory phone on the application object in step with the stored one.
		smartApplication.phoneStr = phoneStr;
	}

	/**
	 * 存放检测版本的状态
	 *
	 * @param checkVersion
	 */
	public static void setCheckVersion(Context context, String checkVersion) {
		SharedPreferences sp = context.getSharedPreferences(FIRST_START_PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CHECK_VERSION, checkVersion);
		editor.commit();
	}

	/**
	 * 得到是否版本检测的状态
	 *
	 * @return
	 */
	public static String getCheckVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FIRST_START_PRE_NAME, Context.MODE_PRIVATE);
		// Empty string when nothing has been saved yet.
		String checkVersion = sp.getString(CHECK_VERSION, "");
		return checkVersion;
	}

	/**
	 * 是否要显示请选择开门策略
	 * @param context
	 * @return
	 */
	public static boolean neverDisplayShareDoorsIndecate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FIRST_SHARE_DOOR, Context.MODE_PRIVATE);
		// Defaults to true, so the first call returns true and flips the flag to false, and every
		// later call returns false.
		boolean isDisplay = sp.getBoolean("share_door", true);
		if (isDisplay) {// 如果是第一次显示
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("share_door", false);
			editor.commit();
		}
		return isDisplay;
	}

}
