/*
 * Shows a crash explanation and asks the user a yes/no feedback question; keywords in the body
 * become tappable links. onCreate inflates the layout, then initShortcuts builds a map from
 * localized feature labels to "package/class" component strings and wires the feedback buttons.
 * KeywordLinkFormatter uses that map to link matching words in the "content" extra. The chosen
 * answer is kept in choice and sent by EstimateReportTask, together with the "id" extra, when the
 * activity is destroyed. Pause and resume are forwarded to the shared lifecycle reporter.
 */
package com.vivo.doctors.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.util.EstimateReportTask;
import com.vivo.doctors.util.KeywordLinkFormatter;
import com.vivo.doctors.ui.titlebar.CommonTitle;

import java.util.HashMap;

public class CommonCrashActivity extends Activity implements View.OnClickListener {
    GestureDetector gestureDetector;
    private Button feedbackYesButton;
    private Button feedbackNoButton;
    /**
     * Keys are label strings from resources and values are "package/class" targets. A later put
     * with the same label replaces the earlier target.
     */
    private HashMap<String, Object> targetMap;
    private String logTag = "CommonCrash";
    /**
     * Crash identifier taken from the launching intent's "id" extra and passed to the report on
     * destroy.
     */
    private String crashId;
    /**
     * Feedback answer: 0 while unanswered, 1 for yes, 2 for no. Whatever value it holds at destroy
     * time is reported.
     */
    private int choice;

