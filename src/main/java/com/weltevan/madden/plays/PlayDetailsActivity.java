/*
 * Shows one play out of a list passed in the launching Intent: a header line, the play's image
 * loaded by URL, and horizontal swipes on the image that step to the previous or next play.
 * Touches on the image (onTouch) and touches reaching the activity (onTouchEvent) both feed one
 * GestureDetector, whose onFling picks the direction. Each step rebuilds the image URL from
 * baseUrl plus that play's URL and moves playIndex. The share and review actions always act on the
 * play at playIndex. setupViews must run before setupData, because setupData writes into the views
 * it looks up.
 */
package com.weltevan.madden.plays;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.weltevan.madden.plays.model.Play;

import java.util.ArrayList;
import java.util.List;

public class PlayDetailsActivity extends SherlockFragmentActivity implements
		View.OnTouchListener, GestureDetector.OnGestureListener {
	private static final String TAG = "PlayDetail";
	private ImageView imageView;
	private TextView detailsTextView;
	private String formationName;
	private String packageName;
	private String playbookName;
	private String baseUrl;
	private ListView commentsListView;
	private GestureDetector gestureDetector;
	/**
	 * playIndex is the position in listPlays of the play on screen; it stays 0 when no entry
	 * matches the requested id.
	 */
	private List<Play> listPlays = new ArrayList<Play>();
	private int playIndex = 0;
	/**
	 * A fling counts only if it moves more than 120 px sideways, drifts no more than 250 px
	 * vertically, and moves faster than 200 px per second sideways.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_details);

		// The activity is its own gesture listener, so the detector calls onFling below.
		gestureDetector = new GestureDetector(this, this);

		// This order matters: setupData sets the image and text through fields that setupViews
		// assigns.
		setupViews();
		setupData();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// The titles "S" and "P" are the keys onOptionsItemSelected compares against to tell these
		// items apart.
		MenuItem shareMenuItem = menu.add("S");
		shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		shareMenuItem.setIcon(android.R.drawable.ic_menu_share);

		MenuItem reviewMenuItem = menu.add("P");
		reviewMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		reviewMenuItem.setIcon(android.R.drawable.ic_menu_edit);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// A null item or title closes the activity; any title matching none of the three strings
		// falls through to the superclass with nothing done here.
		if (item == null || item.getTitle() == null) {
			finish();
		} else if (item.getTitle().equals("Play Details - " + playbookName)) {
			finish();
		} else if (item.getTitle().equals("P")) {
			showReviewDialog();
		} else if (item.getTitle().equals("S")) {
			showShareOptions();
		}

		return super.onOptionsItemSelected(item);
	}

	protected void setupViews() {
		detailsTextView = (TextView) findViewById(R.id.play_details);
		imageView = (ImageView) findViewById(R.id.play_image);
		commentsListView = (ListView) findViewById(R.id.play_comments);
		imageView.setOnTouchListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void setupData() {
		// If the extra is missing, id 1 is looked up.
		Long playId = getIntent().getLongExtra("playId", 1L);
		formationName = getIntent().getStringExtra("formationName");
		packageName = getIntent().getStringExtra("packageName");
		playbookName = getIntent().getStringExtra("playbookName");
		String url = getIntent().getStringExtra("url");
		@SuppressWarnings("unchecked")
		List<Play> plays = (List<Play>) getIntent().getSerializableExtra(
				"plays");
		baseUrl = getIntent().getStringExtra("baseUrl");

		if (plays != null && plays.size() > 0) {
			listPlays.addAll(plays);
		}

		// The first image uses the complete url extra; later images are built in updateImage from
		// baseUrl plus the play's URL.
		if (url != null) {
			UrlImageViewHelper.setUrlDrawable(imageView, url);
		}

		// The last matching entry wins. Long.equals compares values, so ids [5, 7, 9] with playId
		// 7 give playIndex 1.
		for (int i = 0; i < listPlays.size(); i++) {
			if (playId.equals(listPlays.get(i).getId())) {
				playIndex = i;
			}
		}

		Log.d(TAG, "plays: " + listPlays.size() + " index:" + playIndex);

		// The playbook name is appended to the activity's existing title.
		setTitle(this.getTitle() + " - " + playbookName);

		showPlayDetails();
	}

	private void showShareOptions() {
		// share
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");

		// Only a text link built from the current play's id is shared.
		share.putExtra(android.content.Intent.EXTRA_TEXT,
				buildPlayUrl(listPlays.get(playIndex).getId()));
		startActivity(Intent.createChooser(share, "Share play ..."));
	}

	private String buildPlayUrl(long id) {
		return "http://share.example/play=" + id;
	}

	private void showReviewDialog() {
		FragmentManager fm = getSupportFragmentManager();
		PlayRatingDialog playReviewDialog = new PlayRatingDialog();
		playReviewDialog.setPlayId(listPlays.get(playIndex).getId().intValue());
		playReviewDialog.show(fm, "fragment_play_comment");
	}

	private void showPlayDetails() {
		StringBuilder sb = new StringBuilder();
		// The header depends only on formation and package, so swiping between plays does not
		// change it.
		sb.append(formationName).append(" - ").append(packageName);
		detailsTextView.setText(sb);
	}

	/**
	 * Steps back one play; at index 0 nothing happens. The index-1 branch gives the same result as
	 * the general case, for example 1 goes to 0 and 3 goes to 2.
	 */
	private void flingRight() {
		if (playIndex == 0) { // first
			// do nothing
		} else if (playIndex == 1) {
			updateImage(0);
		} else { // one less
			updateImage(playIndex - 1);
		}
	}

	/**
	 * Steps forward one play; at the last index nothing happens. For example, with 4 plays, index
	 * 3 stays and index 2 goes to 3.
	 */
	private void flingLeft() {
		if (listPlays.size() - 1 == playIndex) { // last
			// do nothing
		} else if (playIndex == 0) { // first
			updateImage(1);
		} else { // next number
			updateImage(playIndex + 1);
		}
	}

	private void updateImage(int index) {
		String url = this.baseUrl + listPlays.get(index).getUrl();
		Log.d(TAG, "updateImage: " + url + " index:" + index);
		UrlImageViewHelper.setUrlDrawable(imageView, url);
		// Recording the index after loading means later share and review actions use the play now
		// shown.
		playIndex = index;
	}

	private boolean isPortrait() {
		return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// e1 is the down event. More than 250 px of vertical drift means this is not a
			// sideways swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			// A right-to-left swipe advances. For example, x from 400 to 200 (200 > 120) at
			// velocityX -800 (abs 800 > 200) calls flingLeft. Exceptions are swallowed, and false
			// is returned in every case.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flingLeft();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flingRight();
			}
		} catch (Exception e) {
			// do nothing
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the image go to the same detector as touches on the activity.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
