package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

import backend.BackendServer;

public class LoadErrorsTest extends AppTestCase {

	@Test
	public void eachSectionAndDetailScreenReportsAFailedLoad() {
		final Intent start = startApp();
		BackendServer.stop();
		final MainActivity[] main = new MainActivity[1];
		Map<String, Runnable> screens = new LinkedHashMap<String, Runnable>();
		// The main screen shows Partidos first; the other sections are drawer rows.
		screens.put("Partidos", () -> main[0] = launch(MainActivity.class, start));
		screens.put("Clasificación", () -> tapItem((ListView) main[0].findViewById(R.id.left_drawer), 2));
		screens.put("Equipos", () -> tapItem((ListView) main[0].findViewById(R.id.left_drawer), 3));
		screens.put("Vines", () -> tapItem((ListView) main[0].findViewById(R.id.left_drawer), 5));
		screens.put("team", () -> launch(EquipoActivity.class, new Intent().putExtra("idEquipo", 1)));
		screens.put("match", () -> launch(PartidoActivity.class, new Intent().putExtra("id_partido", 1001)));
		screens.put("player", () -> launch(JugadorActivity.class, new Intent().putExtra("idJugador", 101)));
		screens.put("video", () -> launch(VideoActivity.class, new Intent().putExtra("id", 3)));

		String error = RuntimeEnvironment.getApplication().getString(R.string.error_loading);
		for (Map.Entry<String, Runnable> screen : screens.entrySet()) {
			final int shown = ShadowToast.shownToastCount();
			screen.getValue().run();
			waitFor(screen.getKey() + " error", () -> ShadowToast.shownToastCount() > shown);
			assertEquals(screen.getKey(), error, ShadowToast.getTextOfLatestToast());
		}
	}
}
