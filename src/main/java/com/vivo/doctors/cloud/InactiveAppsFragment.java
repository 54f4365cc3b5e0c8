/*
 * Shows the installed third-party apps listed in the application's cached response, sorted by
 * ration, and lets the user tick several of them and uninstall them. onCreate starts a loader
 * thread that copies the response's third-party list into thirdApps. onCreateView starts a second
 * thread that waits for the loader, then resolves each package through PackageManager into
 * allItems and posts MSG_LIST_READY. All UI changes go through the handler: list swaps, the
 * progress dialog, the button state and row removal. Ticking rows fills selectedPackages and
 * drives the uninstall button. The button's click removes the ticked rows and deletes their
 * packages on a worker thread, while package-removed broadcasts drop matching rows.
 */
package com.vivo.doctors.cloud;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.vivo.doctors.cloud.SecureAppModels.AppInfo;
import com.vivo.doctors.cloud.SecureAppModels.ByRationComparator;
import com.vivo.doctors.cloud.SecureAppModels.ViewHolder;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.util.SystemCleaner;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.result.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InactiveAppsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Tag passed to every log call in the fragment.
     */
    private final String TAG = "AppRationFragement";
    private final boolean enabled = true;
    private Context context;
    private PackageManager packageManager;
    private ListView listView;
    private TextView emptyView;
    private Button uninstallButton;
    private AppListAdapter adapter;
    /**
     * Rows backing the adapter; they change only inside the handler, so each adapter refresh
     * happens on the handler's thread.
     */
    private List<AppInfo> items = new ArrayList<AppInfo>();
    /**
     * Package names of the ticked rows, kept in step with each AppInfo.selected flag by
     * onItemClick.
     */
    private List<String> selectedPackages = new ArrayList<String>();
    /**
     * Filled by populateList on the list thread, then copied into items when MSG_LIST_READY is
     * handled.
     */
    private List<AppInfo> allItems = new ArrayList<AppInfo>();
    /**
     * Stays null when loadResponse finds no response; populateList treats null and empty alike as
     * no data.
     */
    private ArrayList<Response.ThirdApp> thirdApps;
    private Thread loaderThread;
    /**
     * Created on MSG_SHOW_PROGRESS and dismissed on MSG_HIDE_PROGRESS.
     */
    ProgressDialog progressDialog = null;
    private PkgUninstalledReceiver uninstallReceiver = new PkgUninstalledReceiver();

    /**
     * Message codes for the handler; background threads post these instead of touching views
     * themselves.
     */
    private final int MSG_NO_DATA                   = 0;
    private final int MSG_LIST_READY                = 1;
    private final int MSG_SHOW_PROGRESS             = 2;
    private final int MSG_REFRESH_BUTTON            = 3;
    private final int MSG_UPDATE_ITEMS              = 4;
    private final int MSG_HIDE_PROGRESS             = 5;
    private final int MSG_PACKAGE_REMOVED          = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs off the main thread. The list thread started in onCreateView waits for it before
        // populateList reads thirdApps.
        loaderThread = new Thread() {
            @Override
            public void run() {
                loadResponse();
            }
        };
        loaderThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_ration_fragment,
                container, false);
        // Cached for the progress dialog and for the uninstall thread, which run outside this
        // method.
        context = getActivity();
        packageManager = context.getPackageManager();
        listView = (ListView)view.findViewById(R.id.app_ration_fragment_listview);
        emptyView = (TextView)view.findViewById(R.id.app_ration_fragment_tv);
        uninstallButton = (Button)view.findViewById(R.id.app_ration_fragment_uninstall);
        // The placeholder stays until MSG_LIST_READY hides it or MSG_NO_DATA replaces its text.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("Loading...");
        adapter = new AppListAdapter(getActivity(), 0, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Disabled and invisible until the first row is ticked; animateButton makes it visible.
        uninstallButton.setEnabled(false);
        uninstallButton.setVisibility(View.INVISIBLE);
        setupUninstallButton();
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // not match them.
        packageFilter.addDataScheme("package");
        // Both receivers share one filter and are unregistered together in onDestroyView.
        getActivity().registerReceiver(packageReceiver, packageFilter);
        getActivity().registerReceiver(uninstallReceiver, packageFilter);
        // Joining the loader guarantees thirdApps is settled before populateList reads it; if
        // interrupted, the thread returns without posting, so the view keeps showing Loading.
        new Thread() {
            @Override
            public void run() {
                try {
                    loaderThread.join();
                } catch (InterruptedException e) {
                    return;
                }
                populateList();
            }
        }.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(packageReceiver);
        getActivity().unregisterReceiver(uninstallReceiver);
        Runtime.getRuntime().gc();
        // Empties the list of ticked names when the view goes away.
        selectedPackages.clear();
    }

    protected void loadResponse() {
        // On a null response the method returns early and leaves thirdApps null, which
        // populateList reports as MSG_NO_DATA.
        allItems.clear();
        if (((MainApplication)getActivity().getApplication()).getResponse() == null) {
            Log.d(TAG, "MainActivity.mResponse == null");
            return;
        }
        // A fresh list, so later removals from the shared thirdPkgs list do not change what
        // populateList iterates.
        thirdApps = new ArrayList<Response.ThirdApp>();
        thirdApps.addAll(((MainApplication)getActivity().getApplication()).getResponse().software.thirdPkgs);
    }

    protected void populateList() {
        if (thirdApps==null || thirdApps.size()<=0) {
            handler.sendEmptyMessage(MSG_NO_DATA);
        }else {
            // Packages that are no longer installed are skipped inside addInstalledApp, so
            // allItems can be shorter than thirdApps: three listed apps with one already removed
            // give two rows, and MSG_LIST_READY is still posted when none resolve.
            for(Response.ThirdApp app : thirdApps){
                addInstalledApp(app.pkg, app.ration);
            }
            // Order comes from ByRationComparator.
            Collections.sort(allItems, new ByRationComparator());
            handler.sendEmptyMessage(MSG_LIST_READY);
        }
    }


    /**
     * Builds a row only for an installed package with application info; NameNotFoundException is
     * caught and the package is simply left out.
     */
    private void addInstalledApp(String pkgName, String ration) {
        AppInfo item = new AppInfo();
        item.packageName = pkgName;
        PackageInfo pi;
        try {
            pi = packageManager.getPackageInfo(pkgName, 0);
            if (pi.applicationInfo != null) {
                item.label = pi.applicationInfo.loadLabel(packageManager);
                item.applicationInfo = pi.applicationInfo;
                item.icon = pi.applicationInfo.loadIcon(packageManager);
                item.sizeMb = SystemUtils2.getPackageSizeMb(getActivity(), pkgName);
                // A null or empty ration is shown as "0%", so "" becomes "0%" while "35%" is kept;
                // the "".equals check comes first and never fails on null.
                item.ration = ("".equals(ration) || ration == null ? "0%" : ration);
                allItems.add(item);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Adapter over items that caches each row's views in a ViewHolder stored as the row's tag.
     */
    private class AppListAdapter extends ArrayAdapter<AppInfo> {

        private Context context;
        private LayoutInflater inflater;

        public AppListAdapter(Context context, int textViewResourceId,
                List<AppInfo> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo item = getItem(position);
            ViewHolder holder = null;
            // A row is inflated only when there is no recycled view; recycled rows reuse the
            // holder found in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.inactive_packages_list, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView)convertView.findViewById(R.id.inactive_app_icon);
                holder.nameView = (TextView)convertView.findViewById(R.id.inactive_app_name);
                holder.extraIconView = (ImageView)convertView.findViewById(R.id.checkbox_img);
                holder.rationView = (TextView) convertView.findViewById(R.id.inactive_last_usedtime);
                holder.sizeView = (TextView) convertView.findViewById(R.id.inactive_app_size);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With a null label only the name is blanked; the icon is set in both cases.
            if (item != null) {
                if (item.label != null) {
                    holder.nameView.setText(item.label);
                    // The check image follows item.selected on bind.
                    holder.extraIconView.setImageResource(item.selected
                            ? R.drawable.multi_choice_on : R.drawable.multi_choice_off);
                    holder.sizeView.setText(Float.toString(item.sizeMb) + "MB");
                    // The ration value is followed by a localized suffix string.
                    holder.rationView.setText(item.ration + getResources().getString(R.string.cloud_secure_user_uninstalled));
                } else {
                    holder.nameView.setText("");
                 }
                holder.iconView.setImageDrawable(item.icon);
            }

            return convertView;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
        Log.i(TAG, "calling onItemClick .........");
        // The index maps straight into items because the adapter is backed by that list; the flag,
        // the name list and the row's check image change together, so no adapter refresh is
        // needed.
        AppInfo item = items.get(index);
        ImageView ItemIcon = (ImageView)v.findViewById(R.id.checkbox_img);
        // Recorded before the change so animateButton plays the show animation only when going
        // from none ticked to one: the first tick has 0 here and flips the button in, while a
        // second tick has 1 and only updates the count.
        lastSelectedCount = selectedPackages.size();
        if (!item.selected) {
            Log.i(TAG, "select app name = " + item.packageName);
            item.selected = true;
            selectedPackages.add(item.packageName);
            ItemIcon.setImageResource(R.drawable.multi_choice_on);
        } else if (item.selected) {
            Log.i(TAG, "unselect app name = " + item.packageName);
            item.selected = false;
            selectedPackages.remove(item.packageName);
            ItemIcon.setImageResource(R.drawable.multi_choice_off);
        }
        updateButtonState();
    }

    /**
     * Shared by taps, MSG_REFRESH_BUTTON, MSG_UPDATE_ITEMS and MSG_PACKAGE_REMOVED; with three
     * ticked apps the label ends in "(3)".
     */
    private void updateButtonState() {
        if (selectedPackages.size() > 0) {
            uninstallButton.setEnabled(true);
            animateButton(true);
            // cyan
            uninstallButton.setBackgroundColor(0xFF00FFFF);
            uninstallButton.setText(getResources().getString(R.string.cloud_inspect_uninstalling)
                    + "(" + selectedPackages.size() + ")");
        } else {
            // The hide animation runs whenever nothing is ticked, whatever lastSelectedCount
            // holds.
            animateButton(false);
            uninstallButton.setEnabled(false);
            uninstallButton.setText(R.string.cloud_inspect_uninstalling);
        }
    }

    /**
     * Written only by onItemClick and read only by animateButton.
     */
    public int lastSelectedCount = 0;
    private void animateButton(boolean show) {
        if (show) {
            if (lastSelectedCount == 0) {
                uninstallButton.setVisibility(View.VISIBLE) ;
                // Flips the button about its X axis from edge-on (90 degrees) to flat over 5000
                // ms.
                ObjectAnimator anim = ObjectAnimator.ofFloat(
                        uninstallButton, View.ROTATION_X, 90F, 0F);
                AnimatorSet as = new AnimatorSet();
                as.playTogether(anim);
                as.setDuration(5000);
                as.start();
            }
        } else {
            // Flips back to edge-on at -90 degrees; visibility is left as is, so the button turns
            // edge-on rather than being hidden.
            ObjectAnimator anim = ObjectAnimator.ofFloat(
                    uninstallButton, View.ROTATION_X, 0F, -90F);
            AnimatorSet as = new AnimatorSet();
            as.playTogether(anim);
            as.setDuration(5000);
            as.start();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_LIST_READY:
                // Replaces the rows with the loaded list and, on first load, swaps the placeholder
                // for the list.
                items.clear();
                items.addAll(allItems);
                adapter.notifyDataSetChanged();
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_NO_DATA:
                items.clear();
                adapter.notifyDataSetChanged();
                emptyView.setText(R.string.cloud_inspect_no_inactive_software);
                break;
            case MSG_SHOW_PROGRESS:
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.cloud_inspect_is_uninstalling) + "...");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                break;
            case MSG_HIDE_PROGRESS:
                // Relies on MSG_SHOW_PROGRESS arriving first; the click posts it before starting
                // the thread that posts this message, and the handler processes messages in order.
                progressDialog.dismiss();
                break;
            case MSG_REFRESH_BUTTON:
                updateButtonState();
                break;
            case MSG_UPDATE_ITEMS:
                // Matches are gathered first and removed afterward so items is not modified while
                // it is being iterated.
                ArrayList<AppInfo> remove = new ArrayList<AppInfo>();
                    for (AppInfo info : items) {
                        if (selectedPackages.contains(info.packageName)) {
                            remove.add(info);
                        }
                    }
                    items.removeAll(remove);
                    adapter.notifyDataSetChanged();
                    if (items.size() <= 0) {
                        emptyView.setText(R.string.cloud_inspect_no_inactive_software);
                    }
                    // After the rows are gone the selection is emptied, so updateButtonState takes
                    // its disable-and-flip-out path.
                    selectedPackages.clear();
                    updateButtonState();
                    Log.d(TAG,"UPDATE_ITEM");
                break;
            case MSG_PACKAGE_REMOVED:
                // The data string has the form package:name, so the prefix is stripped before
                // comparing.
                String removePkg = ((String)msg.obj).replace("package:", "").trim();
                for (AppInfo appInfo : items) {
                    if (removePkg.equals(appInfo.packageName)) {
                        // Leaving the loop right after the removal keeps the iteration from
                        // touching the modified list.
                        items.remove(appInfo);
                        break;
                    }
                }
                // A removed package that was ticked also leaves the selection, and the button
                // count is refreshed.
                if(selectedPackages.contains(removePkg)){
                    selectedPackages.remove(removePkg);
                    updateButtonState();
                }
                adapter.notifyDataSetChanged();
                if (items.size() <= 0) {
                    emptyView.setText(R.string.cloud_inspect_no_inactive_software);
                }
                break;
            default:
                break;
            }
        };
    };

    private void setupUninstallButton() {
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeat taps; it is enabled again only when a later
                // tick makes the selection non-empty.
                uninstallButton.setEnabled(false);
                Log.d(TAG, "uninstallPkg()");
                uninstallButton.setBackgroundColor(Color.LTGRAY);
                uninstallButton.setText(getResources().getString(R.string.cloud_inspect_is_uninstalling) + "...");
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                final ArrayList<String> toRemove = new ArrayList<String>();
                // Copied because MSG_UPDATE_ITEMS clears selectedPackages on the handler's thread
                // while the worker below still needs the names.
                toRemove.addAll(selectedPackages);

                ((MainApplication)getActivity().getApplication()).getResponse().software.thirdPkgs.removeAll(selectedPackages);
                handler.sendEmptyMessage(MSG_UPDATE_ITEMS);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        SystemCleaner mCleaner = SystemCleaner.getInstance(context);
                        String mLauncherPackage = context.getPackageName();
                        // The fragment's own package is not deleted directly; a broadcast is sent
                        // for it instead, and every other package goes to
                        // SystemCleaner.deletePackage.
                        for(String s: toRemove){
                            if(mLauncherPackage.equals(s)){
                                Log.d(TAG, "uninstall self");
                                Intent intent = new Intent("com.vivo.doctor.UNINSTALL_SELF");
                                context.sendBroadcast(intent);
                            } else {
                                mCleaner.deletePackage(s);
                            }
                        }
                        // Posted after the loop finishes, which closes the dialog opened by this
                        // click.
                        handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
                    };
                }.start();
            }
        });
    }

    /**
     * Added packages are only logged; removals are forwarded as MSG_PACKAGE_REMOVED with the data
     * string, so row removal happens on the handler's thread.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                Log.d(TAG, "install: "+intent.getDataString());
            }
            if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
                Log.d(TAG, "uninstall: "+intent.getDataString());
                Message msg = new Message();
                msg.what = MSG_PACKAGE_REMOVED;
                msg.obj = intent.getDataString();
                handler.sendMessage(msg);
            }
        }
    };
}
