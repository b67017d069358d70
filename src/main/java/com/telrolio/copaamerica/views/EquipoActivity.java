/*
 * Shows one team's detail screen. onCreate reads the team id from the intent, loads config, fonts
 * and pixel sizes into static fields, and wires the back and alert buttons. loadData then asks the
 * backend for the team as JSON, and the Volley answer is parsed into a static Equipo. loadUI fills
 * the header from that Equipo, and initTabs builds a ViewPager whose two EquipoFragment pages read
 * the same static Equipo to list matches or players. The alert button toggles a per-team push
 * subscription through an AsyncTask and keeps its state in a private SharedPreferences file.
 */
package com.telrolio.copaamerica.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.adapters.CalendarioAdapterIndividual;
import com.telrolio.copaamerica.adapters.JugadorAdapter;
import com.telrolio.copaamerica.helpers.CustomTypefaceSpan;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Config;
import com.telrolio.copaamerica.model.Equipo;
import com.telrolio.copaamerica.model.Jugador;
import com.telrolio.copaamerica.model.Partido;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipoActivity extends ActionBarActivity {
	
	/**
	 * Static nested class, so it reaches the activity's static fields directly;
	 * EquipoFragmentAdapter creates one instance per tab.
	 */
	public static class EquipoFragment extends Fragment {
		
		/**
		 * Restored from the arguments in onCreate, because a fragment the system recreates is
		 * built with the no-argument constructor and misses the assignment in newInstance.
		 */
		private int position;
		/**
		 * This fragment's own view, which loadUI fills straight after inflating.
		 */
		private View rootView;
		
		/**
		 * position is also kept in the arguments, so a fragment restored with the activity keeps
		 * its tab. 0 selects the match list and any other value selects the squad, matching the
		 * order of CONTENT.
		 */
		public static Fragment newInstance(int position) {
			EquipoFragment f = new EquipoFragment();
			f.position = position;
			Bundle args = new Bundle();
			args.putInt("position", position);
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			position = getArguments().getInt("position");
		}
		
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.activity_equipo_list, container, false);
            // Keeps loadUI from running without an attached activity, since the adapters, the
            // click handlers and the Toast all use getActivity().
            if(isAdded()){
            	loadUI();
            }
            return rootView;
        }
		
		/**
		 * Funcion que carga el UI de la actividad
		 */
		private void loadUI(){
			// equipo, url_imagenes and dp32 are statics of the activity. Fragments exist only
			// after initTabs, which runs once equipo is assigned. An exception leaves the list
			// empty and is reported.
			try{
				if(position == 0){
					final ArrayList<Partido> partidos = equipo.getPartidos();
					ListView list = (ListView)rootView.findViewById(R.id.lista);
					CalendarioAdapterIndividual adapter = new CalendarioAdapterIndividual(getActivity(), R.layout.itemlistrow_calendario, partidos, url_imagenes, dp32);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// Here position is the tapped row, shadowing the tab field, and it picks
						// the match from the same list given to the adapter.
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Partido p = partidos.get(position);
							Intent intent = new Intent(getActivity(), PartidoActivity.class);
							intent.putExtra("id_partido", p.getId_partido());
							intent.putExtra("estado", p.getEstado());
							getActivity().startActivity(intent);
						}
					});
				}else{
					final ArrayList<Jugador> jugadores = equipo.getJugadores();
					// An empty squad shows the noResults view instead of a list; a non-empty one
					// hides it.
					if(jugadores.size() > 0){
						rootView.findViewById(R.id.noResults).setVisibility(View.GONE);
						ListView list = (ListView)rootView.findViewById(R.id.lista);
						JugadorAdapter adapter = new JugadorAdapter(getActivity(), R.layout.itemlistrow_jugador, jugadores, url_imagenes, dp32);
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
								Jugador j = jugadores.get(position);
								int id = j.getId_jugador();
								// Only players with a positive id open JugadorActivity; a row with
								// id 0 ignores the tap.
								if(id > 0){
									Intent intent = new Intent(getActivity(), JugadorActivity.class);
									intent.putExtra("idJugador", id);
									getActivity().startActivity(intent);
								}
							}
						});
					}else{
						rootView.findViewById(R.id.noResults).setVisibility(View.VISIBLE);
					}
				}
			}catch(Exception e){
				Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    private int idEquipo;
    private Activity activity;
    private Context context;
    private ViewPager pager;
    private PagerSlidingTabStrip indicator;
    private FragmentPagerAdapter adapter;
    
    /**
     * Pixel sizes of 32 and 48 dp, computed once in onCreate; they are static so the nested
     * fragment can pass dp32 to its adapters.
     */
    private static int dp32;
    private static int dp48;
    private static String url_imagenes;
    private static Config config;
	/**
	 * Built in loadData's response and read by loadUI and by the fragments; it stays null until
	 * the first response is parsed.
	 */
	private static Equipo equipo;
	private RequestQueue mRequestQueue;
	private static JsonObjectRequest jsObjRequest;
	private static final String REQUEST = "req_equipo";
	
	private static Typeface tfNormal = null;
	private static Typeface tfBold = null;
	private static Typeface fa = null;
	/**
	 * Title string ids of the tabs. Its size is the page count, and its order matches
	 * EquipoFragment's position: 0 for matches, 1 for players.
	 */
	private static ArrayList<Integer> CONTENT = new ArrayList<Integer>();
	
	private static SharedPreferences prefs;
	private static String regId;
	private static SharedPreferences.Editor edit;
	/**
	 * When set through setReloadMain, onBackPressed also starts MainActivity.
	 */
	private boolean reloadMain = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception in this block leaves the screen with no data and shows the loading error.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipo);
		activity = this;
		context = this.getApplicationContext();
		
		getSupportActionBar().hide();
		
		// A missing extra falls back to team 1.
		idEquipo = getIntent().getIntExtra("idEquipo", 1);

		try{
			config = Utils.getConfig(context);
			url_imagenes = config.getUrl_imagenes();
			tfNormal = Typeface.createFromAsset(getAssets(), "fonts/gotham-rounded-medium.ttf");
			tfBold = Typeface.createFromAsset(getAssets(), "fonts/gotham-rounded-bold.ttf");
			fa = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");
			// applyDimension scales by display density, so 32 dp on a density of 2.0 gives 64 px;
			// the cast truncates any fraction.
			dp32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
			dp48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
			
			// Set the content of the fragments
			CONTENT = new ArrayList<Integer>();
			CONTENT.add(R.string.enfrentamientos);
			CONTENT.add(R.string.jugadores);
			// This queue belongs to this activity and is stopped in onDestroy.
			mRequestQueue = Volley.newRequestQueue(activity);
			
			// Déjame volver atrás por favor
			TextView atras = (TextView)findViewById(R.id.atras);
			atras.setTypeface(fa);
			atras.setText(R.string.fa_atras);
			atras.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	onBackPressed();
                }
            });
			
			TextView alertas = (TextView)findViewById(R.id.alertas);
			alertas.setTypeface(fa);
			// Reads the GCM registration ID stored on the device
			prefs = getGCMPreferences(context);
			edit = prefs.edit();
			regId = getRegistrationId(context);
			// Without a stored registration id, the alert icon keeps its font but gets no text and
			// no click handler.
			if(!regId.isEmpty()){
				// Serves as both the preference key and the server type for this team's alerts;
				// team 7 gives equipo-7.
				final String name = "equipo-" + idEquipo;
				boolean estado = prefs.getBoolean(name, false);
				if(!estado){
					alertas.setText(R.string.fa_alertas_off);	
				} else{
					alertas.setText(R.string.fa_alertas_on);	
				}
				alertas.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// The button stays disabled until onPostExecute re-enables it, so a second
	                	// tap cannot start an overlapping toggle.
	                	v.setEnabled(false);
	                	registerInBackground(name, (TextView)v);
	                }
	            });
			}
			
			// Cargamos los datos
			loadData();
			
		}catch(Exception e){
			Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setReloadMain(boolean reloadMain) {
		this.reloadMain = reloadMain;
	}
	
	/**
	 * Toggles the push alerts of the given type on the server and stores the new state
	 */
	private void registerInBackground(final String type, final TextView v) {
		new AsyncTask<Void, Void, Boolean>() {
		    @Override
		    protected Boolean doInBackground(Void... params) {
		        Boolean b;
		        boolean estadoActual = prefs.getBoolean(type, false);
		        // The request asks for the opposite of the stored state: a stored true sends
		        // activar=0, and a stored false or absent value sends activar=1.
		        int activar = (estadoActual) ? 0 : 1;
		        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		        try {
		        	HttpGet request = new HttpGet(
		        			"http://www.backend.example/auto/recogeDatos.php?" +
		        			"regID=" + regId +
		        			"&AppName=YOUR_APP_NAME" +
		        			"&activar=" + activar +
		        			"&typeText=" + type);
		        	// Neither the response body nor the status is read; only a thrown exception
		        	// counts as failure.
		        	client.execute(request);	
		        	boolean change = activar == 1;
					edit.putBoolean(type, change);
					edit.commit();
					b = change;
				} catch (Exception ex) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, getString(R.string.error_alertas), Toast.LENGTH_LONG).show();
						}
					});
					// On failure the stored value is rewritten to what it already was: activar 0
					// means it was true, so true is stored again.
					boolean change = activar == 0;
					edit.putBoolean(type, change);
					edit.commit();
					b = change;
				} finally {
					// Runs on both the success and the failure path.
					client.close();
				}
		        return b;
		        
		    }
		    
		    @Override
		    protected void onPostExecute(Boolean change) {
		        super.onPostExecute(change);
		        // The icon follows the value that doInBackground just stored.
		        if(!change){
		        	v.setText(R.string.fa_alertas_off);
		        }else{
		        	v.setText(R.string.fa_alertas_on);
		        }
		        v.setEnabled(true);
		    }
		}.execute(null, null, null);
	}
	
	/**
	 * Fetches all the data from the server
	 */
	private void loadData(){
		// Declared final so that the error listener can hide it.
		final ProgressBar cargando = (ProgressBar)findViewById(R.id.cargando);
		cargando.setVisibility(View.VISIBLE);
		
		TimeZone tz = TimeZone.getDefault();
		// Short, non-daylight name of the device's time zone, such as GMT+01:00; Uri.encode turns
		// the + and : into %2B and %3A so the query stays intact.
		String gtm = tz.getDisplayName(false, TimeZone.SHORT);
		String url = 
				"http://www.backend.example/auto/getJSonFutbol.php?" +
				"app=YOUR_APP_NAME" +
				"&zona=detalle" +
				"&id_equipo=" + idEquipo +
				"&liga=" + Utils.ID_COMPETICION +
				"&gtm=" + Uri.encode(gtm);
		
		jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// Every field read below is required: a missing key throws JSONException, and
					// then only the error toast is shown.
					JSONObject js = json.getJSONObject("equipos");
					ArrayList<Jugador> jugadores = new ArrayList<Jugador>();
					ArrayList<Partido> partidos = new ArrayList<Partido>();
					String bandera = js.getString("escudo");
					String nombre = js.getString("nombre");
					String racha = js.getString("racha");
					// The group and the three counters are not read from this response, so the
					// team is built with an empty group and zero counts.
					String grupo = "";
					int puntos = 0;
					int rebotes = 0;
					int asistencias = 0;
					
					JSONArray jsArrJug = js.getJSONArray("jugadores");
					for (int i = 0; i < jsArrJug.length(); i++) {
						JSONObject jso = jsArrJug.getJSONObject(i);
						int id_jugador = jso.getInt("id_jugador");
						String dorsal = jso.getString("dorsal");
						String jugador = jso.getString("jugador");
						String foto = jso.getString("foto");
						String posicion = jso.getString("posicion");
						Jugador j = new Jugador(id_jugador, dorsal, jugador, foto, posicion);
						jugadores.add(j);
					}
					
					JSONArray jsArrPar = js.getJSONArray("partidos");
					for (int i = 0; i < jsArrPar.length(); i++) {
						JSONObject jso = jsArrPar.getJSONObject(i);
						int id_partido = jso.getInt("id_partido");
						String dia = jso.getString("dia");
						String hora = jso.getString("hora");
						String bandera_local = jso.getString("escudo_local");
						String bandera_visitante = jso.getString("escudo_visitante");
						String local = jso.getString("local");
						String visitante = jso.getString("visitante");
						String resultado = jso.getString("resultado");
						String estado = jso.getString("estado");
						Partido p = new Partido(id_partido, 0, local, visitante, resultado, dia, hora, estado, bandera_local, bandera_visitante);
						partidos.add(p);
					}
					
					String estadio = js.getString("nombreEstadio");
					String foto_estadio = js.getString("fotoEstadio");
					String capacidad = js.getString("capacidadEstadio");
					
					// Assigning this static field is what lets the fragments that initTabs creates
					// find the team.
					equipo = new Equipo(idEquipo, nombre, grupo, bandera, partidos, jugadores, puntos, rebotes, asistencias);
					equipo.setEstadio(estadio);
					equipo.setFoto_estadio(foto_estadio);
					equipo.setCapacidad(capacidad);
					equipo.setRacha(racha);
					
					// loadUI needs equipo set, and initTabs comes last so that each fragment finds
					// the team ready when it loads.
					loadUI();
					initTabs();
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cargando.setVisibility(View.GONE);
				Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
			}
		});
		// The tag lets onDestroy cancel this request.
		jsObjRequest.setTag(REQUEST);
        mRequestQueue.add(jsObjRequest);
	}
	
	/**
	 * Actualiza los elementos de la interfaz de usuario de la actividad
	 */
	private void loadUI(){
		ProgressBar progreso = (ProgressBar)findViewById(R.id.cargando);
		progreso.setVisibility(View.GONE);
		
		ImageView bandera = (ImageView)findViewById(R.id.bandera);
		TextView n_equipo = (TextView)findViewById(R.id.equipo);
		TextView estadio = (TextView)findViewById(R.id.estadio);
		TextView racha = (TextView)findViewById(R.id.racha);
		n_equipo.setTypeface(tfBold);
		estadio.setTypeface(tfNormal);
		racha.setTypeface(tfNormal);

		n_equipo.setText(equipo.getNombre());
		String capacidad = equipo.getCapacidad();
		// An empty or zero capacity hides the stadium line; otherwise the line reads name:
		// capacity followed by the spectators string.
		if(capacidad.equals("") || capacidad.equals("0")){
			estadio.setVisibility(View.GONE);
		}else{
			estadio.setText(equipo.getEstadio()+": "+capacidad+" "+getString(R.string.espectadores));
		}
		
		// Agregamos los guiones a la racha
		String res = "";
		String tracha = equipo.getRacha();
		// Joins each character of the streak with " - ", so ABC becomes A - B - C; an empty streak
		// leaves the label empty.
		for(int i = 0; i < tracha.length(); i++){
			char caracter = tracha.charAt(i);
			res += caracter;
			if(i+1 != tracha.length()){
				res += " - ";
			}
		}
		racha.setText(res);
		
		// The flag is resized to 1.75 times dp32, so 64 px becomes a 112 px square.
		Picasso.with(context)
				.load(url_imagenes+equipo.getBandera())
				.resize((int)(dp32*1.75f),(int)(dp32*1.75f))
				.into(bandera);
		
		// Establecemos la imagen de fondo
		Handler h = new Handler();
        // Posted to the main thread's queue so it runs after the current message, once layout has
        // had the chance to measure top; the stadium image and the frame then take top's height at
        // full width.
        h.post(new Runnable() {
            public void run() {
            	RelativeLayout top = (RelativeLayout)activity.findViewById(R.id.top);
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, top.getHeight());
            	ImageView imagen = (ImageView)activity.findViewById(R.id.imagen); 
            	imagen.setLayoutParams(lp);
            	Picasso.with(activity)
        				.load(url_imagenes+equipo.getFoto_estadio())
        				.into(imagen);
            	FrameLayout frame = (FrameLayout)activity.findViewById(R.id.frame);
            	frame.setLayoutParams(lp);
            }
        });
	}
	
	/**
	 * Returns the RegID used for the GCM service
	 */
	private String getRegistrationId(Context context) {
	    // Reads registration_id from the package's .regid preferences; an absent value and an
	    // empty value both give an empty string.
	    final SharedPreferences prefs = getGCMPreferences(context);
	    String registrationId = prefs.getString("registration_id", "");
	    if (registrationId.isEmpty()) {
	        Log.i("YOUR_APP_NAME", "Registration not found.");
	        return "";
	    }
	    return registrationId;
	}

	/**
	 * Returns the preferences to be used
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    // The same private file holds the registration id and each team's alert flag.
	    return getSharedPreferences(context.getPackageName() + ".regid", Context.MODE_PRIVATE);
	}
	
	private void initTabs(){
		// The pager is built in code and given a generated id, which FragmentPagerAdapter uses as
		// the container its fragments attach to.
		pager = new ViewPager(activity);
		pager.setId(Utils.generateViewId());
		adapter = new EquipoFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// A limit of 2 covers both pages, so neither fragment's view is destroyed when the user
		// switches tabs.
		pager.setOffscreenPageLimit(2);
		
		indicator = new PagerSlidingTabStrip(activity);
		indicator.setId(Utils.generateViewId());
		Resources r = getResources();
		indicator.setIndicatorColor(r.getColor(R.color.bg_tabs_footer));
		indicator.setIndicatorHeight(5);
		indicator.setBackgroundResource(R.drawable.bandera);
		indicator.setTextColor(r.getColor(R.color.texto_primario));
		indicator.setViewPager(pager);
		
		RelativeLayout contenedor = (RelativeLayout)findViewById(R.id.contenedorAbajo);
		RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The pager sits below the strip, which is added first at full width and dp48 tall.
		pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());
		RelativeLayout.LayoutParams indlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp48);
		contenedor.addView(indicator, indlp);
		contenedor.addView(pager, pagerlp);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with activityStop in onStop so analytics covers the time this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A team answer that arrives later has no screen left to fill, and the queue's threads end.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(REQUEST);
			mRequestQueue.stop();
		}
	}
	
	@Override
    public void onBackPressed(){
		// Sends RESULT_OK with empty data, to the parent activity when this one is embedded in it.
		final Intent data = new Intent();
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, data);
		} else {
		    getParent().setResult(Activity.RESULT_OK, data);
		}
		if(reloadMain){
			// With reloadMain set, MainActivity is started with interstitial false before this
			// screen finishes.
			final Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("interstitial", false);
			startActivity(intent);	
		}
		finish();
	}
	
	public class EquipoFragmentAdapter extends FragmentPagerAdapter {
		
		public EquipoFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return EquipoFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is the CONTENT string at this position, spanned whole in tfNormal at size
			// 24.
			SpannableString s = new SpannableString(getString(CONTENT.get(position)));
			s.setSpan(new CustomTypefaceSpan(context, "", tfNormal, 24), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return s;
		}

		@Override
		public int getCount() {
			return CONTENT.size();
		}
		
	}
}
