/*
 * Shows how long CPU core 0 has spent at each frequency since boot or since the last counter
 * reset, along with uptime and screen-on statistics. DataLoaderTask runs off the main thread. It
 * reads the frequencies and the per-frequency times from CpuInfo, subtracts the reset snapshot
 * held in the static CpuResetHistory, asks ScreenStateService for screen-on figures, and hands the
 * resulting list items to the adapter. DataResetTask saves a new snapshot and then triggers a
 * reload through onDataResetTaskEnded. The broadcast receiver is enabled in initialize and
 * disabled in onPause; it starts loads and fills iScreenOnInfoIntent, which requestScreenOnInfo
 * polls. Each task field is non-null only while its task runs, and that is what blocks a second
 * load or reset from starting.
 */
package com.briravex.cpustatsreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.briravex.dialogs.ProgressDialogViewer;
import com.briravex.dialogs.ShowMessageDialog;
import com.briravex.utilities.AsyncTaskUtilities;
import com.briravex.utilities.ColorUtilities;
import com.briravex.utilities.DateTimeUtilities;
import com.briravex.utilities.EnhancedArrayAdapter;
import com.briravex.utilities.EnhancedBroadcastReceiver;
import com.briravex.utilities.EnhancedListItem;
import com.briravex.utilities.LogUtilities;
import com.briravex.utilities.StatusBarUtilities;
import com.briravex.utilities.StringUtilities;
import com.briravex.utilities.ThreadUtilities;
import com.briravex.utilities.TimeUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener, so pull-to-refresh is allowed only with the list at its top,
 * and as its own refresh listener, so a pull reloads the data.
 */
