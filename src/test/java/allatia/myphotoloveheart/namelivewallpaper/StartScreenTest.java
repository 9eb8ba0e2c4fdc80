/*
 * Tests the start screen and the "more apps" screens against AdServiceStub, a local server started
 * once for the class. The stub keeps each count request it gets as a map of parameters in
 * stub.counts. launch builds TapToStartActivityNew and waits for its background fetches, so the
 * grids hold the names in START_LIST or INTER_LIST. Taps are then checked in two places: the count
 * request that awaitCount reads, and the store or screen intent that nextStarted reads. setUp
 * resets the shared state, meaning the stub's counts and the ad lists held in static fields of
 * TapToStartActivityNew.AdData, so tests do not depend on their order.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import static allatia.myphotoloveheart.namelivewallpaper.StartSupport.finishAsyncTasks;
import static allatia.myphotoloveheart.namelivewallpaper.StartSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import adservice.AdServiceStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartScreenTest.AffinityShadowActivity.class)
public class StartScreenTest {
    /**
     * Shared by all tests; the no-server test stops it and must start a new one.
     */
    static AdServiceStub stub;
    /**
     * The app names each grid should show, in display order.
     */
    static final List<String> START_LIST = Arrays.asList("Rose Photo Frames", "Name Art Maker", "Balloon Live Wallpaper", "Heart Collage");
    static final List<String> INTER_LIST = Arrays.asList("Couple Photo Editor", "Sky Lanterns Wallpaper", "Glitter Name Maker");

    /** Robolectric has no task: this records that an activity finished its whole task. */
    @Implements(Activity.class)
    public static class AffinityShadowActivity extends ShadowActivity {
        /**
         * Read after the exit screen's onCreate, since Robolectric models no task that
         * finishAffinity could end.
         */
        boolean finishedAffinity;

        @Implementation
        @Override
        protected void finishAffinity() {
            finishedAffinity = true;
            // The superclass still runs, so the activity finishes as it would on a device.
            super.finishAffinity();
        }
    }

    @BeforeClass
    public static void startStub() throws Exception {
        // Serves from the "stubs" folder under the working directory on port 80.
        stub = new AdServiceStub(Paths.get("stubs"), 80);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void setUp() {
        // The counts are cleared so each test sees only the requests its own launches and taps
        // send.
        stub.counts.clear();
        // These lists are static and outlive an activity, so they are emptied to make each launch
        // fetch again; the test that opens "more apps" directly relies on the start list being
        // empty.
        TapToStartActivityNew.AdData.setArrAdDataStart(new ArrayList<>());
        TapToStartActivityNew.AdData.setArrAdDataInterstitial(new ArrayList<>());
        // Granted up front so the screens run as if the user had already allowed storage and
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private TapToStartActivityNew launch() throws Exception {
        TapToStartActivityNew activity = Robolectric.setupActivity(TapToStartActivityNew.class);
        // Waits for the background fetches, so the grid and the launch's count request are
        // complete before the test checks them.
        finishAsyncTasks();
        return activity;
    }

    private static List<String> gridNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so every entry must fit on screen to be listed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((AdViewHolderView) grid.getChildViewHolder(grid.getChildAt(i))).appname.getText().toString());
        }
        return names;
    }

    private static Map<String, String> awaitCount() throws Exception {
        finishAsyncTasks();
        // Exactly one count request must have arrived since the last clear.
        assertEquals(1, stub.counts.size());
        return stub.counts.get(0);
    }

    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give the class name and store or web intents give their data URI;
        // either way the intent is taken off the queue.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void startOpensTheWallpaperPreview() throws Exception {
        TapToStartActivityNew activity = launch();
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("Start", "More", "Rate")));
        activity.findViewById(R.id.lin_start).performClick();
        assertEquals(SetWallpaper_Activity.class.getName(), nextStarted(activity));
    }

    @Test
    public void moreAndRateOpenTheStoreOrSayOffline() throws Exception {
        TapToStartActivityNew activity = launch();
        activity.findViewById(R.id.lin_more).performClick();
        assertEquals(PhotographyApps_Const.SHARE_APP, nextStarted(activity));
        activity.findViewById(R.id.lin_rate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), nextStarted(activity));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Rate should start nothing and show a toast; More was checked
        // earlier, while the network was up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.lin_rate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridListsOtherAppsAndCountsATap() throws Exception {
        TapToStartActivityNew activity = launch();
        RecyclerView grid = activity.findViewById(R.id.ad_recycle_view);
        assertEquals(START_LIST, gridNames(grid));
        // The launch itself sent a download count, so it is cleared before the tap.
        stub.counts.clear();

        // Child 1 is "Name Art Maker"; a tap on the start grid sends adtype "1" together with both
        // package names, then opens the market page.
        grid.getChildAt(1).performClick();
        Map<String, String> count = awaitCount();
        assertEquals("updatecount.php", count.get("page"));
        assertEquals("1", count.get("adtype"));
        assertEquals("example.sample.nameartmaker", count.get("clickedpackagename"));
        assertEquals(activity.getPackageName(), count.get("frompackagename"));
        assertEquals("market://details?id=example.sample.nameartmaker", nextStarted(activity));

        activity.findViewById(R.id.txt_start_privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Privacy_Policy_activity.class.getName(), privacy.getComponent().getClassName());
        Privacy_Policy_activity policy = Robolectric.buildActivity(Privacy_Policy_activity.class, privacy).setup().get();
        // The policy WebView is the first child of the content view, and the URL it last loaded
        // must be the policy link.
        WebView webView = (WebView) ((android.view.ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PhotographyApps_Const.PRIVACY_POLICY, shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.lin_see_all).performClick();
        assertEquals(PhotographyApps_Const.SHARE_APP, nextStarted(activity));
    }

    @Test
    public void onlyTheFirstLaunchCountsADownload() throws Exception {
        launch();
        // The first launch sends the download count together with the app's package name.
        assertEquals("updatedownloadcount.php", awaitCount().get("page"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), stub.counts.get(0).get("packagename"));
        stub.counts.clear();
        // A second launch in the same test must send nothing, because the first launch has already
        // been counted.
        launch();
        assertTrue(stub.counts.isEmpty());
    }

    @Test
    public void ratePromptOpensTheStorePage() throws Exception {
        TapToStartActivityNew activity = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click is handled through the main looper, which is idled before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted(activity));
    }

    @Test
    public void backShowsMoreAppsThenEndsTheApp() throws Exception {
        TapToStartActivityNew start = launch();
        start.onBackPressed();
        Intent intent = shadowOf(start).getNextStartedActivity();
        AdViewInterstitialActivity inter = Robolectric.buildActivity(AdViewInterstitialActivity.class, intent).setup().get();
        // 100 ms of looper time runs the screen's delayed posts, so its grid is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = inter.findViewById(R.id.ad_inter_recycle_view);
        assertEquals(INTER_LIST, gridNames(grid));
        stub.counts.clear();
        // Child 2 is "Glitter Name Maker"; a tap on this grid sends adtype "3" instead of "1".
        grid.getChildAt(2).performClick();
        assertEquals("3", awaitCount().get("adtype"));
        assertEquals("example.sample.glitternamemaker", stub.counts.get(0).get("clickedpackagename"));
        assertEquals("market://details?id=example.sample.glitternamemaker", nextStarted(inter));

        inter.findViewById(R.id.lin_ad_back).performClick();
        assertEquals(AdViewExitActivity.class.getName(), nextStarted(inter));
        inter.onBackPressed();
        intent = shadowOf(inter).getNextStartedActivity();
        // The exit screen is only created, since finishAffinity must already have run in onCreate.
        AdViewExitActivity exit = Robolectric.buildActivity(AdViewExitActivity.class, intent).create().get();
        assertTrue(((AffinityShadowActivity) shadowOf(exit)).finishedAffinity);
    }

    @Test
    public void moreAppsFetchesItsOwnListWhenTheStartHadNone() throws Exception {
        // Opened directly, with the start list left empty by setUp, this screen must fetch its own
        // list.
        AdViewInterstitialActivity inter = Robolectric.setupActivity(AdViewInterstitialActivity.class);
        finishAsyncTasks();
        RecyclerView grid = inter.findViewById(R.id.ad_inter_recycle_view);
        assertEquals(INTER_LIST, gridNames(grid));
    }

    @Test
    public void withoutTheServerTheStartScreenShowsNoGrid() throws Exception {
        // Without the server the start screen still shows its buttons, but its grid never gets an
        // adapter.
        stub.stop();
        try {
            TapToStartActivityNew activity = launch();
            assertTrue(texts(activity.getWindow().getDecorView()).contains("Start"));
            assertNull(((RecyclerView) activity.findViewById(R.id.ad_recycle_view)).getAdapter());
        } finally {
            // A new stub replaces the stopped one, so later tests and stopStub find a running
            // server.
            stub = new AdServiceStub(Paths.get("stubs"), 80);
        }
    }
}
