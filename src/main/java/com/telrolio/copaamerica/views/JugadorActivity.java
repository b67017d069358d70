/*
 * Shows one player's profile. onCreate reads the player id from the intent and the image base URL
 * from config. loadData requests the player's JSON through this activity's Volley queue, and the
 * response builds a Jugador that loadUI writes into the layout. The spinner stays visible while
 * the request is pending and is hidden by loadUI or by the error listener. onDestroy cancels any
 * pending request by its tag and stops the queue.
 */
package com.telrolio.copaamerica.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.helpers.CircleTransform;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Config;
import com.telrolio.copaamerica.model.Jugador;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class JugadorActivity extends Activity {

    private int idJugador;
    private Activity activity;
    private Context context;
    
    private static String url_imagenes;
    private static Config config;
	private Jugador jugador;
	private RequestQueue mRequestQueue;
	private static JsonObjectRequest jsObjRequest;
	private static final String REQUEST = "req_jugador";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_jugador);
		activity = this;
		context = this.getApplicationContext();
		// Created before the try block, so onDestroy always has a queue to cancel and stop.
		mRequestQueue = Volley.newRequestQueue(activity);

		TextView cerrar = (TextView)findViewById(R.id.cerrar);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// On a failure here the spinner never shows, no request is made and the loading error shows.
		try{
			config = Utils.getConfig(context);
			url_imagenes = config.getUrl_imagenes();
			// A missing extra falls back to player 1.
			idJugador = getIntent().getIntExtra("idJugador", 1);
			
			loadData();
			
		}catch(Exception e){
			Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A player answer that arrives later has no screen left to fill, and the queue's threads end.
		mRequestQueue.cancelAll(REQUEST);
		mRequestQueue.stop();
	}
	
	/**
	 * Carga los datos correspondientes al jugador
	 */
	private void loadData(){
		ProgressBar cargando = (ProgressBar)findViewById(R.id.cargando);
		cargando.setVisibility(View.VISIBLE);
		
		String url = 
				"http://www.backend.example/auto/getJSonFutbol.php?" +
				"app=YOUR_APP_NAME" +
				"&zona=detalle" +
				"&id_jugador=" + idJugador;
		
		jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// All eight fields must be present under datos_extra; if one is missing,
					// JSONException is thrown and only the error toast shows.
					JSONObject js = json.getJSONObject("datos_extra");
					String dorsal = js.getString("dorsal"); 
					String nombre = js.getString("nombre");
					String foto = js.getString("foto");
					String posicion = js.getString("posicion");
					String altura = js.getString("altura");
					String peso = js.getString("peso");
					String edad = js.getString("edad");
					String nacionalidad = js.getString("nacionalidad");
					
					// The photo is stored as a full URL by prefixing url_imagenes, so loadUI hands
					// it straight to Picasso.
					jugador = new Jugador(idJugador, dorsal, nombre, url_imagenes+foto, posicion);
					jugador.setAltura(altura);
					jugador.setPeso(peso);
					jugador.setEdad(edad);
					jugador.setNacionalidad(nacionalidad);
					loadUI();
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				findViewById(R.id.cargando).setVisibility(View.GONE);
				Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
			}
		});
		jsObjRequest.setTag(REQUEST);
        mRequestQueue.add(jsObjRequest);
	}
	
	/**
	 * Actualiza los elementos de la interfaz de usuario del jugador
	 */
	private void loadUI(){
		ProgressBar cargando = (ProgressBar)findViewById(R.id.cargando);
		cargando.setVisibility(View.GONE);
		
		ImageView foto = ((ImageView)findViewById(R.id.foto));
		// The photo passes through CircleTransform before display; below, the height and weight
		// get units appended, so 180 shows as 180 cm.
		Picasso.with(context).load(jugador.getFoto()).transform(new CircleTransform()).into(foto);
		((TextView)findViewById(R.id.nombre)).setText(jugador.getNombre());
		((TextView)findViewById(R.id.posicion)).setText(jugador.getPosicion());
		((TextView)findViewById(R.id.dorsal)).setText(jugador.getDorsal());
		((TextView)findViewById(R.id.nacionalidad)).setText(jugador.getNacionalidad());
		((TextView)findViewById(R.id.edad)).setText(jugador.getEdad());
		((TextView)findViewById(R.id.altura)).setText(jugador.getAltura()+" cm");
		((TextView)findViewById(R.id.peso)).setText(jugador.getPeso()+" kg");
	}
}
