/*
 * Holder for the divider row that closes each group; it binds no data.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoListDivider extends RecyclerView.ViewHolder {

    public VideoListDivider(View itemView) {
        super(itemView);
    }
}
