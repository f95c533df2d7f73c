/*
 * Shows the packages of one formation in a list and opens the plays screen for a tapped package.
 * The formation id and names arrive in a Bundle through newInstance. They are copied into fields
 * and kept in stateBundle, which onSaveInstanceState writes back so a recreated fragment can
 * re-read them in onActivityCreated. onActivityCreated first wires the list (setupViews) and then
 * fills it (setupData): a worker thread asks PlaybookService for the packages and posts them, or
 * an error code, to a Handler that builds the adapter. setTouchListener has to be called before
 * setupViews runs, because the listener is attached only there.
 */
package com.weltevan.madden.plays;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltevan.madden.plays.comm.PackagesResponse;
import com.weltevan.madden.plays.comm.PlaybookService;
import com.weltevan.madden.plays.model.Package;

import java.util.ArrayList;
import java.util.List;

public class FormationFragment extends Fragment {

	private static final String TAG = "FormationFragment";

	public FormationFragment() {
	}
	
	/**
	 * Goes through the Bundle-taking constructor, so the formation fields are set before any
	 * lifecycle callback runs.
	 */
	public static FormationFragment newInstance(Bundle b) {
		return new FormationFragment(b);
	}

	private View view;
	
	private Long formationId;
	private String formationName;
	private String playbookName;

	private ListView listView;
	private ArrayAdapter listAdapter;
	private List<Package> listPackages;
	private View.OnTouchListener touchListener;

	/**
	 * Holds every key this fragment was given, so onSaveInstanceState can hand all of them back
	 * when the fragment is recreated.
	 */
	private Bundle stateBundle = new Bundle();
	
	protected FormationFragment(Bundle bundle) {
		extractBundle(bundle);
		stateBundle.putAll(bundle);
	}

	/**
	 * A missing formationId key leaves the field null; the loader thread then fails on intValue
	 * inside its try block and posts the error code.
	 */
	private void extractBundle(Bundle bundle) {
		formationId = (Long) bundle.get("formationId");
		formationName = (String) bundle.get("formationName");
		playbookName = (String) bundle.get("playbookName");
	}

	/**
	 * create the view to be inflated.
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		view = inflater.inflate(R.layout.fragment_formation, container, false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		// A recreated fragment is built with the no-argument constructor, so after recreation its
		// fields come only from the saved bundle read here.
		if (savedInstanceState != null) {
			Log.d(TAG, "loading saved state");
			extractBundle(savedInstanceState);
			stateBundle.putAll(savedInstanceState);
		}

		setupViews();
		setupData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys extractBundle reads, so the restore path in onActivityCreated finds
		// them.
		outState.putAll(stateBundle);
		super.onSaveInstanceState(outState);
	}

	protected void setupViews() {
		listView = (ListView) view.findViewById(R.id.package_list);
		// touchListener is read only at this point, so a listener set later never reaches the
		// list.
		listView.setOnTouchListener(touchListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes listPackages, which holds the same elements in the same order as the
				// list the adapter shows.
				Package p = listPackages.get(pos);
				showPlays(p);
			}
		});
	}

	protected void setupData() {
		Log.d(TAG, "setupData()");
		// A fetch starts only when no packages are held yet; if a list and a non-empty adapter
		// already exist, the last branch reattaches the adapter.
		if (listPackages == null || listPackages.isEmpty()) {
			Log.d(TAG, "setupData list empty");
			// Created on the thread running onActivityCreated, so handleMessage runs there and may
			// touch listView; what 1 means failure and any other value carries the list.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						Log.w(TAG, "error retrieving packages.");
						break;
					default:
						@SuppressWarnings("unchecked")
						List<Package> packages = (List<Package>) msg.obj;
						// Copies the elements into a new list for click lookups, while the adapter
						// is given the response list itself.
						listPackages = new ArrayList<Package>();
						listPackages.addAll(packages);
						for (Package p : packages) {
							Log.d(TAG, "package: " + p.getName());
						}

						listAdapter = new ArrayAdapter<Package>(view
								.getContext(), R.layout.list_item_black,
								R.id.list_content, packages);
						listView.setAdapter(listAdapter);
						break;
					}
				}
			};

			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						PackagesResponse resp = (PackagesResponse) PlaybookService
								.getInstance().getPackages(
										formationId.intValue());
						List<Package> packages = resp.getPackages();
						Log.d(TAG, "resp success:" + resp.isSuccess() + " msg: "
								+ resp.getMessage() + " count: "
								+ resp.getCount());
						// what 0 carries the package list as obj; any exception in the call or the
						// cast is caught and sends what 1 instead.
						handler.sendMessage(handler.obtainMessage(
								0, packages));
					} catch (Exception e) {
						Log.e(TAG, "error getting packages", e);
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		} else if (listAdapter == null || listAdapter.isEmpty()) {
			// A held list with an empty adapter is only logged; nothing is fetched again.
			Log.d(TAG, "setupData list not empty, but adapter is");
		} else {
			listView.setAdapter(listAdapter);
		}
	}

	/**
	 * show the plays for the given package
	 * 
	 * @param p
	 */
	public void showPlays(com.weltevan.madden.plays.model.Package p) {
		// The package id and name travel with the formation and playbook names as extras for
		// PlaysActivity.
		Intent i = new Intent(view.getContext(), PlaysActivity.class);
		i.putExtra("packageId", p.getId());
		i.putExtra("packageName", p.getName());
		i.putExtra("formationName", formationName);
		i.putExtra("playbookName", playbookName);
		startActivity(i);
	}

	public void setTouchListener(View.OnTouchListener tl) {
		touchListener = tl;
	}
	
	/**
	 * listView is assigned only in setupViews, so this is meant to be called after
	 * onActivityCreated.
	 */
	public void refresh() {
		if (view != null)
			view.invalidate();
		listView.invalidate();
	}
}
