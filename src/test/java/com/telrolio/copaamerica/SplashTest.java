/*
 * Covers the splash screen. A normal start loads the global configuration and hands over to the
 * main screen without the new-version flag. A failed load shows a retry control, which loads again
 * once the server is back. A second data set shows an extra image that opens its link and, when
 * closed, opens the main screen with the new-version flag.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.views.MainActivity;
import com.telrolio.copaamerica.views.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class SplashTest extends AppTestCase {

	@Test
	public void startLoadsConfigAndOpensMain() throws Exception {
		Intent main = startApp();
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(main.getBooleanExtra("new_version", true));
		assertEquals("http://www.sportsfeed.example/imagenes/", Utils.getConfig(RuntimeEnvironment.getApplication()).getUrl_imagenes());
	}

	@Test
	public void failedLoadShowsRetryAndRetryLoadsAgain() throws Exception {
		BackendServer.stop();
		final SplashActivity splash = open(Robolectric.buildActivity(SplashActivity.class));
		final TextView retry = (TextView) splash.findViewById(R.id.retry);
		waitFor("retry", () -> retry.getVisibility() == View.VISIBLE);
		assertEquals("REINTENTAR", retry.getText().toString());
		// No configuration is stored after the failed load.
		assertNull(Utils.getConfig(splash));

		// The server is restarted before the retry click so the second load can succeed.
		BackendServer.start();
		retry.performClick();
		waitFor("MainActivity", () -> started(splash) != null);
		assertEquals(View.GONE, retry.getVisibility());
		// Exactly one global request is counted once the retry has led to the main screen.
		assertEquals(1, requests("&global"));
	}

	@Test
	public void extraImageOpensItsUrlAndCloseOpensMainWithNewVersion() {
		// Selects the data file tournament-2.json, which brings the extra image.
		System.setProperty("backend.data", "stubs/data/tournament-2.json");
		final SplashActivity splash = open(Robolectric.buildActivity(SplashActivity.class));
		final View close = splash.findViewById(R.id.pub_close);
		// Waits until the global load is done and the close button has its listener, so the clicks
		// below take effect.
		waitFor("extra image", () -> requests("&global") == 1 && close.hasOnClickListeners());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pub).getVisibility());

		splash.findViewById(R.id.pub_imagen).performClick();
		Intent web = started(splash);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.sportsfeed.example/promo", web.getDataString());
		assertNull(started(splash));

		close.performClick();
		Intent main = started(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Here new_version is true, unlike in the plain start above.
		assertTrue(main.getBooleanExtra("new_version", false));
		assertEquals(View.GONE, splash.findViewById(R.id.pub).getVisibility());
	}
}
