package com.melmenia.smartsecurity.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class OssImageDownloader extends BaseImageDownloader {

    private OSSService ossService;

    public OssImageDownloader(Context context, OSSService ossService) {
        super(context);
        this.ossService = ossService;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

        String path = imageUri.replaceAll("http://", "");
        OSSFile ossFile = null;
        InputStream is = null;

        if (path.startsWith("waw.")) { //需要从oss按序号尝试获取的图片
            path = path.replaceAll("waw\\.", "");  // 去除waw标识字符
            for (int i = 1; i < 4; i++) {
                String[] names = path.split("/");
                // Example: "pic_%s.jpg" becomes "pic_1.jpg", then "pic_2.jpg", then "pic_3.jpg".
                String picName = String.format(names[1], String.valueOf(i)); // 用序号填充文件名中的占位符
                OSSBucket ossBucket = ossService.getOssBucket(names[0]);
                ossFile = ossService.getOssFile(ossBucket, picName);

                try {
                    is = ossFile.getObjectInputStream();
                    if (is != null) {
                        break;
                    }
                } catch (OSSException e) {
                    // A failed attempt is logged and the loop moves on to the next number.
                    e.printStackTrace();
                }
            }
        } else {
            String[] names = path.split("/");
            OSSBucket ossBucket = ossService.getOssBucket(names[0]);
            ossFile = ossService.getOssFile(ossBucket, names[1]);

            try {
                is = ossFile.getObjectInputStream();
            } catch (OSSException e) {
                e.printStackTrace();
            }
        }
        return is;
    }
}
