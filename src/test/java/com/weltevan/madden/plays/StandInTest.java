package com.weltevan.madden.plays;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static stubs.AppHost.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.PlaybookApi;

/**
 * Starts the stand-in API before each test and points the app at it. Each screen is opened with
 * the intent that the screen before it starts when a row is tapped, as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StandInTest {

	protected PlaybookApi api;

	@Before
	public void startApi() throws Exception {
		api = new PlaybookApi();
		api.routeHere();
	}

	@After
	public void stopApi() throws Exception {
		workersEnd();
		api.stop();
	}

	/** Waits for the app's fetch and post threads, which must end once they hand on their reply. */
	protected static void workersEnd() throws InterruptedException {
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getClass().getName().startsWith("com.weltevan.madden.plays.")) {
				worker.join(5000);
				assertFalse(worker.getClass().getName() + " still runs", worker.isAlive());
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps row pos of list once it is filled and returns the intent that the tap started. */
	protected static Intent tap(Activity activity, AdapterView<?> list, int pos) throws Exception {
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static MainActivity main(Intent intent) throws Exception {
		MainActivity main = open(MainActivity.class, intent);
		View loading = main.findViewById(R.id.playbook_loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return main;
	}

	protected static FormationsActivity formations(int playbookRow) throws Exception {
		MainActivity main = main(new Intent(Intent.ACTION_MAIN));
		return open(FormationsActivity.class,
				tap(main, (ListView) main.findViewById(R.id.playbook_list), playbookRow));
	}

	/** The package list of the formation tab that is shown, once it is filled. */
	protected static ListView packages(FormationsActivity formations) throws Exception {
		formations.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> formations.getSupportFragmentManager().findFragmentById(R.id.formation_fragment) != null);
		ListView list = (ListView) formations.getSupportFragmentManager()
				.findFragmentById(R.id.formation_fragment).getView().findViewById(R.id.package_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The rows that list shows; none while it has no adapter. */
	protected static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i).toString());
		}
		return names;
	}

	/** The plays of the first package of the first playbook's first formation. */
	protected static PlaysActivity plays() throws Exception {
		FormationsActivity formations = formations(0);
		return open(PlaysActivity.class, tap(formations, packages(formations), 0));
	}

	protected static PlayDetailsActivity details(int play) throws Exception {
		PlaysActivity plays = plays();
		return open(PlayDetailsActivity.class,
				tap(plays, (AdapterView<?>) plays.findViewById(R.id.play_grid), play));
	}

	/** Selects the options menu item of that title, as the app's onCreateOptionsMenu makes it. */
	protected static void select(SherlockFragmentActivity activity, String title) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle())) {
				activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
	}

	/** Clicks the action bar's home (up) item. */
	protected static void up(Activity activity) {
		View home = activity.findViewById(android.R.id.home);
		while (!home.isClickable()) {
			home = (View) home.getParent();
		}
		home.performClick();
	}

	/** Flings across view from fromX to toX in a tenth of a second. */
	protected static void swipe(View view, float fromX, float toX) {
		for (int step = 0; step <= 5; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, action, fromX + (toX - fromX) * step / 5, 300, 0));
		}
	}

	/** Whether view comes to show the stand-in's placeholder image of that play. */
	protected static boolean shows(ImageView view, long playId) throws Exception {
		byte[] png = Files.readAllBytes(Path.of("stubs/data/images", playId + ".png"));
		int colour = centre(BitmapFactory.decodeByteArray(png, 0, png.length));
		BooleanSupplier shown = () -> view.getDrawable() instanceof BitmapDrawable
				&& centre(((BitmapDrawable) view.getDrawable()).getBitmap()) == colour;
		waitFor(shown);
		return shown.getAsBoolean();
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
