/*
 * Shows the list of playbooks, or search results when started with a search Intent, and opens
 * FormationsActivity for a tapped playbook. setupViews wires the list click. setupData then
 * fetches on a worker thread through PlaybookService and posts the list, or an error code, to a
 * Handler on the main thread. That Handler hides the progress view and sets the adapter. The
 * action bar has a search item that starts the platform search, plus two entries that only show a
 * toast.
 */
package com.weltevan.madden.plays;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.weltevan.madden.plays.comm.PlaybookService;
import com.weltevan.madden.plays.comm.PlaybooksResponse;
import com.weltevan.madden.plays.model.Playbook;

import java.util.List;

public class MainActivity extends SherlockFragmentActivity {

	private static final String TAG = "MaddenPlays";

	private View progressBar;
	private ListView listView;
	private List<Playbook> listPlaybooks;
	private PlaybookService pbService;
	private ArrayAdapter listAdapter;

	public MainActivity() {
		// Taken in the constructor, so the search and list paths in setupData share one instance.
		pbService = PlaybookService.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setupViews();
		setupData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Items are matched later by title: the search item keeps "S", while the other two are
		// retitled, so onOptionsItemSelected checks "Settings" and "Feedback" rather than "P" or
		// "F".
		MenuItem searchMenuItem = menu.add("S");
		searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
		
		MenuItem preferencesMenuItem = menu.add("P");
		preferencesMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		preferencesMenuItem.setTitle("Settings");
		
		MenuItem feedbackMenuItem = menu.add("F");
		feedbackMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		feedbackMenuItem.setTitle("Feedback");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getTitle() != null) {
			Log.d(TAG, "onOptionsItemSelected " + item.getTitle());
			if (item.getTitle().equals("S"))
				onSearchRequested();
			else if (item.getTitle().equals("Settings"))
				Toast.makeText(this, "coming soon", Toast.LENGTH_SHORT).show();
			else if (item.getTitle().equals("Feedback")) 
				Toast.makeText(this, "coming soon", Toast.LENGTH_SHORT).show();
				
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupViews() {
		progressBar = findViewById(R.id.playbook_loading);
		listView = (ListView) findViewById(R.id.playbook_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes listPlaybooks, the same list given to the adapter.
				Playbook selectedPlaybook = listPlaybooks.get(pos);
				showFormations(selectedPlaybook);
			}
		});
	}

	private void setupData() {
		Intent intent = getIntent();
		String searchQuery = null;
		// Only ACTION_SEARCH intents supply a query; any other action loads the full playbook
		// list.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
			Log.d(TAG, "searching: " + searchQuery);
		}
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The progress view is hidden for both the success and the failure message.
				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					Log.w(TAG, "error retrieving playbooks.");
					Toast.makeText(MainActivity.this, "Service not responding.\nContact support if continues.", Toast.LENGTH_LONG).show();
					break;
				default:
					@SuppressWarnings("unchecked")
					List<Playbook> playbooks = (List<Playbook>) msg.obj;
					listPlaybooks = playbooks;

					// ArrayAdapter shows each Playbook's toString text in simple_list_item_1.
					listAdapter = new ArrayAdapter<Playbook>(
							MainActivity.this,
							android.R.layout.simple_list_item_1, playbooks);
					listView.setAdapter(listAdapter);
					break;
				}
			}
		};

		// Copied into a final local so the anonymous thread can read it.
		final String searchTerm = searchQuery;
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					PlaybooksResponse resp;
					if (searchTerm != null) 
						resp = (PlaybooksResponse) pbService.search(searchTerm);
					else
						resp = (PlaybooksResponse) pbService.getPlaybooks();
					List<Playbook> playbooks = resp.getPlaybooks();
					Log.d(TAG, "resp success:" + resp.isSuccess() + " count: "
							+ resp.getCount());
					// what 0 carries the playbooks; any exception, including a failed cast of the
					// response, sends what 1 instead.
					handler.sendMessage(handler.obtainMessage(0, playbooks));
				} catch (Exception e) {
					Log.e(TAG, "error getting playbooks", e);
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void showFormations(Playbook playbook) {
		Intent i = new Intent(this, FormationsActivity.class);
		// Key names match those FormationsActivity reads from its Intent in setupData.
		i.putExtra("playbookId", playbook.getId());
		i.putExtra("playbookName", playbook.getName());
		startActivity(i);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
