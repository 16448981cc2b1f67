/*
 * Stand-in for the old Aliyun OSS Android SDK (see OSSServiceProvider): an OSS error wrapping its
 * cause.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(Exception exception) {
        super(exception);
    }

    public Exception getException() {
        return (Exception) getCause();
    }
}
