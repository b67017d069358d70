/*
 * Exercises the static row builders and the formatting helpers directly, without launching any
 * screen. The row test builds two match rows and two standings rows against one parent layout. It
 * checks their texts, that alternate rows get different background colours, and that the parent
 * gains no children. The utility test checks capitalisation, compact number formatting and
 * consecutive view ids.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.helpers.Views;
import com.telrolio.copaamerica.model.FilaClasificacion;
import com.telrolio.copaamerica.model.Partido;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class HelpersTest extends AppTestCase {

	/**
	 * Reads the fill colour of a row's background; the cast fails if the background is not a
	 * GradientDrawable.
	 */
	private static int color(View v) {
		return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void rowHelpersBuildOneRowPerItem() {
		Context c = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(c);
		String img = "http://www.sportsfeed.example/imagenes/";
		// One match dated today with no score and one dated yesterday with a score, so the day
		// labels come out as "Hoy" and "Ayer" and the second row shows its result.
		Partido hoy = new Partido(1, 1, "Argentina", "Uruguay", "", new LocalDate().toString(), "21:00", "", img + "arg.png", img + "uru.png", "0", "", "", "Copa América");
		Partido ayer = new Partido(2, 1, "Brasil", "Perú", "2-1", new LocalDate().minusDays(1).toString(), "18:00", "Fin.", img + "bra.png", img + "per.png", "90", "", "", "Copa América");

		// Indices 0 and 1 are passed so the two rows get different background colours, which is
		// checked below.
		View first = Views.generaFilaPartido(c, root, hoy, 0);
		View second = Views.generaFilaPartido(c, root, ayer, 1);
		assertNotSame(first, second);
		// Giving root to the builder does not attach the rows to it: it stays empty.
		assertEquals(0, root.getChildCount());
		assertTrue(texts(first).containsAll(Arrays.asList("Argentina", "Uruguay", "Copa América", "21:00", "Hoy")));
		assertTrue(texts(second).containsAll(Arrays.asList("Brasil", "Perú", "Copa América", "2-1", "Ayer")));
		assertTrue(color(first) != color(second));
		// The padding is set on the row itself, not on the parent.
		assertTrue(first.getPaddingLeft() > 0 && root.getPaddingLeft() == 0);

		View uno = Views.generarFilaClasificacion(c, root, new FilaClasificacion(1, img + "arg.png", "Argentina", 6), 0);
		View dos = Views.generarFilaClasificacion(c, root, new FilaClasificacion(2, img + "uru.png", "Uruguay", 3), 1);
		assertEquals(0, root.getChildCount());
		assertTrue(texts(uno).containsAll(Arrays.asList("1", "Argentina", "6 pts")));
		assertTrue(texts(dos).containsAll(Arrays.asList("2", "Uruguay", "3 pts")));
		assertTrue(color(uno) != color(dos));
	}

	@Test
	public void utilsFormatAsTheirCommentsSay() {
		assertEquals("Hoy", Utils.capitalize("hoy"));
		// 1500 becomes "1.5k" with one decimal, while 25000 comes out as "25k" with none.
		assertEquals("1.5k", Utils.coolFormat(1500, 0));
		assertEquals("25k", Utils.coolFormat(25000, 0));
		assertEquals("1.2m", Utils.coolFormat(1200000, 0));
		int id = Utils.generateViewId();
		// Two calls in a row return ids that differ by one.
		assertEquals(id + 1, Utils.generateViewId());
	}
}
