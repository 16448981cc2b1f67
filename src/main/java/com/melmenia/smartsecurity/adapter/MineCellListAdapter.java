/*
 * Lists cell entries in a ListView and shows a mark on the row whose cell id equals the selected
 * id. The constructor copies the given list, and selectItem changes the selected id and redraws
 * the rows.
 */
package com.melmenia.smartsecurity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.bean.CellInfo;

import java.util.ArrayList;

public class MineCellListAdapter extends BaseAdapter {
	
	/**
	 * Holds its own copy, so later changes to the caller's list are not seen. A null list gives an
	 * empty adapter.
	 */
	private final ArrayList<CellInfo> cellInfoArrayList = new ArrayList<CellInfo>();
	
	private int selectId;
	
	public MineCellListAdapter(ArrayList<CellInfo> cellInfoArrayList , int cellId){
		if(cellInfoArrayList != null)
			this.cellInfoArrayList.addAll(cellInfoArrayList);
		selectId = cellId;
	}

	@Override
	public int getCount() {
		return cellInfoArrayList.size();
	}

	@Override
	public CellInfo getItem(int position) {
		return cellInfoArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only one id is marked at a time; if no entry has that id, no row shows the mark.
	 */
	public void selectItem(int cellId){
		selectId = cellId;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled. A view is inflated and its children cached in a Holder only when no
		// view is passed in; otherwise the cached Holder is reused.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_item, parent, false);
			holder = new Holder();
			holder.cellName = (TextView) convertView.findViewById(R.id.mine_cell_item_name);
			holder.selectTag = (ImageView) convertView.findViewById(R.id.mine_cell_item_select);
			convertView.setTag(holder);
		}
		else{
			holder = (Holder)convertView.getTag();
		}

		holder.cellName.setText(cellInfoArrayList.get(position).getCellName());
		if(cellInfoArrayList.get(position).getCellId() == selectId){
			holder.selectTag.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE still takes its layout space, so marked and unmarked rows keep the same
			// layout.
			holder.selectTag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class Holder{
		public TextView cellName;
		public ImageView selectTag;
	}

}
