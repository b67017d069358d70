/*
 * Shows navigation drawer rows, each either a section separator or an entry with an icon glyph and
 * a title. getView inflates a row once and caches its children in a ViewHolder. On every call it
 * switches which of the row's two layouts is visible and picks the icon font from the item's flag.
 */
package com.telrolio.copaamerica.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.model.ObjectDrawerItem;

import java.util.ArrayList;
import java.util.Locale;

public class DrawerAdapter extends ArrayAdapter<ObjectDrawerItem> {

	Context mContext;
	int layoutResourceId;
	/**
	 * Holds the same list passed to the superclass, so position indexes both alike.
	 */
	ArrayList<ObjectDrawerItem> data = new ArrayList<ObjectDrawerItem>();

	public DrawerAdapter(Context mContext, int layoutResourceId, ArrayList<ObjectDrawerItem> data) {

		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			// The context must be an Activity, or this cast fails when the first row is inflated.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			// Inflating with the parent but not attaching gives the row the parent's layout
			// parameters.
			v = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.icon = (TextView) v.findViewById(R.id.icon);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.fila = (RelativeLayout) v.findViewById(R.id.fila);
			holder.titleSeparator = (TextView) v.findViewById(R.id.titleSeparator);
			holder.separator = (RelativeLayout) v.findViewById(R.id.separator);

			// The row does not consume taps, which leaves them to the list's item click handling.
			v.setClickable(false);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Typeface li = Typeface.createFromAsset(mContext.getAssets(), "fonts/Linearicons.ttf");
		Typeface fa = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");

		ObjectDrawerItem folder = data.get(position);

		// Both layouts are set to visible or gone on every call, since a recycled view may come
		// from the other kind of row.
		if (folder.isSeparator()) {
			holder.fila.setVisibility(View.GONE);
			holder.separator.setVisibility(View.VISIBLE);
			holder.titleSeparator.setText(folder.getName().toUpperCase(Locale.US));
		} else {
			holder.fila.setVisibility(View.VISIBLE);
			holder.separator.setVisibility(View.GONE);
			holder.title.setText(folder.getName());
			holder.icon.setText(folder.getIcon());
			// The icon is a glyph in a font, so its text only draws correctly with the matching
			// typeface.
			if (folder.isFontAwesome()) {
				holder.icon.setTypeface(fa);
			} else {
				holder.icon.setTypeface(li);
			}
		}

		return v;
	}

	static class ViewHolder {
		TextView icon;
		TextView title;
		RelativeLayout fila;
		RelativeLayout separator;
		TextView titleSeparator;
	}
}
