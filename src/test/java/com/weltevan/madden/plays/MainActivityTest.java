package com.weltevan.madden.plays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.AppHost.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends StandInTest {

	private MainActivity main;

	private List<String> rows(Intent intent) throws Exception {
		main = open(MainActivity.class, intent);
		View loading = main.findViewById(R.id.playbook_loading);
		waitFor(() -> loading.getVisibility() == View.GONE);
		ListView list = (ListView) main.findViewById(R.id.playbook_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i).toString());
		}
		return names;
	}

	@Test
	public void listsPlaybooksByName() throws Exception {
		assertEquals(List.of("West Coast Offense", "Spread Attack", "Power Run"),
				rows(new Intent(Intent.ACTION_MAIN)));
	}

	@Test
	public void deadServerToastsAndHidesProgress() throws Exception {
		api.stop();
		assertEquals(List.of(), rows(new Intent(Intent.ACTION_MAIN)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Service not responding"));
	}
}
