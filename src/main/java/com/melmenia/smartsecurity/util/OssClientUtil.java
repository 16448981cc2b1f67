/*
 * Starts resumable background uploads of local files to Alibaba OSS through an OSSService. The
 * multi-file method builds one result map per file and returns the list at once. The upload
 * callback fills each map later with "success" or "failure" mapped to the object key, and a
 * missing file gets a failure entry straight away. The single-file method reports into the shared
 * static resultMap, keyed by object name with "success" or "failed" as the value.
 */
package com.melmenia.smartsecurity.util;

import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OssClientUtil {
	private static String TAG = "GetAndUploadFileDemo";
	/**
	 * Shared list that the single-file upload appends to. It is not created in this class, so it
	 * must be assigned before that method runs.
	 */
	public static List<Map<String, String>> resultMap;

	/**
	 * 上传多个文件
	 * 
	 * @param ossService
	 * @param src_file_dir
	 * @param ossName
	 * @return
	 */
	public static List<Map<String, String>> resumableUpload(final OSSService ossService, final String[] src_file_dir,
			String[] ossName) {
		// Local list that hides the static field, which this method leaves untouched.
		List<Map<String, String>> resultMap = new ArrayList<>();
		// ossName is indexed in step with src_file_dir, so it needs at least as many entries.
		for (int i = 0; i < src_file_dir.length; i++) {
			// Every file goes to the same fixed bucket.
			OSSBucket bucket = ossService.getOssBucket("yellow-page-file/");
			OSSFile bigfFile = ossService.getOssFile(bucket, ossName[i]);
			try {
				// One map per file, captured by the callback. It is added before the upload
				// completes, so it can still be empty when the caller reads the returned list.
				final Map<String, String> map = new HashMap<>();
				// Content type is always image/jpeg, and a path that cannot be opened throws
				// FileNotFoundException, which is caught below.
				bigfFile.setUploadFilePath(src_file_dir[i], "image/jpeg");
				bigfFile.ResumableUploadInBackground(new SaveCallback() {
					@Override
					public void onSuccess(String objectKey) {
						Log.d(TAG, "[onSuccess] - " + objectKey + " upload success!");
						map.put("success", objectKey);
					}

					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						Log.d(TAG,
								"[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
					}

					@Override
					public void onFailure(String objectKey, OSSException ossException) {
						Log.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
						map.put("failure", objectKey);
						ossException.printStackTrace();
						ossException.getException().printStackTrace();
					}
				});
				resultMap.add(map);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The file's object name is recorded as a failure without any upload being
				// started.
				resultMap.add(Collections.singletonMap("failure", ossName[i]));
			}
		}
		return resultMap;
	}

	/**
	 * 上传单个文件
	 * 
	 * @param ossService
	 * @param src_file_dir
	 * @param ossName
	 */
	public static void resumableUpload(final OSSService ossService, final String src_file_dir, String ossName,
			String bucketName) {
		OSSBucket bucket = ossService.getOssBucket(bucketName);
		OSSFile bigfFile = ossService.getOssFile(bucket, ossName);
		// The keys are the reverse of the multi-file method: object key maps to status.
		final Map<String, String> map = new HashMap<>();
		try {
			bigfFile.setUploadFilePath(src_file_dir, "image/jpeg");
			bigfFile.ResumableUploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					Log.d(TAG, "[onSuccess] - " + objectKey + " upload success!");
					map.put(objectKey, "success");
					// Runs from the SDK callback, after this method has already returned.
					resultMap.add(map);
				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					Log.d(TAG,
							"[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
					map.put(objectKey, "failed");
					resultMap.add(map);
					ossException.printStackTrace();
					ossException.getException().printStackTrace();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			map.put(ossName, "failed");
			resultMap.add(map);
		}
	}

}
