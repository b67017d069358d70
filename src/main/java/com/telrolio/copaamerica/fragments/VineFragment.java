/*
 * Shows a grid of short videos for the configured competition and opens one in a video screen when
 * it is tapped. The fragment creates its own Volley queue in onCreate and requests the list in
 * onCreateView and again on each pull-to-refresh. The answer fills the static vines list, and
 * loadUI then shows either the grid or a no-info panel. onDestroy cancels any pending request and
 * stops the queue.
 */
package com.telrolio.copaamerica.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.adapters.VineAdapter;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.Vine;
import com.telrolio.copaamerica.views.VideoActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VineFragment extends Fragment {
	
	/**
	 * This fragment's own views.
	 */
	private View rootView;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Static, so it is shared by every instance; it is cleared at the start of each parse, and the
	 * click listener reads items from it by position.
	 */
	private static ArrayList<Vine> vines = new ArrayList<Vine>();
	
	/**
	 * Created in onCreate, so it exists before onCreateView sends the first request.
	 */
	private RequestQueue mRequestQueue;
	private static JsonObjectRequest jsObjRequestData;
	/**
	 * The tag lets onDestroy cancel this request.
	 */
	private static final String REQUEST_DATA = "req_competicion";
	
	public static Fragment newInstance() {
        return new VineFragment();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A queue of its own, separate from any other fragment's.
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Answers still pending are dropped and the queue's threads end with the fragment.
		mRequestQueue.cancelAll(REQUEST_DATA);
		mRequestQueue.stop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vines, container, false);
		// The view is only wired up and loaded while the fragment is attached.
		if(isAdded()) {
			swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadData();
				}
			});
			
			loadData();
		}
		
		return rootView;
	}

	private void loadData() {
		// The loading view is shown on every load, including refreshes.
		rootView.findViewById(R.id.cargando).setVisibility(View.VISIBLE);
		jsObjRequestData = new JsonObjectRequest(Request.Method.GET, "http://www.sportsfeed.example/auto/getVines.php?action=get&liga=" + Utils.ID_COMPETICION, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				if(isAdded()) {
					try {
						// A parse error shows what was read so far (the no-info panel if nothing)
						// and reports the failure.
						rootView.findViewById(R.id.cargando).setVisibility(View.GONE);
						// Both the loading view and the refresh animation stop before parsing, so
						// they end whatever the outcome.
						swipeRefreshLayout.setRefreshing(false);
						vines.clear();
						JSONArray jsa = json.getJSONArray("vines");
						
						for(int i = 0; i < jsa.length(); i++) {
							JSONObject js = jsa.getJSONObject(i);
							
							int id = js.getInt("id");
							String description = js.getString("description");
							String video_url = js.getString("video_url");
							String thumbnail = js.getString("thumbnail");
							
							Vine v = new Vine(id, description, video_url, thumbnail);
							vines.add(v);
						}
						
						// Builds the grid from the full list, or shows the no-info panel when the
						// array is empty.
						loadUI();
					}
					catch(Exception ex) {
						// Shows whatever was parsed before the failure, then the error toast.
						loadUI();
						Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list and the grid are left as they were, and only the
				// spinners stop.
				if(isAdded()) {
					rootView.findViewById(R.id.cargando).setVisibility(View.GONE);
					swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		jsObjRequestData.setTag(REQUEST_DATA);
		mRequestQueue.add(jsObjRequestData);
	}
	
	private void loadUI() {
		RelativeLayout noInfo = (RelativeLayout)rootView.findViewById(R.id.noInfo);
		final GridView grid = (GridView)rootView.findViewById(R.id.grid);
		
		// An empty list hides the grid and shows the no-info panel.
		if(vines.size() == 0) {
			grid.setVisibility(View.GONE);
			noInfo.setVisibility(View.VISIBLE);
		}
		else {
			grid.setVisibility(View.VISIBLE);
			noInfo.setVisibility(View.GONE);
			
			// A new adapter is created on each load, over the same shared list.
			VineAdapter adapter = new VineAdapter(getActivity(), R.layout.grid_vine, vines);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), VideoActivity.class);
					// The Vine object itself is passed as an extra, which putExtra only accepts
					// because Vine is Parcelable or Serializable.
					intent.putExtra("vine", vines.get(position));
					startActivity(intent);
				}
			});
		}
	}

}
