/*
 * Covers the standings section. Its table holds two groups, each with a title row, a header row
 * and four team rows. Each team row carries figures computed from results and a coloured bar. The
 * second test reopens the section and waits for the old instance's Volley threads to end. It then
 * adds two instances to the same frame and expects each to fill its own table.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.telrolio.copaamerica.fragments.ClasificacionCompeticionFragment;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.views.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class StandingsTest extends AppTestCase {

	private static int color(Drawable d) {
		// Compares drawables by their GradientDrawable fill colour; any other drawable type fails
		// the cast.
		return ((GradientDrawable) d).getColor().getDefaultColor();
	}

	@Test
	public void eachGroupGetsTitleHeadersAndComputedRows() {
		final MainActivity main = openMain();
		tapItem((ListView) main.findViewById(R.id.left_drawer), 2);
		// Twelve rows: two groups of a title row, a header row and four team rows.
		waitFor("standings", () -> main.findViewById(R.id.tabla) != null && ((TableLayout) main.findViewById(R.id.tabla)).getChildCount() == 12);
		TableLayout tabla = (TableLayout) main.findViewById(R.id.tabla);

		assertEquals(Arrays.asList("Grupo A"), texts(tabla.getChildAt(0)));
		List<String> header = texts(tabla.getChildAt(1));
		assertTrue(header.toString(), header.containsAll(Arrays.asList("Equipo", "PJ", "PG", "PE", "PP", "GF", "GC", "DG", "Pts")));
		// The header's first cell is empty, above the position column.
		assertEquals("", header.get(0));
		// Group B's title sits at index 6, after group A's six rows.
		assertEquals(Arrays.asList("Grupo B"), texts(tabla.getChildAt(6)));

		// Argentina won both its matches: first, green bar, crest, 6 points in the last column.
		TableRow first = (TableRow) tabla.getChildAt(2);
		List<String> row = texts(first);
		// Goal difference 4 is 5 scored minus 1 conceded, and 6 points come from two wins.
		assertEquals(Arrays.asList("1", "Argentina", "2", "2", "0", "0", "5", "1", "4", "6"), row);
		assertEquals(color(main.getResources().getDrawable(R.drawable.circulo_verde)), color(first.getChildAt(0).getBackground()));
		assertTrue(first.getChildAt(2) instanceof ImageView);

		// A colour the app doesn't know ("gris" in the data) gets the grey bar.
		TableRow last = (TableRow) tabla.getChildAt(11);
		// Index 11 is group B's last team row.
		assertEquals(color(main.getResources().getDrawable(R.drawable.circulo_gris)), color(last.getChildAt(0).getBackground()));
	}

	@Test
	public void reopenedStandingsEndTheOldQueueAndTwoAtOnceFillTheirOwnTables() {
		final MainActivity main = openMain();
		tapItem((ListView) main.findViewById(R.id.left_drawer), 2);
		waitFor("standings", () -> main.findViewById(R.id.tabla) != null && ((TableLayout) main.findViewById(R.id.tabla)).getChildCount() == 12);
		// Thread count with one standings screen loaded; after reopening, the count must fall back
		// to it, so the replaced screen's threads must have ended.
		final long threads = volleyThreads();
		// Opened again, the new screen takes the place of the old one, whose queue ends with it.
		final Fragment old = fragment(main, ClasificacionCompeticionFragment.class);
		tapItem((ListView) main.findViewById(R.id.left_drawer), 2);
		waitFor("standings again", () -> fragment(main, ClasificacionCompeticionFragment.class) != old
				&& ((TableLayout) main.findViewById(R.id.tabla)).getChildCount() == 12);
		waitFor("the old screen's threads to end", () -> volleyThreads() <= threads);

		// Two fresh instances for the same competition are added to one frame together; each must
		// reach twelve rows in its own view, so neither load writes into the other's table.
		Fragment first = ClasificacionCompeticionFragment.newInstance(Utils.ID_COMPETICION);
		Fragment second = ClasificacionCompeticionFragment.newInstance(Utils.ID_COMPETICION);
		main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, first).add(R.id.content_frame, second).commit();
		for (final Fragment f : new Fragment[] {first, second}) {
			waitFor("its own table", () -> f.getView() != null && ((TableLayout) f.getView().findViewById(R.id.tabla)).getChildCount() == 12);
		}
	}
}
