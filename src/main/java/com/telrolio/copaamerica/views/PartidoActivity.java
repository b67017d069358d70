/*
 * Shows one football match: a header with teams, flags, score or kick-off time and day, and a tab
 * pager below with events, optional statistics and short videos. onCreate reads the match id,
 * builds the request queue and calls initUI, then loadData fetches the match detail, stores it in
 * the static partido and calls loadUI, which fills the header, fixes the tab list and only then
 * builds the pager through initTabs. Each tab fragment fetches its own JSON from onCreateView
 * through the activity's queue, reading the static id_partido, typefaces and pixel sizes set in
 * onCreate, so the activity must be created first. A per-match alert switch sends the toggle to
 * the server on a background thread and keeps the state in private preferences.
 */
package com.telrolio.copaamerica.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.telrolio.copaamerica.adapters.VineAdapter;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Config;
import com.telrolio.copaamerica.model.EstadisticaPartido;
import com.telrolio.copaamerica.model.Evento;
import com.telrolio.copaamerica.model.Partido;
import com.telrolio.copaamerica.model.Vine;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The statics here are read directly by the nested static fragments and by the adapter; each
 * onCreate overwrites them, so they describe the most recently created instance.
 */
public class PartidoActivity extends ActionBarActivity {	
	/**
	 * tfNormal is used for plain text, fa for the icon strings (the fa_* resources) shown on
	 * buttons and empty-state views.
	 */
	private static Typeface tfNormal, fa;
	private RequestQueue mRequestQueue;
	/**
	 * Last request built for each kind; each one is tagged so onStop and onDestroy can cancel it
	 * by tag.
	 */
	private static JsonObjectRequest jsObjRequest, jsObjRequestEventos, jsObjRequestEstadisticas, jsObjRequestVines;
	/**
	 * Match detail from the latest loadData response; null until that response has been parsed.
	 */
	private static Partido partido;
	/**
	 * Match being shown; the fragments build their request URLs from it.
	 */
	private static int id_partido;
	/**
	 * Set to 1 by the detail response when statistics exist, which adds the statistics tab.
	 */
	private int hay_estadisticas = 0;
	/**
	 * Tab titles in pager order; TabFragmentAdapter both labels the tabs and picks fragments by
	 * comparing these titles with string resources.
	 */
	private static ArrayList<String> CONTENT = new ArrayList<String>(); 
	/**
	 * Latest activity, used by the adapter for getString and by the alert task to post toasts on
	 * the UI thread.
	 */
	private static Activity activity;
	private Context context;
	private static Config config;
	private PagerSlidingTabStrip indicator;
	private ViewPager pager;
	private TabFragmentAdapter adapter;
	/**
	 * Tags for cancelling pending requests one kind at a time.
	 */
	private static final String REQUEST_EVENTOS = "req_eventos";
	private static final String REQUEST_ESTADISTICAS = "req_estadisticas";
	private static final String REQUEST_VINES = "req_vines";	
	private static final String REQUEST = "req_partido";	
	/**
	 * Pixel sizes for 15, 48 and 32 dp, computed once in onCreate for the current display density.
	 */
	private static int dp15, dp48, dp32;
	/**
	 * Push registration id read from preferences, or empty when none is stored; empty leaves the
	 * alert view without a listener.
	 */
	private static String regId;
	/**
	 * The .regid preference file holds both the registration id and one boolean per match under
	 * the key partido-<id>.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor edit;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partido);
                       
        // Restores the id after recreation, though the intent read further down replaces it with
        // the extra, or 1.
        if (savedInstanceState != null) {
            id_partido = savedInstanceState.getInt("partido");
        }
        
        activity = this;
        context = getApplicationContext();
        Resources r = getResources();
		// The action bar is hidden; the layout's own atras and recargar views handle navigation
		// and reload.
		getSupportActionBar().hide();
		
		// applyDimension multiplies by the density: at density 2.0, 15 dp gives 30 px and 48 dp
		// gives 96 px; the int cast drops any fraction.
		dp15 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());
		dp32 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics());
		dp48 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
        tfNormal = Typeface.createFromAsset(getAssets(),"fonts/gotham-rounded-light.ttf");
        fa = Typeface.createFromAsset(getAssets(), "fonts/Linearicons.ttf");
        // Preferences and regId must be read before initUI, which checks both to set up the alert
        // view.
        prefs = getGCMPreferences(context);
        edit = prefs.edit();
        regId = getRegistrationId(context);
        
		// Any exception during setup is caught and dropped, leaving the screen without match data.
		try {
			
			// config supplies the image base URL that loadData prepends to the flag paths.
			config = Utils.getConfig(context);
			// This screen's queue, which its tabs use too; stopped in onDestroy
			mRequestQueue = Volley.newRequestQueue(context);
			
			// A missing extra falls back to match 1.
			id_partido = getIntent().getIntExtra("id_partido", 1);
			
			// initUI runs before loadData so the buttons respond while the detail is still
			// loading.
			initUI();
			
			loadData(id_partido);
			
		} catch (Exception e) {


			
		}						        
    }
        
    /**
     * Wires the back, reload and alert views from the layout; the alert view gets a listener only
     * when a registration id exists, otherwise it stays inert.
     */
    private void initUI() {
		TextView atras = (TextView) findViewById(R.id.atras);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView recargar = (TextView)findViewById(R.id.recargar);
		recargar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				recargar();
				
			}
		});
		
		// Preference key for this match's alert flag, e.g. id 12 gives partido-12; loadUI builds
		// the same key.
		final String name = "partido-" +id_partido;
		
		TextView alertas = (TextView) findViewById(R.id.alertas);
		
		if (!regId.isEmpty()) {
			
			boolean activadas = prefs.getBoolean(name, false);
			
			if (!activadas) {
				
				alertas.setText(R.string.fa_alertas_off);
				
			} else {
				
				alertas.setText(R.string.fa_alertas_on);
				
			}
			
			
			alertas.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Disabled until onPostExecute enables it again, so repeated taps can't start
					// overlapping toggles.
					v.setEnabled(false);
					
					registerInBackground(name, (TextView)v);
					
				}
			});
			
		}		
    }
    
    /**
     * Reloads only the events and statistics tabs among the fragments reporting isVisible(); the
     * vines tab and the header are not fetched again. getFragments may return null when no
     * fragment has been added yet, hence the check.
     */
    private void recargar() {
		
		List<Fragment> fs = getSupportFragmentManager().getFragments();
		
		if (fs != null) {						
        	
	    	for (int i = 0; i < fs.size(); i++) {	    		
	    		
	    		Fragment f = fs.get(i);	    		
	    		
	    		if (f.isVisible()) {
	    			
	    			if (f instanceof EventosFragment) {
	    				
	    				((EventosFragment)f).loadJson(true);
	    				
	    			} else if (f instanceof EstadisticasFragment) {
	    				
	    				((EstadisticasFragment)f).loadJson(true);
	    				
	    			}
	    			
	    		}
	    		
	    		
	    	}		        			        		
            	        	        	      
        }
		
    }
    
    /**
     * Toggles the alert flag stored under type: reads the current value, asks the server for the
     * opposite, then stores and returns the new state, which the given TextView shows when done.
     */
    private void registerInBackground(final String type, final TextView v) {
        new AsyncTask<Void, Void, Boolean>() {
        	
        	
            @Override
            protected Boolean doInBackground(Void... params) {
            	
            	Boolean b;
            	
            	// Runs off the UI thread, so the preference read and the commits here don't block
            	// the screen.
            	boolean estadoActual = prefs.getBoolean(type, false);
            	
            	// activar is the requested state sent to the server: 1 turns alerts on when they
            	// are currently off, 0 turns them off when currently on.
            	int activar = 1;
            	
            	if (estadoActual) {
            		
            		activar = 0;
            		
            	}
            	
                    AndroidHttpClient client = AndroidHttpClient.newInstance("Android");                        
                    
                    try {                        
                        
                        HttpGet request = new HttpGet("http://api.partidos.example/auto/recogeDatos.php?regID=" + regId + "&AppName=APP_ID&activar=" + activar + "&typeText=" + type);

                        // The response status and body are not examined; a call that returns
                        // without throwing counts as success.
                        client.execute(request);
                        
                        // On success the stored flag becomes the requested state: activar 1 stores
                        // true, activar 0 stores false.
                        boolean change = false;
                        
                        if (activar == 1) {
                        	
                        	change = true;
                        	
                        }
                        
                        edit.putBoolean(type, change);
                        edit.commit();
                        
                        b = change;
                     
                    } catch (final Exception ex) {                        
                       
                    	// doInBackground runs off the UI thread, so the toast is posted through
                    	// runOnUiThread.
                    	activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
	                    		Toast.makeText(activity, getString(R.string.error_alertas), Toast.LENGTH_LONG).show();
								
							}
						});
                    	
                    	
                    	// On failure the stored flag is written back with its previous value: if
                    	// it was on (activar 0) it stays true, if off it stays false, so the icon
                    	// doesn't change.
                    	boolean change = false;
                        
                        if (activar == 0) {
                        	
                        	change = true;
                        	
                        }
                        
                        edit.putBoolean(type, change);
                        edit.commit();
                        
                        b = change;
                        
                    
                    } finally {
                    	
                    	// Closing in finally releases the client on both the success and the
                    	// failure path.
                    	client.close();
                    	
                    }                    
                
                    return b;
            }
            
            @Override
            protected void onPostExecute(Boolean change) {
                super.onPostExecute(change);
                
                if (!change) {
                	
                	v.setText(R.string.fa_alertas_off);
                	
                } else {
                	
                	v.setText(R.string.fa_alertas_on);
                	
                }
                
                v.setEnabled(true);

            }
        }.execute(null, null, null);
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		
        super.onSaveInstanceState(outState);         
        outState.putInt("partido", id_partido);        
        
    }   
	 
    /**
     * Fetches the match detail, builds partido and calls loadUI; the progress view stays up until
     * loadUI or the error listener hides it. Volley delivers both callbacks on the main thread, so
     * they can touch views directly.
     */
    private void loadData(final int id_partido) {
    	
    	findViewById(R.id.progress).setVisibility(View.VISIBLE);
    	
    	jsObjRequest = new JsonObjectRequest(Request.Method.GET, "http://api.partidos.example/auto/getJSonFutbol.php?app=APP_ID&zona=detalle&id_partido=" + id_partido, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// Every field read below except canales is required: a missing key throws
					// JSONException, and only the error toast appears.
					JSONObject js = json.getJSONObject("detalles_partido");
					int jornada = js.getInt("jornada");
					String local = js.getString("local");
					String visitante = js.getString("visitante");
					String resultado = js.getString("resultado");									
					String fecha = js.getString("fecha");					
					String hora = js.getString("hora");					
					String estado = js.getString("estado");					
					String bandera_local = js.getString("escudo_local");
					String bandera_visitante = js.getString("escudo_visitante");
					String minuto_actual = js.getString("minuto_actual");
					String estadio = js.getString("estadio");
					String foto_estadio = js.getString("foto_estadio");
					
					// Read before loadUI builds CONTENT, which decides whether the statistics tab
					// exists.
					hay_estadisticas = js.getInt("hay_estadisticas");
					
					String canalesTV = "";
					
					// canales is optional; when the key is missing canalesTV stays empty.
					try {
						
						canalesTV = js.getString("canales");						
						
					} catch (JSONException e1) {


						
					}
					
					
					
					// The flag paths from the server are joined to the configured image base to
					// form full image URLs.
					partido = new Partido(id_partido, jornada, local, visitante, resultado, fecha, hora, estado, config.getUrl_imagenes() + bandera_local, config.getUrl_imagenes() + bandera_visitante, minuto_actual, estadio, foto_estadio,null);
					partido.setCanalesTV(canalesTV);
					loadUI();
				} catch (JSONException e) {					

					e.printStackTrace();
					
					Log.e("sports_app", "JSON Error: " + e.toString());
					
					Toast.makeText(context, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {

					e.printStackTrace();
					
					Log.e("sports_app", "JSON Error: " + e.toString());
					
				}
			}
        }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Exceptions raised while reporting the error, for example when the views are
				// gone, are dropped.
				try {
					Log.e("sports_app", "Load data error: " + error.toString());
					findViewById(R.id.progress).setVisibility(View.GONE);
					Toast.makeText(context, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
				} catch (Exception e2) {					
					

				}
			}
		});
    	
		jsObjRequest.setTag(REQUEST);                
    	mRequestQueue.add(jsObjRequest);
    	
	}
    
    /**
     * Fills the header from partido and then builds the tabs; it must run after loadData has set
     * partido and hay_estadisticas.
     */
    private void loadUI() {
    	
    	// The spinner is hidden first, so it goes away even if a later step here throws.
    	findViewById(R.id.progress).setVisibility(View.GONE);
    	
    	
    	String estado = partido.getEstado();
    	    	
    	// For a match whose estado is Fin. (case ignored) this block is skipped: the reload and
    	// alert views keep what initUI set up, without the icon typeface.
    	if (estado != null && !estado.equalsIgnoreCase("Fin.")) {
    	
	    	TextView recargar = (TextView)findViewById(R.id.recargar);
	    	recargar.setTypeface(fa);
	    	recargar.setText(R.string.fa_recargar);
	    	recargar.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					recargar();
					
				}
			});
			
			TextView alertas = (TextView) findViewById(R.id.alertas);
			alertas.setTypeface(fa);
			
			// Same toggle as in initUI, now with the icon typeface applied to the view.
			if (!regId.isEmpty()) {
				
				final String name = "partido-" + id_partido;
				
				boolean activadas = prefs.getBoolean(name, false);
				
				if (!activadas) {
					
					alertas.setText(R.string.fa_alertas_off);
					
				} else {
					
					alertas.setText(R.string.fa_alertas_on);
					
				}
				
				
				alertas.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						v.setEnabled(false);
						
						registerInBackground(name, (TextView)v);
						
					}
				});
				
			}
    	               		    
    	}	   
    	
    	// Picasso loads the flag images asynchronously into the two image views.
    	Picasso.with(context).load(partido.getBandera_local()).into((ImageView)findViewById(R.id.banderaLocal));
    	Picasso.with(context).load(partido.getBandera_visitante()).into((ImageView)findViewById(R.id.banderaVisitante));
    	
    	((TextView)findViewById(R.id.equipoLocal)).setText(partido.getLocal());
    	((TextView)findViewById(R.id.equipoVisitante)).setText(partido.getVisitante());
    	TextView hora = ((TextView)findViewById(R.id.hora));
    	String resultado = partido.getResultado();
    	// With no score text, the hora is shown in the same view instead.
    	if (resultado.equals("")) {
    		resultado = partido.getHora();
    	}
    	hora.setText(resultado);
    	
    	
    	//DIA
		String strDia = partido.getFecha();
		
		// fecha is parsed as yyyy-MM-dd; today, tomorrow and yesterday become the hoy, manyana and
		// ayer strings, comparing local dates so the time of day doesn't matter. Other dates use d
		// MMM, yyyy in the default locale, capitalized by Utils. A parse failure leaves the raw
		// fecha text.
		try {
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date d = inputFormat.parse(strDia);
			
			if (new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate())) {
				strDia = getString(R.string.hoy);
			} else if (new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate().plusDays(1))) {
				strDia = getString(R.string.manyana);
			} else if (new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate().minusDays(1))) {
				strDia = getString(R.string.ayer);
			} else {				
				SimpleDateFormat outFormatTit = new SimpleDateFormat("d MMM, yyyy", Locale.getDefault());
				strDia = Utils.capitalize(outFormatTit.format(d));
			}
		} catch (Exception e) {


		}
    	
		TextView dia = (TextView)findViewById(R.id.dia);    	
    	dia.setText(strDia); 
    	
    	// Rebuilt on each call: events first, statistics only when hay_estadisticas is 1, then
    	// vines, so there are two or three tabs, and getItem depends on these titles.
    	CONTENT = new ArrayList<String>();
    	CONTENT.add(getString(R.string.eventos));
    	if (hay_estadisticas == 1) {
    		CONTENT.add(getString(R.string.estadisticas));
    	}
    	CONTENT.add(getString(R.string.vines));
    	
    	// The tabs are built only now, because the adapter needs CONTENT filled.
    	initTabs();
    	
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home item behaves like Back; other items go to the default handling.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();			
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}			
	
	}
    
    /**
     * Creates the pager and the tab strip in code and adds both to contenedorAbajo; each call adds
     * a new pair.
     */
    private void initTabs() {

		pager = new ViewPager(context);
		// FragmentPagerAdapter needs the pager to have an id to host its fragments, and the
		// pager's BELOW rule refers to the strip's id.
		pager.setId(Utils.generateViewId());
		adapter = new TabFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// A limit of 3 covers every tab, since there are at most three, so all tab fragments stay
		// alive and each loads its data when first created.
		pager.setOffscreenPageLimit(3);
		indicator = new PagerSlidingTabStrip(context);
		indicator.setId(Utils.generateViewId());
		Resources r = getResources();
		indicator.setIndicatorColor(r.getColor(R.color.bg_tabs_footer));
		// Height in raw pixels, not dp.
		indicator.setIndicatorHeight(5);
		indicator.setBackgroundResource(R.drawable.bandera);
		indicator.setTextColor(r.getColor(R.color.texto_primario));
		indicator.setViewPager(pager);
		indicator.setShouldExpand(true);

		RelativeLayout contenedor = (RelativeLayout) findViewById(R.id.contenedorAbajo);        

		RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Places the pager under the strip so the two don't overlap.
		pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());

		// The strip is 48 dp high and spans the full width.
		LinearLayout.LayoutParams indlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp48);                       
		contenedor.addView(indicator, indlp);
		contenedor.addView(pager, pagerlp);

	}
    
    /**
     * Events tab: fetches the match events and draws one row per event, left for destino 0, right
     * for destino 1 and centered for anything else.
     */
    public static class EventosFragment extends Fragment {

    	/**
    	 * Static, so it is shared by every events fragment; each response replaces it with a new
    	 * list.
    	 */
    	private static ArrayList<Evento> eventos = new ArrayList<Evento>();
    	private View rootView;

    	public static Fragment newInstance() {
    		return new EventosFragment();
    	}

    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    	}

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    		rootView = inflater.inflate(R.layout.activity_partido_eventos, container, false);

    		// Starts the fetch as soon as the view exists; loadUI later fills this rootView.
    		loadJson(false);

    		return rootView;

    	}		

    	/**
    	 * Shows the spinner and queues the events request on the activity's queue, which requires
    	 * the fragment to be attached to a PartidoActivity because of the cast at the end.
    	 */
    	public void loadJson(boolean loadMain) {  
    		
    		// rootView is null when this runs before onCreateView has inflated the view.
    		if (rootView != null) {

    			ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
    			cargando.setVisibility(View.VISIBLE);

    		}

    		
    		// The default zone's short standard-time name goes to the server with the request;
    		// Uri.encode escapes characters such as + and : so it survives as a query value.
    		TimeZone tz = TimeZone.getDefault();
    		String gtm = tz.getDisplayName(false, TimeZone.SHORT);
    		
    		jsObjRequestEventos = new JsonObjectRequest(Request.Method.GET, "http://api.partidos.example/auto/getJSonFutbol.php?app=APP_ID&zona=detalle&id_partido=" + id_partido + "&tipo=eventos&gtm=" + Uri.encode(gtm) + "&version=1", null, new Response.Listener<JSONObject>() {
    			@Override
    			public void onResponse(JSONObject json) {
    				
    				// Responses arriving after the fragment was detached are ignored, since
    				// getString and getActivity need an attached fragment.
    				if (isAdded()) {
    					
        				try {
        					
        					// A new list per response, so a reload replaces the events instead of
        					// appending to them.
        					eventos = new ArrayList<Evento>();

        					JSONArray jsarr = json.getJSONArray("eventos");

        					for (int i = 0; i < jsarr.length(); i++) {
        						JSONObject jsobj = jsarr.getJSONObject(i);

        						int destino = jsobj.getInt("destino");
        						int minuto = jsobj.getInt("minuto");
        						String accion = jsobj.getString("accion");
        						String objeto = jsobj.getString("objeto");

        						Evento e = new Evento(minuto, destino, accion, objeto);

        						eventos.add(e);

        					}
        					// Rows are drawn only after the whole array parsed; a malformed entry
        					// aborts with a toast and leaves the rows already on screen.
        					loadUI();
        				} catch (JSONException e) {

        					e.printStackTrace();

        					Log.e("sports_app", "JSON Error: " + e.toString());

        					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();

        				} catch (Exception e) {

        					// Other failures, such as one inside loadUI, are only logged.
        					e.printStackTrace();

        					Log.e("sports_app", "JSON Error: " + e.toString());

        				}

        				
        				
        				
        			}
    				
    			}
    		}, new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				Log.e("sports_app", "Load data error: " + error.toString());
    				if (isAdded()) {

    					rootView.findViewById(R.id.cargando).setVisibility(View.GONE);

    					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();

    				}

    				
    			}
    		});

    		// The tag lets onStop cancel this request; the cast assumes the host is
    		// PartidoActivity.
    		jsObjRequestEventos.setTag(REQUEST_EVENTOS);                
    		((PartidoActivity) getActivity()).mRequestQueue.add(jsObjRequestEventos);                

    	}


    	/**
    	 * Rebuilds the event rows from scratch: clears the container, sets the empty-state text
    	 * and icon, and shows either the empty view or the scroll list.
    	 */
    	public void loadUI() {
    		ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
    		cargando.setVisibility(View.GONE);
    		
    		LinearLayout contenedorEventos = (LinearLayout)rootView.findViewById(R.id.contenedorEventos);
    		contenedorEventos.removeAllViews();

    		TextView textoNo = (TextView)rootView.findViewById(R.id.textoNo);
    		textoNo.setTypeface(tfNormal);
    		textoNo.setText(getString(R.string.no_eventos));

    		TextView noValor = (TextView)rootView.findViewById(R.id.noValor);
    		noValor.setTypeface(fa);
    		noValor.setText(R.string.fa_eventos);

    		ScrollView scroll = (ScrollView)rootView.findViewById(R.id.scroll);
    		
    		if (eventos.size() == 0) {

    			rootView.findViewById(R.id.noInfo).setVisibility(View.VISIBLE);
    			scroll.setVisibility(View.GONE);

    		} else {

    			rootView.findViewById(R.id.noInfo).setVisibility(View.GONE);
    			scroll.setVisibility(View.VISIBLE);

    			for (int i = 0; i < eventos.size(); i++) {                           

    				Evento e = eventos.get(i);

    				
    				LinearLayout.LayoutParams cflp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				RelativeLayout contFila = new RelativeLayout(getActivity());
    				// Alternates row backgrounds: indices 0, 2, 4 use the even drawable, 1, 3, 5
    				// the odd one.
    				if (i % 2 == 0) {
    					contFila.setBackgroundResource(R.drawable.bg_fila_par);
    				} else {
    					contFila.setBackgroundResource(R.drawable.bg_fila_impar);
    				}

    				// Half of 15 dp on every side, e.g. 30 px / 2 = 15 px at density 2.0.
    				contFila.setPadding(dp15 / 2, dp15 / 2, dp15 / 2, dp15 / 2);

    				LinearLayout fila = new LinearLayout(getActivity());
    				fila.setOrientation(LinearLayout.HORIZONTAL);

    				int resDrawable = 0;
    				String accion = e.getAccion();

    				// Maps the action code to an icon; own goals and penalties reuse the goal
    				// icon, and inicio or fin in any case use the whistle.
    				if (accion.equals("yellow-card")) {

    					resDrawable = R.drawable.evento_yellow_card;

    				} else if (accion.equals("2nd-yellow-card")) {

    					resDrawable = R.drawable.evento_second_yellow_card;

    				} else if (accion.equals("red-card")) {

    					resDrawable = R.drawable.evento_red_card;

    				} else if (accion.equals("goal")){

    					resDrawable = R.drawable.evento_goal;

    				} else if (accion.equals("own-goal")){

    					resDrawable = R.drawable.evento_goal;

    				} else if (accion.equals("penalty-missed")) {

    					resDrawable = R.drawable.evento_penalty_missed;

    				} else if (accion.equals("penalty")) {

    					resDrawable = R.drawable.evento_goal;

    				} else if (accion.equals("substitution")) {

    					resDrawable = R.drawable.evento_substitution;

    				} else if (accion.equalsIgnoreCase("inicio") || accion.equalsIgnoreCase("fin")) {

    					resDrawable = R.drawable.evento_pito;

    				}

    				LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				ivlp.gravity = Gravity.CENTER_VERTICAL;
    				ImageView iv = new ImageView(getActivity());
    				// Icons are scaled to 32 dp squares.
    				Picasso.with(getActivity()).load(resDrawable).resize(dp32, dp32).into(iv);                           

    				// Minute followed by a prime mark, e.g. 45 becomes 45'.
    				String minuto = e.getMinuto() + "'";

    				LinearLayout.LayoutParams minlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				minlp.gravity = Gravity.CENTER_VERTICAL;
    				minlp.setMargins(dp15 / 2, 0, dp15 / 2, 0);
    				
    				TextView min = new TextView(getActivity());
    				min.setText(minuto);
    				min.setTypeface(tfNormal);
    				min.setTextColor(Color.parseColor("#ffffff"));

    				String descripcion = e.getObjeto();
    				
    				// The inicio and fin objects are replaced by the localized start and end texts
    				// in upper case.
    				if (descripcion.equalsIgnoreCase("inicio")) {
    					
    					descripcion = getString(R.string.inicio_partido).toUpperCase(Locale.US);
    					
    				} else if (descripcion.equalsIgnoreCase("fin")) {
    					
    					descripcion = getString(R.string.fin_partido).toUpperCase(Locale.US);
    					
    				}
    				
    				// Each | becomes a line break, so A|B shows on two lines.
    				descripcion = descripcion.replace("|", "\r\n");
    				
    				
    				LinearLayout.LayoutParams desclp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				desclp.gravity = Gravity.CENTER_VERTICAL;
    				desclp.setMargins(dp15 / 2, 0, dp15 / 2, 0);
    				TextView desc = new TextView(getActivity());
    				desc.setText(descripcion);
    				desc.setTypeface(tfNormal);
    				desc.setTextColor(Color.parseColor("#ffffff"));
    				
    				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
    				
    				// destino 0 lays out icon, minute and text from the left; 1 lays out text,
    				// minute and icon aligned right; any other value centers icon and text with no
    				// minute.
    				if (e.getDestino() == 0) {

    					desc.setGravity(Gravity.LEFT);
    					
    					fila.addView(iv, ivlp);
    					fila.addView(min, minlp);
    					fila.addView(desc, desclp);

    				} else if (e.getDestino() == 1){

    					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    					desc.setGravity(Gravity.RIGHT);

    					fila.addView(desc, desclp);
    					fila.addView(min, minlp);
    					fila.addView(iv, ivlp);

    				} else {

    					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

    					desc.setGravity(Gravity.CENTER);                                 

    					fila.addView(iv, ivlp);
    					fila.addView(desc, desclp);

    				}
    				
    				contFila.addView(fila, lp);
    				contenedorEventos.addView(contFila, cflp);

    			}

    		}

    	}
    }
    
    /**
     * Statistics tab: fetches the match statistics and draws, for each one, a title above a bar
     * split between the local and visitor values.
     */
    public static class EstadisticasFragment extends Fragment {

    	/**
    	 * Static and shared by every statistics fragment, like the events list; replaced on each
    	 * response.
    	 */
    	private static ArrayList<EstadisticaPartido> estadisticas = new ArrayList<EstadisticaPartido>();
    	private View rootView;

    	public static Fragment newInstance() {
    		return new EstadisticasFragment();
    	}

    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);                

    	}

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    		rootView = inflater.inflate(R.layout.activity_partido_estadisticas, container, false);            

    		loadJson(false);

    		return rootView;

    	}		

    	/**
    	 * Shows the spinner and queues the statistics request on the activity's queue; same
    	 * attachment requirement as the events tab.
    	 */
    	public void loadJson(boolean loadMain) {  
    		
    		if (rootView != null) {

    			ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);    			
    			cargando.setVisibility(View.VISIBLE);

    		}

    		
    		TimeZone tz = TimeZone.getDefault();
    		String gtm = tz.getDisplayName(false, TimeZone.SHORT);
    		
    		// Like the events request, with the statistics type and without the version parameter.
    		jsObjRequestEstadisticas = new JsonObjectRequest(Request.Method.GET, "http://api.partidos.example/auto/getJSonFutbol.php?app=APP_ID&zona=detalle&id_partido=" + id_partido + "&tipo=estadisticas&gtm=" + Uri.encode(gtm), null, new Response.Listener<JSONObject>() {
    			@Override
    			public void onResponse(JSONObject json) {
    				
    				if (isAdded()) {
    					
        				try {
        					
        					estadisticas = new ArrayList<EstadisticaPartido>();

        					JSONArray jsarr2 = json.getJSONArray("estadisticas");

        					for (int i = 0; i < jsarr2.length(); i++) {

        						JSONObject jsobj = jsarr2.getJSONObject(i);

        						String campo = jsobj.getString("campo");
        						String valor_local = jsobj.getString("valor_local");
        						String valor_visitante = jsobj.getString("valor_visitante");

        						EstadisticaPartido e = new EstadisticaPartido(campo, valor_local, valor_visitante);                                   

        						estadisticas.add(e);

        					}                            
        					// A parsing failure inside loadUI, for values that stay unparseable
        					// even without their last character, also lands in the catch below and
        					// shows the error toast.
        					loadUI();


        				} catch (Exception e) {

        					e.printStackTrace();

        					Log.e("sports_app", "JSON Error: " + e.toString());

        					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();

        				}

        			}

    			}
    		}, new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				Log.e("sports_app", "Load data error: " + error.toString());
    				
    				if (isAdded()) {

    					rootView.findViewById(R.id.cargando).setVisibility(View.GONE);

    					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();

    				}

    				
    			}
    		});

    		jsObjRequestEstadisticas.setTag(REQUEST_ESTADISTICAS);                
    		((PartidoActivity) getActivity()).mRequestQueue.add(jsObjRequestEstadisticas);                

    	}

    	/**
    	 * Clears and rebuilds every row; each row is a centered title above a line holding the
    	 * local value, the bar and the visitor value.
    	 */
    	public void loadUI() {      	    
    		ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
    		cargando.setVisibility(View.GONE);

    		LinearLayout contenedorEstadisticas = (LinearLayout)rootView.findViewById(R.id.contenedorEstadisticas);
    		contenedorEstadisticas.removeAllViews();

    		TextView textoNo = (TextView)rootView.findViewById(R.id.textoNo);
    		textoNo.setTypeface(tfNormal);
    		textoNo.setText(getString(R.string.no_estadisticas));

    		TextView noValor = (TextView)rootView.findViewById(R.id.noValor);
    		noValor.setTypeface(fa);
    		noValor.setText(R.string.fa_estadisticas2);

    		ScrollView scroll = (ScrollView)rootView.findViewById(R.id.scroll);

    		if (estadisticas.size() == 0) {

    			rootView.findViewById(R.id.noInfo).setVisibility(View.VISIBLE);
    			scroll.setVisibility(View.GONE);

    		} else {

    			rootView.findViewById(R.id.noInfo).setVisibility(View.GONE);
    			scroll.setVisibility(View.VISIBLE);                   

    			for (int i = 0; i < estadisticas.size(); i++) {                                       

    				EstadisticaPartido e = estadisticas.get(i);

    				RelativeLayout rlay = new RelativeLayout(getActivity());
    				if (i % 2 == 0) {
    					rlay.setBackgroundResource(R.drawable.bg_fila_par);
    				} else {
    					rlay.setBackgroundResource(R.drawable.bg_fila_impar);
    				}

    				TextView campo = new TextView(getActivity());
    				
    				RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				campo.setLayoutParams(tlp);
    				
    				campo.setTypeface(tfNormal);
    				campo.setTextColor(Color.parseColor("#ffffff"));
    				campo.setTextSize(14);
    				campo.setGravity(Gravity.CENTER);
    				campo.setPadding(5, 15, 5, 5);
    				// Generated ids let the value line sit BELOW the title and the bar sit between
    				// the two values.
    				campo.setId(Utils.generateViewId());

    				String campoLang = e.getCampo();
    				
    				// Known Spanish labels from the server map to localized strings; any other
    				// label is shown as received.
    				if (campoLang.equals("Córner")) {
    					
    					campoLang = getString(R.string.corners);
    					
    				} else if (campoLang.equals("Faltas")){
    					
    					campoLang = getString(R.string.faltas);
    					
    				} else if (campoLang.equals("Fueras de juego")){
    					
    					campoLang = getString(R.string.fueras_de_juego);
    					
    				} else if (campoLang.equals("Paradas del portero")){
    					
    					campoLang = getString(R.string.paradas_portero);
    					
    				} else if (campoLang.equals("Posesión")){
    					
    					campoLang = getString(R.string.posesion);
    					
    				} else if (campoLang.equals("Saques de banda")){
    					
    					campoLang = getString(R.string.saques_banda);
    					
    				} else if (campoLang.equals("Saques de falta")){
    					
    					campoLang = getString(R.string.saques_falta);
    					
    				} else if (campoLang.equals("Tiros a puerta")){
    					
    					campoLang = getString(R.string.tiros_puerta);
    					
    				} else if (campoLang.equals("Tiros fuera")){
    					
    					campoLang = getString(R.string.tiros_fuera);
    					
    				}
    				
    				campo.setText(campoLang);

    				RelativeLayout rlay2 = new RelativeLayout(getActivity());
    				RelativeLayout.LayoutParams rl2lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				rl2lp.addRule(RelativeLayout.BELOW, campo.getId());
    				rlay2.setLayoutParams(rl2lp);
    				
    				TextView tt1 = new TextView(getActivity());
    				RelativeLayout.LayoutParams lpt1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				lpt1.addRule(RelativeLayout.CENTER_VERTICAL);
    				tt1.setTypeface(tfNormal);
    				tt1.setTextColor(Color.parseColor("#ffffff"));
    				tt1.setTextSize(14);
    				tt1.setGravity(Gravity.CENTER);
    				tt1.setPadding(15, 0, 15, 15);
    				tt1.setId(Utils.generateViewId());
    				tt1.setText(e.getValor_local());

    				TextView tt3 = new TextView(getActivity());
    				RelativeLayout.LayoutParams lpt3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				lpt3.addRule(RelativeLayout.CENTER_VERTICAL);
    				lpt3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    				tt3.setTypeface(tfNormal);
    				tt3.setTextColor(Color.parseColor("#ffffff"));
    				tt3.setTextSize(14);
    				tt3.setGravity(Gravity.CENTER);
    				tt3.setPadding(15, 0, 15, 15);
    				tt3.setId(Utils.generateViewId());
    				tt3.setText(e.getValor_visitante());

    				LinearLayout l2 = new LinearLayout(getActivity());
    				l2.setOrientation(LinearLayout.HORIZONTAL);

    				RelativeLayout.LayoutParams lpt2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);    
    				// These two rules stretch the bar across the space between the two values.
    				lpt2.addRule(RelativeLayout.RIGHT_OF, tt1.getId());
    				lpt2.addRule(RelativeLayout.LEFT_OF, tt3.getId());
    				lpt2.addRule(RelativeLayout.CENTER_VERTICAL);
    				// Weights sum to 1, so the two segments split the width by porcentaje1 and
    				// porcentaje2.
    				l2.setWeightSum(1);
    				l2.setPadding(0, 0, 0, 15);
    				
    				// Worked example: values 7 and 3 give 7/10 = 0.7 and 0.3; 55% and 45% fail the
    				// first parse and give 0.55 and 0.45.
    				float porcentaje1 = 0;
    				float porcentaje2 = 0;
    				try {
    					
    					int vLocal = Integer.parseInt(e.getValor_local());
    					int vVisitante = Integer.parseInt(e.getValor_visitante());
    	    			porcentaje1 = (float)vLocal / (float)(vLocal+vVisitante);
    	    			porcentaje2 = (float)vVisitante / (float)(vLocal+vVisitante);
    					
					} catch (NumberFormatException e1) {					
						
						// values with a trailing unit sign (e.g. "55%"): drop the last character
						int vLocal = Integer.parseInt(e.getValor_local().substring(0, e.getValor_local().length()-1));
    					int vVisitante = Integer.parseInt(e.getValor_visitante().substring(0, e.getValor_visitante().length()-1));
    	    			porcentaje1 = (float)vLocal / (float)(vLocal+vVisitante);
    	    			porcentaje2 = (float)vVisitante / (float)(vLocal+vVisitante);
    					
					}
    				
    				// 0 against 0 gives 0/0: both bars then take half
    				if (Float.isNaN(porcentaje1)) {
    					porcentaje1 = 0.5f;
    					porcentaje2 = 0.5f;
    				}

    				

    				FrameLayout eq1 = new FrameLayout(getActivity());
    				// Zero width with a weight: the local segment takes porcentaje1 of the line,
    				// 10 px high, in the tab color, and the visitor segment takes the rest in
    				// grey.
    				LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(0, 10, porcentaje1);
    				eq1.setLayoutParams(ll1);                               
    				eq1.setBackgroundColor(getResources().getColor(R.color.bg_tabs));

    				FrameLayout eq2 = new FrameLayout(getActivity());
    				LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(0, 10, porcentaje2);
    				eq2.setLayoutParams(ll2);
    				eq2.setBackgroundColor(Color.parseColor("#aaaaaa"));

    				l2.addView(eq1);
    				l2.addView(eq2);
    				
    				rlay2.addView(tt1, lpt1);
    				rlay2.addView(l2, lpt2);
    				rlay2.addView(tt3, lpt3);
    				                                
    				rlay.addView(campo);
    				rlay.addView(rlay2);
    				
    				contenedorEstadisticas.addView(rlay);                                        

    			}

    		}

    	}
    }
    
    /**
     * Videos tab: fetches short clips for the match and shows them in a grid; tapping one opens
     * VideoActivity.
     */
    public static class VinesFragment extends Fragment {

    	private View rootView;
    	/**
    	 * Per-instance list, cleared and refilled on each response; the grid adapter is built on
    	 * this same list.
    	 */
    	private ArrayList<Vine> vines = new ArrayList<Vine>();                

    	public static Fragment newInstance() {
    		return new VinesFragment();
    	}

    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);                

    	}

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    		rootView = inflater.inflate(R.layout.activity_partido_vines, container, false);            
    		
    		loadJson();

    		return rootView;

    	}		

    	/**
    	 * Unlike the other tabs there is no null check here, so it must run after onCreateView has
    	 * inflated rootView.
    	 */
    	public void loadJson() {  
    				     		
    			rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

    			// The request names the competition by Utils.ID_COMPETICION and the match by
    			// id_partido.
    			jsObjRequestVines = new JsonObjectRequest(Request.Method.GET, "http://api.partidos.example/auto/getVines.php?action=get&liga=" + Utils.ID_COMPETICION + "&id_partido=" + id_partido, null, new Response.Listener<JSONObject>() {
    			@Override
    			public void onResponse(JSONObject json) {
    				
    				if (isAdded()) {
    					
        				rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        				
        				try {
        					
        					// Cleared in place, so an adapter already built from this list sees
        					// the same object.
        					vines.clear();
        					
        					JSONArray jsa = json.getJSONArray("vines");
        					
        					for (int i = 0; i < jsa.length(); i++) {
        						
        						JSONObject js = jsa.getJSONObject(i);
        						int id = js.getInt("id");
        						String description = js.getString("description");        						 
        						String video_url = js.getString("video_url");
        						String thumbnail = js.getString("thumbnail");
        						Vine v = new Vine(id, description, video_url, thumbnail);
        						vines.add(v);
        						
        					}
        					
        					// Shown only after every entry has been read.
        					loadUI();
        					
        				} catch (Exception e) {

        					// On a parse failure the clips read before the error are still shown,
        					// together with the toast.
        					loadUI();

        					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();

        				}
        				
        			}
        				
    			}
    		}, new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				Log.e("sports_app", "Load data error: " + error.toString());
    				
    				if (isAdded()) {

    					rootView.findViewById(R.id.progress).setVisibility(View.GONE);

    					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();

    				}

    				
    			}
    		});

    		jsObjRequestVines.setTag(REQUEST_VINES);                
    		((PartidoActivity) getActivity()).mRequestQueue.add(jsObjRequestVines);                

    	}

    	public void loadUI() {      	    
    		
    		RelativeLayout noInfo = (RelativeLayout)rootView.findViewById(R.id.noInfo);
    		GridView grid = (GridView)rootView.findViewById(R.id.grid);
        	
        	// With no clips the empty view replaces the grid.
        	if (vines.size() == 0) {
        		
        		grid.setVisibility(View.GONE);
        		noInfo.setVisibility(View.VISIBLE);
        		
        	} else {
        		
        		grid.setVisibility(View.VISIBLE);
        		noInfo.setVisibility(View.GONE);
        		
        		// A new adapter on each load, built on the vines list with the grid_vine item
        		// layout.
        		VineAdapter adapter = new VineAdapter(getActivity(), R.layout.grid_vine, vines);
        		grid.setAdapter(adapter);
        		
        		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					
    					Intent intent = new Intent(getActivity(), VideoActivity.class);
    					// The grid position is the list index, so the tapped clip is passed to the
    					// video screen.
    					intent.putExtra("vine", vines.get(position));
    					startActivity(intent);
    					
    				}
    			});
        		
        	}
    		
    	}
    }
    
    /**
     * Builds one fragment per tab from its title: the events title gives EventosFragment, the
     * statistics title EstadisticasFragment, any other title VinesFragment. Without statistics
     * CONTENT has two entries, and position 1 falls through to VinesFragment.
     */
    private static class TabFragmentAdapter extends FragmentPagerAdapter {

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment f;
			
			if (CONTENT.get(position).equals(activity.getString(R.string.eventos))){
				
				f = EventosFragment.newInstance();
				
			} else if (CONTENT.get(position).equals(activity.getString(R.string.estadisticas))){
				
				f = EstadisticasFragment.newInstance();
				
			} else {
				
				f = VinesFragment.newInstance();
				
			}
			
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT.get(position);
		}

		@Override
		public int getCount() {
			// The count follows CONTENT, which loadUI fills before the adapter is created.
			return CONTENT.size();
		}

	}
    
    /**
     * Returns the stored registration id, or an empty string, which the callers treat as not
     * registered.
     */
    private String getRegistrationId(Context context) {

        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("sports_app", "Registration not found.");
            return "";
        }       
        return registrationId;
    }
    
    /**
     * Private preference file named after the package plus .regid.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(context.getPackageName() + ".regid",
                Context.MODE_PRIVATE);
    }
    
    /**
     * Cancels pending events and statistics requests when the screen stops; the match and vines
     * requests are cancelled only in onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(REQUEST_ESTADISTICAS);	        
        }
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(REQUEST_EVENTOS);	        
        }
        
        // Paired with activityStart in onStart for screen tracking.
        EasyTracker.getInstance(this).activityStop(this);


    }
    
    @Override
    protected void onStart() {
      super.onStart();
      EasyTracker.getInstance(this).activityStart(this);
    }
    
    /**
     * Cancels the remaining tagged requests, then stops the queue's dispatchers, so nothing more
     * queued on it is processed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(REQUEST);
            mRequestQueue.cancelAll(REQUEST_VINES);
            mRequestQueue.stop();
        }
    }
	
}
