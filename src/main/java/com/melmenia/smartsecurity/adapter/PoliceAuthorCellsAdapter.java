/*
 * Feeds the authorised-cell drop-down from its own list of PoliceCellInfo and shows each cell's
 * name in one row. setDataList replaces the whole list and tells the widget to redraw; the other
 * methods read that same list by position.
 */
package com.melmenia.smartsecurity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.bean.PoliceCellInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权小区下拉列表，每行显示小区名
 */
public class PoliceAuthorCellsAdapter extends BaseAdapter {

    /**
     * The adapter owns this list, so later changes to the caller's list do not show until
     * setDataList is called again.
     */
    private final List<PoliceCellInfo> cells = new ArrayList<>();

    /**
     * The old rows are cleared before the new ones are copied in. An empty list leaves the
     * drop-down empty, and a null list makes addAll throw.
     */
    public void setDataList(List<PoliceCellInfo> cells) {
        this.cells.clear();
        this.cells.addAll(cells);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public PoliceCellInfo getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable until the next setDataList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reused rows skip inflation. The root of cell_spinner_item is cast straight to
            // TextView below, so that layout must be a single TextView.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_spinner_item, parent, false);
        }
        ((TextView) convertView).setText(cells.get(position).getName());
        return convertView;
    }
}
