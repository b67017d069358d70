package com.telrolio.copaamerica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.telrolio.copaamerica.views.MainActivity;
import com.telrolio.copaamerica.views.SplashActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend replacement and drives screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startBackend() throws Exception {
		BackendServer.start();
		BackendServer.clearSubscriptions();
		BackendServer.clearRequests();
	}

	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/**
	 * Closes every screen the test opened, so late answers meet no screen of an earlier test, and
	 * frees the backend's ports: a test in another graphics mode runs its own copy of the server.
	 */
	@After
	public void closeScreens() {
		System.clearProperty("backend.data");
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		screens.clear();
		BackendServer.stop();
	}

	/** How many requests reached the backend whose line holds every one of the parts. */
	public static int requests(String... parts) {
		int n = 0;
		for (String r : BackendServer.requests()) {
			boolean all = true;
			for (String part : parts) all &= r.contains(part);
			if (all) n++;
		}
		return n;
	}

	/** How many Volley network threads are alive: each request queue the app makes starts four. */
	public static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** Lets the main looper run until the condition holds. */
	public static void waitFor(String what, BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// idleFor, not idle: the simulated clock moves on with real time, so delayed
			// messages (the image loader batches its results) are delivered too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the app at its splash and returns the MainActivity intent it sends. */
	public static Intent startApp() {
		final SplashActivity splash = open(Robolectric.buildActivity(SplashActivity.class));
		waitFor("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = started(splash);
		if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) throw new AssertionError(next.toString());
		return next;
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return open(Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)));
	}

	public static <T extends Activity> T open(ActivityController<T> screen) {
		screens.add(screen);
		return screen.setup().get();
	}

	/** Ends a screen the test opened (onDestroy runs), as the system does once it has finished. */
	public static void close(Activity activity) {
		for (ActivityController<?> screen : screens) {
			if (screen.get() == activity) {
				screen.pause().stop().destroy();
				screens.remove(screen);
				return;
			}
		}
	}

	/** The main screen as the splash opens it, once push registration has stored its id. */
	public static MainActivity openMain() {
		final MainActivity main = launch(MainActivity.class, startApp());
		waitFor("registration", () -> !main.getSharedPreferences(main.getPackageName() + ".regid", Context.MODE_PRIVATE).getString("registration_id", "").isEmpty());
		return main;
	}

	/** The first fragment of the class in the activity or in any fragment's children. */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
		return find(activity.getSupportFragmentManager(), cls);
	}

	private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
		if (fm.getFragments() == null) return null;
		for (Fragment f : fm.getFragments()) {
			if (f == null) continue;
			if (cls.isInstance(f)) return cls.cast(f);
			T child = find(f.getChildFragmentManager(), cls);
			if (child != null) return child;
		}
		return null;
	}

	/** Taps the item at position as a user does. */
	public static void tapItem(AdapterView<?> list, int position) {
		View row = ((ListAdapter) list.getAdapter()).getView(position, null, (ViewGroup) list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Swipes the layout down as a user does: its spinner shows and its refresh listener runs. */
	public static void swipe(SwipeRefreshLayout layout) {
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
	}

	/** Taps an alert button and waits until its request has reached the backend and it is enabled again. */
	public static void toggle(final TextView alertas, final int subscriptions) {
		alertas.performClick();
		waitFor("alert request", () -> BackendServer.subscriptions().size() == subscriptions && alertas.isEnabled());
	}

	/** The activity the screen asked to start, or null. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Texts of the visible TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
