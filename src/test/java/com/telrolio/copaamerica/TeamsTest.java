/*
 * Covers the teams section and the team and player detail screens. team() launches a team screen
 * and waits for its name and both tab lists. list() searches the attached fragments for the list
 * whose adapter matches the tab, or, for tab 1, an adapter-less list with noResults visible. The
 * tests toggle alerts, checking activar=1 or 0 with the key equipo-N, and follow taps into match
 * and player screens. They also check a hidden stadium line, an empty squad, a player with id 0,
 * alert state kept on failure, the photo's circle crop and the ending of the player screen's
 * threads.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.copaamerica.adapters.CalendarioAdapterIndividual;
import com.telrolio.copaamerica.adapters.JugadorAdapter;
import com.telrolio.copaamerica.fragments.EquiposFragment;
import com.telrolio.copaamerica.views.EquipoActivity;
import com.telrolio.copaamerica.views.JugadorActivity;
import com.telrolio.copaamerica.views.MainActivity;
import com.telrolio.copaamerica.views.PartidoActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class TeamsTest extends AppTestCase {

	private static EquipoActivity team(int id) {
		final EquipoActivity a = launch(EquipoActivity.class, new Intent().putExtra("idEquipo", id));
		// The screen counts as loaded once the team name is non-empty and both tab lists can be
		// found.
		waitFor("team " + id, () -> ((TextView) a.findViewById(R.id.equipo)).getText().length() > 0);
		waitFor("tabs", () -> list(a, 0) != null && list(a, 1) != null);
		return a;
	}

	/** The list of the Matches (0) or Players (1) tab. */
	private static ListView list(EquipoActivity a, int tab) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Fragments whose view does not exist yet are skipped.
			if (f.getView() == null) continue;
			ListView l = (ListView) f.getView().findViewById(R.id.lista);
			// Tab 0 looks for the calendar adapter, tab 1 for the player adapter.
			Class<?> wanted = tab == 0 ? CalendarioAdapterIndividual.class : JugadorAdapter.class;
			// A squad with no players leaves its list without an adapter; it still counts as the
			// players tab once noResults is visible.
			if (tab == 1 && l.getAdapter() == null && f.getView().findViewById(R.id.noResults).getVisibility() == View.VISIBLE) return l;
			if (wanted.isInstance(l.getAdapter())) return l;
		}
		return null;
	}

	@Test
	public void teamsListOpensTeamAndItsAlertToggles() {
		final MainActivity main = openMain();
		tapItem((ListView) main.findViewById(R.id.left_drawer), 3);
		waitFor("teams", () -> fragment(main, EquiposFragment.class).getView() != null
				&& ((ListView) main.findViewById(R.id.lista)).getAdapter() != null);
		ListView lista = (ListView) main.findViewById(R.id.lista);
		// The test data has eight teams.
		assertEquals(8, lista.getAdapter().getCount());

		// The row is built straight from the adapter rather than taken from the list on screen;
		// its alert toggle is clicked there.
		View row = lista.getAdapter().getView(0, null, lista);
		assertEquals("Argentina", ((TextView) row.findViewById(R.id.nombre)).getText().toString());
		TextView alertas = (TextView) row.findViewById(R.id.alertas);
		assertEquals(main.getString(R.string.fa_alertas_off), alertas.getText().toString());
		toggle(alertas, 1);
		assertTrue(BackendServer.subscriptions().get(0).endsWith("&activar=1&typeText=equipo-1"));
		assertEquals(main.getString(R.string.fa_alertas_on), alertas.getText().toString());
		// The second toggle turns the alert off, and the second subscription request carries
		// activar=0.
		toggle(alertas, 2);
		assertTrue(BackendServer.subscriptions().get(1).endsWith("&activar=0&typeText=equipo-1"));
		assertEquals(main.getString(R.string.fa_alertas_off), alertas.getText().toString());

		tapItem(lista, 0);
		Intent detail = started(main);
		assertEquals(EquipoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("idEquipo", 0));
	}

	@Test
	public void teamDetailShowsTeamTabsAndOpensMatchAndPlayer() {
		openMain();
		EquipoActivity a = team(1);
		assertEquals("Argentina", ((TextView) a.findViewById(R.id.equipo)).getText().toString());
		// The stadium line joins the name and capacity as "name: N espectadores".
		assertEquals("Estadio Monumental: 70074 espectadores", ((TextView) a.findViewById(R.id.estadio)).getText().toString());
		// The streak joins results with " - ".
		assertEquals("G - G", ((TextView) a.findViewById(R.id.racha)).getText().toString());

		ListView partidos = list(a, 0);
		assertEquals(3, partidos.getAdapter().getCount());
		tapItem(partidos, 0);
		Intent match = started(a);
		assertEquals(PartidoActivity.class.getName(), match.getComponent().getClassName());
		assertEquals(1001, match.getIntExtra("id_partido", 0));

		ListView jugadores = list(a, 1);
		assertEquals(4, jugadores.getAdapter().getCount());
		tapItem(jugadores, 0);
		Intent player = started(a);
		assertEquals(JugadorActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(101, player.getIntExtra("idJugador", 0));

		TextView alertas = (TextView) a.findViewById(R.id.alertas);
		toggle(alertas, 1);
		assertTrue(BackendServer.subscriptions().get(0).endsWith("&activar=1&typeText=equipo-1"));
		assertEquals(a.getString(R.string.fa_alertas_on), alertas.getText().toString());

		a.findViewById(R.id.atras).performClick();
		// The back control finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void stadiumLineEmptySquadAndPlayerWithoutId() {
		openMain();
		// Venezuela: capacity "0" hides the stadium line.
		EquipoActivity venezuela = team(8);
		assertEquals(View.GONE, venezuela.findViewById(R.id.estadio).getVisibility());
		// Jamaica has no players.
		EquipoActivity jamaica = team(4);
		// The noResults view is found through the players list's parent, as its sibling.
		View noResults = ((View) list(jamaica, 1).getParent()).findViewById(R.id.noResults);
		assertEquals(View.VISIBLE, noResults.getVisibility());
		// Uruguay's last player has id 0 and opens nothing.
		EquipoActivity uruguay = team(2);
		ListView jugadores = list(uruguay, 1);
		// Row 3 holds the player with id 0 and starts no activity; row 0 then opens player 201.
		tapItem(jugadores, 3);
		assertNull(started(uruguay));
		tapItem(jugadores, 0);
		assertEquals(201, started(uruguay).getIntExtra("idJugador", 0));
	}

	@Test
	public void failedAlertRequestKeepsState() {
		openMain();
		EquipoActivity a = team(1);
		final TextView alertas = (TextView) a.findViewById(R.id.alertas);
		BackendServer.stop();
		alertas.performClick();
		// The server was stopped before the click; the wait is for the toggle to be enabled again,
		// after which the alert must still be off on screen and in preferences.
		waitFor("failed alert", () -> alertas.isEnabled());
		assertEquals(a.getString(R.string.fa_alertas_off), alertas.getText().toString());
		assertTrue(!a.getSharedPreferences(a.getPackageName() + ".regid", Context.MODE_PRIVATE).getBoolean("equipo-1", false));
		assertEquals(a.getString(R.string.error_alertas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playerDetailShowsPlayerAndCloses() {
		startApp();
		// Thread count before the player screen opens; the final wait expects it again.
		final long threads = volleyThreads();
		final JugadorActivity a = launch(JugadorActivity.class, new Intent().putExtra("idJugador", 101));
		waitFor("player", () -> ((TextView) a.findViewById(R.id.nombre)).getText().length() > 0);
		assertEquals("Tomás Ibarra", ((TextView) a.findViewById(R.id.nombre)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.dorsal)).getText().toString());
		assertEquals("Portero", ((TextView) a.findViewById(R.id.posicion)).getText().toString());
		assertEquals("Argentina", ((TextView) a.findViewById(R.id.nacionalidad)).getText().toString());
		assertEquals("31", ((TextView) a.findViewById(R.id.edad)).getText().toString());
		assertEquals("188 cm", ((TextView) a.findViewById(R.id.altura)).getText().toString());
		assertEquals("84 kg", ((TextView) a.findViewById(R.id.peso)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.cargando).getVisibility());
		// The photo goes through the circle crop: its corner is clear, its centre is not.
		final ImageView foto = (ImageView) a.findViewById(R.id.foto);
		waitFor("photo", () -> foto.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) foto.getDrawable()).getBitmap();
		// A circle crop leaves the corner pixel fully transparent and the centre pixel fully
		// opaque.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
		a.findViewById(R.id.cerrar).performClick();
		assertTrue(a.isFinishing());
		// Once the closed screen is destroyed, its request queue's threads end.
		close(a);
		waitFor("the player screen's threads to end", () -> volleyThreads() <= threads);
	}
}
