/*
 * Lists the packages handed in by the "pkgs" and "rations" intent extras, each with its ration
 * percentage, size and icon, so the user can uninstall them. onCreate copies the extras into
 * allItems, and reloadApps rebuilds installedApps, the adapter's backing list, from the entries
 * still installed, sorted by ration. Package broadcasts and the select-all button send message 1
 * to the handler, which calls reloadApps. A row's uninstall button opens the system delete screen,
 * and the removal broadcast then rebuilds the list so that row drops out.
 */
package com.vivo.doctors.cloud;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.doctors.R;
import com.vivo.doctors.cloud.SecureAppModels.AppInfo;
import com.vivo.doctors.cloud.SecureAppModels.ByRationComparator;
import com.vivo.doctors.cloud.SecureAppModels.ViewHolder;
import com.vivo.doctors.ui.titlebar.CommonTitle;
import com.vivo.doctors.util.SystemUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecureActivity extends ListActivity implements OnItemClickListener {

	private PackageManager packageManager;
	/**
	 * Backing list of the adapter: reloadApps clears and refills it in place, so the adapter keeps
	 * the same reference and only needs notifyDataSetChanged.
	 */
	private List<SecureAppModels.AppInfo> installedApps = new ArrayList<SecureAppModels.AppInfo>();
	/**
	 * The full set taken from the intent, holding only packageName and ration; it is never shrunk,
	 * so every rebuild re-checks each original package.
	 */
	private List<SecureAppModels.AppInfo> allItems = new ArrayList<SecureAppModels.AppInfo>();
	private List<String> selectedPackages = new ArrayList<String>();
	/**
	 * Copied into each item's selected flag when reloadApps rebuilds it, so a reload after the
	 * select-all button marks or clears every row.
	 */
	private boolean allSelected = false;
	private AppListAdapter adapter;
    private final int mode = 1;
	private ListView listView;
	private Context context;
	private BroadcastReceiver uninstallReceiver = new PkgUninstalledReceiver();
	private BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// The data string has the form "package:<name>", so "package:com.example.app"
				// splits into the name "com.example.app" at index 1.
				String packageName = intent.getDataString().split(":")[1];
				Log.d("SecureActivity", "uninstall: " + packageName);
				// The list is not edited here; the rebuild goes through the handler, so reloadApps
				// runs on the thread that owns the handler.
				handler.sendEmptyMessage(1);
			}
		}

	};
	private final Object lock = new Object();
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * reloadApps touches the adapter list on that thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                    reloadApps();
                }break;
            }
        }
       
    };
	private CommonTitle titleBar;

	private void setupTitleBar(){
		titleBar = (CommonTitle)findViewById(R.id.secure_activity_title_new);
		titleBar.setTitleText(R.string.secure_software_title);
		titleBar.setRightButtonText(R.string.select_all);
		titleBar.setLeftButtonBackground(R.drawable.back);
		titleBar.setLeftButtonClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightButtonHidden(true);
		titleBar.setRightButtonClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Select-all copies every allItems package into selectedPackages, including
			    // packages no longer installed; unselect-all empties it, and both then reload so
			    // the rows pick up the new allSelected value.
			    if (!allSelected) {
                    allSelected = true;
                    titleBar.setRightButtonText(R.string.unselect_all);
                    selectedPackages.clear();
                    List<String> list = new ArrayList<String>();
                    for (AppInfo appInfo : allItems) {
                        list.add(appInfo.packageName);
                    }
                    selectedPackages.addAll(list);
                } else {
                    allSelected = false;
                    titleBar.setRightButtonText(R.string.select_all);
                    selectedPackages.clear();
                }
                handler.sendEmptyMessage(1);
				
			}
		});
	}
	/**
	 * Builds a full entry for one package and appends it to installedApps; it adds nothing when
	 * the package has no applicationInfo or is not found, so such packages silently drop out of
	 * the list.
	 */
	private void addInstalledApp(String pkg, String ration) {
		SecureAppModels.AppInfo appInfo = new SecureAppModels.AppInfo();
		appInfo.packageName = pkg;
		try {
		    PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
            if (packageInfo.applicationInfo == null)
                return;
            appInfo.label = packageInfo.applicationInfo.loadLabel(packageManager);
            appInfo.sizeMb = SystemUtils2.getPackageSizeMb(context, pkg);
            appInfo.applicationInfo = packageInfo.applicationInfo;
            appInfo.icon = packageInfo.applicationInfo.loadIcon(packageManager);
            appInfo.ration = ration;
            if (allSelected) {
                appInfo.selected = true;
            } else {
                appInfo.selected = false;
            }
			installedApps.add(appInfo);
		} catch (NameNotFoundException e) {
			Log.i("SecureActivity","NameNotFoundException is : " + pkg);
		}
		

	}

    /**
     * False for a null name, an unknown package or a package without applicationInfo; reloadApps
     * uses this to skip removed packages before loading their details.
     */
    private boolean isInstalled(String pkgName){
		boolean ret = false;
        if (pkgName != null) {
            try{
                PackageInfo pi;
                pi = packageManager.getPackageInfo(pkgName, 0);
                ret = (pi != null) && (pi.applicationInfo != null);
            } catch (NameNotFoundException e) {
                    e.printStackTrace();
                    Log.d("SecureActivity", "NameNotFoundExceptio: " +pkgName);
            } 
        }
        return ret;
    }

	/**
	 * Keeps the allItems order up to the sort, then orders rows by ration from highest to lowest,
	 * for example "40%" before "15%".
	 */
	private void reloadApps() {
		installedApps.clear();
		for (AppInfo appInfo : allItems) {
            if(isInstalled(appInfo.packageName)){
                addInstalledApp(appInfo.packageName, appInfo.ration);
            }
        }
		Collections.sort(installedApps, new ByRationComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secure_main_new);
		setupTitleBar();
		context = this;
		packageManager = getPackageManager();
		listView = getListView();
		listView.setOnItemClickListener(this);
		// Bound to installedApps before any entries exist; onCreate fills the list and then calls
		// reloadApps, which notifies the adapter.
		adapter = new AppListAdapter(this, 0, installedApps);
		listView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// Both receivers share one filter covering added and removed packages with the "package"
		// scheme; onDestroy unregisters both.
		registerReceiver(uninstallReceiver, filter);
		registerReceiver(packageRemovedReceiver, filter);
		Intent intent = getIntent();
		ArrayList<String> pkgs = intent.getStringArrayListExtra("pkgs");
		ArrayList<String> rations = intent.getStringArrayListExtra("rations");
		// An empty list only shows the toast, leaving allItems and the screen empty.
		if (pkgs.size() <= 0) {
			Toast.makeText(this, getResources().getString(R.string.software_already_uninstalled), Toast.LENGTH_LONG).show();
		} else {
			for (int i = 0; i < pkgs.size(); i++) {
			    SecureAppModels.AppInfo appInfo = new SecureAppModels.AppInfo();
			    appInfo.packageName = pkgs.get(i);
			    // rations is read at the same index as pkgs, so it must hold at least as many
			    // entries; an empty or null ration is stored as "0%".
			    String ration = rations.get(i);
			    if ("".equals(ration) || ration == null) {
                    ration = "0%";
                }
			    appInfo.ration = ration;
	            installedApps.add(appInfo);
            }
			// The entries put in installedApps so far have no label or icon; they serve only to
			// seed allItems, and reloadApps immediately clears and rebuilds installedApps with
			// full details.
			allItems.addAll(installedApps);
			reloadApps();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uninstallReceiver);
		unregisterReceiver(packageRemovedReceiver);
		Runtime.getRuntime().gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("SecureActivity", "calling onItemClick .........");
		// position indexes installedApps directly, which matches the adapter because the adapter
		// is backed by this list.
		SecureAppModels.AppInfo app = installedApps.get(position);
		// select app
		if (!app.selected) {
			Log.i("SecureActivity", "select app name = " + app.packageName);
			app.selected = true;
			// Toggling adds or removes the package from selectedPackages; remove deletes only the
			// first matching name.
			selectedPackages.add(app.packageName);
		} else if (app.selected) {
			Log.i("SecureActivity", "unselect app name = " + app.packageName);
			app.selected = false;
			selectedPackages.remove(app.packageName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class AppListAdapter extends ArrayAdapter<SecureAppModels.AppInfo> {

		private LayoutInflater inflater;
		private Context context;

		public AppListAdapter(Context context, int textViewResourceId, List<SecureAppModels.AppInfo> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SecureAppModels.AppInfo info = getItem(position);

			SecureAppModels.ViewHolder viewHolder = null;

			// Views are inflated once and then recycled, with the holder stored as the tag so
			// later calls reuse the looked-up child views.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.secure_list, null);
				viewHolder = new SecureAppModels.ViewHolder();
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.app_name);
				viewHolder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
				viewHolder.rationView = (TextView) convertView.findViewById(R.id.app_ration);
				viewHolder.uninstallButton = (Button)convertView.findViewById(R.id.securePkg_subbutton_uninstall);
				final ViewHolder finalHolder = viewHolder;
				viewHolder.uninstallButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DELETE);
						// The package is read from the holder when the button is clicked, not when
						// the listener is made, so a recycled row uninstalls whichever package it
						// is showing now.
						intent.setData(Uri.parse("package:" + finalHolder.packageName));
						startActivity(intent);
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SecureAppModels.ViewHolder) convertView.getTag();
			}

			if (info != null) {
				// Entries without a label only get their name cleared; size, ration and the
				// holder's package name are left as they were.
				if (info.label != null) {
					viewHolder.nameView.setText(info.label);
					// The float is printed as is, so 12.5 shows as "12.5MB".
					viewHolder.sizeView.setText(Float.toString(info.sizeMb) + "MB");
					viewHolder.packageName = info.packageName;
					// show the uninstall ration, "0%" when missing
					String ration = info.ration;
					if (info.ration == null || "".equals(info.ration)) {
						ration = "0%";
					}
					// A ration of "35%" shows as "35%" followed by a space and the
					// user-uninstalled caption.
					viewHolder.rationView.setText(ration + " " + SecureActivity.this.getResources().getString(R.string.cloud_secure_user_uninstalled));
				} else {
					viewHolder.nameView.setText("");
				}

				viewHolder.iconView.setImageDrawable(info.icon);
				
			}
			return convertView;
		}
	}

}
