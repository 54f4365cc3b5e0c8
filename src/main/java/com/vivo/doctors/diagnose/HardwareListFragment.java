/*
 * Builds the hardware self-diagnosis list: onCreateView loads icon and title resources into
 * DiagnoseItem rows, drops rows with repeated titles, binds them through DiagnoseItemAdapter and
 * starts a test activity when a row is tapped. The tap handler picks the activity purely by list
 * position. The order of titleIds, the rows added by loadItems and the switch cases must therefore
 * stay aligned.
 */
package com.vivo.doctors.diagnose;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.doctors.R;
import com.vivo.uplog.AppFeature;

import java.util.ArrayList;
import java.util.List;

public class HardwareListFragment extends Fragment {

    private ListView listView;
    private String packageName;

    private List<DiagnoseItem> items = new ArrayList<>();
    /**
     * Indexed in parallel with titleIds; only the first five entries are read because loadItems
     * stops at five.
     */
    private int[] iconIds = {R.drawable.touchscreen,
            R.drawable.screen, R.drawable.battery,
            R.drawable.key, R.drawable.stability,
            R.drawable.touchscreen};
    private int[] titleIds = {
            R.string.self_diagnose_hardware_touchscreen,
            R.string.self_diagnose_hardware_screen,
            R.string.self_diagnose_hardware_battery,
            R.string.self_diagnose_hardware_presskey,
            R.string.self_diagnose_hardware_cpuramgpustab,
    };

    /**
     * Row i gets icon i and title i. Items is only appended to and never cleared, so a repeated
     * onCreateView adds the same titles again, and removeDuplicates then strips the extra copies.
     */
    private void loadItems() {
        for (int i = 0; i < 5; i++) {
            DiagnoseItem item = new DiagnoseItem();
            item.icon = getResources().getDrawable(iconIds[i]);
            item.title = getResources().getString(titleIds[i]);
            // The CPU/RAM/GPU entry is only listed below version 7
            if (i != 4 || !AppFeature.fromVersionSeven(AppFeature.versionString)) {
                items.add(item);
            }
        }
        packageName = getActivity().getPackageName();
    }

    /**
     * Keeps the first row of each title and removes later ones. j runs from the end down to i+1,
     * so a removal only shifts rows that were already checked. Example: titles [A, B, A] give i=0,
     * j=2 removed, leaving [A, B].
     */
    private static void removeDuplicates(List<DiagnoseItem> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size() - 1; i++) {
            for (int j = items.size() - 1; j > i; j--) {
                if (items.get(i).title.equals(items.get(j).title)) {
                    items.remove(j);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hardware_fragment, container,
                false);

        listView = (ListView) view.findViewById(R.id.hardware_fragment_exlist);

        loadItems();

        removeDuplicates(items);

        DiagnoseItemAdapter adapter = new DiagnoseItemAdapter(getActivity(), 0, items);
        listView.setAdapter(adapter);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent();
                ComponentName component = null;
                // Position 4 opens the CPU test; when the version check left that row out, the
                // list has only four rows and only positions 0 to 3 can be tapped.
                switch (position) {
                    case 0:
                        component = new ComponentName("com.vivo.doctors",
                                "com.vivo.doctors.diagnose.TouchScreenActivity");
                        break;
                    case 1:
                        component = new ComponentName("com.vivo.doctors",
                                "com.vivo.doctors.diagnose.ScreenActivity");
                        break;
                    case 2:
                        component = new ComponentName("com.vivo.doctors",
                                "com.vivo.doctors.diagnose.BatteryActivity");
                        break;
                    case 3:
                        component = new ComponentName("com.vivo.doctors",
                                "com.vivo.doctors.diagnose.KeyboardActivity");
                        break;
                    case 4:
                        component = new ComponentName("com.vivo.doctors", "com.vivo.doctors.diagnose.CpuActivity");
                        break;
                }
                intent.setComponent(component);
                startActivity(intent);
            }
        });
        return view;
    }
}
