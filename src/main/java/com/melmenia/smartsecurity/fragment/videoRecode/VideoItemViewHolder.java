/*
 * Caches the views of one open-door record row: avatar, snapshot, continuation marker, and the
 * number, time and door labels. All of them are found once at creation, so binding only fills
 * them.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;

public class VideoItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * For each row the adapter shows either the avatar or the marker, depending on whether the row
     * above has the same phone number.
     */
    public ImageView personHeadIV, contentImageView, flowImageView;

    public TextView personNameTV, timeTV, doorNameTV;

    public VideoItemViewHolder(View itemView) {
        super(itemView);

        personHeadIV = (ImageView) itemView.findViewById(R.id.person_head_view);
        contentImageView = (ImageView) itemView.findViewById(R.id.open_recode_image);
        flowImageView = (ImageView) itemView.findViewById(R.id.flow_image);

        personNameTV = (TextView) itemView.findViewById(R.id.person_name_tv);
        timeTV = (TextView) itemView.findViewById(R.id.time_tv);
        doorNameTV = (TextView) itemView.findViewById(R.id.door_name);

    }
}
