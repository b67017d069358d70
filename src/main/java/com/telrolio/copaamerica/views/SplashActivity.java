/*
 * Shows the splash screen while the app config is fetched as JSON over a Volley queue, then opens
 * MainActivity. The response's "config" object becomes a Config with its Competicion list, which
 * is serialized and stored through Utils.setConfig. Its "version_actual" is compared with the
 * installed versionCode to set the new_version flag passed to MainActivity. When the stored
 * "extra_valor" is non-empty, an image overlay is shown first, and "extra_tipo_publi" decides
 * whether it can be closed. Network errors and parse exceptions go to showError, whose retry label
 * runs loadConfig again.
 */
package com.telrolio.copaamerica.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.helpers.ObjectSerializer;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Competicion;
import com.telrolio.copaamerica.model.Config;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Static, so every instance shares them; onCreate sets both before loadConfig, and the
	 * response callbacks read and write through them.
	 */
	private static SharedPreferences pref;
	private static SharedPreferences.Editor edit;
	private Context context;
	private RequestQueue mRequestQueue;

	/**
	 * The tag that onDestroy passes to cancelAll.
	 */
	private static final String LOGIN_TAG = "login";
	private JsonObjectRequest req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The preferences file is named after the package with a ".datos" suffix, private to the app.
		pref = getSharedPreferences(this.getPackageName() + ".datos", Context.MODE_PRIVATE);
		edit = pref.edit();

		context = getApplicationContext();
		loadConfig();
	}

	private void loadConfig() {
		// A retry reuses the queue of the first load.
		if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(this);

		//request the config of the app
		req = new JsonObjectRequest(Method.GET, "https://www.sports-feed.example/auto/getJSonFutbol.php?app=telrolio_ca&global", null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {

				try {
					// A missing "config" object throws JSONException, caught at the end of
					// onResponse, which shows the retry UI instead of opening MainActivity.
					JSONObject json_config = response.getJSONObject("config");
					
					// PUBLIS
					int version_actual = json_config.getInt("version_actual");
					// Each of these keys is required: any missing one throws, and the whole load
					// falls into showError.
					String codigo_publi_1 = json_config.getString("codigo_publi_1");
					String codigo_publi_2 = json_config.getString("codigo_publi_2");
					long tiempo_publi = json_config.getLong("tiempo_publi");
					
					// URLs
					String url_imagenes = json_config.getString("url_imagenes");
					String url_noticia = json_config.getString("url_noticia");
					String url_noticias = json_config.getString("url_noticias");
					String desarrollador = json_config.getString("desarrollador");

					// COMPETICIONES
					ArrayList<Competicion> competiciones = new ArrayList<Competicion>();
					JSONArray oArrayCompeticiones = json_config.getJSONArray("competiciones");
					// Each entry needs all four keys; one incomplete entry fails the whole config,
					// not just that competition.
					for (int i = 0; i < oArrayCompeticiones.length(); i++) {
						JSONObject obj_competicion = oArrayCompeticiones.getJSONObject(i);
						int id = obj_competicion.getInt("id");
						String nombre = obj_competicion.getString("nombre");
						String imagen = obj_competicion.getString("imagen");
						String icono = obj_competicion.getString("icono");

						competiciones.add(new Competicion(id, nombre, imagen, icono));
					}

					Config conf = new Config(version_actual, tiempo_publi, codigo_publi_1, codigo_publi_2, competiciones, url_imagenes, url_noticia, url_noticias, desarrollador);

					// If serialize throws, the error is only logged, and this empty string is what
					// Utils.setConfig stores.
					String serializableConfig = "";
					try {
						serializableConfig = ObjectSerializer.serialize(conf);
					} catch (Exception ex) {
						Log.e(getString(R.string.app_name), "Load data error: " + ex.toString());
					}
					// Check if a new version is avalaible
					boolean isNewVersion = false;
					try {
						PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
						int version = pInfo.versionCode;

						// Example: installed versionCode 12 and version_actual 13 give true; 13
						// against 13 gives false. If the package lookup throws, the flag stays
						// false.
						if (version < version_actual) {
							isNewVersion = true;
						}
					} catch (PackageManager.NameNotFoundException e) {}

					//Save config and check if exists an extra publi
					Utils.setConfig(context, serializableConfig);
					// The extra keys are optional. If any is missing, the exception is swallowed
					// before commit, so the reads below see whatever the preferences already held.
					try {
						String extra_url = json_config.getString("extra_url");
						String extra_valor = json_config.getString("extra_valor");
						int extra_tipo_publi = json_config.getInt("extra_tipo_publi");
						
						edit.putString("extra_url", extra_url);
						edit.putString("extra_valor", extra_valor);	
						edit.putInt("extra_tipo_publi", extra_tipo_publi);
						edit.commit();
					} catch (Exception ex) {}

					//extra publi
					if (!pref.getString("extra_valor", "").equals("")) {
						// image y close
						final RelativeLayout pub = (RelativeLayout) findViewById(R.id.pub);
						ImageView pub_imagen = (ImageView) findViewById(R.id.pub_imagen);

						// Picasso loads "extra_valor" as the image location into pub_imagen
						// asynchronously, so the overlay appears once the download finishes.
						Picasso.with(context).load(pref.getString("extra_valor", "")).into(pub_imagen);

						// The image opens the "extra_url" link through ACTION_VIEW only when that
						// stored value is non-empty.
						if (!pref.getString("extra_url", "").equals("")) {
							pub_imagen.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(pref.getString("extra_url", "")));
									startActivity(i);
								}
							});
						}

						ImageView pub_close = (ImageView) findViewById(R.id.pub_close);
						// Copied to a final local so the close listener's inner class can capture
						// it.
						final boolean _isNewVersion = isNewVersion;
						// A type of 0, which is also the default when the key is absent, hides the
						// close button, and no goMain call is made on this path. Any other value
						// lets the close button hide the overlay and continue.
						if (pref.getInt("extra_tipo_publi", 0) == 0) {
							pub_close.setVisibility(View.GONE);
						} else {
							pub_close.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									pub.setVisibility(View.GONE);
									goMain(_isNewVersion);
								}
							});
						}
					} else {
						goMain(isNewVersion);
					}

				} catch (JSONException e) {
					// Parse failures and any other exception from this callback get the same retry
					// UI.
					showError();
				} catch (Exception e) {
					showError();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley reports network and HTTP failures here, and they get the same retry UI as
				// a bad response.
				showError();
			}
		});

		req.setTag(LOGIN_TAG);
		mRequestQueue.add(req);
	}

	/**
	 * Hides the progress bar and shows a retry label. Each retry calls loadConfig again, which
	 * sends the request on the same RequestQueue.
	 */
	private void showError() {
		Log.e("telrolio_ca", "Load data error");
		Toast.makeText(context, R.string.error_loading, Toast.LENGTH_SHORT).show();

		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/gotham-rounded-medium.ttf");
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);

		final TextView retry = (TextView) findViewById(R.id.retry);
		// Upper-casing with Locale.US keeps the label independent of the device locale.
		retry.setText(getString(R.string.retry).toUpperCase(Locale.US));
		retry.setTypeface(tf);
		retry.setVisibility(View.VISIBLE);
		// Each showError sets a new listener on the same view, replacing the previous one.
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retry.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				loadConfig();
			}
		});
	}

	/**
	 * Passes "interstitial" as true and the version flag; finish() removes the splash so Back from
	 * MainActivity does not return here.
	 */
	private void goMain(boolean new_version) {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra("interstitial", true);
		i.putExtra("new_version", new_version);
		startActivity(i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause so AppEventsLogger sees only the time this screen
		// is in front.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for EasyTracker's screen tracking.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * A config answer that arrives after the user left the splash opens nothing, and the queue's
	 * threads end.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.cancelAll(LOGIN_TAG);
		mRequestQueue.stop();
	}
}
