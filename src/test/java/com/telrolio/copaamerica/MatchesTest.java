/*
 * Covers the matches section: a pager of three matchdays that opens on the second, pages whose
 * matches are grouped under day headers, a tap that opens match detail, a swipe that reloads one
 * page, and pages that stop their spinners when every matchday request fails. jornada() finds the
 * child page whose "jornada" argument matches and waits until its container has content.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrolio.copaamerica.fragments.PartidosCompeticionFragment;
import com.telrolio.copaamerica.views.MainActivity;
import com.telrolio.copaamerica.views.PartidoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

public class MatchesTest extends AppTestCase {

	/** The matches of the matchday page, once loaded. */
	private static LinearLayout jornada(MainActivity main, int jornada) {
		// Pages are found among the child fragments by argument, not by position; if none matches,
		// the AssertionError below ends the test.
		for (android.support.v4.app.Fragment f : fragment(main, PartidosCompeticionFragment.class).getChildFragmentManager().getFragments()) {
			if (f.getArguments().getInt("jornada") == jornada) {
				final LinearLayout contenedor = (LinearLayout) f.getView().findViewById(R.id.contenedor);
				waitFor("jornada " + jornada, () -> contenedor.getChildCount() > 0);
				return contenedor;
			}
		}
		throw new AssertionError("no page for jornada " + jornada);
	}

	@Test
	public void currentMatchdayListsMatchesByDayAndOpensDetail() {
		final MainActivity main = openMain();
		// The pager is the third child of R.id.main, so the wait needs all three children present.
		waitFor("tabs", () -> main.findViewById(R.id.main) != null && ((ViewGroup) main.findViewById(R.id.main)).getChildCount() == 3);
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.main)).getChildAt(2);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 1 is selected, the page titled "Jornada 2".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Jornada 2", pager.getAdapter().getPageTitle(1).toString());

		LinearLayout contenedor = jornada(main, 2);
		// Yesterday's two matches, then today's two; channels only for the match still to play.
		// A header holds its description, then its title.
		List<String> t = texts(contenedor);
		// Index 1 rather than 0, because each header gives its description before its title.
		assertEquals("AYER", t.get(1));
		assertTrue(t.toString(), t.indexOf("HOY") > t.indexOf("Argentina"));
		assertTrue(t.contains("beIN Sports, DirecTV Sports"));
		assertTrue(t.contains("21:00"));
		// Two day groups, yesterday and today, each holding its matches.
		assertEquals(2, contenedor.getChildCount());

		// The first match row is the first child of the second child of the first day group.
		RelativeLayout first = (RelativeLayout) ((ViewGroup) ((ViewGroup) contenedor.getChildAt(0)).getChildAt(1)).getChildAt(0);
		first.performClick();
		Intent detail = started(main);
		assertEquals(PartidoActivity.class.getName(), detail.getComponent().getClassName());
		// The day's matches come in kick-off order: 18:00 Jamaica - Uruguay first.
		assertEquals(1006, detail.getIntExtra("id_partido", 0));
	}

	@Test
	public void headersNameTomorrowAndOtherDaysAndSwipeReloads() {
		MainActivity main = openMain();
		// Matchday 3 is labelled tomorrow; matchday 1 uses none of the relative day names and
		// still splits into two groups.
		assertEquals("MAÑANA", texts(jornada(main, 3)).get(1));
		List<String> first = texts(jornada(main, 1));
		assertTrue(first.toString(), !first.contains("AYER") && !first.contains("HOY") && !first.contains("MAÑANA"));
		assertEquals(2, jornada(main, 1).getChildCount());

		final LinearLayout contenedor = jornada(main, 2);
		// The SwipeRefreshLayout sits two levels above the container.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) contenedor.getParent()).getParent();
		int before = requests("&jornada=2");
		// Volley thread count before the swipe; the reload must not raise it.
		long threads = volleyThreads();
		swipe(swipe);
		// The swipe clears the container at once, before new data arrives.
		assertEquals(0, contenedor.getChildCount());
		waitFor("reload", () -> contenedor.getChildCount() == 2);
		assertEquals(before + 1, requests("&jornada=2"));
		// The reload goes through the queue that is already running.
		assertTrue(volleyThreads() <= threads);
	}

	@Test
	public void matchdaysThatFailToLoadStopTheirSpinners() {
		// The competition answers; the network fails every matchday request.
		BackendServer.drop("&jornada=");
		MainActivity main = openMain();
		final FragmentManager pages = fragment(main, PartidosCompeticionFragment.class).getChildFragmentManager();
		// getFragments can be null before the pages attach, hence the null check before the size.
		waitFor("pages", () -> pages.getFragments() != null && pages.getFragments().size() == 3);
		for (final Fragment page : pages.getFragments()) {
			// Each page's loading view must reach GONE even though its request failed.
			waitFor("spinner of jornada " + page.getArguments().getInt("jornada"), () -> page.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
		}
		assertEquals(main.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
	}
}
