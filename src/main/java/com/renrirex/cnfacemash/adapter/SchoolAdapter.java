/*
 * Adapts school items to a list, showing getSchool() in each row instead of the item's toString().
 */
package com.renrirex.cnfacemash.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrirex.model.SchoolItem;

import java.util.List;

/**
 * Fills a one-line row with each school's name; the row layout is its own, whatever resource the
 * caller passes.
 */
public class SchoolAdapter extends ArrayAdapter<SchoolItem> {

	public SchoolAdapter(Context context, int resource, List<SchoolItem> objects) {
		// The resource argument is ignored; rows always use the platform's simple_list_item_1,
		// whose root is a single TextView.
		super(context, android.R.layout.simple_list_item_1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the row; the cast holds because of that fixed layout.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getSchool());
		return row;
	}
}
