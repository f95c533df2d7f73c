/*
 * Drives FormationsActivity the way a user reaches it, by tapping a playbook row on the main
 * screen, and checks its offense and defense formation tabs, the package list of the selected tab,
 * the tap into PlaysActivity, flings between tabs and the up button on each screen. The helpers
 * read the action bar tabs and the toggle view only after the asynchronous load has filled them.
 * Package lists come from StandInTest.packages, which waits for the formation fragment and its
 * adapter.
 */
package com.weltevan.madden.plays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.AppHost.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FormationsActivityTest extends StandInTest {

	/**
	 * Tabs are added only after the formations arrive, so this waits for the first one and then
	 * returns the texts in bar order. waitFor gives up quietly after its limit, so a list that
	 * never loads surfaces as a failed equality check, not as a timeout.
	 */
	private static List<String> tabs(FormationsActivity formations) throws Exception {
		ActionBar bar = formations.getSupportActionBar();
		waitFor(() -> bar.getTabCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++) {
			names.add(bar.getTabAt(i).getText().toString());
		}
		return names;
	}

	private static TextView toggle(FormationsActivity formations) {
		return (TextView) formations.getWindow().getDecorView().findViewById(R.id.toggle_type);
	}

	/** Flings across the package list shown. */
	private static void fling(FormationsActivity formations, float fromX, float toX) throws Exception {
		// Executes the fragment change that the fling's tab switch queued, so the caller sees the
		// new tab's package list rather than the old one.
		swipe(packages(formations), fromX, toX);
		formations.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void tappedPlaybookShowsOffenseTabsAndFirstFormationsPackages() throws Exception {
		FormationsActivity formations = formations(0);
		assertEquals("West Coast Offense - Formations", formations.getTitle().toString());
		assertEquals(List.of("Shotgun", "I-Form", "Singleback"), tabs(formations));
		assertEquals(List.of("Base", "Empty"), rows(packages(formations)));
	}

	@Test
	public void packageTapOpensItsPlays() throws Exception {
		FormationsActivity formations = formations(0);
		// Row 1 is "Empty" in the first formation tab, "Shotgun", so the intent carries that
		// package's id and name along with the formation and playbook names.
		Intent plays = tap(formations, packages(formations), 1);
		assertEquals(PlaysActivity.class.getName(), plays.getComponent().getClassName());
		assertEquals(112L, plays.getLongExtra("packageId", 0));
		assertEquals("Empty", plays.getStringExtra("packageName"));
		assertEquals("Shotgun", plays.getStringExtra("formationName"));
		assertEquals("West Coast Offense", plays.getStringExtra("playbookName"));
	}

	@Test
	public void toggleSwitchesToDefenseAndBack() throws Exception {
		FormationsActivity formations = formations(0);
		// Waits for the offense tabs before clicking, so the toggle acts on a screen that has
		// finished loading.
		tabs(formations);
		toggle(formations).performClick();
		assertEquals(List.of("4-3 Under", "Nickel"), tabs(formations));
		// The label reads "Os" while defense tabs show and "Xs" while offense tabs show.
		assertEquals("Os", toggle(formations).getText().toString());
		assertEquals(List.of("Base"), rows(packages(formations)));

		toggle(formations).performClick();
		assertEquals(List.of("Shotgun", "I-Form", "Singleback"), tabs(formations));
		assertEquals("Xs", toggle(formations).getText().toString());
	}

	@Test
	public void toggleWithoutDefenseSaysNoRecords() throws Exception {
		// Playbook row 1 has no defense formations, so the toggle only shows the "no records"
		// toast and leaves the offense tabs and the "Xs" label in place.
		FormationsActivity formations = formations(1);
		tabs(formations);
		toggle(formations).performClick();
		assertEquals("no records", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Pistol", "Gun Trips"), tabs(formations));
		assertEquals("Xs", toggle(formations).getText().toString());
	}

	@Test
	public void flingsSelectNextAndPreviousTab() throws Exception {
		FormationsActivity formations = formations(0);
		tabs(formations);
		// A fling from x 400 to 200 selects the next tab, and one from 200 to 400 selects the
		// previous tab.
		fling(formations, 400, 200);
		assertEquals(1, formations.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(List.of("Pro"), rows(packages(formations)));
		// Starting from tab 1, two more forward flings still end on tab 2, so a fling past the
		// last tab keeps it selected.
		fling(formations, 400, 200);
		fling(formations, 400, 200);
		assertEquals(2, formations.getSupportActionBar().getSelectedNavigationIndex());
		fling(formations, 200, 400);
		assertEquals(1, formations.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void upFinishesEachScreen() throws Exception {
		FormationsActivity formations = formations(0);
		// The helpers open each screen fresh through its own chain of taps, so each finish is
		// checked on a separate activity.
		up(formations);
		assertTrue(formations.isFinishing());
		PlaysActivity plays = plays();
		up(plays);
		assertTrue(plays.isFinishing());
		PlayDetailsActivity details = details(0);
		up(details);
		assertTrue(details.isFinishing());
	}
}
