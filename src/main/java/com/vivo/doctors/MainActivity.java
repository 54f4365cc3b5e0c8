/*
 * Runs the home screen of a device-service app, a set of six entry tiles. Most tiles start other
 * activities through explicit components or URI intents. The cloud-check tile, when the network is
 * up, zooms into an in-app page inflated from a ViewStub, and the back key reverses that zoom
 * using scale factors saved when the page opened. currentPage and lastClickTime are shared across
 * these paths: the first tracks which page is open, the second debounces both touches and back
 * presses. The update path runs from handler message 0 (dialog) to a background download thread,
 * which posts progress and completion messages back to the handler and installs the file only if
 * its package name and signatures match the installed app.
 */
package com.vivo.doctors;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.doctors.animation.EaseInterpolator;
import com.vivo.doctors.animation.EaseInterpolator.EaseType;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.util.ContextHelper;
import com.vivo.doctors.util.LogHelper;
import com.vivo.doctors.util.NetworkUtils;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.doctors.util.UpgradeDialogHelper;
import com.vivo.doctors.ui.CloudInspectLayout;
import com.vivo.doctors.ui.DiagnoseLayout;
import com.vivo.doctors.ui.MaintenanceLayout;
import com.vivo.doctors.ui.PageView;
import com.vivo.doctors.ui.SettingsActivity;
import com.vivo.doctors.ui.SmartAskLayout;
import com.vivo.doctors.update.HttpUpdater;
import com.vivo.upgradelibrary.UpgrageModleHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static boolean firstRunFlag = false;
    /**
     * Computed once when the class loads; onCreate appends a file name to it.
     */
    private static final String remoteTmpDir = ContextHelper.getExternalStoragePath() + File.separator + ".remotetmp" + File.separator;
    /**
     * Stays -1 until onCreate reads the installed versionCode; being static, it keeps the last
     * value read across activity instances in the same process.
     */
    private static int cachedVersionCode = -1;
    private static int unusedIndex = -1;
    /**
     * Starts true, so the first onCreate in a process writes a start timestamp; onKeyDown then
     * sets it for the next onCreate, and being static the decision outlives this instance.
     */
    public static Boolean shouldRecordTimestamp = Boolean.valueOf(true);
    /**
     * Holds the "timesplit" preference value as last read by onKeyDown on a back press.
     */
    public static long lastSplitTime = 0;
    private RelativeLayout homeLayout = null;
    /**
     * entryLayouts, pageViews and pageStubs are parallel arrays of length six, filled in onCreate,
     * so index i links a tile, its page view and its stub.
     */
    private RelativeLayout[] entryLayouts = null;
    /**
     * Each slot stays null until its stub is inflated on first use in animateToEntryPage.
     */
    private View[] pageViews = null;
    private ViewStub[] pageStubs = null;
    /**
     * Inverse scales are page size divided by tile size; they grow the selected tile so it covers
     * the page while the page opens.
     */
    private float inverseScaleY;
    private float inverseScaleX;
    /**
     * Tile size divided by page size, set in animateToEntryPage and reused by onBackPressed to
     * shrink the page back onto its tile.
     */
    private float scaleY;
    private float scaleX;
    /**
     * -1 means the home grid is showing. The entry listener briefly stores the clicked view id
     * here, and animateToEntryPage replaces it with page index 4.
     */
    private int currentPage = -1;
    private String versionName = "";
    public SharedPreferences unusedPrefs = null;
    private HttpUpdater.ServerResponse serverResponse = null;
    private ProgressDialog progressDialog = null;
    /**
     * Same 20-second value that the download thread passes as literals for its connect and read
     * timeouts.
     */
    private final int connectTimeoutMs = 20000;
    private Context appContext = null;
    public SharedPreferences timestampPrefs = null;
    public Long recordedTime = Long.valueOf(0);
    /**
     * Read once when the activity is constructed; onCreate finishes the activity if it is null or
     * not the expected brand string.
     */
    String deviceBrand = SystemProperties.get("ro.product.brand");
    /**
     * Passed to the upgrade helper from the popup menu's check-update item so the upgrade library
     * can close this activity.
     */
    private UpgrageModleHelper.OnExitApplicationCallback exitCallback = new UpgrageModleHelper.OnExitApplicationCallback() {
        public void OnExitApplication() {
            MainActivity.this.finish();
        }
    };

    /**
     * Handles clicks on all six tiles. Five tiles hand off to other activities right away; only
     * the cloud-check tile can reach the in-app page animation.
     */
    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MainActivity.this.currentPage = v.getId();
            if (MainActivity.this.currentPage == R.id.service_location) {
                try {
                    // Opens a web page in one fixed browser package, clearing any existing task;
                    // if that package cannot handle it, startActivity throws and the error is only
                    // logged.
                    Uri uri = Uri.parse("https://m.service.example/service/map.html?system_set=1");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setPackage("com.vivo.browser");
                    MainActivity.this.startActivity(intent);
                } catch (Exception e) {
                    LogHelper.error("VDS_MainActivity", "start space e: " + e.toString());
                }
            } else if (MainActivity.this.currentPage == R.id.cloud_check && !NetworkUtils.isNetworkAvailable(MainActivity.this.getApplication())) {
                Toast.makeText(MainActivity.this.appContext, MainActivity.this.getResources().getString(R.string.appstore_network_check_firt_no_new), Toast.LENGTH_LONG).show();
            } else if (MainActivity.this.currentPage == R.id.remote_help) {
                LogHelper.debug("VDS_MainActivity", " mCurState == R.id.remote_help");
                Intent remoteIntent = new Intent();
                // Starts the remote assistance activity by explicit component in a new task.
                remoteIntent.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.remoteassistance.MainActivity"));
                remoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainActivity.this.startActivity(remoteIntent);
            } else if (MainActivity.this.currentPage == R.id.hardware_check) {
                try {
                    // Custom-scheme URI handed to whichever activity handles it, in a fresh task.
                    Uri Url = Uri.parse("space://vivo.com/hardware/autodetect?nativeType=3&targetPackage=com.vivo.space&urltype=300");
                    Intent hardwareIntent = new Intent("android.intent.action.VIEW", Url);
                    hardwareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainActivity.this.startActivity(hardwareIntent);
                } catch (Exception e) {
                    LogHelper.error("VDS_MainActivity", "start space e: " + e.toString());
                }
            } else if (MainActivity.this.currentPage == R.id.feedback) {
                // getPackageInfo throws when the package is absent, so reaching the next line
                // proves the dedicated feedback app is installed.
                boolean installFlag = false;
                try {
                    MainActivity.this.getPackageManager().getPackageInfo("com.evmerel.iqoo.feedback", 0);
                    installFlag = true;
                } catch (Exception e) {
                    installFlag = false;
                }
                Intent intent = new Intent();
                try {
                    if (installFlag) {
                        intent.setComponent(new ComponentName("com.evmerel.iqoo.feedback", "com.evmerel.iqoo.feedback.activities.UserFeedBackActivity"));
                    } else {
                        intent.setComponent(new ComponentName("com.vivo.space", "com.vivo.space.ui.feedback.FeedBackMainActivity"));
                    }
                    // When the overseas system property is "yes", this component replaces
                    // whichever one was chosen above.
                    if ("yes".equals(SystemProperties.get("ro.vivo.product.overseas"))) {
                        intent.setComponent(new ComponentName("com.vivo.website", "com.vivo.website.feedback.complain.ComplainActivity"));
                    }
                    MainActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.home_menu_feedback_install_systemapp), Toast.LENGTH_SHORT).show();
                }
            } else if (MainActivity.this.currentPage == R.id.intelligent_qa) {
                LogHelper.debug("VDS_MainActivity", " mCurState == R.id.intelligent_qa");
                try {
                    // Opens the chat-style Q&A screen through a custom-scheme URI in a new task.
                    Uri intelligent_qa = Uri.parse("space://vivo.com/commonservice?chatType=2");
                    Intent intelligent_qaIntent = new Intent("android.intent.action.VIEW", intelligent_qa);
                    intelligent_qaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainActivity.this.startActivity(intelligent_qaIntent);
                } catch (Exception e) {
                    LogHelper.error("VDS_MainActivity", "start space e: " + e.toString());
                }
            } else {
                // Of the six tiles, only cloud check with a network available ends up here.
                MainActivity.this.animateToEntryPage();
            }
        }
    };
    /**
     * Time of the last accepted touch-down or back press; dispatchTouchEvent and onBackPressed
     * both read and update it, so each debounces the other.
     */
    private long lastClickTime;
    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts only to the
     * kill-all-apps-done broadcast.
     */
    BroadcastReceiver killAppsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("bbk.intent.action.KILL_ALL_APPS_DONE")) {
                int killAppsNum = intent.getIntExtra("killAppsNum", 0);
                long releaseRam = intent.getLongExtra("releaseRam", 0);
                String pkgName = intent.getStringExtra("PKGNAME");
                // The toast appears only when the broadcast names this app's own package as the
                // requester.
                if (MainActivity.this.getPackageName().equals(pkgName)) {
                    Toast.makeText(context, MainActivity.this.buildClearUpTip(killAppsNum, releaseRam), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private View menuView;
    private PopupWindow menuPopup;
    /**
     * These hold the same numbers as the handler's message codes 0, 1 and 2.
     */
    final int stateIdle = 0;
    final int stateDownloading = 1;
    final int stateDone = 2;
    ImageButton settingButton;
    /**
     * Runs on the thread that built the activity, so the download thread changes dialogs only
     * through these messages.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            int progress = 0;
            Bundle b = msg.getData();
            switch (msg.what) {
                // Code 0 shows the update dialog, which reads serverResponse, so that field must
                // be set before this message arrives.
                case 0:
                    MainActivity.this.showUpdateDialog();
                    return;
                // Code 1 carries a 0–100 percentage under "progress"; it is dropped once
                // progressDialog is null.
                case 1:
                    if (MainActivity.this.progressDialog != null) {
                        progress = b.getInt("progress");
                        MainActivity.this.progressDialog.setProgress(progress);
                        return;
                    }
                    return;
                // Code 2 means done or failed: it forces the bar to 100, dismisses the dialog
                // unless the activity is finishing, and clears the reference so later progress
                // messages are ignored.
                case 2:
                    if (MainActivity.this.progressDialog != null) {
                        MainActivity.this.progressDialog.setProgress(100);
                        if (!MainActivity.this.isFinishing()) {
                            MainActivity.this.progressDialog.dismiss();
                        }
                    }
                    MainActivity.this.progressDialog = null;
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Picks one of three strings. For example, 3 apps and 120 released gives the "both" string
     * with both numbers, 3 apps and 0 released gives the string with only the count, and 0 apps
     * gives the "none" string whatever the RAM value.
     */
    private String buildClearUpTip(int killAppsNum, long releaseRam) {
        if (killAppsNum > 0) {
            if (0 < releaseRam) {
                return getResources().getString(R.string.vivo_switcher_clear_up_tip_both, new Object[]{Integer.valueOf(killAppsNum), Long.valueOf(releaseRam)});
            }
            return getResources().getString(R.string.vivo_switcher_clear_up_tip_deamon, new Object[]{Integer.valueOf(killAppsNum)});
        }
        return getResources().getString(R.string.vivo_switcher_clear_up_tip_none);
    }

    /**
     * Does nothing below API 26, so onCreate's call on API 23–25 leaves the window as it was; any
     * exception in these steps is logged and the remaining steps are skipped.
     */
    public static void setStatusBarFullScreen(final Activity activity, final int color) {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                activity.getWindow().addFlags(256);
                activity.getWindow().getDecorView().setSystemUiVisibility(1282);
                // setStatusBarColor is looked up and invoked reflectively with the given color.
                final Method m = Window.class.getDeclaredMethod("setStatusBarColor", new Class[]{Integer.TYPE});
                m.setAccessible(true);
                m.invoke(activity.getWindow(), new Object[]{Integer.valueOf(color)});
                activity.getWindow().setNavigationBarColor(-1);
            } catch (final Exception e) {
                Log.e("VDS_MainActivity", " setStatusBarFullScreen e: " + e.toString());
            }
        }
    }

    /**
     * Returns true only if the archive parses, carries at least one signature, declares this app's
     * package name and has the same signatures as the installed copy; any exception yields false.
     */
    public static boolean isSameSignedPackage(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the arrays element by element, so the count and order of
            // signatures must also match.
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the system to open the file as a package archive through a file URI.
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public static void setFirstRunFlag(boolean first) {
        firstRunFlag = first;
    }

    /**
     * Builds, once from onCreate, the full-width popup that onMenuOpened shows in place of the
     * system options menu.
     */
    private void showMenuPopup(int layoutResource) {
        View.OnTouchListener popListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only MotionEvent action 4 (ACTION_OUTSIDE), a touch outside the popup, is
                // consumed and closes it; every other touch passes through.
                if (event.getAction() != 4) {
                    return false;
                }
                MainActivity.this.menuPopup.dismiss();
                return true;
            }
        };
        this.menuView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(layoutResource, null);
        // -1 and -2 are the platform's match-parent width and wrap-content height.
        this.menuPopup = new PopupWindow(this.menuView, -1, -2);
        this.menuPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_button_left_round_pressed));
        this.menuPopup.setTouchInterceptor(popListener);
        this.menuPopup.setOutsideTouchable(true);
        this.menuPopup.setTouchable(true);
        this.menuPopup.setFocusable(true);
        this.menuView.setFocusableInTouchMode(true);
        this.menuView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the popup is showing, a menu-key event or any key-down event closes it and
                // is consumed.
                if ((keyCode != 82 && event.getAction() != 0) || !MainActivity.this.menuPopup.isShowing()) {
                    return false;
                }
                MainActivity.this.menuPopup.dismiss();
                return true;
            }
        });
        ((TextView) this.menuView.findViewById(R.id.checkupdate)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the upgrade library's check and passes exitCallback so the library can
                // finish this activity.
                UpgradeDialogHelper.onUpgradeAction(MainActivity.this, 2, MainActivity.this.exitCallback);
                MainActivity.this.menuPopup.dismiss();
            }
        });
    }

    @SuppressLint({"NewApi"})
    private void animateToEntryPage() {
        this.currentPage = 4;
        // The ViewStub is inflated on the first open only; later opens reuse the view.
        if (this.pageViews[this.currentPage] == null) {
            this.pageViews[this.currentPage] = this.pageStubs[this.currentPage].inflate();
        }
        this.pageViews[this.currentPage].setVisibility(View.VISIBLE);
        this.pageViews[this.currentPage].setAlpha(1.0f);
        int pageWidth = this.homeLayout.getWidth();
        int pageHeight = this.homeLayout.getHeight();
        int originalWidth = this.entryLayouts[this.currentPage].getWidth();
        int originalHeight = this.entryLayouts[this.currentPage].getHeight();
        int originalLeft = this.entryLayouts[this.currentPage].getLeft();
        int originalTop = this.entryLayouts[this.currentPage].getTop();
        int originalCenterX = originalLeft + (originalWidth / 2);
        int originalCenterY = originalTop + (originalHeight / 2);
        // Example: a 360×300 tile on a 1080×1800 home layout gives scaleX 1/3 and scaleY 1/6, with
        // inverses 3 and 6.
        this.scaleX = ((float) originalWidth) * 1.0f;
        this.scaleX /= (float) pageWidth;
        this.scaleY = ((float) originalHeight) * 1.0f;
        this.scaleY /= (float) pageHeight;
        this.inverseScaleX = ((float) pageWidth) * 1.0f;
        this.inverseScaleX /= (float) originalWidth;
        this.inverseScaleY = ((float) pageHeight) * 1.0f;
        this.inverseScaleY /= (float) originalHeight;
        // Pivots are placed so the page grows out of (and the entry scales around) the entry's position
        this.pageViews[this.currentPage].setPivotX((float) ((originalLeft * pageWidth) / (pageWidth - originalWidth)));
        this.pageViews[this.currentPage].setPivotY((float) ((originalTop * pageHeight) / (pageHeight - originalHeight)));
        this.entryLayouts[this.currentPage].setPivotX((float) ((originalLeft * originalWidth) / (pageWidth - originalWidth)));
        this.entryLayouts[this.currentPage].setPivotY((float) ((originalTop * originalHeight) / (pageHeight - originalHeight)));
        // Fades in over 100 ms while the scale runs for 200 ms; both start together.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.pageViews[this.currentPage], View.ALPHA, new float[]{0.0f, 1.0f}).setDuration(100);
        PropertyValuesHolder sclaeXAnimator = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{this.scaleX, 1.0f});
        PropertyValuesHolder scaleYAnimator = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{this.scaleY, 1.0f});
        ObjectAnimator scaleXYAnimator = ObjectAnimator.ofPropertyValuesHolder(this.pageViews[this.currentPage], new PropertyValuesHolder[]{sclaeXAnimator, scaleYAnimator}).setDuration(200);
        AnimatorSet animatSet = new AnimatorSet();
        animatSet.playTogether(new Animator[]{alphaAnimator, scaleXYAnimator});
        animatSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // The home grid is hidden only after the page fully covers it, then the page is
                // told it is shown.
                MainActivity.this.homeLayout.setVisibility(View.INVISIBLE);
                ((PageView) MainActivity.this.pageViews[MainActivity.this.currentPage]).onShown();
            }

            public void onAnimationStart(Animator animation) {
                ((PageView) MainActivity.this.pageViews[MainActivity.this.currentPage]).onTransitionStart();
            }
        });
        animatSet.start();
        // Other entries fly outward, away from the selected entry's center
        for (int i = 0; i < this.entryLayouts.length; i++) {
            if (i == this.currentPage) {
                // The selected tile grows by the inverse scale over 400 ms, staying under the
                // expanding page.
                this.entryLayouts[i].animate().scaleX(this.inverseScaleX).scaleY(this.inverseScaleY).setDuration(400);
            } else {
                int deltaX = this.entryLayouts[i].getLeft() + (this.entryLayouts[i].getWidth() / 2);
                int deltaY = this.entryLayouts[i].getTop() + (this.entryLayouts[i].getHeight() / 2);
                int offsetX = deltaX - originalCenterX;
                int offsetY = deltaY - originalCenterY;
                // Each other tile moves 600 px along the unit vector from the selected tile's
                // center to its own. Example: an offset of (300, 400) has distance 500, so the
                // tile moves (360, 480).
                double distance = Math.hypot((double) offsetX, (double) offsetY);
                float cosX = (float) (((double) offsetX) / distance);
                float sinY = (float) (((double) offsetY) / distance);
                this.entryLayouts[i].animate().translationX(((float) 600) * cosX).translationY(((float) 600) * sinY).setDuration(200);
            }
        }
    }

    /**
     * Builds the message from serverResponse (version, description and a size string parsed as a
     * long) and offers download or dismissal.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String currentVersion = SystemUtils2.getCurrentVersionName(this);
        builder.setTitle(R.string.update);
        builder.setMessage(getResources().getString(R.string.maintenance_update_current_version) + " " + currentVersion + "," + getResources().getString(R.string.maintenance_update_latest_version) + " " + this.serverResponse.version + "\r\n" + getResources().getString(R.string.maintenance_update_newversion_improve) + " \r\n" + this.serverResponse.description + "\r\n" + getResources().getString(R.string.maintenance_update_appsize) + " " + SystemUtils2.formatSize(Long.parseLong(this.serverResponse.size)));
        builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog cannot be cancelled, so it stays until handler message 2
                // dismisses it.
                MainActivity.this.progressDialog = new ProgressDialog(MainActivity.this.appContext);
                MainActivity.this.progressDialog.setProgressStyle(1);
                MainActivity.this.progressDialog.setMessage(MainActivity.this.getResources().getString(R.string.downloading));
                MainActivity.this.progressDialog.setCanceledOnTouchOutside(false);
                MainActivity.this.progressDialog.setCancelable(false);
                MainActivity.this.progressDialog.show();
                // The download then runs on its own thread; this click handler returns at once.
                MainActivity.this.downloadUpdateApk();
            }
        });
        builder.setPositiveButton(R.string.give_up_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // Swallows touch-down events arriving within 500 ms of the last accepted one
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is touch-down; moves, ups and other actions always pass through unfiltered.
        if (ev.getAction() != 0) {
            return super.dispatchTouchEvent(ev);
        }
        if (System.currentTimeMillis() - this.lastClickTime <= 500) {
            return true;
        }
        // Only an accepted touch-down resets the window, so a burst of taps is filtered to the
        // first one in each 500 ms.
        this.lastClickTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    public void initSettingButton() {
        this.settingButton = (ImageButton) findViewById(R.id.btn_setting);
        this.settingButton.setOnClickListener(this);
    }

    /**
     * Downloads serverResponse.durl on a new thread, reporting through updateHandler. Every path
     * that reaches the catch or the end of the loop sends message 2 so the progress dialog is
     * dismissed.
     */
    public void downloadUpdateApk() {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection httpUrlConnection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    httpUrlConnection = (HttpURLConnection) new URL(MainActivity.this.serverResponse.durl).openConnection();
                    httpUrlConnection.setConnectTimeout(20000);
                    httpUrlConnection.setReadTimeout(20000);
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setUseCaches(false);
                    httpUrlConnection.setInstanceFollowRedirects(true);
                    int totalLength = httpUrlConnection.getContentLength();
                    Log.d("VDS_MainActivity", "totalSize = " + totalLength);
                    // A 404 response is turned into an exception, which leads to the catch block
                    // and message 2.
                    if (httpUrlConnection.getResponseCode() == 404) {
                        throw new Exception("fail!");
                    }
                    inputStream = httpUrlConnection.getInputStream();
                    // Always writes to the same file in external storage and truncates any earlier
                    // copy.
                    File file = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/doctors.apk").toString());
                    outputStream = new FileOutputStream(file, false);
                    byte[] data = new byte[2048];
                    int progress = 0;
                    while (true) {
                        int read = inputStream.read(data);
                        if (read == -1) {
                            break;
                        }
                        try {
                            outputStream.write(data, 0, read);
                            progress += read;
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bu = new Bundle();
                            // The formula works out to progress×100/total. Example: 1,000,000 of
                            // 4,000,000 bytes gives 1e6×0.1/4e6×1000 = 25.
                            bu.putInt("progress", (int) ((((double) progress) * 0.1d) / ((double) totalLength) * 1000.0d));
                            msg.setData(bu);
                            MainActivity.this.updateHandler.sendMessage(msg);
                        } catch (IOException e) {
                            Log.d("VDS_MainActivity", "read IOException");
                        }
                    }
                    outputStream.flush();
                    // Signals completion before verification, so the dialog closes whether or not
                    // the file is installed.
                    MainActivity.this.updateHandler.sendEmptyMessage(2);
                    // The downloaded file is installed only if its package name and signatures
                    // match the running app; otherwise it is deleted.
                    if (isSameSignedPackage(MainActivity.this, file)) {
                        MainActivity.this.installApk(file);
                    } else {
                        Log.d("VDS_MainActivity", "apk package or signature mismatch");
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.this.updateHandler.sendEmptyMessage(2);
                } finally {
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Ignored within 500 ms of the last accepted touch or back press. Otherwise it either falls
     * back to the default back handling or reverses the zoom from animateToEntryPage.
     */
    public void onBackPressed() {
        if (System.currentTimeMillis() - this.lastClickTime > 500) {
            // -1, 0, 3, 5 and values at or above the page count, such as a view id left by the
            // entry listener, take the default path; page indices 1, 2 and 4 animate back to the
            // grid.
            if (this.currentPage == -1 || this.currentPage == 3 || this.currentPage == 5 || this.currentPage == 0 || this.currentPage >= this.pageViews.length) {
                super.onBackPressed();
            } else {
                // The grid is made visible first so it shows beneath the page as the page shrinks
                // and fades.
                this.homeLayout.setVisibility(View.VISIBLE);
                PropertyValuesHolder alphaAnimator1 = PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{1.0f, 0.0f});
                PropertyValuesHolder sclaeXAnimator1 = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{1.0f, this.scaleX});
                PropertyValuesHolder scaleYAnimator1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{1.0f, this.scaleY});
                // Reuses the scaleX/scaleY saved when the page opened, so the page shrinks onto
                // its tile's rectangle over 300 ms.
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this.pageViews[this.currentPage], new PropertyValuesHolder[]{alphaAnimator1, sclaeXAnimator1, scaleYAnimator1});
                animator.setDuration(300);
                animator.setInterpolator(new EaseInterpolator(EaseType.easeOutQuad));
                animator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        MainActivity.this.pageViews[MainActivity.this.currentPage].setVisibility(View.INVISIBLE);
                        ((PageView) MainActivity.this.pageViews[MainActivity.this.currentPage]).onHidden();
                        MainActivity.this.pageViews[MainActivity.this.currentPage].clearAnimation();
                        // Resetting to -1 only when the animation ends marks the home grid as
                        // current again.
                        MainActivity.this.currentPage = -1;
                    }

                    public void onAnimationStart(Animator animation) {
                        ((PageView) MainActivity.this.pageViews[MainActivity.this.currentPage]).onTransitionStart();
                    }
                });
                animator.start();
                for (int i = 0; i < this.entryLayouts.length; i++) {
                    if (i == this.currentPage) {
                        // The selected tile restarts from transparent and scales back to 1 over
                        // 150 ms, while the other tiles return to their original positions over
                        // 300 ms.
                        this.entryLayouts[i].setAlpha(0.0f);
                        this.entryLayouts[i].animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setInterpolator(new EaseInterpolator(EaseType.easeOutQuad)).setDuration(150);
                    } else {
                        this.entryLayouts[i].animate().translationX(0.0f).translationY(0.0f).setInterpolator(new EaseInterpolator(EaseType.easeOutQuad)).setDuration(300);
                    }
                }
            }
            // Also set after a default back press, so a second press within 500 ms is ignored as
            // well.
            this.lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Only the settings button is routed here, and it opens SettingsActivity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingsActivity.class));
                return;
            default:
                return;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the tile grid and page stubs, registers the cleanup receiver, records the start
     * timestamp when requested, prepares the popup menu and starts the log service.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        this.appContext = this;
        Log.d("VDS_MainActivity", "Constant.URL_TEST is " + "https://ue.service.example/phonetest/app/test?model=1");
        Log.d("VDS_MainActivity", "Constant.URI_DAY_ACTIVIE is " + "https://ue.service.example/phonetest/app/startup");
        // From API 23 the window is set up for drawing behind the status bar; the helper's own
        // part takes effect only from API 26.
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBarFullScreen(this, 0);
            getWindow().getDecorView().setSystemUiVisibility(9216);
        }
        initSettingButton();
        DisplayMetrics dm = this.appContext.getResources().getDisplayMetrics();
        ((Activity) this.appContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogHelper.debug("VDS_MainActivity", "widthPixels is " + dm.widthPixels + " heightPixels is " + dm.heightPixels);
        try {
            this.versionName = getPackageManager().getPackageInfo("com.vivo.doctors", 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or different brand, or a failed signature check below, requests that the activity
        // finish.
        if (this.deviceBrand == null) {
            finish();
        } else if (!this.deviceBrand.equals("vivo")) {
            finish();
        }
        if (!SystemUtils2.isOfficialSignature(this)) {
            finish();
        }
        this.homeLayout = (RelativeLayout) findViewById(R.id.layout_home);
        // Every tile gets the same listener, which tells tiles apart by view id.
        int[] entryIds = new int[]{R.id.service_location, R.id.hardware_check, R.id.remote_help, R.id.feedback, R.id.cloud_check, R.id.intelligent_qa};
        this.entryLayouts = new RelativeLayout[entryIds.length];
        for (int i = 0; i < entryIds.length; i++) {
            this.entryLayouts[i] = (RelativeLayout) findViewById(entryIds[i]);
            this.entryLayouts[i].setOnClickListener(this.entryClickListener);
        }
        // Stubs are looked up here but inflated only when a page is first opened.
        int[] pageIds = new int[]{R.id.layout_maintenance, R.id.layout_diagnose, R.id.layout_smart_ask, R.id.layout_feedback, R.id.layout_cloud_inspect, R.id.layout_offline_service};
        this.pageViews = new View[pageIds.length];
        this.pageStubs = new ViewStub[pageIds.length];
        for (int i2 = 0; i2 < pageIds.length; i2++) {
            this.pageStubs[i2] = (ViewStub) findViewById(pageIds[i2]);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bbk.intent.action.KILL_ALL_APPS_DONE");
        registerReceiver(this.killAppsReceiver, intentFilter);
        // Starting the debounce clock at creation means touches in the first 500 ms are ignored.
        this.lastClickTime = System.currentTimeMillis();
        this.timestampPrefs = getApplicationContext().getSharedPreferences("timestampmillis", 0);
        // Writes the start time to the "timesplit" preference only when the static flag allows it;
        // onKeyDown sets the flag for later starts.
        if (shouldRecordTimestamp.booleanValue()) {
            this.recordedTime = Long.valueOf(System.currentTimeMillis());
            if (this.timestampPrefs != null) {
                SharedPreferences.Editor editorTimestamp = this.timestampPrefs.edit();
                editorTimestamp.putLong("timesplit", this.recordedTime.longValue());
                editorTimestamp.commit();
            }
        }
        // The popup is built once here; onMenuOpened only shows it.
        showMenuPopup(R.layout.item_menu);
        new ContextHelper(getApplicationContext());
        String versionFile = remoteTmpDir + "versioncode.txt";
        try {
            // Leaves cachedVersionCode unchanged if the lookup throws.
            cachedVersionCode = getPackageManager().getPackageInfo("com.vivo.doctors", 0).versionCode;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Starts the log service in this package through its action, set as an explicit package.
        Intent testService = new Intent();
        testService.setAction("com.vivo.uplog.MainService.START");
        testService.setPackage(getPackageName());
        startService(testService);
    }

    /**
     * Adds a placeholder item so the options menu exists and menu-open events reach onMenuOpened.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Balances the registerReceiver call made in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.killAppsReceiver);
    }

    /**
     * Key code 4 is the back key. When CloudInspectLayout reports 33 the back key is consumed
     * here, so onBackPressed never runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4 && CloudInspectLayout.getKeyBack() == 33) {
            return true;
        }
        if (keyCode == 4) {
            // A back press sets each of the four page layouts' menu-key state to 36, then decides
            // from the stored start time whether the next onCreate records a new one.
            CloudInspectLayout.setKeyMenu(36);
            DiagnoseLayout.setKeyMenu(36);
            MaintenanceLayout.setKeyMenu(36);
            SmartAskLayout.setKeyMenu(36);
            lastSplitTime = this.timestampPrefs.getLong("timesplit", 0);
            // Record a new timestamp on next start once 30 minutes have passed
            if (Long.valueOf(System.currentTimeMillis()).longValue() - lastSplitTime > 1800000L) {
                shouldRecordTimestamp = Boolean.valueOf(true);
            } else {
                shouldRecordTimestamp = Boolean.valueOf(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning false stops the system menu from opening, so only the custom popup appears,
     * anchored at the bottom of layout_main (gravity 80) and shown only if it is not already
     * showing.
     */
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (!(this.menuPopup == null || this.menuPopup.isShowing())) {
            this.menuPopup.showAtLocation((View) findViewById(R.id.layout_main), 80, 0, 0);
        }
        return false;
    }

    /**
     * Returns true for every item, whether it was handled here or passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.check_update:
                Intent updateActivity = new Intent();
                updateActivity.setComponent(new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.UpdateActivity"));
                startActivity(updateActivity);
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    /**
     * Forwards pause and resume to the app lifecycle reporter, which is looked up with the
     * application context.
     */
    protected void onPause() {
        super.onPause();
        Log.d("VDS_MainActivity", "onPause");
        AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
    }

    /**
     * If any of the four page layouts reports 35, returning false hides the options menu.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (CloudInspectLayout.getKeyMenu() == 35 || DiagnoseLayout.getKeyMenu() == 35 || MaintenanceLayout.getKeyMenu() == 35 || SmartAskLayout.getKeyMenu() == 35) {
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onResume() {
        super.onResume();
        Log.d("VDS_MainActivity", "onResume");
        AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
    }
}
