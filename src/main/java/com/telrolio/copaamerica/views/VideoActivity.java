/*
 * Shows one Vine: its description text and its video, played from the id_video value parsed as a
 * URI. The Vine comes from the serialized "vine" extra or, if that is absent, is fetched over this
 * screen's Volley queue using a positive "id" extra. With neither extra, nothing is loaded. loadUI
 * binds the views, starts playback once the video is prepared, and lets taps toggle pause through
 * the loaded and playing flags. The Up button acts as Back, and onDestroy cancels the tagged
 * request and stops the queue.
 */
package com.telrolio.copaamerica.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.helpers.CustomTypefaceSpan2;
import com.telrolio.copaamerica.model.Vine;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;

public class VideoActivity extends ActionBarActivity {
	
	private Context context;
	private Vine vine;
	/**
	 * Becomes true only in onPrepared; taps before that are ignored.
	 */
	private boolean loaded = false;
	/**
	 * Tracks whether the last action started or paused playback, so the next tap does the
	 * opposite.
	 */
	private boolean playing = false;

	/**
	 * This screen's own queue, stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	private static JsonObjectRequest jsObjRequest;
	/**
	 * The tag that onDestroy passes to cancelAll.
	 */
	private static final String REQUEST = "req_vine";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		context = getApplicationContext();

		
		//init volley
		mRequestQueue = Volley.newRequestQueue(context);

		//ACTIONBAR
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setElevation(0);		
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_actionbar)));
		
		Typeface tfNormal = Typeface.createFromAsset(getAssets(), "fonts/gotham-rounded-light.ttf");
		SpannableString title = new SpannableString(getString(R.string.atras));
		// The span covers the whole title, from 0 to its length, so the light typeface applies to
		// every character.
		title.setSpan(new CustomTypefaceSpan2("", tfNormal), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(title);
		
		// Null when the caller passed only an id.
		vine = (Vine) getIntent().getSerializableExtra("vine");

		
		if (vine != null) {
			loadUI();
		} else {
			int id = getIntent().getIntExtra("id", 0);
			// getIntExtra returns 0 when "id" is absent, so with no Vine and no id no request is
			// sent.
			if (id > 0) loadVine(id);
		}
	}
	
	private void loadVine (int id) {
		jsObjRequest = new JsonObjectRequest(Method.GET, "http://www.sportsfeed.example/auto/getVines.php?action=get&id=" + id, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {

					// All four keys are required; a missing one throws, the exception is
					// swallowed, and loadUI is not called.
					int id = response.getInt("id");
					String description = response.getString("description");
					String id_video = response.getString("id_video");
					String thumb = response.getString("thumb");

					vine = new Vine (id, description, id_video, thumb);
					loadUI();
					
				} catch (Exception e) { }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On network failure, hides the spinner and shows a toast; there is no retry here.
				findViewById(R.id.progress).setVisibility(View.GONE);
				Toast.makeText(context, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
			}
		});

		jsObjRequest.setTag(REQUEST);
		mRequestQueue.add(jsObjRequest);		
	}
	
	private void loadUI () {
		
		//DESCRIPTION
		TextView description = (TextView) findViewById(R.id.description);
		description.setText(vine.getDescription());
		
		//VIDEO 
		final VideoView video = (VideoView) findViewById(R.id.video);
		video.setVideoURI(Uri.parse(vine.getId_video()));
		// Hides the spinner on playback errors as well as on success, so it never spins forever.
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		    @Override
		    public boolean onError(MediaPlayer mp, int what, int extra) {
		    	findViewById(R.id.progress).setVisibility(View.GONE);
		        // Returning false leaves VideoView's own error handling in place.
		        return false;
		    }
		});
		
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				findViewById(R.id.progress).setVisibility(View.GONE);
				// Both flags are set before start(), so the first tap after preparation pauses the
				// video.
				loaded = true;
				playing = true;
				mp.start();
			}
		});
		
		video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Only ACTION_DOWN after loading is consumed. Example: the first tap pauses
            	// (playing goes from true to false), the second resumes. Other events return
            	// false.
            	if(event.getAction() == MotionEvent.ACTION_DOWN && loaded) {
            		if (playing) {
            			video.pause();
            			playing = false;
            		} else {
            	    	video.start();
            	    	playing = true;
            		}
            		return true;
                }
                else return false;
            }
        });	
		
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {

		// The home id is the Up arrow enabled in onCreate, handled the same as the Back button.
		case android.R.id.home:
			this.onBackPressed();
			result =  true;
			break;
		default:
			result = false;
			break;
		}
		return result;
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling before stop keeps a late response from calling loadUI on this destroyed
		// screen, since Volley does not deliver cancelled requests.
		mRequestQueue.cancelAll(REQUEST);
		mRequestQueue.stop();
	}
}
