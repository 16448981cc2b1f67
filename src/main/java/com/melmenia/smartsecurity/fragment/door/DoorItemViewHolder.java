/*
 * Holds the image and name views of one door item, found once when the item view is created so
 * binding needs no lookups; view keeps the whole item view.
 */
package com.melmenia.smartsecurity.fragment.door;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;

public class DoorItemViewHolder extends RecyclerView.ViewHolder
{
    public ImageView doorImage;
    
    public TextView doorName;
    
    public View view;

    public DoorItemViewHolder(View itemView)
    {
        super(itemView);
        doorImage = (ImageView)itemView.findViewById(R.id.door_type_image);
        doorName = (TextView)itemView.findViewById(R.id.door_name);
        view = itemView;
    }

}
