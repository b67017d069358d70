/*
 * Robolectric tests for the vines grid and the video screen, driven through the real activities
 * and the helpers inherited from AppTestCase. The first test goes from the drawer to the grid,
 * reloads the grid with a swipe, and opens the first vine. The second opens a vine by id and hands
 * the video view a prepared player by hand, then checks that taps pause and resume it and that
 * Home closes the screen.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telrolio.copaamerica.fragments.VineFragment;
import com.telrolio.copaamerica.views.MainActivity;
import com.telrolio.copaamerica.views.VideoActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class VinesTest extends AppTestCase {

	/**
	 * Sends a lone ACTION_DOWN at (0,0) with no ACTION_UP, and returns whether the view consumed
	 * it; the second test relies on that return value.
	 */
	private static boolean tap(View v) {
		return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void vinesGridOpensVideoThatPlays() {
		final MainActivity main = openMain();
		tapItem((ListView) main.findViewById(R.id.left_drawer), 5);
		// Both conditions are needed because the fragment can exist before its grid has an
		// adapter, and the grid is looked up again on each poll.
		waitFor("vines", () -> fragment(main, VineFragment.class) != null && ((GridView) main.findViewById(R.id.grid)).getAdapter() != null);
		GridView grid = (GridView) main.findViewById(R.id.grid);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.noInfo).getVisibility());

		// A swipe shows the spinner and loads the grid again; the spinner stops once it has.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe);
		final Object before = grid.getAdapter();
		swipe(swipe);
		// The reload counts as done once the grid holds a different adapter object than before the
		// swipe.
		waitFor("reload", () -> ((GridView) main.findViewById(R.id.grid)).getAdapter() != before);
		// Two requests: the first load and the swipe's reload.
		assertEquals(2, requests("getVines.php?action=get&liga="));
		assertFalse(swipe.isRefreshing());

		tapItem(grid, 0);
		// The tap only records the intent, so the test launches VideoActivity from it directly.
		Intent intent = started(main);
		VideoActivity video = launch(VideoActivity.class, intent);
		assertEquals("Gol de Lucas Benítez ante Uruguay", ((TextView) video.findViewById(R.id.description)).getText().toString());
		assertEquals("http://www.sportsfeed.example/videos/vine1.mp4", shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
	}

	@Test
	public void videoFetchedByIdPausesAndResumesOnceReadyAndGoesBack() throws Exception {
		startApp();
		final VideoActivity a = launch(VideoActivity.class, new Intent().putExtra("id", 3));
		final TextView description = (TextView) a.findViewById(R.id.description);
		waitFor("vine", () -> description.getText().length() > 0);
		assertEquals("Quiroga abre el marcador", description.getText().toString());

		VideoView video = (VideoView) a.findViewById(R.id.video);
		ShadowVideoView shadow = shadowOf(video);
		// Before the player is prepared, a tap is not consumed.
		assertFalse(tap(video));
		String url = "http://www.sportsfeed.example/videos/vine3.mp4";
		assertEquals(url, shadow.getVideoURIString());
		// ShadowMediaPlayer needs media info registered for the source before prepare(): a 6000 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(url);
		player.prepare();
		// Calls the activity's own listener with the prepared player, as a real VideoView would.
		shadow.getOnPreparedListener().onPrepared(player);
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		// Each consumed tap toggles playback: pause first, then start again.
		assertTrue(tap(video));
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		assertTrue(tap(video));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(a.isFinishing());
	}
}
