/*
 * Opens PlayDetailsActivity through the main, formations and plays screens. It checks the play
 * shown, fling stepping between plays, sharing, and the rating dialog's post, cancel and failure
 * paths against the submissions the server records. rate() picks the "P" menu item and takes the
 * dialog from the fragment tagged "fragment_play_comment".
 */
package com.weltevan.madden.plays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.AppHost.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PlayDetailsActivityTest extends StandInTest {

	private static ImageView image(PlayDetailsActivity details) {
		return (ImageView) details.findViewById(R.id.play_image);
	}

	/** Opens the rating dialog through the "P" item and returns its window. */
	private static Dialog rate(PlayDetailsActivity details) {
		select(details, "P");
		// The dialog fragment is added by a pending transaction, so findFragmentByTag finds it
		// only after that transaction runs.
		details.getSupportFragmentManager().executePendingTransactions();
		return ((PlayRatingDialog) details.getSupportFragmentManager()
				.findFragmentByTag("fragment_play_comment")).getDialog();
	}

	@Test
	public void showsTappedPlayAndFlingsStepThroughPlays() throws Exception {
		PlayDetailsActivity details = details(1);
		assertEquals("Play Details - West Coast Offense", details.getTitle().toString());
		assertEquals("Shotgun - Base", ((TextView) details.findViewById(R.id.play_details)).getText().toString());
		// details(1) tapped the second grid cell, whose play id is 1112.
		assertTrue(shows(image(details), 1112));

		swipe(image(details), 400, 200);
		assertTrue(shows(image(details), 1113));
		// Two backward flings from 1113 land on 1111, so each fling moves exactly one play.
		swipe(image(details), 200, 400);
		swipe(image(details), 200, 400);
		assertTrue(shows(image(details), 1111));
	}

	@Test
	public void opensWithoutAPlayList() throws Exception {
		// Given only the formation and package names and no play list, the activity still builds
		// its details line from those two extras.
		PlayDetailsActivity details = open(PlayDetailsActivity.class,
				new Intent().putExtra("formationName", "Shotgun").putExtra("packageName", "Base"));
		assertEquals("Shotgun - Base", ((TextView) details.findViewById(R.id.play_details)).getText().toString());
	}

	@Test
	public void shareSendsTheCurrentPlaysLink() throws Exception {
		PlayDetailsActivity details = details(1);
		// After the fling the shared link names the play now shown, 1113, not the play that was
		// tapped.
		swipe(image(details), 400, 200);
		select(details, "S");
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://share.example/play=1113", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void reviewReachesTheServerAndClosesTheDialog() throws Exception {
		Dialog dialog = rate(details(1));
		((EditText) dialog.findViewById(R.id.play_rate_title)).setText("Quick read");
		((EditText) dialog.findViewById(R.id.play_rate_comment)).setText("beats man & zone");
		((RatingBar) dialog.findViewById(R.id.play_rate_rating)).setRating(4);
		dialog.findViewById(R.id.play_rate_ok).performClick();
		waitFor(() -> !dialog.isShowing());

		assertFalse(dialog.isShowing());
		// Every field reaches the server as a string, so rating 4 arrives as "4.0". The user
		// "testuser" is supplied by the app, not typed into the dialog.
		assertEquals(Map.of("playId", "1112", "rating", "4.0", "title", "Quick read",
				"comments", "beats man & zone", "user", "testuser"), api.reviews.get(0));
		assertEquals("Thanks testuser, your review of Curl Flat is saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelBeforeTheReplyLeavesTheReviewPosted() throws Exception {
		Dialog dialog = rate(details(1));
		// OK and then Cancel before the reply arrives: the rating still reaches the server exactly
		// once. workersEnd lets the posting thread finish before the count is read.
		dialog.findViewById(R.id.play_rate_ok).performClick();
		dialog.findViewById(R.id.play_rate_cancel).performClick();
		workersEnd();
		assertFalse(dialog.isShowing());
		assertEquals(1, api.reviews.size());
	}

	@Test
	public void failedReviewKeepsTheDialogAndCancelClosesIt() throws Exception {
		Dialog dialog = rate(details(0));
		// The server is stopped after the dialog opens, so only the post fails. The dialog then
		// stays open with an error toast until Cancel closes it.
		api.stop();
		dialog.findViewById(R.id.play_rate_ok).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("unable to post review"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("unable to post review"));
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.play_rate_cancel).performClick();
		assertFalse(dialog.isShowing());
	}
}
