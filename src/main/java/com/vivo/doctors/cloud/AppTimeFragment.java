/*
 * Lists the third-party apps held in the application's cached response, shows how many days have
 * passed since each was last used, and lets the user tick several and uninstall them. Loading
 * takes two background steps: onCreate starts a thread that copies the response's app list, and
 * onCreateView starts a second thread that joins the first, builds and sorts the rows, and posts
 * MSG_REFRESH. Every change to displayedApps goes through the handler, so it runs on the thread
 * that created the fragment. Ticks are kept both on each AppInfo's selected flag and in
 * selectedPkgs, which drives the uninstall button. A package-removed receiver keeps both lists in
 * step when an app disappears.
 */
package com.vivo.doctors.cloud;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.util.SystemCleaner;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.result.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppTimeFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private Context context;

	private ListView listView;

	private TextView tipView;

	private Button uninstallButton;
	
	private final String tag = "AppTimeFragment";
	private final boolean enabled = true;

	private AppListAdapter adapter;

	/**
	 * Rows backing the adapter; only the handler changes this list, and it fills it by copying
	 * candidateApps.
	 */
	private List<SecureAppModels.AppInfo> displayedApps = new ArrayList<SecureAppModels.AppInfo>();

	/**
	 * Package names the user has ticked; its size sets the button text, for example "(2)" after
	 * two ticks.
	 */
	private List<String> selectedPkgs = new ArrayList<String>();

	private PackageManager packageManager;
	
	/**
	 * Built off the main thread by buildAppList, then copied into displayedApps on MSG_REFRESH so
	 * the adapter never sees a half-built list.
	 */
	private List<SecureAppModels.AppInfo> candidateApps = new ArrayList<SecureAppModels.AppInfo>();
	
	/**
	 * Marker for "no usage recorded", returned by getDaysSinceUse and matched exactly in getView
	 * to show the not-used label.
	 */
	final int NEVER_USED = 715827882;
	/**
	 * Fallback for ro.build.date.utc, in seconds; getDaysSinceUse multiplies it by 1000.
	 */
	private final String DEFAULT_BUILD_DATE = "1325433600";
	
	/**
	 * Message codes for the handler; background threads and the receiver post these rather than
	 * touching views themselves.
	 */
	private final int MSG_EMPTY = 0;
	private final int MSG_REFRESH = 1;
	private final int MSG_SHOW_PROGRESS = 2;
	private final int MSG_UPDATE_BUTTON = 3;
	private final int MSG_REMOVE_SELECTED = 4;
	private final int MSG_DISMISS_PROGRESS = 5;
	private final int MSG_PACKAGE_REMOVED = 6;
	/**
	 * Holds the number of ticks before the latest toggle, so animateButton only plays the show
	 * animation when going from none to one.
	 */
	public int selectedCount = 0;
	
	ArrayList<Response.ThirdApp> thirdApps;
	
	private Thread loadThread;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Built with no looper argument, so it is bound to the thread that constructed the fragment,
	 * and all view and list updates run there.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
			
            switch (msg.what) {
            case MSG_EMPTY:
            	displayedApps.clear();
    			adapter.notifyDataSetChanged();
    			tipView.setText(R.string.cloud_inspect_no_inactive_software);
            	break;
            case MSG_REFRESH:
			
        		displayedApps.clear();
        		displayedApps.addAll(candidateApps);
        		
        		adapter.notifyDataSetChanged();
        		if (tipView.getVisibility() == View.VISIBLE) {
        			tipView.setVisibility(View.GONE);
        			listView.setVisibility(View.VISIBLE);
        		}
        		break;
            case MSG_SHOW_PROGRESS:
    			// Must be handled before MSG_DISMISS_PROGRESS, which dereferences progressDialog;
    			// the click handler queues this message before starting the uninstall thread, so
    			// it comes first.
    			progressDialog = new ProgressDialog(context);
    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    			progressDialog.setMessage(getResources().getString(
    					R.string.cloud_inspect_is_uninstalling)
    					+ "...");
    			progressDialog.setCancelable(false);
    			progressDialog.setIndeterminate(true);
    			progressDialog.show();
    			break;
            case MSG_UPDATE_BUTTON:
            	updateButtonState();
            	break;
            case MSG_REMOVE_SELECTED:
            	// Rows are removed as soon as uninstall is requested, without waiting for the
            	// package-removed broadcasts.
            	List<SecureAppModels.AppInfo> toUninstallApps = new ArrayList<SecureAppModels.AppInfo>();
            	//遍历apps,判断是否在selectedPkgs中，
				for (SecureAppModels.AppInfo app : displayedApps) {
					if (selectedPkgs.contains(app.packageName)) {
						toUninstallApps.add(app);
					}

				}
				displayedApps.removeAll(toUninstallApps);
				adapter.notifyDataSetChanged();
				
				if (displayedApps.size() <= 0) {
					tipView.setText(R.string.cloud_inspect_no_inactive_software);
				}
				selectedPkgs.clear();
				updateButtonState();
				Log.d(tag, "UPDATE_ITEM");
				
				break;
            case MSG_DISMISS_PROGRESS:
            	progressDialog.dismiss();
            	break;
            case MSG_PACKAGE_REMOVED:
            	// The broadcast data string has the form "package:com.example.app", so stripping
            	// the prefix leaves the bare package name to match against rows.
            	String pkg = ((String)msg.obj).replace("package:", "").trim();
            	for(SecureAppModels.AppInfo app : displayedApps){
            		if(pkg.equals(app.packageName)){
            			// Breaking right after the remove keeps the for-each from continuing over
            			// a list it has just changed.
            			displayedApps.remove(app);
            			break;
            		}
            	}
            	//从已选中的列表中删除
            	if(selectedPkgs.contains(pkg)){
            		selectedPkgs.remove(pkg);
            		updateButtonState();
            	}
            	adapter.notifyDataSetChanged();
				
				if (displayedApps.size() <= 0) {
					tipView.setText(R.string.cloud_inspect_no_inactive_software);
				}
            	
            	break;
            }
			
		}
	};
	
	/**
	 * Rotates the button about its X axis in 150 ms: in from -90 to 0 degrees when shown, out from
	 * 0 to 90 when hidden. The show animation plays only when selectedCount is 0, that is, on the
	 * first tick after none.
	 */
	private void animateButton(boolean visible){
		if(visible){
			if(selectedCount == 0){
				uninstallButton.setVisibility(View.VISIBLE);
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						uninstallButton, View.ROTATION_X, -90, 0);
				anim.setDuration(150);
				anim.start();
			}
		}
		else{
			ObjectAnimator anim = ObjectAnimator.ofFloat(
					uninstallButton, View.ROTATION_X, 0, 90);
			anim.setDuration(150);
			anim.start();
		}
	}
	
	/**
	 * Runs on a background thread once loadThread has finished, so thirdApps is already set or
	 * left null.
	 */
	private void buildAppList(){
		candidateApps.clear();
		if (thirdApps == null || thirdApps.size() <= 0) {
			// A null or empty list ends here with MSG_EMPTY, and no MSG_REFRESH is sent.
			handler.sendEmptyMessage(MSG_EMPTY);
			return;
		}
		for (Response.ThirdApp app : thirdApps) {
			SecureAppModels.AppInfo info = new SecureAppModels.AppInfo();
			info.label = app.label;
			info.packageName = app.pkg;
			info.sizeMb = SystemUtils2.getPackageSizeMb(context, app.pkg);
			PackageInfo packageInfo;
			try {
				packageInfo = packageManager.getPackageInfo(app.pkg, 0);
				info.icon = packageInfo.applicationInfo
						.loadIcon(packageManager);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				// Packages the PackageManager no longer knows are skipped and get no row.
				continue;
			}
			info.level = getDaysSinceUse(app.pkg);
			candidateApps.add(info);

		}

		// Sorting uses the level from getDaysSinceUse, which is filled in before this point.
		Collections.sort(candidateApps, new SecureAppModels.ByLevelComparator());
        
        handler.sendEmptyMessage(MSG_REFRESH);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs loadThirdPartyApps off the main thread; onCreateView joins this thread before
		// building rows.
		loadThread = new Thread(){
			public void run(){
				loadThirdPartyApps();
			}
		};
		loadThread.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.app_time_fragment, container, false);
		context = getActivity();
		packageManager = context.getPackageManager();
		
		listView = (ListView) root
				.findViewById(R.id.app_time_fragment_listview);
		tipView = (TextView) root.findViewById(R.id.app_time_fragment_tv);
		tipView.setVisibility(View.VISIBLE);
		tipView.setText("Loading...");
		uninstallButton = (Button) root.findViewById(R.id.app_time_fragment_uninstall);
		uninstallButton.setVisibility(View.INVISIBLE);
		adapter = new AppListAdapter(getActivity(), 0, displayedApps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		uninstallButton.setEnabled(false);
		setUninstallListener();
		
		//注册包卸载广播
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// Paired with the unregister call in onDestroyView; only ACTION_PACKAGE_REMOVED is acted
		// on by the receiver.
		getActivity().registerReceiver(packageReceiver, filter);
		
		new Thread(){
			public void run(){
				try {
					// Waits for the copy of thirdApps; if interrupted, no rows are built and the
					// tip keeps showing its loading text.
					loadThread.join();
				} catch (InterruptedException e) {
					return;
				}
				buildAppList();
			}
		}.start();
		
		return root;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		getActivity().unregisterReceiver(packageReceiver);
		Runtime.getRuntime().gc();
		selectedPkgs.clear();
		
	}

	/**
	 * With ticks it shows and enables the button labelled with the count; with none it rotates the
	 * button out and disables it.
	 */
	private void updateButtonState() {
		if (selectedPkgs.size() > 0) {
			animateButton(true);
			uninstallButton.setEnabled(true);
			uninstallButton.setBackgroundColor(Color.CYAN);
			uninstallButton.setText(getResources().getString(
					R.string.cloud_inspect_uninstalling)
					+ "(" + selectedPkgs.size() + ")");
		} else {
			animateButton(false);
			uninstallButton.setEnabled(false);
			uninstallButton.setText(R.string.cloud_inspect_uninstalling);
		}
	}

	private void setUninstallListener() {
		uninstallButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled at once so a second tap cannot start another uninstall of
				// the same list.
				uninstallButton.setEnabled(false);
				Log.d(tag, "uninstallPkg()");
				uninstallButton.setBackgroundColor(Color.LTGRAY);
				uninstallButton.setText(getResources().getString(
						R.string.cloud_inspect_is_uninstalling)
						+ "...");
				handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
				
				// A copy is taken because MSG_REMOVE_SELECTED clears selectedPkgs while the worker
				// thread still walks the list.
				final ArrayList<String> toDelete = new ArrayList<String>();
				toDelete.addAll(selectedPkgs);
				MainApplication app = (MainApplication)getActivity().getApplication();
				app.getResponse().software.thirdPkgs.removeAll(selectedPkgs);
				handler.sendEmptyMessage(MSG_REMOVE_SELECTED);
				new Thread(new Runnable(){

					@Override
					public void run() {
						SystemCleaner cleaner = SystemCleaner.getInstance(context);
						String self = context.getPackageName();
						for(String pkg : toDelete){
							// The app's own package is not deleted directly; a broadcast asks a
							// receiver to handle it.
							if(self.equals(pkg)){
								Log.d(tag, "uninstall self");
								Intent i = new Intent("com.vivo.doctor.UNINSTALL_SELF");
								context.sendBroadcast(i);
							}
							else{
								cleaner.deletePackage(pkg);
							}
						}
						// Sent after every package has been handled, so the progress dialog stays
						// up for the whole loop.
						handler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
					}
					
				}).start();
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(tag, "calling onItemClick .........");
		SecureAppModels.AppInfo current = displayedApps.get(position);
		ImageView checkBoxImg = (ImageView) view.findViewById(R.id.checkbox_img);
		// Saved before the toggle so animateButton can tell whether this is the first tick.
		selectedCount = selectedPkgs.size();
		if (!current.selected) {
			Log.i(tag, "select app name = " + current.packageName);
			current.selected = true;
			selectedPkgs.add(current.packageName);
			checkBoxImg.setImageResource(R.drawable.multi_choice_on);
		} else if (current.selected) {
			Log.i(tag, "unselect app name = " + current.packageName);
			current.selected = false;
			selectedPkgs.remove(current.packageName);
			checkBoxImg.setImageResource(R.drawable.multi_choice_off);
		}
		updateButtonState();
	}
	
	
	/**
	 * Returns days since the later of last use and install, 0 for this app itself, or NEVER_USED
	 * when the app is unknown or has no recorded use (usedTime 0 or no provider row). Install time
	 * is the APK file's last-modified time raised to the OS build time, so apps shipped with the
	 * system count from the build. For example, install 5000 and build 8000 give installedTime
	 * 8000; lastUsedTime 6000 is below that, so counting starts at 8000.
	 */
	public int getDaysSinceUse(String packagename) {
		long curTime = System.currentTimeMillis();

		UsageRecord record = queryUsageRecord(packagename);

		if (record == null) {
			// A missing record means usedTime 0, so the result falls through to NEVER_USED.
			record = new UsageRecord();
		}

		ApplicationInfo packageinfo = null;
		try {
			packageinfo = packageManager.getApplicationInfo(packagename, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null)
			return NEVER_USED;

		// get the APK install time
		File apkfile = new File(packageinfo.publicSourceDir);
		long installtime = apkfile.lastModified();

		// get O.S. build time for filter
		long buildtime = Long.parseLong(SystemProperties.get(
				"ro.build.date.utc", DEFAULT_BUILD_DATE)) * 1000;

		// get the filtered APK install time
		if (installtime >= buildtime)
			record.installedTime = installtime;
		else
			record.installedTime = buildtime;

		Date lastdate;
		if (record.lastUsedTime > record.installedTime)
			lastdate = new Date(record.lastUsedTime);
		else
			lastdate = new Date(record.installedTime);

		// current date
		Date curdate = new Date(curTime);

		if (context.getPackageName().equals(packagename))
			return 0;

		int unusedMinutes = NEVER_USED; // default is not used time;

		// Only a record with at least one use gets a real day count.
		if (record.usedTime > 0) {
			int pass_minutes = SystemUtils2.daysBetween(lastdate, curdate);
			unusedMinutes = pass_minutes;
		}
		return unusedMinutes;
	}
	
	/**
	 * Copies the response list so later changes to the shared response do not affect rows being
	 * built; when the response is null, thirdApps stays null and buildAppList posts MSG_EMPTY.
	 */
	protected void loadThirdPartyApps() {
		candidateApps.clear();
		
		MainApplication app = (MainApplication) getActivity().getApplication();
		
		if(app.getResponse() == null){
			Log.d(tag, "MainActivity.mResponse == null");
		}
		else{
			thirdApps = new ArrayList<Response.ThirdApp>();
			thirdApps.addAll(app.getResponse().software.thirdPkgs);
		}
	}
	
	/**
	 * Returns a record only when the provider gives exactly one row for the package; zero or
	 * several rows, or any exception, give null. The cursor is closed in every case.
	 */
	public UsageRecord queryUsageRecord(String pkgname) {
		Cursor c = null;
		UsageRecord record = null;
		ContentResolver resolver = context.getContentResolver();
		try {
			String[] selString = { "_id", "pkgname",
					"installedtime", "lastusedtime",
					"usedtime" };
			String selection = "pkgname=?";
			String[] selectionArgs = { pkgname };

			c = resolver.query(InstalledAppsUri.CONTENT_URI, selString,
					selection, selectionArgs, null);

			if (c != null && c.getCount() == 1 && c.moveToNext()) {
				record = new UsageRecord();
				// Column indexes follow the order of selString, where index 0 is _id and is not
				// read.
				record.packageName = c.getString(COL_PACKAGENAME);
				record.installedTime = c.getLong(COL_INSTALLTIME);
				record.lastUsedTime = c.getLong(COL_LASTUSEDTIME);
				record.usedTime = c.getInt(COL_USEDTIME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return record;
	}

	private BroadcastReceiver packageReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_PACKAGE_ADDED is registered too but ignored here; only removals change the
			// list.
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
				Log.d(tag, "uninstall: " + intent.getDataString());
				Message msg = new Message();
				msg.what = MSG_PACKAGE_REMOVED;
				msg.obj = intent.getDataString();
				handler.sendMessage(msg);
			}
		}
		
	};
	
	private class AppListAdapter extends ArrayAdapter<SecureAppModels.AppInfo> {
		private LayoutInflater inflater;

		public AppListAdapter(Context context, int textViewResourceId,
				List<SecureAppModels.AppInfo> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused through the holder, so the tick icon is set on every call to match
			// the item's selected flag rather than a stale row.
			SecureAppModels.AppInfo app = getItem(position);
			SecureAppModels.ViewHolder viewHolder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.inactive_packages_list,
						null);

				viewHolder = new SecureAppModels.ViewHolder();

				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.inactive_app_icon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.inactive_app_name);
				viewHolder.extraIconView = (ImageView) convertView.findViewById(R.id.checkbox_img);
				viewHolder.extraTextView = (TextView) convertView.findViewById(R.id.inactive_last_usedtime);
				viewHolder.sizeView = (TextView) convertView.findViewById(R.id.inactive_app_size);
				

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SecureAppModels.ViewHolder) convertView.getTag();
			}
			if (app != null) {
				if (app.label != null) {
					viewHolder.nameView.setText(app.label);
					if (app.selected) {
						viewHolder.extraIconView
								.setImageResource(R.drawable.multi_choice_on);
					} else {
						viewHolder.extraIconView
								.setImageResource(R.drawable.multi_choice_off);
					}
					viewHolder.packageName = app.packageName;
					// show days since last use
					long days = app.level;
					String daysInfo;
					// Levels above 0 read as "N days ago"; 0 or below read as today.
					if (days == NEVER_USED) {
						daysInfo = "未使用";
					} else if (days > 0) {
						daysInfo = Long.toString(days) + getResources().getString(R.string.cloud_inspect_day_ago);
					} else
						daysInfo = getResources().getString(R.string.cloud_inspect_today);
					viewHolder.extraTextView.setText(getResources().getString(R.string.cloud_inspect_last_use)
							+ ": " + daysInfo);
					viewHolder.sizeView.setText(Float.toString(app.sizeMb)
							+ "MB");
				} else {
					viewHolder.nameView.setText("");
				}
				viewHolder.iconView.setImageDrawable(app.icon);
			}
			return convertView;
		}
	}
	
	/**
	 * Fields copied from one provider row; usedTime 0 means never used.
	 */
	public static class UsageRecord {
		int usedTime;
		String packageName;
		long lastUsedTime;
		long installedTime;
	}
	
	public static class InstalledAppsUri {
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.iqoo.secure.provider.secureprovider/installedthirdappsinfo");
	}
	
	/**
	 * Cursor column positions that match the projection order in queryUsageRecord.
	 */
	private static final int COL_PACKAGENAME = 1;
	private static final int COL_INSTALLTIME = 2;
	private static final int COL_LASTUSEDTIME = 3;
	private static final int COL_USEDTIME = 4;
	
}
