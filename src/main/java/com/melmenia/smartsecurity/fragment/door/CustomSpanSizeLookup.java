/*
 * Gives the door grid's group headers the full three-column width and every other cell one column.
 * Header positions are computed once, in the constructor, with the same padding arithmetic as
 * AllDoorsCtrlListAdapter.
 */
package com.melmenia.smartsecurity.fragment.door;

import android.support.v7.widget.GridLayoutManager;

import com.melmenia.smartsecurity.bean.DoorInfo;

import java.util.ArrayList;

public class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private int[] positions;

    public CustomSpanSizeLookup(ArrayList<ArrayList<DoorInfo>> dataSet) {
        // This value must match the adapter's spanCount and the 3 returned below for headers.
        int spanCount = 3;
        int size = dataSet.size();
        // adapter positions of the group headers
        positions = new int[size];
        if(size > 0) {
            positions[0] = 0;
        }
        // Only size - 1 steps are taken because the last group's padding never places another
        // header; sizes 4 and 2 give positions 0 and 7.
        for(int i=0; i<size-1; i++) {
            int s = dataSet.get(i).size();
            int y = s % spanCount;
            if(y == 0) {
                positions[i+1] = positions[i] + s + 1;
            } else {
                positions[i+1] = positions[i] + ((s/spanCount) + 1)*spanCount + 1;
            }
        }
    }

    /**
     * Positions reflect the list passed to the constructor, not later data given to the adapter
     * through setDataList.
     */
    @Override
    public int getSpanSize(int position) {
        for(int i=0; i<positions.length; i++) {
            if(position == positions[i]) {
                return 3;
            }
        }
        return 1;
    }
}
