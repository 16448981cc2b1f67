/*
 * Holds the date label of a group header row, found once at creation so binding only sets its
 * text.
 */
package com.melmenia.smartsecurity.fragment.videoRecode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView dateTV;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        dateTV = (TextView) itemView.findViewById(R.id.video_list_header);
    }
}
