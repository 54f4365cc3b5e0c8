/*
 * A single JUnit entry point. It prepares the host, picks an activity from the activity system
 * property or the manifest's launcher entry, and drives it through its lifecycle. It then prints
 * the activity's visible text and writes a PNG of its decor view. launch keeps a StandIns resource
 * open around start, so it closes even if start throws. start grants every requested permission
 * before building the activity, and printTexts walks the view tree depth first.
 */
package com.vivo.doctors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.remoteassistance.StandIns;
import com.vivo.testing.HostServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs an activity under Robolectric as Android would start it, prints the texts of its
 * visible views and writes a screenshot to target/. The host gets what a phone has: the battery and
 * network statistics services, the pairing servers of remote assistance (stand-ins on 127.0.0.1)
 * and the permissions the manifest asks for. Run it with
 * {@code mvn -q test -Dtest=Launch [-Dactivity=<class name>]}; with no name it starts the
 * manifest's MAIN/LAUNCHER activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        HostServices.register();
        try (StandIns standIns = new StandIns()) {
            start();
        }
    }

    private void start() throws Exception {
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Granting every permission the manifest requests up front lets runtime permission checks
        // pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty default means no -Dactivity was given on the command line.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setPackage narrows the query to the app's own activities.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity: give -Dactivity=<class name>");
            }
            // With several launcher entries, the first match is taken.
            name = found.get(0).activityInfo.name;
        }
        // The explicit class is set on the same intent, so it still carries the MAIN action and,
        // when resolved, the launcher category.
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, postCreate, resume and visible, so the decor view is laid
        // out before it is drawn.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // what the activity started in the background gets a moment to post its results
        Thread.sleep(500);
        // Idling after the sleep runs whatever the background work posted to the main thread
        // meanwhile.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + name);
        printTexts(root);

        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h640dp-xhdpi
        // qualifiers at 2 px per dp; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the fully qualified class, so each activity keeps its own
        // screenshot. The target directory must already exist, or FileOutputStream throws.
        File png = new File("target", cls.getName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, each indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
