/*
 * Parses a sample update-server reply with Gson into Response and checks that thirdPkgs can drop
 * entries given as package-name strings, and that lists absent from the JSON come out empty rather
 * than null.
 */
package com.vivo.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ResponseTest {
    @Test
    public void parsedReplyDropsAppsByPackageNameAndKeepsMissingListsEmpty() {
        Response response = new Gson().fromJson(
                "{\"id\":\"9\",\"software\":{\"thirdPkgs\":[{\"pkg\":\"a.b\",\"secureLevel\":\"3\"},{\"pkg\":\"c.d\"}]}}",
                Response.class);

        // removeAll gets plain package-name strings, not parsed entries; of the two entries only
        // "a.b" must go.
        response.software.thirdPkgs.removeAll(new ArrayList<String>(Arrays.asList("a.b")));

        assertEquals(1, response.software.thirdPkgs.size());
        assertEquals("c.d", response.software.thirdPkgs.get(0).pkg);
        assertTrue(response.software.thirdSecurePkgs.isEmpty());
        assertTrue(response.cache.isEmpty());
    }
}
