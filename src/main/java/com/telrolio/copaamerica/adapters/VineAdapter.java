/*
 * Binds each clip to a list row showing its description text and a thumbnail image. Rows are
 * reused through a ViewHolder stored in the view's tag, the same way the news adapter does it. The
 * layout passed to the constructor is inflated only when no recycled row is given.
 */
package com.telrolio.copaamerica.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.model.Vine;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VineAdapter extends ArrayAdapter<Vine> {
	private Context context;
	private int resource;

	public VineAdapter(Context context, int resource, List<Vine> items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.thumb = (ImageView) v.findViewById(R.id.thumb);
			holder.description = (TextView) v.findViewById(R.id.description);
			// Storing the holder here lets the recycled path fetch both views without searching
			// the row again.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Vine vine = getItem(position);
		holder.description.setText(vine.getDescription());
		// The thumbnail load is started on every bind, whatever the address holds. Picasso sets
		// the image later on the main thread.
		Picasso.with(context).load(vine.getThumb()).into(holder.thumb);

		return v;
	}

	static class ViewHolder {
		ImageView thumb;
		TextView description;
	}
}
