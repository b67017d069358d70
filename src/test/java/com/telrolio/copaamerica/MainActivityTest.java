/*
 * Covers the main screen. On opening it has stored a registration id, shows the matches section
 * and shows no dialog. Its drawer has six rows, a "SECCIONES" header at position 0 and five
 * sections; each section tap swaps the matching fragment into the content frame and sets the
 * title. A second test starts with the new-version flag and follows the dialog's positive button
 * to a store link.
 */
package com.telrolio.copaamerica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.telrolio.copaamerica.fragments.ClasificacionCompeticionFragment;
import com.telrolio.copaamerica.fragments.EquiposFragment;
import com.telrolio.copaamerica.fragments.FeedFragment;
import com.telrolio.copaamerica.fragments.PartidosCompeticionFragment;
import com.telrolio.copaamerica.fragments.VineFragment;
import com.telrolio.copaamerica.views.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {

	@Test
	public void drawerPutsEachSectionInPlaceAndRegistrationStoresId() {
		MainActivity main = openMain();
		// The preference file is the package name plus ".regid"; the empty default makes a missing
		// key fail the check.
		assertFalse(main.getSharedPreferences(main.getPackageName() + ".regid", Context.MODE_PRIVATE).getString("registration_id", "").isEmpty());
		assertTrue(fragment(main, PartidosCompeticionFragment.class) != null);
		assertNull(ShadowDialog.getLatestDialog());

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(6, drawer.getAdapter().getCount());
		assertEquals(texts(drawer.getAdapter().getView(0, null, drawer)).get(0), "SECCIONES");
		Class<?>[] sections = {PartidosCompeticionFragment.class, ClasificacionCompeticionFragment.class,
				EquiposFragment.class, FeedFragment.class, VineFragment.class};
		// Walks the sections from last to first, so the first tap moves away from the matches
		// fragment shown at start instead of re-tapping it. Drawer position i maps to sections[i -
		// 1] because position 0 is the header.
		for (int i = sections.length; i >= 1; i--) {
			tapItem(drawer, i);
			waitFor("section " + i, () -> true);
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(sections[i - 1], shown.getClass());
			// The activity title must equal the second text of the tapped drawer row.
			assertEquals(texts(drawer.getAdapter().getView(i, null, drawer)).get(1), main.getTitle().toString());
		}
	}

	@Test
	public void newVersionOffersTheStore() {
		Intent intent = startApp().putExtra("new_version", true);
		MainActivity main = launch(MainActivity.class, intent);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("store", () -> !dialog.isShowing());
		// The positive button leads to a market: link for the app's own package.
		assertEquals("market://details?id=com.telrolio.copaamerica", started(main).getDataString());
	}
}
