/*
 * Stand-in for the old Aliyun OSS Android SDK, which no registry serves. Only the members that the
 * app calls; objects are plain files under oss/<bucket>/ in the app's files folder.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    public static OSSService getService() {
        return new OSSService();
    }
}
