/*
 * Lists large files found by SystemCleaner so the user can tick some and delete them. onCreate
 * sets up the title bar and views, then runs loadFiles on a background thread. loadFiles fills
 * scannedFiles and posts a message, and the handler copies that list into allFiles, the list the
 * adapter shows, on the UI thread. Tapping a row toggles AppInfo.selected and keeps selectedFiles
 * in step, and updateCleanButton shows the delete button with the summed size. The delete button
 * takes a copy of the selection, deletes those paths on a new thread, then calls loadFiles again
 * to rescan.
 */
package com.vivo.doctors.cloud;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.doctors.R;
import com.vivo.doctors.cloud.SecureAppModels.AppInfo;
import com.vivo.doctors.cloud.SecureAppModels.ByTimeComparator;
import com.vivo.doctors.cloud.SecureAppModels.ViewHolder;
import com.vivo.doctors.util.SystemCleaner;
import com.vivo.doctors.util.SystemUtils2;
import com.vivo.doctors.ui.titlebar.CommonTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BigFilesActivity extends Activity implements AdapterView.OnItemClickListener {
    private CommonTitle titleBar;
    private Context context;
    private ListView listView;
    private Button cleanButton;
    private TextView emptyView;
    /**
     * Backing list of the adapter; it is only refilled in the handler, so the ListView sees its
     * changes on the UI thread.
     */
    private List<AppInfo> allFiles = new ArrayList<AppInfo>();
    /**
     * Filled by loadFiles on a worker thread, then copied into allFiles by the handler.
     */
    private List<AppInfo> scannedFiles = new ArrayList<AppInfo>();
    /**
     * Items the user has ticked; their installTime values are summed for the button text and their
     * paths are deleted on clean.
     */
    private List<AppInfo> selectedFiles = new ArrayList<AppInfo>();
    private FileListAdapter adapter;
    /**
     * What codes for the handler: no large files found, or scannedFiles ready to show.
     */
    private final int messageEmpty = 0;
    private final int messageReady = 1;

    private void initViews() {
        context = this;
        listView = (ListView) findViewById(R.id.bigfiles_activity_listview);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) findViewById(R.id.bigfiles_activity_tv);
        // The adapter wraps allFiles itself, so rows change by clearing or refilling that list and
        // calling notifyDataSetChanged.
        adapter = new FileListAdapter(this, 0, allFiles);
        listView.setAdapter(adapter);
        cleanButton = (Button) findViewById(R.id.bigfiles_activity_delete);
        // Starts hidden and disabled until updateCleanButton sees a selection.
        cleanButton.setEnabled(false);
        cleanButton.setVisibility(View.INVISIBLE);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.cloud_inspect_is_cleaning), Toast.LENGTH_SHORT).show();
                // Copying the selection before clearing it lets the worker thread iterate its own
                // list while the UI selection is emptied and the button is hidden at once.
                final List<AppInfo> filesToDelete = new ArrayList<AppInfo>(selectedFiles);
                selectedFiles.clear();
                updateCleanButton();
                new Thread() {
                    @Override
                    public void run() {
                        for (AppInfo app : filesToDelete) {
                            // AppInfo.extra holds the path stored by loadFiles; after the loop,
                            // loadFiles rebuilds the list from a fresh scan rather than editing
                            // it.
                            new File(app.extra).delete();
                        }
                        loadFiles();
                    }
                }.start();
            }
        });
    }

    /**
     * Keeps the first item for each label and removes later ones with an equal label, working in
     * place; a null list is ignored. For labels [a,b,a,c,b], i=0 removes the a at index 2 to give
     * [a,b,c,b], then i=1 removes the last b, leaving [a,b,c].
     */
    public static void removeDuplicates(List<AppInfo> applications) {
        if (applications != null) {
            for(int i = 0; i < applications.size() - 1; i++) {
                // Walking j downward means a removal only shifts items already compared, so no
                // index is skipped.
                for(int j = applications.size() - 1; j > i; j--) {
                    if(applications.get(i).label.equals(applications.get(j).label)) {
                        applications.remove(j);
                    }
                }
            }
        }
    }

    /**
     * Turns the button about its X axis over 150 ms: showing swings it in from -90 to 0 degrees,
     * and hiding swings it out to 90 degrees, edge-on, without changing its visibility.
     */
    private void animateCleanButton(boolean show) {
        ObjectAnimator animator;
        if (show) {
            this.cleanButton.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(this.cleanButton, View.ROTATION_X, new float[] {-90.0F, 0.0F});
            animator.setDuration(150);
            animator.start();
        } else {
            animator = ObjectAnimator.ofFloat(this.cleanButton, View.ROTATION_X, new float[] {0.0F, 90.0F});
            animator.setDuration(150);
            animator.start();
        }
    }

    private void initTitleBar() {
        titleBar = (CommonTitle) findViewById(R.id.bigfiles_activity_title);
        titleBar.setLeftButtonBackground(R.drawable.ic_btn_back);
        titleBar.setTitleText(R.string.cloud_inspect_clean_bigfile);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setLeftButtonVisible(true);
    }

    /**
     * In the shown code it is only called from worker threads (onCreate and after deletion); it
     * touches no views and reports only through the handler.
     */
    private void loadFiles() {
        scannedFiles.clear();
        SystemCleaner cleaner = SystemCleaner.getInstance(context);
        cleaner.scanLargeFiles();
        List<SystemCleaner.LargeFile> list = cleaner.getLargeFiles();
        // An empty scan result switches the screen to its empty-text state.
        if (list.size() <= 0) {
            handler.sendEmptyMessage(messageEmpty);
        } else {
            for (SystemCleaner.LargeFile l : list) {
                AppInfo info = new AppInfo();
                info.label = l.fileName;
                // The file size is kept in installTime and the path in extra; the adapter and
                // updateCleanButton read those fields back the same way.
                info.installTime = l.fileSize;
                info.extra = l.filePath;
                scannedFiles.add(info);
            }

            // Sorting comes before removing duplicates, so among files sharing a name, the one
            // that sorts first under ByTimeComparator is the one kept.
            Collections.sort(scannedFiles, new ByTimeComparator());
            removeDuplicates(scannedFiles);

            handler.sendEmptyMessage(messageReady);
        }
    }

    /**
     * Called after every change to the selection. With two files of sizes 3000 and 5000 ticked,
     * the total is 8000, and the button reads the clean label followed by formatSize(8000) in
     * parentheses.
     */
    private void updateCleanButton() {
        if (selectedFiles.size() > 0) {
            cleanButton.setEnabled(true);
            animateCleanButton(true);
            cleanButton.setBackgroundColor(Color.CYAN);
            long totalSize = 0;
            for (AppInfo app : selectedFiles) {
                totalSize += app.installTime;
            }
            String cleanText = getResources().getString(R.string.cloud_inspect_cleanfile);
            cleanButton.setText(cleanText + "(" + SystemUtils2.formatSize(totalSize) + ")");
        } else {
            animateCleanButton(false);
            cleanButton.setEnabled(false);
            cleanButton.setBackgroundColor(Color.LTGRAY);
            cleanButton.setText(R.string.cloud_inspect_cleanfile);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bigfiles_activity);
        initTitleBar();
        initViews();

        // The scan runs off the UI thread; its results come back through the handler.
        new Thread() {
            @Override
            public void run() {
                loadFiles();
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes allFiles directly because the adapter was built on that same list.
        AppInfo item = allFiles.get(position);
        ImageView iconView = (ImageView) view.findViewById(R.id.checkbox_img);

        // The selected flag on the AppInfo drives the checkbox image; getView redraws from it when
        // rows are recycled.
        if (!item.selected) {
            item.selected = true;
            selectedFiles.add(item);
            iconView.setImageResource(R.drawable.multi_choice_on);
        } else if (item.selected) {
            item.selected = false;
            selectedFiles.remove(item);
            iconView.setImageResource(R.drawable.multi_choice_off);
        }

        updateCleanButton();
    }

    /**
     * Created as a field, so it binds to the thread that constructs the activity, the main thread,
     * and delivers loadFiles results where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            int id = msg.what;
            switch (id) {
                case messageReady:
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // Copying into the adapter's own list here keeps every change to it on the UI
                    // thread.
                    allFiles.clear();
                    allFiles.addAll(scannedFiles);
                    adapter.notifyDataSetChanged();
                    break;

                case messageEmpty:
                    // Clearing before notifying removes rows left from an earlier scan, for
                    // example after the last listed files were deleted.
                    allFiles.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    emptyView.setText(R.string.cloud_inspect_no_bigfile);
                    break;

                default:
                    break;
            }
        }
    };

    private class FileListAdapter extends ArrayAdapter<AppInfo> {
        private Context context;
        private LayoutInflater inflater;

        public FileListAdapter(Context context, int resource, List<AppInfo> objects) {
            super(context, resource, objects);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo appInfo = getItem(position);
            ViewHolder holder;
            // Child views are inflated and looked up only for a new row; a recycled row reuses the
            // ViewHolder kept as its tag. The file icon is set once here because every row shows
            // the same one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.inactive_packages_list, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.inactive_app_icon);
                Drawable ico = getResources().getDrawable(R.drawable.file);
                holder.iconView.setImageDrawable(ico);
                holder.nameView = (TextView) convertView.findViewById(R.id.inactive_app_name);
                holder.extraIconView = (ImageView) convertView.findViewById(R.id.checkbox_img);
                holder.extraTextView = (TextView) convertView.findViewById(R.id.inactive_last_usedtime);
                holder.sizeView = (TextView) convertView.findViewById(R.id.inactive_app_size);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if (appInfo != null) {
                if (appInfo.label != null) {
                    holder.nameView.setText(appInfo.label);
                    // The checkbox is redrawn on every bind, since a recycled row may still show
                    // the previous item's image.
                    if (allFiles.get(position).selected) {
                        holder.extraIconView.setImageResource(R.drawable.multi_choice_on);
                    } else {
                        holder.extraIconView.setImageResource(R.drawable.multi_choice_off);
                    }
                    holder.packageName = appInfo.extra;
                    holder.extraTextView.setText(appInfo.extra);
                    // installTime holds the file size stored by loadFiles.
                    holder.sizeView.setText(SystemUtils2.formatSize(appInfo.installTime));
                } else {
                    holder.nameView.setText("");
                }
            }

            return convertView;
        }
    }
}
