/*
 * Binds each ListItemRSS to one list row. getView reuses the recycled row view when the list
 * passes one, or else inflates the layout id given to the constructor. It then fills four text
 * views from the item at that position: shop name, comment and date, with the fourth left blank.
 */
package com.melraro.android.yubisashi.lib.send.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.send.ListItemRSS;

import java.util.List;

public class ImageArrayAdapterRSS extends ArrayAdapter<ListItemRSS> {

	private int resourceId;
	private List<ListItemRSS> items;
	private LayoutInflater inflater;
	private TextView shopName;
	private TextView shopComment;

	public ImageArrayAdapterRSS(Context context, int listItemResourceId, List<ListItemRSS> objects) {
		super(context, listItemResourceId, objects);
		this.resourceId = listItemResourceId;
		this.items = objects;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (null != convertView) {
			view = convertView;
		} else {
			view = this.inflater.inflate(this.resourceId, null);
		}
		ListItemRSS item = this.items.get(position);

		// Views are looked up by id on every call because no holder is kept. shopName and
		// shopComment only hold the last row bound, so they carry no per-row state.
		this.shopName = (TextView)view.findViewById(R.id.item_text);
		this.shopName.setText(item.GetShopName());
		
		// A null comment clears the text, so a reused row shows none of the last item's.
		this.shopComment = (TextView)view.findViewById(R.id.item_text2);
		this.shopComment.setText(item.GetShopComment());

		TextView appInfoText3 = (TextView)view.findViewById(R.id.item_text3);
		appInfoText3.setText(item.GetDate());

		TextView appInfoText4 = (TextView)view.findViewById(R.id.item_text4);
		// Set to empty text so a recycled row never keeps text from an earlier item.
		appInfoText4.setText("");
		return view;
	}
}
