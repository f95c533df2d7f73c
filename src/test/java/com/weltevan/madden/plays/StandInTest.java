package com.weltevan.madden.plays;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PlaybookApi;

/**
 * Starts the stand-in API before each test and points the app at it; screens are opened with the
 * intents that the screen before them starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected PlaybookApi api;

	@Before
	public void startApi() throws Exception {
		api = new PlaybookApi();
		api.routeHere();
	}

	@After
	public void stopApi() {
		api.stop();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps row pos of list and returns the intent that the tap started. */
	protected static Intent tap(Activity activity, AdapterView<?> list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(activity).getNextStartedActivity();
	}
}
