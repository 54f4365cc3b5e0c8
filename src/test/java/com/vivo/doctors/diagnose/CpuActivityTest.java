/*
 * Runs the CPU screen from start to finish. The screen launches the Kubench activity for result
 * again and again; the test plays each launch by building that activity from the sent intent and
 * feeding its result back. The shadow only records launches, so results are handed over by hand.
 * At the end the test checks the CPU, RAM and GPU result views.
 */
package com.vivo.doctors.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.kubench.CpuBenchTest;
import com.vivo.doctors.kubench.Kubench;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CpuActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Runs the main looper until the activity asks for the next Kubench run.
    private static ShadowActivity.IntentForResult awaitKubench(ShadowActivity shadow) throws InterruptedException {
        // Polls up to 2400 times with 50 ms sleeps, about two minutes. Each pass idles the main
        // looper so that work posted back from background threads runs; it only sleeps while no
        // launch has been recorded yet.
        ShadowActivity.IntentForResult next = null;
        for (int i = 0; i < 2400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadow.getNextStartedActivityForResult();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(next);
        return next;
    }

    @Test
    public void cpuRamAndGpuRunToTheirResults() throws Exception {
        CpuActivity activity = Robolectric.buildActivity(CpuActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // One launch per run in CpuBenchTest.RUN_COUNT. Each pass hands a result back before
        // waiting for the next launch, so a missed receiveResult leaves the next wait to time out
        // and fail.
        for (int run = 0; run < CpuBenchTest.RUN_COUNT; run++) {
            ShadowActivity.IntentForResult next = awaitKubench(shadow);
            assertEquals(Kubench.class.getName(), next.intent.getComponent().getClassName());
            // Building Kubench from the caller's intent runs it through setup, and it must finish
            // with RESULT_OK.
            ShadowActivity kubench = shadowOf(Robolectric.buildActivity(Kubench.class, next.intent).setup().get());
            assertEquals(Activity.RESULT_OK, kubench.getResultCode());
            shadow.receiveResult(next.intent, kubench.getResultCode(), kubench.getResultIntent());
        }
        // Lets the activity handle the last result before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        String normal = activity.getString(R.string.appstore_network_normal);
        // The CPU run count shown is tied to the activity's own cpuRuns field, not to a fixed
        // number; RAM and GPU runs are expected to be exactly 5.
        assertEquals(String.valueOf(activity.cpuRuns), text(activity, R.id.cpuruns));
        assertTrue(activity.cpuRuns > 0);
        assertEquals(normal, text(activity, R.id.cpustab));
        assertEquals(activity.getString(R.string.self_diagnose_hardware_ram_result), text(activity, R.id.ramtest));
        assertEquals("5", text(activity, R.id.ramruns));
        assertEquals(normal, text(activity, R.id.ramstab));
        assertEquals(activity.getString(R.string.self_diagnose_hardware_gpu_result), text(activity, R.id.gputest));
        assertEquals("5", text(activity, R.id.gpuruns));
        assertTrue(Float.parseFloat(text(activity, R.id.gpufps)) > 0);
    }
}
