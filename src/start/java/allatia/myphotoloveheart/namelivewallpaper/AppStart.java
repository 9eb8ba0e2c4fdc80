/*
 * Runs the app's launcher activity and its live wallpaper under Robolectric and records what each
 * shows. The activity comes from the launch intent and the wallpaper service from a query for the
 * wallpaper interface, so neither class is named here; both bitmaps go through save. The
 * AdServiceStub is started first and stopped in the finally block, so it ends even when launching
 * or drawing fails.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import adservice.AdServiceStub;

/**
 * The start: Robolectric is the app's host here. It launches the activity that the manifest marks
 * LAUNCHER, with the cross-promotion stand-in running, and prints what the screen shows; then it
 * creates the engine of the live wallpaper that the manifest declares, on a 1080x1920 surface.
 * Both are saved as PNG files under target/. Run: mvn -B -ntp -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AdServiceStub stub = new AdServiceStub(Paths.get("stubs"), 80);
        try {
            Context app = RuntimeEnvironment.getApplication();
            PackageManager packageManager = app.getPackageManager();
            Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
            // setup drives the activity through create, start and resume, as a real launch would.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Background tasks started during launch finish first; the ten 100 ms idles then
            // advance the main looper by a second so posted and delayed work runs before the
            // screen is read.
            StartSupport.finishAsyncTasks();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("Start screen (" + launch.getComponent().getShortClassName() + "): "
                    + StartSupport.texts(activity.getWindow().getDecorView()));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // The latest dialog may already be dismissed, so it is reported only while it is still
            // showing.
            if (prompt != null && prompt.isShowing()) {
                System.out.println("Over it, a dialog: " + StartSupport.texts(prompt.getWindow().getDecorView()));
            }
            save(StartSupport.draw(activity.getWindow().getDecorView()), "target/start-screen.png");

            List<ResolveInfo> wallpapers = packageManager.queryIntentServices(
                    new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
            // The first matching service is used; an app declaring none makes get(0) throw.
            String service = wallpapers.get(0).serviceInfo.name;
            WallpaperService.Engine engine = Robolectric.setupService(
                    Class.forName(service).asSubclass(WallpaperService.class)).onCreateEngine();
            save(StartSupport.attachSurface(engine, 1080, 1920), "target/wallpaper-frame.png");
            System.out.println("Live wallpaper " + service + ": first frame drawn on 1080x1920");
        } finally {
            stub.stop();
        }
    }

    /**
     * The target directory must already exist, or FileOutputStream throws.
     */
    private static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
