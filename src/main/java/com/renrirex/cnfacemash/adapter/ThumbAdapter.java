/*
 * Binds a list of FaceItem objects to rows inflated from item_thumb, each row showing an image and
 * the item's department text. The constructor builds one ImageLoader per adapter and passes it the
 * cache_img_s drawable. getView then hands each row's ImageView and the item's image value to that
 * ImageLoader.
 */
package com.renrirex.cnfacemash.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.cnfacemash.R;
import com.renrirex.model.FaceItem;
import com.renrirex.utils.ImageLoader;

import java.util.List;

public class ThumbAdapter extends ArrayAdapter<FaceItem>{

	public ImageLoader imgLoader;
	
	public ThumbAdapter(Context context, Activity activity, int resource,
			int textViewResourceId, List<FaceItem> objects) {
		super(context, resource, textViewResourceId, objects);
		imgLoader = new ImageLoader(context, activity,
				R.drawable.cache_img_s);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a fresh view is inflated and its children looked up only once, then
		// cached as the view's tag so later calls with a reused view skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_thumb, null);
			viewHolder = new ViewHolder();
			viewHolder.img =  (ImageView) convertView.findViewById(R.id.thumb);
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		FaceItem Item = getItem(position);
		// A null item leaves a recycled row's previous image and text in place.
		if(Item != null){
			viewHolder.img.setTag(Item.getImg());
			imgLoader.DisplayImage(Item.getImg(), viewHolder.img);	
			
			viewHolder.titleTV.setText(Item.getDepartment());
				
		}
		
		return convertView;
	}
	
	
	
    class ViewHolder {
        ImageView img;
    	TextView titleTV;
    }

}
