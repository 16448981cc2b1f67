/*
 * Stand-in for the old Aliyun OSS Android SDK (see OSSServiceProvider): a bucket is a folder.
 */
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

public class OSSBucket {

    final File folder;

    public OSSBucket(File folder) {
        this.folder = folder;
    }
}
