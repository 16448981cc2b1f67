/*
 * Maps numeric folder-type codes to subfolders of a fixed directory on external storage and
 * creates the folder and a .nomedia marker on demand. It also deletes cached files.
 * returnFileLocalPath yields null when storage is not mounted or the folder cannot be made.
 * clearCacheFiles walks a tree recursively, and clearAdCacheFiles removes only ad images named by
 * the image loader's hash-code scheme.
 */
package com.melmenia.smartsecurity.util;

import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 文件管理类，用于管理APP中文件结构，以及文件的删除清除等工作
 */
public class SmartFileManager {
	/**
	 * 相应文件夹对应的标记
	 */
	public static final int IMAGE_TYPE = 10;
	public static final int TEXT_TYPE = 20;
	public static final int AD_IMAGE_TYPE = 30;
	public static final int INFO_PHOTO_TYPE = 40;
	public static final int USER_PHOTO_TYPE = 50;
	public static final int USER_PHOTO_TYPE_TEMP = 60;

	/**
	 * 文件夹名：
	 */
	public static final String IMAGE = "Smart_images/";
	public static final String TEXT = "Smart_texts/";
	public static final String AD_IMAGE = "Smart_ADs/";
	public static final String INFO_PHOTO = "Smart_infoPhoto/";
	public static final String USER_PHOTO = "Smart_userPhoto/";// 用户头像存放 文件夹
	public static final String USER_PHOTO_TEMP = USER_PHOTO + "temp/";// 用户裁剪头像时 临时文件夹
	/**
	 * The leading and trailing slashes let it join the storage root and a subfolder name directly.
	 */
	public static final String MAIN_DIR = "/smartsecurity/";                    // 总目录

	/**
	 * 得到smartsecurity 文件的路径
	 *
	 * @return
	 */
	public static String returnFileLocalPath(int fileType) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String srcFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + MAIN_DIR;

			String chidFileDir = null; // 具体文件夹名称
			// Unknown codes fall back to the image folder. Example: 60 gives
			// ".../smartsecurity/Smart_userPhoto/temp/".
			switch (fileType) {
				case IMAGE_TYPE:
					chidFileDir = IMAGE;
					break;
				case TEXT_TYPE:
					chidFileDir = TEXT;
					break;
				case AD_IMAGE_TYPE:
					chidFileDir = AD_IMAGE;
					break;
				case INFO_PHOTO_TYPE:
					chidFileDir = INFO_PHOTO;
					break;
				case USER_PHOTO_TYPE:
					chidFileDir = USER_PHOTO;
					break;
				case USER_PHOTO_TYPE_TEMP:
					chidFileDir = USER_PHOTO_TEMP;
					break;
				default:
					chidFileDir = IMAGE;
					break;
			}

			srcFileDir = srcFileDir + chidFileDir;

			File fileDir = new File(srcFileDir);
			// mkdirs returns false when the folder already exists, so isDirectory decides, and
			// null comes back only when neither call succeeds.
			if (!fileDir.mkdirs() && !fileDir.isDirectory()) {
				return null;
			} else {
				// .nomedia keeps the media scanner from indexing these files. A failure to create
				// it is only logged, and the path is still returned.
				File nomedia = new File(fileDir, ".nomedia");
				if (!nomedia.exists()) {
					try {
						nomedia.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return srcFileDir;
		}
		return null;
	}

    /**
     * 递归删除目录下的缓存文件，
     * ifClearDir为true时同时删除其中的空文件夹
     */
    public static void clearCacheFiles(File pathFile, boolean ifClearDir) {

        File clearFile[] = pathFile.listFiles();
        // listFiles returns null for a plain file, which is then deleted itself.
        if (clearFile == null){
            if (pathFile.isFile())
                pathFile.delete();
            return;
        }
        for (File file : clearFile) {
            if (file.isDirectory()) {          // 如果是文件夹，则接续往下递归删除
                // Without ifClearDir, subfolders lose their files but are kept.
                if (!ifClearDir) {
                    clearCacheFiles(file,false);
                } else {
                    File temp[] = file.listFiles();
                    // With ifClearDir, only folders already empty here are deleted. A folder
                    // emptied by the recursion stays until a later call.
                    if (temp.length==0)
                        file.delete();
                    else
                        clearCacheFiles(file,true);
                }
            } else                    // 如果是文件
                file.delete();
        }
    }

	/**
	 *     清除AD图片
	 */
	public static void clearAdCacheFiles(File adImageFile,List<String> imageList)
	{

		if (adImageFile != null && imageList != null) {
			HashCodeFileNameGenerator namer = new HashCodeFileNameGenerator();
			for (String imagePath : imageList) {
				File file = new File(adImageFile, namer.generate("http://" + imagePath));
				if (file.exists())
					file.delete();

			}

		}
	}
}
