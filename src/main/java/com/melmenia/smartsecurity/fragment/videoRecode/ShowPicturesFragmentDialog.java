/*
 * Dialog that shows one door-open snapshot. newInstance stores the picture name in the arguments,
 * and onCreateView builds an address from it and hands it to ImageLoader with a placeholder for
 * loading, empty and failed cases.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmenia.smartsecurity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示开门抓拍的图片；图片名中的%s由OssImageDownloader依次用1到3填充
 */
public class ShowPicturesFragmentDialog extends DialogFragment {

    private static final String PIC_NAME = "pic_name";

    /**
     * The name travels in the arguments so it survives re-creation of the dialog.
     */
    public static ShowPicturesFragmentDialog newInstance(String picName) {
        ShowPicturesFragmentDialog dialog = new ShowPicturesFragmentDialog();
        Bundle args = new Bundle();
        args.putString(PIC_NAME, picName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_picture, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.show_picture_image);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.open_recode_img)
                .showImageForEmptyUri(R.mipmap.open_recode_img).showImageOnFail(R.mipmap.open_recode_img)
                .cacheOnDisk(true).cacheInMemory(true).build();
        // The stored name is appended to a fixed prefix unchanged. Filling in the image number
        // happens in the downloader, not here.
        ImageLoader.getInstance().displayImage("http://waw." + getArguments().getString(PIC_NAME), imageView, options);
        return view;
    }
}
