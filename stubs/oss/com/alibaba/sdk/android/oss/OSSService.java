/*
 * Stand-in for the old Aliyun OSS Android SDK (see OSSServiceProvider): buckets are folders under
 * oss/ in the app's files folder.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {

    private File root;

    public void setApplicationContext(Context context) {
        root = new File(context.getFilesDir(), "oss");
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(new File(root, bucketName));
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }
}
