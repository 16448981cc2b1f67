/*
 * Shows one guide picture per page. newInstance packs the image resource and a last-page flag into
 * the arguments, and onCreateView reads them back to fill the view. On the last page it reveals
 * the enter button and routes its click to the host Activity.
 */
package com.melmenia.smartsecurity.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmenia.smartsecurity.R;

/**
 * 引导页中的一页，最后一页显示进入按钮，点击交给所在Activity处理
 */
public class GuideGalleyFragment extends Fragment {

    private static final String IMAGE_RES = "image_res";
    private static final String IS_LAST = "is_last";

    /**
     * Values go through the arguments Bundle so that they survive when the system re-creates the
     * fragment, which a constructor parameter would not.
     */
    public static GuideGalleyFragment newInstance(int imageRes, boolean isLast) {
        GuideGalleyFragment fragment = new GuideGalleyFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_RES, imageRes);
        args.putBoolean(IS_LAST, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_galley, container, false);
        // Non-null only when the fragment was built with newInstance; a bare constructor leaves it
        // null and the next line would throw.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.guide_image)).setImageResource(args.getInt(IMAGE_RES));
        if (args.getBoolean(IS_LAST)) {
            View enterButton = view.findViewById(R.id.guide_enter_bt);
            enterButton.setVisibility(View.VISIBLE);
            // The host Activity is cast to a click listener, so any Activity showing the last page
            // must implement View.OnClickListener or this throws ClassCastException.
            enterButton.setOnClickListener((View.OnClickListener) getActivity());
        }
        return view;
    }
}
