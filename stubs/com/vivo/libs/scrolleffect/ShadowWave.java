// Stand-in for libvivo_store_wave, the native part of com.vivo.libs.scrolleffect.Wave, which
// nobody ships. Under the Robolectric host (registered in robolectric.properties) it takes
// the place of the library's load and of the two native calls that Wave's Java part makes. The
// maker's signature isn't known: this one is a CRC32, of the app's package and the text for
// waveStringNet, of the text for waveStringEnd.
package com.vivo.libs.scrolleffect;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs the empty __staticInitializer__ in place of Wave's whole static initializer,
 * not only its library load.
 */
@Implements(Wave.class)
public class ShadowWave {

    /** Loading the library: nothing to load here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long waveStringNet(Context ctx, String str) {
        return crc(ctx.getPackageName() + ":" + str);
    }

    @Implementation
    protected static String waveStringEnd(String clientPkg) {
        return Long.toHexString(crc(clientPkg));
    }

    private static long crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }
}
