/*
 * Shows one row per match in a list, recycling row views through a ViewHolder stored in each
 * view's tag. For each match it shows the home and away team names and their flag images, then the
 * score, or the kick-off time when no score is set yet. It also turns the stored year-month-day
 * date into the device locale's date format. The image base URL and flag size are static, so each
 * new instance replaces them for every other instance.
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
import com.telrolio.copaamerica.model.Partido;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarioAdapterIndividual extends ArrayAdapter<Partido> {
	private Context context;
	private int resource;
	private static String url_imagenes;
	private static int dp32;

	public CalendarioAdapterIndividual(Context context, int resource, List<Partido> items, String uri, int dp32) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		// Flag image paths from each match are appended to this base, so it must end where those
		// paths begin.
		url_imagenes = uri;
		CalendarioAdapterIndividual.dp32 = dp32;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// Child lookups run only when a new row is inflated; recycled rows reuse the holder taken
		// from the tag.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.local = (TextView) v.findViewById(R.id.equipoLocal);
			holder.visitante = (TextView) v.findViewById(R.id.equipoVisitante);
			holder.resultado = (TextView) v.findViewById(R.id.resultado);
			holder.fecha = (TextView) v.findViewById(R.id.fecha);
			holder.imagenLocal = (ImageView) v.findViewById(R.id.imagenLocal);
			holder.imagenVisitante = (ImageView) v.findViewById(R.id.imagenVisitante);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Both typefaces are loaded from assets again on every call, even when a recycled row
		// already has them.
		Typeface tfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/gotham-rounded-medium.ttf");
		Typeface tfNumeros = Typeface.createFromAsset(context.getAssets(), "fonts/gotham-rounded-medium.ttf");

		Partido p = getItem(position);
		if (p != null) {
			holder.local.setTypeface(tfNormal);
			holder.visitante.setTypeface(tfNormal);
			holder.fecha.setTypeface(tfNormal);
			holder.resultado.setTypeface(tfNumeros);

			holder.local.setText(p.getLocal());
			holder.visitante.setText(p.getVisitante());
			String res = p.getResultado();
			// An empty result means the match has not been played yet, so the cell shows the time
			// instead, e.g. "" becomes the match's hour string.
			if (res.equals("")) {
				res = p.getHora();
			}
			holder.resultado.setText(res);
			// Exceptions thrown while starting either flag load are ignored, so the row still
			// shows its text.
			try {
				Picasso.with(context).load(url_imagenes + p.getBandera_local()).resize(dp32, dp32).into(holder.imagenLocal);
				Picasso.with(context).load(url_imagenes + p.getBandera_visitante()).resize(dp32, dp32).into(holder.imagenVisitante);
			} catch (Exception e) {
			}

			String tfecha = p.getFecha();
			// If parsing fails, the raw string stays in tfecha and is shown unchanged.
			try {
				SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date parsed = sourceFormat.parse(tfecha);

				DateFormat destFormat = DateFormat.getDateInstance();
				tfecha = destFormat.format(parsed);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.fecha.setText(tfecha);
		}

		// Even positions get one colour and odd ones the other (0 and 2 versus 1 and 3). The
		// colour is set on every call because a recycled row keeps its last colour.
		if (position % 2 == 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.fila_par));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.fila_impar));
		}

		return v;
	}

	static class ViewHolder {
		TextView local;
		TextView visitante;
		TextView resultado;
		TextView fecha;
		ImageView imagenLocal;
		ImageView imagenVisitante;
	}
}
