/*
 * Runs as a test only to start the app in Robolectric. It takes the splash down either the plain
 * config path or the extra ad's close button, then reports the main screen, its drawer and any
 * dialog that is showing.
 */
package backend;

import static com.telrolio.copaamerica.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.copaamerica.R;
import com.telrolio.copaamerica.views.MainActivity;
import com.telrolio.copaamerica.views.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (not a test): runs the app against the backend replacement, prints the text
 * of each screen it reaches and writes target/screen-NAME.png. Data file: -Dbackend.data=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

	@Test
	public void run() throws Exception {
		BackendServer.start(); // here, after Robolectric set the test up and put Conscrypt first
		System.out.println("Backend data: " + System.getProperty("backend.data", "stubs/data/tournament.json"));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View splashDecor = splash.getWindow().getDecorView();
		ImageView close = splash.findViewById(R.id.pub_close);
		waitFor("the config", () -> shadowOf(splash).peekNextStartedActivity() != null || shadowOf(close).getOnClickListener() != null);
		if (shadowOf(splash).peekNextStartedActivity() == null) {
			ImageView ad = splash.findViewById(R.id.pub_imagen);
			waitFor("the ad image", () -> ad.getDrawable() != null);
			show("splash", splashDecor, splashDecor, "extra ad image shown, tapping its close button");
			close.performClick();
			waitFor("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
		} else {
			show("splash", splashDecor, splashDecor, "config loaded");
		}

		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor("the matches", () -> matches(main.getWindow().getDecorView()) != null);
		View decor = main.getWindow().getDecorView();
		show("main", decor, decor, "matches loaded, new_version=" + next.getBooleanExtra("new_version", false));
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		show("main-drawer", main.findViewById(R.id.left_drawer), decor, "drawer opened, its sections");

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogDecor = dialog.getWindow().getDecorView();
			show("dialog", dialogDecor, dialogDecor, "dialog over the main screen");
		}
	}

	/** The visible page's match rows container, once it has rows; else null. */
	private static View matches(View v) {
		if (!shown(v)) return null;
		if (v.getId() == R.id.contenedor && v instanceof LinearLayout && ((LinearLayout) v).getChildCount() > 0) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = matches(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Visible, and not a ViewPager page scrolled off screen. */
	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE
				&& !(v.getParent() instanceof ViewPager && v.getLeft() != ((ViewPager) v.getParent()).getScrollX());
	}

	/** Prints the visible texts under texts and writes a PNG of root. */
	private static void show(String name, View texts, View root, String note) throws Exception {
		long settled = System.currentTimeMillis() + 1000; // images still loading, fade-ins
		waitFor("the screen to settle", () -> System.currentTimeMillis() > settled);
		System.out.println();
		System.out.println("===== Screen: " + name + " (" + note + ") =====");
		int[] count = {0};
		print(texts, count);
		if (count[0] == 0) System.out.println("  (no visible text)");
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  -> " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static void print(View v, int[] count) {
		if (!shown(v)) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
			count[0]++;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), count);
		}
	}
}
