/*
 * Fetches the plays of one package on a background thread and shows them as a grid of images, each
 * loaded from baseUrl plus the play's URL. The package id and names come from Intent extras, or
 * from saved state after recreation. stateBundle keeps them so onSaveInstanceState can hand them
 * back. The worker sets baseUrl before posting the list, so the adapter the handler builds sees
 * it. Tapping a cell opens PlayDetailsActivity with the whole list and baseUrl, so that screen can
 * swipe through the plays.
 */
package com.weltevan.madden.plays;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.weltevan.madden.plays.comm.PlaybookService;
import com.weltevan.madden.plays.comm.PlaysResponse;
import com.weltevan.madden.plays.model.Play;

import java.util.ArrayList;
import java.util.List;

public class PlaysActivity extends SherlockFragmentActivity {
	private static final String TAG = "PlaysActivity";
	private GridView gridView;
	private Long packageId;
	private String formationName;
	private String packageName;
	private String playbookName;
	private String baseUrl = "";
	private ArrayList<Play> listPlays;
	private TextView packageTextView;
	private TextView playCountTextView;
	/**
	 * stateBundle accumulates every key passed through extractBundle and is the only thing
	 * onSaveInstanceState writes out.
	 */
	private Bundle stateBundle = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plays);

		// for instance state when screen resizes
		if (savedInstanceState != null) {
			Log.d(TAG, "loading saved state");
			extractBundle(savedInstanceState);
		}

		setupViews();
		setupData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putAll(stateBundle);

		super.onSaveInstanceState(outState);
	}

	private void extractBundle(Bundle bundle) {
		// getLong yields 0 when the key is absent.
		packageId = bundle.getLong("packageId");
		formationName = bundle.getString("formationName");
		packageName = bundle.getString("packageName");
		playbookName = bundle.getString("playbookName");

		stateBundle.putAll(bundle);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected: " + item.getTitle());

		// Any selected item closes the activity; no menu items are added here, so this covers the
		// Up button.
		finish();

		return super.onOptionsItemSelected(item);
	}

	protected void setupViews() {
		gridView = (GridView) findViewById(R.id.play_grid);
		packageTextView = (TextView) findViewById(R.id.package_name);
		playCountTextView = (TextView) findViewById(R.id.play_count);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes listPlays, the same list the adapter was built from, so cells
				// and plays line up.
				Play play = listPlays.get(position);
				showPlay(play);
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void setupData() {
		// first time
		if (getIntent().hasExtra("packageId")) {
			extractBundle(getIntent().getExtras());
		}

		StringBuilder sb = new StringBuilder();
		sb.append(playbookName).append(" - ").append(formationName);
		setTitle(sb);
		packageTextView.setText(packageName);

		// Created on the UI thread so handleMessage can set the grid adapter. what 1 marks failure
		// and leaves the grid empty; otherwise obj holds the fetched list.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Log.w(TAG, "error retrieving plays.");
					break;
				default:
					@SuppressWarnings("unchecked")
					List<Play> plays = (List<Play>) msg.obj;
					// A fresh ArrayList is needed because showPlay passes this field as a
					// Serializable extra.
					listPlays = new ArrayList<Play>();
					listPlays.addAll(plays);

					for (Play p : plays) {
						Log.d(TAG, "package: " + p.getUrl());
					}

					loadPlays();
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Looper.prepare(); // give me a message loop?
				try {
					PlaysResponse resp = (PlaysResponse) PlaybookService
							.getInstance().getPlays(packageId.intValue());
					List<Play> plays = resp.getPlays();
					// baseUrl is written before sendMessage, so the handler and the adapter read
					// the new value.
					baseUrl = resp.getBaseUrl();
					Log.d(TAG, "resp success:" + resp.isSuccess() + " msg: "
							+ resp.getMessage() + " count: " + resp.getCount());
					Log.d(TAG, "baseUrl: " + baseUrl);
					handler.sendMessage(handler.obtainMessage(0, plays));
				} catch (Exception e) {
					Log.e(TAG, "error getting plays", e);
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void loadPlays() {
		PlayAdapter adapter = new PlayAdapter(this, listPlays);
		gridView.setAdapter(adapter);
	}

	private void showPlay(Play play) {
		Intent i = new Intent(getApplicationContext(),
				PlayDetailsActivity.class);
		// The full image URL is sent for the first picture, and baseUrl separately so the details
		// screen can build the others.
		i.putExtra("url", (baseUrl + play.getUrl()));
		i.putExtra("playId", play.getId());
		i.putExtra("formationName", formationName);
		i.putExtra("playbookName", playbookName);
		i.putExtra("packageName", packageName);
		i.putExtra("plays", listPlays);
		i.putExtra("baseUrl", baseUrl);
		startActivity(i);
	}

	private class PlayAdapter extends BaseAdapter {
		private Context context;
		private List<Play> plays;

		public PlayAdapter(Context context, List<Play> plays) {
			this.context = context;
			this.plays = plays;
		}

		public int getCount() {
			return plays.size();
		}

		public Object getItem(int position) {
			return plays.get(position);
		}

		/**
		 * Item ids are positions, matching how onItemClick indexes listPlays.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			Play play = plays.get(position);
			// A recycled view is reused as-is, but both branches reload the URL for this position,
			// so a reused cell never shows the previous play's image.
			if (convertView == null) {
				imageView = new ImageView(context);
				UrlImageViewHelper.setUrlDrawable(imageView,
						baseUrl + play.getUrl());
				convertView = imageView;
			} else {
				imageView = (ImageView) convertView;

				UrlImageViewHelper.setUrlDrawable(imageView, baseUrl
						+ play.getUrl());
			}
			return convertView;
		}
	}

	/**
	 * Formats "index/size", for example 3 with 12 plays gives "3/12".
	 */
	private void showImageCount(int index) {
		StringBuilder sb = new StringBuilder();
		sb.append(index).append("/").append(listPlays.size());
		playCountTextView.setText(sb);
	}
}
