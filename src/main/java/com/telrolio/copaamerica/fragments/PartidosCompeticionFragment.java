/*
 * Shows a competition's match schedule as one swipeable tab per round. On creation the fragment
 * loads fonts, pixel sizes and a Volley queue, then reads the image base URL from the app config
 * and requests the competition summary. The answer fills the static round-label list and the
 * current round, and only then are the tab strip and pager built and added to the layout. Each
 * page is an InsideFragment that requests its own round's matches through this fragment's queue,
 * groups them by day and lays out a header plus match rows for each day. Static fields
 * (competition id, round labels, typefaces, sizes) are shared with the nested classes, and
 * onDestroy cancels both request tags before stopping the queue.
 */
package com.telrolio.copaamerica.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.helpers.CustomTypefaceSpan;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.helpers.Views;
import com.telrolio.copaamerica.model.Config;
import com.telrolio.copaamerica.model.Partido;
import com.telrolio.copaamerica.views.PartidoActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartidosCompeticionFragment extends Fragment {

	// Layout Views
	private PagerSlidingTabStrip indicator;
	/**
	 * Pager and adapter are created in initTabs, which runs only after the summary answer has been
	 * parsed, so both stay null until then.
	 */
	private ViewPager pager;
	private TabFragmentAdapter adapter;
	
	/**
	 * One-based number of the round to open first; initTabs turns it into a page index, so a value
	 * of 3 selects the third tab.
	 */
	private static int jornadaActual;
	private static int competicion;
	/**
	 * Static so the static adapter can read it: its size is the page count and entry i is the
	 * title of page i, which shows round i + 1.
	 */
	private static ArrayList<String> jornadas = new ArrayList<String>();
	
	private View rootView;
	
	/**
	 * Static so the nested static page class can use them; the day headers use tfExtraBold and
	 * tfThin, and the match rows use tfThin and tfBold.
	 */
	private static Typeface tfNormal;
	private static Typeface tfBold;
	private static Typeface tfExtraBold;
	private static Typeface tfThin;
	private static Typeface fa;
	private static Typeface tfNumeros;
	/**
	 * Base URL for images, read from the app config and passed to every match row.
	 */
	private static String url_imagenes;
	
	/**
	 * Pixel sizes for the current screen density: dp15 pads the day headers and dp48 is the tab
	 * strip height.
	 */
	private static int dp15;
	@SuppressWarnings("unused")
	private static int dp10;
	private static int dp48;
	
	/**
	 * Created in initUtils and also used by every page fragment, so it must exist before any page
	 * loads.
	 */
	private RequestQueue mRequestQueue;
	private static JsonObjectRequest jsObjRequestData;
	/**
	 * The tags let onDestroy cancel the summary request and any page requests still pending in the
	 * shared queue.
	 */
	private static final String REQUEST_DATA = "req_competicion";
	private static JsonObjectRequest jsObjRequestJornada;
	private static final String REQUEST_JORNADA = "req_jornada";
	
	/**
	 * The id goes into the arguments bundle, so it is still available when the framework recreates
	 * the fragment.
	 */
	public static Fragment newInstance(int idCompeticion) {
        PartidosCompeticionFragment f = new PartidosCompeticionFragment();
        Bundle args = new Bundle();
        args.putInt("competicion", idCompeticion);
        f.setArguments(args);
        return f;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the queue, fonts and sizes are ready when loadData sends
        // the first request.
        initUtils();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Setup layout
        rootView = inflater.inflate(R.layout.activity_competicion_jornada, container, false);
        
        // If reading the config throws IOException, the empty catch leaves both the image URL and
        // the competition unset, sends no request and returns a view without tabs.
        try {
			Config config = Utils.getConfig(getActivity());
			url_imagenes = config.getUrl_imagenes();
			
			// Stored statically because each page's request URL also reads it.
			competicion = getArguments().getInt("competicion");
			loadData(competicion);
        }
		catch(IOException ex) {}
   
        return rootView;
    }
	
	/**
	 * Inicializa atributos de uso general
	 */
	private void initUtils() {
		// Tipografías
        tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-rounded-medium.ttf");
        tfBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-rounded-bold.ttf");
        tfExtraBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-rounded-bold.ttf");
        tfThin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-rounded-light.ttf");
        fa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Linearicons.ttf");
        tfNumeros = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham-rounded-medium.ttf");
        
        // Conversion de los dp en px
		Resources r = getResources();
		// applyDimension returns a float and the cast truncates it; at density 1.5, for example,
		// 15 dp gives 22.5, which becomes 22 px.
		dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.getDisplayMetrics());
		dp15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
		dp48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, r.getDisplayMetrics());
		
		// Cola de peticiones del fragmento y de sus páginas; se detiene en onDestroy
		mRequestQueue = Volley.newRequestQueue(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled first so that their listeners do not run after the
		// fragment is gone; stop then ends the queue's threads.
		mRequestQueue.cancelAll(REQUEST_DATA);
		mRequestQueue.cancelAll(REQUEST_JORNADA);
		mRequestQueue.stop();
	}
	
	/**
	 * Carga los datos necesarios y prepara la interfaz
	 * @param competicion identificador de la competición
	 */
	private void loadData(int competicion) {
		// Short name of the default zone without daylight saving, such as an abbreviation or a GMT
		// offset; it is URL-encoded because a '+' would otherwise be read as a space in the query.
		TimeZone tz = TimeZone.getDefault();
		String gtm = tz.getDisplayName(false, TimeZone.SHORT);
		// Two-letter language code of the default locale, for example "es".
		String lang = Locale.getDefault().getLanguage();
		
		// The spinner is shown before the request; both the success path (in its finally block)
		// and the error path hide it again.
		rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		jsObjRequestData = new JsonObjectRequest(Request.Method.GET, "http://www.sportsfeed.example/auto/getJSonFutbol.php?app=YOUR_APP_ID&zona=competicion&liga=" + competicion + "&gtm=" + Uri.encode(gtm) + "&lang=" + lang, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// getInt throws if the key is missing, so the catch only logs the error,
					// initTabs is never called and no tabs appear.
					jornadaActual = json.getInt("jornada_actual");
					// A new list is built for each answer; its order, taken from the "jornadas"
					// array, becomes the tab order.
					jornadas = new ArrayList<String>();
					JSONArray jsonArray = json.getJSONArray("jornadas");
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.getJSONObject(i);
						String j = js.getString("jornada_txt");
						jornadas.add(j);
					}
					
					// Must run after the list is filled, because the adapter takes its page count
					// and titles from it.
					initTabs();
				}
				catch(Exception ex) {
					Log.e("demoapp_ca", "Load data error: " + ex.toString());
				}
				finally {
					// Runs even when parsing fails, so the spinner never stays visible.
					rootView.findViewById(R.id.progress).setVisibility(View.GONE);
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					Log.e("demoapp_ca", "Load data error: " + error.toString());
					// getString throws once the fragment is detached; the empty catch absorbs that
					// case along with any other failure here.
					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
					rootView.findViewById(R.id.progress).setVisibility(View.GONE);
				}
				catch(Exception ex) {}
			}
		});
		// The tag lets onDestroy cancel this request.
		jsObjRequestData.setTag(REQUEST_DATA);
		mRequestQueue.add(jsObjRequestData);
	}
	
	private void initTabs() {
		// The pager is built in code and given a generated id, which the fragment manager needs to
		// attach page fragments to it.
		pager = new ViewPager(getActivity());
		pager.setId(Utils.generateViewId());
		// Using the child fragment manager makes each page a child of this fragment, which is why
		// getParentFragment in a page returns it.
		adapter = new TabFragmentAdapter(getChildFragmentManager(), getActivity());
		
		pager.setAdapter(adapter);
		// Keeps two pages on each side alive, so up to five page fragments, each with its own
		// request, can exist at once.
		pager.setOffscreenPageLimit(2);
		// Called after setAdapter so the index is valid; jornadaActual 1 selects page 0.
		pager.setCurrentItem(jornadaActual - 1);
		
		indicator = new PagerSlidingTabStrip(getActivity());
		indicator.setId(Utils.generateViewId());
		indicator.setIndicatorColor(getResources().getColor(R.color.bg_tabs_footer));
		indicator.setIndicatorHeight(5);
		indicator.setBackgroundResource(R.drawable.bandera);
		indicator.setTextColor(getResources().getColor(R.color.texto_primario));
		// Binding to the pager last lets the strip read the titles and count from the adapter that
		// is already set.
		indicator.setViewPager(pager);
		
		RelativeLayout contenedor = (RelativeLayout)rootView.findViewById(R.id.main);
		RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the pager under the strip using the strip's generated id, which is why the strip
		// needs an id before the views are added.
		pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());
		// The strip spans the full width and is dp48 pixels high.
		LinearLayout.LayoutParams indlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp48);
		
		contenedor.addView(indicator, indlp);
		contenedor.addView(pager, pagerlp);
	}
	
    /**
     * Builds one page per entry of the static round list; positions are zero-based, while round
     * numbers start at 1.
     */
    private static class TabFragmentAdapter extends FragmentStatePagerAdapter {
    	private Context context;
    	
        public TabFragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }
        
        @Override
        public Fragment getItem(int position) {
        	// Position 0 becomes round 1, matching the title read from jornadas at the same
        	// position.
        	return InsideFragment.newInstance(position + 1);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
        	// The light typeface is loaded from assets on every title request and applied to the
        	// whole round label through a CustomTypefaceSpan.
        	Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/gotham-rounded-light.ttf");
        	SpannableString s = new SpannableString(jornadas.get(position));
        	s.setSpan (new CustomTypefaceSpan(context, "", tf, 16), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	return s;
        }

        @Override
        public int getCount() {
            // Zero until the summary answer fills the list, but the adapter is only created after
            // that.
            return jornadas.size();
        }
    }
    
    /**
     * One page of the pager: it loads one round's matches and lays them out grouped by day, and
     * the user can pull down to reload.
     */
    public static class InsideFragment extends Fragment {
    	
    	/**
    	 * Round number, read from the arguments in onCreateView and also saved to and restored
    	 * from the instance state.
    	 */
    	private int jornada;
    	private View rootView;
    	private SwipeRefreshLayout swipe;
    	
    	/**
    	 * Keys are each day's start in milliseconds and values are that day's matches;
    	 * LongSparseArray keeps keys sorted, so days are laid out in ascending order.
    	 */
    	private LongSparseArray<ArrayList<Partido>> partidos = new LongSparseArray<ArrayList<Partido>>();
    	
    	public static Fragment newInstance(int jornada) {
    		InsideFragment fragment = new InsideFragment();
            Bundle args = new Bundle();
            args.putInt("jornada", jornada);
            fragment.setArguments(args);
            return fragment;
        }
    	
    	@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A restored value is replaced in onCreateView anyway, because that method reads the
            // arguments again.
            if(savedInstanceState != null)
        		jornada = savedInstanceState.getInt("jornada");
        }
    	
    	@Override
    	public void onSaveInstanceState(Bundle outState) {
    		super.onSaveInstanceState(outState);
    		outState.putInt("jornada", jornada);
    	}
    	
    	@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    		rootView = inflater.inflate(R.layout.fragment_jornada_content, container, false);
    		// The view is only wired up and loaded while the fragment is attached to an activity.
    		if(isAdded()) {
    			jornada = getArguments().getInt("jornada");
    			
    			swipe = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
    			// Pull-to-refresh reloads the same round, and the finally block of the response
    			// ends the refresh animation.
    			swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData(jornada);
					}
				});
    			
    			loadData(jornada);
    		}
    		
    		return rootView;
    	}
    	
    	private void loadData(int jornada) {
    		LinearLayout contenedor = (LinearLayout)rootView.findViewById(R.id.contenedor);
    		// Existing rows are removed before the request is sent, so the page is empty while it
    		// loads.
    		contenedor.removeAllViews();
    		
    		TimeZone tz = TimeZone.getDefault();
    		String gtm = tz.getDisplayName(false, TimeZone.SHORT);
    		
    		// The URL combines the outer static competition id, this page's round and the encoded
    		// zone name; unlike the summary request, it does not send a language.
    		jsObjRequestJornada = new JsonObjectRequest(Request.Method.GET, "http://www.sportsfeed.example/auto/getJSonFutbol.php?app=YOUR_APP_ID&zona=competicion&liga=" + competicion + "&jornada=" + jornada + "&gtm=" + Uri.encode(gtm), null, new Response.Listener<JSONObject>() {
    			@Override
    			public void onResponse(JSONObject json) {
    				// The answer can arrive after the page is detached; the isAdded check skips
    				// all view work in that case.
    				if(isAdded()) {
    					try {
    						// A new map for each answer, so a refresh does not add the same
    						// matches a second time.
    						partidos = new LongSparseArray<ArrayList<Partido>>();
							JSONArray jsonArray = json.getJSONArray("partidos");
							
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject js = jsonArray.getJSONObject(i);
								
								int id_partido = js.getInt("id_partido");
								String bandera_local = js.getString("escudo_local");
								String bandera_visitante = js.getString("escudo_visitante");
								String local = js.getString("local");
								String visitante = js.getString("visitante");
								String resultado = js.getString("resultado");
								String fecha = js.getString("fecha");
								String hora = js.getString("hora");
								String estado = js.getString("estado");
								
								Partido p = new Partido(id_partido, 0, local, visitante, resultado, fecha, hora, estado, bandera_local, bandera_visitante);
								// The "canales" key is optional; when it is missing the match gets
								// an empty string.
								String canalesTV = "";
								try {
									canalesTV = js.getString("canales");
								}
								catch(JSONException jsex) {}
								p.setCanalesTV(canalesTV);

								// La fecha llega con formato yyyy-MM-dd
								Date parsed = new Date();	//now
								Long l = parsed.getTime();
								try {
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
									// Parses to local midnight in the default zone, so
									// "2015-06-14", for example, gives the same key for every
									// match on that day.
									parsed = format.parse(fecha);
									l = parsed.getTime();
								}
								catch(Exception ex) {}
								
								// Matches with the same key share one list; append falls back to a
								// sorted insert when the key is not larger than the last one, so
								// dates that arrive out of order still end up sorted.
								ArrayList<Partido> alPartidos = partidos.get(l);
								if(alPartidos == null)
									alPartidos = new ArrayList<Partido>();
								
								alPartidos.add(p);
								partidos.append(l, alPartidos);
								
								// Runs after every match and rebuilds the whole container each
								// time; the pass after the last match shows the complete round.
								loadUIJornada();
							}
						}
						catch(JSONException e) {
							e.printStackTrace();
							Log.e("demoapp_ca", "JSON Error: " + e.toString());
							Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
						}
						catch(Exception ex) {
							ex.printStackTrace();
							Log.e("demoapp_ca", "JSON Error: " + ex.toString());
						}
    					finally {
							// Runs on every outcome, so both the loading view and the refresh
							// animation always end.
							rootView.findViewById(R.id.loading).setVisibility(View.GONE);
							swipe.setRefreshing(false);
    					}
    				}
    			}
    		}, 
    		new Response.ErrorListener() {
    			@Override
    			public void onErrorResponse(VolleyError error) {
    				if(isAdded()) {
    					try {
	    					Log.e("demoapp_ca", "Load data error: " + error.toString());
	    					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
	    					rootView.findViewById(R.id.loading).setVisibility(View.GONE);
	    					swipe.setRefreshing(false);
    					}
    					catch(Exception ex) {}
    				}
    			}
    		});
    		// The tag lets the parent's onDestroy cancel this request along with the summary
    		// request.
    		jsObjRequestJornada.setTag(REQUEST_JORNADA);
    		
    		// The page sends through the queue of the fragment that holds it.
        	((PartidosCompeticionFragment) getParentFragment()).mRequestQueue.add(jsObjRequestJornada);
    	}
    	
    	private void loadUIJornada() {
    		// The container is cleared so each rebuild starts empty.
    		LinearLayout contenedor = (LinearLayout)rootView.findViewById(R.id.contenedor);
        	contenedor.removeAllViews();
        	
    		// Iterates in ascending key order, so the earliest day comes first.
    		for(int i = 0; i < partidos.size(); i++) {
    			final ArrayList<Partido> parts = partidos.valueAt(i);
    			Long l = partidos.keyAt(i);
    			
    			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			
    			LinearLayout ll = new LinearLayout(getActivity());
    			ll.setOrientation(LinearLayout.VERTICAL);
    			
    			// The key goes back to a Date, which is then used for both the header title and
    			// the description.
    			Date d = new Date(l);
    			// The default description holds the weekday and the date, for example "Saturday,
    			// 14 June" in an English locale.
    			SimpleDateFormat outFormatDesc = new SimpleDateFormat("EEEE', 'd' 'MMMM", Locale.getDefault());
    			SimpleDateFormat outFormatTit;
    			String strDia;
    			
    			// Compares local calendar dates with Joda in the default zone, giving "today",
    			// "tomorrow" or "yesterday" as the title; any other day gets its capitalized
    			// weekday as the title and a description without the weekday.
    			if(new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate())) {
    				strDia = getString(R.string.hoy);
    			}
    			else if(new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate().plusDays(1))) {
    				strDia = getString(R.string.manyana);
    			}
    			else if(new DateTime(d).toLocalDate().equals(new DateTime().toLocalDate().minusDays(1))) {
    				strDia = getString(R.string.ayer);
    			}
    			else {
    				outFormatTit = new SimpleDateFormat("EEEE", Locale.getDefault());
    				strDia = Utils.capitalize(outFormatTit.format(d));
    				outFormatDesc = new SimpleDateFormat("d' 'MMMM", Locale.getDefault());
    			}
    			
    			String strDesc = outFormatDesc.format(d);
    			
    			// The header is built with the extra-bold and thin typefaces and tagged with its
    			// day key.
    			RelativeLayout contTit = Views.generarCabeceraDia(getActivity(), tfExtraBold, tfThin, strDia, strDesc);
    			contTit.setTag(l);
    			contTit.setBackgroundResource(R.drawable.cabecera);
    			contTit.setPadding(dp15, dp15, dp15, dp15);
    			ll.addView(contTit);
    			
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			LinearLayout llPartidos = new LinearLayout(getActivity());
    			llPartidos.setLayoutParams(lp);
    			llPartidos.setOrientation(LinearLayout.VERTICAL);
    			
    			for(int j = 0; j < parts.size(); j++) {
    				final Partido p = parts.get(j);
    				// The row index j is passed along with the match, the image base URL and the
    				// thin and bold typefaces.
    				RelativeLayout fila = Views.generarFilaPartido(getActivity(), tfThin, tfBold, p, url_imagenes, j);
    				// Tapping a row opens PartidoActivity with the match id as an extra.
    				fila.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), PartidoActivity.class);
							intent.putExtra("id_partido", p.getId_partido());
							startActivity(intent);
						}
					});
    				
    				llPartidos.addView(fila);
    			}
    			
    			ll.addView(llPartidos);
    			// Each day block (header plus rows) is added to the container at full width.
    			contenedor.addView(ll, lllp);
    		}
    	}
    }

}
