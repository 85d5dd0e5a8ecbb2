package com.melraro.android.yubisashi.lib.datamodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.R;

import java.util.List;

/**
 * Rows of an index entry's words. A tap on a row's preview image reaches the list's item click
 * listener with the image as the view, so the listener can tell it from a tap on the row.
 */
public class IndexListDetailAdapter extends ArrayAdapter<IndexListDetailData> {

	private LayoutInflater inflater;

	public IndexListDetailAdapter(Context context, int resource, List<IndexListDetailData> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.index_list_detail_item, parent, false);
		}
		IndexListDetailData item = getItem(position);
		((TextView) convertView.findViewById(R.id.index_detail_japanese)).setText(item.getJapanese());
		((TextView) convertView.findViewById(R.id.index_detail_alien)).setText(item.getAlien());
		((TextView) convertView.findViewById(R.id.index_detail_ruby)).setText(item.getRuby());
		convertView.findViewById(R.id.imagePreview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) parent).performItemClick(v, position, getItemId(position));
			}
		});
		return convertView;
	}
}
