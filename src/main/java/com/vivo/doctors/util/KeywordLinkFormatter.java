/*
 * Turns text into a SpannableString in which each occurrence of every keyword in a map becomes a
 * clickable link. formatText stores the map, applies a normal style over the whole text and, for
 * each keyword, resets linkOffset and calls linkKeyword, which adds spans recursively. Each map
 * value names a "package/class" target; a click splits it and routes to the main activity (which
 * needs a network and finishes the current one), to KillAppsService, or to a plain activity start.
 * Start failures show a centered toast chosen by the target class.
 */
package com.vivo.doctors.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.vivo.doctors.R;
import com.vivo.doctors.securedaemonservice.KillAppsService;

import java.util.Map;
import java.util.Set;

public class KeywordLinkFormatter {
    private SpannableString spannable;
    private int linkOffset;
    private Map<String, Object> keywordActions;
    public Context context;
    private String TAG = "CommonCrash";
    
    public KeywordLinkFormatter(Context context){
    	this.context = context;
    }
    
    /**
     * Recurses on the text after each match so every occurrence gets a span, with linkOffset
     * mapping positions in the shortened text back to the full string. Example: "ab ab" with
     * keyword "ab" gives spans 0..2 and then 3..5.
     */
    private void linkKeyword(String text, final String keyword) {
    	Log.d(TAG, "go to searchKey");
    	Log.d(TAG, "key is " + keyword);
        int index = text.indexOf(keyword);
        if (index != -1) {
            spannable.setSpan(new ClickableSpan() {                    
                @Override
                public void onClick(View widget) {
                	// The map is read at click time, and its values must be Strings like
                	// "pkg/pkg.Cls": split puts the package in temp[0] and the class in temp[1]. A
                	// later formatText call with another map changes what older spans open.
                	String value = (String)keywordActions.get(keyword);
                	if (null != value) {
                		String[] temp = value.split("/");
                		Intent intent = new Intent();
                		ComponentName componentName = new ComponentName(temp[0], temp[1]);
                		// The background-kill target gets no component and matches neither branch
                		// below, so it reaches the final branch with a bare intent.
                		if(!temp[1].equals("com.vivo.doctors.KILL_BG_APPS_SERVICE")) {
                			intent.setComponent(componentName);
                		}
                		if (temp[1].equals("com.vivo.doctors.MainActivity")) {
                			// Without a network, only a centered toast is shown and nothing is
                			// started.
                			if (!isNetworkAvailable()) {
                            	Toast toast = Toast.makeText(context, 
                            			context.getResources().getString(R.string.ui_please_set_network)+"...", 3000);
                            	toast.setGravity(Gravity.CENTER,  0, 0);
                            	toast.show();
                            	return;
                    		}
							try {
								// The finish call needs context to be an Activity; it closes the
								// current screen once the main activity is launched.
								context.startActivity(intent);
								((Activity)context).finish();
							} catch (Exception e) {
								e.printStackTrace();
								showNotSupportedToast(temp[1]);
							}
                		} else if (temp[1].equals("com.vivo.doctors.KILL_APPS_SERVICE")) {
		              		// The broadcast goes out before the SDK check, so it is sent on every
		              		// release.
		              		Intent flushIntent = new Intent("bbk.intent.action.KILL_ALL_APPS_START");
		            		context.sendBroadcast(flushIntent);
		            		try {
		            			// Only SDK 29 and later start the service. setClass replaces the
		            			// component built from the map value.
		            			if (Build.VERSION.SDK_INT > 28) {
		            				intent.setPackage("com.vivo.doctors.securedaemonservice");
		            				intent.setClass(context, KillAppsService.class);
		            				intent.putExtra("PKGNAME", context.getPackageName());
		            				intent.putExtra("INCLUDEWHITE", false);
		            				context.startService(intent);
		            			} else {
		            				showNotSupportedToast(temp[1]);
		            			}
							} catch (Exception e) {
								e.printStackTrace();
								showNotSupportedToast(temp[1]);
							}
                		} else {
                			try {
                				context.startActivity(intent);
                			} catch (Exception e) {
								e.printStackTrace();
								showNotSupportedToast(temp[1]);
                			}
                		}
                	}
                }
            }, linkOffset+index, linkOffset+index+keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkOffset += index+keyword.length();
            text = text.substring(index+keyword.length());
            linkKeyword(text, keyword);
        }
    }
 
    public SpannableString formatText(String text, Map<String, Object> keywordActions) {
    	Log.d(TAG, "go to format");
        spannable = new SpannableString(text); //包装类，生成后的字符串不可变
        /*设置常规字样*/
        Log.d(TAG, "text is " + text);
        spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.keywordActions = keywordActions;
        Set<String> keywordList = keywordActions.keySet();
        for (String key : keywordList) {
            // linkOffset is a shared field, so without this reset each later keyword's spans would
            // be shifted by where the previous keyword ended.
            linkOffset = 0; //reset before processing each keyword
            linkKeyword(text, key);
        }
        return spannable;
    }
    //判断网络状态
	public  boolean isNetworkAvailable() {  
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        return connectivity.getActiveNetworkInfo() != null ? connectivity.getActiveNetworkInfo().isAvailable() : false;
    }
	
	/**
	 * Chooses the message by target class: the city list, any class under the security package
	 * prefix, or a generic notice.
	 */
	private void showNotSupportedToast(String temp){
		Toast toast;
		if(temp.equals("com.android.BBKTools.Service.BBKCityList")) {
			toast = Toast.makeText(context,
					context.getResources().getString(R.string.ui_not_support_help_center_list)+"...", 
					3000);
		} else if(temp.startsWith("com.iqoo.secure")) {
			toast = Toast.makeText(context, 
					context.getResources().getString(R.string.ui_goto_setting_or_secure_center)+"...",
					3000);
		} else {
			toast = Toast.makeText(context,
					context.getResources().getString(R.string.ui_not_support)+"...", 
					3000);
		}
        toast.setGravity(Gravity.CENTER,  0, 0);
        toast.show();
        return;
	}
}
