/*
 * Holds the OSS service in a static field, obtained and given a context when main is called.
 */
package com.melmenia.smartsecurity.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

/**
 * 初始化OSS服务，供图片下载使用
 */
public class OssManager {

    /**
     * Null until main has run; the image download reads it from here.
     */
    public static OSSService ossService;

    /**
     * An instance method that fills the static field, so an OssManager must be created and this
     * called before any download.
     */
    public void main(Context context) {
        ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(context);
    }
}
