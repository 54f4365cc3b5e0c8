/*
 * Tests the storage cleaner singleton on Robolectric's external storage directory. The junk helper
 * writes files of zero bytes, so sizes are exact. scanAll uses the cache paths from the response
 * stored on the application, while scanJunkFiles walks a given folder. Both add to a running total
 * that cleanAll resets. The singleton is cleared before every test so no total or response carries
 * over.
 */
package com.vivo.doctors.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.vivo.doctors.detect.MainApplication;
import com.vivo.result.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SystemCleanerTest {
    private MainApplication app;
    private File root;

    @Before
    public void setUp() throws Exception {
        // Without the reset, getInstance would return the cleaner from an earlier test along with
        // its total.
        ReflectionHelpers.setStaticField(SystemCleaner.class, "instance", null);
        app = (MainApplication) RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
    }

    private File junk(String path, int size) throws IOException {
        File file = new File(root, path);
        // Parent folders are created first so nested paths such as junk/deep can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void scanAllDeletesTheServersCachePaths() throws Exception {
        File cached = junk("tencent/cache/a.dat", 300);
        File listed = junk("Android/data/com.vivo.doctors/cache/b.dat", 200);
        File kept = junk("DCIM/photo.jpg", 100);
        Response response = new Response();
        Response.CacheFile cacheFile = new Response.CacheFile();
        // Paths are relative to external storage; the second entry names nothing this test
        // creates, so it adds no bytes to the total.
        cacheFile.path = new String[]{"tencent/cache", "../outside"};
        response.cache.add(cacheFile);
        app.setResponse(response);

        SystemCleaner cleaner = SystemCleaner.getInstance(app);
        cleaner.scanAll();
        // 500 = 300 from the server-listed cache path + 200 from the app's own cache folder; the
        // 100-byte photo is neither counted nor deleted.
        assertEquals(500, cleaner.getTotalSize());
        assertFalse(cached.exists());
        assertFalse(listed.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void cleanAllDeletesTheJunkFilesFound() throws Exception {
        File log = junk("junk/app.log", 10);
        File tmp = junk("junk/deep/x.TMP", 20);
        File thumbs = junk("junk/.thumbnails", 30);
        File kept = junk("junk/notes.txt", 40);
        SystemCleaner cleaner = SystemCleaner.getInstance(app);
        cleaner.scanJunkFiles(new File(root, "junk"));
        // 60 = 10 for the .log file + 20 for the nested .TMP file (upper case still matches) + 30
        // for .thumbnails; the 40-byte notes.txt is not junk.
        assertEquals(60, cleaner.getTotalSize());

        cleaner.cleanAll();
        // cleanAll deletes the found files and sets the total back to zero.
        assertEquals(0, cleaner.getTotalSize());
        assertFalse(log.exists() || tmp.exists() || thumbs.exists());
        assertTrue(kept.exists());
    }
}
