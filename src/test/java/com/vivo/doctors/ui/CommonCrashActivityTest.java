/*
 * Checks the answer screen built from an intent's id, title and content. Known keywords in the
 * content become clickable spans that start other screens. Pressing the yes button finishes the
 * screen. Once the lifecycle has run down, a form POST carrying the id and the rating reaches the
 * evaluation address, here served by a local HTTP server.
 */
package com.vivo.doctors.ui;

import static com.vivo.testing.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.util.EstimateReportTask;
import com.vivo.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;

/** The answer screen: its keywords become links, and the rating is sent when it closes. */
@RunWith(RobolectricTestRunner.class)
public class CommonCrashActivityTest {

    @Test
    public void linksKeywordsAndSendsTheRating() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.route("/phonetest/app/eval", 200, "ok");
            // The static address is set before the activity is built, so the rating report goes to
            // the local server and not to the network.
            EstimateReportTask.evalUrl = server.url("/phonetest/app/eval");
            Intent intent = new Intent().putExtra("id", "42").putExtra("title", "Slow phone")
                    .putExtra("content", "Open Settings, then the Updater.");
            ActivityController<CommonCrashActivity> controller =
                    Robolectric.buildActivity(CommonCrashActivity.class, intent).setup();
            CommonCrashActivity activity = controller.get();

            Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.about_content)).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            // The content names two keywords, Settings and Updater, and each one gets its own
            // span.
            assertEquals(2, links.length);
            for (ClickableSpan link : links) {
                // The span that starts at offset 5, the length of "Open ", covers "Settings", so
                // only that link is clicked.
                if (text.getSpanStart(link) == "Open ".length()) {
                    link.onClick(activity.findViewById(R.id.about_content));
                }
            }
            assertEquals("com.android.settings.Settings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            activity.findViewById(R.id.feedback_region_btn_yes).performClick();
            assertTrue(activity.isFinishing());
            // The report is checked only after the activity has been paused, stopped and
            // destroyed; the button alone is shown to finish the screen.
            controller.pause().stop().destroy();
            waitFor("the evaluation post", () -> !server.requests.isEmpty());
            assertEquals("POST", server.requests.get(0).method);
            // The body is URL-decoded first so the check does not depend on how the form is
            // encoded; 42 comes from the intent's id and eval=1 comes from pressing yes.
            assertEquals("id=42&eval=1", URLDecoder.decode(server.requests.get(0).bodyText(), "UTF-8"));
        }
    }
}