    /**
     * Must run after setContentView, because it also looks up the feedback buttons. Entries that
     * depend on an installed app are added only when that package lookup succeeds; the rest are
     * added unconditionally.
     */
    private void initShortcuts() {
        targetMap = new HashMap<String, Object>();
        try {
            PackageInfo powermanager = getPackageManager().getPackageInfo("com.iqoo.secure", 0);

            // Versions are compared as strings, character by character. "2.0" is at most "2.5" and
            // above "1.5", so it takes the first branch. "1.2" takes the else branch, and "3.1"
            // adds no power-saving entry at all.
            if (powermanager.versionName.compareTo("2.5") <= 0) {
                if (powermanager.versionName.compareTo("1.5") > 0) {
                    targetMap.put(
                            getResources().getString(R.string.ui_powersavingmanager),
                            "com.iqoo.powersaving/com.iqoo.powersaving.PowerSavingManagerActivity"
                    );
                    targetMap.put(
                            getResources().getString(R.string.ui_powersavingmanager),
                            "com.iqoo.secure/com.iqoo.secure.ui.powersaving.PowerSavingManagerActivity"
                    );
                } else {
                    targetMap.put(
                            getResources().getString(R.string.ui_powersavingmanager),
                            "com.iqoo.secure/com.iqoo.secure.ui.powersaving.PowerSavingTab"
                    );
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only skips the power-saving entry; the rest of the map is still
            // built.
            e.printStackTrace();
        }

        try {
            // The feedback entry is added only when this package is installed; a missing package
            // throws, and the exception is ignored.
            PackageInfo feedback = getPackageManager().getPackageInfo("com.evmerel.iqoo.feedback", 0);
            if (null != feedback) {
                Log.d(logTag, "feedback != null");
                targetMap.put(
                        getResources().getString(R.string.ui_feedback),
                        "com.evmerel.iqoo.feedback/com.evmerel.iqoo.feedback.activities.UserFeedBackActivity"
                );
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        try {
            PackageInfo bgstartupmanager = getPackageManager().getPackageInfo("com.iqoo.secure", 0);
            // Again a string comparison: "2.9" is below "3.0" and gets the older startup manager,
            // while "3.2" is routed by whether the permission manager package exists.
            if (bgstartupmanager.versionName.compareTo("3.0") < 0) {
                targetMap.put(
                        getResources().getString(R.string.ui_bgstartupmanager),
                        "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"
                );
            } else {
                if (hasPermissionManager(this)) {
                    targetMap.put(
                            getResources().getString(R.string.ui_bgstartupmanager),
                            "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
                    );
                } else {
                    targetMap.put(
                            getResources().getString(R.string.ui_bgstartupmanager),
                            "com.iqoo.secure/com.iqoo.secure.authority.BgStartUpManager"
                    );
                }
            }

        } catch (PackageManager.NameNotFoundException e) {

        }
        targetMap.put(
                getResources().getString(R.string.ui_killbgappservice),
                "com.vivo.doctors.securedaemonservice/com.vivo.doctors.KILL_APPS_SERVICE"
        );
        targetMap.put(
                getResources().getString(R.string.ui_updater),
                "com.evmerel.updater/com.evmerel.updater.ui.UpdateActivity"
        );
        targetMap.put(
                getResources().getString(R.string.ui_rootdiagnose),
                "com.vivo.doctors/com.vivo.doctors.diagnose.RootActivity"
        );
        targetMap.put(
                getResources().getString(R.string.ui_bbkcitylist),
                "com.android.BBKTools/com.android.BBKTools.Service.BBKCityList"
        );
        targetMap.put(
                getResources().getString(R.string.ui_engineertest),
                "com.iqoo.engineermode/com.iqoo.engineermode.EngineerTestTabActivity"
        );

        // Only the exact property value "yes" selects the overseas app store. It also replaces the
        // feedback target set above, because it reuses the same key.
        if ("yes".equals(SystemProperties.get("ro.vivo.product.overseas"))) {
            targetMap.put(
                    getResources().getString(R.string.ui_appstore),
                    "com.vivo.appstore/com.vivo.appstore.activity.MainTabActivity"
            );
            targetMap.put(
                    getResources().getString(R.string.ui_feedback),
                    "com.vivo.website/com.vivo.website.feedback.complain.ComplainActivity"
            );
            Log.d(logTag, "overseas app store");
        } else {
            targetMap.put(
                    getResources().getString(R.string.ui_appstore),
                    "com.evmerel.appstore/com.evmerel.appstore.ui.AppStoreTabActivity"
            );
        }
        targetMap.put(
                getResources().getString(R.string.ui_uninstalledappmanager),
                "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.InstalledApplicationsManager"
        );
        
        targetMap.put(
                getResources().getString(R.string.ui_filemanager),
                "com.android.filemanager/com.android.filemanager.FileManagerActivity"
        );
        
        targetMap.put(
                getResources().getString(R.string.ui_softwaremanager),
                "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity"
        );

        targetMap.put(
                getResources().getString(R.string.ui_packagemovemanager),
                "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.PackageMoveManager"
        );

        targetMap.put(
                getResources().getString(R.string.ui_masterclear),
                "com.vivo.doctors/com.vivo.doctors.diagnose.MasterClearActivity"
        );

        targetMap.put(
                getResources().getString(R.string.ui_bbkcloudhomescreen),
                "com.evmerel.cloud/com.evmerel.cloud.activities.BBKCloudHomeScreen"
        );

        targetMap.put(
                getResources().getString(R.string.ui_settings),
                "com.android.settings/com.android.settings.Settings"
        );

        targetMap.put(
                getResources().getString(R.string.ui_storagespace),
                "com.android.filemanager/com.android.filemanager.FileManagerActivity"
        );

        targetMap.put(
                getResources().getString(R.string.ui_contactsfunction),
                "com.android.contacts/com.android.contacts.DialtactsContactsEntryActivity"
        );

        targetMap.put(
                getResources().getString(R.string.ui_smartwakeup),
                "com.vivo.motionrecognition/com.vivo.motionrecognition.SmartWakeupSettings"
        );

       targetMap.put(
               getResources().getString(R.string.ui_systemupdater),
               "com.evmerel.updater/com.evmerel.updater.ui.UpdateActivity"
       );
        // Both feedback buttons report to this activity's onClick.
        feedbackYesButton = (Button) findViewById(R.id.feedback_region_btn_yes);
        feedbackYesButton.setOnClickListener(this);
        feedbackNoButton = (Button) findViewById(R.id.feedback_region_btn_no);
        feedbackNoButton.setOnClickListener(this);
    }

    /**
     * Returns true when the package manager can resolve the permission manager's application info,
     * and false when the lookup throws because the package is absent.
     */
    private boolean hasPermissionManager(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo("com.vivo.permissionmanager", 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return (appInfo != null) ? true : false;
    }

    @Override
    public void onClick(View v) {
        // Each answer records its code and then closes the screen, so onDestroy reports the choice
        // that was just made.
        switch (v.getId()) {
            case R.id.feedback_region_btn_yes:
                choice = 1;
                finish();
                break;

            case R.id.feedback_region_btn_no:
                choice = 2;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_layout);

        // Must come before the text is formatted, because the formatter below reads targetMap.
        initShortcuts();

        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 20) {
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }
        });
        Intent intent = getIntent();
        // Expects the "id" extra to hold a String; an absent extra leaves crashId null.
        crashId = (String) intent.getExtra("id");
        CommonTitle titleBar = (CommonTitle) findViewById(R.id.common_acivity_title);
        titleBar.setTitleText(intent.getStringExtra("title"));
        titleBar.setLeftButtonBackground(R.drawable.ic_btn_back);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView content = (TextView) findViewById(R.id.about_content);
        Log.d(logTag, "before SpannableText");
        KeywordLinkFormatter formatter = new KeywordLinkFormatter(this);
        // Words in the body that match keys in targetMap are turned into spans pointing at their
        // component strings.
        Spannable str = formatter.formatText(intent.getStringExtra("content"), targetMap);

        content.setText(str);
        // LinkMovementMethod makes the spans respond to taps; without it the links would render
        // but do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        // Touches reach the gesture detector first, and those it leaves unhandled still reach the
        // text view and its link handling.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the back button or the title-bar back arrow reports choice 0, since no answer
        // was recorded.
        new EstimateReportTask(crashId, choice).execute();
    }

    /**
     * Pause and resume are forwarded to the shared reporter, which is obtained with the
     * application context.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
    }

}
