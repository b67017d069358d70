/*
 * Checks that every main section and each detail screen reacts to a stopped backend. Each screen
 * opened after the stop must raise a new toast with the loading-error text and leave no visible
 * progress bar in its window. The screens sit in a LinkedHashMap, so they open in insertion order.
 * The drawer sections reuse the MainActivity captured by the first entry.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ListView;

import com.telrolio.copaamerica.views.EquipoActivity;
import com.telrolio.copaamerica.views.JugadorActivity;
import com.telrolio.copaamerica.views.MainActivity;
import com.telrolio.copaamerica.views.PartidoActivity;
import com.telrolio.copaamerica.views.VideoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import backend.BackendServer;

public class LoadErrorsTest extends AppTestCase {

	/**
	 * Taps the drawer row and returns the same activity, because a section replaces content inside
	 * MainActivity rather than opening a new screen.
	 */
	private static Activity section(MainActivity main, int row) {
		tapItem((ListView) main.findViewById(R.id.left_drawer), row);
		return main;
	}

	/**
	 * Walks the view tree depth-first and returns true at the first visible ProgressBar. A view
	 * that is not VISIBLE returns false at once, so its subtree is never searched.
	 */
	private static boolean spinning(View v) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof ProgressBar) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (spinning(((ViewGroup) v).getChildAt(i))) return true;
		}
		return false;
	}

	@Test
	public void eachSectionAndDetailScreenReportsAFailedLoad() {
		final Intent start = startApp();
		// The server is stopped only after startApp has returned, so only the screens opened below
		// meet the stopped server.
		BackendServer.stop();
		// A one-element array lets the "Partidos" lambda store the activity that the section
		// lambdas later read; a plain local could not be assigned from inside a lambda.
		final MainActivity[] main = new MainActivity[1];
		Map<String, Supplier<Activity>> screens = new LinkedHashMap<String, Supplier<Activity>>();
		// The main screen shows Partidos first; the other sections are drawer rows.
		screens.put("Partidos", () -> main[0] = launch(MainActivity.class, start));
		// Drawer rows 2, 3 and 5; these entries depend on "Partidos" having run first so that
		// main[0] is set.
		screens.put("Clasificación", () -> section(main[0], 2));
		screens.put("Equipos", () -> section(main[0], 3));
		screens.put("Vines", () -> section(main[0], 5));
		screens.put("team", () -> launch(EquipoActivity.class, new Intent().putExtra("idEquipo", 1)));
		screens.put("match", () -> launch(PartidoActivity.class, new Intent().putExtra("id_partido", 1001)));
		screens.put("player", () -> launch(JugadorActivity.class, new Intent().putExtra("idJugador", 101)));
		screens.put("video", () -> launch(VideoActivity.class, new Intent().putExtra("id", 3)));

		String error = RuntimeEnvironment.getApplication().getString(R.string.error_loading);
		for (Map.Entry<String, Supplier<Activity>> screen : screens.entrySet()) {
			// Records the toast count before opening the screen; waiting for it to grow ensures
			// the asserted toast comes from this screen and not an earlier one.
			final int shown = ShadowToast.shownToastCount();
			Activity activity = screen.getValue().get();
			waitFor(screen.getKey() + " error", () -> ShadowToast.shownToastCount() > shown);
			assertEquals(screen.getKey(), error, ShadowToast.getTextOfLatestToast());
			// No spinner is left turning over the failed screen.
			assertFalse(screen.getKey(), spinning(activity.getWindow().getDecorView()));
		}
	}
}