public class MainActivity extends AppCompatActivity implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	private static final int GLOBAL_SETTINGS_ACTIVITY = 101;
	// One above GLOBAL_SETTINGS_ACTIVITY, so the two request codes in onActivityResult never
	// collide.
	private static final int HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_SELECTION_ACTIVITY = GLOBAL_SETTINGS_ACTIVITY + 1;

	private static final String APP_ALREADY_EXECUTED_KEY = "app-already-executed";

    /**
     * Static so that onPackageUpdated and onBootCompleted, which have no activity instance, share
     * the same snapshot; its methods read and write through the SharedPreferences that
     * CpuHistoryPersistent provides.
     */
    private static CpuResetHistory iCpuResetHistory = new CpuResetHistory();
    
    private EnhancedArrayAdapter iDataListAdapter;
    private MainActivityBroadcastReceiver iReceiver;
    /**
     * Non-null only while a load runs: loadCoreData starts one only when this is null, and
     * onDataLoaderTaskEnded clears it for the matching task.
     */
    private DataLoaderTask iDataLoaderTask = null;
    /**
     * Set only when the user accepts the reset dialog, and cleared by onDataResetTaskEnded; while
     * it is set, resetCoresData shows no second dialog.
     */
    private DataResetTask iDataResetTask = null;
    /**
     * Set from the first result element of a finished load and cleared at the start of each
     * background run; it shows or hides the Counters menu item and decides whether onEnabled
     * reloads.
     */
    private boolean iHistoryDataAvailable = false;
    private boolean iInitialized = false;
    /**
     * Only the first load shows the blocking progress dialog; later loads show just the swipe
     * spinner.
     */
    private boolean iLoadCoreDataAlreadyExecuted = false;
    private boolean iDestroyed = false;
    /**
     * One-shot flag that loadCoreData consumes to skip exactly one load; onActivityResult sets it
     * after the threshold selection, when the adapter is only notified.
     */
    private boolean iDisableNextDataLoad = false;
    /**
     * Written by the receiver when ScreenStateService replies, and polled by requestScreenOnInfo
     * from a background task.
     */
    private Intent iScreenOnInfoIntent = null;
    private InterstitialAd iInterstitialAd = null;
    private AdLoadedListener iAdLoadedListener;
    
    @Override
    protected void onCreate (Bundle saved_instance_state) {
        super.onCreate(saved_instance_state);
        setContentView(R.layout.main_activity);
        // Created here but enabled only in initialize, so it listens from onResume until onPause.
        iReceiver = new MainActivityBroadcastReceiver(this);
        iDataListAdapter = new EnhancedArrayAdapter(this,
        		new int[] { R.layout.frequency_list_item, R.layout.screen_on_times_list_item, R.layout.uptimes_list_item, R.layout.less_used_frequencies_list_item });
        ((SwipeRefreshLayout) findViewById(R.id.swype)).setOnRefreshListener(this);
        ((SwipeRefreshLayout) findViewById(R.id.swype)).setColorSchemeResources(R.color.primary);
        ((ListView) findViewById(R.id.speeds_data_list)).setAdapter(iDataListAdapter);
        ((ListView) findViewById(R.id.speeds_data_list)).setOnScrollListener(this);
        StatusBarUtilities.setColor(this, ColorUtilities.getColorFromResource(this, R.color.primary));
        ApplicationPreferences.putBoolean(APP_ALREADY_EXECUTED_KEY, true);
        iAdLoadedListener = new AdLoadedListener(this);
        iInterstitialAd = AdsUtilities.loadInterstitialAd(this);
        ScreenStateService.startService(this);
    }
    
	@Override
    protected synchronized void onDestroy() {
		// Set first so that isDestroyed reports true on releases below API 17 when callbacks of
		// the tasks cancelled below run later.
		iDestroyed = true;
        AdsUtilities.destroyAds(this);
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the list is not
        // refilled after destruction while the spinner still stops and the task field is released.
        if (iDataLoaderTask != null) iDataLoaderTask.cancel(true);
        if (iDataResetTask != null) iDataResetTask.cancel(true);
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AdsUtilities.resumeAds(this);
        initialize();
    }
    
    @Override
    protected void onPause() {
        // Pairs with iReceiver.enable in initialize, so events are handled only while the activity
        // is in the foreground.
        iReceiver.disable();
        AdsUtilities.pauseAds(this);
        super.onPause();
    }
    
    private void initialize() {
    	// Does nothing when Main's check fails; the receiver then stays off and no data loads
    	// until onRequestPermissionsResult reports success and calls this again.
    	if (Main.getInstance().checkRunnable(this)) {
			// onCreate has already started the service once; here it is started again only on the
			// first pass that passes the check.
			if (! iInitialized) ScreenStateService.startService(this);
	    	iReceiver.enable();
	    	iInitialized = true;
    	}
    }
    
	@Override
	public synchronized boolean onCreateOptionsMenu (Menu menu) {
    	getMenuInflater().inflate(R.menu.main_activity, menu);
    	// Counters stays hidden until a load has produced history; its title tells whether a
    	// snapshot is stored, which decides between a direct reset and the context menu.
    	menu.findItem(R.id.counters).setVisible(iHistoryDataAvailable);
    	menu.findItem(R.id.counters).setTitle(iCpuResetHistory.stored(this) ? R.string.counters_management : R.string.reset_counters);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.counters:
            	showStatsMenu();
            	break;
            case R.id.settings:
            	openGlobalSettings();
            	break;
        }
        return true;
    }

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menu_info) {
        if (view.getId() == R.id.speeds_data_list) {
        	getMenuInflater().inflate(R.menu.stats_menu, menu);
        	menu.setHeaderTitle(R.string.counters_management);
        }
    }

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		switch (item.getItemId()) {
		case R.id.reset_counters:
			resetCoresData();
			break;
		case R.id.restore_counters:
			restoreCoresData();
			break;
		}
		return false;
	}
	
	// Asks the screen state service for its info and waits up to three seconds for the broadcast reply
	private Intent requestScreenOnInfo() {
		// Cleared first so that only a reply arriving after this request ends the wait. This runs
		// on a task's background thread while the receiver writes the field, so the loop sleeps in
		// one-second steps and stops after three tries. The caller then gets null and treats every
		// screen-on value as -1.
		iScreenOnInfoIntent = null;
		ScreenStateService.requestScreenOnInfo(getBaseContext());
		int attempts = 3;
		while ((iScreenOnInfoIntent == null) && (attempts > 0)) {
			ThreadUtilities.sleep(1000);
			attempts--;
		}
		return iScreenOnInfoIntent;
	}
	
	private void showStatsMenu() {
		// Without a stored snapshot there is nothing to restore, so the reset confirmation opens
		// directly.
		if (! iCpuResetHistory.stored(this))
			resetCoresData();
		else {
			View view = findViewById(R.id.speeds_data_list);
			// Registered only around showContextMenu, so a long press on the list never opens this
			// menu.
			registerForContextMenu(view);
	    	view.showContextMenu();
	    	unregisterForContextMenu(view);
		}
	}
	
    @Override
    public boolean isDestroyed() {
    	// Activity.isDestroyed exists only from API 17; older releases fall back to the flag set
    	// in onDestroy.
    	return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? super.isDestroyed() : iDestroyed;
    }

	@Override
	public void onScroll (AbsListView view, int first_visible_item, int visible_items_count, int total_items_count) {
	}
	
	@Override
	public void onScrollStateChanged (AbsListView view, int scroll_state) {
		// Swipe-to-refresh is enabled only when the list sits fully at the top: first visible
		// position 0 and that child's top at 0. When the list has no child views, refresh stays
		// disabled.
		if (scroll_state == SCROLL_STATE_IDLE) {
			boolean enable_swype_to_refresh = false;
			ListView listview = (ListView) findViewById(R.id.speeds_data_list);
			View first_item_view = listview.getChildAt(0);
			if (first_item_view != null) {
				enable_swype_to_refresh = (listview.getFirstVisiblePosition() == 0)
		                && (first_item_view.getTop() == 0);
			}
			((SwipeRefreshLayout) findViewById(R.id.swype)).setEnabled(enable_swype_to_refresh);
		}
	}
	
	@Override
    public void onRefresh() {
		loadCoreData();
    }

	private synchronized void loadCoreData() {
  		if (iDataLoaderTask == null) {
  			// The skip flag is consumed only when no load is running, and then it suppresses just
  			// this one call.
  			boolean disable_data_load = iDisableNextDataLoad;
  			iDisableNextDataLoad = false;
  			if (disable_data_load == false) {
  				boolean is_first_visualization = ! iLoadCoreDataAlreadyExecuted;
  				// The field is assigned before execute, so onDataLoaderTaskEnded can match this
  				// task. Only the very first load passes true and gets the progress dialog.
  				AsyncTaskUtilities.execute(iDataLoaderTask = new DataLoaderTask(is_first_visualization));
  				iLoadCoreDataAlreadyExecuted = true;
  				invalidateOptionsMenu();
  			}
  		}
    }
    
    private synchronized void onDataLoaderTaskEnded(DataLoaderTask task) {
		// A task that is no longer the current one is ignored, so it cannot clear a newer task's
		// reference.
		if (iDataLoaderTask == task) {
			iDataLoaderTask = null;
			if ((isDestroyed() == false) && (isFinishing() == false))
	  			invalidateOptionsMenu();
		}
    }
    
    private synchronized void resetCoresData() {
		// The task is created only when the user accepts. Until then a second request can open
		// another dialog, but once the task runs no new dialog appears.
		if (iDataResetTask == null) {
			ShowMessageDialog dialog = new ShowMessageDialog(this,
					getString(R.string.reset_counters_confirmation));
			dialog.setTitle(R.string.warning);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick (DialogInterface dialog, int which) {
	    	  		iDataResetTask = new DataResetTask();
	    	  		invalidateOptionsMenu();
					AsyncTaskUtilities.execute(iDataResetTask);
	    		}
	    	});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), (DialogInterface.OnClickListener) null);
			dialog.show();
		}
    }
    
    private void restoreCoresData() {
		ShowMessageDialog dialog = new ShowMessageDialog(this,
				getString(R.string.restore_counters_confirmation));
		dialog.setTitle(R.string.warning);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept_button), new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick (DialogInterface dialog, int which) {
    			// Clearing writes a null map and a screen-on time of -1 through
    			// CpuResetHistory.put; the reload that follows then computes against that cleared
    			// state.
    			iCpuResetHistory.clear(getBaseContext());
    	  		loadCoreData();
    		}
    	});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel_button), (DialogInterface.OnClickListener) null);
		dialog.show();
    }
    
    private synchronized void onDataResetTaskEnded(DataResetTask task) {
		// After a reset, successful or not, the list reloads so that it reflects the stored
		// snapshot; this is skipped if the activity is closing.
		if (iDataResetTask == task) {
			iDataResetTask = null;
			if ((isDestroyed() == false) && (isFinishing() == false))
				loadCoreData();
		}
    }

	private void openGlobalSettings() {
   		// The settings screen is started from onAdClosed, and a fresh interstitial is then
   		// requested for the next time.
   		AdsUtilities.showInterstitialAd(this, iInterstitialAd,
   				new AdListener() {
   					@Override
   		        	public void onAdClosed() {
   						startActivityForResult(new Intent(getBaseContext(), PreferencesActivity.class), GLOBAL_SETTINGS_ACTIVITY);
   						AdsUtilities.refreshInterstitialAd(getActivity(), iInterstitialAd);
   		        	}
   				});
	}
	
	/**
	 * Gives anonymous listeners and inner classes the outer activity, since inside them this
	 * refers to the listener or task.
	 */
	private MainActivity getActivity() {
		return this;
	}

    @Override
    public void onRequestPermissionsResult (int request_code, String[] requested_permissions, int[] grant_results) {
    	// initialize runs only when Main reports that the permission result allows the app to run.
    	if (Main.getInstance().onRequestPermissionsResult(this, request_code, requested_permissions, grant_results)) initialize();
    }

	private void showHideLessUsedFrequenciesSettings() {
		AdsUtilities.showInterstitialAd(this, iInterstitialAd,
   				new AdListener() {
   					@Override
   		        	public void onAdClosed() {
   						// The selection returns to onActivityResult under
   						// HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_SELECTION_ACTIVITY,
   						// carrying the switch and integer extras.
   						IntegerSelectionActivity.show(
   								getActivity(), HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_SELECTION_ACTIVITY,
   								R.string.hide_less_used_frequencies,
   								R.string.hide_frequencies_with_usage_percent_less_of_value_description,
   								R.string.hide_less_used_frequencies_on,
				        		R.string.hide_less_used_frequencies_off,
				        		ApplicationPreferences.getBoolean(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY, ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_DEFAULT),
				        		false, R.string.min_percentage_of_time, 1,
				        		ApplicationPreferences.getInteger(ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_KEY, ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_DEFAULT),
				        		15, R.string.percent_integer);
   		        		AdsUtilities.refreshInterstitialAd(getActivity(), iInterstitialAd);
   		        	}
				});
	}
	
	@Override
	public synchronized void onActivityResult (int request_code, int result_code, Intent intent) {
		if (result_code == RESULT_OK) {
			if (request_code == HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_SELECTION_ACTIVITY) {
				// Stores the switch state and the chosen percent, defaulting to 1 if the extra is
				// missing. The adapter is only notified, not reloaded, and when no load is running
				// the next loadCoreData call is skipped once.
				ApplicationPreferences.putBoolean(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY, intent.getBooleanExtra(IntegerSelectionActivity.EXTRA_SWITCH_VALUE, false));
				ApplicationPreferences.putInteger(ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_KEY, intent.getIntExtra(IntegerSelectionActivity.EXTRA_INTEGER_VALUE, 1));
				iDataListAdapter.notifyDataSetChanged();
				if (iDataLoaderTask == null) iDisableNextDataLoad = true;
			}
		}
	}
	
	/**
	 * Builds the list items in the background and returns a two-element result: element 0 tells
	 * whether the CPU data could be read, element 1 holds an error or notice string, or null when
	 * items were built. The items collect in iData, which onPostExecute hands to the adapter.
	 */
	private class DataLoaderTask extends AsyncTask<Void, Void, Object[]> {
		/**
		 * Minimum partial uptime, in the unit of CpuInfo.getUpTime, below which no rows are built;
		 * it also keeps the percent divisions by partial_uptime away from zero.
		 */
		private final static long MIN_PARTIAL_UPTIME = 2000;
		
		private final List<EnhancedListItem> iData = new ArrayList<EnhancedListItem>();
		private final boolean iForceProgressDialog;
		
		DataLoaderTask(boolean force_progress_dialog) {
			super();
			iForceProgressDialog = force_progress_dialog;
		}
		
		@Override
		protected void onPreExecute() {
			((SwipeRefreshLayout) findViewById(R.id.swype)).setRefreshing(true);
			if (iForceProgressDialog) ProgressDialogViewer.show(getActivity());
		}
		
		private long getUpTime(Map<Integer, Long> map) {
			// Sums the time of every entry, including key 0; for example, entries of 50 and 20
			// give 70.
			long uptime = 0;
		  	for (int frequency : map.keySet()) {
		  		uptime += map.get(frequency);
		  	}
		  	return uptime;
		}
	  	
		private Object[] doInBackground() {
			Object[] retval = null;
			CpuInfo cpu_info = new CpuInfo(getBaseContext());
	  		// A failed connect gives a false result with no items; after a successful connect,
	  		// disconnect runs in finally on every path, exceptions included.
	  		if (cpu_info.connect()) {
	  			try {
	  				List<Integer> frequencies = cpu_info.getCoreFrequencies(0);
	  				if (frequencies != null) {
	  					// SpeedsComparator sorts the frequencies highest first; 0 is then appended
	  					// as a last extra row, which the history map may hold under key 0.
	  					Collections.sort(frequencies, new SpeedsComparator());
	  					frequencies.add(0);
	  					Map<Integer, Long> cpu_history = cpu_info.getCoreHistory(0); 
			            if (cpu_history != null) {
			            	// Blocks this background thread for up to three seconds while waiting
			            	// for the service's reply.
			            	Intent screen_on_info_intent = requestScreenOnInfo();
			            	Map<Integer, Long> cpu_reset_history = iCpuResetHistory.get(getBaseContext());
			                // Partial uptime is the time since the last reset: total uptime minus
			                // the snapshot's summed times, clamped at 0. A total of 10000 and a
			                // snapshot sum of 7000 give 3000; a total of 4000 clamps to 0, and the
			                // no-data notice follows.
			                long total_uptime = cpu_info.getUpTime(), partial_uptime;
			                if (cpu_reset_history == null) partial_uptime = total_uptime;
			                else {
			                	partial_uptime = Math.max(0, total_uptime - getUpTime(cpu_reset_history));
			                }
			                // Below the minimum, for instance right after a reset, the result is a
			                // success with a notice. History stays marked available, but
			                // onPostExecute empties the list.
			                if (partial_uptime >= MIN_PARTIAL_UPTIME) {
			                	List<String> less_used_frequencies = new ArrayList<String>();
			        			boolean hide_less_used_frequencies = ApplicationPreferences.getBoolean(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY, ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_DEFAULT);
			        			int less_used_frequencies_percent = ApplicationPreferences.getInteger(ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_KEY, ApplicationPreferences.HIDE_FREQUENCIES_WITH_USAGE_PERCENT_LESS_OF_VALUE_DEFAULT);
			    	  			for (int frequency : frequencies) {
			    	  				// The snapshot is subtracted from each frequency found in both
			    	  				// maps, clamped at 0, and written back into cpu_history so the
			    	  				// next lines read the partial value.
			    	  				if ((cpu_history.containsKey(frequency)) && (cpu_reset_history != null) && (cpu_reset_history.containsKey(frequency))) {
			    	  					cpu_history.put(frequency, Math.max(0, cpu_history.get(frequency) - cpu_reset_history.get(frequency)));
			    	  				}
			    	  				long time = cpu_history.containsKey(frequency) ? cpu_history.get(frequency) : 0;
			    	  				// The percent is integer and truncated. Over a partial uptime
			    	  				// of 10000, a time of 150 gives 1 and passes a threshold of 1,
			    	  				// while 99 gives 0 and moves to the less-used group. With
			    	  				// hiding off, every frequency gets its own row.
			    	  				if ((! hide_less_used_frequencies) || (((time * 100) / partial_uptime) >= less_used_frequencies_percent)) {
			    	  					iData.add(new CoreSpeedDataListItem(iDataListAdapter,
			    	  							CpuInfo.getHumanReadableFrequency(getBaseContext(), frequency), time, partial_uptime));
			    	  				} else {
			    	  					less_used_frequencies.add(CpuInfo.getHumanReadableFrequency(getBaseContext(), frequency));
			    	  				}
			    	  			}
			    	  			// All less-used frequencies collapse into a single row after the
			    	  			// frequency rows.
			    	  			if (less_used_frequencies.isEmpty() == false) {
			    	  				iData.add(new LessUsedFrequenciesListItem(iDataListAdapter, less_used_frequencies, less_used_frequencies_percent));
			    	  			}
			    	  			// Screen-on time saved with the last reset, or -1 when none was
			    	  			// saved.
			    	  			long partial_uptime_screen_on_time = iCpuResetHistory.getScreenOnTime(getBaseContext());
			    	  			// Each screen-on extra falls back to -1 when the service did not
			    	  			// reply in time. When a reply came without the start-time extra,
			    	  			// that value is 0, which the list items read as counting since
			    	  			// reboot.
			    	  			int screen_on_times = (screen_on_info_intent == null) ? -1 : screen_on_info_intent.getIntExtra(ScreenStateService.EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT, -1);
			    	  			long start_counters_time = (screen_on_info_intent == null) ? -1 : screen_on_info_intent.getLongExtra(ScreenStateService.EXTRA_START_COUNTERS_TIME, 0);
			    	  			// The screen-on count row appears only when a positive count
			    	  			// arrived.
			    	  			if (screen_on_times > 0) {
			    	  				iData.add(new ScreenOnTimeListItem(iDataListAdapter,
			    	  						screen_on_times, screen_on_info_intent.getIntExtra(ScreenStateService.EXTRA_SCREEN_ON_NUMBER_OF_TIMES_LIT_TODAY, -1), start_counters_time));
			    	  			}
			    	  			long screen_on_time = (screen_on_info_intent == null) ? -1 : screen_on_info_intent.getLongExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME, -1);
			    	  			long screen_on_time_today = (screen_on_info_intent == null) ? -1 : screen_on_info_intent.getLongExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME_TODAY, -1);
			    	            // Partial screen-on time is -1 when the current total or the saved
			    	            // value is unknown; otherwise it is their difference, so 5000 now
			    	            // minus 3000 at reset gives 2000.
			    	            iData.add(new UptimesListItem(iDataListAdapter,
			    	            		total_uptime, screen_on_time,
			    	            		partial_uptime, ((screen_on_time == -1) || (partial_uptime_screen_on_time == -1)) ? -1 : (screen_on_time - iCpuResetHistory.getScreenOnTime(getBaseContext())),
			    						start_counters_time, screen_on_time_today));
			    	  			// A true result with no message makes onPostExecute show the built
			    	  			// items.
			    	  			retval = new Object[] { true, null };
			                } else {
			                	retval = new Object[] { true, getString(R.string.no_data_found) };
			                }
	  					} else {
	  						// A false result marks history unavailable, which hides the Counters
	  						// menu item.
	  						retval = new Object[] { false, getString(R.string.processor_history_file_is_empty_or_not_readable) };
	  					}
	  				} else {
	  					retval = new Object[] { false, getString(R.string.processors_enumeration_file_is_empty_or_not_readable) };
	  				}
	  			} catch (Exception e) {
	  				// Any exception is reported by its message; items already in iData are dropped
	  				// by onPostExecute whenever that message is non-null.
	  				retval = new Object[] { false, e.getMessage() };
	  			} finally {
                    cpu_info.disconnect();
	  			}
	  		} else {
	  			retval = new Object[] { false, getString(R.string.cant_execute_shell_script_commands) };
	  		}
	  		return retval;
		}
		
		@Override
		protected Object[] doInBackground(Void... params) {
	    	long now = System.currentTimeMillis();
	    	// Cleared at the start of every run; onPostExecute sets it again from the result.
	    	iHistoryDataAvailable = false;
	    	Object[] result = doInBackground();
	        LogUtilities.show(this, String.format("Task executed in %d ms", System.currentTimeMillis() - now));
	        return result;
		}
		
		private void onEnded() {
			((SwipeRefreshLayout) findViewById(R.id.swype)).setRefreshing(false);
			if (iForceProgressDialog) ProgressDialogViewer.hide(getActivity());
			// Called on both success and cancellation, so the spinner always stops, the dialog
			// hides, and the task field is released.
			onDataLoaderTaskEnded(DataLoaderTask.this);
		}
		
		@Override
		protected void onPostExecute(Object[] results) {
			// When the activity is closing, the views are left alone, but onEnded still runs.
			if ((isDestroyed() == false) && (isFinishing() == false)) {
				iHistoryDataAvailable = (boolean) results[0];
	            // A message replaces the list: it is set on error_description and the items are
	            // dropped, so the adapter reloads an empty list and no_data serves as the list's
	            // empty view.
	            if (results[1] != null) {
					((TextView) findViewById(R.id.error_description)).setText((String) results[1]);
					iData.clear();
				}
	    		iDataListAdapter.reload(iData);
				((ListView) findViewById(R.id.speeds_data_list)).setEmptyView(findViewById(R.id.no_data));
					invalidateOptionsMenu();
			}
			onEnded();
		}
		
		@Override
		protected void onCancelled() {
			onEnded();
			super.onCancelled();
		}
		
	  	private class SpeedsComparator implements Comparator<Integer> {
	  		public int compare(Integer speed1, Integer speed2) {
	  			// Reverses the natural order so higher speeds come first; intValue is compared so
	  			// that equal boxed values count as equal even when they are distinct objects.
	  			return (speed1.intValue() == speed2.intValue()) ? 0 : ((speed1 < speed2) ? 1 : -1);
	  	    }
	  	}
	}
	
	/**
	 * Saves the current per-frequency history and the screen-on total as the new snapshot; the
	 * result is null on success, or an error text that onPostExecute shows as a toast.
	 */
	private class DataResetTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			((SwipeRefreshLayout) findViewById(R.id.swype)).setRefreshing(true);
		}

		private String doInBackground() {
			String retval = null;
			CpuInfo cpu_info = new CpuInfo(getBaseContext());
	  		if (cpu_info.connect()) {
	  			try {
	  				Intent screen_on_info_intent = requestScreenOnInfo();
	  				// The snapshot pairs core 0's history with the screen-on total at this moment,
	  				// or -1 if the service did not reply.
	  				iCpuResetHistory.put(getBaseContext(), cpu_info.getCoreHistory(0),
	  						(screen_on_info_intent == null) ? -1 : screen_on_info_intent.getLongExtra(ScreenStateService.EXTRA_SCREEN_ON_TIME, -1));
		  			// Holds the task, and with it the spinner, for two more seconds before
		  			// onPostExecute leads to the reload.
		  			SystemClock.sleep(2000);
	  			} catch (Exception e) {
	  				retval = e.getMessage();
	  			} finally {
                    cpu_info.disconnect();
	  			}
	  		} else {
	  			retval = getString(R.string.cant_execute_shell_script_commands);
	  		}
	  		return retval;
		}
		
		@Override
		protected String doInBackground(Void... params) {
	    	// Timed with elapsed time, while the loader uses wall-clock time; both values only
	    	// feed the log line.
	    	long now = TimeUtilities.getElapsedTime();
	    	String result = doInBackground();
	        LogUtilities.show(this, String.format("Task executed in %d ms", TimeUtilities.getElapsedTime() - now));
	        return result;
		}
		
		protected void onEnded() {
			((SwipeRefreshLayout) findViewById(R.id.swype)).setRefreshing(false);
			// onDataResetTaskEnded starts the reload, including after a failed reset.
			onDataResetTaskEnded(DataResetTask.this);
		}
		
		@Override
		protected void onPostExecute(String error_description) {
			if (error_description != null) {
				Toast.makeText(getBaseContext(), error_description, Toast.LENGTH_LONG).show();
			}
			onEnded();
		}
		
		@Override
		protected void onCancelled() {
			onEnded();
			super.onCancelled();
		}
	}
	
	/**
	 * Handles billing and pro-state changes, which update ad visibility, and screen-on replies,
	 * which it stores for requestScreenOnInfo.
	 */
	private class MainActivityBroadcastReceiver extends EnhancedBroadcastReceiver {

		/**
		 * Lets the first enable load data even with no history yet; later enables reload only if
		 * the last load found history.
		 */
		private boolean iAlreadyExecuted = false;
		
		public MainActivityBroadcastReceiver(Context context) {
			super(context);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtilities.show(this, String.format("Received event '%s'", action));
			if ((InAppPurchaseObserver.ACTION_BILLING_AVAILABILITY_STATE_CHANGED.equals(action)) ||
					(InAppPurchaseObserver.ACTION_PRO_VERSION_STATE_CHANGED.equals(action))) {
				setBuyElementsAvailability();
			} else if (ScreenStateService.ACTION_NOTIFYING_SCREEN_ON_INFO.equals(action)) {
				iScreenOnInfoIntent = intent;
			}
		}
		
		private void setBuyElementsAvailability() {
			AdsUtilities.setAdsVisibility(getActivity(), iAdLoadedListener);
		}
		
		@Override
		protected void onEnabled() {
			EventsProcessorService.hideNotifications(getBaseContext());
			setBuyElementsAvailability();
			// On the first resume a load always starts; on later resumes it starts only while
			// iHistoryDataAvailable is true, so after a failed load the user must pull to refresh.
			if ((! iAlreadyExecuted) || (iHistoryDataAvailable)) {
				iAlreadyExecuted = true;
				loadCoreData();
			}
		}
		
		public void enable() {
			enable(new Object[] { InAppPurchaseObserver.ACTION_BILLING_AVAILABILITY_STATE_CHANGED,
					InAppPurchaseObserver.ACTION_PRO_VERSION_STATE_CHANGED,
					ScreenStateService.ACTION_NOTIFYING_SCREEN_ON_INFO });
		}
	}
	
	/**
	 * Builds all uptime and screen-on strings once, at construction; initializeView hides each
	 * line whose string is null.
	 */
	private class UptimesListItem extends EnhancedListItem {
		
		private final String iTotalUpTime;
		private final String iPartialUpTime;
		private final String iScreenOnTimeTotal;
		private final String iScreenOnTimeToday;
		
		protected UptimesListItem(EnhancedArrayAdapter adapter, long total_uptime, long total_uptime_screen_on_time, long partial_uptime, long partial_uptime_screen_on_time, long from, long screen_on_time_today) {
			super(adapter);
			// The screen-on share is added to the uptime line only when the counters start time is
			// 0 or less; otherwise 0 is passed, and getUptimeString picks the plain wording.
			iTotalUpTime = getUptimeString(R.string.total_uptime, R.string.total_uptime_with_screen_on_time, total_uptime, (from <= 0) ? total_uptime_screen_on_time : 0);
			// Null, and so hidden, when partial uptime equals total uptime, as it does when no
			// snapshot is stored.
			iPartialUpTime = (total_uptime == partial_uptime) ? null : getUptimeString(R.string.partial_uptime, R.string.partial_uptime_with_screen_on_time, partial_uptime, (from <= 0) ? partial_uptime_screen_on_time : 0);
			// A start time of exactly 0 selects the since-reboot wording; any other value is shown
			// as a start date.
			iScreenOnTimeTotal = Utilities.getTimeString(getBaseContext(),
					(from == 0) ? R.string.screen_on_time_since_reboot : R.string.screen_on_time_since_a_time, 0, from, total_uptime_screen_on_time, true);
			// Today's figure is measured from local midnight, converted to the elapsed-time base.
			iScreenOnTimeToday = Utilities.getTimeString(getBaseContext(),
					R.string.screen_on_time_today, 0, TimeUtilities.getElapsedTimeFromCurrentTime(DateTimeUtilities.toMidnightTime(System.currentTimeMillis())), screen_on_time_today, true);
		}
		
		@Override
		public int getLayout() {
			return R.layout.uptimes_list_item;
		}
		private String getUptimeString(int resource_if_no_screen_on_time, int resource_if_screen_on_time, long uptime, long screen_on_time) {
			// The screen-on percent is capped at 100; an uptime of 8000 with 2000 of screen-on
			// time gives 25.
			return (screen_on_time <= 0) ?
					Utilities.getTimeString(getBaseContext(), uptime, resource_if_no_screen_on_time, 0, false, true, true) :
					Utilities.getTimeString(getBaseContext(), uptime, resource_if_screen_on_time, 0, false, true, true,
							Utilities.getTimeString(getBaseContext(), screen_on_time, 0, 0, false, true, true),
							Utilities.getPercent(getBaseContext(), Math.min(100, (screen_on_time * 100) / (double) uptime)));
		}
		
		@Override
		public void initializeView(Context context, View view, int position) {
			((TextView) view.findViewById(R.id.total_uptime)).setText(iTotalUpTime);
			((TextView) view.findViewById(R.id.partial_uptime)).setText(iPartialUpTime);
			((TextView) view.findViewById(R.id.partial_uptime)).setVisibility((iPartialUpTime == null) ? View.GONE : View.VISIBLE);
			((TextView) view.findViewById(R.id.screen_on_time)).setText(iScreenOnTimeTotal);
			((TextView) view.findViewById(R.id.screen_on_time)).setVisibility((iScreenOnTimeTotal == null) ? View.GONE : View.VISIBLE);
			((TextView) view.findViewById(R.id.screen_on_time_today)).setText(iScreenOnTimeToday);
			((TextView) view.findViewById(R.id.screen_on_time_today)).setVisibility((iScreenOnTimeToday == null) ? View.GONE : View.VISIBLE);
		}
	}
	
	private class ScreenOnTimeListItem extends EnhancedListItem {
		
		private final String iScreenOnTimes;
		
		protected ScreenOnTimeListItem(EnhancedArrayAdapter adapter, int screen_on_times, int screen_on_times_today, long from) {
			super(adapter);
			Resources resources = getResources();
    		// The wording depends on whether counting began at reboot (start 0 or less) and
    		// whether today's count is positive and differs from the total; 12 in total with 3
    		// today picks the including-today string.
    		if (from <= 0)
    			iScreenOnTimes = getString(
    					(screen_on_times != screen_on_times_today) && (screen_on_times_today > 0) ?
    						R.string.number_of_times_screen_turned_on_since_last_reboot_including_today_data :
    						R.string.number_of_times_screen_turned_on_since_last_reboot,
							resources.getQuantityString(R.plurals.times_value, screen_on_times, screen_on_times),
							resources.getQuantityString(R.plurals.times_value, screen_on_times_today, screen_on_times_today));
    		else
    			iScreenOnTimes = getString(
    					(screen_on_times != screen_on_times_today) && (screen_on_times_today > 0) ?
    						R.string.number_of_times_screen_turned_on_since_a_time_including_today_data :
    						R.string.number_of_times_screen_turned_on_since_a_time,
							resources.getQuantityString(R.plurals.times_value, screen_on_times, screen_on_times),
							DateTimeUtilities.getStringDateTime(getBaseContext(), R.string.date_time, TimeUtilities.getCurrentTimeFromElapsedTime(from), false),
							resources.getQuantityString(R.plurals.times_value, screen_on_times_today, screen_on_times_today));
		}
		
		@Override
		public int getLayout() {
			return R.layout.screen_on_times_list_item;
		}
		
		@Override
		public void initializeView(Context context, View view, int position) {
			((TextView) view.findViewById(R.id.screen_on_times)).setText(iScreenOnTimes);
		}
	}
	
	/**
	 * A single row that lists the frequencies under the threshold; tapping it opens the threshold
	 * selection.
	 */
	private class LessUsedFrequenciesListItem extends EnhancedListItem implements View.OnClickListener {

		private final List<String> iFrequencies;
		private final int iPercent;
		
		protected LessUsedFrequenciesListItem(EnhancedArrayAdapter adapter, List<String> frequencies, int percent) {
			super(adapter);
			iFrequencies = frequencies;
			iPercent = percent;
		}
		
		@Override
		public int getLayout() {
			return R.layout.less_used_frequencies_list_item;
		}
		
		@Override
		public void initializeView(Context context, View view, int position) {
			((TextView) view.findViewById(R.id.title)).setText(getString(R.string.less_used_frequencies, iFrequencies.size()));
			((TextView) view.findViewById(R.id.description)).setText(getString(R.string.less_used_frequencies_description, iPercent));
			((TextView) view.findViewById(R.id.frequencies)).setText(StringUtilities.join(iFrequencies,
					getString(R.string.strings_middle_separator), getString(R.string.strings_and_separator)));
			// The whole row receives the click, so onClick opens the threshold selection from
			// anywhere on it.
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			showHideLessUsedFrequenciesSettings();
		}

		@Override
		public boolean isVisible() {
			// Visibility follows the current preference, not the value at load time.
			return ApplicationPreferences.getBoolean(ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_KEY, ApplicationPreferences.HIDE_LESS_USED_FREQUENCIES_DEFAULT);
		}
	}
	
	private class CoreSpeedDataListItem extends EnhancedListItem {
		
		private final String iFrequency;
		private final String iTime;
		private final float iPercent;
		
		protected CoreSpeedDataListItem(EnhancedArrayAdapter adapter, String frequency, long time, long partial_uptime) {
			super(adapter);
			iFrequency = frequency;
			iTime = Utilities.getTimeString(getBaseContext(), time, 0, 0, true, true, true);
			// Percent of partial uptime as a float: a time of 2500 over 10000 gives 25.0, and the
			// progress bar gets its truncated int value.
			iPercent = ((float) (100 * time)) / partial_uptime;
		}
		
		@Override
		public int getLayout() {
			return R.layout.frequency_list_item;
		}
		
		@Override
		public void initializeView(Context context, View view, int position) {
			((TextView) view.findViewById(R.id.frequency)).setText(iFrequency);
			((TextView) view.findViewById(R.id.time)).setText(iTime);
			((TextView) view.findViewById(R.id.percent_text)).setText(getString(R.string.percent_float, iPercent));
			((ProgressBar) view.findViewById(R.id.percent_line)).getProgressDrawable().setColorFilter(ColorUtilities.getColorFromResource(context, R.color.primary), PorterDuff.Mode.SRC_IN);
			((ProgressBar) view.findViewById(R.id.percent_line)).setProgress((int) iPercent);
		}
	}

	/**
	 * Holds the reset snapshot together with the screen-on time at reset, using the preferences
	 * that CpuHistoryPersistent opens for CPU_HISTORY_FILENAME.
	 */
	private static class CpuResetHistory extends CpuHistoryPersistent {
		private static final String CPU_HISTORY_FILENAME = "cpu-history";
	    private static final String SCREEN_ON_TIME = "screen-on-time";
	    
	    CpuResetHistory() {
			super(CPU_HISTORY_FILENAME);
		}
		
		@Override
		protected boolean isExternalKey(String key) {
			// Returns true only for the screen-on entry, telling it apart from the frequency keys.
			return SCREEN_ON_TIME.equals(key);
		}
		
		/**
		 * Writes the map and the screen-on time through one editor and a single commit, so both
		 * are saved together.
		 */
		public synchronized void put(Context context, Map<Integer, Long> map, long screen_on_time) {
			SharedPreferences preferences = getPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			put(preferences, editor, map);
			editor.putLong(SCREEN_ON_TIME, screen_on_time);
			editor.commit();
		}
		
		@Override
		public void put(Context context, Map<Integer, Long> map) {
			// The plain put and clear both record -1 as the screen-on time, so partial screen-on
			// time counts as unknown until a reset stores a real value.
			put(context, map, -1);
		}
		
		@Override
		public void clear(Context context) {
			put(context, null, -1);
		}
	    
		public synchronized long getScreenOnTime(Context context) {
			// Returns -1 when no value was saved.
			return getPreferences(context).getLong(SCREEN_ON_TIME, -1);
		}
	}

	@SuppressLint("UseSparseArrays")
	public static void onPackageUpdated (Context context) {
		String cpu_speed_key_base = "last-cpu-history-reset-time";
		if (ApplicationPreferences.hasKey(cpu_speed_key_base)) {
			Map<Integer, Long> history = new HashMap<Integer, Long>();
			String cpu_speed_frequency_key_base = String.format("%s-", cpu_speed_key_base);
			long times = 0;
			for (String key : ApplicationPreferences.getKeys()) {
				if (key.startsWith(cpu_speed_frequency_key_base)) {
					long time = ApplicationPreferences.getLong(key, 0);
					// The text after the dash is parsed with Integer.parseInt as the frequency
					// key.
					history.put(Integer.parseInt(key.substring(cpu_speed_frequency_key_base.length())), time);
					ApplicationPreferences.removeKey(key);
					times += time;
				}
			}
			// Frequency 0 gets the stored total minus the per-frequency sum, clamped at 0: a total
			// of 1000 with entries of 300 and 500 gives 200.
			history.put(0, Math.max(0, ApplicationPreferences.getLong(cpu_speed_key_base, 0) - times));
			ApplicationPreferences.removeKey(cpu_speed_key_base);
			iCpuResetHistory.put(context, history);
		}
	}

	/**
	 * Uptime restarts at boot, so old-style keys are removed and the snapshot is cleared.
	 */
	public static void onBootCompleted (Context context) {
		if (ApplicationPreferences.hasKey("last-cpu-history-reset-time")) {
			for (String key : ApplicationPreferences.getKeys()) {
				// startsWith matches the base key itself as well as every per-frequency key.
				if (key.startsWith("last-cpu-history-reset-time")) ApplicationPreferences.removeKey(key);
			}
		}
		iCpuResetHistory.clear(context);
	}

}
