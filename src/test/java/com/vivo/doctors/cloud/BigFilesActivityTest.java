/*
 * Tests BigFilesActivity against a temporary storage tree. It creates files of chosen sizes and
 * waits for the background scan to fill the list. It checks the rows' names, order and paths, then
 * selects one row and deletes it through the activity's button. SystemCleaner's static instance is
 * cleared first, so the scan reads the new storage directory.
 */
package com.vivo.doctors.cloud;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.util.SystemCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class BigFilesActivityTest {

    /**
     * Creates parent directories as needed and sets the length with RandomAccessFile, which
     * extends the file without writing any content.
     */
    private static File make(Path root, String path, long size) throws Exception {
        File file = root.resolve(path).toFile();
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private static String name(ListView list, int position) {
        // Reads the name view of a row that populateItems has already created; positions count
        // from the first child.
        return ((TextView) list.getChildAt(position).findViewById(R.id.inactive_app_name)).getText().toString();
    }

    @Test
    public void listsLargeFilesAndDeletesTheSelectedOnes() throws Exception {
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setStorageDirectory(storage);
        // SystemCleaner keeps a static instance; clearing it makes the next use build one that
        // sees the storage directory set above.
        ReflectionHelpers.setStaticField(SystemCleaner.class, "instance", null);
        long mib = 1024 * 1024;
        make(storage, "emulated/0/Movies/big.mp4", 30 * mib);
        File copy = make(storage, "emulated/0/Backup/big.mp4", 12 * mib);
        File archive = make(storage, "emulated/0/Download/archive.zip", 20 * mib);
        // The 1024-byte notes.txt is one of the four files, yet only two rows are expected below.
        make(storage, "emulated/0/notes.txt", 1024);

        BigFilesActivity activity = Robolectric.buildActivity(BigFilesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.bigfiles_activity_listview);
        waitFor("the big files", () -> list.getAdapter().getCount() != 0);
        // populateItems makes the ListView create child views for the adapter's rows, so
        // getChildAt can reach them.
        shadowOf(list).populateItems();
        // Two of the four files are listed, with big.mp4 ahead of archive.zip.
        assertEquals(2, list.getChildCount());
        assertEquals("big.mp4", name(list, 0));
        assertEquals("archive.zip", name(list, 1));
        // The row's last-used-time view holds the file's absolute path.
        assertEquals(archive.getAbsolutePath(),
                ((TextView) list.getChildAt(1).findViewById(R.id.inactive_last_usedtime)).getText().toString());

        // Clicking row 1 selects archive.zip, which shows the delete button labelled with the
        // selected size.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Button delete = (Button) activity.findViewById(R.id.bigfiles_activity_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // 20 * 1024 * 1024 bytes prints as 20.00MB, so the label divides by 1024*1024 and keeps
        // two decimals.
        assertEquals(activity.getString(R.string.cloud_inspect_cleanfile) + "(20.00MB)", delete.getText().toString());
        delete.performClick();
        // The deletion runs off the main thread, so the test waits until the file is gone and the
        // adapter is down to one row.
        waitFor("the deletion", () -> !archive.exists() && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();

        // The Backup copy was never selected and must still exist.
        assertTrue(copy.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("big.mp4", name(list, 0));
    }
}
