/*
 * Shows a saved check report, read from the app-private file report.xml, as an expandable list
 * whose groups all start expanded. onCreate sets up the toolbar and the list and attaches a
 * ReportAdapter. It then calls loadReport, which parses the XML into GroupData objects and keeps
 * only groups whose titles match one of seven string resources. Each kept group puts a GroupItem
 * into groups and its item list into childrenByGroup at the same index, and the adapter reads both
 * lists by position. A timetext element, when present, fills the time view.
 */
package com.vivo.doctors.cloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.util.StatusBarUtils;
import com.vivo.doctors.util.SystemUtils2;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ReportOldActivity extends AppCompatActivity {

    public static final String[] reportKeys = {"ip", "url",
            "img_connect_check", "apk_connect_check", "apk_download_check"};
    Toolbar toolbar;
    TextView toolbarTitle;
    final String logTag="ReportActivity";
    private ReportAdapter adapter;
    private Context activityContext;
    Resources resources;
    private ExpandableListView expandableView;
    private Handler handler;
    List<ChildItem> pendingItems;
    /**
     * Both this field and packageManager are taken from the SystemServices singleton when the
     * activity object is constructed, before onCreate runs.
     */
    public Context appContext = SystemServices.getInstance().getContext();
    //分组下个项目的数据数组
    List<ChildItem> deviceInfoItems;
    List<ChildItem> systemStabItems;
    List<ChildItem> networkCheckItems;
    List<ChildItem> mobileHeatItems;
    List<ChildItem> powerUsageItems;
    List<ChildItem> noSimcardItems;
    List<ChildItem> cloudInspectItems;

    //数据和模型
    private List<GroupItem> groups;
    private List<List<ChildItem>> childrenByGroup;
    /**
     * These properties are read once, at construction, so later changes to them are not seen while
     * the activity lives.
     */
    public String androidVersion = SystemProperties.get("ro.build.version.release");
    public PackageManager packageManager=SystemServices.getInstance().getPackageManager();
    final int sdkVersion = Build.VERSION.SDK_INT;
    String platform = SystemProperties.get("ro.vivo.product.platform");
    String osVersion = SystemProperties.get("ro.vivo.os.version");
    public boolean isSupported = false;
    private final int MSG_REFRESH = 1;
    final int pollIntervalSeconds = 60;

    /**
     * Filled by loadReport from a timetext element; it stays null when the file has none, and
     * onCreate then leaves the time view as laid out.
     */
    String timeText = null;


    public ReportOldActivity() {
        deviceInfoItems = new ArrayList<ChildItem>();
        // Created with no Looper argument, so it is bound to the looper of the thread that
        // constructs the activity. A MSG_REFRESH message only redraws the list from the current
        // groups and childrenByGroup. It must not arrive before onCreate has set adapter, because
        // adapter is null until then.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };

        pendingItems = new ArrayList<ChildItem>();

        systemStabItems = new ArrayList<ChildItem>();
        networkCheckItems = new ArrayList<ChildItem>();
        mobileHeatItems = new ArrayList<ChildItem>();
        powerUsageItems = new ArrayList<ChildItem>();
        noSimcardItems = new ArrayList<ChildItem>();
        cloudInspectItems = new ArrayList<ChildItem>();

        // groups and childrenByGroup are parallel lists: index i of one belongs to index i of the
        // other, and loadReport keeps their lengths equal.
        groups = new ArrayList<GroupItem>();
        childrenByGroup = new ArrayList<List<ChildItem>>();
    }


    /**
     * Keeps no copy of the data: every call reads the activity's groups and childrenByGroup,
     * looking up children by group index.
     */
    private class ReportAdapter extends BaseExpandableListAdapter {

        private Context context;
        private LayoutInflater inflater;

        public ReportAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childrenByGroup.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        /**
         * 设置对应的child位置显示的内容
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled row already carries its ChildViewHolder as its tag, so findViewById runs
            // only when a row is first inflated.
            ChildViewHolder childViewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.report_item, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.titleView = (TextView) convertView.findViewById(R.id.healty_list_title);
                childViewHolder.contentView = (TextView) convertView.findViewById(R.id.healty_list_content);
                childViewHolder.stateView = (TextView) convertView.findViewById(R.id.healty_list_state);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            childViewHolder.titleView.setText(childrenByGroup.get(groupPosition).get(childPosition).title);
            childViewHolder.contentView.setText(childrenByGroup.get(groupPosition).get(childPosition).content);
            // loadReport fills only title and state of each item, so content stays null for parsed
            // items.
            childViewHolder.stateView.setText(childrenByGroup.get(groupPosition).get(childPosition).state);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childrenByGroup.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * 设置对应分组位置内容
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.report_group, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.health_report_group_title);
                groupViewHolder.countView = (TextView) convertView.findViewById(R.id.health_report_group_count);
                groupViewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.health_report_group_icon);

                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.titleView.setText(groups.get(groupPosition).title);
            // Shows the child count in brackets: a group with 3 items gives "(3", then the
            // R.string.item text, then ")". resources must already have been set by onCreate.
            groupViewHolder.countView.setText("(" + String.valueOf(childrenByGroup.get(groupPosition).size()) + resources.getString(R.string.item) + ")");
            groupViewHolder.iconView.setImageDrawable(groups.get(groupPosition).icon);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // The positional ids from getChildId and getGroupId do not follow an item when the
            // lists change.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are for display only, so no child can be selected.
            return false;
        }

    }


    /**
     * 分组GroupView的界面类
     */
    private class GroupViewHolder {
        TextView titleView;
        TextView countView;
        ImageView iconView;
    }

    /**
     * 组分中Child界面
     */
    private class ChildViewHolder {
        TextView titleView;
        TextView contentView;
        TextView stateView;
    }

    /**
     * 对应分组项实体
     */
    private class ChildItem {
        String title;
        String content;
        /**
         * This is the default when no state is given; loadReport always replaces it with the
         * childitem's text.
         */
        String state = "      ";
    }

    /**
     * Group分组列表实体
     */
    private class GroupItem {
        String title;
        Drawable icon;

    }

    /**
     * Holds one parsed groupitem. loadReport reads items directly, which works because GroupData
     * is an inner class of the activity.
     */
    public class GroupData {
        private String title;
        private List<ChildItem> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setItems(List<ChildItem> items) {
            this.items = items;
        }
    }

    /**
     * Reads report.xml from the app's private files with a pull parser. Each groupitem start tag
     * begins a new GroupData and item list, and its end tag files the group; each childitem inside
     * adds one ChildItem. Any exception is printed and ends loading, for example a missing file or
     * a childitem before any groupitem, where itemList is still null. groups then gets nothing
     * from this call, because the filing loop runs only after parsing completes.
     */
    private void loadReport() {
        XmlPullParser parser = null;
        try {
            FileInputStream in = openFileInput("report.xml");
            parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            List<GroupData> parsedGroups = null;
            ReportOldActivity.GroupData groupData = null;
            ReportOldActivity.ChildItem childItem = null;
            List<ReportOldActivity.ChildItem> itemList = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // parsedGroups is only created here, which works because START_DOCUMENT is the
                        // first event of a fresh parser.
                        parsedGroups = new ArrayList<GroupData>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("groupitem".equals(parser.getName())) {
                            groupData = new GroupData();
                            // getAttributeValue(0) takes the first attribute whatever its name, so
                            // the title must be the first attribute of groupitem.
                            groupData.setTitle(parser.getAttributeValue(0));
                            itemList = new ArrayList<ChildItem>();
                        } else if ("childitem".equals(parser.getName())) {
                            childItem = new ChildItem();
                            // The title is the first attribute. nextText then reads the element's
                            // text as the state and leaves the parser on the childitem's end tag,
                            // which the END_TAG case ignores.
                            childItem.title = parser.getAttributeValue(0);
                            childItem.state = parser.nextText();
                            itemList.add(childItem);
                        } else if ("timetext".equals(parser.getName())) {
                            // When the file has several timetext elements, the last one wins.
                            timeText = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("groupitem".equals(parser.getName())) {
                            // An end tag with no matching start leaves groupData null, and the
                            // call fails here, which aborts loading.
                            groupData.setItems(itemList);
                            parsedGroups.add(groupData);
                            groupData = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

            // Keeps only groups whose title matches a known resource string, and appends their
            // items to childrenByGroup at the same index as the GroupItem. Example: parsed titles
            // equal to the device_info string, an unknown string and the power_usage string give
            // two entries in groups, with childrenByGroup holding deviceInfoItems then
            // powerUsageItems.
            for (int i = 0; i < parsedGroups.size(); i++) {
                GroupItem groupItem = new GroupItem();
                groupItem.title = parsedGroups.get(i).getTitle();
                groups.add(groupItem);
                if (getResources().getString(R.string.device_info).equals(groupItem.title)) {
                    deviceInfoItems = parsedGroups.get(i).items;
                    childrenByGroup.add(deviceInfoItems);
                } else if (getResources().getString(R.string.system_stab).equals(groupItem.title)) {
                    systemStabItems = parsedGroups.get(i).items;
                    childrenByGroup.add(systemStabItems);
                } else if (getResources().getString(R.string.network_check).equals(groupItem.title)) {
                    networkCheckItems = parsedGroups.get(i).items;
                    childrenByGroup.add(networkCheckItems);
                } else if (getResources().getString(R.string.mobile_heat).equals(groupItem.title)) {
                    mobileHeatItems = parsedGroups.get(i).items;
                    childrenByGroup.add(mobileHeatItems);
                } else if (getResources().getString(R.string.power_usage).equals(groupItem.title)) {
                    powerUsageItems = parsedGroups.get(i).items;
                    childrenByGroup.add(powerUsageItems);
                } else if (groupItem.title != null && groupItem.title.contains(getResources().getString(R.string.no_simcard_data_control))) {
                    noSimcardItems = parsedGroups.get(i).items;
                    childrenByGroup.add(noSimcardItems);
                } else if (getResources().getString(R.string.cloud_inspect_device_check).equals(groupItem.title)) {
                    cloudInspectItems = parsedGroups.get(i).items;
                    childrenByGroup.add(cloudInspectItems);
                } else {
                    // An unmatched title is removed right after being added, so childrenByGroup
                    // gets nothing and both lists keep the same length.
                    groups.remove(groupItem);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Installs the layout's toolbar as the action bar with an empty built-in title, so only the
     * separate toolbar_title view shows text. The up arrow it enables is handled in
     * onOptionsItemSelected.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_report_toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("历史检测报告");
    }

    /**
     * Order matters here. resources is set before the adapter can draw group rows, and
     * setContentView precedes every findViewById. loadReport must fill groups before the expand
     * loop asks the adapter for its group count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        resources = activityContext.getResources();
        isSupported = SystemUtils2.isSdCardSupported(activityContext);
        this.setContentView(R.layout.report_activity);
        initToolbar();
        StatusBarUtils.applyStatusBarStyle(this);

        expandableView = (ExpandableListView) findViewById(R.id.health_expandable_view);
        adapter = new ReportAdapter(activityContext);
        expandableView.setAdapter(adapter);
        loadReport();

        TextView timetv = (TextView) findViewById(R.id.time);
        if (timeText != null) {
            timetv.setText(timeText);
        }

        // Expands every loaded group so all items show at once; with no groups loaded, the loop
        // does nothing.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            expandableView.expandGroup(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity; the event is still passed to the superclass and
            // its result returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
