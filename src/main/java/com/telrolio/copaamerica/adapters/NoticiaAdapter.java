/*
 * Binds each news entry to a list row showing its title, date and image. A ViewHolder is kept in
 * each row's tag, so recycled rows skip the findViewById lookups. getView inflates the layout
 * passed to the constructor only when the list offers no recycled row. It then fills the views
 * from the item at that position, and Picasso loads the image in the background.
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
import com.telrolio.copaamerica.model.Entrada;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NoticiaAdapter extends ArrayAdapter<Entrada> {
	private Context context;
	private int resource;

	public NoticiaAdapter(Context context, int resource, List<Entrada> items) {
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
			holder.imagen = (ImageView) v.findViewById(R.id.imagen);
			holder.titulo = (TextView) v.findViewById(R.id.titulo);
			holder.fecha = (TextView) v.findViewById(R.id.fecha);
			// The else branch reads the holder back from this tag, so every inflated row must have
			// it set before it is returned.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Title and date are set as given. A null from either getter leaves the text view empty.
		Entrada e = getItem(position);
		holder.titulo.setText(e.getTitulo());
		holder.fecha.setText(e.getDate());
		// Entries without an image keep an empty image view.
		if (e.getImage() != null && !e.getImage().equals("")) {
			// The image arrives asynchronously: the row is returned first and the picture appears
			// when the load finishes.
			Picasso.with(context).load(e.getImage()).into(holder.imagen);
		}

		return v;
	}

	static class ViewHolder {
		ImageView imagen;
		TextView titulo;
		TextView fecha;
	}
}
