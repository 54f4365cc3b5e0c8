/*
 * Runs one cleanup pass on a worker thread when the screen is created. It scans and cleans cache
 * and system logs, force-stops background processes to measure the memory gained, and deletes
 * chosen third-party packages, adding one row per category to junkItems. A handler message then
 * hides the loading views and attaches the list adapter on the main thread. A deep-clean panel
 * slides up and down through expandDeepClean and collapseDeepClean, driven by the button, the
 * panel title, vertical flings and Back. The shared expanded flag decides which of these applies
 * and whether list touches and back navigation go through.
 */
package com.vivo.doctors.cloud;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.util.SystemCleaner;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.doctors.ui.titlebar.CommonTitle;
import com.vivo.result.Response;

import java.util.ArrayList;
import java.util.List;

public class CleanActivity extends Activity {
	
	/**
	 * Labels of the packages removed in addThirdPartyItems, listed in the uninstall dialog;
	 * cleared and refilled each time packages are removed.
	 */
	private ArrayList<String> uninstallLabels = new ArrayList<String>();
	/**
	 * One result row: a category title and a size or count string that is already formatted for
	 * display.
	 */
	private class JunkItem {
		String title;
		String size;
	}
	private JunkAdapter adapter;
	/**
	 * Message code the worker thread sends once every row is in junkItems.
	 */
	private final int updateWhat = 1;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the activity, the
	 * main thread, and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case updateWhat:
				Log.d("CleanActivity", "handleMessage update_view");
				emptyText.setVisibility(View.GONE);				
				loadingBar.setVisibility(View.GONE);
				completedText.setVisibility(View.VISIBLE);
				// The adapter is attached here rather than in initViews so the list first reads
				// junkItems after the worker has finished adding to it.
				listView.setAdapter(adapter);
				// The button stays unclickable when the application holds no response, the same
				// case in which the worker skipped the third-party step.
				if(((MainApplication)getApplication()).getResponse()==null){
					cleanButton.setClickable(false);
				}else{
					cleanButton.setClickable(true);
				}	
				break;
			default:
				break;
			}
		}
	};
	
	CommonTitle titleBar;
	TextView emptyText;
	TextView completedText;
	ProgressBar loadingBar;
	TextView fileText;
	TextView softwareText;
	TextView fileManagerText;
	
	private List<JunkItem> junkItems = new ArrayList<JunkItem>();
	Context context;
	/**
	 * True while the deep-clean panel is shown; it flips as soon as an expand or collapse starts,
	 * not when its animation ends.
	 */
	boolean expanded = false;
	
	ListView listView;
	ImageButton cleanButton;
	Button deepCleanTitle;
	RelativeLayout cleanRoot;
	RelativeLayout deepCleanRoot;
	
	private void initViews(){
		cleanRoot = (RelativeLayout) findViewById(R.id.clean_root);
		deepCleanRoot = (RelativeLayout) findViewById(R.id.deepclean_root);
		// The panel starts hidden and becomes visible only when the expand slide begins.
		deepCleanRoot.setVisibility(View.INVISIBLE);
		deepCleanTitle = (Button) findViewById(R.id.deepclean_title);
		cleanButton = (ImageButton) findViewById(R.id.deep_clean_btn);
		listView = (ListView) findViewById(R.id.clean_list);
		emptyText = (TextView) findViewById(R.id.clean_empty);
		completedText = (TextView) findViewById(R.id.clean_completed_title);
		loadingBar = (ProgressBar) findViewById(R.id.clean_loading);
		
		// The adapter wraps junkItems itself, not a copy, so rows the worker adds appear without
		// being copied over.
		adapter = new JunkAdapter(this, 0, junkItems);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TextView title = (TextView) view.findViewById(R.id.clean_item);
				// Rows are told apart by their shown title, so only the row built from the
				// uninstall_software string in addThirdPartyItems opens the dialog.
				if(getResources().getString(R.string.uninstall_software).equals(title.getText())){
					showUninstallDialog();
				}
			}
		});
		
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(expanded){
					collapseDeepClean();
				}else{
					expandDeepClean();
				}
			}
		});
		// Stays unclickable until the handler sees a stored response.
		cleanButton.setClickable(false);
		
		deepCleanTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(expanded){
					collapseDeepClean();
				}else{
					expandDeepClean();
				}
			}
		});
		
		softwareText = (TextView) findViewById(R.id.deepclean_soft);
		fileText = (TextView) findViewById(R.id.deepclean_file);
		fileManagerText = (TextView) findViewById(R.id.deepclean_filemanager);
		
		NavigationClickListener navigationListener = new NavigationClickListener();
		fileText.setOnClickListener(navigationListener);
		softwareText.setOnClickListener(navigationListener);
		fileManagerText.setOnClickListener(navigationListener);
		
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener(){
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				
				// A fling counts when the finger travels more than 200 pixels vertically faster
				// than 50 per second; from y=100 to y=350 is a 250 downward move that collapses an
				// open panel. Returning true makes dispatchTouchEvent consume the event so the
				// views underneath never get it.
				if(e2.getY() - e1.getY() > 200 && Math.abs(velocityY) > 50){//向下滑翻
					if(expanded){
						collapseDeepClean();
						return true;
					}
				} else if ((e1.getY() - e2.getY() > 200) && Math.abs(velocityY) > 50){//向上滑翻 
					if(!expanded){
						expandDeepClean();
						return true;
					}
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});
		
		// Swallow list touches while the deep clean panel is shown
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return expanded;
			}
		});
	}
	
	private void initTitleBar(){
		titleBar = (CommonTitle) findViewById(R.id.clean_title);
		titleBar.setTitleText(R.string.cloud_inspect_onekey_clean);
		titleBar.setLeftButtonBackground(R.drawable.back);
		titleBar.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the panel is open this button does nothing; unlike onBackPressed it does
				// not collapse the panel.
				if(!expanded) {
					finish();
				}
			}
		});
		titleBar.setRightButtonHidden(true);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showUninstallDialog() {
		// The constructor that takes a theme needs API 11, hence the TargetApi annotation.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.LightDialogTheme);
		dialog.setTitle(R.string.cloud_inspect_uninstalled_software);
		String[] items = new String[uninstallLabels.size()];
		for(int i=0; i<items.length; i++) {
			items[i] = uninstallLabels.get(i);
		}
		// The labels are shown with no item listener, so tapping one starts no action of this
		// class.
		dialog.setItems(items, null)
		.setPositiveButton(R.string.fetch_software, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				openAppStore();
			}
		})
		.setNegativeButton(R.string.already_known, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		})
		.show();
	}
	
	private void openAppStore() {
		Intent intent = new Intent();
		// Explicit component in another package, so the store opens only if that exact activity is
		// installed.
		intent.setComponent(new ComponentName("com.evmerel.appstore", "com.evmerel.appstore.ui.AppStoreTabActivity"));
		startActivity(intent);
	}
	
	/**
	 * Called on the worker thread and only after the caller checked that a response exists. Every
	 * package in thirdSecurePkgs is deleted, but from thirdPkgs only those at level 3; two secure
	 * apps plus one level-3 app give num = 3 and a row of "3" followed by the software unit. If
	 * thirdSecurePkgs is null it returns at once, leaving thirdPkgs untouched.
	 */
	private void addThirdPartyItems() {
		ArrayList<Response.ThirdApp> securePkgs = ((MainApplication)getApplication()).getResponse().software.thirdSecurePkgs;

		if(securePkgs==null) {
			return;
		}
		
		ArrayList<Response.ThirdApp> toRemoveSecure = new ArrayList<Response.ThirdApp>();
		SystemCleaner cleaner = SystemCleaner.getInstance(context);
		
		int num = 0;
		for(Response.ThirdApp value : securePkgs) {			
			cleaner.deletePackage(value.pkg);
			toRemoveSecure.add(value);
			num++;
		}
		
		ArrayList<Response.ThirdApp> toRemove = new ArrayList<Response.ThirdApp>();
		
		// The loop walks a copy; the shared list is changed only afterwards, by removeAll.
		ArrayList<Response.ThirdApp> thirdPkgs = new ArrayList<Response.ThirdApp>();
		thirdPkgs.addAll(((MainApplication)getApplication()).getResponse().software.thirdPkgs);
	
		for(Response.ThirdApp app : thirdPkgs) {
			// The level is compared as a number, so both "3" and "03" match.
			if(Integer.parseInt(app.secureLevel) == 3) {
				cleaner.deletePackage(app.pkg);
				toRemove.add(app);
				num++;
			}
			
		}
		
		Resources res = context.getResources();
		// With nothing removed, the first existing uninstall row is dropped and uninstallLabels
		// keeps its earlier contents.
		if(num <= 0) {
			for(int i=0; i<junkItems.size(); i++) {
				if(res.getString(R.string.uninstall_software).equals(junkItems.get(i).title)) {
					junkItems.remove(i);
					break;
				}
			}
			return;			
		}		
		
		JunkItem item = new JunkItem();
		item.title = res.getString(R.string.uninstall_software);
		item.size = Integer.toString(num) + res.getString(R.string.software_unit);
		junkItems.add(item);
		
		((MainApplication)getApplication()).getResponse().software.thirdSecurePkgs.removeAll(toRemoveSecure);
		((MainApplication)getApplication()).getResponse().software.thirdPkgs.removeAll(toRemove);
		// Secure packages come first in the dialog, then the level-3 ones, each in list order.
		uninstallLabels.clear();
		for(Response.ThirdApp app: toRemoveSecure) {
			uninstallLabels.add(app.label);
		}
		for(Response.ThirdApp app: toRemove) {
			uninstallLabels.add(app.label);
		}
	}
	
	/**
	 * Keeps a row's child views in its tag so a recycled row skips the findViewById lookups; icon
	 * is looked up but never filled.
	 */
	private static class ViewHolder {
		TextView title;
		TextView size;
		ImageView icon;
	}
	
	class JunkAdapter extends ArrayAdapter<JunkItem> {
		private Context context;
		private LayoutInflater inflater;

		/**
		 * The resource id plays no part in display, because getView inflates its own row layout.
		 */
		public JunkAdapter(Context context, int resource, List<JunkItem> list) {
			super(context, resource, list);
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JunkItem item = getItem(position);
			ViewHolder holder;
			View view = null;			
			
			if(convertView == null) {
				view = inflater.inflate(R.layout.clean_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)view.findViewById(R.id.clean_icon);
				holder.title = (TextView)view.findViewById(R.id.clean_item);
				holder.size = (TextView)view.findViewById(R.id.clean_size);
				view.setTag(holder);				
			} else {
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			
			// A null item leaves a recycled row showing whatever text it had before.
			if(item!=null) {
				holder.title.setText(item.title);
				holder.size.setText(item.size);
			}
			
			return view;
		}
	}
	
	class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The clicked view is matched by id against the three panel texts; any other view
			// would start an intent with no component set.
			if(v.getId() == softwareText.getId()) {
				intent.setComponent(new ComponentName(context.getPackageName(), "com.vivo.doctors.cloud.SoftwareTabActivityNew"));
			} else if(v.getId() == fileText.getId()) {
				intent.setComponent(new ComponentName(context.getPackageName(), "com.vivo.doctors.cloud.BigFilesActivity"));
			} else if(v.getId() == fileManagerText.getId()){
				intent.setComponent(new ComponentName("com.android.filemanager", "com.android.filemanager.FileManagerActivity"));
			}
			
			startActivity(intent);
			
			// Collapsing right after launching leaves the panel closed when the user comes back.
			collapseDeepClean();
		}
	}
	
	public void expandDeepClean(){
		// These two flags are set here and cleared in collapseDeepClean, so they track the panel
		// state.
		cleanRoot.setEnabled(true);
		cleanRoot.setClickable(true);
		
		// With the pivot at bottom centre the bottom edge stays put while the content shrinks to
		// 95% width and 98.5% height and fades to 0.8 alpha over 200 ms.
		cleanRoot.setPivotX(cleanRoot.getWidth()/2);
		cleanRoot.setPivotY(cleanRoot.getHeight());
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(cleanRoot, View.SCALE_X, 1.0f, 0.95f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(cleanRoot, View.SCALE_Y, 1.0f, 0.985f);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(cleanRoot, View.ALPHA, 1.0f, 0.8f);
		AnimatorSet cleanAnimatorSet = new AnimatorSet();
		cleanAnimatorSet.playTogether(scaleX,scaleY,alpha);
		cleanAnimatorSet.setDuration(200);
		cleanAnimatorSet.start();
		
		// Slides from one panel height below its place up to 0 over 300 ms; visibility is set when
		// the slide starts because the panel was INVISIBLE.
		ObjectAnimator translationY = ObjectAnimator.ofFloat(deepCleanRoot, View.TRANSLATION_Y, deepCleanRoot.getHeight(), 0);
		translationY.setDuration(300);
		translationY.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				deepCleanRoot.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		translationY.start();
		
		// Set at once, so a tap during the slide starts a collapse, which animates from the fully
		// expanded values.
		expanded = true;
	}
	
	public void collapseDeepClean(){
		cleanRoot.setEnabled(false);
		cleanRoot.setClickable(false);
		
		cleanRoot.setPivotX(cleanRoot.getWidth()/2);
		cleanRoot.setPivotY(cleanRoot.getHeight());
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(cleanRoot, View.SCALE_X, 0.95f, 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(cleanRoot, View.SCALE_Y, 0.985f, 1.0f);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(cleanRoot, View.ALPHA, 0.8f, 1.0f);
		AnimatorSet cleanAnimatorSet = new AnimatorSet();
		cleanAnimatorSet.playTogether(scaleX,scaleY,alpha);
		cleanAnimatorSet.setDuration(200);
		cleanAnimatorSet.start();
		
		// Mirror of the expand slide; the panel is hidden only when the slide ends, so it stays
		// visible while moving out.
		ObjectAnimator translationY = ObjectAnimator.ofFloat(deepCleanRoot, View.TRANSLATION_Y, 0, deepCleanRoot.getHeight());
		translationY.setDuration(300);
		translationY.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				deepCleanRoot.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		translationY.start();
		
		expanded = false;
	}
	
	private GestureDetector gestureDetector;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector first, so a consumed fling never reaches any view; the
		// detector is created in initViews, before any touch can arrive.
		if(gestureDetector.onTouchEvent(ev)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open panel and leaves the activity only when the panel is already closed.
		if(!expanded){
			super.onBackPressed();
		}else{
			collapseDeepClean();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_activity);
		context = this;
		
		// Both run after setContentView because they look up views in that layout.
		initTitleBar();
		initViews();
		
		// Runs the scan, clean and package work off the main thread; junkItems is filled here and
		// the list gets the adapter only through the updateWhat message, so it shows nothing until
		// that message arrives.
		new Thread(new Runnable() {
			public void run() {
				
				// Scanning comes first so the sizes are known, and they are read before cleanAll
				// so the rows report what was removed.
				SystemCleaner cleaner = SystemCleaner.getInstance(CleanActivity.this);
				
				cleaner.scanAll();
				
				JunkItem item1 = new JunkItem();
				item1.title = context.getResources().getString(R.string.cache_file);
				item1.size = SystemUtils2.formatSize(cleaner.getTotalSize());
				junkItems.add(item1);				
				JunkItem syslog = new JunkItem();
				syslog.title = context.getResources().getString(R.string.system_log);
				syslog.size = SystemUtils2.formatSize(cleaner.getSystemLogSize());
				junkItems.add(syslog);
				
				cleaner.cleanAll();

				// The freed amount is the same reading taken after force-stopping minus the one
				// before; a drop shows as 0, so 500 before and 480 after gives "0MB".
				int freeMemBefore = SystemUtils2.getMemoryInfo()[1];
				cleaner.forceStopPackages(cleaner.getBackgroundProcesses(false));
				int freedMem = SystemUtils2.getMemoryInfo()[1] - freeMemBefore;
				
				JunkItem item2 = new JunkItem();
				item2.title = context.getResources().getString(R.string.ram);
				item2.size = ((freedMem >= 0 ? freedMem : 0)) + "MB";
				junkItems.add(item2);
				
				if(((MainApplication)getApplication()).getResponse()!=null){
					addThirdPartyItems();
				} else {
					Log.d("CleanActivity", "MainActivity.mResponse = null");
				}
				// Sent whether or not the third-party step ran, so the loading views are always
				// replaced once the run completes.
				handler.sendEmptyMessage(updateWhat);
			}
        }).start();
	}
}
