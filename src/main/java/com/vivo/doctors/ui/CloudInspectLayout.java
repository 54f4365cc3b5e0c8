/*
 * Runs a cloud device inspection on a custom LinearLayout and shows the result as a two-group
 * expandable list. When asked to optimize, it checks the network and starts a background worker
 * that runs DoctorReport checks and fetches a server Response. The worker never touches views: it
 * posts numbered messages to messageHandler, which updates the status log, the RotationAnimation
 * progress ring, the buttons and the list. Message 3 calls parseResult, which turns the Response
 * into groupItems and childItems, the parallel lists the adapter reads by position, and records
 * absent fields in missingItems. Tapping a row looks up its InspectType in jumpTargets and starts
 * the mapped activity or service. onFinishInflate must run first, because it binds the views,
 * builds the adapter and fills jumpTargets.
 */
package com.vivo.doctors.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.doctors.MainActivity;
import com.vivo.doctors.R;
import com.vivo.doctors.cloud.RotationAnimation;
import com.vivo.doctors.detect.DoctorReport;
import com.vivo.doctors.detect.MainApplication;
import com.vivo.doctors.detect.ScanProgress;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.util.DeviceInfo;
import com.vivo.doctors.util.LogHelper;
import com.vivo.doctors.util.NetworkUtils;
import com.vivo.result.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host triggers an inspection through doOptimizeWorks2. Every view field stays null until
 * onFinishInflate binds it, so no method that touches views may run before inflation finishes.
 */
public class CloudInspectLayout extends LinearLayout implements RotationAnimation.ClickListener, PageView {
    private static final String logTag = LogHelper.getTag(CloudInspectLayout.class);

    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Static state that other classes read through getKeyBack, getKeyMenu and getInspectFlag.
     * doOptimizeWorks2 and the worker write the key codes. The worker sets inspectFlag to 0 when
     * it starts and to 1 only when its run ends without an exception.
     */
    public static int keyBackCode = 0;
    public static int keyMenuCode = 0;
    public static int inspectFlag = 0;
    /**
     * Filled from the display metrics in onFinishInflate; animateSwitch uses screenWidth as the
     * pivot for the empty text.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenDensity = 0;
    static int unusedCounter = 0;
    public RotationAnimation rotationAnimation;
    private PackageManager packageManager;
    private ExpandableListView expandableList;
    private BaseExpandableListAdapter listAdapter;
    private TextView emptyText;
    private TextView cleanButton;
    private TextView reportButton;
    private ImageButton backButton;
    private String statusText;
    private int maxScreenWidth = 480;
    private int titleWidth = 28;
    /**
     * animateSwitch sets this false after the list grows in and true after the empty text grows
     * back, so the empty-text animation plays only when a list animation came before it.
     */
    private boolean showingList = true;
    /**
     * groupItems and childItems are parallel: childItems.get(g) holds the rows under
     * groupItems.get(g). onFinishInflate sets childItems to null, so every reader checks for null
     * until parseResult creates the list.
     */
    private List<GroupItem> groupItems = new ArrayList<GroupItem>();
    private List<List<ChildItem>> childItems = new ArrayList<List<ChildItem>>();
    private final long timeoutMillis = 1000 * 60;
    /**
     * Maps each clickable InspectType to the component its row opens. initJumpTargets fills it
     * once, and a type with no entry opens nothing.
     */
    private final HashMap<InspectType, JumpTarget> jumpTargets = new HashMap<CloudInspectLayout.InspectType, CloudInspectLayout.JumpTarget>();

    /**
     * The worker thread writes this before it posts message 3, so parseResult on the handler
     * thread reads the fresh value. Null means no response arrived and leads to the error state.
     */
    private Response response = null;

    /**
     * The worker sets both fields and passes them to DoctorReport.saveReport; reportTitle is set
     * only when a response arrived.
     */
    private String reportContent = null;
    private String reportTitle = null;

