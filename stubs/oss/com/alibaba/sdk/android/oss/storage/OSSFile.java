/*
 * Stand-in for the old Aliyun OSS Android SDK (see OSSServiceProvider): an object is a file in its
 * bucket's folder; an upload copies a local file there on a background thread.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class OSSFile {

    private final String objectKey;
    private final File file;
    private File uploadFile;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.objectKey = objectKey;
        this.file = new File(bucket.folder, objectKey);
    }

    public InputStream getObjectInputStream() throws OSSException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new OSSException(e);
        }
    }

    /**
     * The contentType argument is ignored in this stub; the copied file keeps no content type,
     * whereas the real SDK sends it with the uploaded object.
     */
    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        File source = new File(path);
        if (!source.isFile()) {
            throw new FileNotFoundException(path);
        }
        uploadFile = source;
    }

    public void ResumableUploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    Files.copy(uploadFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    int size = (int) file.length();
                    callback.onProgress(objectKey, size, size);
                    callback.onSuccess(objectKey);
                } catch (IOException e) {
                    callback.onFailure(objectKey, new OSSException(e));
                }
            }
        }).start();
    }
}
