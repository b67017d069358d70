/*
 * Drives the match detail screen for three matches of the test data. match() waits until the lower
 * container holds two children, the second being the tab pager; tab() then waits for a tab
 * fragment's content or for its no-info state. The first test reads the header, tab titles, event
 * and statistics rows, and the vines grid with its launch of the video screen, then uses the
 * reload button. The other tests cover a match without statistics, and an alert toggle on a match
 * not yet played, including a failed request.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.copaamerica.views.PartidoActivity;
import com.telrolio.copaamerica.views.VideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

public class MatchDetailTest extends AppTestCase {

	private static PartidoActivity match(int id) {
		final PartidoActivity a = launch(PartidoActivity.class, new Intent().putExtra("id_partido", id));
		// The screen counts as loaded once contenedorAbajo has exactly two children; tabs() reads
		// the pager as the second of them.
		waitFor("match " + id, () -> ((ViewGroup) a.findViewById(R.id.contenedorAbajo)).getChildCount() == 2);
		return a;
	}

	private static List<String> tabs(PartidoActivity a) {
		ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.contenedorAbajo)).getChildAt(1);
		List<String> titles = new ArrayList<String>();
		// Collects the pager's page titles in adapter order.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
		return titles;
	}

	/** The loaded container of a tab's fragment. */
	private static ViewGroup tab(final PartidoActivity a, Class<? extends android.support.v4.app.Fragment> cls, final int id) {
		// The tab's fragment must already be attached; its root view is captured once for the wait
		// below.
		final View root = fragment(a, cls).getView();
		// Loaded means one of three things: the container is shown; the noInfo view is shown while
		// the container is GONE; or the container already has children even if it is not yet on
		// screen.
		waitFor(cls.getSimpleName(), () -> root.findViewById(id).isShown()
				|| (root.findViewById(R.id.noInfo).isShown() && root.findViewById(id).getVisibility() == View.GONE)
				|| (root.findViewById(id) instanceof ViewGroup && ((ViewGroup) root.findViewById(id)).getChildCount() > 0));
		return (ViewGroup) root.findViewById(id);
	}

	@Test
	public void detailShowsHeaderEventsStatisticsVinesAndReloads() {
		openMain();
		final PartidoActivity a = match(1001);
		assertEquals("Argentina", ((TextView) a.findViewById(R.id.equipoLocal)).getText().toString());
		assertEquals("Uruguay", ((TextView) a.findViewById(R.id.equipoVisitante)).getText().toString());
		// For a finished match the hora view holds the score, not the kick-off time.
		assertEquals("3-1", ((TextView) a.findViewById(R.id.hora)).getText().toString());
		assertEquals(Arrays.asList("Eventos", "Estadísticas", "Vines"), tabs(a));

		final ViewGroup eventos = tab(a, PartidoActivity.EventosFragment.class, R.id.contenedorEventos);
		// The data for match 1001 yields eleven event rows.
		waitFor("events", () -> eventos.getChildCount() == 11);
		// Kick-off in the centre, a home goal icon first, an away card icon last.
		LinearLayout inicio = (LinearLayout) ((ViewGroup) eventos.getChildAt(0)).getChildAt(0);
		assertEquals(Arrays.asList("COMIENZA EL PARTIDO"), texts(inicio));
		// A home event puts its icon first, then minute and player; an away event reverses this,
		// so the card row below has the minute last and its icon at index 2.
		final LinearLayout gol = (LinearLayout) ((ViewGroup) eventos.getChildAt(1)).getChildAt(0);
		assertEquals(Arrays.asList("12'", "Lucas Benítez"), texts(gol));
		waitFor("icon", () -> ((ImageView) gol.getChildAt(0)).getDrawable() != null);
		LinearLayout tarjeta = (LinearLayout) ((ViewGroup) eventos.getChildAt(2)).getChildAt(0);
		assertEquals(Arrays.asList("Nicolás Pereyra", "23'"), texts(tarjeta));
		assertTrue(tarjeta.getChildAt(2) instanceof ImageView);
		// The second text of row 6 holds two player names joined by CRLF in a single view.
		assertEquals("Mateo Quiroga\r\nLucas Benítez", texts(eventos.getChildAt(6)).get(1));

		ViewGroup estadisticas = tab(a, PartidoActivity.EstadisticasFragment.class, R.id.contenedorEstadisticas);
		waitFor("statistics", () -> estadisticas.getChildCount() == 9);
		RelativeLayout posesion = null;
		// Finds the possession row by its label rather than by position, so the test does not
		// depend on row order.
		for (int i = 0; i < estadisticas.getChildCount(); i++) {
			if (texts(estadisticas.getChildAt(i)).get(0).equals(a.getString(R.string.posesion))) posesion = (RelativeLayout) estadisticas.getChildAt(i);
		}
		ViewGroup barras = (ViewGroup) ((ViewGroup) posesion.getChildAt(1)).getChildAt(1);
		assertEquals(Arrays.asList("Posesión", "55%", "45%"), texts(posesion));
		// The bar weights are the percentages as fractions: 55% gives 0.55 and 45% gives 0.45.
		assertEquals(0.55f, ((LinearLayout.LayoutParams) barras.getChildAt(0).getLayoutParams()).weight, 0.001f);
		assertEquals(0.45f, ((LinearLayout.LayoutParams) barras.getChildAt(1).getLayoutParams()).weight, 0.001f);

		final GridView grid = (GridView) fragment(a, PartidoActivity.VinesFragment.class).getView().findViewById(R.id.grid);
		waitFor("vines", () -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping item 1 of the grid must start the video screen.
		tapItem(grid, 1);
		Intent video = started(a);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

		// Counts event requests before the reload, so the wait demands exactly one new request and
		// the rows rebuilt to eleven rather than appended.
		final int before = requests("tipo=eventos");
		a.findViewById(R.id.recargar).performClick();
		waitFor("reload", () -> requests("tipo=eventos") == before + 1 && eventos.getChildCount() == 11);
	}

	@Test
	public void withoutStatisticsThereIsNoStatisticsTabAndNoVines() {
		openMain();
		PartidoActivity a = match(1002);
		// Match 1002 has no statistics, so its pager has only two pages.
		assertEquals(Arrays.asList("Eventos", "Vines"), tabs(a));
		final View vines = fragment(a, PartidoActivity.VinesFragment.class).getView();
		// This match has no vines either: the noInfo view appears and the grid is GONE.
		waitFor("no vines", () -> vines.findViewById(R.id.noInfo).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, vines.findViewById(R.id.grid).getVisibility());
	}

	@Test
	public void alertTogglesOnUnfinishedMatchAndKeepsStateWhenRequestFails() {
		openMain();
		PartidoActivity a = match(1008);
		// A match not yet played shows its kick-off time and "Hoy" instead of a score.
		assertEquals("21:00", ((TextView) a.findViewById(R.id.hora)).getText().toString());
		assertEquals("Hoy", ((TextView) a.findViewById(R.id.dia)).getText().toString());
		final TextView alertas = (TextView) a.findViewById(R.id.alertas);
		assertEquals(a.getString(R.string.fa_alertas_off), alertas.getText().toString());
		toggle(alertas, 1);
		// The first subscription request must end with activar=1 and the key partido-1008.
		assertTrue(BackendServer.subscriptions().get(0).endsWith("&activar=1&typeText=partido-1008"));
		assertEquals(a.getString(R.string.fa_alertas_on), alertas.getText().toString());

		// With the server down, a second click must leave the alert shown as on, keep the stored
		// flag true and show the alert-error toast; the wait is on the view being enabled again.
		BackendServer.stop();
		alertas.performClick();
		waitFor("failed alert", () -> alertas.isEnabled());
		assertEquals(a.getString(R.string.fa_alertas_on), alertas.getText().toString());
		assertTrue(a.getSharedPreferences(a.getPackageName() + ".regid", Context.MODE_PRIVATE).getBoolean("partido-1008", false));
		assertEquals(a.getString(R.string.error_alertas), ShadowToast.getTextOfLatestToast());
	}
}
