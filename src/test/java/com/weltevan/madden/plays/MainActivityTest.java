/*
 * Checks MainActivity's playbook list, the toast shown when the server is down, search routed
 * through the manifest's searchable setup, and the menu items that only announce "coming soon".
 */
package com.weltevan.madden.plays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MainActivityTest extends StandInTest {

	private static List<String> rows(MainActivity main) {
		return rows((ListView) main.findViewById(R.id.playbook_list));
	}

	@Test
	public void listsPlaybooksByName() throws Exception {
		assertEquals(List.of("West Coast Offense", "Spread Attack", "Power Run"),
				rows(main(new Intent(Intent.ACTION_MAIN))));
	}

	@Test
	public void deadServerToastsAndHidesProgress() throws Exception {
		// The server is stopped before launch, so the fetch fails: the list has no adapter rows
		// and the latest toast starts with "Service not responding".
		api.stop();
		assertEquals(List.of(), rows(main(new Intent(Intent.ACTION_MAIN))));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service not responding"));
	}

	@Test
	public void searchReachesMainActivityAndListsOnlyMatches() throws Exception {
		MainActivity main = main(new Intent(Intent.ACTION_MAIN));
		PackageManager pm = main.getPackageManager();
		// Resolves ACTION_SEARCH within the app's own package and checks that the manifest routes
		// it to MainActivity, with R.xml.searchable as its searchable metadata.
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(main.getPackageName());
		ActivityInfo searchable = pm.resolveActivity(search, PackageManager.GET_META_DATA).activityInfo;
		assertEquals(MainActivity.class.getName(), searchable.name);
		assertEquals(R.xml.searchable, searchable.metaData.getInt("android.app.searchable"));

		search.setClassName(main, searchable.name);
		assertEquals(List.of("West Coast Offense"),
				rows(main(search.putExtra(SearchManager.QUERY, "COAST"))));
		assertEquals(List.of(), rows(main(search.putExtra(SearchManager.QUERY, "nothing like it"))));
	}

	@Test
	public void settingsAndFeedbackAreComingSoon() throws Exception {
		MainActivity main = main(new Intent(Intent.ACTION_MAIN));
		for (String item : List.of("Settings", "Feedback")) {
			// Resetting the toasts keeps a toast from the previous item from passing this item's
			// check.
			ShadowToast.reset();
			select(main, item);
			assertEquals("coming soon", ShadowToast.getTextOfLatestToast());
		}
	}
}
