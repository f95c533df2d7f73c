/*
 * Opens PlaysActivity for the first package of the first playbook's first formation. It checks the
 * title and package name, checks that the grid shows each play's image in order, and checks that
 * tapping a cell opens PlayDetailsActivity with that play's id.
 */
package com.weltevan.madden.plays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.AppHost.waitFor;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class PlaysActivityTest extends StandInTest {

	@Test
	public void showsPackagePlaysAsImagesAndTapOpensDetails() throws Exception {
		PlaysActivity plays = plays();
		assertEquals("West Coast Offense - Shotgun", plays.getTitle().toString());
		assertEquals("Base", ((TextView) plays.findViewById(R.id.package_name)).getText().toString());

		GridView grid = (GridView) plays.findViewById(R.id.play_grid);
		// The grid gets its adapter only once the plays arrive.
		waitFor(() -> grid.getAdapter() != null);
		long[] ids = { 1111, 1112, 1113 };
		assertEquals(ids.length, grid.getAdapter().getCount());
		for (int i = 0; i < ids.length; i++) {
			// Passing a null convertView builds a new cell for each position, and shows() waits
			// until that cell's image has loaded.
			assertTrue(shows((ImageView) grid.getAdapter().getView(i, null, grid), ids[i]));
		}

		// Position 2 is the third play, so the details intent must carry id 1113.
		Intent details = tap(plays, grid, 2);
		assertEquals(PlayDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1113L, details.getLongExtra("playId", 0));
	}
}
