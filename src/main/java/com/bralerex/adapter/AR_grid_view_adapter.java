/*
 * Builds grid cells that each show a label and an icon, taking the text and the drawable id for a
 * cell from the same index of two parallel lists. The number of cells comes from the label list
 * alone. getView either inflates a new cell or reuses the recycled one, looks up its text and
 * image views, and fills them inside a try block whose handlers all do nothing.
 */
package com.bralerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.R;

import java.util.ArrayList;

/**
 * Grid adapter that pairs each label in namesinview with the drawable id at the same index in
 * icon_ids; both lists must stay the same length and order.
 */
public class AR_grid_view_adapter extends BaseAdapter {

	private Context context;
	ArrayList<String> namesinview;
	ArrayList<Integer> icon_ids;
	

	public AR_grid_view_adapter(Context context,ArrayList<String> namesinview,ArrayList<Integer> icon_ids) 
	{
		this.context = context;
		this.namesinview = namesinview;
		this.icon_ids = icon_ids;
		
		
	}

	@Override
	public int getCount() {
		
		// Only namesinview sets the count: with 5 names and 4 icon ids there are 5 cells, and the
		// fifth cell's icon lookup throws inside the try in getView.
		return namesinview.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed, so callers get null here and 0 from getItemId for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cellView;
		TextView text_icon_name = null;
		ImageView image_icon = null;
		if (convertView == null) 
		{

			// inflate the grid item layout
			cellView = layoutInflater.inflate(R.layout.ar_grid_view_item, null);

			text_icon_name = (TextView) cellView
					.findViewById(R.id.text_name);

			image_icon = (ImageView) cellView
					.findViewById(R.id.icon_image);

		}
		else 
		{
			// A recycled cell is reused, but its views are looked up again because no holder is
			// stored in its tag.
			cellView = convertView;
			text_icon_name = (TextView) cellView
					.findViewById(R.id.text_name);
			image_icon = (ImageView) cellView
					.findViewById(R.id.icon_image);
			
		}
		
		// Any exception while filling is caught and ignored, and the cell is returned as it
		// stands, so a recycled cell can keep its earlier label or icon.
		try
		{
			text_icon_name.setText( namesinview.get(position));
			image_icon.setImageResource( icon_ids.get(position));
			
		}catch (IllegalArgumentException e) {

		} catch (NullPointerException e) {


	    } catch (ArrayIndexOutOfBoundsException e) {
	    	
	     
	      }
		catch (IndexOutOfBoundsException e) 
		{
	       
		}catch (Exception e) {

		     
		}
		
		
		

		return cellView;
	}

 

}
