package com.telrolio.copaamerica.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.adapters.NoticiaAdapter;
import com.telrolio.copaamerica.helpers.EndlessScrollListener;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Config;
import com.telrolio.copaamerica.model.Entrada;
import com.telrolio.copaamerica.views.ContentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedFragment extends Fragment {
	/**
	 * Last page number requested; init resets it to 1 and the scroll listener raises it, so page 3
	 * is fetched only after pages 1 and 2 were asked for.
	 */
	private static int currentPage = 1;
	private View rootView;    

	private SwipeRefreshLayout swipe;
	private GridView grid;
	/**
	 * Items from the most recent fetch only; readFeed replaces it with a new list on every call,
	 * and loadFeed hands it to the adapter.
	 */
	private static ArrayList<Entrada> entradas = new ArrayList<>();
	/**
	 * Every item read since the last reload, in the order they were added to the grid, so a
	 * clicked grid position indexes straight into it.
	 */
	private static ArrayList<Entrada> todos = new ArrayList<>();
	private NoticiaAdapter gridAdapter;
	private static Config config;

	/**
	 * Gates loading further pages; cleared when a page's stream can't be opened and set again on
	 * each reload.
	 */
	private boolean readMore = true;
	private int currentViewItem = 0;

	public static Fragment newInstance(){
		return new FeedFragment();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isAdded()){
			currentViewItem = grid.getFirstVisiblePosition();
        	grid.setNumColumns(getResources().getInteger(R.integer.grid_columns));
        	Handler h = new Handler();
        	h.postDelayed(new Runnable() {
				public void run() {
					if(isAdded()){
						grid.setSelection(currentViewItem);
					}
				}
			}, 200);
        }
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_feed, container, false);
		if(isAdded()){
			// If reading the config or init throws, the exception is swallowed and the inflated
			// layout is returned with no data loading.
			try {
				config = Utils.getConfig(getActivity());
				init();
			} catch (Exception e) {
			}
		}
		return rootView;
	}

	/**
	 * Also serves as the pull-to-refresh handler, so a refresh re-finds the views, resets the page
	 * counter to 1 and reloads from scratch.
	 */
	private void init(){
		currentPage = 1;

		grid = (GridView) rootView.findViewById(R.id.grid);
		swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
   			@Override
   			public void onRefresh() {
   				init();
   			}
   		});
		
		loadData();
	}
	
	private void loadData(){
		// The grid stays hidden until the first page arrives; onPostExecute makes it visible
		// again.
		rootView.findViewById(R.id.grid).setVisibility(View.GONE);
		new readFeedAsync(true, 1).execute();
	}
	
	/**
	 * Fetches one page off the main thread; reload true means the page replaces the grid contents,
	 * false means it is appended.
	 */
	private class readFeedAsync extends AsyncTask<Void, Void, Void> {
		private boolean reload = false;
		private int page;
		public readFeedAsync(boolean reload, int page) {
			this.reload = reload;
			this.page = page;
		}
		
        @Override
        protected void onPreExecute() {
        	if(isAdded()){
        		rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        	}
        }
		
		@Override
		protected Void doInBackground(Void... params) {
			if(isAdded()){
				readFeed(reload,page);
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(final Void result) {
			if(isAdded()){
				swipe.setRefreshing(false);
				rootView.findViewById(R.id.loading).setVisibility(View.GONE);
		  		grid.setVisibility(View.VISIBLE);
				loadFeed(reload);
			}
    	    super.onPostExecute(result);
	    }
	}

	/**
	 * With reload, a new adapter is built over the freshly read page and readMore is re-enabled;
	 * otherwise the page's items are appended to the existing adapter, one at a time below
	 * HONEYCOMB. Listeners are reattached in both paths.
	 */
	private void loadFeed(boolean reload){
		if(reload){
			readMore = true;
			gridAdapter = new NoticiaAdapter(getActivity(), R.layout.grid_noticia, entradas);
			grid.setAdapter(gridAdapter);
			listeners();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				gridAdapter.addAll(entradas);
		    } else {
		        for (int i = 0; i < entradas.size(); i++) {
		        	gridAdapter.add(entradas.get(i));
		        }
		    }
			gridAdapter.notifyDataSetChanged();
			listeners();
		}
	}
	
	private void listeners(){		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int pos, long id) {
				if(todos != null && todos.size() > 0){
					Entrada e = todos.get(pos);
					Intent intent = new Intent(getActivity(), ContentActivity.class);
					intent.putExtra("entrada", e);
					startActivity(intent);
				}
			}	
	    });
		grid.setOnScrollListener(new EndlessScrollListener(0, 1){
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Uses the shared currentPage counter rather than the page argument, so after a
				// reload resets it to 1 the next request is page 2.
				if(readMore){
					currentPage++;
					new readFeedAsync(false, currentPage).execute();
				}
			}			
		});
	}
	
	private ArrayList<Entrada> readFeed(boolean reload,int pagina){
		InputStream in_s = null;
		try {
			entradas = new ArrayList<>();
			if(reload){
				todos = new ArrayList<>();
			}
			
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();			
			// With namespaces off, getName returns the raw tag including its prefix, which is why
			// content:encoded is matched as a literal name.
			pullParserFactory.setNamespaceAware(false);
			XmlPullParser parser = pullParserFactory.newPullParser();
			
			in_s = getInputStream(new URL(config.getUrl_noticias() + pagina));
			if(in_s != null){
				parser.setInput(in_s, "UTF-8");
			} else {
				// A null stream means the page couldn't be opened; this stops further
				// endless-scroll loads until the next reload.
				readMore = false;
			} 

			boolean insideItem = false;

			// Field values are cleared at the start of each item, so an item missing a tag gets
			// an empty value.
			int eventType = parser.getEventType();
			String titulo = "";
			String descripcion = "";
			String link = "";
			String content = "";
			String date = "";
			String image = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("item")) {
						insideItem = true;
						titulo = descripcion = link = content = date = image = "";
					} else if (parser.getName().equalsIgnoreCase("title")) {
						// Title and the other field tags outside an item are ignored, so they
						// never overwrite item values.
						if (insideItem)
							titulo = parser.nextText(); 
					} else if (parser.getName().equalsIgnoreCase("link")) {
						if (insideItem) link = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("description")) {
						if (insideItem) descripcion = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("content:encoded")) {
						if (insideItem) content = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("image")) {
						if (insideItem) image = parser.nextText();
					} else if (parser.getName().equalsIgnoreCase("pubDate")) {
						if(insideItem){
							date = parser.nextText();
						}
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
					insideItem = false;
					entradas.add(new Entrada(titulo, descripcion, link, content, date, image));
					todos.add(new Entrada(titulo, descripcion, link, content, date, image));
				}
				eventType = parser.next();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e("telrolio_ca",e.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e("telrolio_ca",e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("telrolio_ca",e.toString());
		} finally {
			// Errors while closing are ignored so they don't replace the parsed result.
			if (in_s != null) {
				try {
					in_s.close();
				} catch (IOException e) {}
			}
		}
        return entradas;
	}

	/**
	 * Returns null instead of throwing when the connection or stream can't be opened; readFeed
	 * treats null as the end of the feed.
	 */
	private InputStream getInputStream(URL url) {
		InputStream in_s = null;
		try {
			in_s = url.openConnection().getInputStream();
		} catch (IOException e1) {
		}		
		return in_s;
	}
}
