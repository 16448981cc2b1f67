/*
 * Holds the two text views of a header row, a title and a valid-days field, looked up once when
 * the header view is created.
 */
package com.melmenia.smartsecurity.fragment.door;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;

public class HeadViewHolder extends RecyclerView.ViewHolder{
    
    public TextView headTitleTV;

    public TextView headTitleDays;

    public HeadViewHolder(View itemView) {
        super(itemView);
        headTitleTV = (TextView) itemView.findViewById(R.id.door_ctrl_head);
        headTitleDays = (TextView) itemView.findViewById(R.id.door_ctrl_validdays);
    }
}
