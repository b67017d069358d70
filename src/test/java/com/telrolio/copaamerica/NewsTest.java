/*
 * Covers the news feed. It opens from drawer row 4 and loads pages 2 to 4 as the grid is scrolled
 * to its end. It stops paging after a 404, reloads from page 1 on a swipe, and opens an entry in
 * the content screen. scrollToEnd calls the grid's scroll listener directly, taken by reflection
 * from its private field.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.copaamerica.model.Entrada;
import com.telrolio.copaamerica.views.ContentActivity;
import com.telrolio.copaamerica.views.MainActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NewsTest extends AppTestCase {

	/** The user scrolls the grid to its last item. */
	private static void scrollToEnd(GridView grid) {
		int n = grid.getAdapter().getCount();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(grid, "mOnScrollListener")).onScroll(grid, n - 1, 1, n);
	}

	@Test
	public void feedPagesToItsEndReloadsAndOpensEntry() {
		final MainActivity main = openMain();
		tapItem((ListView) main.findViewById(R.id.left_drawer), 4);
		waitFor("news", () -> main.findViewById(R.id.grid) != null && ((GridView) main.findViewById(R.id.grid)).getAdapter() != null);
		final GridView grid = (GridView) main.findViewById(R.id.grid);
		waitFor("first page", () -> grid.getAdapter().getCount() >= 5);

		for (int page = 2; page <= 4; page++) {
			final String paged = "paged=" + page;
			// Scrolls only if the page has not been requested yet; the wait then needs exactly one
			// request and the loading view GONE, so no page is fetched twice.
			if (requests(paged) == 0) scrollToEnd(grid);
			waitFor(paged, () -> requests(paged) == 1 && main.findViewById(R.id.loading).getVisibility() == View.GONE);
		}
		// Five items from the first page plus those of the following pages make twelve.
		assertEquals(12, grid.getAdapter().getCount());
		// Page 4 answered 404: the feed has ended and scrolling loads nothing more.
		scrollToEnd(grid);
		waitFor("idle", () -> true);
		assertEquals(0, requests("paged=5"));
		// Page 2 is still counted once: the later scrolls did not fetch it again.
		assertEquals(1, requests("paged=2"));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe);
		swipe(swipe);
		// Page 1 is requested a second time and the grid drops back to the first page's five
		// items.
		waitFor("reload", () -> requests("paged=1") == 2 && grid.getAdapter().getCount() == 5);

		tapItem(grid, 0);
		Intent intent = started(main);
		assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
		// The tapped entry travels as a Serializable extra; the content screen must show its title
		// and non-empty content.
		Entrada entrada = (Entrada) intent.getSerializableExtra("entrada");
		ContentActivity content = launch(ContentActivity.class, intent);
		assertEquals(entrada.getTitulo(), ((TextView) content.findViewById(R.id.titulo)).getText().toString());
		assertTrue(((TextView) content.findViewById(R.id.contenido)).getText().length() > 0);
	}
}
