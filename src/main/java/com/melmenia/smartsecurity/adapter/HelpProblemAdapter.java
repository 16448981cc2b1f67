/*
 * Shows help entries in a RecyclerView: two string-array resources are loaded once in the
 * constructor, and each row shows the title and content stored at the same index.
 */
package com.melmenia.smartsecurity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmenia.smartsecurity.R;

public class HelpProblemAdapter extends RecyclerView.Adapter<HelpProblemAdapter.ViewHolder>{
	
	String[] titles;
	String[] contents;
	
	public HelpProblemAdapter(Context context){
		// The two arrays are paired by index, so the content array must be at least as long as the
		// title array or binding a row throws.
		titles = context.getResources().getStringArray(R.array.question);
		contents = context.getResources().getStringArray(R.array.answer);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item_view,parent,false);
		ViewHolder holder=new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.titleTV.setText(titles[position]);
		holder.contentTV.setText(contents[position]);
	}

	@Override
	public int getItemCount() {
		// The row count follows the titles alone; extra content entries are never shown.
		return titles.length;
	}
	

	public final static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView titleTV;
		public TextView contentTV;
		public ViewHolder(View itemView) {
			super(itemView);
			titleTV = (TextView) itemView.findViewById(R.id.help_item_head);
			contentTV = (TextView) itemView.findViewById(R.id.help_item_content);
		}
	}
}
