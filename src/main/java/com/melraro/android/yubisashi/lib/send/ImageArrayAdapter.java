/*
 * ArrayAdapter that binds ListItem entries to rows inflated from the given layout, filling up to
 * four text views and one image. A row is inflated only when the list has no view to reuse.
 */
package com.melraro.android.yubisashi.lib.send;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.R;

import java.util.List;

public class ImageArrayAdapter extends ArrayAdapter<ListItem> {
	private TextView appInfoText;
	private TextView appInfoText2;
	private TextView appInfoText3;
	private TextView appInfoText4;
	
	private int resourceId;
	private LayoutInflater inflater;
	/**
	 * The same list handed to the superclass; getView reads rows from it by position.
	 */
	private List<ListItem> items;

	public ImageArrayAdapter(Context context, int textViewResourceId,
			List<ListItem> objects) {
		super(context, textViewResourceId, objects);
		this.resourceId = textViewResourceId;
		items = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout parameters on the row's root are not applied.
			convertView = inflater.inflate(resourceId, null);
		}
		ListItem item = items.get(position);
		
		appInfoText = (TextView) convertView.findViewById(R.id.item_text);
		appInfoText.setText(item.getText());
		
		// Texts two to four and the image are set only when the item has them (non-null text,
		// non-zero resource id); otherwise the view keeps what its layout or an earlier binding
		// left there.
		if (item.getText2()!=null) 
		{
			appInfoText2 = (TextView) convertView.findViewById(R.id.item_text2);
			appInfoText2.setText(item.getText2());
		}
		if (item.getText3()!=null) 
		{
			appInfoText3 = (TextView) convertView.findViewById(R.id.item_text3);
			appInfoText3.setText(item.getText3());			
		}
		
		if (item.getText4()!=null) 
		{
			appInfoText4 = (TextView) convertView.findViewById(R.id.item_text4);
			appInfoText4.setText(item.getText4());			
		}
		
		if (item.getImageId()!=0) 
		{
			ImageView appInfoImage = (ImageView) convertView.findViewById(R.id.item_image);
			appInfoImage.setImageResource(item.getImageId());
		}
		
		return convertView;
	}
}
