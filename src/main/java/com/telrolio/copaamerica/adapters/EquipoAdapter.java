/*
 * Lists teams with a flag, a name, an arrow and an alert bell that toggles push alerts for each
 * team. getView fills each recycled row and reads the stored registration id from a private
 * preferences file. When that id is set, it shows the saved alert state and wires the bell to
 * registerInBackground. That method sends the toggle over HTTP on a background thread, saves the
 * new state under the same key and then updates the bell. The prefs, edit and regId fields are
 * static and are reassigned on every getView, so the background task uses whatever values were set
 * last.
 */
package com.telrolio.copaamerica.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.model.Equipo;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class EquipoAdapter extends ArrayAdapter<Equipo> {
	private Context context;
	private int resource;
	private static String url_imagenes;
	private static String regId;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor edit;

	public EquipoAdapter(Context context, int resource, List<Equipo> items, String uri) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		url_imagenes = uri;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);

			holder = new ViewHolder();
			holder.bandera = (ImageView) v.findViewById(R.id.bandera);
			holder.nombre = (TextView) v.findViewById(R.id.nombre);
			holder.flecha = (TextView) v.findViewById(R.id.flecha);
			holder.alertas = (TextView) v.findViewById(R.id.alertas);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Equipo e = getItem(position);

		Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/gotham-rounded-medium.ttf");
		holder.nombre.setTypeface(tf1);
		holder.nombre.setText(e.getNombre());

		Typeface fa = Typeface.createFromAsset(context.getAssets(), "fonts/Linearicons.ttf");
		holder.flecha.setTypeface(fa);
		holder.flecha.setText(R.string.fa_siguiente);

		String bandera = e.getBandera();
		// A null or empty flag path loads nothing.
		if (bandera != null && !bandera.equals("")) {
			Picasso.with(context).load(url_imagenes + bandera).into(holder.bandera);
		} else {
			// A recycled row must not keep, or still receive, the previous team's flag
			Picasso.with(context).cancelRequest(holder.bandera);
			holder.bandera.setImageDrawable(null);
		}

		holder.alertas.setTypeface(fa);
		prefs = getGCMPreferences(context);
		edit = prefs.edit();
		regId = getRegistrationId(context);

        // With no registration id the bell gets no text, colour or listener, so alerts can only be
        // toggled after registration.
        if(!regId.isEmpty()) {
            // Each team gets its own key, e.g. id 7 gives "equipo-7"; a missing key reads as off.
            final String name = "equipo-" + e.getId();
            boolean activadas = prefs.getBoolean(name, false);
            if (!activadas) {
                holder.alertas.setText(R.string.fa_alertas_off);
                holder.alertas.setTextColor(context.getResources().getColor(R.color.alerta_off));
            } else {
                holder.alertas.setText(R.string.fa_alertas_on);
                holder.alertas.setTextColor(context.getResources().getColor(R.color.alerta_on));
            }
            holder.alertas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bell stays disabled until onPostExecute re-enables it, so a second tap
                    // cannot start another request for the same key.
                    v.setEnabled(false);
                    registerInBackground(name, (TextView) v);
                }
            });
        }

		if (position % 2 == 0) {
			v.setBackgroundColor(context.getResources().getColor(R.color.fila_par));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.fila_impar));
		}

		return v;
	}

	static class ViewHolder {
		ImageView bandera;
		TextView nombre;
		TextView flecha;
		TextView alertas;
	}

	// Toggles the alerts for the given type on the server and stores the resulting state
	private void registerInBackground(final String type, final TextView v) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean estado = false;
				// activar is the requested new state: 1 when alerts are now off, 0 when they are
				// on.
				boolean estadoActual = prefs.getBoolean(type, false);
				int activar = 1;
				if (estadoActual) activar = 0;
				AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
				try {
                    HttpGet request = new HttpGet("http://www.alerts-service.example/auto/recogeDatos.php?regID=" + regId + "&AppName=sample_app_ca&activar=" + activar + "&typeText=" + type);
                    // Any response that does not throw counts as success; the response status is
                    // not checked.
                    client.execute(request);
					// On success the stored state becomes the requested one, e.g. off with activar
					// 1 becomes true.
					estado = activar == 1;
					edit.putBoolean(type, estado);
					edit.commit();
				} catch (Exception ex) {
					// On failure, activar == 0 equals the state that was already stored, so a
					// failed request leaves the saved value as it was.
					estado = activar == 0;
					edit.putBoolean(type, estado);
					edit.commit();
				} finally {
					// The client is closed whether the request succeeded or failed.
					client.close();
				}
				return estado;
			}

			@Override
			protected void onPostExecute(Boolean change) {
				super.onPostExecute(change);
				if (!change) {
					v.setText(R.string.fa_alertas_off);
					v.setTextColor(context.getResources().getColor(R.color.alerta_off));
				} else {
					v.setText(R.string.fa_alertas_on);
					v.setTextColor(context.getResources().getColor(R.color.alerta_on));
				}
				v.setEnabled(true);
			}
		}.execute(null, null, null);
	}

	/**
	 * Never returns null, since an empty string is the default for a missing key.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			Log.i("sample_app_ca", "Registration not found.");
			return "";
		}
		return registrationId;
	}

	/**
	 * The file name comes from the package name plus ".regid", in private mode, so the adapter and
	 * the code that stores the registration id must use the same name.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + ".regid", Context.MODE_PRIVATE);
	}
}
