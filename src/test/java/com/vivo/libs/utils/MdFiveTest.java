/*
 * Checks that the MD5 helper returns the lowercase hex digest of a file's bytes, and null for a
 * file that does not exist.
 */
package com.vivo.libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MdFiveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hexMd5OfAFileOrNullWhenMissing() throws Exception {
        File file = folder.newFile("md5_file.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();

        // The expected digest is the 32 lowercase hex characters of the MD5 of the three bytes
        // "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MdFive.calculateMdFive(file));
        // A missing file gives null and no exception.
        assertNull(MdFive.calculateMdFive(new File(folder.getRoot(), "absent")));
    }
}
