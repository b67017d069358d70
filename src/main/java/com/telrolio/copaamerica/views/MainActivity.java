/*
 * Runs the main screen. onCreate fills the drawer with a separator row and five sections, routes
 * row clicks to selectItem, and attaches an action-bar toggle to the drawer. selectItem puts the
 * chosen section's fragment in the content frame and updates the checked row and title, then
 * closes the drawer. A boolean intent extra can open an update prompt, and registerPush stores a
 * push id in preferences from a background task. The toggle is synced after creation and on
 * configuration changes.
 */
package com.telrolio.copaamerica.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.adapters.DrawerAdapter;
import com.telrolio.copaamerica.fragments.ClasificacionCompeticionFragment;
import com.telrolio.copaamerica.fragments.EquiposFragment;
import com.telrolio.copaamerica.fragments.FeedFragment;
import com.telrolio.copaamerica.fragments.PartidosCompeticionFragment;
import com.telrolio.copaamerica.fragments.VineFragment;
import com.telrolio.copaamerica.helpers.Utils;
import com.telrolio.copaamerica.model.ObjectDrawerItem;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Main screen: a navigation drawer whose sections are put in the content frame.
 */
public class MainActivity extends ActionBarActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer rows in position order. selectItem uses the same positions to pick a fragment and
	 * reads the title from this list, so the two must change together.
	 */
	private ArrayList<ObjectDrawerItem> items = new ArrayList<ObjectDrawerItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Position 0 is the separator; the sections follow in the order of selectItem.
		items.add(new ObjectDrawerItem(getString(R.string.secciones)));
		items.add(new ObjectDrawerItem(getString(R.string.li_partidos), getString(R.string.seccion_partidos), false));
		items.add(new ObjectDrawerItem(getString(R.string.li_clasificacion), getString(R.string.seccion_clasificacion), false));
		items.add(new ObjectDrawerItem(getString(R.string.li_equipos), getString(R.string.seccion_equipos), false));
		items.add(new ObjectDrawerItem(getString(R.string.li_noticias), getString(R.string.seccion_noticias), false));
		// Only this row passes true, marking its icon string as a FontAwesome glyph.
		items.add(new ObjectDrawerItem(getString(R.string.fa_vines), getString(R.string.vines), true));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, items));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_actionbar)));
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
		// As a drawer listener, the toggle follows the drawer's opening and closing. Its icon
		// state is synced in onPostCreate.
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// On a recreated activity the fragment manager restores the shown fragment, so the first
		// section is chosen only on first creation.
		if (savedInstanceState == null) {
			selectItem(1);
		}

		// The flag is read from the intent that started this screen; without it, no prompt
		// appears.
		if (getIntent().getBooleanExtra("new_version", false)) {
			showNewVersion();
		}

		// Runs on every creation, but returns early once a stored id matches this build.
		registerPush();
	}

	private void selectItem(int position) {
		Fragment fragment;
		// Position 0, the separator, and any unknown position fall to default and change nothing,
		// not even the checked row.
		switch (position) {
		case 1:
			fragment = PartidosCompeticionFragment.newInstance(Utils.ID_COMPETICION);
			break;
		case 2:
			fragment = ClasificacionCompeticionFragment.newInstance(Utils.ID_COMPETICION);
			break;
		case 3:
			fragment = EquiposFragment.newInstance();
			break;
		case 4:
			fragment = FeedFragment.newInstance();
			break;
		case 5:
			fragment = VineFragment.newInstance();
			break;
		default:
			return;
		}
		// replace removes the fragments already in the content frame, so only the new section is
		// shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		mDrawerList.setItemChecked(position, true);
		// Example: position 4 commits FeedFragment and sets the title to the name of items.get(4),
		// the noticias row added fifth in onCreate.
		setTitle(items.get(position).getName());
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Offers the store page of this app; the web page opens where no store app answers.
	 */
	private void showNewVersion() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.nueva_version)
				.setMessage(R.string.nueva_version_texto)
				.setPositiveButton(R.string.actualizar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// MARKET_URL is tried first. If no activity handles it, the
							// ActivityNotFoundException sends the same package name to
							// MARKET_URL_2.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.MARKET_URL + getPackageName())));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.MARKET_URL_2 + getPackageName())));
						}
					}
				})
				.setNegativeButton(R.string.cancelar, null)
				.show();
	}

	/**
	 * Registers for push alerts when no id is stored for this app version. The alert buttons read
	 * the id from the same ".regid" preferences.
	 */
	private void registerPush() {
		final Context context = getApplicationContext();
		// The id and its version are stored in the preferences file named after the package plus
		// .regid.
		final SharedPreferences prefs = getSharedPreferences(getPackageName() + ".regid", Context.MODE_PRIVATE);
		final int appVersion;
		try {
			// versionCode ties the stored id to this build: after an update the version differs
			// and registration runs again.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info there is no version to compare, so registration is skipped.
			return;
		}
		// Returns early only if an id is stored and its version matches. The MIN_VALUE default
		// means a missing version does not match a real versionCode.
		if (!prefs.getString(Utils.PROPERTY_REG_ID, "").isEmpty() && prefs.getInt(Utils.PROPERTY_APP_VERSION, Integer.MIN_VALUE) == appVersion) {
			return;
		}
		// register blocks on the network, so it runs off the main thread. The final locals give
		// the task its context, prefs and version.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(Utils.SENDER_ID);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(Utils.PROPERTY_REG_ID, regId);
					edit.putInt(Utils.PROPERTY_APP_VERSION, appVersion);
					// commit writes synchronously, which is acceptable on this background thread,
					// and saves the id and version together.
					edit.commit();
				} catch (IOException ex) {
					// On failure nothing is stored, so the next creation tries again.
					Log.e(Utils.TAG, "GCM register error: " + ex.toString());
				}
				return null;
			}
		}.execute(null, null, null);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState runs after the saved state is restored, so the toggle icon matches the
		// drawer's actual open state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle receives the new configuration too, so it can update its icon.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button to open or close the drawer; every other item goes
		// to the superclass.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
