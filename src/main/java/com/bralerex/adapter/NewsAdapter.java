/*
 * Shows a list of plain strings, one per news_list_row row, each in a single TextView; the row's
 * TextView is found once and kept in a ViewHolder set as the view's tag.
 */
package com.bralerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralerex.deervalley.R;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<String> {
	
	/**
	 * Holder and view are instance fields, not locals, so each getView call overwrites what the
	 * previous call left in them.
	 */
	ViewHolder holder;
	ArrayList<String> newslist;
	Context context;
	private View view;

	public NewsAdapter(Context context, int textViewResourceId,
			ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.newslist = objects;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		view = convertView;
		if (convertView == null)

		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.news_list_row, null);
			holder = new ViewHolder();
			
			holder.gcmtextview=(TextView)view.findViewById(R.id.gcmtextview);

			view.setTag(holder);
			
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Each row shows the string at the same position in newslist, the list also given to the
		// super constructor.
		holder.gcmtextview.setText(newslist.get(position));

      return view;

	}
	
	static class ViewHolder {
		TextView gcmtextview;

	}

	

}
