/*
 * Shows a team's squad, one row per player with a round photo, shirt number, name and position.
 * Rows are recycled through a ViewHolder kept in each view's tag. The image base URL and photo
 * size are static, so a new adapter instance changes them for all instances. refreshList lets
 * callers redraw the list after changing its items.
 */
package com.telrolio.copaamerica.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.helpers.CircleTransform;
import com.telrolio.copaamerica.model.Jugador;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JugadorAdapter extends ArrayAdapter<Jugador> {
	private Context context;
	private int resource;
	private static String url_imagenes;
	private static int dp32;

	public JugadorAdapter(Context context, int resource, List<Jugador> items, String uri, int dp32) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		url_imagenes = uri;
		// dp32 sets both the width and height, in pixels, that photos are resized to before the
		// circle crop.
		JugadorAdapter.dp32 = dp32;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.foto = (ImageView) v.findViewById(R.id.foto);
			holder.dorsal = (TextView) v.findViewById(R.id.dorsal);
			holder.nombre = (TextView) v.findViewById(R.id.nombre);
			holder.posicion = (TextView) v.findViewById(R.id.posicion);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Jugador j = getItem(position);

		Typeface tfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/gotham-rounded-medium.ttf");
		Typeface tfNumeros = Typeface.createFromAsset(context.getAssets(), "fonts/gotham-rounded-medium.ttf");

		holder.nombre.setTypeface(tfNormal);
		holder.posicion.setTypeface(tfNormal);
		holder.dorsal.setTypeface(tfNumeros);

		// The number is concatenated into a String, because setText with a bare int would treat it
		// as a resource id.
		holder.dorsal.setText("" + j.getDorsal());
		holder.posicion.setText(j.getPosicion());
		holder.nombre.setText(j.getNombre());

		// The photo is resized, cropped by CircleTransform, then placed into the ImageView.
		// Exceptions thrown while starting the load are ignored, so the row still shows its text.
		try {
			Picasso.with(context).load(url_imagenes + j.getFoto()).resize(dp32, dp32).transform(new CircleTransform()).into(holder.foto);
		} catch (Exception e) {
		}

		// Even and odd positions alternate between the two row colours, and the colour is reset on
		// each call because recycled rows keep their old one.
		if (position % 2 == 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.fila_par));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.fila_impar));
		}

		return v;
	}

	static class ViewHolder {
		ImageView foto;
		TextView dorsal;
		TextView nombre;
		TextView posicion;
	}

	/**
	 * Call this after changing the list the adapter was built with, so the visible rows are
	 * redrawn.
	 */
	public void refreshList() {
		this.notifyDataSetChanged();
	}
}
