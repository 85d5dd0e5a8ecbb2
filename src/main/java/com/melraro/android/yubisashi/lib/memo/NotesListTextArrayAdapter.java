/*
 * Binds each NotesListTextArrayItem to a row inflated from the layout id given to the constructor,
 * filling the row's title and modified-time TextViews.
 */
package com.melraro.android.yubisashi.lib.memo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.R;

import java.util.List;

/**
 * Notes list rows: the title and the modified time.
 */
public class NotesListTextArrayAdapter extends ArrayAdapter<NotesListTextArrayItem> {

	private LayoutInflater inflater;
	/**
	 * This row layout must contain the notes_list_title and notes_list_modified TextViews, since
	 * getView looks both up in every row.
	 */
	private int resourceId;

	public NotesListTextArrayAdapter(Context context, int resourceId, List<NotesListTextArrayItem> objects) {
		super(context, resourceId, objects);
		this.resourceId = resourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list offers no recycled view. A recycled row keeps
			// its views, and only its two texts are overwritten.
			convertView = inflater.inflate(resourceId, parent, false);
		}
		NotesListTextArrayItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.notes_list_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.notes_list_modified)).setText(item.getModified());
		return convertView;
	}
}
