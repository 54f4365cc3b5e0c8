/*
 * Checks SecurityCodec on an Application where its security SDK was never initialised: a URL
 * passes through encodeUrl2 unchanged, and decodeString throws SecurityErrorException with a code
 * that depends on the input.
 */
package com.vivo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityCodecTest {

    private static int errorOf(SecurityCodec codec, String input) {
        try {
            codec.decodeString(input);
            fail("decodeString(" + input + ") returned");
        } catch (SecurityErrorException e) {
            return e.getErrorCode();
        }
        // Unreachable, since fail throws; Java still requires a return here.
        return 0;
    }

    @Test
    public void uninitedSdkLeavesUrlsPlainAndRefusesToDecode() throws Exception {
        SecurityCodec codec = new SecurityCodec(RuntimeEnvironment.getApplication());

        assertEquals("https://api.example/p?a=1", codec.encodeUrl2("https://api.example/p?a=1"));
        // Non-empty input reports 503 and empty input 501.
        assertEquals(503, errorOf(codec, "c2VjcmV0"));
        assertEquals(501, errorOf(codec, ""));
    }
}
