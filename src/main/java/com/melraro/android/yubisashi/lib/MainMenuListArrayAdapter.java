/*
 * Renders drawer rows with three layouts chosen by position, so the list recycles a row view only
 * into a row of the same kind.
 */
package com.melraro.android.yubisashi.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Navigation drawer rows: row 0 is a blank spacer, row 1 the top row, the rest icon and title.
 */
public class MainMenuListArrayAdapter extends ArrayAdapter<MainMenuListArrayItem> {

	private LayoutInflater inflater;
	private int[] layouts;

	public MainMenuListArrayAdapter(Context context, int resource, List<MainMenuListArrayItem> objects,
			int topResource, int dummyResource) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		layouts = new int[] { dummyResource, topResource, resource };
	}

	@Override
	public int getViewTypeCount() {
		return layouts.length;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to the spacer layout, position 1 to the top layout, and every later
		// position to the item layout; for example, position 5 gives min(5, 2) = 2.
		return Math.min(position, layouts.length - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layouts[getItemViewType(position)], parent, false);
		}
		// Row 0 is the spacer and its item is never bound; row 1 and every later row get the icon
		// and title of their item.
		if (position > 0) {
			MainMenuListArrayItem item = getItem(position);
			((ImageView) convertView.findViewById(R.id.navi_menu_icon)).setImageResource(item.getIcon());
			((TextView) convertView.findViewById(R.id.navi_menu_title)).setText(item.getTitle());
		}
		return convertView;
	}
}
