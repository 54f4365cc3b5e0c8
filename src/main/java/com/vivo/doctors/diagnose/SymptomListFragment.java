/*
 * Shows symptoms as an expandable list of groups whose children come from flat resource arrays,
 * and opens a shared solution screen when a child is tapped. onCreateView first calls
 * loadSymptomData to fill the parallel child lists and per-group counts. It then calls
 * populateGroups to build group rows from the group titles, and only after that attaches
 * SymptomListAdapter, whose methods read those lists through getFlatPosition. Children of all
 * groups sit one after another in the flat arrays. Group g owns the childCounts.get(g) entries
 * that follow the children of the groups before it.
 */
package com.vivo.doctors.diagnose;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.ui.animatedexpandablelistview.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class SymptomListFragment extends Fragment {

    public AnimatedExpandableListView expandableListView;
    public int defaultGroup;
    public int defaultChild;

    private String[] groupTitles;
    private ArrayList<String> childTitles;
    private ArrayList<String> solutionTitles;
    private ArrayList<String> solutionContents;
    private ArrayList<Integer> childCounts, childIds;
    private final String packageName = "com.vivo.doctors";

    /**
     * Adapter bound to the list in onCreateView; null until then.
     */
    SymptomListAdapter access = null;
    private List<DiagnoseItem> groups = new ArrayList<>();

    /**
     * Reads exactly 15 titles, so the group titles array must hold at least 15 entries. Each call
     * clears groups before filling it.
     */
    private void populateGroups() {
        groups.clear();
        for (int j = 0; j < 15; j++) {
            DiagnoseItem group = new DiagnoseItem();
            group.title = groupTitles[j];
            groups.add(group);
        }
    }

    /**
     * All four child lists are indexed together by flat position, and the loop length comes from
     * the child titles. The solution title, solution content and id arrays therefore need at least
     * as many entries. The counts may sum to no more than that length, or getFlatPosition yields
     * indexes past the end of the lists.
     */
    private void loadSymptomData() {
        // New lists are created on each call, so calling again replaces the data rather than
        // appending to it.
        childTitles = new ArrayList<>();
        solutionTitles = new ArrayList<>();
        solutionContents = new ArrayList<>();
        childCounts = new ArrayList<>();
        childIds = new ArrayList<>();
        groupTitles = getResources().getStringArray(R.array.diagnosis_symptom_group_titles);
        String[] childTitleArray = getResources().getStringArray(R.array.diagnosis_symptom_child_titles);
        String[] solutionTitleArray = getResources().getStringArray(R.array.diagnosis_symptom_solution_titles);
        String[] solutionContentArray = getResources().getStringArray(R.array.diagnosis_symptom_solution_contents);
        int[] childIdArray = getResources().getIntArray(R.array.group_symptom_children_ids);
        for (int j = 0; j < childTitleArray.length; j++) {
            childTitles.add(childTitleArray[j]);
            solutionTitles.add(solutionTitleArray[j]);
            solutionContents.add(solutionContentArray[j]);
            childIds.add(childIdArray[j]);
        }
        int[] counts = getResources().getIntArray(R.array.group_symptom_children_num);
        for (int j = 0; j < counts.length; j++) {
            childCounts.add(counts[j]);
        }
    }

    // Index of a child within the flattened child lists
    public int getFlatPosition(int groupPosition, int childPosition) {
        // Adds up the child counts of every group before groupPosition. Example: counts [3, 2, 4]
        // with group 2, child 1 give 3 + 2 + 1 = 6.
        int sum = 0;
        for (int j = 0; j < groupPosition; j++) {
            sum += childCounts.get(j);
        }
        return sum + childPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diagnosis_fragment_new, container,
                false);

        expandableListView = (AnimatedExpandableListView) view.findViewById(R.id.diagnose_explist);

        defaultGroup = 8888;
        defaultChild = 8888;

        loadSymptomData();
        populateGroups();

        access = new SymptomListAdapter(getActivity());
        expandableListView.setAdapter(access);

        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPos, long id) {
                        // Returning true below stops the list's default expand handling, so the
                        // animated expand or collapse here is the only one that runs.
                        if (!expandableListView.isGroupExpanded(groupPos)) {
                            expandableListView.expandGroupWithAnimation(groupPos);
                        } else {
                            expandableListView.collapseGroupWithAnimation(groupPos);
                        }
                        return true;
                    }
                });

        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        Intent intent = new Intent();
                        // Every child opens the same activity; which solution it shows depends
                        // only on the title, content and id extras.
                        ComponentName component = new ComponentName(packageName, "com.vivo.doctors" + ".ui.CommonCrashActivity");
                        intent.putExtra("title", solutionTitles.get(getFlatPosition(groupPosition, childPosition)));
                        intent.putExtra("content", solutionContents.get(getFlatPosition(groupPosition, childPosition)));
                        // The id extra is a string padded to at least two digits: 7 becomes "07",
                        // while 12 stays "12".
                        int childId = childIds.get(getFlatPosition(groupPosition, childPosition));
                        if (childId < 10) {
                            intent.putExtra("id", "0" + childId);
                        } else {
                            intent.putExtra("id", "" + childId);
                        }
                        intent.setComponent(component);
                        startActivity(intent);
                        return true;
                    }
                });
        return view;
    }


    class GroupViewHolder {
        TextView title;
        ImageView indicator;
    }

    class ChildViewHolder {
        TextView title;
    }

    /**
     * Serves groups from the groups list and children from the flat child title list, using the
     * animated list's real-children methods for the child count and child views.
     */
    class SymptomListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private LayoutInflater inflater;
        private Context context;

        public SymptomListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildTitle(groupPosition, childPosition);
        }

        public String getChildTitle(int groupPosition, int childPosition) {
            return childTitles.get(getFlatPosition(groupPosition, childPosition));
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // A group's child count comes from the resource counts, not from how many titles
            // populateGroups created.
            return childCounts.get(groupPosition);
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // The title is looked up through getFlatPosition before any view is reused, so
            // recycling never changes which text is shown.
            String childTitle = (String) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.animatedexpandlist_item, null);
                holder = new ChildViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.animatedexpandItem_title);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            holder.title.setText(childTitle);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        /**
         * Equals 15 once populateGroups has run, since groups is cleared and refilled each time.
         */
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        @SuppressLint("InlinedApi")
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            GroupViewHolder holder;
            DiagnoseItem group = (DiagnoseItem) getGroup(groupPosition);

            // Reuses the holder tagged on convertView when one is offered, otherwise inflates the
            // group layout and tags a new holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.animatedexpandlist_group, null);
                holder = new GroupViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.animatedexpandGroup_title);
                holder.indicator = (ImageView) convertView.findViewById(R.id.animatedexpandGroup_indicator);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.title.setText(group.title);
            // The indicator sits at 0 degrees when collapsed and 90 when expanded. Both branches
            // set it, so a recycled row never keeps another group's angle.
            if (isExpanded) {
                holder.indicator.setRotation(90);
            } else {
                holder.indicator.setRotation(0);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