    /**
     * report.xml in the app's files directory. Whether it exists decides if the clean button
     * starts enabled and what a tap on it does.
     */
    File reportFile = null;

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * builds the layout, which is the inflating thread. The worker hands it to DoctorReport and
     * posts codes to it, and every view change in an inspection happens in handleMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No network: grey out and disable both buttons, then empty the lists and fill the
                // ring through updateStatus(1).
                case 1:
                    CloudInspectLayout.this.cleanButton.setTextColor(Color.rgb(188, 188, 188));
                    CloudInspectLayout.this.reportButton.setTextColor(Color.rgb(188, 188, 188));
                    CloudInspectLayout.this.cleanButton.setClickable(false);
                    CloudInspectLayout.this.reportButton.setClickable(false);
                    CloudInspectLayout.this.updateStatus(1);
                    break;
                // Inspection starting: disable both buttons and make the list visible again if
                // showEmptyState had hidden it.
                case 2:
                    CloudInspectLayout.this.cleanButton.setTextColor(Color.rgb(188, 188, 188));
                    CloudInspectLayout.this.reportButton.setTextColor(Color.rgb(188, 188, 188));
                    CloudInspectLayout.this.cleanButton.setClickable(false);
                    CloudInspectLayout.this.reportButton.setClickable(false);
                    if (CloudInspectLayout.this.expandableList.getVisibility() == View.GONE) {
                        CloudInspectLayout.this.expandableList.setVisibility(View.VISIBLE);
                    }
                    break;
                // Results ready. When the response is null, parseResult has already shown the
                // server error and queued message 5, so nothing else happens here.
                case 3:
                    CloudInspectLayout.this.parseResult();
                    if (CloudInspectLayout.this.response != null) {
                        CloudInspectLayout.this.statusText = CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_complete) + "\n";
                        CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);

                        CloudInspectLayout.this.cleanButton.setTextColor(Color.BLUE);
                        CloudInspectLayout.this.reportButton.setTextColor(Color.BLUE);

                        CloudInspectLayout.this.cleanButton.setClickable(true);
                        CloudInspectLayout.this.reportButton.setClickable(true);
                        // updateStatus(3) clears statusText, but the completion text is already on
                        // emptyText, so it stays visible.
                        CloudInspectLayout.this.updateStatus(3);

                        // The adapter is notified before any group is expanded so expandGroup sees
                        // the rebuilt groups; the loop opens both groups that parseResult added.
                        CloudInspectLayout.this.listAdapter.notifyDataSetChanged();
                        int groupCount = CloudInspectLayout.this.listAdapter.getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            CloudInspectLayout.this.expandableList.expandGroup(i);
                        }
                        CloudInspectLayout.this.expandableList.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    // Cases 4 and 20 to 27 each append one line to statusText, so emptyText builds
                    // a running log of the checks. Most of them also set the progress ring to a
                    // fixed value.
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_waitserver) + "\n";
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(5)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(5);
                    break;
                case 5:
                    CloudInspectLayout.this.updateStatus(5);
                    break;
                // Posted by the clean button when report.xml does not exist.
                case 6:
                    CloudInspectLayout.this.showReportDialog();
                    break;
                case 20:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_software) + "...\n";
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(95)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(95);
                    break;
                case 21:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_storage) + "...\n";
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(90)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(90);
                    break;
                case 22:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_secure) + "...\n";
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(60)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(60);
                    break;
                case 23:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_powerusage) + "...\n";
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(85)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(85);
                    break;
                case 24:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_hardware) + "...\n";
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(55)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(55);
                    break;
                case 25:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_network) + "...\n";
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_warmsuggest) + "\n";
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(40)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(40);
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    break;
                // Replaces the whole log instead of appending. doOptimizeWorks2 posts this before
                // message 1, and updateStatus(1) clears only statusText, not emptyText, so this
                // text stays on screen.
                case 26:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_connectnetwork);
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    break;
                case 27:
                    CloudInspectLayout.this.statusText = CloudInspectLayout.this.statusText + CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_devicescheck) + "...\n";
                    CloudInspectLayout.this.emptyText.setText(CloudInspectLayout.this.statusText);
                    Log.d(CloudInspectLayout.logTag, "mRotationAnimation.mprogress.setProgress(90)");
                    CloudInspectLayout.this.rotationAnimation.progressView.setProgress(80);
                    break;
                case 37:
                    // Steps the progress down by one until the end value is reached
                    ScanProgress pi = (ScanProgress) msg.obj;
                    // Example: progressStart 50 and progressEnd 45 show 50, 49, 48, 47 and 46, one
                    // step every estimatedMillis. At 45 the test fails, and the chain stops
                    // without posting again. The same ScanProgress object is re-posted, so its
                    // progressStart changes in place.
                    if (pi.progressStart > pi.progressEnd) {
                        CloudInspectLayout.this.rotationAnimation.progressView.setProgress(pi.progressStart);
                        pi.progressStart--;
                        sendMessageDelayed(obtainMessage(37, pi), pi.estimatedMillis);
                    }
                    break;
                // Removes any queued countdown step, so a running case-37 chain stops at the value
                // it last showed.
                case 38:
                    removeMessages(37);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Types whose response field was null or empty in the last parseResult, plus B40 when the SIM
     * check passed. The list is stored on the application before ReportActivity opens.
     */
    List<InspectType> missingItems = new ArrayList<InspectType>();
    /**
     * The constructor's context. onFinishInflate and the row click cast it to Activity, so an
     * Activity must inflate this layout.
     */
    public Context context = null;

    /**
     * Row kinds. The value picks the jumpTargets entry a click uses; NONE is the default and has
     * no entry.
     */
    public enum InspectType {
        NONE,
        RAM,
        DATA,
        SOFT_NUM,
        THIRD_SECURE,
        PERM,
        RUNNING_PROCESS,
        AUTO_BOOT,
        OS_VERSION,
        ROOT,
        TIMER,
        CARRIER,
        CARRIER2,
        HEALTH_REPORT,
        SELF_SERVICE,
        B40
    }

    /**
     * Header data for one group: the title and icon that getGroupView shows.
     */
    class GroupItem {
        Drawable icon;
        String title;

        GroupItem() {
        }
    }

    /**
     * One row under a group. The icon defaults to the arrow drawable, loaded from the outer
     * layout's resources each time an item is built. parseResult sets the icon to null for rows
     * that only inform.
     */
    class ChildItem {
        String text;
        Drawable icon = CloudInspectLayout.this.getResources().getDrawable(R.drawable.arrow_img);
        InspectType type = InspectType.NONE;

        ChildItem() {
        }
    }

    /**
     * Caches a group row's views and is stored as the row view's tag, so reused rows skip
     * findViewById.
     */
    class GroupViewHolder {
        TextView count;
        ImageView icon;
        TextView title;

        GroupViewHolder() {
        }
    }

    /**
     * The same caching for child rows, used by getChildView.
     */
    class ChildViewHolder {
        ImageView icon;
        TextView title;

        ChildViewHolder() {
        }
    }

    /**
     * Opens the component mapped to a tapped row's type, passing extra data for the security and
     * report screens.
     */
    private class ChildClickListener implements ExpandableListView.OnChildClickListener {
        private ChildClickListener() {
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The lookup by position relies on childItems matching what the adapter shows.
            // parseResult rebuilds it only from the handler, on the same thread that delivers
            // clicks.
            InspectType type = CloudInspectLayout.this.childItems.get(groupPosition).get(childPosition).type;
            // The loop scans every entry instead of calling get; map keys are unique, so at most
            // one entry matches.
            for (Map.Entry<InspectType, JumpTarget> argType : CloudInspectLayout.this.jumpTargets.entrySet()) {
                if (type == argType.getKey()) {
                    JumpTarget jt = (JumpTarget) argType.getValue();
                    ComponentName componentName = new ComponentName(jt.packageName, jt.className);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    // The intent is explicit and starts its target in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // SecureActivity gets two parallel lists built from
                    // response.software.thirdSecurePkgs: entry i of pkgs pairs with entry i of
                    // rations.
                    if ("com.vivo.doctors.cloud.SecureActivity".equals(jt.className)) {
                        ArrayList<Response.ThirdApp> thirdSecureApps = CloudInspectLayout.this.response.software.thirdSecurePkgs;
                        ArrayList<String> pkgs = new ArrayList<String>();
                        ArrayList<String> ration = new ArrayList<String>();
                        for (Response.ThirdApp thirdApp : thirdSecureApps) {
                            pkgs.add(thirdApp.pkg);
                            ration.add(thirdApp.ration);
                        }
                        intent.putStringArrayListExtra("pkgs", pkgs);
                        intent.putStringArrayListExtra("rations", ration);
                    } else if ("com.vivo.doctors.cloud.ReportActivity".equals(jt.className)) {
                        ((MainApplication)((Activity)context).getApplication()).setInspectItems(missingItems);
                    }
                    // The external security package is force-stopped before every launch from this
                    // list.
                    CloudInspectLayout.this.forceStopSecureApp();
                    try {
                        // KillAppsService is a service, so it is started with startService and
                        // given this app's package name and INCLUDEWHITE false. Every other target
                        // is started as an activity.
                        if (!"com.vivo.doctors.securedaemonservice.KillAppsService".equals(jt.className)) {
                            CloudInspectLayout.this.context.startActivity(intent);
                        } else {
                            intent.putExtra("PKGNAME", CloudInspectLayout.this.context.getPackageName());
                            intent.putExtra("INCLUDEWHITE", false);
                            CloudInspectLayout.this.context.startService(intent);
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, context.getResources().getString(R.string.cloud_inspect_apkinstallornot), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // For these three types the loop ends here. The result is false either way, so
                    // the list still performs its default click handling.
                    if (type == InspectType.SOFT_NUM || type == InspectType.THIRD_SECURE || type == InspectType.HEALTH_REPORT) {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Package and class of the component a row opens. The one-argument constructor fills in the
     * hard-coded default package.
     */
    private class JumpTarget {
        public String className;
        public String packageName;

        public JumpTarget(String cls) {
            this.packageName = "com.iqoo.secure";
            this.className = cls;
        }

        public JumpTarget(String pkg, String cls) {
            this.packageName = pkg;
            this.className = cls;
        }
    }

    /**
     * Serves groupItems and childItems from the outer layout by position, so notifyDataSetChanged
     * must be called after either list changes.
     */
    class InspectListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;

        public InspectListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public Object getChild(int groupPosition, int childPosition) {
            return CloudInspectLayout.this.childItems.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are positions, which shift whenever the lists are rebuilt, so hasStableIds reports
         * false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.expandlist_item, null);
                holder = new ChildViewHolder();
                // The title's maximum width comes from the screen width in pixels and is set only
                // when a row is first inflated; reused rows keep that width.
                int sw = CloudInspectLayout.this.getResources().getDisplayMetrics().widthPixels;
                TextView item_title = (TextView) convertView.findViewById(R.id.expandItem_title);
                CloudInspectLayout.this.setTextMaxWidth(item_title, sw, CloudInspectLayout.this.titleWidth);
                holder = new ChildViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.expandItem_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.expandItem_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            holder.title.setText(CloudInspectLayout.this.childItems.get(groupPosition).get(childPosition).text);
            Drawable temp = CloudInspectLayout.this.childItems.get(groupPosition).get(childPosition).icon;
            // The null branch clears the image, so a reused row that showed an arrow does not keep
            // it for an informational row.
            if (temp != null) {
                holder.icon.setImageDrawable(temp);
            } else {
                holder.icon.setImageDrawable(null);
            }
            return convertView;
        }

        /**
         * childItems is null from onFinishInflate until the first parseResult, while the two
         * groups already exist, so each group reports zero rows during that time.
         */
        public int getChildrenCount(int groupPosition) {
            if (CloudInspectLayout.this.childItems == null) {
                return 0;
            }
            return CloudInspectLayout.this.childItems.get(groupPosition).size();
        }

        public Object getGroup(int groupPosition) {
            return CloudInspectLayout.this.groupItems.get(groupPosition);
        }

        public int getGroupCount() {
            return CloudInspectLayout.this.groupItems.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.expandlist_group, null);
                holder = new GroupViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.expandGroup_title);
                holder.count = (TextView) convertView.findViewById(R.id.expandGroup_count);
                holder.icon = (ImageView) convertView.findViewById(R.id.expandGroup_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.title.setText(((GroupItem) CloudInspectLayout.this.groupItems.get(groupPosition)).title);
            // Groups at positions 2 and 3 get an empty count text.
            if (groupPosition == 2 || groupPosition == 3) {
                holder.count.setText("");
            } else if (CloudInspectLayout.this.childItems != null) {
            }
            holder.icon.setImageDrawable(((GroupItem) CloudInspectLayout.this.groupItems.get(groupPosition)).icon);
            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        /**
         * Every row is selectable, so each tap reaches ChildClickListener.
         */
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }

    /**
     * Constructor used by layout inflation. It only stores the context; the child views are bound
     * later in onFinishInflate.
     */
    public CloudInspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Moves the screen between states: 1 idle reset, 2 running, 3 finished and 5 error. The
     * handler and startInspect call it, so it runs on the UI thread.
     */
    private void updateStatus(int status) {
        switch (status) {
            // Idle: empty both lists and refresh the adapter so no stale rows stay visible, then
            // fill the ring to 100.
            case 1:
                this.statusText = "";
                this.groupItems.clear();
                if (this.childItems != null) {
                    this.childItems.clear();
                }
                this.listAdapter.notifyDataSetChanged();
                this.rotationAnimation.progressView.setProgress(100);
                break;
            // Running: the ring starts full at 100 and later messages set lower values. It stays
            // unclickable until state 3 or 5 makes it clickable again.
            case 2:
                this.statusText = "";

                animateSwitch(this.emptyText.getId());

                this.groupItems.clear();
                if (this.childItems != null) {
                    this.childItems.clear();
                }

                this.listAdapter.notifyDataSetChanged();
                this.rotationAnimation.progressView.setBottomText(this.context.getResources().getString(R.string.cloud_inspect_running));
                this.rotationAnimation.progressView.setProgress(100);
                this.rotationAnimation.showRunning();
                this.rotationAnimation.setClickable(false);
                this.rotationAnimation.startRotation();
                break;
            // Finished: stop and reset the ring, make it clickable and end at progress 0. The
            // bottom text is set twice, and the once-again label from the second call is the one
            // that stays.
            case 3:
                this.statusText = "";
                this.rotationAnimation.stopRotation();
                this.rotationAnimation.resetState();
                this.rotationAnimation.setClickable(true);
                this.rotationAnimation.progressView.setBottomText(this.context.getResources().getString(R.string.cloud_inspect_report_complete));
                this.rotationAnimation.progressView.setProgress(0);
                this.rotationAnimation.progressView.setBottomText(this.context.getResources().getString(R.string.cloud_inspect_once_again));
                break;
            // Error: the same reset as state 3, but the ring ends at 100 with the error label.
            case 5:
                this.rotationAnimation.stopRotation();
                this.rotationAnimation.resetState();
                this.rotationAnimation.setClickable(true);
                this.rotationAnimation.progressView.setBottomText(this.context.getResources().getString(R.string.cloud_inspect_error));
                this.rotationAnimation.finishWithProgress(100);
                break;
            default:
                break;
        }
    }

    /**
     * Limits a title to a share of the screen width, and the share grows with the width. Example:
     * 720 px falls in the band up to 800, so the limit is (int)(720 × 0.92) = 662 px; 1440 px is
     * past 1280 and gets (int)(1440 × 0.93) = 1339 px.
     */
    private void setTextMaxWidth(TextView itemTitle, int width, int titleWidth) {
        if (width <= 240) {
            itemTitle.setMaxWidth((int) (((double) width) * 0.88d));
        } else if (width <= 480) {
            itemTitle.setMaxWidth((int) (((double) width) * 0.89d));
        } else if (width <= 640) {
            itemTitle.setMaxWidth((int) (((double) width) * 0.9d));
        } else if (width <= 800) {
            itemTitle.setMaxWidth((int) (((double) width) * 0.92d));
        } else if (width <= 1080) {
            itemTitle.setMaxWidth((int) (((double) width) * 0.92d));
        } else if (width <= 1280) {
            itemTitle.setMaxWidth((int) (((double) width) * 0.92d));
        } else {
            itemTitle.setMaxWidth((int) (((double) width) * 0.93d));
        }
    }

    private boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * True for null and for the empty string, because "".endsWith(str) holds only when str is
     * empty. A string of spaces counts as present.
     */
    private boolean isEmptyString(String str) {
        return str == null || "".endsWith(str);
    }

    /**
     * Cross-fades the empty text and the list by scaling them on the X axis together for 300 ms.
     * The argument is the id of the view being switched to.
     */
    private void animateSwitch(int targetId) {
        if (targetId == this.emptyText.getId()) {
            if (!this.showingList) {
                ObjectAnimator emptyOut = ObjectAnimator.ofFloat(this.emptyText, View.SCALE_X, new float[]{0.0f, 1.0f});
                // The empty text scales around the right screen edge and the list around its left
                // edge, so one shrinks toward the right while the other grows from the left.
                this.emptyText.setPivotX((float) screenWidth);
                ObjectAnimator listIn = ObjectAnimator.ofFloat(this.expandableList, View.SCALE_X, new float[]{1.0f, 0.0f});
                this.expandableList.setPivotX(0.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(emptyOut, listIn);
                animatorSet.setDuration(300);
                animatorSet.start();
                this.showingList = true;
            }
        }
        // This direction does not check showingList, so it plays on every call.
        if (targetId == this.expandableList.getId()) {
            ObjectAnimator emptyOut = ObjectAnimator.ofFloat(this.emptyText, View.SCALE_X, new float[]{1.0f, 0.0f});
            this.emptyText.setPivotX((float) screenWidth);
            ObjectAnimator listIn = ObjectAnimator.ofFloat(this.expandableList, View.SCALE_X, new float[]{0.0f, 1.0f});
            this.expandableList.setPivotX(0.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(emptyOut, listIn);
            animatorSet.setDuration(300);
            animatorSet.start();
            this.showingList = false;
        }
    }

    /**
     * Fills jumpTargets. The DATA target depends on the installed version of the default security
     * package.
     */
    private void initJumpTargets() {
        this.packageManager = this.context.getPackageManager();
        try {
            // versionName is compared as a string, character by character, so "1.6" picks the
            // deep-clean screen and "1.5" itself picks the space-clean screen.
            if (this.packageManager.getPackageInfo("com.iqoo.secure", 0).versionName.compareTo("1.5") > 0) {
                this.jumpTargets.put(InspectType.DATA, new JumpTarget("com.iqoo.secure.ui.phoneoptimize.DeepCleanActivity"));
            } else {
                this.jumpTargets.put(InspectType.DATA, new JumpTarget("com.iqoo.secure.ui.phoneoptimize.SpaceCleanManager"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.jumpTargets.put(InspectType.RAM, new JumpTarget("com.vivo.doctors", "com.vivo.doctors.securedaemonservice.KillAppsService"));
        this.jumpTargets.put(InspectType.RUNNING_PROCESS, new JumpTarget("com.vivo.doctors", "com.vivo.doctors.securedaemonservice.KillAppsService"));
        this.jumpTargets.put(InspectType.SOFT_NUM, new JumpTarget("com.vivo.doctors", "com.vivo.doctors.cloud.SoftwareTabActivityNew"));
        this.jumpTargets.put(InspectType.THIRD_SECURE, new JumpTarget("com.vivo.doctors", "com.vivo.doctors.cloud.SecureActivity"));
        this.jumpTargets.put(InspectType.PERM, new JumpTarget("com.iqoo.secure.safeguard.PurviewTabActivity"));
        this.jumpTargets.put(InspectType.AUTO_BOOT, new JumpTarget("com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"));
        this.jumpTargets.put(InspectType.OS_VERSION, new JumpTarget("com.evmerel.updater", "com.evmerel.updater.ui.UpdateActivity"));
        this.jumpTargets.put(InspectType.HEALTH_REPORT, new JumpTarget("com.vivo.doctors", "com.vivo.doctors.cloud.ReportActivity"));
        this.jumpTargets.put(InspectType.SELF_SERVICE, new JumpTarget("com.vivo.doctors", "com.vivo.doctosrs.cloud.SelfServiceActivity"));
        this.jumpTargets.put(InspectType.B40, new JumpTarget("com.android.BBKTools", "com.android.BBKTools.Service.BBKCityList"));
    }

    public static int getInspectFlag() {
        return inspectFlag;
    }

    public static int getKeyBack() {
        return keyBackCode;
    }

    public static int getKeyMenu() {
        return keyMenuCode;
    }

    /**
     * The most recent worker. startWorkerThread overwrites it on each run, and getThread exposes
     * it to other classes.
     */
    private static Thread workerThread;

    public static Thread getThread() {
        return workerThread;
    }

    /**
     * Appends the two headers and does not replace them, so callers start from an empty
     * groupItems. Position 0 is the optimization group and position 1 the suggestion group,
     * matching the two child lists parseResult adds. It also force-stops the security package.
     */
    private void initGroups() {
        GroupItem group1 = new GroupItem();
        group1.title = this.context.getResources().getString(R.string.cloud_inspect_optimization_item);
        group1.icon = getResources().getDrawable(R.drawable.suggestion);
        this.groupItems.add(group1);
        GroupItem group2 = new GroupItem();
        group2.title = this.context.getResources().getString(R.string.cloud_inspect_suggest_item);
        group2.icon = getResources().getDrawable(R.drawable.risk);
        this.groupItems.add(group2);
        forceStopSecureApp();
    }

    /**
     * Checks the network again and does nothing without it. Otherwise it enters the running state
     * before the worker starts, so the screen is ready when the first messages arrive.
     */
    private void startInspect() {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            updateStatus(2);
            MainActivity.setFirstRunFlag(true);
            startWorkerThread();
        }
    }

    /**
     * The worker runs the checks, fetches the response, then builds and saves the text report. Any
     * exception ends the run quietly with inspectFlag left at 0.
     */
    private void startWorkerThread() {
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloudInspectLayout.inspectFlag = 0;
                    // The handler is passed to runChecks so DoctorReport can post messages to it
                    // while the checks run.
                    DoctorReport.getInstance().runChecks(CloudInspectLayout.this.messageHandler);
                    DoctorReport.getInstance().startDetect();
                    // Message 4 is posted after startDetect returns and before the response is
                    // read.
                    CloudInspectLayout.this.messageHandler.sendEmptyMessage(4);
                    CloudInspectLayout.this.response = DoctorReport.getInstance().getResponse();
                    Log.d(CloudInspectLayout.logTag, "mResponse is " + String.valueOf(CloudInspectLayout.this.response));
                    // The response is assigned before message 3 is posted, so parseResult sees it.
                    // Building and saving the report come afterwards, while the results are
                    // already on screen.
                    CloudInspectLayout.this.messageHandler.sendEmptyMessage(3);
                    CloudInspectLayout.keyBackCode = 34;
                    // If getReportText fails, reportContent keeps its previous value, and the
                    // report is still saved with that value.
                    try {
                        CloudInspectLayout.this.reportContent = DoctorReport.getInstance().getReportText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (CloudInspectLayout.this.response != null) {
                        CloudInspectLayout.this.reportTitle = CloudInspectLayout.this.context.getResources().getString(R.string.cloud_inspect_txtreport);
                        DoctorReport.getInstance().saveReport(CloudInspectLayout.this.reportTitle, CloudInspectLayout.this.reportContent);
                    }
                    // Reached only when nothing above threw.
                    CloudInspectLayout.inspectFlag = 1;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
        workerThread.start();
    }

    /**
     * Rebuilds both lists from the response. It runs on the handler thread through message 3, and
     * the caller notifies the adapter afterwards.
     */
    private void parseResult() {
        Log.d(logTag, "go to parseResult");
        this.groupItems.clear();
        if (this.childItems != null) {
            this.childItems.clear();
        } else {
            this.childItems = new ArrayList<List<ChildItem>>();
        }
        // No response: clear the list, show the server error and post 5 to enter the error state.
        if (this.response == null) {
            this.listAdapter.notifyDataSetChanged();
            this.emptyText.setText(this.context.getResources().getString(R.string.cloud_inspect_servererror) + "...");
            this.messageHandler.sendEmptyMessage(5);
        } else {
            // The response id is stored in the static DeviceInfo.cachedString.
            DeviceInfo.cachedString = this.response.id;
            Log.d(logTag, "id = " + DeviceInfo.cachedString);
            ChildItem item;
            // missingItems is reset on every parse, so it describes only this response.
            this.missingItems.clear();
            // itemList1 holds actionable rows for group 0 and itemList2 informational rows for
            // group 1. itemList3 holds only the health-report row, which is appended last so it
            // sits at the bottom of group 1.
            List<ChildItem> itemList1 = new ArrayList<ChildItem>();
            List<ChildItem> itemList2 = new ArrayList<ChildItem>();
            List<ChildItem> itemList3 = new ArrayList<ChildItem>();
            // Each field becomes a row when it is not empty and is otherwise added to
            // missingItems. A null section adds to neither list, so its types are missing without
            // being recorded.
            if (!isNull(this.response.storage)) {
                if (!isEmptyString(this.response.storage.ram)) {
                    item = new ChildItem();
                    item.text = this.response.storage.ram;
                    item.type = InspectType.RAM;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.RAM);
                }
                if (!isEmptyString(this.response.storage.rom)) {
                    item = new ChildItem();
                    item.text = this.response.storage.rom;
                    item.type = InspectType.DATA;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.DATA);
                }
            }
            if (!isNull(this.response.software)) {
                if (!isEmptyString(this.response.software.number)) {
                    item = new ChildItem();
                    item.text = this.response.software.number;
                    item.type = InspectType.SOFT_NUM;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.SOFT_NUM);
                }
                if (!isEmptyString(this.response.software.thirdSecure)) {
                    item = new ChildItem();
                    item.text = this.response.software.thirdSecure;
                    item.type = InspectType.THIRD_SECURE;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.THIRD_SECURE);
                }
            }
            if (!isNull(this.response.secure)) {
                if (!isEmptyString(this.response.secure.perm)) {
                    item = new ChildItem();
                    item.text = this.response.secure.perm;
                    item.type = InspectType.PERM;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.PERM);
                }
            }
            if (!isNull(this.response.system)) {
                if (!isEmptyString(this.response.system.autoBoot)) {
                    item = new ChildItem();
                    item.text = this.response.system.autoBoot;
                    item.type = InspectType.AUTO_BOOT;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.AUTO_BOOT);
                }
                if (!isEmptyString(this.response.system.runningProcess)) {
                    item = new ChildItem();
                    item.text = this.response.system.runningProcess;
                    item.type = InspectType.RUNNING_PROCESS;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.RUNNING_PROCESS);
                }
                if (!isEmptyString(this.response.system.osVersion)) {
                    item = new ChildItem();
                    item.text = this.response.system.osVersion;
                    item.type = InspectType.OS_VERSION;
                    itemList1.add(item);
                } else {
                    this.missingItems.add(InspectType.OS_VERSION);
                }
                // The root row has no icon and no jump target, so it only informs.
                if (!isEmptyString(this.response.system.root)) {
                    item = new ChildItem();
                    item.text = this.response.system.root;
                    item.type = InspectType.ROOT;
                    item.icon = null;
                    itemList2.add(item);
                } else {
                    this.missingItems.add(InspectType.ROOT);
                }
                // The power section is read only when the system section exists. The timer row
                // keeps type NONE, so it matches no jump target.
                if (!isNull(this.response.power)) {
                    if (!isEmptyString(this.response.power.timer)) {
                        item = new ChildItem();
                        item.text = this.response.power.timer;
                        item.icon = null;
                        itemList2.add(item);
                    } else {
                        this.missingItems.add(InspectType.TIMER);
                    }
                }
            }
            // The health-report row is added for every non-null response.
            item = new ChildItem();
            item.text = this.context.getResources().getString(R.string.cloud_inspect_checkall);
            item.type = InspectType.HEALTH_REPORT;
            itemList3.add(item);

            // A passed SIM check adds no row and only records B40; a failed check adds a warning
            // row to group 1.
            if (DoctorReport.getInstance().getSimInspector().passed) {
                this.missingItems.add(InspectType.B40);
            } else {
                item = new ChildItem();
                item.text = this.context.getResources().getString(R.string.cloud_inspect_b40error);
                item.type = InspectType.B40;
                itemList2.add(item);
            }
            // The headers are rebuilt here, after the clear above, so the two headers line up with
            // the two child lists added next.
            initGroups();
            itemList2.addAll(itemList3);
            this.childItems.add(itemList1);
            this.childItems.add(itemList2);
        }
    }

    /**
     * Scans the running processes and force-stops the package of the first one named after the
     * security package. If that process is not running, nothing is stopped.
     */
    private void forceStopSecureApp() {
        ActivityManager am = (ActivityManager) this.context.getSystemService("activity");
        for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {
            if ("com.iqoo.secure".equals(app.processName)) {
                am.forceStopPackage(app.processName);
                break;
            }
        }
    }

    /**
     * Shows an informational dialog with a single confirm button that only dismisses it.
     */
    private void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.cloud_inspect_report_dialog);
        builder.setMessage(getResources().getString(R.string.cloud_inspect_report_content));
        builder.setPositiveButton(R.string.cloud_inspect_report_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void setKeyBack(int flag) {
        keyBackCode = flag;
    }

    public static void setKeyMenu(int flag) {
        keyMenuCode = flag;
    }

    /**
     * Interface hooks with no work for this page.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onReset() {
    }

    /**
     * Starts an inspection. keyBackCode is set to 33 and keyMenuCode to 35 first; without network,
     * keyBackCode is set to 34, the value the worker also sets once results are posted.
     */
    @Override
    public void doOptimizeWorks2() {
        Log.d(logTag, "doOptimizeWorks()");
        setKeyBack(33);
        setKeyMenu(35);
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // Message 2 is only queued, so updateStatus(2) inside startInspect runs first; message
            // 2 then greys the buttons and shows the list.
            this.messageHandler.sendEmptyMessage(2);
            startInspect();
            return;
        }
        this.messageHandler.sendEmptyMessage(26);
        this.messageHandler.sendEmptyMessage(1);
        setKeyBack(34);
    }

    /**
     * Clears and shows the empty text and removes the list from layout; message 2 makes the list
     * visible again.
     */
    @Override
    public void showEmptyState() {
        this.emptyText.setText("");
        this.emptyText.setVisibility(View.VISIBLE);
        this.expandableList.setVisibility(View.GONE);
    }

    /**
     * Binds the child views, wires the listeners and records the screen size. It must complete
     * before any inspection, because every other method uses the fields set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        reportFile = new File(this.context.getFilesDir(), "report.xml");
        this.rotationAnimation = (RotationAnimation) findViewById(R.id.rotate_anim);
        this.rotationAnimation.setClickListener(this);
        this.expandableList = (ExpandableListView) findViewById(R.id.cloud_inspect_list);
        this.listAdapter = new InspectListAdapter(this.context);
        this.emptyText = (TextView) findViewById(R.id.cloud_inspect_empty);
        this.cleanButton = (TextView) findViewById(R.id.cloud_inspect_clean);
        this.reportButton = (TextView) findViewById(R.id.cloud_inspect_report);
        this.backButton = (ImageButton) findViewById(R.id.imb_back);
        this.cleanButton.setTextColor(Color.rgb(188, 188, 188));
        this.reportButton.setTextColor(Color.rgb(188, 188, 188));
        // initGroups adds the two headers and childItems is then set to null, so the list first
        // shows two groups with no rows.
        initGroups();
        this.childItems = null;
        this.expandableList.setAdapter(this.listAdapter);
        this.expandableList.setOnChildClickListener(new ChildClickListener());
        this.cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a saved report the tap only shows the dialog; with one, the tap opens
                // the screen for the previous report.
                if (!reportFile.exists()) {
                    messageHandler.sendEmptyMessage(6);
                    return;
                }
                ComponentName componentName = new ComponentName(context, "com.vivo.doctors.cloud.ReportOldActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                context.startActivity(intent);
            }
        });
        this.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log(CloudInspectLayout.logTag, "mReportbtn onClick!");
                ComponentName componentName = new ComponentName(context, "com.vivo.doctors.cloud.ReportActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                context.startActivity(intent);
            }
        });
        // Returns to MainActivity with CLEAR_TOP and CLEAR_TASK. A failure is only logged.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent1 = new Intent();
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ComponentName cn = new ComponentName(CloudInspectLayout.this.context, "com.vivo.doctors.MainActivity");
                    intent1.setComponent(cn);
                    CloudInspectLayout.this.context.startActivity(intent1);
                } catch (Exception e) {
                    LogHelper.logError(CloudInspectLayout.logTag, "sendKeyDownUpSync e: " + e.toString());
                }
            }
        });
        // The context is cast to Activity to read the display metrics, which fill the static
        // screen fields.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.densityDpi;
        // SystemServices.init and initJumpTargets run once here, before any inspection can start.
        SystemServices.init(this.context);
        initJumpTargets();
        // The clean button is enabled and blue only when an earlier run saved a report. The report
        // button stays disabled until message 3.
        if (reportFile.exists()) {
            cleanButton.setClickable(true);
            cleanButton.setTextColor(Color.BLUE);
        } else {
            cleanButton.setClickable(false);
        }
        reportButton.setClickable(false);
    }
}
