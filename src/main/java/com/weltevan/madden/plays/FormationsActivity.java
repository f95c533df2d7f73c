/*
 * Lists a playbook's formations as action bar tabs, one FormationFragment per formation, and
 * switches between the offense and defense sets with a toggle in the action bar. setupData reads
 * the playbook id and name from the launching Intent and fetches the formations on a worker
 * thread. A Handler then calls setupActionTabs, which builds the fragments and shows the offense
 * tabs. onTabSelected maps a tab position to the fragment at the same index in the current side's
 * list, so tabs and fragment lists must be built in the same order from listFormations. Horizontal
 * flings in portrait move the selected tab; they are caught on each fragment's list through
 * onTouch.
 */
package com.weltevan.madden.plays;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weltevan.madden.plays.comm.FormationsResponse;
import com.weltevan.madden.plays.comm.PlaybookService;
import com.weltevan.madden.plays.model.Formation;

import java.util.ArrayList;
import java.util.List;

public class FormationsActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final String TAG = "FormationsActivity";

	/**
	 * Restored in onCreate, but setupData then reads the Intent and overwrites both fields.
	 */
	private Long playbookId;
	private String playbookName;
	private List<Formation> listFormations;
	
	private TextView toggleTextView;
	
	/**
	 * Filled in listFormations order and split on the type string; the tab at position n of a side
	 * shows the fragment at index n of that side's list.
	 */
	private ArrayList<FormationFragment> offenseFormationFragments = new ArrayList<FormationFragment>();
	private ArrayList<FormationFragment> defenseFormationFragments = new ArrayList<FormationFragment>();

	/**
	 * True while offense tabs are shown and false for defense; only toggleFormations changes it.
	 */
	private boolean isOffense = true;

	/**
	 * Fling limits in pixels and pixels per second: horizontal travel must exceed 120, vertical
	 * drift may not exceed 250, and horizontal speed must exceed 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Toggle labels: OFF while offense is shown, DEF while defense is shown.
	 */
	private static final String OFF = "Xs";
	private static final String DEF = "Os";
	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formations);

        gestureDetector = new GestureDetector(this, this);

        if (savedInstanceState != null) {
        	Log.d(TAG, "loading saved state");
        	playbookId = savedInstanceState.getLong("playbookId");
        	playbookName = savedInstanceState.getString("playbookName");
        }
        setupViews();
        setupData();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// playbookId is set from the Intent during onCreate, so unboxing it here has a value.
		outState.putLong("playbookId", playbookId);
		outState.putString("playbookName", playbookName);
		
		super.onSaveInstanceState(outState);
	}

	protected void setupViews() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Tab mode is what lets onTabSelected drive which fragment fills the container.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate custom menu
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The toggle is a custom view placed in an always-shown menu item; tapping its text calls
		// toggleFormations.
		View view = inflater.inflate(R.layout.type_toggle, null);
		if (view != null) {
			toggleTextView = (TextView) view.findViewById(R.id.toggle_type);
			toggleTextView.setText(OFF);
			toggleTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleFormations();
				}
			});
			
			final MenuItem toggle = menu.add("t");
			toggle.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			toggle.setActionView(view);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishes when the item is null, has no title, or is titled like the activity title set
		// in setupData; any other item falls through to the superclass.
		if (item == null || item.getTitle() == null
				|| item.getTitle().equals(playbookName + " - Formations"))
			finish();
		return super.onOptionsItemSelected(item);
	}

	protected void setupData() {
		// Falls back to 1 when the Intent carries no playbookId.
		playbookId = getIntent().getLongExtra("playbookId", 1);
		playbookName = getIntent().getStringExtra("playbookName");

		this.setTitle(playbookName + " - Formations");

		// Created on the main thread inside onCreate, so setupActionTabs and its action bar calls
		// run on that thread.
		final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
	        		case 1:
	        			Log.w(TAG, "error retrieving formations.");
	        			break;
	        		default:
	                    @SuppressWarnings("unchecked")
	        			List<Formation> formations = (List<Formation>) msg.obj;
						listFormations = formations;
						
						setupActionTabs();
						break;
	        	}
	        }
	    };
	    
		new Thread() {
		    @Override
		    public void run() {
		    	Looper.prepare();
		    	try {
			    	FormationsResponse resp = (FormationsResponse) PlaybookService.getInstance().getFormations(playbookId.intValue());
					List<Formation> formations = resp.getFormations();
					Log.d(TAG, "resp success:" + resp.isSuccess() + " msg: " + resp.getMessage() + " count: " + resp.getCount());
					// what 0 carries the formation list; if the call or the cast throws, what 1 is
					// sent and no tabs are built.
					handler.sendMessage(handler.obtainMessage(0, formations));
		    	} catch (Exception e) {
		    		Log.e(TAG, "error getting playbooks", e);
		    		handler.sendEmptyMessage(1);
		    	}
		    }
		}.start();
	}

	private void setupActionTabs() {
    	if (listFormations != null) {
			for (Formation f : listFormations) {
				// Each bundle has the keys FormationFragment reads, and this activity becomes its
				// touch listener, so flings over its list reach onFling.
				Bundle bundle = new Bundle();
				bundle.putLong("formationId", f.getId());
				bundle.putString("formationName", f.getName());
				bundle.putString("playbookName", playbookName);

				FormationFragment fragment = FormationFragment.newInstance(bundle);
				fragment.setTouchListener(this);

				// Any type other than exactly "offense" is filed as defense.
				if (f.getType().equals("offense")) {
					offenseFormationFragments.add(fragment);
				} else {
					defenseFormationFragments.add(fragment);
				}
			}
		}
		
		loadOffenseFormations();
	}
	
	/**
	 * Switches sides only when the other side has fragments. For example, with offense shown and
	 * an empty defense list, a toast appears and the offense tabs stay.
	 */
	private void toggleFormations() {
		if (isOffense) {
			if (defenseFormationFragments.size() > 0) {
				isOffense = !isOffense;
				loadDefenseFormations();
			} else {
				Toast.makeText(this, "no records", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (offenseFormationFragments.size() > 0) {
				isOffense = !isOffense;
				loadOffenseFormations();
			} else {
				Toast.makeText(this, "no records", Toast.LENGTH_SHORT).show();
			}
		}
		
		// The label is set from isOffense whether or not the switch happened, so it keeps matching
		// the tabs shown.
		toggleTextView.setText(isOffense ? OFF : DEF);
	}
	
	private void loadOffenseFormations() {
		final ActionBar actionBar = getSupportActionBar();
		// remove any existing tabs.
		actionBar.removeAllTabs();
		// Tabs follow listFormations order filtered by type, matching the order in which fragments
		// were added to the side's list.
		for (Formation f : listFormations) {
			if (f.getType().equals("offense")) {
				ActionBar.Tab tab = actionBar.newTab();
				tab.setText(f.getName());
				tab.setTabListener(this);
				actionBar.addTab(tab);
			}
		}
	}
	
	private void loadDefenseFormations() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.removeAllTabs();
		for (Formation f : listFormations) {
			if (f.getType().equals("defense")) {
				ActionBar.Tab tab = actionBar.newTab();
				tab.setText(f.getName());
				tab.setTabListener(this);
				actionBar.addTab(tab);
			}
		}
	}
	
	/**
	 * The tab position indexes the current side's fragment list. For example, the third offense
	 * tab (position 2) puts offenseFormationFragments.get(2) in the container. With an empty list
	 * the method returns before touching the transaction.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d(TAG, "onTabSelected: " + tab.getPosition());
		if (isOffense) {
			if (offenseFormationFragments.size() == 0) return;
			// A position equal to the list size has no matching fragment; the user is told that
			// the formation did not load.
			if (offenseFormationFragments.size() == tab.getPosition())
				Toast.makeText(this, "Sorry formation didn't load.  Try again.  Contact support if continues", Toast.LENGTH_LONG).show();
		} 
		
		if (!isOffense) {
			if (defenseFormationFragments.size() == 0) return;
			if (defenseFormationFragments.size() == tab.getPosition())
				Toast.makeText(this, "Sorry formation didn't load.  Try again.  Contact support if continues", Toast.LENGTH_LONG).show();
		}

		ft.replace(R.id.formation_fragment, isOffense ? offenseFormationFragments.get(tab.getPosition()) : defenseFormationFragments.get(tab.getPosition()));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Flings that drift more than 250 px vertically are ignored as vertical movement.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// A finger moving left goes to the next tab. For example, a move from x=400 to x=200
			// at -800 px/s gives 200 > 120 and 800 > 200, so flingLeft runs.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flingLeft();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flingRight();
			}
		} catch (Exception e) {
			// nothing
		}
		// Returns false in every case, so the fling is never reported as consumed.
		return false;
	}

	/**
	 * verify we're in portrait mode.
	 * @return
	 */
	private boolean isPortrait() {
		return (this.getResources().getConfiguration().orientation 
				== Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * scroll left to another tab.
	 */
	private void flingRight() {
		// Flings change tabs only in portrait; in any other orientation they do nothing.
		if (isPortrait()) {
			final ActionBar actionBar = getSupportActionBar();
			int index = actionBar.getSelectedNavigationIndex();
			// At the first tab (index 0) there is nothing to the left, so the selection stays.
			if (index != 0) {
				Log.d(TAG, "flingRight: navMode: " + actionBar.getNavigationMode());

				if (index == 1) 
					actionBar.setSelectedNavigationItem(0);
				else 
					actionBar.setSelectedNavigationItem(index-1);
			}
		}
	}

	/**
	 *  scroll right to another tab.
	 */
	private void flingLeft() {
		if (isPortrait()) {
			ActionBar actionBar = getSupportActionBar();
			int index = actionBar.getSelectedNavigationIndex();
			// The last index is the side's fragment count minus one. For example, with 4 defense
			// fragments, index 3 stops the move; otherwise the new selection fires onTabSelected.
			if ((isOffense ? offenseFormationFragments.size() : defenseFormationFragments.size()) - 1 != index) {
				Log.d(TAG, "fligLeft: navMode: " + actionBar.getNavigationMode() + " index: " + index);

				if (index == 0)
					actionBar.setSelectedNavigationItem(1);
				else
					actionBar.setSelectedNavigationItem(index+1);
			}
		}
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
		// Touches on a fragment's list are fed to the same detector, so flings over the list are
		// recognized.
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity outside the lists reach the detector as well.
		return gestureDetector.onTouchEvent(event);
	}
}
